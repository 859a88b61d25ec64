/*
 * Stand-in for the Weibo SDK's AbsOpenAPI: holds the access token and answers each request on the
 * main thread, refusing a missing or expired token. No network is used.
 */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.Map;

import org.json.JSONObject;

public abstract class AbsOpenAPI {

	protected final Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** Answers listener with the JSON of fields, or with an error when the token is not valid. */
	protected void answer(final Map<String, Object> fields, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mAccessToken == null || !mAccessToken.isSessionValid()) {
					listener.onWeiboException(new WeiboException("access token is missing or expired"));
				} else {
					listener.onComplete(new JSONObject(fields).toString());
				}
			}
		});
	}
}
