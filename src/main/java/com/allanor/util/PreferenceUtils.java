/*
 * Keeps the app's settings in one SharedPreferences store, named by CONFIG_FILE_NAME and opened in
 * private mode. Most of the class is string key constants. Generic typed getters and savers wrap
 * the platform getString, getBoolean, getInt, getFloat and getLong calls with a default value.
 * Each saver opens a fresh editor, puts one value and commits. Setting-specific helpers, such as
 * the font, read-mode and paging checks, sit on top of the generic methods and interpret the
 * stored values. Some methods take a Context while others go through App.getInstance(), but every
 * accessor opens the same named store, so a value written one way can be read the other. Change
 * listeners can be attached to that store.
 */
package com.allanor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.allanor.base.App;

public class PreferenceUtils {

    /**
     * Name passed to getSharedPreferences by every accessor below; changing it points all of them
     * at a different store, so values saved under the old name would no longer be read.
     */
    public static final String CONFIG_FILE_NAME = "config.xml";

    public static final String APP_UPDATE_NOTIFY_TIME = "app_update_notify_time";

    public static final String NOT_SHOW_UPDATE_DIALOG = "not_show_update_dialog";

    public static final String UPDATE_FOR_NEW_INTERFACE = "update_for_new_interface";

    public static final String VERSION_CODE = "version_code";

    public static final String SYSTEM_BRIGHT = "system_bright";
    public static final String BRIGHT_ALERT = "bright_alert";
    public static final String BRIGHT_LEVEL = "bright_level";
    /**
     * The stored key is the literal "isFistIn", not the constant's name; changing the string would
     * leave values saved under the old spelling unread.
     */
    public static final String IS_FIRST_IN = "isFistIn";

    public static final String READ_MODE = "read_mode";
    public static final String Item_MODE = "item_mode";
    public static final String NIGHT_MODE = "night_mode";

    public static final String ARTICLE_MODE = "article_mode";

    public static final String ARTICLE_FLIP_STYLE = "article_flip_page";

    public static final String LIST_FLIP_STYLE = "list_flip_style";
    // 是否显示我的发现强引导页
    public static final String MANAGER_GUIDE_VIEW = "manager_guide_view";
    // 是否显示我的交互首页弱引导页
    public static final String USER_GUIDE_VIEW = "user_guide_view";
    public static final String THEME_SETTING = "theme_setting";

    public static final String SETTING_LOAD_IMAGE_ONLY_WIFI = "load_image_only_wifi";

    public static final String SETTING_ARTICLE_FONT_SZIE = "article_font_size";
    public static final String SETTING_SHARE_WHEN_FAVORITE = "share_when_favorite";

    public static final String SETTING_MSG_NOTIFY = "msg_notify";
    public static final String SETTING_AUTO_CHECK_UPDATE = "auto_check_update";

    public static final String DOUBLE_CLICK_BACK = "double_click_back";

    public static final String APP_FIRST_USE = "app_first_use";

    public static final String COVERPAGE = "coverpage";   //保存的自定义封面页

    public static final String DEFAULT_BROWER = "default_brower";

    public static final String LOCK_SCREEN_VALUES = "lock_screen";

    public static final String SECTION_AUTO_REFRESH = "section_auto_refresh";
    public static final String SECTION_VERSION = "section_version";
    public static final String SECTION_LIST_EMPTY_SYNC_CONFIRM = "section_list_empty_sync_confirm";

    //是否分享到福利社
    public static final String CAN_SHARE_CHANNEL = "can_share_channel";

    public static final String STATUS_BAR_HEIGHT = "statusBarHeight";

    public static final String SHARE_APP_WEIBO_SENDED = "share_app_weibo_sended";
    public static final String APP_RECOMMEND_VERSION = "app_recommend_version";
    public static final String APP_RECOMMEND_NEW = "app_recommend_new";

    /**
     * The saved size is 2 for big, 1 for normal and 0 for small. When none has been saved, the
     * default 1 makes only isNormalFont return true.
     */
    public static boolean isBigFont(Context context) {
        return getIntPreference(SETTING_ARTICLE_FONT_SZIE, 1, context) == 2;
    }

    public static boolean isNormalFont(Context context) {
        return getIntPreference(SETTING_ARTICLE_FONT_SZIE, 1, context) == 1;

    }

    public static boolean isSmallFont(Context context) {
        return getIntPreference(SETTING_ARTICLE_FONT_SZIE, 1, context) == 0;
    }

    public static int getReadModeSetting(Context context) {
        // READ_MODE is kept as a string, not an int, so it is parsed here. The default "0" gives 0
        // when nothing is saved, and a stored non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getStringPreference(READ_MODE, "0", context));
    }

    public static int getItemModeSetting(Context context) {
        // Same string-then-parse scheme as getReadModeSetting, with the same default of 0 and the
        // same NumberFormatException on non-numeric text.
        return Integer.parseInt(getStringPreference(Item_MODE, "0", context));
    }

    public static boolean getArticleFlipStyleSetting(Context context) {
        // The two-argument boolean getter defaults to false, so this and the next three settings
        // read as off until something is saved.
        return getBoolPreference(ARTICLE_FLIP_STYLE, context);
    }

    public static boolean getDoubleClickSetting(Context context) {
        return getBoolPreference(DOUBLE_CLICK_BACK, context);
    }

    public static boolean getArticleMode(Context context) {
        return getBoolPreference(ARTICLE_MODE, context);
    }

    public static boolean getDefaultBrowerSetting(Context context) {
        return getBoolPreference(DEFAULT_BROWER, context);
    }

    public static int getLockScreenSetting(Context context) {
        // An unset value yields 10 from the "10" default, and the stored value must be a decimal
        // string or parseInt throws.
        return Integer.parseInt(getStringPreference(LOCK_SCREEN_VALUES, "10", context));
    }

    public static int getSectionAutoRefreshSetting(Context context) {
        // An unset value yields 1 from the "1" default.
        return Integer.parseInt(getStringPreference(SECTION_AUTO_REFRESH, "1", context));
    }

    public static int getStatusBarHeight(Context context) {
        // Returns 0 until saveStatusBarHeight has stored a height.
        return getIntPreference(STATUS_BAR_HEIGHT, 0, context);
    }

    public static void saveStatusBarHeight(int height, Context context) {
        // Writes through App.getInstance() instead of the context argument; both open
        // CONFIG_FILE_NAME, so getStatusBarHeight with any context reads the value back.
        saveIntPreference(STATUS_BAR_HEIGHT, height);
    }


    public static String isFirstIn(Context context) {
        // Returns the raw saved string, or null when saveInState has never been called, because
        // getPreference defaults to null.
        return getPreference(IS_FIRST_IN, context);
    }

    public static void saveInState(String isFisit, Context context) {
        saveStringPreference(IS_FIRST_IN, isFisit, context);
    }


    public static final String SECTION_LIST_VERSION = "section_list_version";
    public static final String SECTION_TYPE_VERSION_KEY = "sectionTypeVersion";
    public static final String NEW_SECTION = "new_section";

    public static final String COVERPAGE_CONTENT = "cover_page_content";

    public static final String IS_FAV_OFFLINE_DOWNLOAD = "is_fav_offline_download";
    public static final String IS_SHOW_FEEDBACK = "is_show_feedback";
    //启动图
    public static final String AD_IMG = "ad_img";
    public static final String AD_START_TIME = "ad_start_time";
    public static final String AD_END_TIME = "ad_end_time";
    public static final String AD_SHOW_URL = "ad_show_url";

    public static void setEnableFavOfflineDownload(boolean enable) {
        // Uses the application instance, so no Context is needed; isFavOfflineDownloadEnable reads
        // the value the same way and defaults to false.
        saveBoolPreference(IS_FAV_OFFLINE_DOWNLOAD, enable, App.getInstance());
    }

    public static boolean isFavOfflineDownloadEnable() {
        return getBoolPreference(IS_FAV_OFFLINE_DOWNLOAD, false, App.getInstance());
    }

    public static String getSectionTypeVersion(Context ctx) {
        // Null until saveSectionTypeVersion has stored a value.
        return getPreference(SECTION_TYPE_VERSION_KEY, ctx);
    }


    public static void saveSectionTypeVersion(String typeVersion, Context ctx) {
        saveStringPreference(SECTION_TYPE_VERSION_KEY, typeVersion, ctx);
    }


    public static String getClassifyCenterNewSectionVersion(Context ctx) {
        // Null until saveClassifyCenterNewSectionVersion has stored a value.
        return getPreference(NEW_SECTION, ctx);
    }


    public static void saveClassifyCenterNewSectionVersion(String newSection, Context ctx) {
        saveStringPreference(NEW_SECTION, newSection, ctx);
    }

    public static String getPreference(String key, Context context) {
        // The null default lets callers tell a missing key from any stored string, including "",
        // which getStringPreference with a non-null default cannot.
        return context.getSharedPreferences(CONFIG_FILE_NAME,
                Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveStringPreference(String key, String value,
                                            Context context) {
        // commit() persists the change on the calling thread before returning. Passing a null
        // value removes the key, after which getPreference reports null.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringPreference(String key, String defValue, Context context) {
        return context.getSharedPreferences(CONFIG_FILE_NAME,
                Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static boolean isStringEmpty(String key, Context context) {
        // A missing key and a stored "" both give true; for example, after
        // saveStringPreference(key, "") this returns true.
        String value = getStringPreference(key, null, context);
        return value == null || value.length() == 0;
    }

    public static boolean isStringExist(String key, Context context) {
        // Exact complement of isStringEmpty: true only for a stored string of length one or more.
        String value = getStringPreference(key, null, context);
        return value != null && value.length() != 0;
    }

    // ///////////////// boolean
    public static boolean getBoolPreference(String key, Context context) {
        // The platform getter throws ClassCastException if the key holds a value of another type,
        // such as a string.
        return context.getSharedPreferences(CONFIG_FILE_NAME,
                Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBoolPreference(String key, boolean defaultValue,
                                            Context context) {
        // Same as the two-argument form, except that the caller picks the value returned for a
        // missing key.
        return context.getSharedPreferences(CONFIG_FILE_NAME,
                Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void saveBoolPreference(String key, boolean value,
                                          Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // ///////////////// float
    public static float getFloatPreference(String key, float defautValue, Context context) {
        // The default is returned only when the key is absent; a key stored with another type
        // makes the platform getter throw ClassCastException.
        return context
                .getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getFloat(key, defautValue);

    }

    public static void saveFloatPreference(String key, float value,
                                           Context context) {
        // Same open-put-commit sequence as the other savers, using this call's context.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    // ///////////////// int
    public static int getIntPreference(String key, int defautValue, Context context) {
        // Only reads keys saved as ints. READ_MODE, Item_MODE and the other string-stored numbers
        // go through getStringPreference and parseInt instead.
        return context.getSharedPreferences(CONFIG_FILE_NAME,
                Context.MODE_PRIVATE).getInt(key, defautValue);
    }

    // ///////////////// long
    public static long getLongPreference(String key, int defautValue, Context context) {
        // The default is taken as an int and widened to long, so a default of 5 becomes 5L.
        // Defaults outside the int range cannot be passed.
        return context.getSharedPreferences(CONFIG_FILE_NAME,
                Context.MODE_PRIVATE).getLong(key, defautValue);
    }

    public static void saveLongPreference(String key, long value,
                                          Context context) {
        // Pairs with getLongPreference; the value is stored as a long, so reading it back with
        // getIntPreference would throw ClassCastException.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }


    public static void saveIntPreference(String key, int value) {
        // Takes no Context and always writes through App.getInstance(); every int write in this
        // class, including saveStatusBarHeight, goes through here.
        SharedPreferences.Editor editor = App.getInstance()
                .getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void removePreference(String key) {
        // After removal, every getter returns its default for this key, such as null from
        // getPreference or false from getBoolPreference.
        SharedPreferences.Editor editor = App.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }


    public static final String LAND_COLUMN_NUM = "landColumnNum";

    public static final String LAND_ITEM_WIDTH = "landItemWidth";

    public static final String LAND_ITEM_HEIGHT = "landItemHeight";

    public static final String PORTRAIT_COLUMN_NUM = "portraitColumnNum";

    public static final String PORTRAIT_ITEM_WIDTH = "portraitItemWidth";

    public static final String PORTRAIT_ITEM_HEIGHT = "portraitItemHeight";

    public static final String PAGING_METHOD = "paging_method";

    /**
     * The three paging values are one-character strings tested with contains below, so a stored
     * "12" makes both isPagingButton and isPagingClick true.
     */
    public static final String PAGING_METHOD_VOLUME = "0";

    public static final String PAGING_METHOD_BUTTON = "1";

    public static final String PAGING_METHOD_CLICK = "2";

    public static final String AVATAR_XIANGUO = "avatar_xianguo";

    public static final String AVATAR_SINA = "avatar_sina";

    public static final String AVATAR_TENCENT = "avatar_tencent";

    public static final String AVATAR_RENREN = "avatar_renren";

    public static final String AVATAR_QQ = "avatar_qq";

    public static final String SCREEN_NAME_XIANGUO = "screen_name_xianguo";

    public static final String SCREEN_NAME_SINA = "screen_name_sina";

    public static final String SCREEN_NAME_TENCENT = "screen_name_tencent";

    public static final String SCREEN_NAME_RENREN = "screen_name_renren";

    public static final String SCREEN_NAME_QQ = "screen_name_qq";

    public static final String ACCOUNT_FOLLOW_ = "accountFollow_";

    public static final String WIFI_NETWORK_DOWNLOAD_TIME_SETTING = "wifi_network_download_time_setting";

    public static final String AUTO_DOWNLOAD_TIME_LIST = "time_auto_download_list";


    public static final String PUSH_FIRST_TIME = "push_first_time";

    public static final String PUSH_SINCEID = "push_sinceid";

    public static final String PUSH_MODE = "push_mode";

    public static final String SECTION_TO_SYNC = "section_to_sync";

    public static final String DISPLAY_WIDTH = "displayWidth";
    public static final String DISPLAY_HEIGHT = "displayHeight";
    public static final String PHYSICAL_WIDTH = "physicalWidth";
    public static final String PHYSICAL_HEIGHT = "physicalHeight";

    // webview useragent,
    public static final String WEBVIEW_USERAGENT = "webview_useragent";

    // 详情全屏展示
    public static final String DETAIL_FULLSCREEEN = "detail_fullscreen";


    public static final String ADS_COVERPAGE_NUM = "ads_coverpage_num";
    public static final String ADS_COVERPAGE_XGKEY = "ads_coverpage_xgkey";
    /**
     * Contains %d, so it is a pattern rather than a finished key: String.format with 3 gives
     * "ads_coverpage_3", one key per index.
     */
    public static final String ADS_COVERPAGE_DETAIL = "ads_coverpage_%d";
    public static final String ADS_COVERPAGE_SPLITE_STRING = "#XGADS#";


    public static final String AD_AUTO_TIMES = "ad_auto_times";
    public static final String AD_AUTO_URL = "ad_auto_url";
    public static final String AD_AUTO_RATE = "ad_auto_rate";
    public static final String AD_AUTO_START_TIME = "ad_auto_start_time";
    public static final String AD_AUTO_END_TIME = "ad_auto_end_time";

    public static boolean isPagingClick(Context context) {
        // Reads with a null default, so all three paging checks are false when nothing is saved.
        // contains is a substring test: a stored "2" makes only this one true, while "02" also
        // makes isPagingVolume true.
        String pagingMethod = getPreference(PreferenceUtils.PAGING_METHOD, context);
        if (pagingMethod != null && pagingMethod.contains(PreferenceUtils.PAGING_METHOD_CLICK)) {
            return true;
        }
        return false;
    }

    public static boolean isPagingButton(Context context) {
        // Same substring test as isPagingClick, looking for "1" anywhere in the stored value.
        String pagingMethod = getPreference(PreferenceUtils.PAGING_METHOD, context);
        if (pagingMethod != null && pagingMethod.contains(PreferenceUtils.PAGING_METHOD_BUTTON)) {
            return true;
        }
        return false;
    }

    public static boolean isPagingVolume(Context context) {
        // Same substring test, looking for "0"; a stored "10" counts as both volume and button
        // paging.
        String pagingMethod = getPreference(PreferenceUtils.PAGING_METHOD, context);
        if (pagingMethod != null && pagingMethod.contains(PreferenceUtils.PAGING_METHOD_VOLUME)) {
            return true;
        }
        return false;
    }


    public static void registerOnPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {

        // Only changes to the CONFIG_FILE_NAME store are reported. The platform keeps registered
        // listeners weakly, so the caller must hold its own reference or the callbacks stop.
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Must be given the same listener instance that was registered to detach it; any context
        // works, since both calls open the same named store.
        context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
    }


    /**
     * 是否只有wifi网络的条件下才加载图片
     */
    public static boolean loadImageOnlyWifi(Context context) {
        // False until the setting is saved, so images load on every network by default.
        return getBoolPreference(PreferenceUtils.SETTING_LOAD_IMAGE_ONLY_WIFI, context);
    }

}
