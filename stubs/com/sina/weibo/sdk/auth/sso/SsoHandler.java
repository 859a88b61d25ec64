/*
 * Stand-in for the Weibo SDK's SsoHandler (single sign-on through the Weibo app). No sign-in
 * service is reached: authorize answers on the main thread with a token for a fixed user.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	/** 登录用户的 uid */
	private static final String UID = "1000000001";
	/** Token lifetime in seconds (five years). */
	private static final String EXPIRES_IN = "157680000";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", UID);
				values.putString("access_token", "token-" + UID + "-" + System.currentTimeMillis());
				values.putString("expires_in", EXPIRES_IN);
				listener.onComplete(values);
			}
		});
	}

	/** authorize starts no other activity, so no result comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
