/*
 * Maps one news-list JSON object to a NewsItem, copying its seven fields as strings, for
 * BaseParser's list.
 */
package cn.cymevik.info.parser;

import cn.cymevik.info.bean.NewsItem;

import com.google.gson.JsonObject;

/**
 * 新闻列表解析
 */
public class NewsParser extends BaseParser {

	@Override
	protected Object parseItem(JsonObject item) {
		NewsItem news = new NewsItem();
		// A missing key or a JSON null value makes this method throw. That aborts the whole page
		// parse in BaseParser.parser.
		news.setId(item.get("id").getAsString());
		news.setTitle(item.get("title").getAsString());
		news.setLink(item.get("link").getAsString());
		news.setDescription(item.get("description").getAsString());
		news.setImg(item.get("img").getAsString());
		news.setPubDate(item.get("pubDate").getAsString());
		news.setComments(item.get("comments").getAsString());
		return news;
	}
}
