/*
 * Shows one news article as a chain of pages, each in its own PageWebView held by a ViewFlipper.
 * The NewsItem from the intent supplies the link and the comment count. loadNews fetches a page
 * through YzzClient, and MyHttpResultInterface parses it with HtmlUtil, fills the next web view,
 * adds that view to the flipper and posts a flip code to myHandler. Swipes reported by a
 * PageWebView reach perPage and nextPage, which move currentPage within the loaded pages or start
 * loading the next one. Lifecycle callbacks pause, resume and destroy every web view created.
 */
package cn.cymevik.info.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ZoomButtonsController;

import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.bean.NewsDetail;
import cn.cymevik.info.bean.NewsItem;
import cn.cymevik.info.util.CommonFunction;
import cn.cymevik.info.util.HtmlUtil;
import cn.cymevik.info.widget.PageWebView;

import com.baidu.mobstat.StatService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻详情Activity
 */
public class NewsDetailActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * These codes are used both for PageWebView swipe reports and as myHandler message codes.
     * CURRENT_PAGE matches no handler case, so a load sent with it adds its page without flipping.
     */
    private static final int PREVIOUS_PAGE = 1;
    private static final int NEXT_PAGE = 2;
    private static final int CURRENT_PAGE = 3;

    private Context mContext;
    private ImageButton mBack; // 返回
    private ProgressBar mProgressBar; // 进度条
    private EditText mComment; // 编辑框
    private Button mFollowUp; // 跟帖
    private ImageButton mShare; // 分享
    private Button mSubmitComment; // 提交评论
    /**
     * Parsed result of the page loaded last; nextPage reads its getPageCount as the article's
     * total number of pages.
     */
    private NewsDetail detail; // 新闻详情本类
    private NewsItem mNewsItem; // 新闻列表的一个新闻
    /**
     * Raw HTML of the page loaded last, as received from YzzClient.
     */
    public String newsBody; // 新闻主体部分

    /**
     * Every loadNews call appends one view, and the success callback fills the view at index
     * pageIndex.
     */
    private ArrayList<PageWebView> mWebView = new ArrayList<PageWebView>(); // 新闻WebView
    /**
     * Number of pages loaded so far. It is also the zero-based index of the next view to fill and
     * the number of children in the flipper, because each success adds exactly one child.
     */
    private int pageIndex = 0;
    /**
     * One-based number of the page on screen. It never drops below 1 while a page is shown, is
     * only raised while below detail.getPageCount(), and goes back to pageIndex when a load fails.
     * It is pageIndex + 1 while the next page loads, and then no swipe changes it.
     */
    private int currentPage = 1;
    private ViewFlipper mFlipper;
    // 异步通知
    private MyHttpResultInterface myHttpResultInterface;

    @SuppressLint("NewApi")
    private void initWebView() {
        // A fresh view is created for each page load, so each loaded page keeps its own view
        // inside the flipper.
        final PageWebView pageWebView = new PageWebView(this);
        mWebView.add(pageWebView);
        // The view reports swipes as PREVIOUS_PAGE or NEXT_PAGE; any other value is ignored.
        pageWebView.setOnPageChangeListener(new PageWebView.onPageChangeListener() {

            @Override
            public void onPageChange(final int pageNumber) {
                if (PREVIOUS_PAGE == pageNumber) {
                    perPage();
                } else if (NEXT_PAGE == pageNumber) {
                    nextPage();
                }
            }
        });
        pageWebView.setWebChromeClient(new WebChromeClient() {
            // 当前加载网页百分比
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                // 加载完成后通知页面js当前网络状态
                if (newProgress >= 100) {
                    final String link = toJsStringContent(mNewsItem.getLink());
                    // Once loading reaches full progress, it calls the page's judgeFunction with
                    // 'true' only when YzzApp.netState equals 2, otherwise with 'false', plus the
                    // escaped article link.
                    if (YzzApp.netState == 2) {
                        pageWebView.loadUrl("javascript:judgeFunction('true','" + link + "')");
                    } else {
                        pageWebView.loadUrl("javascript:judgeFunction('false','" + link + "')");
                    }
                }
            }
        });
        // 网页是否缓存
        final WebSettings settings = pageWebView.getSettings();
        // Pages load without reading the cache, and JavaScript must stay enabled for the
        // judgeFunction call above to run.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持js
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // 默认编码
        settings.setDefaultTextEncodingName("UTF-8");
        // Built-in zoom allows pinch zoom. The on-screen buttons that come with it are hidden by
        // setDisplayZoomControls on API 11 and later, and by ControllsGone through reflection
        // before that.
        settings.setBuiltInZoomControls(true); // 是否出现缩放工具
        // 屏蔽webview自带的缩放按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        } else {
            ControllsGone(pageWebView);
        }
    }

    // 将字符串转为可放入js单引号字符串中的内容
    private static String toJsStringContent(final String value) {
        final String text = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "/:.-_?=&".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void ControllsGone(final PageWebView view) {
        try {
            // Looks up a public no-argument getZoomButtonsController on the view's runtime class
            // and hides the controller it returns. Any exception, such as a missing method or a
            // null controller, is printed and the buttons stay as they are.
            final Class<PageWebView> webview = (Class<PageWebView>) view.getClass();
            final Method method = webview.getMethod("getZoomButtonsController");
            final ZoomButtonsController button = (ZoomButtonsController) method.invoke(view);
            button.setVisible(false);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化常用变量
    private void initVariate() {
        // This must run before initView and initListener, which use these views and mNewsItem.
        // mNewsItem stays null when the intent has no "newsItem" extra.
        mContext = this;
        mBack = (ImageButton) findViewById(R.id.ibn_news_back);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_news);
        mComment = (EditText) findViewById(R.id.et_comment);
        mFollowUp = (Button) findViewById(R.id.bt_follow_up);
        mShare = (ImageButton) findViewById(R.id.ibn_share);
        mSubmitComment = (Button) findViewById(R.id.bt_submit_comment);
        myHttpResultInterface = new MyHttpResultInterface();
        mFlipper = (ViewFlipper) findViewById(R.id.vf_news);
        final Intent intent = getIntent();
        if (intent != null) {
            mNewsItem = (NewsItem) intent.getSerializableExtra("newsItem");
        }
    }

    // 初始化监听器
    private void initListener() {
        mComment.setOnFocusChangeListener(this);
        mBack.setOnClickListener(this);
        mFollowUp.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSubmitComment.setOnClickListener(this);
    }

    /**
     * Needs mNewsItem to be set. Here the comment count is compared as the text "0", but the
     * success callback parses it with Integer.parseInt, so it must be numeric text.
     */
    public void initView() {
        // 获取焦点
        mFollowUp.requestFocus();
        if (mNewsItem.getComments().equals("0")) {
            mFollowUp.setText("沙发");
        } else {
            mFollowUp.setText("跟帖(" + mNewsItem.getComments() + ")");
        }
        // Page 1 loads with CURRENT_PAGE, so it becomes the flipper's first child and is shown
        // with no flip animation.
        loadNews(1, CURRENT_PAGE);
    }

    /**
     * Expects result[0] to be the page HTML and result[1] the flip code given to loadNews. On
     * statusCode 0 the message is shown, pageIndex stays unchanged and currentPage goes back to
     * the last loaded page, so the failed page is fetched again on the next swipe.
     */
    class MyHttpResultInterface implements YzzClient.HttpResultInterface {
        @Override
        public void resultCallBack(final Object[] result, final int statusCode, final String msg) {
            mProgressBar.setVisibility(View.GONE);
            if (statusCode == FAIL_CODE) {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                currentPage = pageIndex;
            } else {
                newsBody = (String) result[0];
                final int toPage = (Integer) result[1];
                // HtmlUtil gets the zero-based index of this page, because pageIndex is raised
                // only after the view is filled. Example: the first success fills view 0, adds it
                // as the only flipper child and leaves pageIndex at 1.
                detail = HtmlUtil.getDetail(pageIndex, Integer.parseInt(mNewsItem.getComments()), newsBody);
                // The article link serves as the base URL, so relative links and images in the
                // page HTML resolve against it.
                mWebView.get(pageIndex).loadDataWithBaseURL(mNewsItem.getLink(), detail.getBody(), "text/html",
                        "utf-8", null);
                mFlipper.addView(mWebView.get(pageIndex));
                pageIndex++;
                // The flip is posted only after the view is added, so showNext has the new child
                // to move to.
                myHandler.sendEmptyMessage(toPage);
            }
        }

    }

    /**
     * Created along with the activity on the main thread, so flips posted from callbacks run
     * there. Each case sets fresh slide animations before stepping one child back or forward.
     */
    private Handler myHandler = new Handler() {
        // 重写消息处理函数
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case PREVIOUS_PAGE:
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_left));
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_right));
                mFlipper.showPrevious();
                break;
            case NEXT_PAGE:
                mFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_right));
                mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_left));
                mFlipper.showNext();
                break;
            default:
                break;
            }
        }
    };

    // 加载指定页的新闻，toPage为加载完成后发送的翻页消息
    private void loadNews(final int page, final int toPage) {
        // Shows the progress bar, which the callback hides on success and on failure. It also
        // creates this page's web view before the request starts.
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        initWebView();
        if (page == 1) {
            YzzClient.loadNews(mNewsItem.getLink(), toPage, myHttpResultInterface);
        } else {
            // Later pages use a URL that HtmlUtil derives from the article link and the page
            // number.
            final String url = HtmlUtil.getNextPageUrl(mNewsItem.getLink(), page);
            YzzClient.loadNews(url, toPage, myHttpResultInterface);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity);
        // 初始化常用的变量
        initVariate();
        initView();
        initListener();
        isNeedGuide();
    }

    private void isNeedGuide() {
        // Starts at most one guide per opening: the page guide while YzzApp.isGuidePage is false,
        // otherwise the scale guide while isGuideScale is false. Each flag is set as soon as its
        // guide starts, so the scale guide waits for a later opening.
        if (!YzzApp.isGuidePage) {
            CommonFunction.startGuide(this, R.drawable.guide_page, "is_guide_page");
            YzzApp.isGuidePage = true;
        } else if (!YzzApp.isGuideScale) {
            CommonFunction.startGuide(this, R.drawable.guide_scale, "is_guide_scale");
            YzzApp.isGuideScale = true;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.bt_submit_comment:
            sumbitComment();
            break;
        case R.id.ibn_news_back:
            back();
            break;
        case R.id.bt_follow_up:
            followUp();
            break;
        case R.id.ibn_share:
            share();
            break;
        default:
            break;
        }

    }

    // 返回
    private void back() {
        // overridePendingTransition right after finish gives the exit the same left-to-right slide
        // used for going back a page.
        setResult(RESULT_OK);
        this.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    // 点击跟帖
    private void followUp() {
        // The URL is built from the resource prefix, the news id, the current time and the MD5
        // sign. The id, time and sign also go into the bundle, with the id parsed as an int (a
        // non-numeric id throws) and the time cast to int.
        final String commentUrl = getResources().getString(R.string.URL_COMMENT) + mNewsItem.getId() + "&time="
                + CommonFunction.getCurrentTime() + "&sign=" + CommonFunction.getMD5();
        final Intent intent = new Intent(this, FollowCommentActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("aid", Integer.parseInt(mNewsItem.getId()));
        bundle.putInt("timeStamp", (int) CommonFunction.getCurrentTime());
        bundle.putString("sign", CommonFunction.getMD5());
        bundle.putString("commentUrl", commentUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void share() {
        String shareMsg = "示例资讯新闻：《" + mNewsItem.getTitle() + "》" + "_详情请看：" + mNewsItem.getLink();
        // Every \n is removed, so line breaks in the title don't split the shared message.
        shareMsg = shareMsg.replace("\n", "");
        // 分享功能
        CommonFunction.shareSDKShow(this, mNewsItem.getTitle(), mNewsItem.getLink(), shareMsg);
    }

    // 提交评论
    private void sumbitComment() {
        final String comment = mComment.getText().toString().trim();
        // Because of the trim above, input made only of whitespace counts as empty and shows a
        // toast instead of posting.
        if (comment != null && comment.equals("")) {
            Toast.makeText(this, "亲，内容不能为空哦!", Toast.LENGTH_SHORT).show();
        } else {
            // Posts asynchronously. The reply, whether the error message or the server's text in
            // result[0], is only shown as a toast.
            final String url = getResources().getString(R.string.URL_REPLY_COMMENT);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("aid", mNewsItem.getId());
            params.put("message", comment);
            params.put("type", "1");
            params.put("sign", CommonFunction.getMD5());
            params.put("time", CommonFunction.getCurrentTime() + "");
            YzzClient.replyComment(url, params, new YzzClient.HttpResultInterface() {

                @Override
                public void resultCallBack(final Object[] result, final int statusCode, final String msg) {
                    if (statusCode == FAIL_CODE) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(mContext, (String) result[0], Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The keyboard is hidden right after the request starts, without waiting for the
            // reply.
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // 隐藏输入法
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // Moving focus to the page on screen takes it off the edit box. onFocusChange then
            // brings back the follow-up and share buttons.
            mFlipper.requestFocus();
        }
    }

    // 输入框获取或失去焦点
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Only mComment registers this listener, so v is always the edit box. While it has focus,
        // the submit button replaces follow-up and share.
        if (hasFocus) {
            mFollowUp.setVisibility(View.GONE);
            mShare.setVisibility(View.GONE);
            mSubmitComment.setVisibility(View.VISIBLE);
        } else {
            mFollowUp.setVisibility(View.VISIBLE);
            mShare.setVisibility(View.VISIBLE);
            mSubmitComment.setVisibility(View.GONE);
        }
    }

    private void perPage() {
        // Going back needs a page before the current one and currentPage within the loaded pages,
        // so a swipe back while the next page is still loading is ignored.
        if (currentPage > 1 && currentPage <= pageIndex) {
            currentPage--;
            myHandler.sendEmptyMessage(PREVIOUS_PAGE);
        }
    }

    private void nextPage() {
        // Example: pages 1 and 2 loaded (pageIndex 2), currentPage 2, five pages in total.
        // currentPage becomes 3, which is not below pageIndex + 1, so page 3 loads and the
        // NEXT_PAGE flip comes from the callback. From currentPage 1 it would become 2, and the
        // loaded view would be shown at once.
        if (currentPage < detail.getPageCount() && currentPage <= pageIndex) {
            currentPage++;
            if (currentPage < pageIndex + 1) {
                myHandler.sendEmptyMessage(NEXT_PAGE);
            } else {
                loadNews(pageIndex + 1, NEXT_PAGE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StatService.onPause pairs with the onResume call for Baidu Mobile Stats page tracking.
        // Pausing the views is limited to API 11 and later.
        StatService.onPause(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            resumeVideo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stopVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys every view created by loadNews, including any that never reached the flipper.
        for (final WebView webview : mWebView) {
            webview.destroy();
        }
    }

    private void resumeVideo() {
        for (final WebView webview : mWebView) {
            // resumeTimers and pauseTimers act on all WebViews in the process, so repeating them
            // per view changes nothing further. onResume and onPause are reached by name through
            // callHiddenWebViewMethod.
            webview.resumeTimers();
            callHiddenWebViewMethod("onResume", webview);
        }
    }

    private void pauseVideo() {
        for (final WebView webview : mWebView) {
            webview.pauseTimers();
            callHiddenWebViewMethod("onPause", webview);
        }
    }

    private void stopVideo() {
        for (final WebView webview : mWebView) {
            // Stopping also cancels any load still running in each view.
            webview.pauseTimers();
            webview.stopLoading();
        }
    }

    private void callHiddenWebViewMethod(final String name, final WebView webview) {
        // Looks up a public no-argument WebView method by name and calls it on the view. Lookup
        // and call failures are logged with the method name in the tag, and a null view is
        // skipped.
        if (webview != null) {
            try {
                final Method method = WebView.class.getMethod(name);
                method.invoke(webview);
            } catch (final NoSuchMethodException e) {
                Log.i("No such method: " + name, e.toString());
            } catch (final IllegalAccessException e) {
                Log.i("Illegal Access: " + name, e.toString());
            } catch (final InvocationTargetException e) {
                Log.d("Invocation Target Exception: " + name, e.toString());
            }
        }
    }

}
