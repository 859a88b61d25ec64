/*
 * Exercises the article screen against the shared test server. One test reaches it from a tapped
 * home row; the others open it directly by putting a SectionData and a start position into App's
 * store, as open() does. The helpers page, html and badge wait on the main looper for the fragment
 * and its WebView load, and CommentTest uses them too. Network loss is simulated by clearing the
 * shadow ConnectivityManager's active network and restoring it later.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allanor.activity.ArticleActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.model.Item;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.service.DataService;
import com.allanor.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 8: reading an article, and the article's "more" popup. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	@Test
	public void tappedRowOpensArticleSwipesThroughSectionAndBackSavesIt() throws Exception {
		AppTestSupport.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// row() is polled because the home list fills after its background load.
		AppTestSupport.waitUntil("the home list", () -> row(home, "1010") > 0);
		ListView list = list(home.getWindow().getDecorView());
		int row = row(home, "1010");
		// The click gets a view the adapter builds for that row, and row indices count the header
		// as the ListView does.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		// Robolectric does not launch the started activity, so its Intent is taken from the shadow
		// and built by hand.
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<ArticleActivity> opened = Robolectric.buildActivity(ArticleActivity.class, intent).setup();
		// The pager opens at the tapped item's position in the section, and that position is
		// checked again after recreate.
		int pos = ((ViewPager) opened.get().findViewById(R.id.pager)).getCurrentItem();
		assertTrue(html(opened.get(), pos).contains("<h1>城市绿道二期工程全线贯通</h1>"));
		// turning the phone shows the same article again
		ArticleActivity a = opened.recreate().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(pos, pager.getCurrentItem());
		// list items carry no content: the page fetches it and renders basic.html
		String html = html(a, pos);
		assertTrue(html, html.contains("<h1>城市绿道二期工程全线贯通</h1>") && html.contains("<span>示例日报</span>")
				&& html.contains("城市绿道二期工程昨日全线贯通") && html.contains("查看原文"));
		// 14 is 1010's comment count on the server.
		assertEquals("14", badge(a));

		// A negative dx drags left from x 280, which moves to the next article.
		swipe(a, -200);
		AppTestSupport.waitUntil("the next page", () -> pager.getCurrentItem() == pos + 1);
		assertEquals("2", badge(a));
		// From the last page, a further swipe left has no page to go to, so a toast is shown
		// instead.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		swipe(a, -200);
		assertEquals("已经到最后一篇，返回查看更多", ShadowToast.getTextOfLatestToast());
		pager.setCurrentItem(0);
		swipe(a, 200);
		assertEquals("已经到第一篇，返回查看更多", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
		// waitUntil polls the file cache until both the first article and the one swiped to are
		// saved as read.
		AppTestSupport.waitUntil("the saved section", () -> {
			SectionData saved = FileCache.loadSectionData(SectionType.toutiao, a);
			return saved != null && saved.getItem(pos).isRead() && saved.getItem(pos + 1).isRead();
		});
	}

	@Test
	public void contentFetchedWhenMissingOrUpdatedWithRetryAndBadgeText() throws Exception {
		List<Item> items = serverItems("1008", "1007", "1006", "1005");
		items.get(0).setCommentNum(0);
		items.get(1).setArticleContent("<p>本地正文</p>");
		items.get(1).setCommentNum(9);
		items.get(2).setArticleContent("<p>旧正文</p>");
		items.get(2).setUpdate(true);
		items.get(2).setCommentNum(10000);
		items.get(3).setCommentNum(12345);
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, page 0's fetch fails and its retry text appears.
		shadowOf(cm).setActiveNetworkInfo(null);
		ArticleActivity a = open(items, 0);
		View retry = page(a, 0).findViewById(R.id.empty_text);
		AppTestSupport.waitUntil("the retry text", () -> retry.getVisibility() == View.VISIBLE);
		assertEquals("", badge(a));
		// content at hand and not updated: shown without a fetch
		assertTrue(html(a, 1).contains("<p>本地正文</p>"));

		// an updated article saved for offline reading is read from its saved copy
		FileCache.saveArticleContent(items.get(2), "<p>离线正文</p>");
		assertEquals("<p>离线正文</p>", DataService.getLatestArticleContent(items.get(2)));

		// The network is restored before the retry tap, so the same page now loads.
		shadowOf(cm).setActiveNetworkInfo(network);
		retry.performClick();
		assertTrue(html(a, 0).contains("新图书馆开馆首日"));
		assertEquals(View.GONE, page(a, 0).findViewById(R.id.empty_view).getVisibility());

		// the home list's refresh lands meanwhile: the pages and the buttons keep to the same articles
		((SectionData) App.getInstance().get("CurrentSectionData")).addNewItems(serverItems("1010"), 20);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		assertEquals("9", badge(a));
		// marked updated: fetched again although it has content
		String updated = html(a, 2);
		assertTrue(updated, updated.contains("夜间公交线路由八条") && !updated.contains("旧正文"));
		pager.setCurrentItem(2);
		assertEquals("10000", badge(a));
		pager.setCurrentItem(3);
		// 12345 is shown in ten-thousands with one decimal.
		assertEquals("1.2W", badge(a));
	}

	@Test
	public void morePopupCopiesLinkOpensBrowserAndSetsFontAndBrightness() throws Exception {
		ArticleActivity a = open(serverItems("1009"), 0);
		WebView web = (WebView) page(a, 0).findViewById(R.id.webview);
		// Waits until the page has its HTML before the popup is used.
		html(a, 0);
		String link = "http://www.newsapp.example/a/1009.html";

		PopupWindow popup = more(a);
		// The cover view shows while the popup is open and hides when a menu item closes it.
		assertEquals(View.VISIBLE, a.findViewById(R.id.cover_view).getVisibility());
		popup.getContentView().findViewById(R.id.menu_url).performClick();
		assertFalse(popup.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.cover_view).getVisibility());
		assertEquals(link, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());

		more(a).getContentView().findViewById(R.id.menu_browser).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());

		more(a).getContentView().findViewById(R.id.menu_adjust_font_bright).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		CheckBox big = (CheckBox) dialog.findViewById(R.id.font_big);
		CheckBox normal = (CheckBox) dialog.findViewById(R.id.font_normal);
		assertTrue(normal.isChecked());
		big.performClick();
		assertTrue(big.isChecked() && !normal.isChecked());
		// Font sizes are 0 small, 1 normal (the default) and 2 big; the same number is stored in
		// article_font_size and passed to the page's setFontSize.
		assertEquals(2, PreferenceUtils.getIntPreference("article_font_size", 1, a));
		assertEquals("javascript: setFontSize(2)", shadowOf(web).getLastLoadedUrl());
		dialog.findViewById(R.id.font_small).performClick();
		assertEquals("javascript: setFontSize(0)", shadowOf(web).getLastLoadedUrl());

		// leaving "follow the system" applies the stored level, dragging applies the new one
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.bright_seekbar);
		// The bar starts disabled while the dialog follows the system brightness.
		assertFalse(bar.isEnabled());
		dialog.findViewById(R.id.system_bright_check).performClick();
		assertTrue(bar.isEnabled());
		assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		bar.setProgress(40);
		// Step 40 gives level 0.5 here, and a stored 0.7 later opens at step 60. Both pairs fit
		// step = level × 100 − 10, so 0.2 sits at step 10.
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);

		// a stored level opens the dialog at its own step
		PreferenceUtils.saveFloatPreference("bright_level", 0.7f, a);
		more(a).getContentView().findViewById(R.id.menu_adjust_font_bright).performClick();
		assertEquals(60, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.bright_seekbar)).getProgress());
	}

	/** Items of 头条 as the server lists them (no content), in the given order. */
	static List<Item> serverItems(String... ids) throws Exception {
		// Fetches the first page, then the page after its last item's cursor, and picks items by
		// id in the order asked. The size check fails if an id is on neither page.
		AppTestSupport.server();
		List<Item> all = new ArrayList<Item>(DataService.getItemList(SectionType.toutiao, null, null));
		all.addAll(DataService.getItemList(SectionType.toutiao, all.get(all.size() - 1).getCursorId(), null));
		List<Item> items = new ArrayList<Item>();
		for (String id : ids) {
			for (Item item : all) {
				if (item.getItemId().equals(id)) {
					items.add(item);
				}
			}
		}
		assertEquals(ids.length, items.size());
		return items;
	}

	/** Opens ArticleActivity as a tapped row does (IntentUtils.startArticleActivity). */
	static ArticleActivity open(List<Item> items, int position) {
		// Fills App's store with a fresh 头条 SectionData and the start position, which the activity
		// reads when it is created. The items go into a new list, so the caller's list is not the
		// one the activity holds.
		SectionData data = new SectionData();
		data.setSectionType(SectionType.toutiao);
		data.setItems(new ArrayList<Item>(items));
		App.getInstance().put("CurrentSectionData", data);
		App.getInstance().put(App.KEY_CURRENT_POSITION, position);
		return Robolectric.buildActivity(ArticleActivity.class).setup().get();
	}

	/** The root view of page n's ArticleFragment (the article above its comments). */
	static View page(ArticleActivity a, int n) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Waits for the pager's adapter before asking it for page n.
		AppTestSupport.waitUntil("page " + n, () -> pager.getAdapter() != null);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, n)).getView();
	}

	/** The page the WebView of page n was given, once it has one. */
	static String html(ArticleActivity a, int n) {
		WebView web = (WebView) page(a, n).findViewById(R.id.webview);
		// The article is rendered through loadDataWithBaseURL, so the HTML is that call's data.
		AppTestSupport.waitUntil("the article page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static String badge(ArticleActivity a) {
		return ((TextView) a.findViewById(R.id.comment_text)).getText().toString();
	}

	private static PopupWindow more(ArticleActivity a) {
		a.findViewById(R.id.btn_more).performClick();
		PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static void swipe(ArticleActivity a, float dx) {
		// A down, ten moves 10 ms apart and an up, all at y 200. A dx of -200 runs from x 280 to
		// 80, and a dx of 200 runs from x 40 to 240.
		long t = SystemClock.uptimeMillis();
		float x = dx < 0 ? 280 : 40;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		for (int i = 1; i <= 10; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, 200, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, 200, 0));
	}

	/** The home list's row (header included) that shows the item, or -1. */
	private static int row(HomeActivity home, String id) {
		ListView list = list(home.getWindow().getDecorView());
		// Also gives -1 while no shown list exists yet.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof Item && id.equals(((Item) o).getItemId())) {
				return i;
			}
		}
		return -1;
	}

	/** The list of the tab on show. */
	private static ListView list(View v) {
		// Depth-first; only a shown list counts, so the lists of hidden tabs are skipped.
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}
}
