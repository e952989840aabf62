/*
 * Serializable news-list entry that NewsParser fills from one JSON list item. Each field keeps the
 * string the server sent, comments included. RssItem extends it with a category, so RssItem
 * objects can be used wherever a NewsItem is expected.
 */
package cn.cymevik.info.bean;

import java.io.Serializable;

/**
 * One news list item; link ends in .shtml and comments is a numeric string.
 */
public class NewsItem implements Serializable {
	/**
	 * Changing this value makes NewsItem and RssItem data serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String link;
	private String description;
	private String img;
	private String pubDate;
	private String comments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
