/*
 * Thin wrapper over android.util.Log. BuildConfig.DEBUG is a build-time constant, so i logs
 * nothing in release builds.
 */
package com.allanor.util;

import android.util.Log;

import com.allanor.BuildConfig;

/**
 * 日志: i只在调试版输出，e总是输出。
 */
public class XGLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
