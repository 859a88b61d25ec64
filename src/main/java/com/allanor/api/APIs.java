/*
 * Request addresses and one paging count for the news-style service: login, update check, behavior
 * upload, item and focus lists, ads, comments, messages, article detail and feedback. Analytics
 * posts its batched, Base64-encoded records to API_USER_BEHAVIOR, and the behavior and flag pairs
 * in that field's doc match what Analytics writes. The comment, hot-comment, message and article
 * fields are not final, so any code may reassign them, and every later reader sees the new value.
 */
package com.allanor.api;

public class APIs {


	/**
	 * Login uses the nusers path on this service's host, apart from APIConstants.API_LOGIN. The
	 * image proxy entries below are identical in both classes.
	 */
	public static final String API_USER_LOGIN = "http://api.newsapp.example/i/nusers/login.json?key=YOUR_API_KEY";

	/** app更新 */
	public static final String API_APP_UPDATE = "http://api.newsapp.example/i/views/version.json?key=YOUR_API_KEY";

	/** 
	 * 用户行为 
	 * 点击文章     behavior = 1 , flag = 1;
	 * 屏幕内文章  behavior = 1 , flag = 0;
	 * 评论行为     behavior = 2 , flag = 1;
	 * 分享行为     behavior = 3 , flag = 1;
	 */
	public static final String API_USER_BEHAVIOR = "http://api.newsapp.example/i/nviews/userbehavior.json?key=YOUR_API_KEY";

	/** 获取文章列表 */
	public static final String API_ITEM_LIST = "http://api.newsapp.example/i/nstatuses/getlist.json?key=YOUR_API_KEY";

	/** 获取关注文章列表 */
	public static final String API_FOCUS_ITEM_LIST = "http://api.newsapp.example/i/nstatuses/getfocus.json?key=YOUR_API_KEY";

	/** 获取开屏广告 */
	public static final String API_APP_ADS = "http://api.newsapp.example/i/nviews/getads.json?key=YOUR_API_KEY";

	/** 图片代理压缩接口 */
	public static final String API_IMAGE_COMPRESS = "http://proxy.imgres.example/proxyImg_50.php?u=";

	/** 图片代理下载 */
	public static final String API_IMAGE_PROXY_DOWNLOAD = "http://proxy.imgres.example/downloadPicture.php?";

	/** 评论列表 */
	public static String API_GET_COMMENTS = "http://api.newsapp.example/i/nstatuses/getcomments.json?key=YOUR_API_KEY";

	/** 热评列表 */
	public static String API_GET_HOT_COMMENTS = "http://api.newsapp.example/i/nstatuses/hotcomments.json?key=YOUR_API_KEY";

	/** 消息列表 */
	public static String API_GET_MSG_LIST = "http://api.newsapp.example/i/nviews/pushlist.json?key=YOUR_API_KEY";

	/** 文章评论点赞 */
	public static final String API_COMMENT_DIGG = "http://api.newsapp.example/i/nstatuses/commentsupport.json?key=YOUR_API_KEY";

	/** 文章获取 */
	public static String ARTICLE_GET = "http://api.newsapp.example/i/nstatuses/detail.json?key=YOUR_API_KEY";

	/** 反馈提交 */
	public static final String API_FEEDBACK_SEND = "http://api.newsapp.example/i/feedback/create.json?key=YOUR_API_KEY";
	
	/** 网络默认拉取资讯条数 */
	public static final int ITEM_NUM_ONCE = 20;

}
