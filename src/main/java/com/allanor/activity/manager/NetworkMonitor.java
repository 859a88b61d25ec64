/*
 * Broadcast receiver that turns each connectivity change into a single listener call. The call
 * passes the ConnectivityManager type of the active network, or TYPE_INVALUE_NETWORK when nothing
 * is connected. getReceiver hands out one shared instance.
 */
package com.allanor.activity.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor extends BroadcastReceiver {

	public static int TYPE_INVALUE_NETWORK = -1;

	private static boolean isRegister = false;
	private static NetworkMonitor networkMonitor;

	public void setOnNetworkListener(OnNetworkChangedListener listener) {
		networkListener = listener;
	}

	private OnNetworkChangedListener networkListener;

	public interface OnNetworkChangedListener {
		public void onNetworkChanged(int type);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkListener != null) {
			// A network that is still connecting is already reported by its type.
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				networkListener.onNetworkChanged(networkInfo.getType());
			} else {
				networkListener.onNetworkChanged(TYPE_INVALUE_NETWORK);
			}
		}
	}

	/**
	 * The instance is created on the first call and returned on every later call, so a listener
	 * set on it replaces any earlier listener.
	 */
	public static NetworkMonitor getReceiver(Context context) {
		if (networkMonitor == null) {
			networkMonitor = new NetworkMonitor();
		}
		return networkMonitor;
	}
}
