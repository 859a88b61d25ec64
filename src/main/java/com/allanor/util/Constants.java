/*
 * Holds shared constants: section type codes, request codes, intent extra and source tags,
 * broadcast action names, default settings, size limits and fling distances. Strings used as keys
 * or actions must match exactly wherever they are written and read.
 */
package com.allanor.util;

public class Constants {
	//章节
	public static final String SECTION_TYPE_VALUE = "section_type_value";
	
	// 互动
	public static final int TYPE_SNS = 5;
	// 定制
	public static final int TYPE_USERDEFINED = 6;
	// 深度
	public static final int TYPE_XGREADER = 7;
	// 官方拾遗账号
	public static final int XIANGUO_ACCOUNT = 9;
	
	/**
	 * The REQUEST_ codes are distinct values 1 to 6; REQUEST_SHARE_PANEL and REQUEST_TAB_MANAGE
	 * have the same numbers as TYPE_SNS and TYPE_USERDEFINED, so these groups need different
	 * contexts.
	 */
	public static final int REQUEST_FOR_LOGIN = 1;
	public static final int REQUEST_FOR_REGISTER = 2;
	public static final int REQUEST_IMAGE_ALBUM = 3;
	public static final int REQUEST_IMAGE_CAPTURE = 4;
	public static final int REQUEST_SHARE_PANEL = 5;
	public static final int REQUEST_TAB_MANAGE = 6;
	// 过度滚动松开刷新标示
	public static final int MODE_REFRESH = 1; // 下拉刷新
	public static final int MODE_MORE = 2; // 加载更多
	
	//设置侧边栏章节自动更新
	public static final int SECTION_REFRESH_WIFI_NOLY=0;  //只在wifi下自动更新
	public static final int SECTION_REFRESH_ALWAYS=1;    //每次启动更新
	
	//应用图标地址
	public static final String APP_ICON_URL = "http://static.res.example/client/tag/images/appicon.jpg";
	
	//分享QQApi使用的APP_ID
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	/**
	 * Each FROM_ string has its own value, so a receiver can compare them with equals to tell the
	 * caller apart.
	 */
	public static final String FROM_SOURCE = "from_source";
	public static final String FROM_ITEM_LIST = "from_item_list";
	public static final String FROM_DETAIL = "from_detail";
	public static final String FROM_ITEM_GRID = "from_item_grid"; 
	public static final String FROM_ITEM_FAV_LIST = "from_item_fav_list";
	public static final String FROM_ITEM_FAV_GRID = "from_item_fav_grid";
	public static final String FROM_SUBSCRIPTION_PREVIEW = "from_subscription_preview";
	public static final String FROM_HOME = "from_home";
	public static final String FROM_PERSONAL_PAGE = "from_personal_page";
	public static final String FROM_RECOMMEND = "from_recommend";
	public static final String FROM_HOME_LIST = "from_home_list";
	public static final String FROM_WIDGET = "from_widget";
	public static final String FROM_PUSH = "from_push";
	
	//章节sync广播
	public static final String HOME_SECTION_SYNC_FINISH="com.allanor.home.section.sync.finish";
	//章节update广播
	public static final String HOME_SECTION_UPDATE="com.allanor.home.gridview.section.update";
	//章节与更新广播
	public static final String SECTION_SYNC_AND_UPDATE_FINISH="com.allanor.section.sync.and.update.finish";
	// 章节oauth失效广播
	public static final String HOME_SECTION_OAUTH_INVALID = "com.allanor.home.section.oauth.invlid";
	//OfflineDownload广播
	public static final String OFFLINEDOWNLOAD_STATUS_START="com.allanor.offlinedownload.status.start";
	/**
	 * Offline download action names share one prefix and differ only in their last part: start,
	 * end, datainit or update.
	 */
	public static final String OFFLINEDOWNLOAD_STATUS_END="com.allanor.offlinedownload.status.end";
	public static final String OFFLINEDOWNLOAD_STATUS_DATAINIT="com.allanor.offlinedownload.status.datainit";
	public static final String OFFLINEDOWNLOAD_STATUS_UPDATE="com.allanor.offlinedownload.status.update";

	
	//参数
	public static final String ITEM_ID="item_id";
	public static final String ITEM_POSITION = "item_position";
	public static final String SECTION_ID = "section_id";
	/**
	 * This value is camelCase while its neighbours are snake_case; each key must be copied exactly
	 * wherever it is read.
	 */
	public static final String ORIGINAL_IMAGE_URL = "originalImageUrl";
	public static final String SOURCE_ACTIVITY = "source_activity";
	public static final String SECTION_TYPE = "section_type";
	/**
	 * SECTIONTYPE_VALUE is "value" and SECTION_TYPE_VALUE at the top is "section_type_value"; the
	 * names differ by one underscore but the keys do not match.
	 */
	public static final String SECTIONTYPE_VALUE = "value";
	
	public static final String SHORTCUT_SECTION_INFO = "com.allanor.info";
	public static final String SHORTCUT_SECTION_NAME = "com.allanor.sectioname";
	
	// 默认字号
	public static final int DEFAULT_FONT_SIZE = 40;
	//默认缓冲池大小
	public static final int DEFAULT_POOL_SIZE = 2;
	/**
	 * The default read mode 0 differs from both IMAGE_MODE (1) and TEXT_MODE (2).
	 */
	public static final int DEFAULT_READ_MODE = 0;
	
	public static final int TEXT_MODE = 2;
	public static final int IMAGE_MODE = 1;
	
	// SD卡缓存大小
	public static final int SDCARD_CACHE_SIZE = 200 * 1024 * 1024;
	
	// DialogFragment requestCode
	public static final int DETAILPAGE_REQUEST_CODE = 264;
	
	/**
	 * getImageMaxWidth returns the NORMAL limit for NORMAL devices and the LARGE one for every
	 * other device type.
	 */
	public static final int IMAGE_MAX_WIDTH_NORMAL = 250;
	public static final int IMAGE_MAX_WIDTH_LARGE = 420;
	
	//小的刷新距离
	public static final int  FLING_MIN_DISTANCE = 150;
	
	/**
	 * The detail page needs a longer fling, 100, than the cover page, 20, before it reacts.
	 */
	public static final int DETAIL_FLING_MIN_DISTANCE = 100;
	public static final int COVERPAGE_FLING_MIN_DISTANCE = 20;
	
	public static final String  FEEDBACK_URL = "http://m.app.example/feedback?";

	/*
	 * 默认，系统字体
	 */
	public static final int DEFAULT_FONT = 0;
	
	/*
	 * 自定义，特殊字体
	 */
	public static final int CUSTOM_FONT = 1;
	public static final String SECTION_AVATAR_PREFIX = "http://static.res.example/cover/android/";
}
