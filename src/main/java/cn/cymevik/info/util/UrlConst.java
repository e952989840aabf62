/*
 * Holds app-wide values as static fields: storage paths under the SD card, server endpoint
 * addresses, the channel list, font sizes and several status flags. The path strings are built
 * from CommonFunction.getSDPath() once, when the class is first loaded, so later changes to that
 * result never reach them. The non-final fields are public and writable, so any class can read or
 * change them, and they act as state shared between screens.
 */
package cn.cymevik.info.util;

import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UrlConst 
{
	
	public static final String PACKNAME = "cn.cymevik.info";

	public static boolean clearManeyCache = true;               //是否是清理所有缓存，第一次时默认是true
	/**
	 * Stays false until other code sets it.
	 */
	public static boolean isHasNet;
	/**
	 * Each directory sits inside the package-named folder under the SD path; CachePath is that
	 * folder itself.
	 */
	public static String listPicPath = CommonFunction.getSDPath() + "/" + PACKNAME + "/pictures/listPic/";
	public static String CachePath = CommonFunction.getSDPath() + "/" + PACKNAME + "/";
	public static String xmlPath = CommonFunction.getSDPath() + "/" + PACKNAME + "/xmlFile/";
	public static String contentPath = CommonFunction.getSDPath() + "/" + PACKNAME + "/ContentFile/";
	public static final String htmlHead = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>";
	/**
	 * Base address ending in "id=", so an article id must be appended before use.
	 */
	public static String Number_of_comments = "http://comment.newsapp.example/index.php?c=interface_cms&m=work&id=";

	public static final String URL_Comm = "http://app.newsapp.example/app/api/addComment";
	public static final String URL_M_COMMENT = "http://common.newsapp.example/app/zx/m.xml";
	public static final String URL_W_COMMENT = "http://common.newsapp.example/app/zx/w.xml";
	public static final String URL_NEWS_FOCUS = "http://common.newsapp.example/app/zx/focus.xml";
	public static final String URL_DAY_HOT = "http://common.newsapp.example/app/zx/day.xml";
	public static final String URL_WEEK_HOT = "http://common.newsapp.example/app/zx/week.xml";
	public static final String URL_MONTH_HOT = "http://common.newsapp.example/app/zx/month.xml";
	public static final String URL_FLASH ="http://common.newsapp.example/app/zx/flash.xml";
	public static final String URL_EQUIP ="http://common.newsapp.example/app/zx/mm.xml";
	public static final String URL_BABY ="http://common.newsapp.example/app/zx/jt.xml";
	public static final String URL_PROPERTY ="http://common.newsapp.example/app/zx/bz.xml";
	public static final String URL_SPECIAL ="http://common.newsapp.example/app/zx/pc.xml";
	public static final String URL_OTHER ="http://common.newsapp.example/app/zx/zb.xml";
	public static String updatePath = "http://m.newsapp.example/pub/down/update_info.xml";
	public static String saveAppPath = CommonFunction.getSDPath() + "/" + PACKNAME + "/" + "news_app.apk";
   
	public static String recommendAppPath = CommonFunction.getSDPath() + "/"+PACKNAME+"/"+"/recommend/";
	/**
	 * Like URL_COMMENT below, this ends with an open "aid=" parameter that the caller completes.
	 */
	public static final String URL_ID = "http://comment.newsapp.example/index.php?c=interface_app&m=get_info&aid=";
	public static final String URL_COMMENT = "http://comment.newsapp.example/index.php?c=interface_app&m=work&aid="; //评论api
	/**
	 * Ends with the open parameter spelled exculde, which must stay exactly as written to keep
	 * this request unchanged.
	 */
	public static final String URL_App = "http://app.newsapp.example/app/api/recommend?exculde=";//android市场应用推荐api
	/**
	 * Ends with an open "appname=" parameter for the app name.
	 */
	public static final String URL_Push = "http://app.newsapp.example/app/api/getNotification?appname=";//推送通知api
	

	public static final int CACHE_SIZE = 100; //缓存大小
	public static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;//缓存所需的SDcard剩余空间
	
	/**
	 * Builds a new flat list on each call, alternating a channel title with its XML feed address.
	 * Even indexes hold titles and the next odd index holds that channel's feed. Twelve channels
	 * give 24 entries, so callers must read in pairs: for example, index 2 is a title and index 3
	 * is its feed.
	 */
	public static List<String> getItemList(){
		List<String> listItem = new ArrayList<String>();
		listItem.add("网游");
		listItem.add("http://common.newsapp.example/app/zx/wy.xml");
		listItem.add("手游");
		listItem.add("http://common.newsapp.example/app/zx/sy.xml");
		listItem.add("页游");
		listItem.add("http://www.webgames.example/common/969xml.xml");
		listItem.add("世界杯");
		listItem.add("http://common.newsapp.example/app/zx/cup.xml");
		listItem.add("梦幻");
		listItem.add("http://common.newsapp.example/app/zx/xyq.xml");
		listItem.add("大话");
		listItem.add("http://common.newsapp.example/app/zx/xy2.xml");
		listItem.add("LOL");
		listItem.add("http://common.newsapp.example/app/zx/lol.xml");
		listItem.add("神武");
		listItem.add("http://common.newsapp.example/app/zx/sw.xml");
		listItem.add("倩女");
		listItem.add("http://common.newsapp.example/app/zx/qn.xml");
		listItem.add("剑灵");
		listItem.add("http://common.newsapp.example/app/zx/bns.xml");
		listItem.add("御龙在天");
		listItem.add("http://common.newsapp.example/app/zx/ylzt.xml");
		listItem.add("众神争霸");
		listItem.add("http://common.newsapp.example/app/zx/shen.xml");
		return listItem;
	}

	public static boolean isFlashClickDown = false;  //flash的点击是否是有效的已完成加载
	public static boolean isFoucusNewsLoad = false; //焦点新闻刚开始时是否完成后台加载
	public static boolean isFirstRun = true;  //第一次启动程序
    
	/**
	 * Ordered from smallest to largest, so an index from 0 to 3 selects a size; index 1 is the
	 * normal size.
	 */
	public static final WebSettings.TextSize[] FONT_SIZES = new WebSettings.TextSize[] {
            WebSettings.TextSize.SMALLER,
            WebSettings.TextSize.NORMAL,
            WebSettings.TextSize.LARGER,
            WebSettings.TextSize.LARGEST
    };
	/**
	 * Starts empty, so an absent key means no load has been recorded for that channel.
	 */
	public static HashMap<Integer, Integer> isLoadXml = new HashMap<Integer, Integer>(); //所有频道是否完成磁盘加载
}
