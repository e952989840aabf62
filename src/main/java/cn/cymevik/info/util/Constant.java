/*
 * Holds app-wide fixed values: the key mixed into the request token by CommonFunction.getMD5, the
 * package name, preference key names, the intent extra for guide images, and tab sizing values.
 */
package cn.cymevik.info.util;

public class Constant {

	public static final String MOBILE_APP_KEY = "YOUR_MOBILE_APP_KEY";

	/**
	 * Used both as the external-storage folder name in FileUtil.getFilePath and as the preferences
	 * file name in startGuide.
	 */
	public static final String PACKAGE_NAME = "cn.cymevik.info";
	public static final String SP_FILE = "cn.cymevik.info";
	public static final String CACHE = "cache";
	public static final String DOWNLOAD_IMAGE = "downloadimage";
	public static final String IS_DOWNLOAD_IMG_IN_NETWORK = "IsDownloadImgInNetWork";
	public static final String IS_DOWNLOAD_IMG_FROM_SERVER = "IsDownloadImgFromServer";

	public static final String HAS_SP_FILE = "hasSpFile";

	public static final String IS_GUIDE_PAGE = "is_guide_page";
	public static final String IS_GUIDE_SUB = "is_guide_sub";

	public static final String IS_GUIDE_SET = "is_guide_set";
	public static final String IS_GUIDE_ALTAS = "is_guide_altas";
	public static final String IS_GUIDE_SCALE = "is_guide_scale";

	/**
	 * The intent extra key under which startGuide passes the guide image's resource id.
	 */
	public static final String GUIDE_IMAGE_ID = "guideImageId";
	
	public static final int TAB_TEXT_SIZE = 14;
	public static final int INDICATOR_HEIGHT = 4;

}
