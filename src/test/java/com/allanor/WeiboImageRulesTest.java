/*
 * Checks two rules. WeiboHelper treats a session as valid only while its stored token is
 * unexpired, and it keeps or clears the stored user as asked. ImageViewLoaderHandler, given a
 * bitmap posted from another thread, applies it only to a view whose latest handler still wants
 * that URL. The loader test relies on Robolectric's paused main looper, where messages queue until
 * idle() runs them.
 */
package com.allanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.allanor.api.WeiboHelper;
import com.allanor.base.App;
import com.allanor.imageloader.ImageViewLoaderHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weibo session validity and clearing; the loader handing a bitmap only to a view still showing its URL. */
@RunWith(RobolectricTestRunner.class)
public class WeiboImageRulesTest {

	/**
	 * Builds a token through the SDK's Bundle parser with uid 42 and an expires_in in seconds;
	 * "-1" yields a token that is already expired.
	 */
	private static Oauth2AccessToken token(String expiresIn) {
		Bundle b = new Bundle();
		b.putString("uid", "42");
		b.putString("access_token", "tok");
		b.putString("expires_in", expiresIn);
		return Oauth2AccessToken.parseAccessToken(b);
	}

	@Test
	public void weiboSessionIsValidOnlyWithAnUnexpiredToken() {
		// logging in and out through the menu is WeiboTest's job test
		App app = App.getInstance();
		// Expects no stored token at the start, as in a fresh app state.
		assertFalse(WeiboHelper.isWeiboValid());
		WeiboHelper.writeAccessToken(app, token("3600"));
		assertTrue(WeiboHelper.isWeiboValid());
		assertEquals("42", WeiboHelper.readAccessToken(app).getUid());
		// Overwriting with an expired token makes the session invalid again, even though a token
		// is still stored.
		WeiboHelper.writeAccessToken(app, token("-1"));
		assertFalse(WeiboHelper.isWeiboValid());

		// an unreadable user answer (null) keeps the stored user
		WeiboHelper.writeWeiboUser(app, User.parse("{\"id\":\"42\",\"screen_name\":\"读者\",\"avatar_large\":\"http://a/b.jpg\"}"));
		WeiboHelper.writeWeiboUser(app, null);
		assertEquals("读者", WeiboHelper.getWeiboUserName(app));
		assertEquals("http://a/b.jpg", WeiboHelper.getWeiboUserAvatar(app));
		WeiboHelper.clear(app);
		assertNull(WeiboHelper.getWeiboUserAvatar(app));
	}

	@Test
	public void loadedBitmapReachesOnlyAViewStillShowingItsUrl() throws Exception {
		ImageView view = new ImageView(App.getInstance());
		ImageViewLoaderHandler first = new ImageViewLoaderHandler(view, "http://img/1.jpg");
		// the list row is reused for another URL before the first image arrives
		ImageViewLoaderHandler second = new ImageViewLoaderHandler(view, "http://img/2.jpg");
		Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap two = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// Both messages are sent from a background thread, and the first handler's stale bitmap is
		// sent last, so the view must still end up showing two.
		Thread loader = new Thread(() -> {
			second.sendLoadedMessage(two);
			first.sendLoadedMessage(one);
		});
		loader.start();
		loader.join();
		// Nothing is drawn yet because both messages wait on the main looper until idle() runs
		// them.
		assertNull(view.getDrawable());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(two, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// Called directly: the first handler's URL is no longer the view's and a null bitmap is
		// refused, so both return false and the drawable stays two.
		assertFalse(first.handleImageLoaded(one));
		assertFalse(second.handleImageLoaded(null));
		assertSame(two, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
