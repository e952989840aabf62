package cn.cymevik.info.bean;

import java.io.Serializable;

/**
 * One picture album: title, picture count, cover image and the url of the album's JSON.
 */
public class PictureItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String num;
	private String img;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
