/*
 * Plain serializable data of one message, filled through setters and saved and loaded as a list by
 * FileCache.
 */
package com.allanor.model;

import java.io.Serializable;

/**
 * 一条推送消息。type 为 1 时 value 是文章 id，为 3 时 value 是网页地址。
 * Cached through FileCache, so it is Serializable.
 */
public class Msg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	/**
	 * Stored as given, with no unit conversion here.
	 */
	private long time;

	private int type;

	/**
	 * A string for both types, so one field holds either an article id or a web address.
	 */
	private String value;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
