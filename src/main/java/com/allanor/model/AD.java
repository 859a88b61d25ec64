/*
 * Data of one ad, filled once from its JSON object in the constructor; only the clicked flag
 * changes afterwards.
 */
package com.allanor.model;

import com.allanor.util.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条广告：列表广告或焦点图广告，由 ADManager 从广告接口解析。
 * redirectType 1 在浏览器打开 redirectValue 的网址，2 打开 id 为 redirectValue、
 * 章节为 sectionType 的文章。Kept inside Item, so it is Serializable like Item.
 */
public class AD implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private String img;

	private String showUrl;

	private String clickUrl;

	private int redirectType;

	private String redirectValue;

	private int sectionType;

	/** 1 起的插入位置 */
	private int place;

	/** 固定在列表最前 */
	private boolean fixed;

	/** 有效期，秒 */
	private int startTime;

	private int endTime;

	/**
	 * Not read from JSON. It starts false, is set by the caller, and is saved with the ad when the
	 * ad is serialized.
	 */
	private boolean clicked;

	/**
	 * The opt methods give 0 or false for missing fields, so an ad without times has start and end
	 * 0, and isTimeValid is false for it.
	 */
	public AD(JSONObject json) {
		title = StringUtils.getJsonString(json, "title");
		img = StringUtils.getJsonString(json, "img");
		showUrl = StringUtils.getJsonString(json, "show_url");
		clickUrl = StringUtils.getJsonString(json, "click_url");
		redirectType = json.optInt("redirect_type");
		redirectValue = StringUtils.getJsonString(json, "redirect_value");
		sectionType = json.optInt("section_type");
		place = json.optInt("place");
		fixed = json.optBoolean("fixed");
		startTime = json.optInt("start_time");
		endTime = json.optInt("end_time");
	}

	/**
	 * True while the current time in seconds lies within [start_time, end_time].
	 */
	public boolean isTimeValid() {
		// Milliseconds divided by 1000 give seconds, matching the JSON times; for example, start
		// 100 and end 200 are valid at 100 and at 200.
		int now = (int) (System.currentTimeMillis() / 1000);
		return now >= startTime && now <= endTime;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public int getRedirectType() {
		return redirectType;
	}

	public String getRedirectValue() {
		return redirectValue;
	}

	/**
	 * The redirect value read as a web address (redirect type 1).
	 */
	public String getRedirectUrl() {
		// Same field as getRedirectValue; which getter applies depends on redirectType.
		return redirectValue;
	}

	public int getItemSectionType() {
		return sectionType;
	}

	public int getPlace() {
		return place;
	}

	public boolean isFixed() {
		return fixed;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

}
