/*
 * Reaches the advice and about screens through the settings buttons, then checks the one-time
 * guide overlays. fromSettings clicks a settings button, checks which screen the resulting intent
 * targets, and builds that screen from the same intent so its extras carry over. guideStartedBy
 * picks a guide launch out of any screen's next started intent. The guide test uses
 * SettingActivityTest.restart to show that the shown-once flags survive a relaunch from the
 * launcher.
 */
package cn.cymevik.info.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.NewsServer;

public class AdviceAboutGuideTest extends AppTestCase {

	/** The screen the given settings button opens. */
	private static <T extends Activity> T fromSettings(int button, Class<T> screen) {
		// A new settings screen per call keeps its started-intent queue holding only this click's
		// intent.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(button).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the captured intent, not a bare one, lets the target screen read whatever
		// the settings screen put in it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent guideStartedBy(Activity activity) {
		// Reading the next started intent removes it from the queue, so each call inspects a
		// different launch.
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Any other screen, or no launch at all, gives null; callers use null to mean no guide was
		// shown.
		return next != null && next.getComponent().getClassName().equals(GuideActivity.class.getName()) ? next : null;
	}

	@Test
	public void adviceIsPostedAndTheScreenCloses() throws Exception {
		WriteAdviceActivity advice = fromSettings(R.id.btn_submit_idea, WriteAdviceActivity.class);
		int sent = NewsServer.feedback.size();
		advice.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());

		((EditText) advice.findViewById(R.id.et_content)).setText("希望多些攻略");
		// Six characters typed leave 144 on the counter.
		assertEquals("还可以输入144字", ((TextView) advice.findViewById(R.id.tv_content_number)).getText().toString());
		// The first send happens while the server returns 404: a failure toast appears and the
		// screen must stay open so the text can be sent again.
		SettingActivityTest.whileServerFails(() -> {
			advice.findViewById(R.id.btn_confirm).performClick();
			idleUntil(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(advice.isFinishing());
		advice.findViewById(R.id.btn_confirm).performClick();
		idleUntil(advice::isFinishing);
		// Only the retry reached the server, so exactly one record was added, at index sent.
		assertEquals(sent + 1, NewsServer.feedback.size());
		assertEquals("希望多些攻略", NewsServer.feedback.get(sent).get("content"));
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutUsActivity about = fromSettings(R.id.btn_about, AboutUsActivity.class);
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void eachGuideIsShownOnce() throws Exception {
		// Clears the static guide flags and relaunches, so each guide counts as not yet shown.
		SettingActivityTest.restart();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Intent intent = guideStartedBy(settings);
		// The guide intent carries the drawable to show. A 0 default means a missing extra fails
		// the comparison.
		assertEquals(R.drawable.guide_set, intent.getIntExtra(Constant.GUIDE_IMAGE_ID, 0));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		assertEquals(R.drawable.guide_set,
				shadowOf(guide.findViewById(R.id.guide_layout).getBackground()).getCreatedFromResId());
		// One tap anywhere on the guide closes it.
		guide.findViewById(R.id.guide_layout).performClick();
		assertTrue(guide.isFinishing());

		// The article screen has two guides, one per open: paging first, then zooming.
		assertEquals(R.drawable.guide_page, guideStartedBy(NewsDetailActivityTest.open("0")).getIntExtra(Constant.GUIDE_IMAGE_ID, 0));
		assertEquals(R.drawable.guide_scale, guideStartedBy(NewsDetailActivityTest.open("0")).getIntExtra(Constant.GUIDE_IMAGE_ID, 0));

		// A second restart reloads the flags from storage, so the asserts below check what was
		// saved, not what stayed in memory.
		SettingActivityTest.restart();
		assertTrue(YzzApp.isGuideSet && YzzApp.isGuidePage && YzzApp.isGuideScale);
		// Only the screens opened in this test set their flags; the subscription and atlas guides
		// stay unset.
		assertFalse(YzzApp.isGuideSub || YzzApp.isGuideAltas);
		// Once a flag is set, the same screen opens without a guide.
		assertNull(guideStartedBy(Robolectric.buildActivity(SettingActivity.class).setup().get()));
		assertNull(guideStartedBy(NewsDetailActivityTest.open("0")));
	}
}
