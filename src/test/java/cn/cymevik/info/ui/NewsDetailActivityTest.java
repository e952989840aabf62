/*
 * Checks the article screen, a ViewFlipper of PageWebView pages loaded one at a time from the test
 * server. open builds the screen from a NewsItem as a news row would, and drag and swipe feed it
 * synthetic horizontal touches. shown reads the HTML last given to a page. The tests cover paging,
 * sending comments, recovering from failed loads, and the share and follow-up intents.
 */
package cn.cymevik.info.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.R;
import cn.cymevik.info.bean.NewsItem;
import cn.cymevik.info.widget.PageWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.regex.Pattern;

import server.NewsServer;

public class NewsDetailActivityTest extends AppTestCase {

	/** Opens the article 1001 with the given comment count, as a news list row does. */
	static NewsDetailActivity open(String comments) {
		NewsItem item = new NewsItem();
		// The id 1001 appears in the comment record, the follow-up intent and the share link
		// checked below.
		item.setId("1001");
		item.setTitle("新版本今日上线");
		item.setLink("http://m.newsapp.example/zx/1001.shtml");
		// The comment count is a string; it sets the follow-up button's label.
		item.setComments(comments);
		Intent intent = new Intent().putExtra("newsItem", item);
		return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
	}

	private static String shown(ViewFlipper flipper, int page) {
		// Reads the HTML last passed to loadDataWithBaseURL on that flipper child.
		return shadowOf((PageWebView) flipper.getChildAt(page)).getLastLoadDataWithBaseURL().data;
	}

	/** A swipe whose page loads and flips are left queued. */
	private static void drag(ViewFlipper flipper, float dx) {
		PageWebView page = (PageWebView) flipper.getCurrentView();
		// Both events use the same down time. The up event comes 50 ms later and dx pixels to the
		// side of the press at (300, 400).
		long t = SystemClock.uptimeMillis();
		page.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
		page.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300 + dx, 400, 0));
	}

	private static void swipe(ViewFlipper flipper, float dx) {
		drag(flipper, dx);
		// Idling runs the queued page load and flip, so after swipe the display has settled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void comment(NewsDetailActivity activity, String text) {
		((EditText) activity.findViewById(R.id.et_comment)).setText(text);
		activity.findViewById(R.id.bt_submit_comment).performClick();
	}

	@Test
	public void articleIsShownAndPagedBySwipes() throws Exception {
		NewsDetailActivity activity = open("5");
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.vf_news);
		idleUntil(() -> flipper.getChildCount() == 1);
		assertTrue(shown(flipper, 0).contains("新版本今日上线"));
		// The article at this link has 3 pages, and the first page's footer shows the count.
		assertTrue(shown(flipper, 0).contains("第1页 | 共3页"));

		// A second swipe while page 2 loads is ignored, so page 2 is fetched once.
		drag(flipper, -400);
		swipe(flipper, -400);
		// Only one extra child is added, so the second swipe did not start another load.
		idleUntil(() -> flipper.getChildCount() == 2);
		assertTrue(shown(flipper, 1).contains("第二页正文"));
		assertEquals(1, flipper.getDisplayedChild());

		// A positive dx swipes back to the previous page.
		swipe(flipper, 400);
		assertEquals(0, flipper.getDisplayedChild());
		// A short move is no swipe; the second page is flipped to again without a new load.
		swipe(flipper, -20);
		assertEquals(0, flipper.getDisplayedChild());
		// Page 2 is already a child, so moving forward again flips to it and the child count stays
		// 2.
		swipe(flipper, -400);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(2, flipper.getChildCount());
	}

	@Test
	public void commentIsSentAndEmptyOneRefused() throws Exception {
		NewsDetailActivity activity = open("0");
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.vf_news);
		idleUntil(() -> flipper.getChildCount() == 1);
		int sent = NewsServer.comments.size();
		// Text of only a space counts as empty.
		comment(activity, " ");
		assertEquals("亲，内容不能为空哦!", ShadowToast.getTextOfLatestToast());

		comment(activity, "好文章");
		idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sent + 1, NewsServer.comments.size());
		Map<String, String> last = NewsServer.comments.get(sent);
		assertEquals("1001", last.get("aid"));
		assertEquals("好文章", last.get("message"));
		// The comment is posted as type 1.
		assertEquals("1", last.get("type"));
		// sign is checked only for its shape, 32 hex digits. time is checked for 10 digits, a
		// count of seconds.
		assertTrue(last.get("sign").matches("[0-9a-f]{32}"));
		assertTrue(last.get("time").matches("\\d{10}"));
	}

	@Test
	public void failedLoadsLeaveTheScreenUsable() throws Exception {
		// The article itself fails: a comment can still be sent.
		NewsDetailActivity failed = SettingActivityTest.whileServerFails(() -> {
			// The article fails to load under whileServerFails, but the comment bar still works
			// once the server answers.
			NewsDetailActivity a = open("0");
			idleUntil(() -> "访问网络失败".equals(ShadowToast.getTextOfLatestToast()));
			return a;
		});
		comment(failed, "看不了");
		idleUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

		// Page 2 fails once: the next swipes fetch it again and reach page 3.
		NewsDetailActivity activity = open("5");
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.vf_news);
		idleUntil(() -> flipper.getChildCount() == 1);
		SettingActivityTest.whileServerFails(() -> {
			swipe(flipper, -400);
			idleUntil(() -> "访问网络失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		// The failed page 2 adds no child, so the next forward swipe loads it again.
		assertEquals(1, flipper.getChildCount());

		swipe(flipper, -400);
		idleUntil(() -> flipper.getChildCount() == 2);
		swipe(flipper, -400);
		idleUntil(() -> flipper.getChildCount() == 3);
		assertTrue(shown(flipper, 2).contains("第3页 | 共3页"));
		assertEquals(2, flipper.getDisplayedChild());
		swipe(flipper, 400);
		swipe(flipper, 400);
		// The third swipe back starts on the first page and leaves it there.
		swipe(flipper, 400);
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void shareAndFollowUpOpenTheirScreens() throws Exception {
		// A count of "0" gives the label 沙发. Any other count is shown in brackets, such as 跟帖(12).
		assertEquals("沙发", ((Button) open("0").findViewById(R.id.bt_follow_up)).getText().toString());
		NewsDetailActivity activity = open("12");
		assertEquals("跟帖(12)", ((Button) activity.findViewById(R.id.bt_follow_up)).getText().toString());

		activity.findViewById(R.id.ibn_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Sharing starts a chooser that wraps an ACTION_SEND intent carrying the title, the link
		// in extra "url", and a text containing both.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("新版本今日上线", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://m.newsapp.example/zx/1001.shtml", send.getStringExtra("url"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("《新版本今日上线》_详情请看：http://m.newsapp.example/zx/1001.shtml"));

		activity.findViewById(R.id.bt_follow_up).performClick();
		Intent follow = shadowOf(activity).getNextStartedActivity();
		assertEquals(FollowCommentActivity.class.getName(), follow.getComponent().getClassName());
		// aid is passed as an int, parsed from the string id.
		assertEquals(1001, follow.getIntExtra("aid", 0));
		assertTrue(follow.getStringExtra("sign").matches("[0-9a-f]{32}"));
		assertTrue(follow.getIntExtra("timeStamp", 0) > 0);
		// The comment URL is the URL_COMMENT string followed by the id, the time and a
		// 32-hex-digit sign.
		assertTrue(follow.getStringExtra("commentUrl").matches(
				Pattern.quote(activity.getString(R.string.URL_COMMENT)) + "1001&time=\\d+&sign=[0-9a-f]{32}"));
	}
}
