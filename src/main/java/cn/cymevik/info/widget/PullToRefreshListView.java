package cn.cymevik.info.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that asks its listener for the next page when the user scrolls to the end of the list
 * or taps the footer. The footer is a TextView added as a non-selectable footer view, so item
 * clicks never reach it.
 * <p>
 * Status values passed to onRefreshComplete: 1 means more can be loaded, 3 means everything is
 * loaded (no further requests), 4 means the last request failed (a footer tap retries). The list
 * starts in the loading state, because the first page is requested by the adapter's owner.
 */
public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	/** 可以加载更多 */
	private static final int STATUS_MORE = 1;
	/** 加载中 */
	private static final int STATUS_LOADING = 2;
	/** 已加载全部 */
	private static final int STATUS_ALL = 3;
	/** 加载失败 */
	private static final int STATUS_FAILED = 4;

	private static final String LOADING_TEXT = "加载中...";

	private TextView footer;
	private int status = STATUS_LOADING;
	private onRefreshDataListener refreshDataListener;

	/**
	 * Called when the list wants the next page. The listener must answer with onRefreshComplete.
	 */
	public interface onRefreshDataListener {
		void refreshData();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(padding, padding, padding, padding);
		footer.setText(LOADING_TEXT);
		// 点击底部: 可加载或加载失败时重新请求
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (status == STATUS_MORE || status == STATUS_FAILED)
					refresh();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshDataListener(onRefreshDataListener listener) {
		this.refreshDataListener = listener;
	}

	/**
	 * Ends a load: stores the status and shows msg in the footer.
	 */
	public void onRefreshComplete(int status, String msg) {
		this.status = status;
		footer.setText(msg);
	}

	/**
	 * Shows the loading text and asks the listener for data. Does nothing without a listener.
	 */
	private void refresh() {
		if (refreshDataListener == null)
			return;
		status = STATUS_LOADING;
		footer.setText(LOADING_TEXT);
		refreshDataListener.refreshData();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且最后一项(底部)可见时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && status == STATUS_MORE
				&& getLastVisiblePosition() == getCount() - 1)
			refresh();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
