/*
 * Applies resources to views through one shared instance created eagerly. The theme name is a
 * constant, so isDefaultTheme is always true and each setter passes its resource id straight to
 * the view.
 */
package com.allanor.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 主题设置，只有默认主题：给定的资源直接用于视图
 */
public class ThemeSettingsHelper {

	public static final String DEFAULT_THEME = "default_theme";

	private static ThemeSettingsHelper instance = new ThemeSettingsHelper();

	public static ThemeSettingsHelper getThemeSettingsHelper() {
		return instance;
	}

	public String getCurrentThemePackage() {
		return DEFAULT_THEME;
	}

	public boolean isDefaultTheme() {
		return DEFAULT_THEME.equals(getCurrentThemePackage());
	}

	/**
	 * colorResId 可以是颜色或颜色状态列表
	 */
	public void setTextViewColor(TextView textView, int colorResId) {
		// getColorStateList also accepts a plain color resource and wraps it as a single-state
		// list.
		textView.setTextColor(textView.getResources().getColorStateList(colorResId));
	}

	public void setImageViewSrc(ImageView imageView, int drawableResId) {
		imageView.setImageResource(drawableResId);
	}

	/**
	 * 视图为 null 时不做任何事
	 */
	public void setViewBackgroundDrawable(View view, int drawableResId) {
		if (view != null) {
			view.setBackgroundResource(drawableResId);
		}
	}

	public void setViewBackgroundDrawable(Activity activity, int viewId, int drawableResId) {
		// findViewById may return null; the overload it calls then does nothing.
		setViewBackgroundDrawable(activity.findViewById(viewId), drawableResId);
	}
}
