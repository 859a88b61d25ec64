/*
 * Plain data of one focus slide, filled through setters with no checks.
 */
package com.allanor.model;

import java.io.Serializable;

/**
 * 头条焦点图中的一项。type 为 1 时打开 url 指向的网页，否则按 id 打开文章。
 * Kept in SectionData, so it is Serializable like Item.
 */
public class FocusItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String title;

	/**
	 * Image address as given; nothing here downloads it.
	 */
	private String img;

	/**
	 * The default 0 takes the article path, so an item whose type was never set opens by id.
	 */
	private int type;

	private String url;

	/**
	 * Set only for a focus item made from an AD; null for items from the server list.
	 */
	private AD ad;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public AD getAd() {
		return ad;
	}

	public void setAd(AD ad) {
		this.ad = ad;
	}
}
