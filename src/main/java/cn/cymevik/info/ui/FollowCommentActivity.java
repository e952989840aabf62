/*
 * Shows a comment page in a WebView and posts new comments or replies by calling JavaScript
 * functions of that page. onCreate reads aid, commentUrl, timeStamp and sign from the intent,
 * starts the asynchronous tid request, shows a progress view until loading finishes, and loads
 * five comments. Scrolling near the bottom asks the page for more, and a JavaScript alert
 * containing digits makes the next submission a reply to that comment id. Every page call carries
 * timeStamp and sign.
 */
package cn.cymevik.info.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.cymevik.info.R;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.widget.ScrollListenerWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FollowCommentActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener{

	private WebSettings settings;
	
	private ScrollListenerWebView mWebView;
	private ViewSwitcher mViewSwitcher;
	private EditText mComment;
	private Button mSubmitComment;
	private Button mBack;
	
	private String newsPid;
	private String tid;
	private String sign;
	private String commentUrl;
	private int timeStamp;
	private int aid;
	
	/**
	 * True after onJsAlert captures a comment id; the next submission is then a reply, and
	 * submitComment and onBackPressed reset it.
	 */
	private boolean isPid = false;
	
	private void getTid() {
		// The tid request is asynchronous. tid stays null until the callback reports statusCode 1,
		// and submitComment asks again while it is null.
		String url = getString(R.string.URL_ID) + aid + "&sign=" + sign + "&time=" + timeStamp;
		YzzClient.getTid(url, new YzzClient.HttpResultInterface() {
			
			@Override
			public void resultCallBack(Object[] result, int statusCode, String msg) {
				if (statusCode == SUSSES_CODE) {
					tid = (String) result[0];
				} else {
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	private void initVariate() {
		Bundle bundle = getIntent().getExtras();
		// The extras bundle must exist; a missing int key reads as 0 and a missing string as null.
		aid = bundle.getInt("aid");
		commentUrl = bundle.getString("commentUrl");
		timeStamp = bundle.getInt("timeStamp");
		sign = bundle.getString("sign");
		getTid();
		mWebView = (ScrollListenerWebView) findViewById(R.id.wv_comment);
		settings = mWebView.getSettings();
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher2);
		// The progress page becomes the second child. showNext in initView displays it, and
		// setDisplayedChild(0) returns to the WebView whenever loading reaches 100.
		mViewSwitcher.addView(getLayoutInflater().inflate(R.layout.layout_progress_page, null));
		mComment = (EditText) findViewById(R.id.comment_edit);
		mSubmitComment = (Button) findViewById(R.id.bt_submit_comment);
		mBack = (Button) findViewById(R.id.bt_back);
	}
	
	private void initListener() {
		mComment.setOnFocusChangeListener(this);

		mSubmitComment.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}
	
	public void initView() {
		mViewSwitcher.showNext();
		inintWebView();
	}
	
	private void inintWebView() {
		settings.setJavaScriptEnabled(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.setWebChromeClient(new WebChromeClient() {
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
						
				// The first run of digits anywhere in the message is the comment id; e.g. a
				// message "reply 42" sets newsPid to "42".
				Pattern p=Pattern.compile("[0-9]+");
				Matcher m = p.matcher(message);
				if(m.find()){
					//点击评论回复
					newsPid = m.group();
					isPid = true;
					mComment.requestFocus();
					//弹出键盘
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Cancelling the result and returning true means the WebView shows no alert
					// dialog of its own.
					result.cancel();
				} else {
					Toast.makeText(FollowCommentActivity.this, message, Toast.LENGTH_LONG).show();
					//收回键盘
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					result.cancel();
				}
					
				return true;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) 
					mViewSwitcher.setDisplayedChild(0);
				// newProgress runs from 0 to 100 while Activity.setProgress takes 0 to 10000, so
				// 50 becomes 5000.
				setProgress(newProgress * 100);
			}
		});
		settings.setDefaultTextEncodingName("UTF-8");
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_comment);
		// setContentView must come first because initVariate finds views in it, and initView needs
		// the progress page that initVariate adds.
		initVariate();
		initListener();
		initView();
		loadComment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bt_submit_comment:
			submitComment();
			break;
		case R.id.bt_back:
			back();
			break;
		default:
			break;
		}
	}

	private void loadComment() {
		//每页显示5条
		mWebView.loadUrl(commentUrl+"&num=5");
		//添加评论最底下自动获取更多评论
		mWebView.setOnCustomScroolChangeListener(new ScrollListenerWebView.ScrollInterface() {
			
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
    			// The 15 px of slack lets the check pass just before the true bottom; e.g. height
    			// 800 plus scrollY 1200 gives 2015, which reaches a content height of 500 at scale
    			// 4.0 (2000), so more comments are requested.
    			int cH = mWebView.getHeight() + mWebView.getScrollY() + 15;
				float contentHeight = mWebView.getContentHeight()*mWebView.getScale();
				//WebView的cH是一个整数, 而contentHeight则可能带一句点例如499.22644, 所以应该用大于等于号
    			if (cH >= contentHeight){
    				//加载更多评论
    				mWebView.loadUrl("javascript:get_more_comment("+timeStamp+",'"+sign+"')");
    			}
			}
		});
	}
	
	private void submitComment() {
		// Without the thread id nothing can be posted: it is asked for again and the text stays.
		if (tid == null) {
			getTid();
			return;
		}
		String message = escapeJs(mComment.getText().toString());
		// The input is cleared once tid is known, before the page function is called.
		mComment.setText("");
		
		if (isPid) {
			// newsPid holds the digits found in the alert message in onJsAlert.
			int pid = Integer.parseInt(newsPid);
			//回复评论
			mWebView.loadUrl("javascript:yzz_comment_reply("+pid+","+tid+",'"+message+"',"+timeStamp+",'"+sign+"')");
			// A reply targets one comment only; later submissions post top-level comments until
			// another alert sets an id.
			isPid = false;
		} else {
			//发表评论
			mWebView.loadUrl("javascript:yzz_comment_arc_reply("+tid+",'"+message+"',"+timeStamp+",'"+sign+"')");
		}
	}
	
	// 转义后放入单引号的JS字符串
	private static String escapeJs(String text) {
		// Backslashes are doubled first, since doing it later would also double the backslashes
		// added before quotes; e.g. it's becomes it\'s.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private void back() {
		// RESULT_OK is set before finish so the caller receives it; overridePendingTransition
		// after finish supplies the exit animation.
		setResult(RESULT_OK);
		FollowCommentActivity.this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isPid = false;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// While the input has focus the back button gives way to submit, and they swap back
			// when focus leaves.
			mBack.setVisibility(View.GONE);
			mSubmitComment.setVisibility(View.VISIBLE);
		} else {
			mBack.setVisibility(View.VISIBLE);
			mSubmitComment.setVisibility(View.GONE);
		}
	}
}
