package cn.cymevik.info.rss;

import cn.cymevik.info.bean.NewsItem;

/**
 * rss里的一个item: a news item with the feed's category.
 */
public class RssItem extends NewsItem {
	private static final long serialVersionUID = 1L;
	private String category;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
