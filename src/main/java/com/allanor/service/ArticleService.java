/*
 * Builds the HTML page that an article is shown in. convertHtml loads the asset template once into
 * a static field and fills its placeholders with the item's HTML-escaped fields, the raw article
 * body, the cached horizontal DPI and the font-size preference. It then passes the page to
 * replaceImageList, which rewrites each image URL: disk-cached images point to a local content
 * URI, and blocked images point to a bundled placeholder. Both static caches are filled on first
 * use and never reset here.
 */
package com.allanor.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.allanor.base.App;
import com.allanor.base.ImageCache;
import com.allanor.model.Item;
import com.allanor.util.CommonUtils;
import com.allanor.util.ImageContentProvider;
import com.allanor.util.PreferenceUtils;
import com.allanor.util.StringUtils;
import com.allanor.util.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ArticleService {

    // html模板
    private static String basicTemplate;
    /**
     * -1 means the value has not been read yet; getXDPI stores the real value on its first call.
     */
    private static float xdpi = -1;

    /**
     * String.replace fills every occurrence of a placeholder; text fields are HTML-escaped, but
     * the article body goes in unescaped.
     */
    public static String convertHtml(Item item, String article) {
        Context context = App.getInstance();

        // The template is read from assets only on the first call and reused after that.
        if (basicTemplate == null) {
            basicTemplate = readFromAssets(context, "basic.html");
        }

        String content = basicTemplate;

        // A null author gives an empty section name, while a null title, article or link leaves
        // its placeholder in the page as written.
        if (item.getAuthorName() != null) {
            content = content.replace("{SECTION_NAME}", TextUtils.htmlEncode(item.getAuthorName()));
        } else {
            content = content.replace("{SECTION_NAME}", "");
        }
        content = content.replace("{ARTICLE_DATE}", TimeUtils.getFormatTime(item.getTime()));

        if (item.getArticleTitle() != null) {
            content = content.replace("{ARTICLE_TITLE}", TextUtils.htmlEncode(item.getArticleTitle()));
        }

        if (article != null) {
            content = content.replace("{ARTICLE_CONTENT}", article);
        }

        if (item.getArticleLink() != null) {
            content = content.replace("{ARTICLE_URL}", TextUtils.htmlEncode(item.getArticleLink()));
        }

        // The screen size placeholder is always filled with "1".
        content = content.replace("{SCREEN_SIZE}", "1");
        content = content.replace("{ANDROID_DPI}", String.valueOf(getXDPI(context)));
        // If the font-size preference was never set, it defaults to 1; the + "" turns the int into
        // a string.
        content = content.replace("{CUSTOM_FONTSIZE}",
                PreferenceUtils.getIntPreference(PreferenceUtils.SETTING_ARTICLE_FONT_SZIE, 1, context) + "");

        // Runs after the article body is inserted, so image URLs inside the body are rewritten
        // too.
        content = replaceImageList(content, context);
        return content;
    }

    /**
     * 替换imglist,图片预读相关
     */
    public static String replaceImageList(String content, Context context) {
        ArrayList<String> imageList = StringUtils.getImageList(content);
        ImageCache imageCache = ImageCache.getInstance();
        boolean canLoadImage = true;
        boolean isWifi = PreferenceUtils.loadImageOnlyWifi(context);
        // Images are blocked only when the device is on mobile data and the wifi-only preference
        // is on; on wifi, or with the preference off, canLoadImage stays true.
        if (CommonUtils.isMobileNetworkConnected() && isWifi) {
            canLoadImage = false;
        }
        String zhanweiPng = null;
        if (!canLoadImage) {
            zhanweiPng = "file:///android_asset/detail_zhanwei.png";
        }
        for (String imgUrl : imageList) {
            // The disk cache is checked first, so a cached image shows even when loading is
            // blocked. Images that are neither cached nor blocked keep their network URL.
            if (imageCache.containsInDisk(imgUrl)) {
                content = content.replace(imgUrl, ImageContentProvider.constructUri(imgUrl));
            } else if (!canLoadImage) {
                content = content.replace(imgUrl, zhanweiPng + "\" ori-src=\"" + imgUrl);
            }
        }
        return content;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // Uses the application context's resources, so the metrics do not depend on the activity
        // passed in.
        return context.getApplicationContext().getResources()
                .getDisplayMetrics();
    }

    public static float getXDPI(Context context) {
        // Only the first call reads the display metrics; later calls return the stored value.
        if (xdpi == -1) {
            DisplayMetrics dm = getDisplayMetrics(context);
            xdpi = dm.xdpi;
        }
        return xdpi;
    }

    /**
     * 读取asset目录文件
     */
    public static String readFromAssets(Context context, String name) {
        // Reads the whole asset into memory in 1 KB chunks. On IOException it logs the trace and
        // returns whatever was read so far, decoded with the platform default charset.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            InputStream is = context.getAssets().open(name);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toString();
    }

}
