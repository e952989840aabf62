package cn.cymevik.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.cymevik.info.util.FileUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.NewsServer;

/**
 * Starts the stub news server and clears the static state an earlier test left in the app, since
 * all tests share one process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void resetApp() throws Exception {
		NewsServer.start();
		Field prefs = FileUtil.class.getDeclaredField("sharedPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		YzzApp.isDownloadImgFromServer = false;
		YzzApp.isDownloadImgInNetWork = false;
		YzzApp.isGuidePage = YzzApp.isGuideSub = YzzApp.isGuideSet = YzzApp.isGuideAltas = YzzApp.isGuideScale = true;
	}

	/**
	 * Runs the main looper, where the HTTP callbacks arrive, until done holds (at most 10 s).
	 */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}
}
