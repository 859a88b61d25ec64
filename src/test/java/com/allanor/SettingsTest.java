/*
 * Robolectric tests of the settings screen reached from the side menu, its about and feedback
 * pages, and clearing the cache. Preference rows are found in the screen's android.R.id.list
 * adapter by key. They are clicked with the same position and id a tap would pass, and their
 * effects are read back from saved preferences, started intents, dialogs and toasts. Feedback is
 * checked against the server's recorded feedbacks, which each feedback test clears first. The
 * network is switched off through a disconnected NetworkInfo on the shadow ConnectivityManager,
 * then put back.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.activity.AboutUsActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.activity.SendFeedbackActivity;
import com.allanor.activity.SettingActivity;
import com.allanor.base.ImageCache;
import com.allanor.util.PreferenceUtils;

import java.io.File;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 (settings, about) and 16 (feedback). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application context, used to reach the connectivity service.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsRowsShareRateAboutFeedbackPushAndFont() {
		AppTestSupport.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.slidingmenu_body);
		// Menu position 1 opens the settings screen. A null view is enough because only the
		// position and id are used here.
		menu.performItemClick(null, 1, 1);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		// its own theme reaches the screen's list and window: no action bar over its banner
		assertNull(setting.getActionBar());

		// The first category, the reading settings, and its first row use the app's own layouts.
		PreferenceScreen screen = setting.getPreferenceScreen();
		PreferenceCategory reading = (PreferenceCategory) screen.getPreference(0);
		assertEquals(R.layout.settingbackground, reading.getLayoutResource());
		assertEquals(R.layout.settingpreference, reading.getPreference(0).getLayoutResource());

		// Share starts a chooser that wraps the share intent in EXTRA_INTENT, carrying the share
		// text resource.
		click(setting, "share");
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(setting.getString(R.string.share_allanor_content), share.getStringExtra(Intent.EXTRA_TEXT));

		click(setting, "rate_us");
		Intent rate = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.allanor", rate.getDataString());

		click(setting, "about");
		Intent about = shadowOf(setting).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		assertEquals("@" + aboutUs.getString(R.string.about_weibo),
				((TextView) aboutUs.findViewById(R.id.about_weibo)).getText().toString());

		click(setting, "send_feedback");
		assertEquals(SendFeedbackActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		// the message switch: saved, and push stopped then resumed
		click(setting, "msg_notify");
		assertFalse(PreferenceUtils.getBoolPreference("msg_notify", true, setting));
		assertTrue(JPushInterface.pushStopped);
		click(setting, "msg_notify");
		assertTrue(PreferenceUtils.getBoolPreference("msg_notify", false, setting));
		assertFalse(JPushInterface.pushStopped);

		// the font size boxes save what the article pages read
		View font = row(setting, "article_font_size");
		font.findViewById(R.id.font_big).performClick();
		assertEquals(2, PreferenceUtils.getIntPreference("article_font_size", 1, setting));
		assertTrue(PreferenceUtils.isBigFont(setting) && !PreferenceUtils.isNormalFont(setting));
		font.findViewById(R.id.font_small).performClick();
		assertTrue(PreferenceUtils.isSmallFont(setting) && !PreferenceUtils.isBigFont(setting));
	}

	@Test
	public void clearCacheOnlyAfterConfirming() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ImageCache cache = ImageCache.getInstance();
		cache.saveToDisk("http://img.example/a.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertNotNull(cache.getBitmapFromDisk("http://img.example/a.png"));
		// A file placed in the cache directory shows whether clearing also empties that directory.
		File web = new File(setting.getCacheDir(), "page.html");
		assertTrue(web.createNewFile());

		click(setting, "clear_image_cache");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setting.getString(R.string.clear_description), shadowOf(confirm).getMessage().toString());
		// Cancelling must start nothing: no progress dialog becomes the latest dialog, and the
		// image stays on disk.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// cancel starts no clearing (its progress dialog would be the latest dialog)
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(cache.containsInDisk("http://img.example/a.png"));

		click(setting, "clear_image_cache");
		// Confirming shows the clearing progress dialog. By the success toast it is closed, the
		// image is gone from memory and disk, and the cache file is deleted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.clearing_cache), shadowOf(progress).getMessage().toString());
		AppTestSupport.waitUntil("the success toast", () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		assertNull(cache.getBitmapFromMemory("http://img.example/a.png"));
		assertFalse(cache.containsInDisk("http://img.example/a.png"));
		assertFalse(web.exists());
	}

	@Test
	public void feedbackIsSentAndAnswered() {
		// The recorded feedbacks are cleared first, so entry 0 is this page's send.
		AppTestSupport.server().feedbacks.clear();
		SendFeedbackActivity page = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
		((TextView) page.findViewById(R.id.content_text)).setText("字太小");
		((TextView) page.findViewById(R.id.contact_text)).setText("me@example.com");
		page.findViewById(R.id.btn_send).performClick();
		// The sending toast shows and the page finishes at once, before the server's reply. The
		// success toast arrives later.
		assertEquals(page.getString(R.string.sending_feedback), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		AppTestSupport.waitUntil("the success toast",
				() -> page.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> sent = AppTestSupport.server().feedbacks.get(0);
		assertEquals("字太小", sent.get("content"));
		assertEquals("me@example.com", sent.get("contact"));
	}

	@Test
	public void feedbackRefusedWhenEmptyOrOfflineAndFailToastFromServer() {
		AppTestSupport.server().feedbacks.clear();
		SendFeedbackActivity page = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
		// Sending with empty content only shows the prompt toast.
		page.findViewById(R.id.btn_send).performClick();
		assertEquals(page.getString(R.string.feedback_toast), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// A disconnected Wi-Fi NetworkInfo makes the page refuse to send. It stays open and
		// nothing reaches the server.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		((TextView) page.findViewById(R.id.content_text)).setText("好");
		page.findViewById(R.id.btn_send).performClick();
		assertEquals(page.getString(R.string.not_connect_network), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertTrue(AppTestSupport.server().feedbacks.isEmpty());

		// the server refuses a blank text; the page says it failed
		shadowOf(cm).setActiveNetworkInfo(connected);
		SendFeedbackActivity blank = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
		((TextView) blank.findViewById(R.id.content_text)).setText(" ");
		// A single space passes the page's own check and reaches the server, so one feedback is
		// recorded, but the page shows the fail toast.
		blank.findViewById(R.id.btn_send).performClick();
		AppTestSupport.waitUntil("the fail toast",
				() -> blank.getString(R.string.feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, AppTestSupport.server().feedbacks.size());
	}

	private static int position(Activity activity, String key) {
		// Each adapter entry is a Preference, categories included. The index of the first entry
		// with the given key is returned, or an AssertionError naming the key is thrown.
		ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
				return i;
			}
		}
		throw new AssertionError("no row " + key);
	}

	private static View row(Activity activity, String key) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// convertView is null, so a new row view is built rather than the one on screen.
		return list.getAdapter().getView(position(activity, key), null, list);
	}

	private static void click(Activity activity, String key) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		int i = position(activity, key);
		// The row view, its position and the adapter's id for it are passed, as a tap on the row
		// would pass them.
		list.performItemClick(row(activity, key), i, list.getAdapter().getItemId(i));
	}
}
