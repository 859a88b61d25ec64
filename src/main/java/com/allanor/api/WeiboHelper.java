/*
 * Keeps one Weibo login in a private preferences file. writeAccessToken and writeWeiboUser store
 * the authorization and the profile under fixed keys, the read and get methods rebuild them from
 * those keys, and clear drops both at once. Every method opens the file anew through
 * getPreferences, so this class holds no state of its own. Writes use commit, so the values are on
 * disk when a write returns.
 */
package com.allanor.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.allanor.base.App;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.User;

/**
 * 保存新浪微博登录信息（授权和用户名、头像）到单独的 SharedPreferences 文件
 */
public class WeiboHelper {

	private static final String PREFERENCES_NAME = "weibo_account";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_AVATAR = "user_avatar";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The uid, token and expiry go out in one commit, so readAccessToken never sees one of them
	 * without the other two from the same write.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		getPreferences(context).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	/**
	 * Never null: with nothing stored the token is empty and not valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = getPreferences(context);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	/**
	 * User.parse gives null for an unreadable answer; nothing is written then.
	 */
	public static void writeWeiboUser(Context context, User user) {
		if (user != null) {
			getPreferences(context).edit()
					.putString(KEY_USER_NAME, user.screen_name)
					.putString(KEY_USER_AVATAR, user.avatar_large)
					.commit();
		}
	}

	/**
	 * Null until writeWeiboUser has stored a user, and null again after clear.
	 */
	public static String getWeiboUserName(Context context) {
		return getPreferences(context).getString(KEY_USER_NAME, null);
	}

	public static String getWeiboUserAvatar(Context context) {
		return getPreferences(context).getString(KEY_USER_AVATAR, null);
	}

	/**
	 * 已登录且授权未过期
	 */
	public static boolean isWeiboValid() {
		// Uses the Application instance instead of a caller's context, so it works only after
		// App.onCreate has set that instance.
		return readAccessToken(App.getInstance()).isSessionValid();
	}

	/**
	 * 注销：清除授权和用户信息
	 */
	public static void clear(Context context) {
		getPreferences(context).edit().clear().commit();
	}
}
