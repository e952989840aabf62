/*
 * Pages through a list of banners in a ViewPager; each page is an image with its title and opens
 * NewsDetailActivity when tapped. showPicIndex adds one indicator dot per banner to the
 * banner_lay_point layout inside head and starts a timer. Every three seconds the timer thread
 * sends a message to handler, which moves the pager one page on the handler's own thread.
 * onPageSelected passes the new page to changePointView, which swaps the selected dot and records
 * curPositon, the index the next timed step starts from.
 */
package cn.cymevik.info.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cymevik.info.R;
import cn.cymevik.info.bean.Banner;
import cn.cymevik.info.bean.NewsItem;
import cn.cymevik.info.ui.NewsDetailActivity;
import cn.cymevik.info.widget.BannerViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Banner轮播
 * 
 */
public class BannerPagerAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {
	private Context context;
	private BannerViewPager mBannerViewPager;
	private List<Banner> someBanners;
	private View head;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Index of the selected dot and page; it is changed only by changePointView.
	 */
	private int curPositon = 0;
	/** Advances the pages; started by showPicIndex and stopped by cancelTimer. */
	private Timer timer;

	/**
	 * Keeps the caller's list itself rather than a copy, so getCount reads its current size on
	 * each call.
	 */
	public BannerPagerAdapter(View head, BannerViewPager mBannerViewPager,
			List<Banner> result, Context context) {
		this.head = head;
		this.someBanners = result;
		this.context = context;
		this.mBannerViewPager = mBannerViewPager;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bgdefault)
				.showImageForEmptyUri(R.drawable.bgdefault)
				.showImageOnFail(R.drawable.bgdefault).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	

	DisplayImageOptions options;
	/**
	 * Built with no looper argument, so it runs on the thread that creates the adapter. Example
	 * with 3 banners: curPositon 2 gives next (2+1)%3 = 0, wrapping to the first page. With an
	 * empty list, the modulo throws ArithmeticException.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 由于子线程无法更新UI线程的数据，这里巧用handler传递循环
			int next = (curPositon + 1) % someBanners.size();
			BannerPagerAdapter.this.mBannerViewPager.setCurrentItem(next);
		}

	};

	public int getCount() {
		return someBanners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Removes the page view that instantiateItem added to the pager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores whatever it receives.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// Inflates a fresh page on every call; pages are not recycled.
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.banner_item, null);

		TextView appName = (TextView) convertView
				.findViewById(R.id.txt_banner_name);
		ImageView imgPic = (ImageView) convertView
				.findViewById(R.id.img_banner_img);

		appName.setText(this.someBanners.get(position).getTitle());
		imageLoader.displayImage(this.someBanners.get(position).getImg(),
				imgPic, options);
		// 给imgPic增加点击事件
		imgPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the banner again at tap time and copies its title, aid, link and num into
				// a NewsItem, which is passed under the key newsItem.
				NewsItem mNewsItem = new NewsItem();
				Banner mBanner = someBanners.get(position);
				mNewsItem.setTitle(mBanner.getTitle());
				mNewsItem.setId(mBanner.getAid());
				mNewsItem.setLink(mBanner.getLink());
				mNewsItem.setComments(mBanner.getNum());
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("newsItem", mNewsItem);
				context.startActivity(intent);
			}
		});

		((ViewPager) container).addView(convertView);

		// The returned view is the key object that isViewFromObject matches by identity.
		return convertView;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		changePointView(position);
	}

	// 小圆点
	public void showPicIndex() {
		// 小分布点
		int size = someBanners.size();
		LinearLayout pointLinear = (LinearLayout) head
				.findViewById(R.id.banner_lay_point);
		// Only the first dot starts selected, matching curPositon 0, and each dot has a 10 pixel
		// right margin. Each call appends another full set of dots and starts another timer.
		for (int i = 0; i < size; i++) {
			// 构建分布点
			ImageView pointView = new ImageView(context);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.icon_banner_select);
			} else {
				pointView.setBackgroundResource(R.drawable.icon_banner_unselect);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, 10, 0);
			pointView.setLayoutParams(lp); // 给这个分布点设置宽和高
			pointLinear.addView(pointView); // 将新增的视图添加到容器中
		}
		// 开启一个自动页面切换
		timer = new Timer(true);
		// The timer is a daemon; it first fires after 3000 ms and then every 3000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 3000, 3000);
	}

	public void cancelTimer() {
		// timer is assigned only in showPicIndex, so that method must run before this one.
		timer.cancel();
	}

	public void changePointView(int next) {

		LinearLayout pointLinear = (LinearLayout) head
				.findViewById(R.id.banner_lay_point);
		View view = pointLinear.getChildAt(curPositon);
		View curView = pointLinear.getChildAt(next);
		// If either index has no dot, for example before showPicIndex has added them, nothing
		// changes and curPositon stays where it was.
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.icon_banner_unselect);
			curPointView.setBackgroundResource(R.drawable.icon_banner_select);
			curPositon = next;
		}

	}
}
