/*
 * Exercises the Weibo account features through real screens. It covers the side-menu header's
 * login and logout, and the article screen's post and share buttons, which lead through a login
 * gate to CommentPublishActivity. It also checks the word counter and its limits, and failure with
 * an expired session. Requests go to the shared AppTestSupport server and posts land in
 * StatusesAPI.posted, which the helpers read back; send() waits for the screen to finish and
 * returns the last posted map. storeToken writes a token straight into WeiboHelper when a test
 * needs a session without the login flow.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanor.activity.AboutUsActivity;
import com.allanor.activity.ArticleActivity;
import com.allanor.activity.CommentPublishActivity;
import com.allanor.activity.HomeActivity;
import com.allanor.analytics.Analytics;
import com.allanor.api.WeiboHelper;
import com.allanor.base.ImageCache;
import com.allanor.model.Item;
import com.allanor.util.IntentUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 7: the Weibo account in the side menu; posting a comment or a share. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	@Test
	public void menuHeaderLogsInShowsNameAndAvatarThenLogsOutOnConfirm() {
		// Called only so the shared server is up before the activity sends its requests.
		AppTestSupport.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TextView name = (TextView) home.findViewById(R.id.account_name);
		ImageView avatar = (ImageView) home.findViewById(R.id.icon_user_avatar);
		assertEquals("新浪微博登录", name.getText().toString());
		// Opening the side menu with the left button makes its header visible, which the later
		// isShown check on the avatar depends on.
		home.findViewById(R.id.left_button).performClick();

		// Clicking the name starts the login; the wait ends only once the avatar has been
		// downloaded and set as a BitmapDrawable.
		name.performClick();
		AppTestSupport.waitUntil("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
		assertEquals("微博用户1000000001", name.getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.icon_weibo_login).getVisibility());
		assertTrue(avatar.isShown());
		assertTrue(WeiboHelper.isWeiboValid());
		// After the Weibo login the app logs in to the news service with the Weibo token as its
		// secret parameter. The wait reads the server's last params for that path, defaulting to
		// an empty map before any request arrives.
		String token = WeiboHelper.readAccessToken(home).getToken();
		AppTestSupport.waitUntil("the news login", () -> token.equals(AppTestSupport.server().lastParams
				.getOrDefault("/i/nusers/login.json", Map.of()).get("secret")));

		// Clicking the avatar area while logged in asks for confirmation; the negative button must
		// leave the session intact.
		home.findViewById(R.id.icon_avatar_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销微博帐号吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertTrue(WeiboHelper.isWeiboValid());
		// The name opens the same confirmation when logged in; the positive button clears the
		// token and user and restores the login label and icon.
		name.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(home.getMainLooper()).idle();
		assertFalse(WeiboHelper.isWeiboValid());
		assertNull(WeiboHelper.getWeiboUserName(home));
		assertEquals("新浪微博登录", name.getText().toString());
		assertTrue(home.findViewById(R.id.icon_weibo_login).isShown());
	}

	@Test
	public void articlePostButtonAndPopupShareLogInThenPostAndRecord() {
		AppTestSupport.server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits for more than three rows so the click below lands on a real row after any header
		// views.
		AppTestSupport.waitUntil("the list", () -> list(home) != null && list(home).getCount() > 3);
		ListView rows = list(home);
		// getHeaderViewsCount is the adapter position of the first real row, used both as position
		// and id.
		int pos = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
		Item item = (Item) rows.getAdapter().getItem(pos);
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		// With no stored session, post opens the login gate; accepting it logs in and then opens
		// the comment screen.
		article.findViewById(R.id.btn_post).performClick();
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您需要登录新浪微博", shadowOf(gate).getMessage().toString());
		gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil("the comment screen", () -> shadowOf(article).peekNextStartedActivity() != null);
		CommentPublishActivity comment = open(shadowOf(article).getNextStartedActivity());
		assertEquals("发表评论", text(comment, R.id.banner_title));
		// A comment is posted as the typed text, then " // ", then the item's share content.
		assertEquals("好文 // " + item.getShareContent(), send(comment, "好文").get("text"));

		// The share entry sits in a popup opened by the more button; idle() runs the queued click
		// work before the next started activity is read.
		article.findViewById(R.id.btn_more).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.menu_share).performClick();
		shadowOf(article.getMainLooper()).idle();
		CommentPublishActivity share = open(shadowOf(article).getNextStartedActivity());
		assertEquals("分享到新浪微博", text(share, R.id.banner_title));
		// The share attaches the row's image only if ImageCache has it, so the test waits for that
		// image before sending and then checks that original_pic was sent.
		AppTestSupport.waitUntil("the row's image", () -> ImageCache.getInstance().getBitmap(item.getImagePath1(), false) != null);
		assertTrue(send(share, "转发").containsKey("original_pic"));

		// onAppQuit reports the recorded behaviors to the server; the wait looks for entries with
		// behavior 2 and 3 for this item.
		Analytics.getInstance().onAppQuit();
		AppTestSupport.waitUntil("the comment and the share reported", () -> reported(item.getItemId(), 2)
				&& reported(item.getItemId(), 3));
	}

	@Test
	public void counterReservesThePrefixCountsNonAsciiDoubleAndRefusesEmptyOrTooLong() {
		// A session valid for sixty seconds lets the compose screen open without the login gate.
		storeToken(60);
		CommentPublishActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CommentPublishActivity.class)
				.putExtra("content", "中文ab"));
		// the prefix weighs 6: 140 - (6 / 2 + 2)
		assertEquals("您还可以输入135个字", text(screen, R.id.word_number));
		EditText edit = (EditText) screen.findViewById(R.id.tweet_edit_text);
		edit.setText("中a");
		// Typing "中a" (one doubled non-ASCII char plus one ASCII) moves the count from 135 to 133.
		assertEquals("您还可以输入133个字", text(screen, R.id.word_number));

		// Counts the existing posts so the two refused sends below can be shown to post nothing.
		int posted = StatusesAPI.posted.size();
		edit.setText("");
		// Empty text is refused with a toast before any post.
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals("发表内容不能为空!", ShadowToast.getTextOfLatestToast());
		// 135 non-ASCII chars exactly use up the remaining count; one more shows -1 (135 - 136),
		// and sending is then refused.
		String full = new String(new char[135]).replace('\0', '中');
		edit.setText(full + "中");
		assertEquals("您还可以输入-1个字", text(screen, R.id.word_number));
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals("输入的内容已经超出140个字，请精简后再发布！", ShadowToast.getTextOfLatestToast());
		// Runs any queued main-thread work, so a post, had one started, would show in
		// StatusesAPI.posted before the count is compared.
		shadowOf(screen.getMainLooper()).idle();
		assertEquals(posted, StatusesAPI.posted.size());
		// At exactly the limit the send goes through, and the content extra is appended right
		// after the typed text.
		assertEquals(full + "中文ab", send(screen, full).get("text"));
	}

	@Test
	public void loginGateAsksOnExpiredSessionAndPostingWithoutOneFails() {
		// A token that expired sixty seconds ago is stored but not valid.
		storeToken(-60);
		Item item = new Item();
		item.setItemId("1012");
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// share2Weibo shows the gate from any activity; declining it starts nothing.
		IntentUtils.share2Weibo(item, about);
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您需要登录新浪微博", shadowOf(gate).getMessage().toString());
		gate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(about.getMainLooper()).idle();
		assertNull(shadowOf(about).getNextStartedActivity());

		// Opening the compose screen directly skips the gate; with the expired token the post
		// fails with a toast and the screen stays open.
		CommentPublishActivity screen = open(new Intent(about, CommentPublishActivity.class));
		((EditText) screen.findViewById(R.id.tweet_edit_text)).setText("好文");
		screen.findViewById(R.id.btn_send).performClick();
		shadowOf(screen.getMainLooper()).idle();
		assertEquals("发表失败", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	private static void storeToken(int expiresInSeconds) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid("1000000001");
		token.setToken("t");
		// Expiry is an absolute time in milliseconds, so negative seconds give a token that is
		// already expired; the long literal keeps the multiplication in long arithmetic.
		token.setExpiresTime(System.currentTimeMillis() + expiresInSeconds * 1000L);
		WeiboHelper.writeAccessToken(RuntimeEnvironment.getApplication(), token);
	}

	private static CommentPublishActivity open(Intent intent) {
		return Robolectric.buildActivity(CommentPublishActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Sends text; the screen toasts success and closes. Gives the status the service got. */
	private static Map<String, Object> send(CommentPublishActivity screen, String text) {
		((EditText) screen.findViewById(R.id.tweet_edit_text)).setText(text);
		screen.findViewById(R.id.btn_send).performClick();
		// Waits on isFinishing because the screen closes itself only after a successful post; a
		// failed post times out here.
		AppTestSupport.waitUntil("the post", screen::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// Returns the latest posted map, so callers must send one at a time.
		return StatusesAPI.posted.get(StatusesAPI.posted.size() - 1);
	}

	private static boolean reported(String itemId, int behavior) {
		// Matches the JSON text of one behavior entry with flag 1; the closing brace pins the
		// behavior, so 2 does not also match 20.
		String entry = "\"doingsid\":\"" + itemId + "\",\"flag\":1,\"behavior\":" + behavior + "}";
		return AppTestSupport.server().behaviors.toString().contains(entry);
	}

	/** The list a screen shows, leaving out the side menu's. */
	static ListView list(Activity a) {
		return find(a.getWindow().getDecorView());
	}

	private static ListView find(View v) {
		// The side menu's list has id slidingmenu_body and is skipped; otherwise this is a
		// depth-first search in child order for the first visible ListView.
		if (v instanceof ListView && v.isShown() && v.getId() != R.id.slidingmenu_body) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}
}
