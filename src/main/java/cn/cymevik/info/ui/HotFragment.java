/*
 * Shows three news lists in a ViewPager under a tab strip, each a PullToRefreshListView fed by a
 * PublicAdapter for a URL from string resources. Selecting a tab loads that list and logs a
 * statistics event, and tapping an item opens NewsDetailActivity with its NewsItem. Only the first
 * list is loaded when the view is built.
 */
package cn.cymevik.info.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.cymevik.info.R;
import cn.cymevik.info.adapter.CommonPagerAdapter;
import cn.cymevik.info.adapter.PublicAdapter;
import cn.cymevik.info.bean.NewsItem;
import cn.cymevik.info.bean.Programa;
import cn.cymevik.info.util.Constant;
import cn.cymevik.info.widget.PagerSlidingTabStrip;
import cn.cymevik.info.widget.PullToRefreshListView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends Fragment implements AdapterView.OnItemClickListener{

	private ViewPager mViewPager;
	private View view;
	private List<PullToRefreshListView> mListViews;
	private List<PublicAdapter> adapterList;
	private PagerSlidingTabStrip tabs;
	/**
	 * Used by index alongside urls and in statistik, so it needs the same length and order as
	 * urls.
	 */
	private String[] titles = {"24小时最热", "每周最热", "每月最热"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.hot_main, null);
		initChildView();
		// Page 0 is shown without a page change, so its event is logged here.
		StatService.onEvent(getActivity(), "day_id", titles[0]);
		return view;
	}

	public void initChildView() {
		
		mListViews = new ArrayList<PullToRefreshListView>();
		adapterList = new ArrayList<PublicAdapter>();
		// urls in titles
		String[] urls = {getResources().getString(R.string.DAY_HOT),
				getResources().getString(R.string.WEEK_HOT),
				getResources().getString(R.string.MONTH_HOT)};
		List<Programa> programas = new ArrayList<Programa>();
		for (int i = 0; i < urls.length; i++) {
			Programa programa = new Programa();
			programa.setName(titles[i]);
			programa.setUrl(urls[i]);
			programas.add(programa);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			PullToRefreshListView mListView =new PullToRefreshListView(getActivity());
			PublicAdapter adapter = new PublicAdapter(getActivity(), mListView, urls[i]);
			mListView.setAdapter(adapter);
			mListView.setLayoutParams(params);	
			// One listener serves all three lists; onItemClick tells them apart by the pager's
			// current page.
			mListView.setOnItemClickListener(this);
			mListViews.add(mListView);
			adapterList.add(adapter);
		}
		mViewPager = (ViewPager) view.findViewById(R.id.hot_pager);
		// CommonPagerAdapter shares the list order, so page i uses mListViews.get(i) and
		// adapterList.get(i).
		mViewPager.setAdapter(new CommonPagerAdapter(mListViews, programas));
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.hot_tabs);
		tabs.setIndicatorColor(getActivity().getResources().getColor(R.color.ligth_blue));
		// Three is fixed here to match the three URLs; it is not taken from urls.length.
		tabs.setDefaultLinearLayoutTagCount(3);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setUnderlineColor(Color.TRANSPARENT);
		tabs.setTextSize(Constant.TAB_TEXT_SIZE);
		tabs.setIndicatorHeight(Constant.INDICATOR_HEIGHT); 
		tabs.setTextColor(getActivity().getResources().getColor(R.color.ligth_blue));
		tabs.setTabSelectedColor(getActivity().getResources().getColor(R.color.ligth_blue));
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageIndex) {
				// Selecting any page, including a revisit, calls loadFisrtData on its adapter and
				// logs its event.
				adapterList.get(pageIndex).loadFisrtData();
				statistik(pageIndex);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Only the first list loads now; the others wait until their tab is selected.
		adapterList.get(0).loadFisrtData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	//这是点了一篇新闻后的跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		PublicAdapter adapter = adapterList.get(mViewPager.getCurrentItem());
		// The position goes to getItem unchanged, and the result is cast to NewsItem, which the
		// adapter's items must be.
		NewsItem item = (NewsItem) adapter.getItem(position);
		Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		intent.putExtra("newsItem", item);
		startActivity(intent);
	}
	
	//统计pv, 用event, 这里只是统计每个tab页被访问的次数, 不是统计页面
	private void statistik(int pageIndex) {
		
		// Each index has its own event id with the tab title as label; indexes past 2 log nothing.
		switch (pageIndex) {
		case 0:
			StatService.onEvent(getActivity(), "day_id", titles[pageIndex]);
			break;
		case 1:

			StatService.onEvent(getActivity(), "week_id", titles[pageIndex]);
			break;
		case 2:
			StatService.onEvent(getActivity(), "month_id", titles[pageIndex]);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with StatService.onResume, so each reported resume has a matching pause.
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
