/*
 * Stand-in for the Weibo SDK's WeiboAuth: the app's sign-in settings. The stand-in sign-in needs
 * none of them, so none are kept.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
