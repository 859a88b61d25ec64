/*
 * Lists the section kinds, each with a display name and a numeric code. The predicates and
 * mappings below all test that code, not the constant itself. getSectionType turns a code back
 * into its constant and returns null when none matches. Two constants have a null name.
 */
package com.allanor.model;

import java.util.ArrayList;

public enum OldSectionType {
	SINA("新浪微博", 4), SINA_DEFINED("新浪微博", 41), QQ("腾讯微博", 5), QQ_DEFINED("腾讯微博", 51), 
	QQ_SPACE("QQ空间", 52), TENCENT("QQ", 53), RENREN("人人网", 9),
	XIANGUO("悦读社区", 3), XIANGUOFEED("悦读频道", 12), NORMAL("悦读社区", 0), TAG("悦读社区", 31), 
	GROUP("分组",100), HOT("头条", 200), ALL("全部", 201), TOPIC("话题", 32), 
	NOVEL("小说", 35), WEIXIN("微信", 36),TAB("tab",37), BEINGS_GROUP(null, 1003), 
	SOCIAL_GROUP("社交网络", 1002), USER_DEFINED(null, -10),
	XIANGUO_ACCOUNT("悦读帐号", 10), LOCAL_FAVORITE("收藏夹", 999), CLOUD_FAVORITE("收藏夹", 1000),
	HOT_SECTION("今日热点", 33),APPS("应用推荐",34), NULL("",-2),
	DOUBAN("豆瓣", 91), YOUDAO("有道云笔记", 92), POCKET("POCKET", 93), EVERNOTE_INTERNATIONAL("EVERNOTE", 94), EVERNOTE("印象笔记", 95), INSTAPAPER("Instapaper",96),
	HUABAN("花瓣",97);

	private final String name;
	public final int value;

	private OldSectionType(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public String getTweetName() {
		return name;
	}

	/***
	 * 返回是否是微博类型
	 * **/
	public boolean isWeibo() {
		// True only for codes 3 to 9 other than 7, which among the constants are XIANGUO 3, SINA
		// 4, QQ 5 and RENREN 9. For example, 41 is above 9, so it gives false.
		return value <= 2 || value > 9 || value == 7 ? false : true;
	}
	
	/***
	 * 返回是否是普通频道
	 * **/
	public boolean isXGNormal(){
		return value == 0 || value == 31 || value == 32 || value == 33 || value == 100;
	}

	/**
	 * Linear scan over the constants. Their codes are all distinct, so at most one can match.
	 */
	public static OldSectionType getSectionType(int typeId) {
		for (OldSectionType st : OldSectionType.values()) {
			if (st.value == typeId) {
				return st;
			}
		}
		return null;
	}

	public boolean isFavorite() {
		return value == 999 || value == 1000;
	}

	public boolean isWeiboDefined() {
		return value == 41 || value == 51;
	}

	public boolean isUserDefined() {
		return value == 51 || value == 12 || value == 41 || value == 52;
	}

	/** 是否应该要编码Doing Id */
	public boolean isShouldEncodeDoingsId() {
		// True when the code is neither a weibo code nor one of 12, 41, 51 or 52. For example, TAG
		// 31 gives true and XIANGUOFEED 12 gives false.
		return !isWeibo() && !isUserDefined();
	}

	/***
	 * 返回是否允许Item收藏
	 * 
	 * **/
	public boolean isAllowTagItem() {
		if (value == 1 || value == 12 || value == 4 || value == 5
				|| value == 41 || value == 51 || value == 9 || value == 999) {
			return false;
		}
		return true;
	}
	/*** 返回是否允许ActivityMenu有更多菜单 */
	public boolean isAllowShowMoreMenu() {
		if (value == 0 || value == 1||value == 31||value==32||value==33) {
			return true;
		}
		return false;
	}

	/**
	 * 返回对应的optSection类型值
	 * 
	 * @return
	 */
	public int getOptSectionTypeValue() {
		// Maps 51 to 5, 12 to 1, 31/32/33/100 to 3, 52 to 51 and 41 to 4. Any other code returns
		// itself, so HOT gives 200.
		switch (value) {
		case 51:
			return 5;
		case 12: 
		case 11:
			return 1;
		case 100:
		case 33:
		case 32:
		case 31:
			return 3;
		case 52:
			return 51;
		case 41:
			return 4;
		default:
			return value;
		}
	}

	/**
	 * Folds each defined variant into its base code: 4 or 41 gives 4, 5 or 51 gives 5, and
	 * anything else gives 3.
	 */
	public int getUserDefinedParentValue() {
		if (value == 41 || value == 4) {
			return 4;
		}
		if (value == 51 || value == 5) {
			return 5;
		}
		return 3;// 默认3
	}

	/**
	 * Takes a raw code: 41 gives 4, 51 gives 5, 52 gives 51, and any other code, including 4
	 * itself, gives 0.
	 */
	public static int getCustomInterfaceType(int value) {
		if (value == SINA_DEFINED.value) {
			return SINA.value;
		}
		if (value == QQ_DEFINED.value) {
			return QQ.value;
		}
		return value==QQ_SPACE.value?QQ_DEFINED.getValue():OldSectionType.NORMAL.value;
	}
	
	/**
	 * Builds a new four-element list on each call, so callers may change it freely.
	 */
	public static ArrayList<OldSectionType> getAllWeiboSectionTypes() {
		ArrayList<OldSectionType> arrayList = new ArrayList<OldSectionType>();
		arrayList.add(SINA);
		arrayList.add(QQ);
		arrayList.add(XIANGUO);
		arrayList.add(RENREN);
		return arrayList;
	}
}
