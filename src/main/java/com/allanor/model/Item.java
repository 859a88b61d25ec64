/*
 * Holds one list entry, typed ARTICLE or AD through ItemType and optionally carrying an AD object,
 * as a serializable bean of identity, text, author, image, read and favorite data. Most members
 * are plain accessors. The members with logic do four things: they turn a missing title or link
 * into an empty string, build share text from those getters, format listTime through TimeUtils,
 * and scale raw image dimensions for the device type. imageHeight and imageWidth keep the -1
 * sentinel until setImageSize receives two nonzero values. Equality and hashing use only itemId
 * and sectionType.
 */
package com.allanor.model;

import android.content.Context;
import android.text.Html;

import com.allanor.base.DeviceTypes;
import com.allanor.util.DeviceParameter;
import com.allanor.util.ImageUtils;
import com.allanor.util.StringUtils;
import com.allanor.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @category 一篇文章或一条微博的实体类
 */
public class Item implements Serializable, Cloneable{
	/**
	 * Fixed serialization id: stored or passed instances keep deserializing only while field
	 * changes stay compatible with it.
	 */
	private static final long serialVersionUID = 1L;
	
	private String itemId;
	
	private int time;
	
	private String content;
	
	private ItemType itemType;
	
	private boolean isFav;
	
	private String articleDesc;
	
	private String articleTitle;
	
	private String articleAuthorName;
	
	private String articleLink;

	private String originalImagePath;
	

    private String cursorId;
    
	private SectionType sectionType;

	private String authorId;
	
	private String authorName;
	
	private String authorAvatar;
	
	private long favTime;
	
	private boolean isRead;
	
	private float readingOffset;
	
	private boolean isHasContent = false;
	
	private String imagePath1;
	
	private String imagePath2;
	
	private String imagePath3;
	
	private String userName;
	
	private int commentNum;
	
	private String articleTag;
	
	private int originSectionTypeValue;
	
	/**
	 * Only stored and returned here; getImageContent reads imageContentList, never this list.
	 */
	private ArrayList<String> imageList;
	
	private ArrayList<String> imageContentList;
	
	//如果能从服务器获取高度，则不需要设定默认值
	private int imageHeight = -1;
	
	/**
	 * Shares the -1 "not set" sentinel with imageHeight; setImageSize writes both together or
	 * neither.
	 */
	private int imageWidth = -1;
	
	private String articleContent;
	
	/**
	 * Formatted by getListTimeDisplay; kept apart from time, which no method here formats.
	 */
	private int listTime;
	
	private boolean isUpdate = false;
	
	private boolean removeCache = false;
	
	/**
	 * For an Item holding a non-null ad to serialize, AD must itself be Serializable, or Java
	 * throws NotSerializableException.
	 */
	private AD ad;
	
	public AD getAd() {
		return ad;
	}
	
	public void setAd(AD ad) {
		this.ad = ad;
	}
	
	/**
	 * True unless either dimension still holds -1; only setImageSize replaces them, and it skips
	 * any call with a zero dimension.
	 */
	public boolean canGetImageSizeFromServer() {
		return imageHeight != -1 && imageWidth != -1;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public int getTime() {
		return time;
	}
	
	public String getContent() {
		return content;
	}
	
	public ItemType getItemType() {
		return itemType;
	}
	
	public boolean isFav() {
		return isFav;
	}
	
	public String getArticleDesc() {
		return articleDesc;
	}
	
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setTime(int createTime) {
		this.time = createTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}
	
	public void setArticleDesc(String itemDesc) {
		this.articleDesc = itemDesc;
	}
	/**
	 * Writes the same field as setOriginalImagePath with no processing, so the two setters behave
	 * the same here.
	 */
	public void setDataImagePath(String imagePath){
		originalImagePath=imagePath;
	}
	public String getOriginalImagePath() {
		return originalImagePath;
	}
	
	public void setOriginalImagePath(String originalImagePath) {
		this.originalImagePath = originalImagePath;
	}
	/**
	 * Formats listTime, not time, through TimeUtils.getTimeDisplay.
	 */
	public String getListTimeDisplay() {
		return TimeUtils.getTimeDisplay(listTime);
	}

	@Override
	public boolean equals(Object obj) {
		// Items are equal when itemId matches by equals and sectionType is the same reference,
		// with two nulls counting as a match; this item's itemId must be non-null.
		if(obj == null) {
			return false;
		} else {
			Item item = (Item)obj;
			if(item == this) {
				return true;
			} else if(!itemId.equals(item.itemId) || sectionType != item.sectionType) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Uses the same two keys as equals, so equal items hash alike. A null sectionType counts as 0;
	 * a null itemId throws NullPointerException.
	 */
	@Override
	public int hashCode() {
		return itemId.hashCode() + (sectionType == null ? 0 : sectionType.hashCode());		
	}

    /**
     * A null title comes back as an empty string, so getShareContent never splices in the text
     * "null".
     */
    public String getArticleTitle() {
        if (articleTitle == null) {
            return "";
        }
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleAuthorName() {
        return articleAuthorName;
    }

    public void setArticleAuthorName(String articleAuthorName) {
        this.articleAuthorName = articleAuthorName;
    }

    /**
     * Same empty-string fallback as getArticleTitle, relied on by getShareContent.
     */
    public String getArticleLink() {
        if(articleLink==null){
            return "";
        }
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
    public String getAuthorName() {
        return authorName;
    }
    
    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }


	/**
	 * Joins title, a space, link, a space and a fixed attribution; title "News" and link "u" give
	 * "News u " before the attribution, and with both null the result starts with two spaces.
	 */
	public String getShareContent() {
		return getArticleTitle() + " " + getArticleLink() + " （来自 @示例资讯）";
	}
	/**
	 * Adds the link and a footer only when articleLink is set, passes the HTML through
	 * StringUtils.replaceImageToAnchor and Html.fromHtml, and returns the rendered plain text; no
	 * title or body is included.
	 */
	public String getShareArticleContent() {
		StringBuilder builder = new StringBuilder("");
		if(articleLink != null) {
			builder.append("查看原文: <br/>").append("<a href=\"").append(articleLink).append("\">").append(articleLink).append("</a>").append(" <p>(分享自 <a href=\"http://reader.example/apps\">示例阅读</a>: http://reader.example/apps)");
		}
		return Html.fromHtml(StringUtils.replaceImageToAnchor(builder.toString())).toString();
	}

	/**
	 * Uses only originalImagePath through ImageUtils.getListImagePath; imagePath1 to imagePath3
	 * play no part.
	 */
	public String getShareImageUrl() {
		return ImageUtils.getListImagePath(originalImagePath);
	}

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setFavTime(long favTime) {
        this.favTime = favTime;
    }

    public long getFavTime() {
        return favTime;
    }

    /**
     * Both null and the empty string count as no image.
     */
    public boolean hasImage() {
        return originalImagePath != null && !"".equals(originalImagePath);
    }

    public String getCursorId() {
        return cursorId;
    }

    public void setCursorId(String cursor_id) {
        this.cursorId = cursor_id;
    }
    
    

    /**
     * Scales raw pixels to display size, keeping the aspect ratio: on a NORMAL device width is
     * capped at 250, on any other device height is capped at 600. Example: NORMAL, 300 high by 500
     * wide gives factor 0.5, stored as 150 by 250; non-NORMAL, 1200 by 800 gives 0.5, stored as
     * 600 by 400.
     */
    public void setImageSize(Context context, int height, int width) {
        // A zero dimension leaves both fields untouched, so the -1 sentinels survive and
        // canGetImageSizeFromServer stays false.
        if (height == 0 || width == 0) {
            return;
        }
        
        // Stays 1 when the image already fits its cap, so small images are never enlarged.
        float scaleFactor = 1f;
        if(DeviceParameter.getDeviceType() == DeviceTypes.NORMAL) {
            if(width > 250) {
                scaleFactor = 250f / width;
            }
        } else if(height > 600){
            scaleFactor = 600f / height;
        }
        
        // Height is truncated and width rounded up: non-NORMAL 1200 by 501 gives factor 0.5, so
        // height 600 and width 250.5 stored as 251.
        this.imageHeight = (int) (height * scaleFactor);
        this.imageWidth = (int) Math.ceil(width * scaleFactor);
    }
    

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public float getReadingOffset() {
        return readingOffset;
    }

    public void setReadingOffset(float readingOffset) {
        this.readingOffset = readingOffset;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public boolean isHasContent() {
        return isHasContent;
    }

    public void setHasContent(boolean hasContent) {
        this.isHasContent = hasContent;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImagePath1() {
        return imagePath1;
    }

    public void setImagePath1(String imagePath1) {
        this.imagePath1 = imagePath1;
    }

    public String getImagePath2() {
        return imagePath2;
    }

    public void setImagePath2(String imagePath2) {
        this.imagePath2 = imagePath2;
    }

    public String getImagePath3() {
        return imagePath3;
    }

    public void setImagePath3(String imagePath3) {
        this.imagePath3 = imagePath3;
    }


    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getArticleTag() {
        return articleTag;
    }

    public void setArticleTag(String articleTag) {
        this.articleTag = articleTag;
    }

    public int getOriginSectionTypeValue() {
        return originSectionTypeValue;
    }

    public void setOriginSectionTypeValue(int originSectionTypeValue) {
        this.originSectionTypeValue = originSectionTypeValue;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public ArrayList<String> getImageContentList() {
        return imageContentList;
    }

    public void setImageContentList(ArrayList<String> imageContentList) {
        this.imageContentList = imageContentList;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public int getListTime() {
        return listTime;
    }

    public void setListTime(int listTime) {
        this.listTime = listTime;
    }

    /**
     * Returns null for a null or empty list and for any index outside 0 to size-1, instead of
     * throwing IndexOutOfBoundsException.
     */
    public String getImageContent(int index) {
        if(imageContentList == null || imageContentList.size() == 0 || index < 0 || index >= imageContentList.size()) {
            return null;
        } else {
            return imageContentList.get(index);
        }
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isRemoveCache() {
        return removeCache;
    }

    public void setRemoveCache(boolean removeCache) {
        this.removeCache = removeCache;
    }

}
