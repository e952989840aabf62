/*
 * Reads the update XML with a pull parser and fills one UpdateInfoItem from the text of its
 * version, url and description elements.
 */
package cn.cymevik.info.parser;

import android.util.Xml;

import cn.cymevik.info.bean.UpdateInfoItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads update_info.xml (version, url, description) into {UpdateInfoItem}.
 */
public class UpdateInfoParser {

	public Object[] parser(String content) {
		UpdateInfoItem info = new UpdateInfoItem();
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput(new StringReader(content));
			// Tags are matched by name at any depth. A repeated tag overwrites the earlier value,
			// and any other tag is skipped.
			for (int type = xml.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xml.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if ("version".equals(xml.getName())) {
					info.setVersion(xml.nextText());
				} else if ("url".equals(xml.getName())) {
					info.setUrl(xml.nextText());
				} else if ("description".equals(xml.getName())) {
					info.setDescription(xml.nextText());
				}
			}
		} catch (Exception e) {
			// Malformed input is only logged. The item keeps whatever was read before the error,
			// and unset fields stay null.
			e.printStackTrace();
		}
		// Callers find the item at index 0 of this one-element array.
		return new Object[] { info };
	}
}
