/*
 * Shows a feedback form with a live count of characters left out of 150 and sends the text through
 * YzzClient.submitAdvice. The submit button refuses empty input; otherwise it toasts the server's
 * message and closes the screen only when the status equals SUSSES_CODE. The back button and a
 * successful send both close through back, which returns RESULT_OK and plays the slide-out
 * animation.
 */
package cn.cymevik.info.ui;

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
import cn.cymevik.info.api.YzzClient;

public class WriteAdviceActivity extends Activity implements
        View.OnClickListener, TextWatcher {
    private ImageButton mBack;
    private EditText mContent;
    private TextView mContentNumber;
    private Button mSubmit;

    private void initVariate() {
        mBack = (ImageButton) findViewById(R.id.ibn_write_advice_back);
        mContent = (EditText) findViewById(R.id.et_content);
        mContentNumber = (TextView) findViewById(R.id.tv_content_number);
        mSubmit = (Button) findViewById(R.id.btn_confirm);
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        // The activity is its own TextWatcher, so each edit calls onTextChanged and updates the
        // counter.
        mContent.addTextChangedListener(this);
    }

    private void initView() {

    }

    /**
     * 控件：	mBack
     * 功能：	后退返回前一个页面
     */
    private void back() {
        setResult(Activity.RESULT_OK);
        this.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void confirm() {
        String content = mContent.getText().toString();
        // Only a zero-length string is refused; text made of spaces is still sent.
        if (content.length() == 0) {
            Toast.makeText(this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
        } else {
            YzzClient.submitAdvice(this, content, new YzzClient.HttpResultInterface() {
                @Override
                public void resultCallBack(Object[] result, int statusCode, String msg) {
                    // The server's message is shown whatever the status, so failures are reported
                    // too.
                    Toast.makeText(WriteAdviceActivity.this, msg, Toast.LENGTH_LONG).show();
                    if (statusCode == SUSSES_CODE) {
                        back();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_advice_activity);
        initVariate();
        initView();
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibn_write_advice_back:
                back();
                break;
            case R.id.btn_confirm:
                confirm();
                break;
            default:
                break;
        }
    }

    /**
     * Required by TextWatcher; all counting happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts characters left from the current length, e.g. 30 typed gives 120; nothing here
        // limits input, so it goes below zero past 150.
        mContentNumber.setText("还可以输入" + (150 - s.length()) + "字");
    }
}
