package cn.cymevik.info.bean;

/**
 * 栏目: a news channel with its list url; status 1 means subscribed.
 */
public class Programa {
	private String name;
	private String url;
	private int status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
