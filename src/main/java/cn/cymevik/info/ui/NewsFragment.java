/*
 * Shows the news home screen: a ViewPager of pull-to-refresh lists, one per subscribed column,
 * with a tab strip and a banner header. onCreate makes sure the column list exists, seeding the
 * database from resource arrays when it is empty, and hands the list to YzzApp. onCreateView
 * builds the header and tabs and requests banner data. Selecting a tab asks that column's adapter
 * for its first data, and tapping a row opens NewsDetailActivity with that NewsItem. resetTabs is
 * registered with YzzApp so ProgramaSubscribeActivity can rebuild the tabs after subscriptions
 * change.
 */
package cn.cymevik.info.ui;

import android.content.Intent;
import android.content.res.Resources;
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
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.adapter.BannerPagerAdapter;
import cn.cymevik.info.adapter.CommonPagerAdapter;
import cn.cymevik.info.adapter.PublicAdapter;
import cn.cymevik.info.api.YzzClient;
import cn.cymevik.info.api.YzzDB;
import cn.cymevik.info.bean.Banner;
import cn.cymevik.info.bean.NewsItem;
import cn.cymevik.info.bean.Programa;
import cn.cymevik.info.parser.BannerParser;
import cn.cymevik.info.util.CommonFunction;
import cn.cymevik.info.util.Constant;
import cn.cymevik.info.widget.BannerViewPager;
import cn.cymevik.info.widget.PagerSlidingTabStrip;
import cn.cymevik.info.widget.PullToRefreshListView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻Fragment
 * 
 */
public class NewsFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private View view;
    private View head;
    private BannerViewPager bannerPager;
    // 刷新新闻数据适配
    private List<PublicAdapter> mPublicAdapters;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so YzzApp already holds the column list when resetTabs
        // reads it.
        intProgramaStatus();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.news_main, null);
        // initChildView must run before initBanner, which needs head and bannerPager.
        initChildView();
        initBanner();
        // The subscription guide starts once; after that YzzApp.isGuideSub suppresses it.
        if (!YzzApp.isGuideSub) {
            CommonFunction.startGuide(getActivity(), R.drawable.guide_sub, "is_guide_sub");
            YzzApp.isGuideSub = true;
        }
        StatService.setLogSenderDelayed(10);
        // Reports a "focus_id" event labelled 焦点 every time the view is created.
        StatService.onEvent(getActivity(), "focus_id", "焦点");
        return view;
    }

    // 获取焦点图
    public void initBanner() {
        // Banner data is fetched asynchronously. Only SUSSES_CODE shows it, and any other status
        // leaves the header without a banner.
        YzzClient.getProgramData(getResources().getString(R.string.URL_FLASH), 1, new BannerParser(),
                new YzzClient.HttpResultInterface() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void resultCallBack(final Object[] result, final int statusCode, final String msg) {
                        if (statusCode == SUSSES_CODE) {
                            final List<Banner> somBanners = (List<Banner>) result[0];
                            showBanner(somBanners);
                        }
                    }
                });

    }

    // 焦点图数据加载成功
    public void showBanner(final List<Banner> someBanners) {
        // The adapter also serves as the listener for the banner's page changes.
        final BannerPagerAdapter adapter = new BannerPagerAdapter(head, bannerPager, someBanners, getActivity());
        bannerPager.setAdapter(adapter);
        bannerPager.setOnPageChangeListener(adapter);
        adapter.showPicIndex();
    }

    public void intProgramaStatus() {
        final List<Programa> allPrograma = YzzDB.getPrograma(getActivity());
        // When the database is empty, the list is built from three parallel resource arrays read
        // at the same index. The url and status arrays must therefore be at least as long as the
        // name array. Entries are added to the list returned by YzzDB, so that list must accept
        // additions.
        if (allPrograma.size() == 0) {
            final Resources res = getResources();
            final String[] allProgramaName = res.getStringArray(R.array.all_subcription_name);
            final String[] allProgramaUrl = res.getStringArray(R.array.all_subcription_url);
            final int[] allProgramaStatus = res.getIntArray(R.array.all_subcription_status);
            for (int i = 0; i < allProgramaName.length; i++) {
                final Programa mPrograma = new Programa();
                mPrograma.setName(allProgramaName[i]);
                mPrograma.setUrl(allProgramaUrl[i]);
                mPrograma.setStatus(allProgramaStatus[i]);
                allPrograma.add(mPrograma);
            }
            // Saving runs on a separate thread, while the same list is handed to YzzApp right
            // away.
            new Thread() {
                @Override
                public void run() {
                    YzzDB.savePrograma(getActivity(), allPrograma);
                }
            }.start();
        }
        final YzzApp app = (YzzApp) getActivity().getApplication();
        app.setAllPrograma(allPrograma);
    }

    public void initChildView() {
        // The banner layout is inflated on its own and later added as a list header, not placed in
        // the fragment's layout.
        head = LayoutInflater.from(getActivity()).inflate(R.layout.banner, null);
        bannerPager = (BannerViewPager) head.findViewById(R.id.banner_vp_banner);
        view.findViewById(R.id.txt_news_tab).setOnClickListener(this);
        pager = (ViewPager) view.findViewById(R.id.lay_news_content);
        resetTabs();
    }

    /**
     * Rebuilds every list view and adapter each time it is called. The subscribe screen triggers
     * it through the listener registered here, which is registered again each time, so it points
     * at the fragment built last, e.g. after the screen is rebuilt on rotation.
     */
    public void resetTabs() {
        final YzzApp app = (YzzApp) getActivity().getApplication();
        app.setUpdateSubscribeListener(new ProgramaSubscribeActivity.UpdateSubscribeStatusInter() {
            @Override
            public void updateUI() {
                resetTabs();
            }
        });
        // Only columns with status 1 get a page. Tab titles come from the same filtered list, so
        // tabs, list views and adapters line up by position.
        final List<Programa> allPrograme = app.getAllPrograma();
        final List<Programa> isSubscriptionPrograme = new ArrayList<Programa>();
        final List<PullToRefreshListView> mListViews = new ArrayList<PullToRefreshListView>();
        // Replaced on every rebuild. Adapters are appended in the same step as their list views,
        // so a pager position indexes this list directly.
        mPublicAdapters = new ArrayList<PublicAdapter>();
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < allPrograme.size(); i++) {
            final Programa mPrograma = allPrograme.get(i);
            if (mPrograma.getStatus() == 1) {
                final PullToRefreshListView mListView = new PullToRefreshListView(getActivity());
                // The banner header goes only on the column named 焦点, and it is added before the
                // adapter is set.
                if ("焦点".equals(mPrograma.getName())) {
                    mListView.addHeaderView(head);
                }
                final PublicAdapter mPublicAdapter = new PublicAdapter(getActivity(), mListView, mPrograma.getUrl());

                mListView.setAdapter(mPublicAdapter);
                mListView.setLayoutParams(params);
                mListView.setOnItemClickListener(this);
                isSubscriptionPrograme.add(mPrograma);
                mListViews.add(mListView);
                mPublicAdapters.add(mPublicAdapter);
            }
        }

        pager.setAdapter(new CommonPagerAdapter(mListViews, isSubscriptionPrograme));
        // The first page's data is loaded here because ViewPager does not call onPageSelected for
        // the page shown at start. This needs at least one subscribed column, or get(0) throws.
        mPublicAdapters.get(0).loadFisrtData();
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.ps_news_tabs);
        tabs.setIndicatorColor(getActivity().getResources().getColor(R.color.ligth_blue));
        tabs.setTabSelectedColor(getActivity().getResources().getColor(R.color.ligth_blue));
        tabs.setTextSize(Constant.TAB_TEXT_SIZE);
        tabs.setTextColor(getActivity().getResources().getColor(R.color.ligth_blue));
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setUnderlineColor(Color.TRANSPARENT);
        tabs.setIndicatorHeight(Constant.INDICATOR_HEIGHT);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.txt_news_tab:
            // 打开订阅栏目activity
            startActivity(new Intent(getActivity(), ProgramaSubscribeActivity.class));
            break;
        }

    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    @Override
    public void onPageSelected(final int arg0) {
        // arg0 is the pager position, which matches the order of mPublicAdapters.
        mPublicAdapters.get(arg0).loadFisrtData();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
        // 减1是因为第一页的listview比其它listview多加了个head视图
        if (pager.getCurrentItem() == 0) {
            // Example: on tab 0 the first news row arrives as position 1 and becomes 0. This
            // depends on the banner column being the first subscribed one.
            position--;
        }
        final PublicAdapter adapter = mPublicAdapters.get(pager.getCurrentItem());
        final NewsItem item = (NewsItem) adapter.getItem(position);
        final Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        // The NewsItem travels as a Serializable extra, which NewsDetailActivity reads back under
        // the same key.
        intent.putExtra("newsItem", item);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner's page timer would otherwise keep running after the screen is gone.
        if (bannerPager.getAdapter() != null) {
            ((BannerPagerAdapter) bannerPager.getAdapter()).cancelTimer();
        }
    }

}
