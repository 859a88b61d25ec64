/*
 * Holds one user's profile fields and the section they belong to, with a numeric cursorId and
 * text-valued exp and coin.
 */
package com.allanor.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String screenName;
	private String avatar;
	private String userId;
	private int cursorId;
	private String sectionId;
	private boolean isAlive;//判断用户是否还活着
	private String exp;// 经验值
	private String coin;// 金币
	private OldSectionType sectionType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public OldSectionType getSectionType() {
		return sectionType;
	}

	public void setSectionType(OldSectionType sectionType) {
		this.sectionType = sectionType;
	}

	public int getCursorId() {
		return cursorId;
	}

	public void setCursorId(int cursorId) {
		this.cursorId = cursorId;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	/**
	 * Compares only userId, so two objects with the same id are equal whatever their other fields.
	 * The argument must be a UserInfo and this userId must be non-null, or the cast or the call
	 * throws.
	 */
	@Override
	public boolean equals(Object o) {
		UserInfo ui = (UserInfo) o;
		return userId.equals(ui.getUserId()) ? true : false;
	}

	/**
	 * Parses userId as a decimal int, so userId must be an integer string within int range or
	 * NumberFormatException is thrown. Equal ids give equal hashes, which matches equals.
	 */
	@Override
	public int hashCode() {

		return Integer.parseInt(userId);
	}

	public boolean isAlive() {
		return isAlive;
	}

	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}
	
}
