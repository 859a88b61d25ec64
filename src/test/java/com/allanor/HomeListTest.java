/*
 * Drives the home screen under Robolectric against the local news server from AppTestSupport,
 * checking tabs, row kinds, retry text, pull to refresh, load more and the focus carousel. Each
 * test builds a HomeActivity, then polls with AppTestSupport.waitUntil until a toast, a row count
 * or a view state shows that a background load has ended. The helpers find a section's fragment by
 * its "SectionType" argument and reach the pull-to-refresh list inside it, so rows are read
 * through the adapter rather than from what is laid out. setOnline switches the shadow
 * ConnectivityManager between the network captured in start and none, which is how loads are made
 * to fail.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.activity.HomeActivity;
import com.allanor.activity.SingleArticleActivity;
import com.allanor.base.ADManager;
import com.allanor.base.App;
import com.allanor.model.Item;
import com.allanor.model.SectionType;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-4: home tabs and lists, pull to refresh and load more, the focus carousel on 头条. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

	/**
	 * The shared server: its requests and listParams record what the app asked for, so tests clear
	 * requests just before an action whose report they wait for.
	 */
	private NewsServer server;
	/**
	 * The active network Robolectric provides before any test changes it; setOnline(true) restores
	 * this object, so it must be captured before the first setOnline(false).
	 */
	private NetworkInfo network;

	@Before
	public void start() {
		server = AppTestSupport.server();
		// Set before any activity exists, because the tests count the articles a refresh adds on
		// top of the first load.
		server.holdLaterArticles();
		// Dropping the ADManager singleton lets init load the ads again for this test instead of
		// keeping state from a previous one.
		ADManager.destroyInstance();
		App.getInstance().init(); // as the cover page does: loads the ads
		network = connectivity().getActiveNetworkInfo();
	}

	@Test
	public void homeTabsListSectionsWithRowKindsRetryAndSavedCopy() {
		// Starting offline makes the first automatic refresh fail, so the 头条 fragment shows its
		// retry text before any list exists.
		setOnline(false);
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = first.get();
		// The tab strip's first child holds one view per tab; the first tab is selected on start.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0).isSelected());
		TextView retry = (TextView) fragment(home, SectionType.toutiao).getView().findViewById(R.id.empty_text);
		AppTestSupport.waitUntil("the retry text", retry::isShown);
		// The first child of the pull-to-refresh view is its refresh header; waiting for it to
		// hide means the failed refresh has fully ended before the retry is clicked.
		AppTestSupport.waitUntil("the failed auto refresh", () -> !refreshView(home).getChildAt(0).isShown());
		retry.performClick();
		// The click hides the text at once and starts a load, which fails again while offline, so
		// the text returns.
		assertFalse(retry.isShown());
		AppTestSupport.waitUntil("the retry text again", retry::isShown);
		AppTestSupport.waitUntil("its failed auto refresh", () -> !refreshView(home).getChildAt(0).isShown());

		// online again, a pull brings the list and clears the retry text
		setOnline(true);
		pullDown(refreshView(home));
		// Eight new articles plus the focus header and the list ad give the 10 rows counted later.
		AppTestSupport.waitUntil("the 头条 list", () -> "更新了8篇新文章".equals(toast()));
		assertFalse(retry.isShown());
		ListView list = list(home, SectionType.toutiao);
		// header, then 1010 (one image), 1009 (three images), the list ad at its place 3
		assertEquals("城市绿道二期工程全线贯通", item(list.getAdapter(), 1).getArticleTitle());
		// Adapter position 0 is the focus header, so positions here match list positions.
		assertNotNull(row(list, 1).findViewById(R.id.article_layout));
		assertNull(row(list, 1).findViewById(R.id.article_image_3));
		assertNotNull(row(list, 2).findViewById(R.id.article_image_3));
		assertEquals("夏日特惠：指定商品满百减二十", item(list.getAdapter(), 3).getAd().getTitle());
		assertNull(row(list, 3).findViewById(R.id.article_layout));
		// Cleared so the wait below can only be satisfied by the report this click causes.
		server.requests.clear();
		// The ad row starts a browser on the ad's link instead of an article screen.
		list.performItemClick(row(list, 3), 3, 3);
		assertEquals("http://shop.example/summer", shadowOf(home).getNextStartedActivity().getDataString());
		AppTestSupport.waitUntil("the ad click report", () -> server.requests.contains("/ad/click"));

		// The tab click must update both the app-wide "CurrentSectionType" value and the
		// activity's own.
		tabs.getChildAt(2).performClick();
		assertEquals(SectionType.tupian, App.getInstance().get("CurrentSectionType"));
		assertEquals(SectionType.tupian, home.getCurrentSectionType());
		assertTrue(tabs.getChildAt(2).isSelected());
		// count is -1 while the 图片 fragment has no view, so more than one row means its list
		// arrived.
		AppTestSupport.waitUntil("the 图片 list", () -> count(home, SectionType.tupian) > 1);
		View picture = row(list(home, SectionType.tupian), 1);
		assertEquals("晨光中的古城墙", ((TextView) picture.findViewById(R.id.article_title)).getText().toString());
		// Picture rows use a layout without article_layout, unlike the 头条 rows.
		assertNull(picture.findViewById(R.id.article_layout));
		tabs.getChildAt(0).performClick();
		assertEquals(SectionType.toutiao, home.getCurrentSectionType());
		// Header, eight articles and the list ad: 1 + 8 + 1 = 10.
		AppTestSupport.waitUntil("the 头条 list again", () -> count(home, SectionType.toutiao) == 10);
		// Returning to 头条 keeps the carousel's six pages from the earlier load.
		assertEquals(6, ((ViewPager) home.findViewById(R.id.focus_pager)).getAdapter().getCount());

		// offline again: a new home shows the saved 头条 list, and its failed auto refresh says nothing
		setOnline(false);
		// The first home is torn down so the new one is the only activity, and toasts are reset so
		// assertNull below sees only the new activity's toasts.
		home.finish();
		first.pause().stop().destroy();
		ShadowToast.reset();
		HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Offline, the 10 rows can only come from the copy saved by the earlier load.
		AppTestSupport.waitUntil("the saved list", () -> count(offline, SectionType.toutiao) == 10);
		AppTestSupport.waitUntil("the auto refresh", () -> !refreshView(offline).getChildAt(0).isShown());
		// A failed refresh the app starts by itself shows no toast; compare the user's pull at the
		// end of the next test.
		assertNull(toast());
	}

	@Test
	public void pullRefreshesNewerAndEndOfListLoadsOlder() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the first load (1010 to 1003) refreshes by itself and gets 1012 and 1011
		AppTestSupport.waitUntil("the refresh toast", () -> "更新了2篇新文章".equals(toast()));
		ListView list = list(home, SectionType.toutiao);
		// Position 1, after the header, now holds the newest article from that refresh.
		assertEquals("地铁新线今晨开通试运营", item(list.getAdapter(), 1).getArticleTitle());

		// Reset so the next wait cannot match the earlier refresh toast.
		ShadowToast.reset();
		pullDown(refreshView(home));
		AppTestSupport.waitUntil("no new content", () -> "暂时没有新内容".equals(toast()));
		// A refresh asks only for newer articles, through the sinceid parameter of the latest 头条
		// request.
		assertEquals("20", toutiaoList().get("sinceid"));

		// scrolling to the end loads 1002 and 1001, then finds nothing older
		list.setSelection(list.getCount() - 1);
		AppTestSupport.waitUntil("no more content", () -> "没有更多内容了".equals(toast()));
		// Loading older articles uses the maxid parameter instead.
		assertEquals("9", toutiaoList().get("maxid"));
		ListAdapter rows = list.getAdapter();
		// The older articles are appended at the end, oldest last.
		assertEquals("菜市场智慧化改造试点启动", item(rows, rows.getCount() - 1).getArticleTitle());
		assertEquals("科技馆推出暑期免费体验课", item(rows, rows.getCount() - 2).getArticleTitle());

		// a refresh the user starts reports its error
		list.setSelection(0);
		// The pull gesture is sent only once the list is scrolled back to its first row.
		AppTestSupport.waitUntil("the top", () -> list.getFirstVisiblePosition() == 0);
		setOnline(false);
		pullDown(refreshView(home));
		// Unlike the silent automatic refresh, a refresh the user starts shows a network error
		// toast.
		AppTestSupport.waitUntil("the error toast", () -> "网络异常，请重试！".equals(toast()));
	}

	@Test
	public void focusCarouselLoopsAndOpensItsTargets() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager focus = (ViewPager) home.findViewById(R.id.focus_pager);
		TextView title = (TextView) home.findViewById(R.id.focus_title);
		AppTestSupport.waitUntil("the list and its refresh", () -> "更新了2篇新文章".equals(toast()));
		// 1010, the focus ad at its place 2, 1008, 9001, with a copy of the last and the first at the ends
		assertEquals(6, focus.getAdapter().getCount());
		// Page 0 is the copy of the last item, so the first real page is index 1.
		assertEquals(1, focus.getCurrentItem());
		assertEquals("城市绿道二期工程全线贯通", title.getText().toString());
		ViewGroup dots = (ViewGroup) ((ViewGroup) home.findViewById(R.id.pager_indicator)).getChildAt(0);
		// One dot per pager page, copies included, with the dot of the shown page selected.
		assertEquals(6, dots.getChildCount());
		assertTrue(dots.getChildAt(1).isSelected());
		shownPage(focus).performClick();
		assertOpenedArticle(home, "1010");

		// swiping back from the first page lands on the last one, 9001, which opens the browser
		swipe(home, focus, 150, 4);
		assertEquals("专题：城市更新进行时", title.getText().toString());
		shownPage(focus).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.newsapp.example/special/city.html", browser.getDataString());
		// and swiping on from the last page comes back to the first
		swipe(home, focus, -150, 1);
		assertEquals("城市绿道二期工程全线贯通", title.getText().toString());

		swipe(home, focus, -150, 2);
		assertEquals("新店开业 到店有礼", title.getText().toString());
		server.requests.clear();
		shownPage(focus).performClick();
		// The focus ad on page 2 opens article 1009 rather than a browser, and still reports its
		// click.
		assertOpenedArticle(home, "1009");
		AppTestSupport.waitUntil("the ad click report", () -> server.requests.contains("/ad/click"));
	}

	/** The latest 头条 list request's params: the 草闻 list loads (and loads more) at the same time. */
	private Map<String, String> toutiaoList() {
		// Copied before filtering so the server's own list is left untouched; type "1" marks 头条
		// requests, and get throws if there is none yet.
		List<Map<String, String>> all = new ArrayList<>(server.listParams);
		all.removeIf(p -> !"1".equals(p.get("type")));
		return all.get(all.size() - 1);
	}

	private static void assertOpenedArticle(HomeActivity home, String itemId) {
		// getNextStartedActivity removes the intent it returns, so each call checks a new start.
		assertEquals(SingleArticleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(itemId, App.getInstance().get("CurrentItemId"));
	}

	/** Drags the pager by dx as a finger does and lets it settle, drawing frames, on the given page. */
	private static void swipe(HomeActivity home, ViewPager pager, int dx, int page) {
		// The fake drag only starts the move; the pager settles as frames are drawn.
		pager.beginFakeDrag();
		pager.fakeDragBy(dx);
		pager.endFakeDrag();
		View screen = home.getWindow().getDecorView();
		// A bitmap the size of the window gives draw a target; each poll of waitUntil draws a
		// frame until the pager rests on the wanted page.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		AppTestSupport.waitUntil("page " + page, () -> {
			screen.draw(canvas);
			return pager.getCurrentItem() == page && shownPage(pager) != null;
		});
	}

	/**
	 * A page counts as shown when its left edge equals the pager's scroll offset, so mid-scroll
	 * this returns null.
	 */
	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static void pullDown(PullToRefreshListView view) {
		// All events share one downTime t and are 50 ms apart.
		long t = SystemClock.uptimeMillis();
		// Down at y 20, moves to 80 and 300, up at 300: a 280 px downward pull at x 100.
		int[] ys = { 20, 80, 300, 300 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	private static String toast() {
		// The text is read from the toast's own view; null when no toast was shown since the last
		// reset.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void setOnline(boolean online) {
		// null makes getActiveNetworkInfo report no network.
		shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
	}

	private static Fragment fragment(HomeActivity home, SectionType type) {
		// getFragments may hold null entries; the enum argument is compared by identity.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getArguments() != null && f.getArguments().getSerializable("SectionType") == type) {
				return f;
			}
		}
		return null;
	}

	private static PullToRefreshListView refreshView(HomeActivity home) {
		// Assumes the 头条 fragment already has its view.
		return (PullToRefreshListView) fragment(home, SectionType.toutiao).getView().findViewById(R.id.item_list);
	}

	private static ListView list(HomeActivity home, SectionType type) {
		Fragment f = fragment(home, type);
		// null while the fragment or its view is missing, which count turns into -1.
		return f == null || f.getView() == null ? null
				: ((PullToRefreshListView) f.getView().findViewById(R.id.item_list)).getRefreshableView();
	}

	/** The rows of a section's list, the focus header included; -1 while the list is not there. */
	private static int count(HomeActivity home, SectionType type) {
		ListView list = list(home, type);
		return list == null ? -1 : list.getCount();
	}

	private static Item item(ListAdapter rows, int position) {
		// Ad rows are Items too, holding the ad through getAd.
		return (Item) rows.getItem(position);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row without a recycled view, so the result does not depend on what is on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}
}
