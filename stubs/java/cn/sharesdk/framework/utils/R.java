package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the ShareSDK helper: getCachePath gives the app's own cache folder, ending in "/".
 */
public class R {

	public static String getCachePath(Context context, String category) {
		File dir = context.getCacheDir();
		if (category != null) {
			dir = new File(dir, category);
		}
		dir.mkdirs();
		return dir.getPath() + "/";
	}
}
