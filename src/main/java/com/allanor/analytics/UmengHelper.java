/*
 * Mirrors the Analytics view, comment and share calls as MobclickAgent custom events, with one
 * fixed event name per section type. Only toutiao, caowen and tupian map to an event; any other
 * type sends nothing. itemId is accepted but never used.
 */
package com.allanor.analytics;

import com.allanor.base.App;
import com.allanor.model.SectionType;
import com.umeng.analytics.MobclickAgent;

public class UmengHelper {

	public static void addViewedItem(SectionType sectionType, String itemId) {
		if (sectionType == SectionType.toutiao) {
			MobclickAgent.onEvent(App.getInstance(), "toutiao_article_view");
		} else if (sectionType == SectionType.caowen) {
			MobclickAgent.onEvent(App.getInstance(), "caowen_article_view");
		} else if (sectionType == SectionType.tupian) {
			MobclickAgent.onEvent(App.getInstance(), "tupian_article_view");
		}
	}

	/**
	 * Compares the raw int with each SectionType's value, so a number that matches none is dropped
	 * silently.
	 */
	public static void addCommentItem(int sectionTypeValue, String itemId) {
		if (sectionTypeValue == SectionType.toutiao.value) {
			MobclickAgent.onEvent(App.getInstance(), "toutiao_add_comment");
		} else if (sectionTypeValue == SectionType.caowen.value) {
			MobclickAgent.onEvent(App.getInstance(), "caowen_add_comment");
		} else if (sectionTypeValue == SectionType.tupian.value) {
			MobclickAgent.onEvent(App.getInstance(), "tupian_add_comment");
		}
	}

	public static void addSharedItem(int sectionTypeValue, String itemId) {
		if (sectionTypeValue == SectionType.toutiao.value) {
			MobclickAgent.onEvent(App.getInstance(), "toutiao_share");
		} else if (sectionTypeValue == SectionType.caowen.value) {
			MobclickAgent.onEvent(App.getInstance(), "caowen_share");
		} else if (sectionTypeValue == SectionType.tupian.value) {
			MobclickAgent.onEvent(App.getInstance(), "tupian_share");
		}
	}
	
}
