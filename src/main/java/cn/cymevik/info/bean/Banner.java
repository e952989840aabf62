/*
 * Holds one focus-banner entry that BannerParser fills from a list item's aid, title, img, link
 * and num keys. Every field is kept as the String the server sent, num included.
 */
package cn.cymevik.info.bean;

/**
 * One focus banner: the article's aid, title, image, link and comment count.
 */
public class Banner {
	private String aid;
	private String title;
	private String img;
	private String link;
	private String num;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
