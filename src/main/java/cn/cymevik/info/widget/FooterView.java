package cn.cymevik.info.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Footer cell for the picture grid. Status 2 is loading, 3 is failed (a tap retries) and 4 is all
 * loaded. Any other status is stored without changing the text.
 */
public class FooterView extends TextView {

	private int status;

	public FooterView(Context context) {
		super(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		switch (status) {
		case 2:
			setText("加载中...");
			break;
		case 3:
			setText("加载失败，点击重试");
			break;
		case 4:
			setText("已加载全部");
			break;
		default:
			break;
		}
	}
}
