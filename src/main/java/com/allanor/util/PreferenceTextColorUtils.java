/*
 * Recolours the title or summary of a preference shown by a PreferenceActivity. Each method builds
 * a SpannableString through StringUtils.setPreferenceFontColor, from a plain string or from a
 * string resource resolved with the activity. It then looks the preference up by key and sets the
 * span as its text; the four overloads differ only in text source and target.
 */
package com.allanor.util;

import android.preference.PreferenceActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class PreferenceTextColorUtils {
	/**
	 * 给preference的标题title设置字体颜色
	 * @param preferenceActivity
	 * @param preference_key
	 * @param string
	 * @param colorSpan
	 */
	public static void setPreferenceTitleColor(PreferenceActivity preferenceActivity,String preference_key, String string,
			ForegroundColorSpan colorSpan) {
		SpannableString spannableString = StringUtils.setPreferenceFontColor(string, colorSpan);
		// findPreference returns null for a key not in the activity's preference hierarchy, and
		// this call then throws NullPointerException.
		preferenceActivity.findPreference(preference_key).setTitle(spannableString);
	}

	/**
	 * 给preference的标题title设置字体颜色
	 * @param preferenceActivity
	 * @param preference_key
	 * @param resString
	 * @param colorSpan
	 */
	public static void setPreferenceTitleColor(PreferenceActivity preferenceActivity,String preference_key, int resString,
			ForegroundColorSpan colorSpan) {
		// The activity doubles as the Context that resolves resString.
		SpannableString spannableString = StringUtils.setPreferenceFontColor(preferenceActivity,resString, colorSpan);
		preferenceActivity.findPreference(preference_key).setTitle(spannableString);
	}
	/**
	 * 给preference的摘要summary设置字体颜色
	 * @param preferenceActivity
	 * @param preference_key
	 * @param resString
	 * @param colorSpan
	 */
	public static void setPreferenceSummeryColor(PreferenceActivity preferenceActivity,String preference_key, int resString,
			ForegroundColorSpan colorSpan) {
		SpannableString spannableString = StringUtils.setPreferenceFontColor(preferenceActivity,resString, colorSpan);
		// Same key lookup rule as for titles; only the summary is replaced and the title stays as
		// it was.
		preferenceActivity.findPreference(preference_key).setSummary(spannableString);
	}
	/**
	 * 给preference的摘要summary设置字体颜色
	 * @param preferenceActivity
	 * @param preference_key
	 * @param string
	 * @param colorSpan
	 */
	public static void setPreferenceSummeryColor(PreferenceActivity preferenceActivity,String preference_key, String string,
			ForegroundColorSpan colorSpan) {
		SpannableString spannableString = StringUtils.setPreferenceFontColor(string, colorSpan);
		preferenceActivity.findPreference(preference_key).setSummary(spannableString);
	}
}
