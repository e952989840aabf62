/*
 * Holds fixed base addresses: one each for API requests, update checks, image locations and
 * article JSON.
 */
package cn.cymevik.info.util;

public class UrlUtil {
	/*
	 * 请求服务器的基本地址
	 */
	public static final String REQUEST_BASE_URL = "http://appdown.portal.example/api/?c=app&m=index&url=/";
	public static final String UPDATE_BASE_URL = "http://appdown.portal.example/api/?c=app&m=isvalid&url=/";
	
	/*
	 * 图片的前缀
	 */
	public static final String IMG_HEAD_URL = "http://i3.img.imagehost.example/";
	
	/*
	 * 文章的前缀
	 */
	public static final String ARTICLE_HEAD_URL = "http://m.portal.example/json/";
	

}
