/*
 * Builds a list of RssItem objects from RSS XML fed through SAX callbacks. startElement opens a
 * fresh item and its buffers when an item tag begins and remembers the current tag name.
 * characters routes text into the buffer or item field for that tag. endElement, at an item's
 * close, turns the HTML in the title and description into plain text, shortens the description,
 * and appends the item. getData returns the list after parsing; it is null until startDocument
 * runs.
 */
package cn.cymevik.info.rss;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {
	private List<RssItem> list;
	private RssItem rssItem;

	/**
	 * Description text of the item being parsed; it is null outside an item.
	 */
	private StringBuffer buffer;
	private String rssContent;

	private StringBuffer titleBuffer;
	private StringBuffer linkBuffer;

	/**
	 * Name of the element whose text is being read; characters uses it to pick the target field.
	 */
	private String currentTag;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		list = new ArrayList<RssItem>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	//item 结束--- 创建item对象，添加到list里面
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		super.endElement(uri, localName, qName);

		// Matching uses localName, so element names are compared without any namespace prefix.
		if (localName.equals("item")) {
			rssItem.setTitle(Html.fromHtml(titleBuffer.toString()).toString());
			rssItem.setLink(linkBuffer.toString());
			// Html.fromHtml unescapes entities and drops tags, so the length check below counts
			// visible characters.
			buffer = new StringBuffer(Html.fromHtml(buffer.toString()));

			// A 45-character description becomes its first 30 characters plus "...", 33 in all;
			// one of 30 or fewer is kept whole.
			if (buffer != null && buffer.length() > 30) {
				rssContent = buffer.substring(0, 30);
				rssItem.setDescription(rssContent + "...");
			} else {
				rssItem.setDescription(buffer.toString());
			}

			list.add(rssItem);

			// Clearing rssItem makes characters ignore text until the next item opens.
			rssItem = null;
			buffer = null;

		}
		// Resetting the tag keeps whitespace after a closing tag from being appended to the last
		// field.
		currentTag = "";
	}

	// 获取当前标签的内容
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// Text outside any item, such as the channel's own title, is skipped.
		if (rssItem != null) {
			String data = new String(ch, start, length);
			if (currentTag.equals("title")) {
				titleBuffer.append(data);
			} else if (currentTag.equals("link")) {
				linkBuffer.append(data);
			} else if (currentTag.equals("description")) {
				buffer.append(data);
				
			} else if (currentTag.equals("pubDate")) {
				rssItem.setPubDate(append(rssItem.getPubDate(), data));
			} else if (currentTag.equals("category")) {
				rssItem.setCategory(append(rssItem.getCategory(), data));
			} else if (currentTag.equals("comments")) {
				rssItem.setComments(append(rssItem.getComments(), data));
			} else if (currentTag.equals("img")) {
				rssItem.setImg(append(rssItem.getImg(), data));
			} 
		}

	}

	// The parser may hand one text in several pieces, e.g. around an escaped character.
	private static String append(String text, String data) {
		return text == null ? data : text + data;
	}

	// 标签开始，创建一个 item 对象
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// New buffers per item keep one item's text from leaking into the next.
		if (localName.equals("item")) {
			rssItem = new RssItem();
			buffer = new StringBuffer();
			titleBuffer = new StringBuffer();
			linkBuffer = new StringBuffer();
		}
		currentTag = localName;
	}

	public List<RssItem> getData() {
		return list;
	}
}
