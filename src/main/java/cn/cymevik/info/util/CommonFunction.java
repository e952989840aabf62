/*
 * Static helpers shared across the app's screens. Network work goes through open, which sets the
 * timeouts; readUrl sends a GET, or a form POST when given a body, and returns the reply as UTF-8
 * text, which getUpdataInfo, getApps and postComment each parse in their own way.
 * getFileFromServer streams a download to disk with progress, and installApk hands the result to
 * the system installer. Sharing goes through OnekeyShare, using a logo image that initImagePath
 * writes to the cache once. One static progress dialog is shared by showProgress and
 * cancelProgress, so cancelProgress closes whichever dialog showProgress opened last.
 */
package cn.cymevik.info.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.utils.R;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.cymevik.info.bean.UpdateInfoItem;
import cn.cymevik.info.parser.UpdateInfoParser;
import cn.cymevik.info.set.beans.AppInfo;
import cn.cymevik.info.ui.GuideActivity;
import cn.cymevik.info.ui.WelcomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonFunction {
	/**
	 * Holds the dialog opened by the latest showProgress call; cancelProgress closes it and resets
	 * the field to null.
	 */
	private static ProgressDialog pDialog;

	/*
	 * 获取图片的地址
	 */
	private static String initImagePath(Context context) {
		String imgName = "logo.jpg";
		String imagePath = null;
		try {
			String cachePath = R.getCachePath(context, null);
			imagePath = cachePath + imgName;

			File file = new File(imagePath);
			// The logo is written only when this file is missing. Later calls, including the
			// second call made by shareSDKShow, reuse the file without decoding the drawable
			// again.
			if (!file.exists()) {
				file.createNewFile();
				// Decodes the app_logo drawable and writes it as a JPEG at quality 100, the
				// highest setting the compressor accepts.
				Bitmap pic = BitmapFactory.decodeResource(context.getResources(), cn.cymevik.info.R.drawable.app_logo);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure while building the path, decoding or writing gives null, and that null
			// goes straight into the share setup. A file left empty is removed so the next call
			// writes it again.
			if (imagePath != null)
				new File(imagePath).delete();
			imagePath = null;
		}

		return imagePath;
	}

	/*
	 * 调用ShareSDK，进行分享
	 */
	public static void shareSDKShow(Context context, String shareTitle, String shareUrl, String shareMsg) {
		// 下面对OnekeyShare进行了一些配置
		final OnekeyShare oks = new OnekeyShare();

		// 打开通知
		oks.setNotification(cn.cymevik.info.R.drawable.app_logo, context.getString(cn.cymevik.info.R.string.app_name));

		// The title link, the main link and the site link all receive the same shareUrl, and
		// shareMsg becomes the body text.
		oks.setTitle(shareTitle);
		oks.setTitleUrl(shareUrl);
		oks.setText(shareMsg);
		// The image path and the file path both come from initImagePath, so both are null if
		// writing the logo failed. A fixed remote logo address is set alongside the local path.
		oks.setImagePath(initImagePath(context));
		oks.setImageUrl("http://m.portal.example/pub/img/applogo.png");
		oks.setUrl(shareUrl);
		oks.setFilePath(initImagePath(context));
		oks.setComment(context.getString(cn.cymevik.info.R.string.share));
		oks.setSite(context.getString(cn.cymevik.info.R.string.app_name));
		oks.setSiteUrl(shareUrl);

		oks.setSilent(false);

		// 弹出Diolag，代替GridView
		oks.setDialogMode();
		// 禁用SSO
		oks.disableSSOWhenAuthorize();
		// 执行图文分享
		oks.show(context);
	}

	public static void showProgress(Context context, String msg) {
		// Each call builds a new dialog with the app's dialog style and overwrites pDialog.
		pDialog = new ProgressDialog(context, cn.cymevik.info.R.style.dialog);

		// 设置progressdialog不能覆盖整个屏幕
		pDialog.getWindow().setGravity(Gravity.CENTER);

		// 显示progressdialog
		pDialog.show();
		// After show(), the default content is replaced by the inflated progressbar layout, whose
		// tv_msg view carries msg. A tap outside the dialog cancels it.
		pDialog.setCanceledOnTouchOutside(true);
		View view = View.inflate(context, cn.cymevik.info.R.layout.progressbar, null);
		TextView tv = (TextView) view.findViewById(cn.cymevik.info.R.id.tv_msg);
		tv.setText(msg);
		pDialog.setContentView(view);
	}

	public static void cancelProgress() {
		// When no dialog is open, a call does nothing, so repeated calls are harmless.
		if (pDialog != null) {
			pDialog.cancel();
			pDialog = null;
		}
	}

	public static long getCurrentTime() {
		// Returns whole seconds since the epoch; the integer division drops the milliseconds, so
		// 12,345 ms gives 12.
		long currentTime = System.currentTimeMillis() / 1000;

		return currentTime;
	}

	/**
	 * token=md5(md5(ts) + MOBILE_APP_KEY)，ts为秒级时间戳
	 * 
	 * @return
	 */

	public static String getMD5() {
		String md5Key = null;
		try {
			// Because the timestamp is counted in seconds, calls made within the same second
			// produce the same token. If the MD5 algorithm is unavailable, the exception is only
			// printed and null is returned.
			md5Key = MD5.mD5(String.valueOf(getCurrentTime()));
			md5Key = MD5.mD5(md5Key + Constant.MOBILE_APP_KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Key;
	}

	private static int getScreenSize(Activity activity, boolean isGetWidth) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Reads the pixel size of the activity window's default display and logs the density.
		// isGetWidth selects the width; otherwise the height is returned.
		activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Log.i("displayMetrics=", String.valueOf(displayMetrics.densityDpi));

		int size = 0;
		if (displayMetrics != null) {
			if (isGetWidth) {
				Log.i("displayMetrics.widthPixels=", String.valueOf(displayMetrics.widthPixels));
				size = displayMetrics.widthPixels;
			} else {
				size = displayMetrics.heightPixels;
			}
		}
		return size;
	}

	public static int getScreenW(Activity activity) {
		int w = getScreenSize(activity, true);
		return w;
	}

	public static int getScreenH(Activity activity) {
		int h = getScreenSize(activity, false);
		return h;
	}
	/*
	 * 启动引导页activity
	 */

	public static void startGuide(Context context, int resourcesId,
			String spKey) {
		Intent intent = new Intent(context, GuideActivity.class);
		// The image resource id travels under GUIDE_IMAGE_ID. The spKey flag is stored as true in
		// the PACKAGE_NAME preferences file as soon as this method runs, not when the guide is
		// finished.
		intent.putExtra(Constant.GUIDE_IMAGE_ID, resourcesId);
		context.startActivity(intent);
		FileUtil.saveToSharedPreferences(context, spKey, true,
				Constant.PACKAGE_NAME);
	}

	public static void addShortCut(Context context) {
		String AUTHORITY;
		ContentResolver cr = context.getContentResolver();

		int versionLevel = Build.VERSION.SDK_INT;
		// API level 8 and above queries the launcher2 settings provider; older levels query the
		// original launcher provider.
		if (versionLevel >= 8) {
			AUTHORITY = "com.android.launcher2.settings";
		} else {
			AUTHORITY = "com.android.launcher.settings";
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		// Looks for favorites rows whose title equals the app name, and any matching row counts as
		// an existing shortcut. A null cursor is treated as no shortcut.
		Cursor c = cr.query(CONTENT_URI, new String[] { "title" }, "title=?",
				new String[] { context.getString(cn.cymevik.info.R.string.app_name) }, null);
		boolean isInstallShortcut = false;
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null)
			c.close();

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"CONFIG", Context.MODE_PRIVATE);
		// SHORTCUT in the CONFIG file holds the versionCode recorded at the last install request,
		// and reads as 0 if it was never set.
		int isExistShortcut = sharedPreferences.getInt("SHORTCUT", 0);

		final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
		// A request is sent only when no matching shortcut row exists and the stored version
		// differs from the current one. Example: current version 5, stored 0, so the request is
		// sent and 5 is stored. On the next call the stored 5 matches and nothing is sent, even
		// with no row found. After an upgrade to 6, the request is sent again. If versionCode
		// stayed 0, it equals the default and nothing is sent.
		if (!isInstallShortcut && isExistShortcut != versionCode) {
			Intent shortcut = new Intent(INSTALL_SHORTCUT_ACTION);
			// 快捷方式的标题
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					context.getString(cn.cymevik.info.R.string.app_name));
			// 快捷方式是否允许重复创建
			shortcut.putExtra("duplicate", false);
			// 快捷方式启动的Activity
			final ComponentName comp = new ComponentName(
					context.getPackageName(), context.getPackageName() + ".ui."
							+ WelcomeActivity.class.getSimpleName());
			// The shortcut's ACTION_MAIN intent targets the activity named by WelcomeActivity's
			// simple name inside the package's ui subpackage.
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
					Intent.ACTION_MAIN).setComponent(comp));
			// 快捷方式的图标
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
					.fromContext(context, cn.cymevik.info.R.drawable.app_logo);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

			// 发送广播
			context.sendBroadcast(shortcut);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Recording the version after the broadcast limits the install request to once per app
			// version.
			editor.putInt("SHORTCUT", versionCode);
			editor.commit();
		}
	}

	/*
	 * SD卡根目录
	 */
	public static String getSDPath() {
		// Returns the external storage root path whether or not the storage is mounted.
		return Environment.getExternalStorageDirectory().getPath();
	}

	/*
	 * 文件或文件夹的总字节数, 不存在为0
	 */
	public static long getCacheSize(File file) {
		// Sums recursively: a missing path gives 0, a plain file gives its length, and a directory
		// whose listing returns null gives 0.
		if (!file.exists())
			return 0;
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				size += getCacheSize(f);
		return size;
	}

	/*
	 * 字节数显示成KB/MB, 如"12.3KB", "1.5MB"
	 */
	public static String setFileSize(long bytes) {
		// The pattern "0.#" keeps at most one decimal digit and drops a trailing zero, and US
		// symbols keep '.' as the separator. Inputs below 1,048,576 bytes print as KB and larger
		// ones as MB. Examples: 12,600 bytes is 12.30 KB, shown as "12.3KB"; 2,048 bytes gives
		// "2KB"; 1,572,864 bytes is 1,536 KB, which is at least 1024, so it gives "1.5MB".
		DecimalFormat df = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
		double kb = bytes / 1024.0;
		if (kb < 1024)
			return df.format(kb) + "KB";
		return df.format(kb / 1024) + "MB";
	}

	/*
	 * 下载url到savePath, 进度显示在pd上
	 */
	public static File getFileFromServer(String savePath, String url, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			if (pd != null)
				pd.setMax(conn.getContentLength());
			File file = new File(savePath);
			// Missing parent directories are created, and an existing file at savePath is
			// overwritten from the start.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len, total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					if (pd != null)
						pd.setProgress(total);
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}

	/*
	 * 安装apk
	 */
	public static void installApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/*
	 * 取服务器上的更新信息(update_info.xml)
	 */
	public static UpdateInfoItem getUpdataInfo(String path) throws Exception {
		// Fetches with GET and casts the first element of the parser's result. Fetch and parse
		// exceptions reach the caller.
		return (UpdateInfoItem) new UpdateInfoParser().parser(readUrl(path, null))[0];
	}

	/*
	 * 取推荐应用列表(json), 失败时为空列表
	 */
	public static List<AppInfo> getApps(String name) {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		try {
			// The name is URL-encoded as UTF-8 and appended to URL_App. Missing keys read as 0 or
			// "" through the opt methods.
			JSONArray array = new JSONArray(readUrl(UrlConst.URL_App + URLEncoder.encode(name, "UTF-8"), null));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AppInfo app = new AppInfo();
				app.setId(o.optInt("id"));
				app.setNameString(o.optString("name"));
				app.setImgUrlString(o.optString("img"));
				app.setDownloadUrl(o.optString("url"));
				app.setPackageNameString(o.optString("package"));
				apps.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}

	/*
	 * 提交意见反馈, 返回服务器的回答(成功为"success"), 失败为""
	 */
	public static String postComment(Map<String, String> map) {
		try {
			StringBuilder form = new StringBuilder();
			// Example: {name: "a b", text: null} becomes "name=a+b&text=", in the map's iteration
			// order; null values are sent as empty.
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			// The reply is trimmed. Any failure returns "", which cannot be told apart from an
			// empty reply.
			return readUrl(UrlConst.URL_Comm, form.toString()).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 10 seconds to connect and 20 seconds per read; a timeout surfaces as an exception
		// to the caller. Nothing connects until the connection is first used.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	/*
	 * 读url的内容(UTF-8); form不为null时用POST提交表单
	 */
	private static String readUrl(String url, String form) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			if (form != null) {
				// Output and the POST method must be set before getOutputStream is called, and the
				// body is the form's UTF-8 bytes. Without a form, the request stays a GET.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			// getInputStream throws for error status codes, so callers get an exception instead of
			// an error page. The whole body is buffered before decoding, so multibyte characters
			// are never split between reads.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// The connection is disconnected on success and on failure alike.
			conn.disconnect();
		}
	}

}
