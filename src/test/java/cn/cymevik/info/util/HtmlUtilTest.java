/*
 * Checks that HtmlUtil turns an article page, fetched through YzzClient, into a NewsDetail whose
 * body holds the title, then the pager, then the text, and that next-page URLs put the page number
 * before .shtml. served() blocks on the client's answer before parsing, so each article test needs
 * the page reachable at its URL.
 */
package cn.cymevik.info.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.api.YzzClientTest;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.bean.NewsDetail;

import org.junit.Test;

public class HtmlUtilTest extends AppTestCase {

	private static NewsDetail served(String url) throws Exception {
		YzzClientTest.Answer page = new YzzClientTest.Answer();
		YzzClient.loadNews(url, 1, page);
		return HtmlUtil.getDetail(0, 5, (String) page.await().result[0]);
	}

	@Test
	public void pageIsBuiltFromTitlePagerAndBody() throws Exception {
		NewsDetail detail = served("http://m.newsapp.example/zx/1001.shtml");
		assertEquals(3, detail.getPageCount());
		assertEquals(1, detail.getPageIndex());
		String body = detail.getBody();
		assertTrue(body.contains("<h1>新版本今日上线</h1>"));
		assertTrue(body.contains("第1页 | 共3页"));
		assertTrue(body.contains("第一页正文"));
		assertTrue(body.contains("var num_of_comment = 5;"));
		assertTrue(body.indexOf("第1页") < body.indexOf("第一页正文"));
	}

	@Test
	public void pageWithoutPagerIsOnePage() throws Exception {
		NewsDetail detail = served("http://m.newsapp.example/zx/1002.shtml");
		// A page with no pager reports a count of 0, yet its body still shows one page.
		assertEquals(0, detail.getPageCount());
		assertTrue(detail.getBody().contains("共1页"));
	}

	@Test
	public void nextPageUrlReplacesShtml() {
		assertEquals("http://m.newsapp.example/zx/1001_3.shtml",
				HtmlUtil.getNextPageUrl("http://m.newsapp.example/zx/1001.shtml", 3));
	}
}
