/*
 * Reports device facts from App's resources: a persistent per-install id, a size class, density
 * and pixel sizes. The id is cached in a static field and backed by preferences, so every call
 * after the first returns the same string. Physical sizes ignore orientation. Display sizes pick
 * the short or long side by the orientation argument and subtract the status bar height that
 * initDisplayHeight stores. Until initDisplayHeight runs, the stored height reads 0 and display
 * heights equal the physical ones.
 */
package com.allanor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.allanor.base.App;
import com.allanor.base.DeviceTypes;

import java.util.UUID;

/**
 * 设备参数：设备标识、机型、密度与屏幕尺寸。
 * 物理宽高按竖屏取（宽为短边，高为长边）；显示区域为去掉状态栏后的部分。
 */
public class DeviceParameter {

	private static final String DEVICE_ID = "device_id";

	private static String deviceId;

	/**
	 * 首次调用时生成 UUID 并保存，之后一直不变
	 */
	public static synchronized String getDeviceId() {
		// Lookup order is memory, then preferences, then a fresh random UUID that is written back,
		// so the id survives restarts. synchronized keeps two first callers from generating
		// different ids.
		if (deviceId == null) {
			deviceId = PreferenceUtils.getPreference(DEVICE_ID, App.getInstance());
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				PreferenceUtils.saveStringPreference(DEVICE_ID, deviceId, App.getInstance());
			}
		}
		return deviceId;
	}

	/**
	 * 按屏幕尺寸分类：xlarge、large，其余为 normal
	 */
	public static DeviceTypes getDeviceType() {
		// screenLayout packs several flags; the mask keeps only the size bits. A small screen
		// falls through to NORMAL, the same as a normal one.
		int size = App.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			return DeviceTypes.XLARGE;
		} else if (size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return DeviceTypes.LARGE;
		}
		return DeviceTypes.NORMAL;
	}

	/**
	 * 接口参数 devicetype：normal 1，large 2，xlarge 3
	 */
	public static int getDeviceTypeInt() {
		DeviceTypes type = getDeviceType();
		if (type == DeviceTypes.XLARGE) {
			return 3;
		} else if (type == DeviceTypes.LARGE) {
			return 2;
		}
		return 1;
	}

	public static boolean isDeviceXLarge() {
		return getDeviceType() == DeviceTypes.XLARGE;
	}

	public static float getDensity() {
		return App.getInstance().getResources().getDisplayMetrics().density;
	}

	/**
	 * 当前方向下的屏幕宽度
	 */
	public static int getScreenWidth() {
		return App.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getPhysicalWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// E.g. a 1920x1080 screen held in landscape still gives 1080 here and 1920 from
		// getPhysicalHeight.
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static int getPhysicalHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 给定方向下的显示宽度，横屏时为物理高度
	 */
	public static int getDisplayWidth(Context context, int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return getPhysicalHeight(context);
		}
		return getPhysicalWidth(context);
	}

	/**
	 * 给定方向下的显示高度，去掉状态栏
	 */
	public static int getDisplayHeight(Context context, int orientation) {
		int height;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			height = getPhysicalWidth(context);
		} else {
			height = getPhysicalHeight(context);
		}
		// E.g. a 1080x1920 screen with a stored bar of 60 px gives 1860 in portrait and 1020 in
		// landscape.
		return height - getStatusBarHeight(context);
	}

	/**
	 * 保存的状态栏高度，0 表示还未初始化
	 */
	public static int getStatusBarHeight(Context context) {
		return PreferenceUtils.getStatusBarHeight(context);
	}

	/**
	 * 读取系统状态栏高度并保存
	 */
	public static void initDisplayHeight(Context context) {
		// Looks the dimension up by name in the android package. A result of 0 means the resource
		// is absent; then nothing is saved and the earlier stored value stays.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id != 0) {
			PreferenceUtils.saveStatusBarHeight(context.getResources().getDimensionPixelSize(id), context);
		}
	}
}
