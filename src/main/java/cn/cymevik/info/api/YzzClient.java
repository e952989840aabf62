/*
 * Wraps the app's server calls in static methods that share one AsyncHttpClient and report back
 * through HttpResultInterface with an Object array, a result code and a message. The program-list
 * path is layered: getProgramData checks the in-memory cache held by YzzApp, then a per-page
 * ACache file, and only then the network. getProgramDataByLocal asks the server whether the file's
 * update time is still valid and otherwise falls back to getProgramDataByNet. getProgramDataByNet
 * parses the response, fills both caches and calls back. The other methods each send one request
 * and turn the response into callback arguments, so their results arrive after the call returns.
 */
package cn.cymevik.info.api;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import cn.cymevik.info.parser.BaseParser;
import cn.cymevik.info.parser.UpdateInfoParser;
import cn.cymevik.info.util.AppUtil;
import cn.cymevik.info.util.FileUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是提供给APP使用的入口
 */
public class YzzClient {

	/**
	 * Result contract for the requests here: object is null on every FAIL_CODE call; code is
	 * SUSSES_CODE or FAIL_CODE, except that getUpdateInfo passes the HTTP status on success.
	 */
	public static interface HttpResultInterface{
		/******请求成功result code**********/
		int SUSSES_CODE = 1;
		/******请求失败result code**********/
		int FAIL_CODE = 0;

		/**
		 * 请求返回的结果回调函数声明
		 * @param object 返回结果对象
		 * @param code 返回的结果   1-成功 ，0-失败
		 * @param msg 返回的信息
		 */
		void resultCallBack(Object[] object, int code, String msg);
	}

	/**
	 * Lazily created single instance; every request method is static, so the instance holds no
	 * state and callers do not need it to make requests.
	 */
	private static YzzClient yzzClient;
	private YzzClient(){}
	public static YzzClient getYzzClientInstance(){
		if(yzzClient == null){
			yzzClient = new YzzClient();
			
		}
		return yzzClient;
	}
	
	
	/**
	 * One HTTP client shared by every request in this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * 获取程序单的入口
	 * @param url 原始URL
	 * @param page 页码
	 * @param parser 解析单子的类
	 * @param callback 单子解析完后回掉的接口
	 */
	public static void getProgramData(String url, int page,
			BaseParser parser, HttpResultInterface callback) {
		// The cache key comes from the last two path segments. For .../info/ssd.xml the split
		// gives transName "ssd" and transUrl "info/ssd", so page 2 is looked up as "ssd2" in
		// memory and on disk.
		String[] transProgramaUrl = url.split("/");
		String transName = transProgramaUrl[transProgramaUrl.length -1].replace(".xml", "");
		String transUrl = transProgramaUrl[transProgramaUrl.length -2] + "/" + transName;
		Object[] cacheData = YzzApp.getMemoryCache().get(transName + page);
		if (cacheData == null) {
			// hasFile's result picks the route. A value of 1 reads the cached text, 0 opens an
			// ACache at the page's path so the network result can be saved there, and any other
			// value fetches without disk caching.
			int temp = FileUtil.hasFile(transName + page);// 先本地有无缓存
			if (temp == 1) {// 有
				ACache memoryCache = ACache.get(new File(FileUtil
						.getFilePath(transName + page)));
				String cacheResult = memoryCache.getAsString(transName + page);
				// If the stored text fails to parse, the disk copy is ignored and the page is
				// fetched again, overwriting it through the same ACache.
				try {
					Object[] serverData = parser.parser(cacheResult);
					getProgramDataByLocal(transUrl, page, parser, callback,
							serverData, memoryCache);
				} catch (Exception e) {
					getProgramDataByNet(transUrl, page, parser, callback,
							memoryCache);
				}
			} else {// 本地没有
				if (temp == 0) {//
					ACache memoryCache = ACache.get(new File(FileUtil
							.getFilePath(transName + page)));
					getProgramDataByNet(transUrl, page, parser, callback,
							memoryCache);
				} else {
					getProgramDataByNet(transUrl, page, parser, callback, null);
				}
			}
		} else {
			// A memory hit answers synchronously, before this method returns, unlike the other
			// paths.
			callback.resultCallBack(cacheData, HttpResultInterface.SUSSES_CODE, "加载成功");
		}

	}

	/**
	 * 对本地文件的处理，检验是否有更新
	 * @param url 栏目url（eg：info/ssd）
	 * @param page 页码
	 * @param parser 解析文件内容
	 * @param callback 解析完成后回掉的方法
	 * @param serverData 解析后的原始内容
	 * @param memoryCache 本地缓存
	 */
	public static void getProgramDataByLocal(final String url,
			final int page, final BaseParser parser,
			final HttpResultInterface callback, final Object[] serverData,
			final ACache memoryCache) {
		// The second segment of "info/ssd" gives "ssd", the same key the caller built from the
		// file name, so the memory entry written here is found by getProgramData.
		final String tempName = url.split("/")[1];
		// The parser must place the page's update time as a String at index 1; the server compares
		// it to decide whether the local copy is current.
		String updateTime = (String) serverData[1];
		RequestParams params = new RequestParams();
		params.put("updateTime", updateTime);
		client.get("http://api.news-app.example/api/?c=app&m=isvalid&url=/" + url,
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						String isValid = "0";
						try {
							JsonObject temp = new JsonParser().parse(arg2)
									.getAsJsonObject();
							// A missing isValid field throws here as well and takes the catch
							// path.
							isValid = temp.get("isValid").toString();
						} catch (Exception e) {

							// An unreadable answer keeps the local data; the network fetch below
							// is skipped so the callback is called once.
							callback.resultCallBack(serverData, HttpResultInterface.SUSSES_CODE, "加载成功");
							// 更新缓存内容
							YzzApp.getMemoryCache().put(
									tempName + page, serverData);
							return;
						}
						// Any value other than "1" means the local copy is not current, so the
						// page is fetched again and the disk copy replaced.
						if ("1".equals(isValid)) {
							callback.resultCallBack(serverData, HttpResultInterface.SUSSES_CODE, "加载成功");
							// 更新缓存内容
							YzzApp.getMemoryCache().put(
									tempName + page, serverData);
						} else {
							getProgramDataByNet(url, page, parser, callback,
									memoryCache);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {

						// When the validity check cannot reach the server, the local data is still
						// reported as a success. The memory cache is left unfilled, so the next
						// call checks again.
						callback.resultCallBack(serverData, HttpResultInterface.SUSSES_CODE, "加载成功");

					}
				});
	}
	
	/**
	 * 数据走网络
	 * @param url 栏目url（eg：info/ssd）
	 * @param page 页码
	 * @param parser 解析文件内容
	 * @param callback 解析完成后回掉的方法
	 * @param memoryCache 本地缓存
	 */

	public static void getProgramDataByNet(final String url, final int page,
			final BaseParser parser, final HttpResultInterface callback,
			final ACache memoryCache) {
		final String tempName = url.split("/")[1];

		RequestParams params = new RequestParams();
		// Pages are requested eight items at a time, and pageNum is passed through unchanged.
		params.put("pageSize", 8);
		params.put("pageNum", page);

		client.get("http://api.news-app.example/api/?c=app&m=index&url=/" + url,
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {

						try {
							Object[] serverData = parser.parser(arg2);
							// The callback fires before caching. Any exception from it or from the
							// cache writes lands in the catch below, which then also reports
							// failure.
							callback.resultCallBack(serverData, HttpResultInterface.SUSSES_CODE, "加载成功");
							if (memoryCache != null) {// 将网络数据存储本地
								// Disk keeps the raw response text, which getProgramData re-parses
								// later, while memory keeps the parsed array.
								memoryCache.put(tempName + page, arg2);
							}
							// 更新缓存内容
							YzzApp.getMemoryCache().put(tempName + page,
									serverData);
						} catch (Exception e) {
							e.printStackTrace();
							callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "加载失败");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "加载失败");

					}
				});
	}
	
	
	/**
	 * 提交评论建议接口 post方式提交
	 * @param context 上下文
	 * @param content 评论内容 
	 * @param callback 评论完成后回掉该接口，返回是否成功信息
	 */
	public static void submitAdvice(final Context context, String content,
			final HttpResultInterface callback) {
		try {
			// The endpoint is read from a string resource, and the app name and version are sent
			// with the advice text as form fields.
			String reqUrl = AppUtil.getUrlFromResources(context,
					R.string.URL_ADD_COMMENT);

			RequestParams params = new RequestParams();
			params.put("appname", AppUtil.getApplicationName(context));
			params.put("appver", AppUtil.getVersionName(context));
			params.put("content", content);

			client.post(reqUrl, params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "发布失败");
				}

				@Override
				public void onSuccess(int statusCode, Header[] arg1, String arg2) {
					if (statusCode == 200) {
						callback.resultCallBack(null, HttpResultInterface.SUSSES_CODE, "谢谢亲的宝贵意见，亲的支持是我们莫大的动力！");
					} else {
						callback.resultCallBack(null, HttpResultInterface.SUSSES_CODE, "发布失败");
					}
				}
			});

		} catch (PackageManager.NameNotFoundException e) {
			// Only a NameNotFoundException from these lookups is caught; in that case no request
			// is sent.
			callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "版本号为获取失败！");
		}
	}
	
	/**
	 * 获取服务端返回的版本更新信息
	 * @param context 上下文 
	 * @param callback 成功时返回解析结果及HTTP状态码
	 * 失败-HttpResultInterface.FAIL_CODE 
	 */

	public static void getUpdateInfo(final Context context,
			final HttpResultInterface callback) {

		final UpdateInfoParser parser = new UpdateInfoParser();
		String reqUrl = AppUtil
				.getUrlFromResources(context, R.string.UPDATE_INFO);
		client.get(reqUrl, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "访问网络失败");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// On success the callback code is the HTTP status itself, 200, not SUSSES_CODE, so
				// callers must test for 200.
				if (arg0 == 200) { // 正常状态
					Object[] objects = parser.parser(arg2);
					callback.resultCallBack(objects, arg0, "");
				} else {
					callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "访问网络失败");
				}

			}
		});
	}
	
	/**
	 * 加载新闻页面内容（按gb2312解码）
	 * @param url 原始URL 
	 * @param fromPage 页码，随结果一起返回
	 * @param callback 加载完成后回掉该方法 成功 HttpResultInterface.SUSSES_CODE 返回的是页面内容和页码
	 * 失败-HttpResultInterface.FAIL_CODE 
	 */
	public static void loadNews(String url, final int fromPage,
			final HttpResultInterface callback) {

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (arg0 == 200) { // 正常状态
					String s = "";
					try {
						// If the gb2312 charset is unavailable, the page is reported as an empty
						// string with a success code.
						s = new String(arg2, "gb2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The page number travels back with the content so the caller can match each
					// answer to its request.
					Object[] result = { s, fromPage };
					callback.resultCallBack(result, HttpResultInterface.SUSSES_CODE, "");

				} else {
					callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "访问网络失败");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "访问网络失败");
			}

		});

	}
	
	/**
	 * 获取图集的数据
	 * @param url 图集请求原始URL
	 * @param isCommunity 为true时读取"url"列表，否则读取"img"列表
	 * @param callback 加载完成后回掉该方法 成功 HttpResultInterface.SUSSES_CODE 返回的是标题和地址列表
	 * 失败-HttpResultInterface.FAIL_CODE 
	 */
	public static void getAtlasData(String url, final boolean isCommunity,final HttpResultInterface callback){
		client.get(url, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				List<Object> objlist = new ArrayList<Object>();
				List<String> urlList = new ArrayList<String>();
				try {
					JsonObject jsonobject = new JsonParser().parse(arg2)
							.getAsJsonObject();
					JsonElement titleJson = jsonobject.get("title");
					objlist.add(titleJson.getAsString());
					// isCommunity picks which array holds the addresses. A missing title or array
					// throws and is reported as a failure.
					JsonArray urlArray = jsonobject.getAsJsonArray(isCommunity ? "url"
							: "img");
					for (JsonElement obj : urlArray) {
						urlList.add(obj.getAsString());
					}
					objlist.add(urlList);

					// The result array is {title, List<String> of addresses}.
					callback.resultCallBack(objlist.toArray(), HttpResultInterface.SUSSES_CODE, "加载成功");
				} catch (Exception e) {
					e.printStackTrace();
					callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "加载失败");
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "加载失败");
			}
		});
	}
	
	/**
	 * 回复社区新闻评论
	 * @param baseUrl 原始URL
	 * @param params 参数
	 * @param callback 回复成功
	 */
	public static void replyComment(String baseUrl, HashMap<String, String> params,
			final HttpResultInterface callback) {
		RequestParams  params1 = new RequestParams();
		Set<Map.Entry<String, String>> entrySet = params.entrySet();
		// Each map entry becomes a query parameter, because this reply is sent with GET.
		for (Map.Entry<String, String> entry : entrySet) {
			params1.put(entry.getKey(), entry.getValue());
		}
		client.get(baseUrl, params1, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if (arg0 == 200) {// 网络连接成功
					// This message is used when the body is not JSON or has no msg field. A 200
					// answer is reported as a success whatever message the server returns.
					String msg = "您两次回复的间隔过短。";
					try {
						msg = new JSONObject(arg2).getString("msg");
					} catch (JSONException e) {
					}
					Object[] objects = { msg };
					callback.resultCallBack(objects, HttpResultInterface.SUSSES_CODE, "");

				} else {
					callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "访问网络失败");
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "访问网络失败");
			}
		});

	}
	
	/**
	 * 获取当前新闻详情的tid
	 * @param url 原始的url
	 * @param callback 获取成功
	 */
	public static void getTid(String url, final HttpResultInterface callback) {
		client.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject jsonOBJ = new JSONObject(arg2);
					// tid is read from the nested data object. A missing data or tid raises
					// JSONException and is reported as a network failure.
					String tid = (String) jsonOBJ.getJSONObject("data").get(
							"tid");
					Object[] obj = { tid };

					callback.resultCallBack(obj, HttpResultInterface.SUSSES_CODE, "");
				} catch (JSONException e) {
					e.printStackTrace();
					callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "访问网络失败");
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				callback.resultCallBack(null, HttpResultInterface.FAIL_CODE, "访问网络失败");
			}
		});
	}
	

}
