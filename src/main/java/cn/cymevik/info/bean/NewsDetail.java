package cn.cymevik.info.bean;

/**
 * An article page built by HtmlUtil: the html body and its page index and page count.
 */
public class NewsDetail {
	private String body;
	private int pageIndex;
	private int pageCount;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
