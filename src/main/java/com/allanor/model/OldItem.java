/*
 * Holds one entry of the older model, an article or a microblog post, as a serializable bean that
 * also carries section, retweet, voting, score and ad-tracking data. Much of the logic branches on
 * sectionType. QQ and QQ_DEFINED sections get size suffixes on image and avatar paths, image
 * scaling picks its cap by section and device, and the share image branches on Weibo sections, so
 * sectionType has to be set before those setters run. Some getters replace null fields with
 * fallbacks and store the result. compareTo orders by score and then image height, while equals
 * and hashCode use itemId and sectionType.
 */
package com.allanor.model;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.allanor.base.DeviceTypes;
import com.allanor.util.DeviceParameter;
import com.allanor.util.ImageUtils;
import com.allanor.util.StringUtils;
import com.allanor.util.TimeUtils;

import java.io.Serializable;

/**
 * @category 一篇文章或一条微博的实体类
 */
public class OldItem implements Serializable, Comparable<OldItem>, Cloneable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * May hold several ids joined by "$"; getFirstSectionId returns the part before the first one.
	 */
	private String sectionId;
	
	private String itemId;
	
	/**
	 * Must be set before setOriginalImagePath and setAuthorAvatar for the QQ suffixes to apply,
	 * and must be non-null for hashCode and getShareImageUrl.
	 */
	private OldSectionType sectionType;
	
	private String recommendArticles;
	
	private int time;
	
	private int likeNum;
	
	private int disLikeNum;
	
	private int statusType;
	
	private String content;
	
	private ItemType itemType;
	
	private boolean isFav;
	
	private boolean isLiked = false;
	
	private boolean isDisLiked = false;
	
	private String articleDesc;
	
	private String articleTitle;
	
	private String articleAuthorName;
	
	private String articleLink;

	private boolean isAuthorAlive;
	
	private String originalImagePath;
	
	/**
	 * Main key in compareTo, where higher scores sort first.
	 */
	private int score;
	
	private String retweetAuthorName;
	
	private String retweetContent;
	
	private String authorName;
	
	private String authorAvatar;
	
	private String feedName;
	
	private String mediaId;
	
	private String ownerId;
	
	private String sectionTitle;
	
	private String commentNum;
	
	private String articleContent;
	
	private long articleTime;
	
	private long favTime;
	
	private boolean isRead;
	
	private String cursorId;
	
	private float readingOffset;
	
	private String authorId;
	
	private boolean isHasContent = false;
	
	private String imagePath1;
	
	private String imagePath2;
	
	private String imagePath3;
	
	private String userName;
	
	//如果能从服务器获取高度，则不需要设定默认值
	private int imageHeight = -1;
	
	private int imageWidth = -1;
	
	private int ad_redirect_type;
	
	private String ad_redirect_address;
	
	/**
	 * These three strings start null and are only stored and returned here.
	 */
	private String list_show = null;
	
	private String list_click = null;
	
	private String detail_show = null;
	
	private int ad_show_type;
	
	private boolean is_redirect = false;
	
	private String articleTag;
	
	
	/**
	 * True unless either dimension still holds -1, which only setImageSize replaces.
	 */
	public boolean canGetImageSizeFromServer() {
		return imageHeight != -1 && imageWidth != -1;
	}
	
	public String getSectionId() {
		return sectionId;
	}

	//取sectionId中第一个"$"之前的部分
	public String getFirstSectionId() {
		// A null sectionId throws NullPointerException; "a$b$c" yields "a", "abc" is returned
		// whole, and "$x" yields the empty string.
		if(sectionId.contains("$")) {
			return sectionId.substring(0, sectionId.indexOf("$"));
		} else {
			return sectionId;
		}
	}
	
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getItemId() {
		return itemId;
	}

	public OldSectionType getSectionType() {
		return sectionType;
	}

	public void setSectionType(OldSectionType sectionType) {
		this.sectionType = sectionType;
	}
	
	public String getFeedName() {
		return feedName;
	}
	
	public void setFeedName(String feedName) {
		this.feedName = feedName;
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
	
	public int getScore() {
		return score;
	}
	
	/**
	 * Replaces a null name with an empty string and stores it in the field, so the fallback
	 * persists after the first call.
	 */
	public String getRetweetAuthorName() {
		if(retweetAuthorName == null) {
			retweetAuthorName = "";
		}
		return retweetAuthorName;
	}
	

	
	public void setRetweetContent(String retweetContent) {
		this.retweetContent = retweetContent;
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
	
	public void setScore(int score) {
		this.score = score;
	}

	public void setRetweetAuthorName(String retweetAuthorName) {
		this.retweetAuthorName = retweetAuthorName;
	}
	
	public void setArticleDesc(String itemDesc) {
		this.articleDesc = itemDesc;
	}
	/**
	 * Unlike setOriginalImagePath, stores the path without any QQ suffix.
	 */
	public void setDataImagePath(String imagePath){
		originalImagePath=imagePath;
	}
	public String getOriginalImagePath() {
		return originalImagePath;
	}
	
	/**
	 * For QQ and QQ_DEFINED sections a non-null path gets "/2000" appended, for example "img/p" is
	 * stored as "img/p/2000"; if sectionType is still null or different, the path is stored
	 * unchanged.
	 */
	public void setOriginalImagePath(String originalImagePath) {
		if((sectionType == OldSectionType.QQ || sectionType == OldSectionType.QQ_DEFINED) && (originalImagePath != null)) {
            originalImagePath += "/2000";
        }
		this.originalImagePath = originalImagePath;
	}
	

	/**
	 * Example: this has score 5 and height 100, another has score 8 and height 160, giving 3 +
	 * 60/20 = 6; the positive result sorts this after another, so higher scores and taller images
	 * come first.
	 */
	@Override
	public int compareTo(OldItem another) {
		int result = another.score - score;
		// Integer division drops height gaps under 20: a 19 px difference adds 0, and a -39 px
		// difference adds -1.
		result = result + (another.imageHeight - imageHeight) / 20;
		return result;
	}

	/**
	 * A non-null retweetContent marks the entry as a repost and adds a fixed prefix before the
	 * formatted time.
	 */
	public String getCreateTimeDisplay() {
		if(retweetContent != null) {
			return "转发于" + TimeUtils.getTimeDisplay(time);
		} else {
			return TimeUtils.getTimeDisplay(time);
		}
	}
	
	
	/**
	 * Items are equal when itemId matches by equals and sectionType is the same reference; this
	 * item's itemId must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		} else {
			OldItem item = (OldItem)obj;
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
	 * Both itemId and sectionType must be non-null here, or NullPointerException follows; equal
	 * items share both keys and so hash alike.
	 */
	@Override
	public int hashCode() {
		return itemId.hashCode() + sectionType.hashCode();		
	}

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public String getArticleAuthorName() {
        return articleAuthorName;
    }

    public void setArticleAuthorName(String articleAuthorName) {
        this.articleAuthorName = articleAuthorName;
    }

    public long getArticleTime() {
        return articleTime;
    }

    public void setArticleTime(long articleTime) {
        this.articleTime = articleTime;
    }

    public String getArticleLink() {
        return articleLink;
    }

    public void setArticleLink(String articleLink) {
        this.articleLink = articleLink;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
    /**
     * Fills a null authorName from feedName, or with an empty string when both are null, and
     * stores the result, so a feedName set after the first call no longer changes it.
     */
    public String getAuthorName() {
        if(authorName == null && feedName != null) {
            authorName = feedName;
        } else if(authorName == null) {
            authorName = "";
        }
        return authorName;
    }
    
    /**
     * As with the image path, sectionType must be set before this call for QQ avatars to get the
     * "/50" suffix. A null avatar is stored unchanged.
     */
    public void setAuthorAvatar(String authorAvatar) {
        if((sectionType == OldSectionType.QQ || sectionType == OldSectionType.QQ_DEFINED) && authorAvatar != null) {
            this.authorAvatar = authorAvatar + "/50";
        } else {
            this.authorAvatar = authorAvatar;
        }
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }


	/**
	 * Any itemType other than ARTICLE, including AD and null, shares as tweet text; ARTICLE shares
	 * the bracketed title and link.
	 */
	public String getShareContent() {
		if(itemType != ItemType.ARTICLE) {
			return getShareTweet();
		} else {
			return getShareArticle();
		}
	}
	
	/**
	 * Title "T" and link "L" give "【T】", three spaces, "L", a space and a fixed attribution;
	 * without a link the three spaces run straight into the attribution.
	 */
	public String getShareArticle() {
		String shareContent = "【" + articleTitle + "】 ";
		String otherContent = " ";
		if(articleLink != null) {
			otherContent += articleLink + " ";
		}
		otherContent += "( 分享自 @示例阅读 )";
		return shareContent + " " + otherContent;
	}
	
	public String getShareTweet() {
		String shareContent = content;
		if(retweetContent != null) {
			shareContent = shareContent + "RT//@" + retweetAuthorName + ":" + retweetContent;
		}
		return shareContent;
	}
	
	/**
	 * A null title gives a fixed label; otherwise the title follows a fixed prefix.
	 * getArticleTitle here can return null, unlike a getter with a fallback.
	 */
	public String getShareTitle() {
		return this.getArticleTitle() == null?"分享微博":"[分享]" + this.getArticleTitle();
	}

	/**
	 * Adds an h1 title plus body when articleContent is set and a link footer when articleLink is
	 * set, runs the HTML through StringUtils.replaceImageToAnchor and Html.fromHtml, and returns
	 * the plain text.
	 */
	public String getShareArticleContent() {
		StringBuilder builder = new StringBuilder("");
		if(articleContent != null) {
			builder.append("<h1>").append(articleTitle).append("</h1>").append(articleContent);
		}
		if(articleLink != null) {
			builder.append("查看原文: <br/>").append("<a href=\"").append(articleLink).append("\">").append(articleLink).append("</a>").append(" <p>(分享自 <a href=\"http://reader.example/apps\">示例阅读</a>: http://reader.example/apps)");
		}
		return Html.fromHtml(StringUtils.replaceImageToAnchor(builder.toString())).toString();
	}

	/**
	 * Non-articles share tweet text; articles prefer articleDesc and fall back to content when the
	 * description is null or empty.
	 */
	public String getShareWeiXinContent() {
		if(itemType != ItemType.ARTICLE) {
			return getShareTweet();
		} else if(!TextUtils.isEmpty(articleDesc)) {
			return articleDesc;
		} else {
			return content;
		}
	}
	
	/**
	 * Weibo sections (isWeibo or isWeiboDefined) and extra-large devices pass the whole item to
	 * ImageUtils.getImagePath; all others use the list-size path. sectionType must be non-null.
	 */
	public String getShareImageUrl() {
		String imageUrl;
		if(sectionType.isWeibo() || sectionType.isWeiboDefined() || DeviceParameter.isDeviceXLarge()) {
			imageUrl = ImageUtils.getImagePath(this);
		} else {
			imageUrl = ImageUtils.getListImagePath(originalImagePath);
			// When imagePath3 is set and imagePath1 is non-empty, the list path of imagePath1
			// replaces the one built from originalImagePath.
			if((imagePath3 != null) && !TextUtils.isEmpty(imagePath1)) {
				imageUrl = ImageUtils.getListImagePath(imagePath1);
			}
		}
		return imageUrl;
	}
	
	public String getRetweetContent() {
		return retweetContent;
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

    public boolean hasImage() {
        return originalImagePath != null && !"".equals(originalImagePath);
    }


	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

    public String getCursorId() {
        return cursorId;
    }

    public void setCursorId(String cursor_id) {
        this.cursorId = cursor_id;
    }
    
    

    /**
     * Keeps the aspect ratio while choosing a width target: QQ and QQ_DEFINED sections are capped
     * at 460, other sections on a NORMAL device are scaled to exactly 250 wide, up or down, and
     * others are capped at 420. Example: NORMAL non-QQ, 80 high by 100 wide gives factor 2.5,
     * stored as 200 by 250; QQ, 460 by 920 gives 0.5, stored as 230 by 460.
     */
    public void setImageSize(Context context, int height, int width) {
        // A zero dimension leaves the -1 sentinels in place, so canGetImageSizeFromServer stays
        // false.
        if (height == 0 || width == 0) {
            return;
        }
        
        float scaleFactor = 1f;
        if(sectionType == OldSectionType.QQ || sectionType == OldSectionType.QQ_DEFINED) {
            if(width > 460) {
                scaleFactor = 460f / width;
            }
        } else if(DeviceParameter.getDeviceType() == DeviceTypes.NORMAL) {
            scaleFactor = 250f / width;
        } else if(width > 420){
            scaleFactor = 420f / width;
        }
        
        // Height is truncated and width rounded up, so the stored width never falls below the
        // scaled value.
        this.imageHeight = (int) (height * scaleFactor);
        this.imageWidth = (int) Math.ceil(width * scaleFactor);
    }
    

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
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

    public boolean isAuthorAlive() {
        return isAuthorAlive;
    }

    public void setAuthorAlive(boolean isAuthorAlive) {
        this.isAuthorAlive = isAuthorAlive;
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

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int doingType) {
        this.statusType = doingType;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getDisLikeNum() {
        return disLikeNum;
    }

    public void setDisLikeNum(int disLikeNum) {
        this.disLikeNum = disLikeNum;
    }

    public String getList_show() {
        return list_show;
    }

    public void setList_show(String list_show) {
        this.list_show = list_show;
    }

    public String getList_click() {
        return list_click;
    }

    public void setList_click(String list_click) {
        this.list_click = list_click;
    }

    public String getDetail_show() {
        return detail_show;
    }

    public void setDetail_show(String detail_show) {
        this.detail_show = detail_show;
    }

    public boolean is_redirect() {
        return is_redirect;
    }

    public void setIs_redirect(boolean is_redirect) {
        this.is_redirect = is_redirect;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isDisLiked() {
        return isDisLiked;
    }

    public void setDisLiked(boolean isDisLiked) {
        this.isDisLiked = isDisLiked;
    }

    public String getRecommendArticles() {
        return recommendArticles;
    }

    public void setRecommendArticles(String recommendArticles) {
        this.recommendArticles = recommendArticles;
    }

    public String getArticleTag() {
        return articleTag;
    }

    public void setArticleTag(String articleTag) {
        this.articleTag = articleTag;
    }

    public String getAd_redirect_address() {
        return ad_redirect_address;
    }

    public void setAd_redirect_address(String ad_redirect_address) {
        this.ad_redirect_address = ad_redirect_address;
    }

    public int getAd_redirect_type() {
        return ad_redirect_type;
    }

    public void setAd_redirect_type(int ad_redirect_type) {
        this.ad_redirect_type = ad_redirect_type;
    }

    public int getAd_show_type() {
        return ad_show_type;
    }

    public void setAd_show_type(int ad_show_type) {
        this.ad_show_type = ad_show_type;
    }

}
