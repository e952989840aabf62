/*
 * getNewsBody ignores its argument and returns null for every input.
 */
package cn.cymevik.info.util;

public class StringUtil {
	public static String getNewsBody(String newsBody) {
		return null;
	}
}
