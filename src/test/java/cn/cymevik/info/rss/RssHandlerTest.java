/*
 * Feeds an RSS string to RssHandler through a namespace-aware SAX parser and checks the fields of
 * each item it collects.
 */
package cn.cymevik.info.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.cymevik.info.AppTestCase;

import org.junit.Test;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class RssHandlerTest extends AppTestCase {

	private static List<RssItem> parse(String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		RssHandler handler = new RssHandler();
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		return handler.getData();
	}

	@Test
	public void itemsAreReadWithDescriptionCut() throws Exception {
		// The first item has whitespace between its elements, escaped ampersands and an HTML
		// description in CDATA. The second item has no img or category.
		List<RssItem> items = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel>"
				+ "<title>频道</title><link>http://m.newsapp.example/</link>\n"
				+ "<item>\n <title>新版本 &amp; 新副本</title>\n <link>http://m.newsapp.example/zx/1001.shtml</link>\n"
				+ " <description><![CDATA[<p>新副本今日开放，玩家可以组队挑战全新的首领，获得丰厚的奖励和稀有装备。</p>]]></description>\n"
				+ " <pubDate>2026-12-01 08:00:00</pubDate>\n <category>网游 &amp; 手游</category>\n <comments>12</comments>\n"
				+ " <img>http://img.example/news/1.png</img>\n</item>\n"
				+ "<item><title>短讯</title><link>http://m.newsapp.example/zx/1002.shtml</link>"
				+ "<description>一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十</description>"
				+ "<pubDate>2026-12-02 09:30:00</pubDate><comments>0</comments></item>"
				+ "</channel></rss>");
		assertEquals(2, items.size());
		RssItem first = items.get(0);
		// The escaped ampersand must come out decoded, with no surrounding whitespace taken from
		// the item's line breaks.
		assertEquals("新版本 & 新副本", first.getTitle());
		assertEquals("http://m.newsapp.example/zx/1001.shtml", first.getLink());
		// The HTML tags are dropped and the text is cut: its first 30 characters are kept and
		// "..." is appended.
		assertEquals("新副本今日开放，玩家可以组队挑战全新的首领，获得丰厚的奖励和...", first.getDescription());
		assertEquals("2026-12-01 08:00:00", first.getPubDate());
		assertEquals("网游 & 手游", first.getCategory());
		assertEquals("12", first.getComments());
		assertEquals("http://img.example/news/1.png", first.getImg());
		RssItem second = items.get(1);
		assertEquals("短讯", second.getTitle());
		// This description is exactly 30 characters long, so it stays whole, with no "...".
		assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", second.getDescription());
		// An item without an img element leaves img null.
		assertNull(second.getImg());
	}
}
