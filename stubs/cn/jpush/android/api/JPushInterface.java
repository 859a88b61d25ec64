/*
 * Stand-in for the JPush push service's client (cn.jpush.android.api.JPushInterface): no push
 * service is reached, so starting and stopping push do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}
}
