/*
 * Describes one section entry in a grouped listing. It holds ids, tag data, display text, counters
 * kept as strings, flags, a numeric type beside an OldSectionType, and child groups of the same
 * class that form a tree. The child list is created on first access, so callers can add children
 * without setting a list first. Every other member just stores or returns its own field.
 */
package com.allanor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isNewSection;
	private boolean isVerified;
	/**
	 * isRecommend and isAd start false explicitly, and isNewSection and isVerified also start
	 * false as default Java booleans.
	 */
	private boolean isRecommend = false;
	private boolean isAd = false;

	private String sectionId;
	private String tagName;
	private String title;
	private String tagId;
	private String avatar;
	private String image;
	private String description;
	/**
	 * The counts stay as the text they were given, and nothing here parses them into numbers.
	 */
	private String fansnum;
	private String doingsnum;
	private String score;

	/**
	 * The int type is stored separately from sectionType, and nothing in this class keeps the two
	 * in step.
	 */
	private int type;
	private OldSectionType sectionType;
	private ArrayList<SectionGroup> subSectionGroupList;

	/**
	 * Goes through the getter, so the first call creates the list. Nothing checks for duplicates,
	 * so adding the same group twice stores it twice.
	 */
	public void addSubSectionTypeList(SectionGroup subSectionType) {
		getSubSectionGroupList().add(subSectionType);
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getTitle() {
		return title;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public OldSectionType getSectionType() {
		return sectionType;
	}

	public void setSectionType(OldSectionType sectionType) {
		this.sectionType = sectionType;
	}

	/**
	 * Creates an empty list on first use and keeps it, so this never returns null, even after
	 * setSubSectionGroupList(null).
	 */
	public ArrayList<SectionGroup> getSubSectionGroupList() {
		if (subSectionGroupList == null) {
			subSectionGroupList = new ArrayList<SectionGroup>();
		}
		return subSectionGroupList;
	}

	/**
	 * Stores the given list itself. Passing null makes the next getSubSectionGroupList call start
	 * a new empty list.
	 */
	public void setSubSectionGroupList(
			ArrayList<SectionGroup> subSectionGroupList) {
		this.subSectionGroupList = subSectionGroupList;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	public boolean isVerified() {
		return isVerified;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	/**
	 * Static accessor that exposes the serialization version constant 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public boolean isAd() {
		return isAd;
	}

	public void setAd(boolean isAd) {
		this.isAd = isAd;
	}

	public boolean isNewSection() {
		return isNewSection;
	}

	public void setNewSection(boolean isNewSection) {
		this.isNewSection = isNewSection;
	}

	public String getFansnum() {
		return fansnum;
	}

	public void setFansnum(String fansnum) {
		this.fansnum = fansnum;
	}

	public String getDoingsnum() {
		return doingsnum;
	}

	public void setDoingsnum(String doingsnum) {
		this.doingsnum = doingsnum;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
