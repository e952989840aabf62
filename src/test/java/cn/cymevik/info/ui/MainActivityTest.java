/*
 * Checks the main screen's four bottom tabs: news, hot, atlas and ranking. adapters clicks a
 * bottom tab and reads a named list field of that tab's fragment from the screen's fragments array
 * by reflection. list and footer reach the ListView behind a PublicAdapter and its last row, which
 * loads the next page when clicked. Each test then drives loading with idleUntil, pages lists
 * through the footer, and follows row clicks to the intents they start.
 */
package cn.cymevik.info.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.cymevik.info.AppTestCase;
import cn.cymevik.info.R;
import cn.cymevik.info.YzzApp;
import cn.cymevik.info.adapter.AtlasListAdapter;
import cn.cymevik.info.adapter.PublicAdapter;
import cn.cymevik.info.api.YzzDB;
import cn.cymevik.info.bean.NewsItem;
import cn.cymevik.info.bean.PictureItem;
import cn.cymevik.info.bean.Programa;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class MainActivityTest extends AppTestCase {

	/** The list adapters of the fragment behind bottom tab index. */
	@SuppressWarnings("unchecked")
	static <T> List<T> adapters(MainActivity main, int tab, String name) throws Exception {
		((RadioGroup) main.findViewById(R.id.radioGroup1)).getChildAt(tab).performClick();
		// Idling lets the tab switch run its fragment transaction before the fragment's fields are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment at index tab must already hold the named field, or the reflection call
		// fails.
		return (List<T>) ReflectionHelpers.getField(((Object[]) ReflectionHelpers.getField(main, "fragments"))[tab], name);
	}

	static ListView list(PublicAdapter adapter) throws Exception {
		return (ListView) ReflectionHelpers.getField(adapter, "listView");
	}

	/** The footer's text; tapping it asks for the next page. */
	static TextView footer(ListView list) {
		// The footer is the adapter's last row; a view built with a null convertView is a new one
		// showing the footer's current text.
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static String firstTitle(PublicAdapter adapter) {
		return ((NewsItem) adapter.getItem(0)).getTitle();
	}

	@Test
	public void newsTabSeedsChannelsShowsBannerPagesAndOpensArticle() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		List<Programa> saved = YzzApp.getInstance().getAllPrograma();
		// The first saved channel is 焦点, the app's default channel list.
		assertEquals("焦点", saved.get(0).getName());
		// The channels are saved to the database in the background; the count matches once that
		// write has finished.
		idleUntil(() -> YzzDB.getPrograma(main).size() == saved.size());
		ViewPager pager = (ViewPager) main.findViewById(R.id.lay_news_content);
		// The news pager shows 4 channels, and the channel at index 1 is 网游.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("网游", pager.getAdapter().getPageTitle(1));

		PublicAdapter focus = (PublicAdapter) adapters(main, 0, "mPublicAdapters").get(0);
		ListView list = list(focus);
		idleUntil(() -> focus.getCount() == 8);
		View head = (View) ReflectionHelpers.getField(((Object[]) ReflectionHelpers.getField(main, "fragments"))[0], "head");
		// The banner adapter is only set once banner data arrives, so it is waited for before its
		// 4 pages and 4 indicator dots are counted.
		idleUntil(() -> ((ViewPager) head.findViewById(R.id.banner_vp_banner)).getAdapter() != null);
		assertEquals(4, ((ViewPager) head.findViewById(R.id.banner_vp_banner)).getAdapter().getCount());
		assertEquals(4, ((LinearLayout) head.findViewById(R.id.banner_lay_point)).getChildCount());

		// Each footer click requests the next page: 8 rows, then 16, then 20.
		footer(list).performClick();
		idleUntil(() -> focus.getCount() == 16);
		footer(list).performClick();
		idleUntil(() -> focus.getCount() == 20);
		footer(list).performClick();
		// Once 20 rows are in, a further click shows 已加载全部 right away, without a load being waited
		// for.
		assertEquals("已加载全部", footer(list).getText().toString());

		// Row 1 is the first news item: the banner header is row 0.
		list.performItemClick(list, 1, 1);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(firstTitle(focus), ((NewsItem) article.getSerializableExtra("newsItem")).getTitle());

		// Closing the screen stops the banner's page timer, which posts every 3 s.
		Handler banner = (Handler) ReflectionHelpers.getField(((ViewPager) head.findViewById(R.id.banner_vp_banner)).getAdapter(), "handler");
		controller.pause().stop().destroy();
		// This waits longer than the 3 s period; a still-running timer would have queued message 1
		// again.
		Thread.sleep(3500);
		assertFalse(banner.hasMessages(1));
	}

	@Test
	public void unsubscribedChannelLeavesTabsAndIsSaved() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// 13 is the number of channels saved on a first start.
		idleUntil(() -> YzzDB.getPrograma(controller.get()).size() == 13);
		// The screen is rebuilt, as on rotation; the new one is the one refreshed.
		MainActivity main = controller.recreate().get();
		ActivityController<ProgramaSubscribeActivity> subscribe = Robolectric.buildActivity(ProgramaSubscribeActivity.class).setup();
		ListView channels = (ListView) subscribe.get().findViewById(R.id.lv_ps_pragrama);
		// Clicking row 0 of the subscription list unsubscribes a channel. Pausing and stopping the
		// subscription screen applies the change.
		channels.performItemClick(channels, 0, 0);
		subscribe.pause().stop();

		ViewPager pager = (ViewPager) ReflectionHelpers.getField(((Object[]) ReflectionHelpers.getField(main, "fragments"))[0], "pager");
		// The tabs drop from 4 to 3 and 手游 moves to index 1, so the removed tab was 网游. Database
		// entry 1 is then saved with status 0.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("手游", pager.getAdapter().getPageTitle(1));
		idleUntil(() -> YzzDB.getPrograma(main).get(1).getStatus() == 0);
	}

	@Test
	public void channelTheServerLacksShowsFailure() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<PublicAdapter> lists = adapters(main, 0, "mPublicAdapters");
		((ViewPager) main.findViewById(R.id.lay_news_content)).setCurrentItem(3);
		ListView list = list(lists.get(3));
		idleUntil(() -> {
			// Each check moves the clock on by one second so delayed work on the main looper can
			// finish and set the footer's failure text.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "网络连接失败，请点击刷新。".equals(footer(list).getText().toString());
		});
	}

	@Test
	public void hotAndRankingTabsLoadTheSelectedList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Expected title prefixes of the first and second list on each tab. Index 0 is the hot tab
		// (bottom tab 1, field adapterList) and index 1 is the ranking tab (bottom tab 3, field
		// mAdapterList).
		String[] first = { "日榜", "w榜" };
		String[] second = { "周榜", "m榜" };
		int[] pagers = { R.id.hot_pager, R.id.pager_comment };
		String[] names = { "adapterList", "mAdapterList" };
		for (int i = 0; i < 2; i++) {
			List<PublicAdapter> lists = adapters(main, i == 0 ? 1 : 3, names[i]);
			idleUntil(() -> lists.get(0).getCount() == 8);
			assertTrue(firstTitle(lists.get(0)).startsWith(first[i]));
			// The second list stays empty until its pager page is selected, so it is loaded on
			// demand.
			assertEquals(0, lists.get(1).getCount());
			((ViewPager) main.findViewById(pagers[i])).setCurrentItem(1);
			idleUntil(() -> lists.get(1).getCount() == 8);
			assertTrue(firstTitle(lists.get(1)).startsWith(second[i]));
		}
	}

	@Test
	public void atlasTabShowsPicturesAndOpensAlbum() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AtlasListAdapter pictures = (AtlasListAdapter) adapters(main, 2, "adapterList").get(0);
		// A count of 9 is 8 pictures plus the footer; after page 2 the count becomes 10.
		idleUntil(() -> pictures.getCount() == 9);
		GridView grid = (GridView) ReflectionHelpers.getField(pictures, "gridView");
		// Page 2 holds the ninth and last picture; a second tap while it loads asks for it no more.
		View footer = pictures.getView(pictures.getCount() - 1, null, grid);
		footer.performClick();
		footer.performClick();
		idleUntil(() -> pictures.getCount() == 10);
		// A real pause then an idle would let a duplicate page-2 request finish; the count staying
		// at 10 shows only one was made.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, pictures.getCount());
		grid.performItemClick(grid, 0, 0);
		Intent album = shadowOf(main).getNextStartedActivity();
		PictureItem pic = (PictureItem) album.getSerializableExtra("pic");
		// The tapped picture travels to the album screen as the serializable extra "pic".
		assertEquals(pictures.getItem(0).getTitle(), pic.getTitle());

		AtlasDetailActivity detail = Robolectric.buildActivity(AtlasDetailActivity.class, album).setup().get();
		AdapterView<?> gallery = (AdapterView<?>) detail.findViewById(R.id.atlas_detail_activity_gallery);
		idleUntil(() -> gallery.getAdapter() != null);
		// The album shows 3 images under the title 壁纸精选.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals("壁纸精选", ((TextView) detail.findViewById(R.id.atlas_detail_activity_title)).getText().toString());
	}
}
