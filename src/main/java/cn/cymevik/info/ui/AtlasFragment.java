/*
 * Builds a tabbed gallery of three pages, each a two-column GridView filled by its own
 * AtlasListAdapter from a URL taken from string resources. One loop builds the views, adapters and
 * Programa title entries together, so page i, adapter i and tab i all share an index. The first
 * page loads as soon as the views exist; each other page loads only when its tab is selected,
 * which also records a statistics event for that tab.
 */
package cn.cymevik.info.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import cn.cymevik.info.R;
import cn.cymevik.info.adapter.AtlasListAdapter;
import cn.cymevik.info.bean.Programa;
import cn.cymevik.info.util.Constant;
import cn.cymevik.info.widget.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class AtlasFragment extends Fragment {

	private ViewPager mViewPager;
	private View view;
	private List<GridView> mViews;
	private PagerSlidingTabStrip tabs;
	/**
	 * Parallel to mViews: adapterList.get(i) feeds mViews.get(i), so a page index from the pager
	 * picks its adapter directly.
	 */
	private List<AtlasListAdapter> adapterList;
	/**
	 * Read by index up to urls.length in initChildView and by page index in statistik, so it needs
	 * the same length and order as urls.
	 */
	private String[] titles = {"壁纸", "截图", "周边"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.atlas_main, null);
		initChildView();
		// The pager starts on page 0 without a page change, so onPageSelected never fires for it;
		// its event is logged here instead.
		StatService.onEvent(getActivity(), "equip_id", titles[0]);
		return view;
	}
	
	public void initChildView() {
		mViews = new ArrayList<GridView>();
		adapterList = new ArrayList<AtlasListAdapter>();
		// urls in titles
		String[] urls = {getResources().getString(R.string.WALLPAPER),
				getResources().getString(R.string.SCREEN_SHOT),
				getResources().getString(R.string.AROUND)};
		List<Programa> programas = new ArrayList<Programa>();
		for (int i = 0; i < urls.length; i++) {
			Programa programa = new Programa();
			programa.setName(titles[i]);
			programa.setUrl(urls[i]);
			programas.add(programa);
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			GridView gridView = new GridView(getActivity());
			gridView.setLayoutParams(params);
			gridView.setNumColumns(2);
			// The adapter receives the grid as well as the URL; loading starts only with
			// loadFisrtData.
			AtlasListAdapter adapter = new AtlasListAdapter(getActivity(), gridView, urls[i]);
			gridView.setAdapter(adapter);
			mViews.add(gridView);
			adapterList.add(adapter);
		}
		mViewPager = (ViewPager) view.findViewById(R.id.atlas_pager);
		mViewPager.setAdapter(new AtlasPagerAdapter(mViews, programas));
		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.altas_tabs);
		tabs.setIndicatorColor(getActivity().getResources().getColor(R.color.ligth_blue));
		// Three matches the three entries in urls; it is not derived from the array.
		tabs.setDefaultLinearLayoutTagCount(3);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setIndicatorHeight(Constant.INDICATOR_HEIGHT);
		tabs.setTextSize(Constant.TAB_TEXT_SIZE);
		tabs.setTextColor(getActivity().getResources().getColor(R.color.ligth_blue));
		tabs.setTabSelectedColor(getActivity().getResources().getColor(R.color.ligth_blue));
		tabs.setViewPager(mViewPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Runs with the newly selected index, e.g. 2 loads adapterList.get(2) and logs the
				// event for titles[2]; returning to a page calls loadFisrtData again.
				adapterList.get(position).loadFisrtData();
				statistik(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {}
		});
		adapterList.get(0).loadFisrtData();
	}
	
	
	
	/**
	 * Pager adapter over prebuilt views: each page object is the GridView itself, so
	 * isViewFromObject is an identity check, and instantiateItem and destroyItem only attach and
	 * detach the same view.
	 */
	public class AtlasPagerAdapter extends PagerAdapter {
		
		List<GridView> list;
		/**
		 * Supplies getPageTitle; left unset by the one-argument constructor and replaced only by
		 * the two-argument inintData.
		 */
		List<Programa> someProgramas;

		public AtlasPagerAdapter(List<GridView> mViews) {
			this.list = mViews;
		}
		
		public AtlasPagerAdapter(List<GridView> mViews, List<Programa> someProgramas) {
			this.list = mViews;
			this.someProgramas = someProgramas;
		}
		
		public void inintData(List<GridView> list) {
			this.list = list;
			// Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
			// re-create every page from the new list.
			notifyDataSetChanged();
		}
		
		public void inintData(List<GridView> list, List<Programa> someProgramas) {
			this.list = list;
			this.someProgramas = someProgramas;
			notifyDataSetChanged();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Skips removal when the list was replaced by a shorter one after this page was added;
			// e.g. page 2 after a swap to a two-view list.
			if (position < list.size()) {
				pViewPager.removeView(list.get(position));
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
		
		//!!需要重写, 否则调用了notifyDataSetChanged()也不刷新数据
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		//tabs title
		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			if (someProgramas.get(position) != null) 
				title = someProgramas.get(position).getName();
			return title;
		}
	}
	
	//统计pv, 用event, 这里只是统计每个tab页被访问的次数, 不是统计页面
	private void statistik(int pageIndex) {
		
		// Each page index has its own event id, with the tab title as the label; indexes past 2
		// log nothing.
		switch (pageIndex) {
		case 0:
			StatService.onEvent(getActivity(), "equip_id", titles[pageIndex]);
			break;
		case 1:

			StatService.onEvent(getActivity(), "property_id", titles[pageIndex]);
			break;
		case 2:
			StatService.onEvent(getActivity(), "baby_id", titles[pageIndex]);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with StatService.onResume in onResume, so each resume reported for this fragment
		// has a matching pause.
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
