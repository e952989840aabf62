/*
 * Resolves file names inside an app folder on external storage and wraps typed SharedPreferences
 * access. getFilePath returns null and hasFile returns -1 when storage is not mounted, and
 * deleteFile removes a whole tree. The save and get overloads for String, int, long, float and
 * boolean all go through one statically held SharedPreferences instance. Each array form writes
 * its pairs in one editor and commits once, and each single-name form wraps its arguments in
 * one-element arrays.
 */
package cn.cymevik.info.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class FileUtil {
	// 定义属性
	private static SharedPreferences sharedPreferences;

	// SharedPreferences获得、编辑
	private static SharedPreferences getSharedPreferences(Context context, String spFile) {
		// Only the first call loads preferences. Every later call returns the stored instance,
		// whichever spFile it passes.
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(spFile, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	private static SharedPreferences.Editor getEditor(Context context, String spFile) {
		return getSharedPreferences(context, spFile).edit();
	}

	/**
	 * SD卡
	 */
	public static String getFilePath(String fileName) {

		// When the state is anything other than mounted, the method skips all work and returns
		// null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		String filename = null;
		if (sdCardExist) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录
			// Gives <external root>/cn.cymevik.info/cache/<fileName>, and the directory is created on
			// demand.
			String cacheDirectory = sdDir.getPath() + "/" + Constant.PACKAGE_NAME + "/" + Constant.CACHE;
			File destDir = new File(cacheDirectory);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			filename = cacheDirectory + "/" + fileName;
		}
		return filename;
	}

	/**
	 * 返回文件是否存在//存在为1，不存在为0,为Null时，为-1
	 */
	public static int hasFile(String fileName) {
		// Returns -1 when storage is unmounted, 1 when the file exists, and 0 otherwise.
		// getFilePath runs twice, and each run may create the cache folder.
		int isDownload = 0;
		if (FileUtil.getFilePath(fileName) == null) {
			isDownload = -1;
		} else {
			File file = new File(FileUtil.getFilePath(fileName));
			if (file.exists()) {
				isDownload = 1;
			}
		}
		return isDownload;

	}

	public static void deleteFile(File file) {
		// Deletes depth first, so each directory is already empty when its own delete runs;
		// File.delete fails on a non-empty directory.
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File tempFile : files) {
					if (tempFile.isDirectory()) {
						deleteFile(tempFile);
					} else {
						tempFile.delete();
					}
				}
			}
			file.delete();
		}

	}

	/**
	 * String保存在指定的sp文件中
	 */
	public static void saveToSharedPreferences(Context context, String[] names, String[] values, String spFile) {
		// Pairs names[i] with values[i]. values must be at least as long as names, or the loop
		// throws. Extra values are ignored, and a repeated name keeps its last value. The single
		// commit writes synchronously, and its boolean result is not checked.
		SharedPreferences.Editor edit = getEditor(context, spFile);
		int i = 0;
		for (String name : names) {
			edit.putString(name, values[i]);
			i++;
		}
		edit.commit();
	}

	public static void saveToSharedPreferences(Context context, String name, String value, String spFile) {
		saveToSharedPreferences(context, new String[] { name }, new String[] { value }, spFile);
	}

	/**
	 * int保存在指定的sp文件中
	 */
	public static void saveToSharedPreferences(Context context, String[] names, int[] values, String spFile) {
		SharedPreferences.Editor edit = getEditor(context, spFile);
		int i = 0;
		for (String name : names) {
			edit.putInt(name, values[i]);
			i++;
		}
		edit.commit();
	}

	public static void saveToSharedPreferences(Context context, String name, int value, String spFile) {
		saveToSharedPreferences(context, new String[] { name }, new int[] { value }, spFile);
	}

	/**
	 * long保存在指定的sp文件中
	 */
	public static void saveToSharedPreferences(Context context, String[] names, long[] values, String spFile) {
		SharedPreferences.Editor edit = getEditor(context, spFile);
		int i = 0;
		for (String name : names) {
			edit.putLong(name, values[i]);
			i++;
		}
		edit.commit();
	}

	public static void saveToSharedPreferences(Context context, String name, long value, String spFile) {
		saveToSharedPreferences(context, new String[] { name }, new long[] { value }, spFile);
	}

	/**
	 * float保存在指定的sp文件中
	 */
	public static void saveToSharedPreferences(Context context, String[] names, float[] values, String spFile) {
		SharedPreferences.Editor edit = getEditor(context, spFile);
		int i = 0;
		for (String name : names) {
			edit.putFloat(name, values[i]);
			i++;
		}
		edit.commit();
	}

	public static void saveToSharedPreferences(Context context, String name, float value, String spFile) {
		saveToSharedPreferences(context, new String[] { name }, new float[] { value }, spFile);
	}

	/**
	 * boolean保存在指定的sp文件中
	 */
	public static void saveToSharedPreferences(Context context, String[] names, boolean[] values, String spFile) {
		SharedPreferences.Editor edit = getEditor(context, spFile);
		int i = 0;
		for (String name : names) {
			edit.putBoolean(name, values[i]);
			i++;
		}
		edit.commit();
	}

	public static void saveToSharedPreferences(Context context, String name, boolean value, String spFile) {
		saveToSharedPreferences(context, new String[] { name }, new boolean[] { value }, spFile);
	}

	/**
	 * String从指定的sp文件中读取
	 */
	public static String[] getStringFromSharedPreferences(Context context, String[] names, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		String[] values = new String[names.length];
		int i = 0;
		for (String name : names) {
			// A missing key reads as "", the same as a stored empty string.
			values[i] = sharedPreferences.getString(name, "");

			i++;
		}
		return values;
	}

	public static String getStringFromSharedPreferences(Context context, String name, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		return sharedPreferences.getString(name, "");
	}

	/**
	 * int从指定的sp文件中读取
	 */
	public static int[] getIntFromSharedPreferences(Context context, String[] names, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		int[] values = new int[names.length];
		int i = 0;
		for (String name : names) {
			// A missing key reads as -1, so a stored -1 cannot be told apart from an absent key;
			// the long and float getters below behave the same way.
			values[i] = sharedPreferences.getInt(name, -1);
			i++;
		}
		return values;
	}

	public static int getIntFromSharedPreferences(Context context, String name, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		return sharedPreferences.getInt(name, -1);
	}

	/**
	 * long从指定的sp文件中读取
	 */
	public static long[] getLongFromSharedPreferences(Context context, String[] names, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		long[] values = new long[names.length];
		int i = 0;
		for (String name : names) {
			values[i] = sharedPreferences.getLong(name, -1);
			i++;
		}
		return values;
	}

	public static long getLongFromSharedPreferences(Context context, String name, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		return sharedPreferences.getLong(name, -1);
	}

	/**
	 * float从指定的sp文件中读取
	 */
	public static float[] getFloatFromSharedPreferences(Context context, String[] names, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		float[] values = new float[names.length];
		int i = 0;
		for (String name : names) {
			values[i] = sharedPreferences.getFloat(name, -1);
			i++;
		}
		return values;
	}

	public static float getFloatFromSharedPreferences(Context context, String name, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		return sharedPreferences.getFloat(name, -1);
	}

	/**
	 * boolean从指定的sp文件中读取
	 */
	public static boolean[] getBooleanFromSharedPreferences(Context context, String[] names, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		boolean[] values = new boolean[names.length];
		int i = 0;
		for (String name : names) {
			// A missing key reads as false.
			values[i] = sharedPreferences.getBoolean(name, false);
			i++;
		}
		return values;
	}

	public static boolean getBooleanFromSharedPreferences(Context context, String name, String spFile) {
		sharedPreferences = getSharedPreferences(context, spFile);
		return sharedPreferences.getBoolean(name, false);
	}
}
