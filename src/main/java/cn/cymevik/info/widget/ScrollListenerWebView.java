package cn.cymevik.info.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports every scroll change to a listener, e.g. to load more comments at the
 * bottom.
 */
public class ScrollListenerWebView extends WebView {

	private ScrollInterface scrollInterface;

	public interface ScrollInterface {
		void onSChanged(int l, int t, int oldl, int oldt);
	}

	public ScrollListenerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null)
			scrollInterface.onSChanged(l, t, oldl, oldt);
	}
}
