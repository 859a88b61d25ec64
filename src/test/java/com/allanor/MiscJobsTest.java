/*
 * Robolectric tests of the upgrade check and install, single article loading (including from push
 * and offline), favourites, the exit cleanup, analytics batching and resending, the network test
 * and the network monitor. The tests drive the real activities, services and singletons against
 * the server from AppTestSupport.server(). They count its recorded request paths and scan its
 * analytics bodies. They switch the network off and on through the shadow ConnectivityManager's
 * active network info. Dialog button handlers and broadcasts run on the main looper, so the
 * helpers idle it after each click or send. Several tests close or reuse static state (the
 * database, App values, Analytics), which is why some tests reset it first.
 */
package com.allanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.activity.CoverPageActivity;
import com.allanor.activity.FavoriteActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.activity.SingleArticleActivity;
import com.allanor.activity.manager.NetworkMonitor;
import com.allanor.activity.manager.UpdateService;
import com.allanor.analytics.Analytics;
import com.allanor.analytics.AnalyticsStore;
import com.allanor.api.WeiboHelper;
import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.base.ImageCache;
import com.allanor.dao.DBOpenHelper;
import com.allanor.model.Item;
import com.allanor.model.ItemType;
import com.allanor.model.SectionType;
import com.allanor.service.DataService;
import com.allanor.service.FavoriteItemService;
import com.allanor.upgrade.AppUpgrade;
import com.allanor.upgrade.CheckUpgradeThread;
import com.allanor.util.HttpClient;
import com.allanor.util.IntentUtils;
import com.allanor.util.PreferenceUtils;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import newsserver.NewsServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 17-22: upgrade check, single article and push, favourites, exit (with analytics), the
 * network monitor and the network test.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

	/**
	 * Request paths counted on the server: the version check and the APK download.
	 */
	private static final String VERSION = "/i/views/version.json";
	private static final String APK = "/files/newsapp-1.1.0.apk";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void homeOffersTheUpgradeDownloadsAndInstallsIt() {
		NewsServer s = AppTestSupport.server();
		App app = App.getInstance();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Passing null accepts any showing dialog, here the upgrade offer the new HomeActivity
		// brings up.
		AlertDialog dialog = nextDialog(null);
		assertEquals("版本号：1.1.0   文件大小：1.2MB\n新增离线下载进度提示，修复若干问题。",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The positive button starts the download. The install intent is started from the
		// application context, so it is read from the app's shadow.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		AppTestSupport.waitUntil("the install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
		File apk = installed(shadowOf(app).getNextStartedActivity());
		// getApkUpgradeDirectory returns a path ending in a separator, which is why the separator
		// is appended to the parent before comparing.
		assertEquals(FileCache.getApkUpgradeDirectory(app), apk.getParent() + File.separator);
		assertTrue(apk.length() > 0);

		// an APK already downloaded is installed straight away
		int downloads = count(s, APK);
		AppUpgrade.manualUpgrade(home);
		// nextDialog(dialog) waits for a dialog other than the first one, so a stale dialog cannot
		// pass.
		click(nextDialog(dialog), DialogInterface.BUTTON_POSITIVE);
		assertEquals(apk, installed(shadowOf(app).getNextStartedActivity()));
		assertEquals(downloads, count(s, APK));
	}

	@Test
	public void upgradeCheckOncePerRunQuietADayAfterLaterNeverAfterDontShow() {
		NewsServer s = AppTestSupport.server();
		App app = App.getInstance();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog dialog = nextDialog(null);
		// The number of version checks made so far is kept as the baseline. A second HomeActivity
		// must not add a check within the same run.
		int checks = count(s, VERSION);
		Robolectric.buildActivity(HomeActivity.class).setup();
		long t = System.currentTimeMillis();
		// About one second of wall time is allowed to pass, so a check started on another thread
		// would have time to reach the server.
		AppTestSupport.waitUntil("a second", () -> System.currentTimeMillis() > t + 1000);
		assertEquals("once per run", checks, count(s, VERSION));

		click(dialog, DialogInterface.BUTTON_NEGATIVE); // later
		// run() is called directly, so each check finishes on the test thread before its request
		// is counted.
		new CheckUpgradeThread(home, false).run();
		assertEquals("not within 24 h of later", checks, count(s, VERSION));
		// The notify time is set 24 hours plus 60,000 ms in the past, so more than a day has
		// passed since "later" and the next automatic check goes out.
		PreferenceUtils.saveLongPreference("app_update_notify_time", System.currentTimeMillis() - DAY - 60000, app);
		new CheckUpgradeThread(home, false).run();
		assertEquals(checks + 1, count(s, VERSION));
		dialog = nextDialog(dialog);
		click(dialog, DialogInterface.BUTTON_NEUTRAL); // don't show
		new CheckUpgradeThread(home, false).run();
		assertEquals("never after don't show", checks + 1, count(s, VERSION));
		// The true argument marks a manual check. It reaches the server even after "don't show".
		new CheckUpgradeThread(home, true).run(); // a manual check still asks
		assertEquals(checks + 2, count(s, VERSION));
		nextDialog(dialog);

		// The run flag is cleared and auto_check_update is turned off. checkUpgrade must then not
		// set the flag again, which means no check was started.
		app.remove("AppUpgradeChecked");
		PreferenceUtils.saveBoolPreference("auto_check_update", false, app);
		AppUpgrade.checkUpgrade(home);
		assertNull(app.get("AppUpgradeChecked"));
	}

	@Test
	public void singleArticleLoadsByIdFallsBackToTheSavedItemRetriesAndFromPushGoesHome() {
		AppTestSupport.server();
		App app = App.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The activity is opened by id through IntentUtils, and the server's recorded statusid
		// confirms the id that was fetched.
		IntentUtils.startSingleArticleActivity(home, SectionType.toutiao, "1009");
		SingleArticleActivity article = Robolectric
				.buildActivity(SingleArticleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		AppTestSupport.waitUntil("the article", () -> shown(article));
		assertEquals("1009", AppTestSupport.server().lastParams.get("/i/nstatuses/detail.json").get("statusid"));
		assertEquals("2", ((TextView) article.findViewById(R.id.comment_text)).getText().toString());

		// The network is turned off. Item 1009, already fetched once, must still show from what
		// was saved, while 1008, never fetched, must show the retry text.
		shadowOf(cm).setActiveNetworkInfo(null);
		IntentUtils.startSingleArticleActivityFromPush(app, SectionType.toutiao, "1009");
		SingleArticleActivity saved = Robolectric
				.buildActivity(SingleArticleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		AppTestSupport.waitUntil("the saved item", () -> shown(saved));

		IntentUtils.startSingleArticleActivityFromPush(app, SectionType.toutiao, "1008");
		SingleArticleActivity push = Robolectric
				.buildActivity(SingleArticleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		View retry = push.findViewById(R.id.empty_text);
		AppTestSupport.waitUntil("the retry text", () -> retry.getVisibility() == View.VISIBLE);
		// Turning the network back on before clicking retry lets the second attempt succeed.
		shadowOf(cm).setActiveNetworkInfo(online);
		retry.performClick();
		AppTestSupport.waitUntil("the article after retry", () -> shown(push));
		// An article opened from a push finishes on back and starts HomeActivity in its place.
		push.findViewById(R.id.btn_back).performClick();
		assertTrue(push.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouritesListNewestFirstDropUnfavouredOnResumeAndShareThroughLogin() throws Exception {
		AppTestSupport.server();
		App app = App.getInstance();
		DBOpenHelper.closeDB(); // the database of an earlier test's app
		// With no stored login, sharing at the end must first ask the user to log in.
		WeiboHelper.clear(app);
		FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		AppTestSupport.waitUntil("the empty view", () -> find(empty.getWindow().getDecorView(),
				v -> v instanceof TextView && "还没有收藏的文章".equals(((TextView) v).getText().toString())) != null);

		// The items are favourited as 1009, 1007, 1008 with 5 ms between them, so each has a later
		// time than the one before. Newest first then gives [1008, 1007, 1009].
		for (String id : new String[] { "1009", "1007", "1008" }) {
			FavoriteItemService.asyncFavoriteItem(DataService.getItem(SectionType.toutiao, id));
			// Each save is awaited before the next starts, so the asynchronous writes cannot land
			// out of order.
			AppTestSupport.waitUntil("saved", () -> ids(FavoriteItemService.getFirstItemList()).contains(id));
			Thread.sleep(5);
		}
		IntentUtils.startFavoriteActivity(empty);
		ActivityController<FavoriteActivity> favourites = Robolectric
				.buildActivity(FavoriteActivity.class, shadowOf(empty).getNextStartedActivity()).setup();
		FavoriteActivity fav = favourites.get();
		AppTestSupport.waitUntil("the list", () -> rows(fav).size() == 3);
		assertEquals("[1008, 1007, 1009]", ids(rows(fav)).toString());

		// The middle row, 1007, is unfavourited elsewhere. Pausing and resuming the page must drop
		// it from the list.
		FavoriteItemService.asyncUnFavoriteItem(rows(fav).get(1));
		AppTestSupport.waitUntil("removed", () -> FavoriteItemService.getFirstItemList().size() == 2);
		favourites.pause().resume();
		assertEquals("[1008, 1009]", ids(rows(fav)).toString());

		Item item = rows(fav).get(0);
		FavoriteItemService.asyncShareFavoritedItem(item, fav);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您需要登录新浪微博", ((TextView) login.findViewById(android.R.id.message)).getText().toString());
		click(login, DialogInterface.BUTTON_POSITIVE);
		// The login dialog's positive button leads to a post. StatusesAPI.posted must then hold a
		// text starting with the title, a space and the link.
		AppTestSupport.waitUntil("the shared status", () -> StatusesAPI.posted.stream()
				.anyMatch(p -> String.valueOf(p.get("text")).startsWith(item.getArticleTitle() + " " + item.getArticleLink())));
	}

	@Test
	public void favouritesComeNewestFirstTwentyAtATime() throws Exception {
		DBOpenHelper.closeDB();
		// 21 items f0 to f20 are saved 3 ms apart, so each has a distinct, later time.
		for (int k = 0; k < 21; k++) {
			Item item = new Item();
			item.setItemId("f" + k);
			item.setItemType(ItemType.ARTICLE);
			FavoriteItemService.asyncFavoriteItem(item);
			Thread.sleep(3);
		}
		// The wait ends when the list read with argument 20 holds exactly the one remaining item,
		// which means all 21 writes are done.
		AppTestSupport.waitUntil("21 saved", () -> FavoriteItemService.getNextItemList(20).size() == 1);
		List<Item> first = FavoriteItemService.getFirstItemList();
		assertEquals(20, first.size());
		// The first page holds 20 items with the newest, f20, on top. The oldest, f0, is the only
		// item read with argument 20.
		assertEquals("f20", first.get(0).getItemId());
		assertEquals("f0", FavoriteItemService.getNextItemList(20).get(0).getItemId());
	}

	@Test
	public void secondBackWithinTwoSecondsExitsAndCleansUp() throws Exception {
		NewsServer s = AppTestSupport.server();
		App app = App.getInstance();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The database handle is taken now so its closing can be checked after exit.
		SQLiteDatabase db = DBOpenHelper.getDB(app);
		ImageCache.getInstance().saveToDisk("http://img.example/old.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertNotNull(ImageCache.getInstance().getBitmapFromDisk("http://img.example/old.png"));
		// The viewed item is held in Analytics until exit, which must send it.
		Analytics.getInstance().addViewedItem(SectionType.toutiao, "exit-1");

		home.onBackPressed();
		assertEquals("再次按返回键退出", ShadowToast.getTextOfLatestToast());
		// 2100 ms is past the two-second window, so the second back shows the hint again; two
		// toasts in total. The third back, within the window, finishes the activity.
		Thread.sleep(2100);
		home.onBackPressed(); // too late: only the hint again
		assertFalse(home.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// Exit closes the database, removes the CurrentSectionType value, drops the in-memory
		// image and sends the held analytics.
		assertFalse(db.isOpen());
		assertNull(app.get("CurrentSectionType"));
		assertNull(ImageCache.getInstance().getBitmapFromMemory("http://img.example/old.png"));
		AppTestSupport.waitUntil("the held analytics", () -> sent(s, "exit-1") != null);

		// The image is dated 8 days back, and an article file and an item file 8 days old are
		// created, along with an item file 6 days old. The service must delete the 8-day files and
		// keep the 6-day one, so its age cutoff lies between 6 and 8 days.
		File oldImage = ImageCache.getInstance().getFileForKey("http://img.example/old.png");
		File oldArticle = file(FileCache.getArticleDataDirectory(app), 8);
		File oldItem = file(FileCache.getItemDirectory(app), 8);
		File recent = file(FileCache.getItemDirectory(app), 6);
		oldImage.setLastModified(System.currentTimeMillis() - 8 * DAY);
		// Exit starts UpdateService. It is run by hand here with flags 0 and start id 1.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		AppTestSupport.waitUntil("old files dropped", () -> !oldImage.exists() && !oldArticle.exists() && !oldItem.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void analyticsSendsEveryTenStoresAFailedSendAndResendsItAtNextStart() throws Exception {
		NewsServer s = AppTestSupport.server();
		App app = App.getInstance();
		// Whatever earlier tests left is flushed first, so the batch below holds only these ten
		// items.
		Analytics.getInstance().onAppQuit(); // sends what earlier tests left
		// Adding the tenth item sends the batch. Its body is a JSON array of exactly 10 entries.
		for (int k = 0; k < 10; k++) {
			Analytics.getInstance().addViewedItem(SectionType.toutiao, "batch-" + k);
		}
		AppTestSupport.waitUntil("the batch", () -> sent(s, "batch-9") != null);
		assertEquals(10, new JSONArray(sent(s, "batch-9")).length());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no network, quitting cannot send, so the single item is stored as one log file.
		// Turning the network back on alone does not send it.
		shadowOf(cm).setActiveNetworkInfo(null);
		Analytics.getInstance().addViewedItem(SectionType.toutiao, "stored-1");
		Analytics.getInstance().onAppQuit();
		AppTestSupport.waitUntil("the stored log", () -> logs() == 1);
		shadowOf(cm).setActiveNetworkInfo(online);
		assertNull(sent(s, "stored-1"));

		// Starting CoverPageActivity resends the stored log and deletes it, so the count of log
		// files returns to 0.
		Robolectric.buildActivity(CoverPageActivity.class).setup();
		AppTestSupport.waitUntil("the resent log", () -> sent(s, "stored-1") != null && logs() == 0);
	}

	@Test
	public void networkTestAppendsItsTimeToStatisticsAtEachCall() throws Exception {
		AppTestSupport.server();
		// Each call appends one line to statistics.txt in the upgrade directory. Two calls give
		// two lines, the second made of two numbers separated by a tab.
		HttpClient.TestXGNetWork();
		HttpClient.TestXGNetWork();
		File statistics = new File(FileCache.getApkUpgradeDirectory(App.getInstance()), "statistics.txt");
		List<String> lines = Files.readAllLines(statistics.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(1), lines.get(1).matches("\\d+\t\\d+"));
	}

	@Test
	public void networkMonitorRegisteredByACallerReportsNoNetworkThenTheType() {
		App app = App.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		List<Integer> heard = new ArrayList<Integer>();
		// The receiver is registered here by the test, not by the app. Each broadcast goes through
		// the main looper, which is idled so the listener hears it before the next change.
		NetworkMonitor monitor = NetworkMonitor.getReceiver(app);
		monitor.setOnNetworkListener(heard::add);
		app.registerReceiver(monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// No active network is reported as -1, and the restored network as its type from
		// getType().
		assertEquals(Arrays.asList(-1, online.getType()), heard);
	}

	private static int logs() {
		File[] files = AnalyticsStore.getLogFiles();
		// A null array, when AnalyticsStore gives no file list, counts as 0 log files.
		return files == null ? 0 : files.length;
	}

	private static String sent(NewsServer s, String itemId) {
		// The server's list is locked while it is scanned. The match is the item id in quotes, so
		// "batch-1" does not match inside "batch-10".
		synchronized (s.behaviors) {
			for (String b : s.behaviors) {
				if (b.contains("\"" + itemId + "\"")) {
					return b;
				}
			}
		}
		return null;
	}

	private static File file(String dir, int daysOld) throws Exception {
		// The file is named "f" plus its age in days, for example f8 dated 8 × DAY ms back.
		// createNewFile must succeed, so the file must not exist yet.
		File f = new File(dir, "f" + daysOld);
		assertTrue(f.createNewFile());
		f.setLastModified(System.currentTimeMillis() - daysOld * DAY);
		return f;
	}

	private static int count(NewsServer s, String path) {
		synchronized (s.requests) {
			// Only exact path matches count, under the lock on the recorded request list.
			return (int) s.requests.stream().filter(path::equals).count();
		}
	}

	/** Clicks a dialog button; the dialog handles it on the main looper. */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown after previous, once the main looper has run. */
	private static AlertDialog nextDialog(AlertDialog previous) {
		// The looper is idled first, so a dialog posted to the main thread is shown before the
		// wait begins.
		shadowOf(Looper.getMainLooper()).idle();
		AppTestSupport.waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static File installed(Intent install) {
		// The intent must ask to view an Android package and grant read access to its URI.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the installer reads the package through the app's FileProvider
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		App app = App.getInstance();
		// The file is located in the upgrade directory by the URI's last path segment. The bytes
		// read through the content resolver must equal the file's bytes.
		File apk = new File(FileCache.getApkUpgradeDirectory(app), install.getData().getLastPathSegment());
		try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
			assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return apk;
	}

	private static boolean shown(SingleArticleActivity a) {
		// The article counts as shown once a fragment is attached to R.id.content.
		return a.getSupportFragmentManager().findFragmentById(R.id.content) != null;
	}

	private static List<Item> rows(Activity a) {
		// The first ListView found depth-first that is shown is used, and only Item entries are
		// kept. With no shown list, the result is empty.
		ListView list = (ListView) find(a.getWindow().getDecorView(), v -> v instanceof ListView && v.isShown());
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Item) {
				items.add((Item) list.getAdapter().getItem(i));
			}
		}
		return items;
	}

	private static List<String> ids(List<Item> items) {
		List<String> ids = new ArrayList<String>();
		for (Item item : items) {
			ids.add(item.getItemId());
		}
		return ids;
	}

	private static View find(View v, Predicate<View> what) {
		// Search is depth first, checking a view before its children, and returns the first match
		// or null.
		if (what.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), what);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
