/*
 * Static helpers that read the app's own label, versionName and string resources through a
 * Context.
 */
package cn.cymevik.info.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own name, version and resource URLs.
 */
public class AppUtil {

	public static String getUrlFromResources(Context context, int resId) {
		// A plain string-resource lookup. The id must exist, or getString throws.
		return context.getResources().getString(resId);
	}

	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The manifest's versionName, e.g. "1.0".
	 */
	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		// Flag 0 requests no extra package data. NameNotFoundException is passed on to the caller.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
