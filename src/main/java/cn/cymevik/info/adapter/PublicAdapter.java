/*
 * Fills a PullToRefreshListView with news items fetched page by page through YzzClient and
 * NewsParser. The list's refresh callback calls loadData, which requests the current page while
 * fewer rows are held than the server's total. showNewsListView appends each successful page,
 * reports status 1 to the list and advances page. A failed request reports status 4 after a
 * one-second delay, and once data.size() equals totalRows the list is told status 3, all loaded.
 */
package cn.cymevik.info.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.bean.NewsItem;
import cn.cymevik.info.parser.NewsParser;
import cn.cymevik.info.widget.PullToRefreshListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PublicAdapter extends BaseAdapter {
	private Context context;
	private List<NewsItem> data = new ArrayList<NewsItem>();
	private PullToRefreshListView listView;
	private String url;
	/**
	 * Server's total row count, taken from result[2]; it stays 0 until the first success.
	 */
	private int totalRows = 0;
	private int page = 1;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public PublicAdapter(Context context, PullToRefreshListView listView,
			String url) {
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bgdefault)
				.showImageForEmptyUri(R.drawable.bgdefault)
				.showImageOnFail(R.drawable.bgdefault).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.listView = listView;
		this.url = url;
		initListView();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A description longer than 40 characters is cut to 40 and ends with "...", so a
		// 50-character text shows its first 40 plus the dots.
		int subLength = 40;

		NewsItem news = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.evaluation_list_item, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView
					.findViewById(R.id.evaluation_list_item_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.evaluation_list_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.evaluation_list_item_content);
			holder.comments = (TextView) convertView
					.findViewById(R.id.evaluation_list_item_comments);
			holder.date = (TextView) convertView
					.findViewById(R.id.evaluation_list_item_date);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String description = news.getDescription();
		String comments = news.getComments();
		// A count of "0" shows 沙发; any other count, such as "12", shows 12跟帖.
		comments = comments.equals("0") ? "沙发" : comments + "跟帖";
		// Visibility is reset on every bind because a
		// recycled row may have been hidden. The image loads only if isDownloadImgFromServer is
		// false, either isDownloadImgInNetWork is false or netState is not 1, and the img string
		// is longer than 2 characters.
		holder.ivImg.setVisibility(View.VISIBLE);

		// 根据设定决定是否加载图片
		if ((YzzApp.isDownloadImgFromServer == false)
				&& ((YzzApp.isDownloadImgInNetWork == false) || (YzzApp.netState != 1))
				&& (news.getImg().length() > 2)) {
			imageLoader.displayImage(news.getImg(), holder.ivImg, options);
		} else {
			holder.ivImg.setVisibility(View.GONE);
		}
		// 判断简介内容是否超过所要截取的长度
		if (description.length() > subLength) {
			description = description.substring(0, subLength) + "...";
		}
		holder.content.setText(description);
		holder.title.setText(news.getTitle());
		holder.comments.setText(comments);
		holder.date.setText(news.getPubDate());

		return convertView;
	}

	public void initListView() {
		listView.setSelector(context.getResources()
				.getDrawable(R.drawable.list_press_bg));
		listView.setOnRefreshDataListener(new PullToRefreshListView.onRefreshDataListener() {
			public void refreshData() {
				PublicAdapter.this.loadData();
			}
		});
		// At construction, data is still empty, so no status is reported then.
		if (this.data.size() > 0)
			this.listView.onRefreshComplete(1, "加载下8项");
	}

	public void loadFisrtData() {
		// Acts only on an empty list; later pages come through the refresh callback.
		if (this.data.size() == 0)
			loadData();
	}

	public void loadData() {
		// Example with totalRows 24 and pages of 8: after three pages, data holds 24, so the next
		// call sends no request and reports status 3.
		if ((this.data.size() == 0) || (this.data.size() < this.totalRows)) {
			YzzClient.getProgramData(this.url, this.page, new NewsParser(),
					new YzzClient.HttpResultInterface() {
						@Override
						public void resultCallBack(Object[] result, int state,
								String msg) {
							if (state == SUSSES_CODE) {
								List<NewsItem> data = (List<NewsItem>) result[0];
								String count = (String) result[2];
								PublicAdapter.this.totalRows = Integer.parseInt(count);
								PublicAdapter.this.showNewsListView(data);
							} else {
								// The delay is posted through a Handler bound to the callback
								// thread's looper.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									public void run() {
										PublicAdapter.this
												.notifyDataSetChanged();
										PublicAdapter.this.listView
												.onRefreshComplete(4,
														"网络连接失败，请点击刷新。");
									}
								}, 1000L);
							}
						}
					});
		}
		// Checked right after the request is sent and before its result arrives, so it reflects
		// only the rows already held.
		if ((this.data.size() > 0) && (this.data.size() == this.totalRows))
			this.listView.onRefreshComplete(3, "已加载全部");
	}

	public void showNewsListView(List<NewsItem> result) {
		this.data.addAll(result);
		notifyDataSetChanged();
		// Status 1 is reported on every success, including the page that completes the list; the
		// next loadData call then reports 3.
		this.listView.onRefreshComplete(1, "加载下8项");
		this.page += 1;
	}

	private class ViewHolder {
		TextView comments;
		TextView content;
		TextView date;
		ImageView ivImg;
		TextView title;
	}

	@Override   
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();   
	}
}
