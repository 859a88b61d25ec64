/*
 * Sets the activity window brightness from two preferences: if the follow-system flag, default
 * true, is off, the saved level is applied with a floor of 0.1; otherwise the override is cleared.
 */
package com.allanor.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class BrightAdjustUtils {
	/**
	 * 设置平台屏幕亮度
	 */
	public static void setScreenBright(Context context) {
		boolean isSystemBright = getSystemBright(context);
		if (!isSystemBright) {
			float bright = getPreferenceBright(context);
			setScreenBrightValue(context, bright);
		} else {
			// BRIGHTNESS_OVERRIDE_NONE lets the window follow the system brightness.
			setScreenBrightValue(context, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		}
	}
	
	public static void setScreenBrightValue(Context context, float brightValue) {
		// The context must be an Activity, or the cast throws ClassCastException.
		Activity activity = (Activity) context;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightValue;
		activity.getWindow().setAttributes(lp);
	}
	
	public static float getPreferenceBright(Context context) {
		// Defaults to 0.2 if nothing is saved, and values under 0.1, such as 0.05, are raised to
		// 0.1.
		float bright = PreferenceUtils.getFloatPreference(PreferenceUtils.BRIGHT_LEVEL, 0.2f, context);
		if (bright < 0.1f)
			bright = 0.1f;
		return bright;
	} 
	
	public static boolean getSystemBright(Context context) { 
		return PreferenceUtils.getBoolPreference(PreferenceUtils.SYSTEM_BRIGHT, true, context);
	}
	
	public static void setSystemBright(Context context, boolean flag) {
		PreferenceUtils.saveBoolPreference(PreferenceUtils.SYSTEM_BRIGHT, flag, context);
	}
}
