/*
 * Stand-in for the JPush push service's client (cn.jpush.android.api.JPushInterface): no push
 * service is reached; starting and stopping push only set whether it is stopped.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** What the push service would hold: push stopped by stopPush, until resumePush. */
	public static boolean pushStopped;

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}
}
