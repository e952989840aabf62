/*
 * Checks the settings screen: the two image switches and their saved state, cache clearing, the
 * update check and download, and the display of server failures. restart clears the app's static
 * flags and relaunches the welcome screen so they are reloaded from storage. rowImage builds a
 * news list away from any screen to see whether row images are shown. whileServerFails is shared
 * with the other test classes to make the app's HTTP client get 404s for the length of an action.
 */
package cn.cymevik.info.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.adapter.PublicAdapter;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.util.Constant;
import cn.cymevik.info.widget.PullToRefreshListView;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import server.NewsServer;

public class SettingActivityTest extends AppTestCase {

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static int image(SettingActivity activity, int id) {
		// Returns the resource id the button's drawable was created from, so a switch's on or off
		// image can be compared by id.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Starts the app from its launcher, which reads the saved flags back (static ones cleared first). */
	static void restart() {
		// Clearing the statics first means any true value after the relaunch must have come from
		// saved preferences.
		YzzApp.isDownloadImgFromServer = YzzApp.isDownloadImgInNetWork = false;
		YzzApp.isGuidePage = YzzApp.isGuideSub = YzzApp.isGuideSet = YzzApp.isGuideAltas = YzzApp.isGuideScale = false;
		Robolectric.buildActivity(WelcomeActivity.class).setup();
	}

	private static int rowImage() throws Exception {
		Context context = YzzApp.getInstance();
		PullToRefreshListView list = new PullToRefreshListView(context);
		// A standalone adapter on the focus feed uses the app's current static flags, without
		// opening a screen.
		PublicAdapter adapter = new PublicAdapter(context, list, "http://common.newsapp.example/app/zx/focus.xml");
		adapter.loadFisrtData();
		idleUntil(() -> adapter.getCount() > 0);
		// Row 0's image view is VISIBLE or GONE depending on the image switches.
		return adapter.getView(0, null, new LinearLayout(context)).findViewById(R.id.evaluation_list_item_img)
				.getVisibility();
	}

	@Test
	public void switchesFlipSaveAndComeBackAtStart() throws Exception {
		SettingActivity activity = open();
		assertEquals(R.drawable.switch_off, image(activity, R.id.ibn_select_1));
		// Row images show while both switches are off.
		assertEquals(View.VISIBLE, rowImage());
		activity.findViewById(R.id.ibn_select_1).performClick();
		activity.findViewById(R.id.ibn_select_2).performClick();
		assertTrue(YzzApp.isDownloadImgFromServer);
		assertTrue(YzzApp.isDownloadImgInNetWork);
		assertEquals(R.drawable.switch_on, image(activity, R.id.ibn_select_1));
		assertEquals(R.drawable.switch_on, image(activity, R.id.ibn_select_2));
		// With both switches on, row images are hidden.
		assertEquals(View.GONE, rowImage());

		restart();
		assertTrue(YzzApp.isDownloadImgFromServer);
		assertTrue(YzzApp.isDownloadImgInNetWork);
		activity = open();
		assertEquals(R.drawable.switch_on, image(activity, R.id.ibn_select_1));
		activity.findViewById(R.id.ibn_select_2).performClick();
		assertFalse(YzzApp.isDownloadImgInNetWork);
		assertEquals(R.drawable.switch_off, image(activity, R.id.ibn_select_2));
		// The change is written to preferences at once; the default of true means the assert fails
		// if the key was never written.
		assertFalse(activity.getSharedPreferences(Constant.SP_FILE, 0).getBoolean(Constant.IS_DOWNLOAD_IMG_IN_NETWORK, true));
		restart();
		assertTrue(YzzApp.isDownloadImgFromServer);
		assertFalse(YzzApp.isDownloadImgInNetWork);
	}

	@Test
	public void clearCacheDeletesTheCacheFolder() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "cn.cymevik.info/cache");
		new File(cache, "pic").mkdirs();
		Files.writeString(new File(cache, "pic/a.png").toPath(), "x");
		open().findViewById(R.id.btn_app_clear).performClick();
		idleUntil(() -> "删除缓存成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing removes the whole cache folder, not just the files inside it.
		assertFalse(cache.exists());
	}

	@Test
	public void newerVersionIsDownloadedAndCheckedBeforeInstall() throws Exception {
		SettingActivity activity = open();
		activity.findViewById(R.id.btn_update).performClick();
		// The update check runs in the background, so the dialog title is polled until it is
		// 发现新版本!.
		idleUntil(() -> "发现新版本!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("修复若干问题"));

		// Public folders lie under external storage, as on a device.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		// The field is a generic Object from reflection and is unboxed to long to look up the
		// request.
		long id = ReflectionHelpers.getField(activity, "downloadId");
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals("http://m.newsapp.example/pub/down/news_app_2.0.apk", shadowOf(request).getUri().toString());

		// The download manager's part: the served file lands where the request asked.
		File apk = new File(shadowOf(request).getDestination().getPath());
		apk.getParentFile().mkdirs();
		// The test copies the served apk to the request's destination, as the download manager
		// would.
		Files.copy(NewsServer.DATA.resolve("down/news_app_2.0.apk"), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// new Intent(done) copies done, so the id + 1 extra is not left on done; a broadcast for
		// another download id causes no toast.
		activity.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		shadowOf(activity.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Only the matching id starts the file check. The check fails here, so a toast appears and
		// no install screen is started.
		activity.sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("安装包校验失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Runs action while the news server answers 404 to the app's client: it serves no such Host. */
	static <T> T whileServerFails(Callable<T> action) throws Exception {
		// The client is a static field of YzzClient, so the header reaches every request the app
		// makes while it is set.
		AsyncHttpClient client = ReflectionHelpers.getStaticField(YzzClient.class, "client");
		client.addHeader("Host", "nothing.example");
		try {
			return action.call();
		} finally {
			client.removeHeader("Host");
		}
	}

	@Test
	public void updateServerFailureIsShown() throws Exception {
		whileServerFails(() -> {
			open().findViewById(R.id.btn_update).performClick();
			// Any toast ends the wait; its text is checked after the server works again.
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			return null;
		});
		assertEquals("访问网络失败", ShadowToast.getTextOfLatestToast());
		// Only the progress dialog was shown, and it is closed.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
