/*
 * Tests for YzzClient's static calls, run against the stub news server that AppTestCase starts.
 * Each call reports through an Answer, and the test idles the main looper until the answer
 * arrives. The tests check where program data comes from (network, then memory, then a disk copy
 * kept only while its timestamp is current), the failure code for an unknown channel, that advice
 * reaches the server, and that update info, a paged news page, atlas lists, a comment reply and a
 * tid are read.
 */
package cn.cymevik.info.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.bean.NewsItem;
import cn.cymevik.info.bean.UpdateInfoItem;
import cn.cymevik.info.parser.NewsParser;
import cn.cymevik.info.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.NewsServer;

public class YzzClientTest extends AppTestCase {
	/**
	 * Channel used by the cache test; page 2 of it is stored on disk under the key "focus2".
	 */
	static final String FOCUS = "http://common.newsapp.example/app/zx/focus.xml";
	private final Context context = RuntimeEnvironment.getApplication();

	/** Collects one answer of YzzClient. */
	public static class Answer implements YzzClient.HttpResultInterface {
		public Object[] result;
		/**
		 * -1 means no answer yet. await polls for a change, so a callback that itself passes -1
		 * would look like a timeout.
		 */
		public int code = -1;
		public String msg;

		@Override
		public void resultCallBack(Object[] result, int code, String msg) {
			this.result = result;
			this.code = code;
			this.msg = msg;
		}

		public Answer await() throws Exception {
			// idleUntil pumps the main looper, where the callbacks arrive, and fails with "timed
			// out" if code never changes.
			idleUntil(() -> code != -1);
			return this;
		}
	}

	private Answer programData(String url, int page) throws Exception {
		Answer answer = new Answer();
		YzzClient.getProgramData(url, page, new NewsParser(), answer);
		return answer.await();
	}

	@SuppressWarnings("unchecked")
	private static String firstTitle(Answer answer) {
		// Assumes result[0] is a non-empty List<NewsItem>; any other answer throws instead of
		// failing an assertion.
		return ((List<NewsItem>) answer.result[0]).get(0).getTitle();
	}

	@Test
	public void programDataComesFromNetworkThenMemoryThenCheckedDiskCopy() throws Exception {
		// Marks external storage mounted before the first request, since the later steps read a
		// disk copy that this request is expected to have saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Answer net = programData(FOCUS, 2);
		assertEquals(1, net.code);
		assertEquals(8, ((List<?>) net.result[0]).size());
		// The third slot of a program-data answer is expected to hold this string.
		assertEquals("20", net.result[2]);
		String served = firstTitle(net);

		Answer memory = new Answer();
		YzzClient.getProgramData(FOCUS, 2, new NewsParser(), memory);
		// There is no await here, so the memory answer must arrive synchronously. assertSame
		// requires the very same array, not a re-parsed copy.
		assertSame(net.result, memory.result);

		// A disk copy whose updateTime is current is used as it is.
		ACache disk = ACache.get(new File(FileUtil.getFilePath("focus2")));
		// Kept unchanged so that the refetch below can be compared with it.
		String saved = disk.getAsString("focus2");
		// Replaces only the first "title" value, with any whitespace around the colon, by a
		// marker; the memory cache is then cleared so that the next call must read this edited
		// disk copy.
		disk.put("focus2", saved.replaceFirst("\"title\"\\s*:\\s*\"[^\"]*\"", "\"title\":\"磁盘副本\""));
		YzzApp.getMemoryCache().evictAll();
		assertEquals("磁盘副本", firstTitle(programData(FOCUS, 2)));

		// A stale one is fetched again and replaced.
		disk.put("focus2", disk.getAsString("focus2").replace("2026-12-01 08:00:00", "2020-01-01 00:00:00"));
		YzzApp.getMemoryCache().evictAll();
		assertEquals(served, firstTitle(programData(FOCUS, 2)));
		// The refetch overwrote the edited copy, so the disk again holds exactly the text first
		// saved.
		assertEquals(saved, disk.getAsString("focus2"));
	}

	@Test
	public void unknownChannelFails() throws Exception {
		// A channel the stub server does not serve is answered with code 0.
		assertEquals(0, programData("http://www.webgames.example/common/969xml.xml", 1).code);
	}

	@Test
	public void adviceReachesServer() throws Exception {
		Answer answer = new Answer();
		YzzClient.submitAdvice(context, "希望多些攻略", answer);
		assertEquals(1, answer.await().code);
		// The last entry recorded by the stub server is the form this call sent; appname and
		// appver are filled in by the client, not by the test.
		Map<String, String> sent = NewsServer.feedback.get(NewsServer.feedback.size() - 1);
		assertEquals("游戏资讯", sent.get("appname"));
		assertEquals("1.0", sent.get("appver"));
		assertEquals("希望多些攻略", sent.get("content"));
	}

	@Test
	public void updateInfoIsRead() throws Exception {
		Answer answer = new Answer();
		YzzClient.getUpdateInfo(context, answer);
		// Update info reports success as 200, unlike the other calls, which use 1.
		assertEquals(200, answer.await().code);
		UpdateInfoItem info = (UpdateInfoItem) answer.result[0];
		assertEquals("2.0", info.getVersion());
		assertEquals("http://m.newsapp.example/pub/down/news_app_2.0.apk", info.getUrl());
		assertTrue(info.getDescription().contains("修复若干问题"));
	}

	@Test
	public void newsPageIsDecodedFromGb2312() throws Exception {
		Answer answer = new Answer();
		YzzClient.loadNews("http://m.newsapp.example/zx/1001_2.shtml", 2, answer);
		assertEquals(1, answer.await().code);
		assertTrue(((String) answer.result[0]).contains("第二页正文"));
		// result[1] echoes the requested page number.
		assertEquals(2, answer.result[1]);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void atlasDataReadsImgOrUrlList() throws Exception {
		String album = "http://common.newsapp.example/app/zx/album/mm.json";
		Answer img = new Answer();
		// With false, result[1] lists the relative image paths; with true (664), it lists full
		// URLs.
		YzzClient.getAtlasData(album, false, img);
		assertEquals("周边精选", img.await().result[0]);
		assertEquals("pic/mm_1.png", ((List<String>) img.result[1]).get(0));
		Answer url = new Answer();
		YzzClient.getAtlasData(album, true, url);
		assertEquals("http://img.example/pic/mm_1.png", ((List<String>) url.await().result[1]).get(0));
	}

	@Test
	public void commentReplyAndTid() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("aid", "1001");
		params.put("message", "沙发");
		Answer reply = new Answer();
		YzzClient.replyComment(context.getString(R.string.URL_REPLY_COMMENT), params, reply);
		assertEquals("评论成功", reply.await().result[0]);
		assertEquals("沙发", NewsServer.comments.get(NewsServer.comments.size() - 1).get("message"));

		Answer tid = new Answer();
		// The tid request URL is the URL_ID string with the id and the sign and time parameters
		// appended.
		YzzClient.getTid(context.getString(R.string.URL_ID) + "1001&sign=s&time=1", tid);
		assertEquals("71001", tid.await().result[0]);
	}
}
