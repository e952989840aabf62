/*
 * Shows two ranking lists in a ViewPager under a tab strip, each a PullToRefreshListView backed by
 * a PublicAdapter for a URL from string resources. The fragment itself listens for page changes,
 * which load the selected list and log a statistics event, and for item clicks, which open the
 * tapped NewsItem in NewsDetailActivity. Only the first list is loaded when the view is built.
 */
package cn.cymevik.info.ui;

import android.content.Context;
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

public class CommentFragment extends Fragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener{
	
	private Context mContext;
	private View mView;
	private ViewPager mViewPager;
	private List<PullToRefreshListView> mListViews;
	private List<PublicAdapter> mAdapterList;
	private PagerSlidingTabStrip mTabs;
	/**
	 * Indexed in parallel with urls in initView and by page index in statistik, so its order must
	 * match the URL resources.
	 */
	private String[] titles = {"周排行", "月排行"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.comment_fragment, null);
		// Order matters: initVariate creates the lists and finds the pager and tabs, initView
		// fills them, and initListener then walks the filled list.
		initVariate();
		initView();
		initListener();
		// Page 0 is shown without a page change, so its event is logged here rather than in
		// onPageSelected.
		StatService.onEvent(getActivity(), "w_common_id", titles[0]);
		return mView;
	}
	
	private void initListener() {
		mTabs.setOnPageChangeListener(this);
		for (PullToRefreshListView veiw : mListViews) {
			veiw.setOnItemClickListener(this);
		}
	}
	private void initVariate() {
		mContext = getActivity();
		mListViews = new ArrayList<PullToRefreshListView>();
		mAdapterList = new ArrayList<PublicAdapter>();
		mViewPager = (ViewPager) mView.findViewById(R.id.pager_comment);
		mTabs = (PagerSlidingTabStrip) mView.findViewById(R.id.tabs_comment);
	}
	public void initView() {
		// urls in titles
		String[] urls = {getResources().getString(R.string.WEEK_RANK),
				getResources().getString(R.string.MONTH_RANK)};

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
			mListViews.add(mListView);
			mAdapterList.add(adapter);
		}
		
		// CommonPagerAdapter gets the same views and Programa entries, so page i, list i and
		// adapter i share an index.
		mViewPager.setAdapter(new CommonPagerAdapter(mListViews, programas));
		mTabs.setIndicatorColor(getActivity().getResources().getColor(R.color.ligth_blue));
		mTabs.setIndicatorHeight(Constant.INDICATOR_HEIGHT);
		// Derived from urls.length, so the tab count follows the number of lists.
		mTabs.setDefaultLinearLayoutTagCount(urls.length);
		mTabs.setDividerColor(Color.TRANSPARENT);
		mTabs.setUnderlineColor(Color.TRANSPARENT);
		mTabs.setTextColor(getActivity().getResources().getColor(R.color.ligth_blue));
		mTabs.setTextSize(Constant.TAB_TEXT_SIZE);
		mTabs.setTabSelectedColor(getActivity().getResources().getColor(R.color.ligth_blue));
		mTabs.setViewPager(mViewPager);
		mAdapterList.get(0).loadFisrtData();
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
	@Override
	public void onPageSelected(int pageIndex) {
		// Each selection, including a return to an earlier page, calls loadFisrtData on that
		// page's adapter.
		mAdapterList.get(pageIndex).loadFisrtData();
		statistik(pageIndex);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One listener serves both lists, so the adapter is chosen by the pager's current page;
		// the click position then goes to getItem unchanged.
		PublicAdapter adapter = mAdapterList.get(mViewPager.getCurrentItem());
		NewsItem item = (NewsItem) adapter.getItem(position);
		Intent intent = new Intent(mContext, NewsDetailActivity.class);
		intent.putExtra("newsItem", item);
		startActivity(intent);
	}
	
	//统计pv, 用event, 这里只是统计每个tab页被访问的次数, 不是统计页面
	private void statistik(int pageIndex) {
		
		// Indexes 0 and 1 each log their own event id with the tab title as label; other indexes
		// log nothing.
		switch (pageIndex) {
		case 0:
			StatService.onEvent(getActivity(), "w_common_id", titles[pageIndex]);
			break;
		case 1:

			StatService.onEvent(getActivity(), "m_common_id", titles[pageIndex]);
			break;
		default:
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with StatService.onResume, so each resume reported for this fragment has a
		// matching pause.
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
