/*
 * Runs the launch path end to end. A stored preference is read by the welcome screen into the
 * app's static flags. After two seconds of simulated time that screen starts the main screen and
 * finishes, and the intent it started is used to build the main screen, whose first news list is
 * waited on until it holds 8 rows.
 */
package cn.cymevik.info.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.adapter.PublicAdapter;
import cn.cymevik.info.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The app's start: the launcher screen opens the main screen, whose news list loads from the
 * server. README's start command runs this.
 */
public class AppStartTest extends AppTestCase {

	@Test
	public void welcomeLoadsSettingsAndOpensMainWithNews() throws Exception {
		// Saving true before launch means the flag asserted below can only come from the welcome
		// screen reading storage.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_FILE, 0).edit()
				.putBoolean(Constant.IS_DOWNLOAD_IMG_FROM_SERVER, true).commit();
		// Starting from 0 shows that the welcome screen itself sets netState to 1.
		YzzApp.netState = 0;
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(YzzApp.isDownloadImgFromServer);
		assertEquals(1, YzzApp.netState);
		// The main screen is only started after the paused main looper's clock is moved on by two
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		List<PublicAdapter> lists = MainActivityTest.adapters(main, 0, "mPublicAdapters");
		// 8 rows is the size of the first page the server sends for this channel.
		idleUntil(() -> lists.get(0).getCount() == 8);
	}
}
