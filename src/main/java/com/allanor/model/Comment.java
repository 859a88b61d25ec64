/*
 * Plain serializable holder of one comment's fields, filled through setters; nothing here checks a
 * field or derives one.
 */
package com.allanor.model;

import java.io.Serializable;

/**
 * 一条文章评论。itemId 是所评论文章的 id，nextIndex 是服务器给出的下一页游标。
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemId;

	/**
	 * The class defines no equals, so two copies of the same comment compare as different objects.
	 */
	private String commentId;

	private String authorId;

	private String authorName;

	private String authorAvatarPath;

	/**
	 * Stored as given, with no trimming and no length limit here.
	 */
	private String content;

	/**
	 * The server's "time" field, passed as is to TimeUtils.getTimeDisplay.
	 */
	private long createTime;

	private boolean hasLiked;

	/**
	 * A plain count. setHasLiked does not change it, so a caller toggling a like must update both.
	 */
	private int likeNum;

	/**
	 * Null when not set; the value is opaque here and is only stored and returned.
	 */
	private String nextIndex;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorAvatarPath() {
		return authorAvatarPath;
	}

	public void setAuthorAvatarPath(String authorAvatarPath) {
		this.authorAvatarPath = authorAvatarPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isHasLiked() {
		return hasLiked;
	}

	public void setHasLiked(boolean hasLiked) {
		this.hasLiked = hasLiked;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public String getNextIndex() {
		return nextIndex;
	}

	public void setNextIndex(String nextIndex) {
		this.nextIndex = nextIndex;
	}
}
