/*
 * Holds one subscribed section: display data, optional login fields, cover-item text and image,
 * update bookkeeping, and an optional list of child sections of the same class. The id can hold
 * two levels joined by "$". getFirstSectionId and getSecondSectionId split it at the first "$".
 * The share text is built from the title plus the address from getSectionWebUrl, and that address
 * reads the section type's numeric code. Apart from these derived strings, every member reads or
 * writes a single field, and the class is Serializable so a whole section can be stored.
 */
package com.allanor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OldSection implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as true, so a new section counts as read until setRead(false) is called.
	 */
	private boolean isRead = true;// 是否已读
	private boolean isAlive = false;

	private String avatar;
	private String beingsId;
	private String id;
	private String title;
	private String loginUserName;
	private String loginPassword;
	private String screenName;
	private OldSectionType sectionType;
	private String coverItemImage;
	
	private String coverItemTextImageBackground;
	private String coverItemTitle;
	private String coverItemContent;
	
	/**
	 * No lazy creation happens here, so this stays null until setSubSetionList is called and
	 * callers must check for null.
	 */
	private ArrayList<OldSection> subSetionList;

	private long updateTime;
	private int updateNum = 0;
	private boolean updating;

	/**
	 * Starts as true, so picture download is on unless setEnablePictureDownload(false) is called.
	 */
	private boolean enablePictureDownload = true;
	
	private boolean toUpdate;
	
	/**
	 * Returns the part of the id before the first "$", or the whole id when there is none. For
	 * example, "12$7$3" gives "12" and "12" gives "12". The id must be set, since contains is
	 * called on it directly.
	 */
	public String getFirstSectionId(){
		String s = getId();
		if(s.contains("$")){
			s = s.substring(0, s.indexOf("$"));
		}
		return s;
	}
	
	/**
	 * Returns everything after the first "$", or null when the id has no "$". For example,
	 * "12$7$3" gives "7$3", because only the first separator splits. Like getFirstSectionId, it
	 * needs a non-null id.
	 */
	public String getSecondSectionId(){
		String s = getId();
		return s.contains("$") ? s.substring(s.indexOf("$") + 1) : null;
	}

	/**
	 * @return the beingsId
	 */
	public String getBeingsId() {
		return beingsId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar() {
		return avatar;
	}

	/**
	 * @return the updating
	 */
	public boolean isUpdating() {
		return updating;
	}

	/**
	 * @return the sectionType
	 */
	public OldSectionType getSectionType() {
		return sectionType;
	}

	/**
	 * @param beingsId
	 *            the beingsId to set
	 */
	public void setBeingsId(String beingsId) {
		this.beingsId = beingsId;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param avatar
	 *            the avatar to set
	 */
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @param updating
	 *            the updating to set
	 */
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	/**
	 * @param kind
	 *            the kind to set
	 */
	public void setSectionType(OldSectionType kind) {
		this.sectionType = kind;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 分享频道内容
	 * @return
	 */
	public String getShareSectionContent(){
		// Puts the current title and the address from getSectionWebUrl into a fixed share
		// sentence. A null title shows up as the text "null" through string concatenation.
		return "我正在使用《悦读》阅读《"+ title +"》，内容很棒，赞一个！ 关注链接： " + getSectionWebUrl() + "  ( 分享自 @悦读 )";
		
	}
	
	/**
	 * Builds the address from the raw id and the numeric code of sectionType, so TAG, for example,
	 * adds 31. sectionType must be set, because its value field is read directly.
	 */
	public String getSectionWebUrl(){
		return "http://section.example/section/info?section_id=" + id + "&section_type="
				+ sectionType.value;
	}
	
	/**
	 * @return the coverItemImage
	 */
	public String getCoverItemImage() {
		return coverItemImage;
	}

	/**
	 * 
	 * @param coverItemImage
	 *            the coverItemImage to set
	 */
	public void setCoverItemImage(String coverItemImage) {
		this.coverItemImage = coverItemImage;
	}

	/**
	 * @return the loginUserName
	 */
	public String getLoginUserName() {
		return loginUserName;
	}

	/**
	 * @param loginUserName
	 *            the loginUserName to set
	 */
	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	/**
	 * @return the loginPassword
	 */
	public String getLoginPassword() {
		return loginPassword;
	}

	/**
	 * @param loginPassword
	 *            the loginPassword to set
	 */
	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * 正文图片显示控制
	 * @return
	 */
	public boolean isEnablePictureDownload() {
		return enablePictureDownload;
	}

	public void setEnablePictureDownload(boolean enableDownloadPicture) {
		this.enablePictureDownload = enableDownloadPicture;
	}

	public boolean isToUpdate() {
		return toUpdate;
	}

	public void setToUpdate(boolean toUpdate) {
		this.toUpdate = toUpdate;
	}

	public ArrayList<OldSection> getSubSetionList() {
		return subSetionList;
	}

	public void setSubSetionList(ArrayList<OldSection> subSetionList) {
		this.subSetionList = subSetionList;
	}


	public boolean getIsAlive() {
		return isAlive;
	}


	public void setIsAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}


	public long getUpdateTime() {
		return updateTime;
	}


	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}


	public boolean isRead() {
		return isRead;
	}


	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getUpdateNum() {
		return updateNum;
	}


	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	public String getCoverItemTextImageBackground() {
		return coverItemTextImageBackground;
	}

	public void setCoverItemTextImageBackground(
			String coverItemTextImageBackground) {
		this.coverItemTextImageBackground = coverItemTextImageBackground;
	}

	public String getCoverItemTitle() {
		return coverItemTitle;
	}

	public void setCoverItemTitle(String coverItemTitle) {
		this.coverItemTitle = coverItemTitle;
	}

	public String getCoverItemContent() {
		return coverItemContent;
	}

	public void setCoverItemContent(String coverItemContent) {
		this.coverItemContent = coverItemContent;
	}

}
