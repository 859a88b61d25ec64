/*
 * Answers connection and package questions from the system services, reached through the
 * Application instance except in hasInstallFlash; every network check goes through
 * getActiveNetwork.
 */
package com.allanor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allanor.base.App;

/**
 * 网络状态与应用信息
 */
public class CommonUtils {

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) App.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is present but not connected counts as none, so every check below treats
		// it as offline.
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isNetworkConnected() {
		return getActiveNetwork() != null;
	}

	/**
	 * 当前连接的是移动数据网络（非 wifi）
	 */
	public static boolean isMobileNetworkConnected() {
		NetworkInfo info = getActiveNetwork();
		// Wifi and any other non-mobile type give false.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * ConnectivityManager 的网络类型，未连接时为 -1
	 */
	public static int getNetworkType() {
		NetworkInfo info = getActiveNetwork();
		return info == null ? -1 : info.getType();
	}

	/**
	 * 清单中的 versionCode，取不到时为 0
	 */
	public static int getCurrentVersionCode() {
		App app = App.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 是否安装了 Flash 播放器
	 */
	public static boolean hasInstallFlash(Context context) {
		try {
			// Only the presence of the package is tested, not its version.
			context.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
