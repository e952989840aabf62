package cn.cymevik.info.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that turns a horizontal swipe into a page change. A swipe to the left (finger moving
 * right to left) asks for the next page (2), a swipe to the right for the previous page (1).
 * Normal scrolling is left to the WebView.
 */
public class PageWebView extends WebView {

	/** 上一页 */
	private static final int PREVIOUS_PAGE = 1;
	/** 下一页 */
	private static final int NEXT_PAGE = 2;
	/** Shortest horizontal distance, in dp, that counts as a swipe. */
	private static final int SWIPE_DISTANCE_DP = 60;

	private float downX;
	private float downY;
	private onPageChangeListener pageChangeListener;

	public interface onPageChangeListener {
		void onPageChange(int pageNumber);
	}

	public PageWebView(Context context) {
		super(context);
	}

	public void setOnPageChangeListener(onPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			float minDistance = SWIPE_DISTANCE_DP
					* getResources().getDisplayMetrics().density;
			// 横向滑动距离足够时翻页
			if (pageChangeListener != null && Math.abs(dx) > Math.abs(dy)
					&& Math.abs(dx) > minDistance) {
				pageChangeListener.onPageChange(dx < 0 ? NEXT_PAGE : PREVIOUS_PAGE);
			}
			break;
		default:
			break;
		}
		return result;
	}
}
