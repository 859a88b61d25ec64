/*
 * Plain serializable holder of a tab's id, its OldSectionType and its title, filled through
 * setters; only the title can be read back.
 */
package com.allanor.model;

import java.io.Serializable;

/**
 * 文章标签页，例如头条（id 200，OldSectionType.HOT）。
 */
public class ArticleTag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private OldSectionType sectionType;

	private String title;

	public void setId(String id) {
		this.id = id;
	}

	public void setSectionType(OldSectionType sectionType) {
		this.sectionType = sectionType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
