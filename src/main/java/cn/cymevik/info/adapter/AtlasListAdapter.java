/*
 * Feeds a GridView of picture albums page by page from a remote list, with a FooterView cell that
 * shows the load state and can be tapped to retry. loadFisrtData, or a scroll that stops on the
 * last cell, calls loadData, which asks YzzClient for the current page. On success,
 * onCompletedSucceed appends the items plus a trailing null placeholder and advances page. getView
 * draws that placeholder, or the only cell before any data arrives, as the one shared footer. A
 * tapped album opens AtlasDetailActivity.
 */
package cn.cymevik.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cymevik.info.R;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.bean.PictureItem;
import cn.cymevik.info.parser.PictureParser;
import cn.cymevik.info.ui.AtlasDetailActivity;
import cn.cymevik.info.widget.FooterView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AtlasListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private List<PictureItem> data = new ArrayList<PictureItem>();
	/**
	 * Turns true after the first successful page and tells getView and onCompletedSucceed that
	 * data ends with a null placeholder for the footer.
	 */
	private boolean footerViewEnable = false;
	/**
	 * Total album count reported by the server, parsed from result[2] on every successful
	 * response.
	 */
	private int totalRows = 0;
	/**
	 * Next page to request; starts at 1 and rises by one after each successful page.
	 */
	private int page = 1;
	private int PAGE_SIZE = 8;
	private Context context;
	private FooterView footerView;
	DisplayImageOptions options;
	/**
	 * Extra cells added to data.size() in getCount. It is 1 while nothing is loaded, so the grid
	 * shows only the footer, and 0 once data carries its own placeholder.
	 */
	private int plussize = 1;
	/** Set while a page request is out, so a page is asked for only once. */
	private boolean isLoading = false;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private GridView gridView ;
	private String url;
	
	/**
	 * The context must be an Activity, because getView and getDisplayWidth cast it to read the
	 * screen metrics. The constructor also installs the grid's scroll and item-click listeners.
	 */
	public AtlasListAdapter(Context context, GridView gridView, String url) {
		this.context = context;
		this.gridView = gridView;
		this.url = url;
		// Every cell uses the default background while loading, for empty URIs and on failure, and
		// caches bitmaps in memory and on disk as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bgdefault)
				.showImageForEmptyUri(R.drawable.bgdefault)
				.showImageOnFail(R.drawable.bgdefault).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		initContentView();
	}

	public boolean isFooterViewEnable() {
		return this.footerViewEnable;
	}

	public void setFooterViewEnable(boolean footerViewEnable) {
		this.footerViewEnable = footerViewEnable;
	}

	public int getCount() {
		return data.size() + plussize;
	}

	public PictureItem getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// With plussize 1, every requested position becomes the single footer view. Otherwise only
		// the last position, the null placeholder, does once the footer is enabled.
		if (((footerViewEnable) && (position == data.size() - 1)) || (plussize == 1))
			convertView = getFooterView(parent.getContext());
		else {
			AtlasListAdapter.ViewHolder holder;
			// The shared footer can come back as convertView, so it is never reused as an album
			// cell; a fresh layout is inflated instead.
			if ((convertView != null) && (convertView != this.footerView)) {
				holder = (AtlasListAdapter.ViewHolder) convertView.getTag();
			}else{
				//计算Item的大小
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				convertView = View.inflate(context, R.layout.atlas_listview_item, null);
				holder = new ViewHolder();
				holder.imgPic = (ImageView) convertView.findViewById(R.id.atlas_listview_item_img);
				holder.title = (TextView) convertView.findViewById(R.id.atlas_listview_item_title);
				holder.count = (TextView) convertView.findViewById(R.id.atlas_listview_item_count);

				// The image is half the screen wide and a fifth of its height less 30 pixels; on a
				// 1080×1920 screen that is 540 by 354.
				holder.imgPic.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels/2,dm.heightPixels/5-30));
				convertView.setTag(holder);
			}
			PictureItem pic = this.data.get(position);
			
			holder.title.setText(pic.getTitle());
			holder.count.setText(pic.getNum()+"张");
			if (this.data.get(position) != null)
				if (pic.getImg() != null) {
					imageLoader.displayImage(pic.getImg(), holder.imgPic,
							options);
				}
		}
		return convertView;
	}
	
	//获取屏幕尺寸
		private DisplayMetrics getDisplayWidth(Activity activity) {
			// Reads metrics through the context field; the activity argument is not used.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm;
		}

	/**
	 * Created once and then shared; later calls ignore ctx. The footer spans the screen width.
	 * A tap loads the next page.
	 */
	public FooterView getFooterView(Context ctx) {
		if (this.footerView == null) {
			this.footerView = new FooterView(ctx);
			setFooterViewStatus(2);
			AbsListView.LayoutParams pl = new AbsListView.LayoutParams(
					getDisplayWidth((Activity) context).widthPixels, AbsListView.LayoutParams.WRAP_CONTENT);
			this.footerView.setLayoutParams(pl);
			this.footerView.setGravity(Gravity.CENTER);
			this.footerView
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AtlasListAdapter.this.setFooterViewStatus(2);
							AtlasListAdapter.this.loadData();
						}
					});
		}

		return this.footerView;
	}

	/**
	 * Does nothing until getFooterView has created the footer. Codes used here are 2 when a load
	 * starts, 3 after a failed request, and 4 when every row is loaded.
	 */
	public void setFooterViewStatus(int status) {
		if (this.footerView != null)
			this.footerView.setStatus(status);
	}

	public FooterView getFooterView() {
		return this.footerView;
	}

	public void initContentView() {
		this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading happens only after scrolling stops at the last
				// cell. Status 3, set after a failed request, blocks this, leaving a footer tap as
				// the way to retry.
				if ((scrollState == SCROLL_STATE_IDLE)
						&& (view.getLastVisiblePosition() == view.getCount() - 1))
					if ((AtlasListAdapter.this.getFooterView() == null)
							|| (AtlasListAdapter.this.getFooterView().getStatus() == 3))
						return;
					else
						AtlasListAdapter.this.loadData();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		this.gridView.setOnItemClickListener(this);
	}

	/**
	 * 加载第一次数据
	 */
	public void loadFisrtData() {
		// Acts only while data is empty, so calls after the first page do nothing.
		if (this.data.size() == 0) {
			if (this.footerView != null)
				setFooterViewStatus(2);
			notifyDataSetChanged();
			loadData();
			
		}
	}

	/**
	 * Example with totalRows 16 and pages of 8: after page 1, data holds 9 entries, so page 2 is
	 * requested. After page 2 it holds 17, which is more than 16, so the footer switches to status
	 * 4 and no request is made.
	 */
	public void loadData() {
		if (isLoading)
			return;
		// data ends with the null placeholder, so it holds every row once its size exceeds
		// totalRows.
		if ((this.data.size() != 0) && (this.data.size() > this.totalRows))
			setFooterViewStatus(4);
		else{
			isLoading = true;
			YzzClient.getProgramData(this.url, this.page, new PictureParser(),
				new YzzClient.HttpResultInterface() {
					@Override
					public void resultCallBack(Object[] result, int statusCode,
							String msg) {
						isLoading = false;
						// Status 1 means success. result[0] holds the items and result[2] the
						// total count as a string, and Integer.parseInt throws on non-numeric text.
						if (statusCode == SUSSES_CODE) {
							// Success drops the extra cell, because onCompletedSucceed puts the
							// placeholder into data itself.
							plussize = 0;
							List<PictureItem> pictures = (List<PictureItem>) result[0];
							String count = (String) result[2];
							AtlasListAdapter.this.totalRows = Integer.parseInt(count);
							AtlasListAdapter.this.onCompletedSucceed(pictures);
						} else {
							// On failure, the lone footer cell is kept only when nothing has
							// loaded; otherwise the placeholder already in data shows the footer.
							if (AtlasListAdapter.this.data.size() == 0) {
								plussize = 1;
							} else {
								plussize = 0;
							}

							// Status 3 and the refresh are posted one second later through a
							// Handler bound to the calling thread's looper.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									AtlasListAdapter.this
											.setFooterViewStatus(3);
									AtlasListAdapter.this
											
											.notifyDataSetChanged();
								}
							}, 1000L);
						}
					}
				});
		}
	}

	public void onCompletedSucceed(List<PictureItem> result) {
		// Drops the previous trailing placeholder before appending, so the old null does not end
		// up in the middle of the list.
		if (isFooterViewEnable())
			this.data.remove(this.data.get(this.data.size() - 1));
		// Both branches append the page, add a new placeholder, enable the footer, refresh and
		// advance page.
		if ((result.size() >= this.PAGE_SIZE)
				&& (this.data.size() + result.size() != this.totalRows)) {
			this.data.addAll(result);
			this.data.add(null);
			setFooterViewEnable(true);
			notifyDataSetChanged();
			this.page += 1;
		} else {
			this.data.addAll(result);
			this.data.add(null);
			setFooterViewEnable(true);
			notifyDataSetChanged();
			this.page += 1;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes data directly, in the same order getView draws.
		PictureItem pic = this.data.get(position);
		Intent intent = new Intent(this.context, AtlasDetailActivity.class);
		intent.putExtra("pic", pic);
		this.context.startActivity(intent);
	}

	/**
	 * Keeps the three child views of an album cell in its tag, so recycled cells skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView imgPic;
		TextView title;
		TextView count;
		
	}
	@Override    
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();   
	}

}
