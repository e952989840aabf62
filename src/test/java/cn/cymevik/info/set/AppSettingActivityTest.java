/*
 * Robolectric tests for AppSettingActivity. They cover the cache-size display and clearing, the
 * update check with its dialog, the YzzService download that ends in an install intent, failed and
 * repeated downloads, the recommended-app grid (from the server, or from the saved database copy
 * when offline), tapping an app to download or launch it, the saved switches and the buttons that
 * open other screens. Static state that the activity and the tests change is reset before each
 * test.
 */
package cn.cymevik.info.set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.DaoImpl.AppDatabase;
import cn.cymevik.info.R;
import cn.cymevik.info.news.Top_News;
import cn.cymevik.info.rss.RssItem;
import cn.cymevik.info.set.beans.AppInfo;
import cn.cymevik.info.ui.AboutUsActivity;
import cn.cymevik.info.ui.GuideActivity;
import cn.cymevik.info.ui.WriteAdviceActivity;
import cn.cymevik.info.util.FileUtil;
import cn.cymevik.info.util.Img_holder;
import cn.cymevik.info.util.UrlConst;
import cn.cymevik.info.util.YzzService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AppSettingActivityTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetSwitches() {
		// The switches are static, so clicks made in one test would otherwise carry into the next.
		AppSettingActivity.isNoImg = AppSettingActivity.isSaveFlow = false;
		Top_News.list.clear();
		// switchesAreSaved fills these statics; the other tests need them empty.
		Top_News.holder = null;
	}

	private AppSettingActivity open() throws Exception {
		AppSettingActivity a = Robolectric.setupActivity(AppSettingActivity.class);
		TextView size = a.findViewById(R.id.cache_size);
		// The cache size is filled in asynchronously; open returns only after the text is
		// non-empty.
		idleUntil(() -> size.getText().length() > 0);
		return a;
	}

	private static CustomGridView grid(AppSettingActivity a) throws Exception {
		CustomGridView grid = a.findViewById(R.id.setting_gv_app);
		// The grid's adapter is set only once the recommended apps have been loaded.
		idleUntil(() -> grid.getAdapter() != null);
		return grid;
	}

	private static String name(CustomGridView grid, int i) {
		return ((AppInfo) grid.getAdapter().getItem(i)).getNameString();
	}

	@Test
	public void showsCacheSizeAndClearsCache() throws Exception {
		// Deletes the whole cache path so the size shown counts only the file written below.
		FileUtil.deleteFile(new File(UrlConst.CachePath));
		File cache = new File(UrlConst.CachePath, "cache");
		cache.mkdirs();
		// 3072 bytes is 3 × 1024, shown as "3KB".
		Files.write(new File(cache, "a").toPath(), new byte[3072]);
		AppSettingActivity a = open();
		TextView size = a.findViewById(R.id.cache_size);
		assertEquals("3KB", size.getText().toString());

		a.findViewById(R.id.clear).performClick();
		// Advances the looper by 3 seconds of simulated time so the clearing and the size refresh
		// can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("0KB", size.getText().toString());
		assertFalse(new File(UrlConst.CachePath, "cache/a").exists());
	}

	@Test
	public void updateDialogStartsDownloadThatInstallsApk() throws Exception {
		open().findViewById(R.id.but_update).performClick();
		// The dialog appears only after the update info has been fetched.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("download", start.getAction());
		// kind 0 marks the app's own update; a recommended app uses kind 1 (975).
		assertEquals(0, start.getIntExtra("kind", -1));
		String url = "http://m.newsapp.example/pub/down/news_app_2.0.apk";
		assertEquals(url, start.getStringExtra("url"));

		// Runs the service on the same intent; the download ends by starting a view activity for
		// the saved apk.
		Robolectric.buildService(YzzService.class, start).create().startCommand(0, 1);
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The apk is saved under /sdcard with the file name from the URL, and its bytes must equal
		// the stub server's file.
		assertEquals("/sdcard/news_app_2.0.apk", install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/down/news_app_2.0.apk")),
				Files.readAllBytes(Paths.get("/sdcard/news_app_2.0.apk")));
	}

	@Test
	public void sameVersionOrUnreadableInfoGivesNoDialog() throws Exception {
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Sets the installed version equal to the server's, so the check must only show a toast.
		own.versionName = "2.0";
		AppSettingActivity a = open();
		a.findViewById(R.id.but_update).performClick();
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经是最新的版本", ShadowToast.getTextOfLatestToast());

		String path = UrlConst.updatePath;
		// updatePath is a static field, so it is restored in finally to keep later tests on the
		// real path.
		UrlConst.updatePath = "http://m.newsapp.example/pub/down/none.xml";
		try {
			a.findViewById(R.id.but_update).performClick();
			// Waits for the second toast, the first being the "latest version" one.
			idleUntil(() -> ShadowToast.shownToastCount() == 2);
		} finally {
			UrlConst.updatePath = path;
		}
		assertEquals("获取服务器更新信息失败", ShadowToast.getTextOfLatestToast());
		// Neither case may open a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedDownloadIsReportedAndEndsTheDownload() throws Exception {
		// The host cannot be reached, so the download must fail.
		Intent start = new Intent(app, YzzService.class).setAction("download").putExtra("kind", 0)
				.putExtra("url", "http://nohost.example/pub/down/x.apk");
		// Called directly: the controller's startCommand would also idle the looper past the worker's answer.
		YzzService service = Robolectric.buildService(YzzService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs queued tasks up to the service's "downloading" message; the worker's answer comes after it.
		for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// While the download runs, its notification is shown.
		assertEquals(1, shadowOf(nm).size());
		// A second start while the first download is still running only shows a toast and starts
		// no other download.
		service.onStartCommand(start, 0, 2);
		assertEquals("正在下载中，请稍后..", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> "下载更新文件失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure, the notification is gone and no install screen was opened.
		assertEquals(0, shadowOf(nm).size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void recommendedAppsComeFromServerOrSavedCopyOffline() throws Exception {
		CustomGridView grid = grid(open());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("掌上攻略", name(grid, 0));
		assertEquals("手游礼包", name(grid, 1));
		List<AppInfo> saved = new AppDatabase(app).findAppInfos();
		assertEquals(2, saved.size());
		// The server's apps are also saved to AppDatabase, in the order shown in the grid.
		assertEquals("http://m.newsapp.example/pub/down/app3.apk", saved.get(1).getDownloadUrl());

		AppInfo kept = new AppInfo();
		kept.setNameString("存档应用");
		List<AppInfo> list = new ArrayList<AppInfo>();
		list.add(kept);
		AppDatabase db = new AppDatabase(app);
		db.deleteApps();
		// Replaces the saved copy with one marker app, so the offline grid can be told apart from
		// the server's list.
		db.saveApps(list);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Disconnects both mobile and Wi-Fi so the activity sees no network and falls back to the
		// saved copy.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		grid = grid(open());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("存档应用", name(grid, 0));
	}

	@Test
	public void tappingAppNotInstalledDownloadsIt() throws Exception {
		CustomGridView grid = grid(open());
		// Position 1 is the second app, which is not installed, so a tap must start a download of
		// it.
		grid.performItemClick(null, 1, 1);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("download", start.getAction());
		assertEquals(1, start.getIntExtra("kind", -1));
		assertEquals("手游礼包", ((AppInfo) start.getSerializableExtra("appInfo")).getNameString());

		Robolectric.buildService(YzzService.class, start).create().startCommand(0, 1);
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The downloaded file is named after the last segment of the app's download URL.
		assertEquals("/sdcard/app3.apk", shadowOf(app).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void installedAppIsOpened() throws Exception {
		PackageManager pm = app.getPackageManager();
		PackageInfo p = new PackageInfo();
		p.packageName = "example.installed.guide";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		p.applicationInfo.nonLocalizedLabel = "掌上攻略";
		// Installs a package whose label equals the first recommended app's name; the test expects
		// the grid to find it installed under this package.
		shadowOf(pm).installPackage(p);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = p.packageName;
		main.activityInfo.name = "example.installed.guide.Main";
		// A launcher activity is registered for the package so that the app can be opened.
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(p.packageName), main);

		AppSettingActivity a = open();
		CustomGridView grid = grid(a);
		AppInfo guide = (AppInfo) grid.getAdapter().getItem(0);
		assertTrue(guide.isInstall());
		assertEquals(p.packageName, guide.getPackageNameString());
		// Tapping the installed app must open its launcher activity and start no download service.
		grid.performItemClick(null, 0, 0);
		assertEquals("example.installed.guide.Main",
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void switchesAreSaved() throws Exception {
		// The top news list may hold fewer than three items; their pictures are shown.
		Top_News.list.add(new RssItem());
		Top_News.holder = new Img_holder();
		// The activity works on the date TextView of this static holder when a switch changes.
		Top_News.holder.date_tv = new TextView(app);
		AppSettingActivity a = open();
		SharedPreferences prefs = app.getSharedPreferences("loadImageSet", 0);
		ImageButton noImg = a.findViewById(R.id.select_1), saveFlow = a.findViewById(R.id.select_2);
		noImg.performClick();
		saveFlow.performClick();
		// Both switches are saved in the "loadImageSet" preferences under these keys.
		assertTrue(prefs.getBoolean("isNoImg_key", false));
		assertTrue(prefs.getBoolean("isSaveFlow_key", false));
		// After one click, the no-image switch shows the off drawable and the save-flow switch
		// shows the on drawable.
		assertEquals(R.drawable.off, shadowOf(noImg.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.on, shadowOf(saveFlow.getDrawable()).getCreatedFromResId());
		// Toggling is expected to set the date text colour of the top-news holder to 0.
		assertEquals(0, Top_News.holder.date_tv.getCurrentTextColor());
		noImg.performClick();
		saveFlow.performClick();
		// A second click stores false for both switches.
		assertFalse(prefs.getBoolean("isNoImg_key", true));
		assertFalse(prefs.getBoolean("isSaveFlow_key", true));
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		AppSettingActivity a = open();
		// These two arrays are parallel: each button must start the screen at the same index.
		// getNextStartedActivity removes the intent it returns, so each pass sees only its own
		// click.
		int[] ids = { R.id.but_about, R.id.but_app_guide, R.id.but_submit_idea, R.id.setting_btn_more };
		Class<?>[] screens = { AboutUsActivity.class, GuideActivity.class, WriteAdviceActivity.class,
				MoreAppActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
