/*
 * Robolectric check of the feedback screen. Blank text is refused with a toast and adds nothing to
 * the test server's feedback list. Real text updates the characters-left counter and is posted
 * with the app name, version and content.
 */
package cn.cymevik.info.set;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.NewsServer;

public class FeedbackActivityTest extends AppTestCase {

	@Test
	public void feedbackIsPostedAndEmptyTextRefused() throws Exception {
		FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
		EditText content = a.findViewById(R.id.et_content);
		// The server list keeps records from earlier runs in the same process, so growth is
		// measured against this count.
		int before = NewsServer.feedback.size();
		content.setText("   ");
		a.findViewById(R.id.btn_confire).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		assertEquals(before, NewsServer.feedback.size());

		content.setText("希望增加夜间模式");
		// The 8 characters typed leave 142 on the counter.
		assertEquals("还可以输入142字", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
		a.findViewById(R.id.btn_confire).performClick();
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// The newest record is the last entry, so the check does not depend on how many came
		// before.
		Map<String, String> sent = NewsServer.feedback.get(NewsServer.feedback.size() - 1);
		assertEquals("游戏资讯", sent.get("appname"));
		assertEquals("1.0", sent.get("appver"));
		assertEquals("希望增加夜间模式", sent.get("content"));
	}
}
