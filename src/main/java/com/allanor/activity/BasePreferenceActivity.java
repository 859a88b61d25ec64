/*
 * Base for the app's settings screens built on PreferenceActivity. It applies a Holo light theme
 * before the list is created and requests portrait after each configuration change. On every
 * resume it sets the screen brightness again and starts an analytics session, which onPause
 * closes. Subclasses set a layout holding the banner views, then fill it through the banner
 * helpers, which find the views by id and do nothing if one is absent. Once preferences are
 * loaded, setPreferenceCategoryLayout swaps in the app's own row layouts, and the displayMsg
 * overloads show toasts.
 */
package com.allanor.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.util.BrightAdjustUtils;
import com.umeng.analytics.MobclickAgent;

public class BasePreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme only affects views inflated after this call, so it must stay ahead of the list
		// layout that super.onCreate inflates and of any content setup in subclasses.
		setTheme();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait is requested here and not in onCreate, so it first takes effect on a
		// configuration change; subclasses can also call the public method directly.
		processScreenOrientation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on each resume, so the window brightness is set again whenever this screen comes
		// back to the front.
		BrightAdjustUtils.setScreenBright(this);
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call, so each visible period is closed in the analytics session.
		MobclickAgent.onPause(this);
	}

	/**
	 * If the current layout has no R.id.left_button, the call does nothing, so it must come after
	 * setContentView; otherwise the image is made visible with the given drawable and click
	 * handler.
	 */
	protected void setupTopBannerLeftButton(int drawable,
			View.OnClickListener listener) {
		ImageView imageView = (ImageView) findViewById(R.id.left_button);
		if (imageView != null) {
			if (imageView.getVisibility() != View.VISIBLE) {
				imageView.setVisibility(View.VISIBLE);
			}
			imageView.setImageResource(drawable);
			imageView.setOnClickListener(listener);
		}
	}

	/**
	 * Same as the two-argument overload, but it also replaces the title's background with the
	 * given drawable resource, set after the text and the listener.
	 */
	protected void setupTopBannerTitle(String titleString,
			int backgroundDrawableResId, View.OnClickListener listener) {
		TextView tv = (TextView) findViewById(R.id.top_banner_title);
		if (tv != null) {
			if (tv.getVisibility() != View.VISIBLE) {
				tv.setVisibility(View.VISIBLE);
			}
			tv.setText(titleString);
			tv.setOnClickListener(listener);
			tv.setBackgroundResource(backgroundDrawableResId);
		}
	}

	protected void setupTopBannerTitle(String titleString,
			View.OnClickListener listener) {
		TextView tv = (TextView) findViewById(R.id.top_banner_title);
		if (tv != null) {
			if (tv.getVisibility() != View.VISIBLE) {
				tv.setVisibility(View.VISIBLE);
			}
			tv.setText(titleString);
			tv.setOnClickListener(listener);
		}
	}

	/**
	 * Takes the title from a string resource id; the view is made visible even if the layout hid
	 * it.
	 */
	protected void setupTopBannerTitle(int resId, View.OnClickListener listener) {
		TextView tv = (TextView) findViewById(R.id.top_banner_title);
		if (tv != null) {
			if (tv.getVisibility() != View.VISIBLE) {
				tv.setVisibility(View.VISIBLE);
			}
			tv.setText(resId);
			tv.setOnClickListener(listener);
		}
	}

	/**
	 * Mirror of the left-button helper, for R.id.right_button.
	 */
	protected void setupTopBannerRightButton(int drawable,
			View.OnClickListener listener) {
		ImageView imageView = (ImageView) findViewById(R.id.right_button);
		if (imageView != null) {
			if (imageView.getVisibility() != View.VISIBLE) {
				imageView.setVisibility(View.VISIBLE);
			}
			imageView.setImageResource(drawable);
			imageView.setOnClickListener(listener);
		}
	}

	@SuppressLint("NewApi")
	private void setTheme() {
		// Below API 11 no theme is set here, so the activity keeps the theme it was launched with.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
	}

	public void processScreenOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Needs a preference screen already in place, for example after addPreferencesFromResource;
	 * otherwise getPreferenceScreen gives null and the loop throws.
	 */
	protected void setPreferenceCategoryLayout() {
		final int layoutIdPreferenceCategory = R.layout.settingbackground;
		final int layoutIdFullPreference = R.layout.settingpreference;

		PreferenceScreen pScreen = this.getPreferenceScreen();
		// Only two levels are restyled: top-level items and the direct children of top-level
		// categories. For a screen of [Category A {p1, p2}, p3], A gets settingbackground, while
		// p1, p2 and p3 get settingpreference; a category nested inside A gets settingpreference,
		// and its children keep their own layouts.
		for (int i = 0; i < pScreen.getPreferenceCount(); i++) {
			Preference p = pScreen.getPreference(i);
			if (p instanceof PreferenceCategory) {
				p.setLayoutResource(layoutIdPreferenceCategory);
				PreferenceCategory pcCategory = (PreferenceCategory) p;
				int preNum = pcCategory.getPreferenceCount();
				for (int j = 0; j < preNum; j++) {
					Preference preference = pcCategory.getPreference(j);
					preference.setLayoutResource(layoutIdFullPreference);
				}
			} else {
				p.setLayoutResource(layoutIdFullPreference);
			}
		}
	}

	/**
	 * 通过Toast显示消息
	 * 
	 * @param resourceId
	 *            消息资源ID
	 */
	public void displayMsg(int resourceId) {
		// The resource id is turned into text first; this overload always uses the short duration.
		Toast.makeText(this, getResources().getString(resourceId),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 通过Toast显示消息
	 * 
	 * @param msg
	 *            消息字串
	 */
	public void displayMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 通过Toast显示消息
	 * 
	 * @param resourceId
	 *            消息资源ID
	 * @param duration
	 *            显示时长
	 */
	public void displayMsg(int resourceId, int duration) {
		// The duration goes to Toast unchanged, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast.makeText(this, getResources().getString(resourceId), duration)
				.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
