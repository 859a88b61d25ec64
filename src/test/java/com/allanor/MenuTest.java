/*
 * Robolectric tests of the home screen's side menu and what its three rows lead to: opening and
 * closing the menu, the messages screen with its saved fallback, and the offline download with its
 * progress row and notification. Each test first calls AppTestSupport.server(), builds activities
 * with Robolectric and follows the intents they start, polling through AppTestSupport.waitUntil
 * for work done off the main thread. Toasts, the notification manager and the server's recorded
 * request parameters are read as state shared with the app. offline() moves the HTTP proxy to a
 * closed port for the length of one block, so the same app code runs without a network.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.activity.HomeActivity;
import com.allanor.activity.MsgActivity;
import com.allanor.activity.SettingActivity;
import com.allanor.activity.SingleArticleActivity;
import com.allanor.base.FileCache;
import com.allanor.model.Item;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.util.IntentUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-13: the side menu, its messages screen and its offline download. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The menu starts closed, and the left button opens it showing three rows in a fixed order.
	 * Back then closes the menu first. Only a second back, with the menu closed, shows the exit
	 * hint.
	 */
	@Test
	public void leftButtonAndMenuKeyOpenMenuAndBackClosesItFirst() {
		HomeActivity home = home();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.left_button).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		ListView rows = menuRows(home);
		assertTrue(rows.isShown());
		String[] titles = { "消息", "设置", "离线下载" };
		for (int i = 0; i < titles.length; i++) {
			// Rows are read by child index, which holds only because home() waited until all three
			// row views exist.
			assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.slidingmenu_title)).getText());
		}
		assertEquals("新浪微博登录", ((TextView) home.findViewById(R.id.account_name)).getText().toString());
		// The position passed, 1, selects the second row; the view argument is that row's own
		// view.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.onBackPressed();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		// A null latest toast proves the first back only closed the menu and showed no exit hint.
		assertNull(ShadowToast.getTextOfLatestToast());
		home.onBackPressed();
		assertEquals("再次按返回键退出", ShadowToast.getTextOfLatestToast());

		// A full menu key press needs both the down and the up event before the menu opens.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(home.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void messagesRowListsPushMessagesAndTapOpensArticle() {
		HomeActivity home = home();
		ListView rows = openMenu(home);
		// The started intent is passed on to buildActivity, so the built MsgActivity receives the
		// same extras a real start would give it.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), intent.getComponent().getClassName());
		MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
		ListView list = msgList(msgs);
		AppTestSupport.waitUntil("the messages", () -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("地铁新线今晨开通试运营", ((TextView) first.findViewById(R.id.title)).getText().toString());

		// Tapping a message opens its article. The server's last parameters for the detail path
		// show which statusid was asked for.
		list.performItemClick(first, 0, 0);
		intent = shadowOf(msgs).getNextStartedActivity();
		assertEquals(SingleArticleActivity.class.getName(), intent.getComponent().getClassName());
		SingleArticleActivity article = Robolectric.buildActivity(SingleArticleActivity.class, intent).setup().get();
		AppTestSupport.waitUntil("the article", () -> article.getSupportFragmentManager().findFragmentById(R.id.content) != null);
		// lastParams is keyed by request path and holds the parameters of the latest call to that
		// path.
		assertEquals("1012", AppTestSupport.server().lastParams.get("/i/nstatuses/detail.json").get("statusid"));
	}

	@Test
	public void messagesFallBackToSavedListAndShowErrorWithoutOne() {
		// The server is set up before offline() reads http.proxyPort, so the value it restores
		// afterwards is the one this setup left.
		AppTestSupport.server();
		// nothing saved yet and no network: the error (retry) text
		MsgActivity msgs = offline(() -> {
			MsgActivity m = Robolectric.buildActivity(MsgActivity.class).setup().get();
			AppTestSupport.waitUntil("the error", () -> m.findViewById(R.id.empty_text).isShown());
			return m;
		});
		// With no saved list and no network, the list stays empty and only the error text shows.
		assertEquals(0, msgList(msgs).getAdapter().getCount());
		// retry with the network: listed and saved
		msgs.findViewById(R.id.empty_text).performClick();
		AppTestSupport.waitUntil("the messages", () -> msgList(msgs).getAdapter().getCount() == 3);
		assertFalse(msgs.findViewById(R.id.empty_view).isShown());
		// network gone again: the saved list
		offline(() -> {
			MsgActivity m = Robolectric.buildActivity(MsgActivity.class).setup().get();
			AppTestSupport.waitUntil("the saved messages", () -> msgList(m).getAdapter().getCount() == 3);
			return m;
		});
	}

	@Test
	public void offlineDownloadShowsProgressSavesArticlesAndUpdatesHome() {
		HomeActivity home = home();
		// the 头条 and 草闻 lists loaded and refreshed: a refresh ending later saves its list over the download's
		AppTestSupport.waitUntil("the home lists", () -> firstArticle(home) != null && refreshed(home, 0) && refreshed(home, 1));
		// Before the download, the first home article has no content of its own.
		assertNull(firstArticle(home).getArticleContent());
		ListView rows = openMenu(home);
		// The row's description view is captured before the click, so the same view is polled for
		// progress until the end.
		TextView progress = (TextView) rows.getChildAt(2).findViewById(R.id.slidingmenu_desc);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		// The click sets the row to 2% at once, and notification id 1 carries the same progress of
		// 2 along with its cancel hint.
		assertEquals("2%", progress.getText().toString());
		Notification n = notifications(home).getNotification(1);
		assertEquals(2, n.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals("点击取消下载", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Each poll records the row's shown percentage, for example "40%" becomes 40, until the
		// completion toast appears.
		List<Integer> seen = new ArrayList<>();
		AppTestSupport.waitUntil("the download", () -> {
			if (progress.isShown()) {
				seen.add(Integer.valueOf(progress.getText().toString().replace("%", "")));
			}
			return ShadowToast.showedToast("离线下载完成");
		});
		// The recorded values must never drop and never pass 100. For example [2, 40, 40, 100]
		// passes, while [2, 50, 30] fails with the list as the message.
		for (int i = 1; i < seen.size(); i++) {
			assertTrue(seen.toString(), seen.get(i) >= seen.get(i - 1) && seen.get(i) <= 100);
		}
		// When the download completes, the row text is hidden and notification 1 is cancelled.
		assertFalse(progress.isShown());
		assertNull(notifications(home).getNotification(1));
		// both sections saved beyond one page (8), each article's content with them
		for (SectionType type : new SectionType[] { SectionType.toutiao, SectionType.caowen }) {
			SectionData saved = FileCache.loadSectionData(type, home);
			// More than 8 items in 头条 means more than one page was saved; 草闻 needs more than 2.
			// Every saved item must also have content with a paragraph tag.
			assertTrue(saved.getItemCount() > (type == SectionType.toutiao ? 8 : 2));
			for (Item item : saved.getItems()) {
				assertTrue(FileCache.readArticleContent(item).contains("<p>"));
			}
		}
		// the home list now holds the downloaded items, content and all
		assertTrue(firstArticle(home).getArticleContent().contains("<p>"));

		// a focus item's article opens with the network off (the call a focus tap makes)
		offline(() -> {
			// This is the call a focus tap makes. The article page must load the saved content
			// into its WebView through loadDataWithBaseURL while the network is off.
			IntentUtils.startSingleArticleActivity(home, SectionType.toutiao, "1010");
			SingleArticleActivity article = Robolectric
					.buildActivity(SingleArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			AppTestSupport.waitUntil("the offline article", () -> {
				WebView web = (WebView) article.findViewById(R.id.webview);
				return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
						&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("城市绿道二期工程昨日全线贯通");
			});
			return article;
		});
	}

	/**
	 * contentIntent.send() fires what a tap on the notification would. Cancelling must reset the
	 * row without the completion toast, and a later download must start again from 2%.
	 */
	@Test
	public void tappingTheNotificationCancelsTheDownloadAndResetsTheRow() throws Exception {
		HomeActivity home = home();
		ListView rows = openMenu(home);
		TextView progress = (TextView) rows.getChildAt(2).findViewById(R.id.slidingmenu_desc);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertTrue(progress.isShown());
		notifications(home).getNotification(1).contentIntent.send();
		// (a download left to finish would reset the row only with its toast)
		AppTestSupport.waitUntil("the reset row", () -> !progress.isShown());
		assertNull(notifications(home).getNotification(1));
		assertFalse(ShadowToast.showedToast("离线下载完成"));
		// a new download starts and runs to its end
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertEquals("2%", progress.getText().toString());
		AppTestSupport.waitUntil("the download", () -> ShadowToast.showedToast("离线下载完成"));
	}

	/**
	 * The server is set up before HomeActivity is built. The wait ends only when the menu list
	 * holds three child views, which the row lookups by index need.
	 */
	private static HomeActivity home() {
		AppTestSupport.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppTestSupport.waitUntil("the menu rows", () -> menuRows(home).getChildCount() == 3);
		return home;
	}

	private static ListView openMenu(HomeActivity home) {
		// Clicking the left button opens the menu, and the menu's row list is returned.
		home.findViewById(R.id.left_button).performClick();
		return menuRows(home);
	}

	private static ListView menuRows(HomeActivity home) {
		return (ListView) home.findViewById(R.id.slidingmenu_body);
	}

	private static ListView msgList(MsgActivity msgs) {
		// The pull-to-refresh view wraps a plain ListView, and the message rows live in that inner
		// list's adapter.
		return ((PullToRefreshListView) msgs.findViewById(R.id.item_list)).getRefreshableView();
	}

	private static ShadowNotificationManager notifications(Context context) {
		// The shadow of the system notification manager lets tests read and check notifications by
		// id.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Pager fragments are found by the tag FragmentPagerAdapter gives them, "android:switcher:"
	 * plus the pager id and the page. Page 0 is the 头条 list and page 1 the 草闻 list.
	 */
	private static PullToRefreshListView section(HomeActivity home, int page) {
		return (PullToRefreshListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.item_list);
	}

	/** A home section's list loaded and its auto refresh (header shown) over. */
	private static boolean refreshed(HomeActivity home, int page) {
		// getCount includes header views, so more than one entry is required. The pull-to-refresh
		// view's first child going GONE marks the refresh as finished.
		return section(home, page).getRefreshableView().getCount() > 1 && section(home, page).getChildAt(0).getVisibility() == View.GONE;
	}

	/** The first article row of the 头条 list, or null before it loads. */
	private static Item firstArticle(HomeActivity home) {
		// The scan starts after the header views and skips rows that are not Items and items with
		// an ad set. It returns null while no article row exists.
		ListView list = section(home, 0).getRefreshableView();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Item && ((Item) row).getAd() == null) {
				return (Item) row;
			}
		}
		return null;
	}

	/** Runs with the network off: the proxy pointed at a closed port, then restored. */
	private static <T> T offline(java.util.function.Supplier<T> run) {
		// The current proxy port is kept so the finally block can put it back.
		String port = System.getProperty("http.proxyPort");
		// ServerSocket(0) binds a free port and is closed when the try block ends. Requests sent
		// through that port as a proxy are then refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The finally block restores the port even when the block fails an assertion, so later
		// tests run online.
		try {
			return run.get();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
