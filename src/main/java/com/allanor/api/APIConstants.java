/*
 * Request addresses for the reader-style service, kept as string constants: accounts, sections and
 * subscriptions, articles, favorites, comments, outside sharing, the feed reader, profiles and
 * feedback. Most values end with the key parameter, so callers append more parameters starting
 * with '&'. A few end with an open parameter and expect its value appended directly. Nothing here
 * builds or sends requests.
 */
package com.allanor.api;

/**
 * 网络API地址常量类
 */
public class APIConstants {

    /**
     * Plain account login. API_SNS_LOGIN below is a separate path, and the two must not be
     * swapped.
     */
    public static final String API_LOGIN = "http://api.readerapp.example/i/user/login.json?key=YOUR_API_KEY";

    public static final String API_SNS_LOGIN = "http://api.readerapp.example/i/user/snslogin.json?key=YOUR_API_KEY";

    public static final String API_REGISTER = "http://api.readerapp.example/i/user/register.json?key=YOUR_API_KEY";

    /**
     * The name says read time but the path segment is staytime; search by both when tracing
     * callers.
     */
    public static final String API_USER_READTIME = "http://api.readerapp.example/i/user/staytime.json?key=YOUR_API_KEY";

    /**
     * Shares its name with APIs.API_APP_UPDATE but points at a different host. Which one a caller
     * gets depends only on the class it qualifies the field with.
     */
    public static final String API_APP_UPDATE = "http://api.readerapp.example/i/views/version.json?key=YOUR_API_KEY";

    public static final String API_USER_DEFINED = "http://api.readerapp.example/i/section/userdefined.json?key=YOUR_API_KEY";

    /**
     * Named as the default section list, but the path is the user recommend call. It is distinct
     * from API_RECOMMEND_SECTIONS, which lives in the section group.
     */
    public static final String API_SECTION_DEFAULT = "http://api.readerapp.example/i/user/recommend.json?key=YOUR_API_KEY";

    /** 获取订阅文章列表:自己 */
    public static final String API_GET_ME_ITEM = "http://api.readerapp.example/i/status/hometimeline.json?key=YOUR_API_KEY";

    /** 获取订阅文章列表:全部 */
    public static final String API_GET_ALL = "http://api.readerapp.example/i/status/getall.json?key=YOUR_API_KEY";

    /**
     * Despite the name, this is the status update path. API_STATUS_POST uses the plural statuses
     * group with the same last segment, so the two differ by one letter.
     */
    public static final String API_ARTICLE_CONTENT = "http://api.readerapp.example/i/status/update.json?key=YOUR_API_KEY";
    /**
     * Path segment doingsrecommend, in the status group like the article content call.
     */
    public static final String API_ARTICLE_RECOMMEND = "http://api.readerapp.example/i/status/doingsrecommend.json?key=YOUR_API_KEY";

    public static final String API_SECTION_ITEM = "http://api.readerapp.example/i/status/get.json?key=YOUR_API_KEY";

    public static final String API_TOPIC_ITEM_LIST = "http://api.readerapp.example/i/trends/get.json?key=YOUR_API_KEY";

    /**
     * Push messages come from the status group, not from a separate messaging path.
     */
    public static final String API_PUSH_MESSAGE = "http://api.readerapp.example/i/status/push.json?key=YOUR_API_KEY";

    public static final String API_COVERPAGE = "http://api.readerapp.example/i/views/coverpages.json?key=YOUR_API_KEY";

    /**
     * Section sync sits beside API_USER_DEFINED in the section group. Both act on the user's own
     * section list.
     */
    public static final String API_SECTION_SYNC = "http://api.readerapp.example/i/section/syncsections.json?key=YOUR_API_KEY";

    public static final String API_APP_LIST = "http://api.readerapp.example/i/views/apprecommend.json?key=YOUR_API_KEY";

    public static final String API_AD_CONTROL = "http://api.readerapp.example/i/views/getads.json?key=YOUR_API_KEY";

    public static final String API_FAV_SEARCH = "http://api.readerapp.example/i/favorites/search.json?key=YOUR_API_KEY";

    /**
     * sectiontype=3 is fixed in the address, as in API_FAVORITES_DESTROY and API_FAVORITES, so
     * callers append only their other parameters.
     */
    public static final String API_FAVORITES_SYNC = "http://api.readerapp.example/i/favorites/syncfavorite.json?key=YOUR_API_KEY&sectiontype=3";

    public static final String API_FAVORITES_DESTROY = "http://api.readerapp.example/i/favorites/syncdestroyfav.json?key=YOUR_API_KEY&sectiontype=3";

    /** 图片代理压缩接口 */
    public static final String API_IMAGE_COMPRESS = "http://proxy.imgres.example/proxyImg_50.php?u=";

    /** 图片代理下载 */
    public static final String API_IMAGE_PROXY_DOWNLOAD = "http://proxy.imgres.example/downloadPicture.php?";

    /** 评论相关接口 */
    public static final String API_ITEM_SUPPORT = "http://api.readerapp.example/i/statuses/support.json?key=YOUR_API_KEY";
    /**
     * Listing comments uses the comments group, while API_COMMENT_SUBMIT and API_ITEM_SUPPORT use
     * the statuses group.
     */
    public static final String API_COMMENT_LIST = "http://api.readerapp.example/i/comments/show.json?key=YOUR_API_KEY";
    public static final String API_COMMENT_SUBMIT = "http://api.readerapp.example/i/statuses/comment.json?key=YOUR_API_KEY";
    /**
     * Counts come from the comments group, separate from the list call above.
     */
    public static final String API_COMMENT_COUNT = "http://api.readerapp.example/i/comments/counts.json?key=YOUR_API_KEY";

    /**
     * Recommended sections from the section group, unlike API_SECTION_DEFAULT.
     */
    public static final String API_RECOMMEND_SECTIONS = "http://api.readerapp.example/i/section/recommend.json?key=YOUR_API_KEY";

    /** 外部收藏接口 */
    public static final String API_SAVE_TO_XIANGUO = "http://api.readerapp.example/i/favorites/externalfav.json?key=YOUR_API_KEY";

    /**
     * Detail for a single section, in the same group as search and add.
     */
    public static final String API_GET_SECTION_INFO = "http://api.readerapp.example/i/section/sectiondetail.json?key=YOUR_API_KEY";

    /** 聚合订阅接口 **/
    public static final String API_SECTION_SEARCH = "http://api.readerapp.example/i/section/search.json?key=YOUR_API_KEY";

    /**
     * Adding a section pairs with the section search address above it.
     */
    public static final String API_SECTION_ADD = "http://api.readerapp.example/i/section/add.json?key=YOUR_API_KEY";

    /**
     * A static page with no key parameter, unlike the share call after it. The other login pages
     * under the static share path follow the same pattern.
     */
    public static final String API_DOUBAN_LOGIN = "http://api.readerapp.example/static/share/douban/index.php";

    public static final String API_DOUBAN_SHARE = "http://api.readerapp.example/i/share/douban.json?key=YOUR_API_KEY";

    /**
     * Static redirect address shared by the login pages. It also carries no key parameter.
     */
    public static final String API_LOGIN_CALLBACK = "http://api.readerapp.example/static/share/redirect_uri.php";

    public static final String API_YOUDAO_SHARE = "http://api.readerapp.example/i/share/youdao.json?key=YOUR_API_KEY";

    public static final String API_YOUDAO_LOGIN = "http://api.readerapp.example/static/share/youdao/index.php";

    /**
     * The name says evernote but the path segment is yinxiang. The international pair below uses
     * the evernote segment instead.
     */
    public static final String API_EVERNOTE_SHARE = "http://api.readerapp.example/i/share/yinxiang.json?key=YOUR_API_KEY";

    public static final String API_EVERNOTE_LOGIN = "http://api.readerapp.example/static/share/yinxiang/index.php";

    /** 国际版evernote分享接口 */
    public static final String API_EVERNOTE_INTERNATIONAL_SHARE = "http://api.readerapp.example/i/share/evernote.json?key=YOUR_API_KEY";

    /** 国际版evernote登录 */
    public static final String API_EVERNOTE_INTERNATIONAL_LOGIN = "http://api.readerapp.example/static/share/evernote/index.php";

    /** Pocket分享接口 */
    public static final String API_POCKET_SHARE = "http://api.readerapp.example/i/share/pocket.json?key=YOUR_API_KEY";

    /** Pocket登录接口 */
    public static final String API_POCKET_LOGIN = "http://api.readerapp.example/static/share/pocket/index.php";

    /** Instapaper 登录 */
    public static final String API_INSTAPAPER_LOGIN = "https://www.instapaper.com/api/authenticate";

    /** Instapaper 分享 */
    public static final String API_INSTAPAPER_SHARE = "https://www.instapaper.com/api/add";

    /**
     * Subscription center calls share the subscriber group. These tags are separate from API_TABS
     * and the favorite tags.
     */
    public static final String API_SUBSCRIPTION_TAGS = "http://api.readerapp.example/i/subscriber/tags.json?key=YOUR_API_KEY";

    public static final String API_SUBSCRIPTION_GET_SECTIONS = "http://api.readerapp.example/i/subscriber/getsections.json?key=YOUR_API_KEY";

    public static final String API_SUBSCRIPTION_CENTER_OTHER = "http://api.readerapp.example/i/subscriber/other.json?key=YOUR_API_KEY";

    /**
     * Forwarding and posting both use the statuses group, next to the comment submit call.
     */
    public static final String API_STATUS_FORWARD = "http://api.readerapp.example/i/statuses/forward.json?key=YOUR_API_KEY";

    public static final String API_STATUS_POST = "http://api.readerapp.example/i/statuses/update.json?key=YOUR_API_KEY";

    /**
     * Named as about items, but the path is mentions.
     */
    public static final String API_GET_ABOUT_ITEM = "http://api.readerapp.example/i/status/mentions.json?key=YOUR_API_KEY";

    public static final String API_PERSONAL_INFO_GET = "http://api.readerapp.example/i/user/show.json?key=YOUR_API_KEY";

    public static final String API_PERSONAL_INFO_UPDATE = "http://api.readerapp.example/i/user/update.json?key=YOUR_API_KEY";

    /**
     * Following uses the section group, while the follow and fan lists below use the friendships
     * group.
     */
    public static final String API_FOLLOW = "http://api.readerapp.example/i/section/follow.json?key=YOUR_API_KEY";

    public static final String API_FOLLOW_USER_LIST = "http://api.readerapp.example/i/friendships/friends.json?key=YOUR_API_KEY";

    public static final String API_FAN_USER_LIST = "http://api.readerapp.example/i/friendships/followers.json?key=YOUR_API_KEY";

    /**
     * Looks up a user id in the user group.
     */
    public static final String API_FIND_USER_ID = "http://api.readerapp.example/i/user/finduserid.json?key=YOUR_API_KEY";

    /**
     * Same path as API_FAVORITES. This one leaves sectiontype to the caller, while API_FAVORITES
     * fixes it at 3.
     */
    public static final String API_GET_FAVORITE_ITEM = "http://api.readerapp.example/i/favorites/getfavorites.json?key=YOUR_API_KEY";

    public static final String API_GET_ALL_FAVORITE_TAG = "http://api.readerapp.example/i/favorites/gettags.json?key=YOUR_API_KEY";

    /**
     * Updating favorite tags goes through the favorites update path, next to the get-tags call
     * above.
     */
    public static final String API_FAV_TAG_UPDATE = "http://api.readerapp.example/i/favorites/update.json?key=YOUR_API_KEY";

    public static final String API_FAVORITES = "http://api.readerapp.example/i/favorites/getfavorites.json?key=YOUR_API_KEY&sectiontype=3";

    /**
     * The hot-word list uses the section group's tagkeyword path.
     */
    public static final String API_SEARCH_HOT_WORD = "http://api.readerapp.example/i/section/tagkeyword.json?key=YOUR_API_KEY";

    /** 阅读器订阅源列表 */
    public static final String API_READER_FOLDERS = "http://api.readerapp.example/i/reader/allfolder.json?key=YOUR_API_KEY&sectionid=";

    /** 阅读器文章列表 */
    public static final String API_READER_ITEM = "http://api.readerapp.example/i/reader/articlelistwithfolder.json?key=YOUR_API_KEY&sectionid=";

    /** 设置已读状态 */
    public static final String API_READER_READ_STATUS = "http://api.readerapp.example/i/reader/markarticleidlist.json?key=YOUR_API_KEY&sectionid=";

    /** 阅读器获取分享内容 */
    public static final String API_READER_XIANGUO_INPUT = "http://api.readerapp.example/i/reader/xianguofeed.json?key=YOUR_API_KEY";

    /** 阅读器获取正文内容接口 */
    public static final String API_READER_CONTENT = "http://api.readerapp.example/i/reader/articlecontent.json?key=YOUR_API_KEY&devicetype=4&sectionid=";

    /**
     * Custom tabs have their own get and sync pair in the custom group, separate from subscription
     * and favorite tags.
     */
    public static final String API_TABS = "http://api.readerapp.example/i/custom/tags.json?key=YOUR_API_KEY";

    public static final String API_TABS_SYNC = "http://api.readerapp.example/i/custom/synctags.json?key=YOUR_API_KEY";

    /**
     * Reward coins sit in their own reward group.
     */
    public static final String API_REWARD_COIN = "http://api.readerapp.example/i/reward/coin.json?key=YOUR_API_KEY";

    /**
     * Share-account sync and add are the two share-group calls that are not tied to one outside
     * service.
     */
    public static final String API_SHAREACCOUNT_SYNC = "http://api.readerapp.example/i/share/getaccount.json?key=YOUR_API_KEY";

    public static final String API_ADD_SHAREACCOUNT = "http://api.readerapp.example/i/share/addaccount.json?key=YOUR_API_KEY";

    /**
     * Path segment getmp4, in the inside group.
     */
    public static final String API_VIDEO_CONVERT = "http://api.readerapp.example/i/inside/getmp4.json?key=YOUR_API_KEY";

    /**
     * Feedback here uses the news and get paths. The other service's feedback call in APIs uses
     * create on its own host.
     */
    public static final String API_FEEDBACK_NEW = "http://api.readerapp.example/i/feedback/news.json?key=YOUR_API_KEY";

    public static final String API_FEEDBACK_GET = "http://api.readerapp.example/i/feedback/get.json?key=YOUR_API_KEY";

    /**
     * Score addition belongs to the section group.
     */
    public static final String API_ADD_SCORE = "http://api.readerapp.example/i/section/addscore.json?key=YOUR_API_KEY";

    /**
     * Crash logs post to the feedback group's errorlogcat path, beside the two feedback calls.
     */
    public static final String API_CRASH_LOG = "http://api.readerapp.example/i/feedback/errorlogcat.json?key=YOUR_API_KEY";

}
