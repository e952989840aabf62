/*
 * Feedback form: a counter under the text box shows how many of 150 characters remain as the user
 * types. Confirm trims the text and refuses to send it if empty. It then posts the app name,
 * version and content through CommonFunction.postComment and shows a success toast only when the
 * reply equals "success". The back button just finishes the activity.
 */
package cn.cymevik.info.set;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.cymevik.info.R;
import cn.cymevik.info.util.AppUtil;
import cn.cymevik.info.util.CommonFunction;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends Activity implements View.OnClickListener,TextWatcher {

	private EditText contentEditText;
	private TextView countTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		initUI();
	}
	
	public void initUI () {
		ImageButton btnBackButton=(ImageButton) findViewById(R.id.btn_feedback_back);
		btnBackButton.setOnClickListener(this);
		Button btnConfire=(Button) findViewById(R.id.btn_confire);
		btnConfire.setOnClickListener(this);
		contentEditText=(EditText) findViewById(R.id.et_content);
		contentEditText.addTextChangedListener(this);
		countTextView=(TextView) findViewById(R.id.tv_content);
	}
	
	public void confireContent () {
		// Trimming means input made only of spaces is treated as empty and prompts the user
		// instead.
		String conteng=contentEditText.getText().toString().trim();
		if (conteng.length()==0) {
			Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
		}else {
			Map<String, String> map=new HashMap<String, String>();
			map.put("appname", AppUtil.getApplicationName(this));
			// If the version lookup throws, "appver" is left out of the map and the feedback is
			// still sent.
			try {
				map.put("appver",AppUtil.getVersionName(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put("content", conteng);
			// The post runs inside the click handler; a reply other than exactly "success" shows
			// the failure toast.
			String result=CommonFunction.postComment(map);
			if (result.equals("success")) {
				Toast.makeText(this, "反馈成功", Toast.LENGTH_SHORT).show();
				
			}else {
				Toast.makeText(this, "反馈失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_back:
			finish();
			break;
		case R.id.btn_confire:
			confireContent();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts down from 150 with each change; 10 characters typed shows 140.
		countTextView.setText("还可以输入"+(150-s.length())+"字");
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
}
