/*
 * Checks the follow-up comment page, a web view whose comments come from a URL passed by the
 * article screen. Each test opens it through the article's follow-up button, then waits for the
 * thread id (field tid) that the screen fetches in the background. Comments and replies are sent
 * as javascript: URLs ending with the intent's timestamp and sign, kept in tail. Alerts raised by
 * the page either choose a comment to reply to or are shown as toasts.
 */
package cn.cymevik.info.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.R;
import cn.cymevik.info.widget.ScrollListenerWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class FollowCommentActivityTest extends AppTestCase {
	private Intent intent;
	private FollowCommentActivity activity;
	private ShadowWebView web;
	/**
	 * Shared ending of every script call: ",<timeStamp>,'<sign>')", built from the intent extras.
	 */
	private String tail;

	/** Opens the follow-up screen the way the article's follow-up button does, once the tid is in. */
	@Before
	public void openFromArticle() throws Exception {
		// The article is opened with a comment count of 3.
		NewsDetailActivity article = NewsDetailActivityTest.open("3");
		article.findViewById(R.id.bt_follow_up).performClick();
		intent = shadowOf(article).getNextStartedActivity();
		activity = Robolectric.buildActivity(FollowCommentActivity.class, intent).setup().get();
		web = shadowOf((ScrollListenerWebView) activity.findViewById(R.id.wv_comment));
		// tid arrives asynchronously. A comment sent before it is set is not turned into a script
		// call, as commentWaitsForTheThreadId shows.
		idleUntil(() -> ReflectionHelpers.getField(activity, "tid") != null);
		// For example, timeStamp 1700 and sign "ab" give ",1700,'ab')".
		tail = "," + intent.getIntExtra("timeStamp", 0) + ",'" + intent.getStringExtra("sign") + "')";
	}

	private String submit(String text) {
		((EditText) activity.findViewById(R.id.comment_edit)).setText(text);
		activity.findViewById(R.id.bt_submit_comment).performClick();
		// Each send is observed as the last URL loaded into the web view.
		return web.getLastLoadedUrl();
	}

	private void alert(String message) {
		WebChromeClient chrome = web.getWebChromeClient();
		// Calls the page's alert handler directly. A true return means the screen handled the
		// alert itself; the JsResult passed in only needs a no-op callback.
		assertTrue(chrome.onJsAlert(null, "", message, new JsResult(r -> {})));
	}

	@Test
	public void commentsAreLoadedAnsweredAndPaged() throws Exception {
		// The first load asks for 5 comments by adding &num=5 to the URL from the intent.
		assertEquals(intent.getStringExtra("commentUrl") + "&num=5", web.getLastLoadedUrl());
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher2);
		// Child 1 of the switcher is the loading view, shown until progress reaches 100.
		assertEquals(1, switcher.getDisplayedChild());
		// The page may report 100 more than once; the comments stay shown.
		web.getWebChromeClient().onProgressChanged(null, 100);
		web.getWebChromeClient().onProgressChanged(null, 100);
		assertEquals(0, switcher.getDisplayedChild());
		// The text is put inside single quotes in the script: an apostrophe becomes \', a
		// backslash is doubled, and double quotes pass unchanged.
		assertEquals("javascript:yzz_comment_arc_reply(71001,'it\\'s \\\\ \"ok\"'" + tail, submit("it's \\ \"ok\""));

		// A numeric alert makes the next send a reply to comment 17.
		alert("17");
		assertEquals("javascript:yzz_comment_reply(17,71001,'回复你'" + tail, submit("回复你"));
		// One reply only: the next comment is on the article again.
		assertEquals("javascript:yzz_comment_arc_reply(71001,'再说一句'" + tail, submit("再说一句"));

		// onScrollChanged is protected, so it is called by reflection. A vertical offset of 900 is
		// enough to request the next page of comments.
		ReflectionHelpers.callInstanceMethod(ScrollListenerWebView.class, activity.findViewById(R.id.wv_comment),
				"onScrollChanged", ReflectionHelpers.ClassParameter.from(int.class, 0),
				ReflectionHelpers.ClassParameter.from(int.class, 900), ReflectionHelpers.ClassParameter.from(int.class, 0),
				ReflectionHelpers.ClassParameter.from(int.class, 0));
		// substring(1) drops the leading comma because get_more_comment takes only the timestamp
		// and sign.
		assertEquals("javascript:get_more_comment(" + tail.substring(1), web.getLastLoadedUrl());
	}

	@Test
	public void alertsPickTheReplyOrShowAToast() throws Exception {
		// Non-numeric alert text is shown as a toast and does not set a reply target.
		alert("评论成功");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript:yzz_comment_arc_reply(71001,'好'" + tail, submit("好"));

		// The number is taken from text such as "回复 #8", so this reply goes to comment 8.
		alert("回复 #8");
		assertEquals("javascript:yzz_comment_reply(8,71001,'好'" + tail, submit("好"));
	}

	@Test
	public void commentWaitsForTheThreadId() throws Exception {
		// This screen is built while the server fails, so its thread-id request fails and tid
		// stays unset.
		activity = SettingActivityTest.whileServerFails(() -> {
			FollowCommentActivity a = Robolectric.buildActivity(FollowCommentActivity.class, intent).setup().get();
			idleUntil(() -> "访问网络失败".equals(ShadowToast.getTextOfLatestToast()));
			return a;
		});
		web = shadowOf((ScrollListenerWebView) activity.findViewById(R.id.wv_comment));
		// Without the thread id nothing is sent; the id is asked for again and the text is kept.
		assertEquals(intent.getStringExtra("commentUrl") + "&num=5", submit("好"));
		assertEquals("好", ((EditText) activity.findViewById(R.id.comment_edit)).getText().toString());
		// The failed send asked for the id again; with the server back, it arrives and the kept
		// text can be sent.
		idleUntil(() -> ReflectionHelpers.getField(activity, "tid") != null);
		assertEquals("javascript:yzz_comment_arc_reply(71001,'好'" + tail, submit("好"));
	}
}
