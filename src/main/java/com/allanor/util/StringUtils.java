/*
 * Text helpers for JSON values, URL coding, MD5 and article HTML. Regex patterns find img and
 * embed/iframe tags, and replaceTagToAnchor swaps each match for a link to its src. The proxy
 * helpers convert between plain image URLs and URLs under the two APIs prefixes. getOriginalImage
 * unwraps either kind, and getProxyOriginalImagePath unwraps and then rewraps with the download
 * prefix, so a URL is never wrapped twice.
 */
package com.allanor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.allanor.api.APIs;
import com.allanor.base.App;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具: JSON取值、URL编码、MD5、文章HTML中的图片与视频处理、图片代理地址。
 */
public class StringUtils {

	/** img标签，第1组是src的值 */
	private static final Pattern IMG_TAG = Pattern.compile(
			"<img\\b[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);

	/** embed/iframe视频标签(含iframe的结束标签)，第1组是src的值 */
	private static final Pattern VIDEO_TAG = Pattern.compile(
			"<(?:embed|iframe)\\b[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(?:\\s*</(?:embed|iframe)>)?",
			Pattern.CASE_INSENSITIVE);

	/** 代理下载地址里原图地址的参数名 */
	private static final String PROXY_DOWNLOAD_PARAM = "url=";

	/**
	 * 取字符串值，键不存在或为JSON null时返回null；数字等按字符串返回。
	 */
	public static String getJsonString(JSONObject json, String key) {
		// isNull is true both for a missing key and for JSON null, so optString only runs on a
		// present value.
		if (json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	/**
	 * UTF-8 URL编码。
	 */
	public static String encodeURL(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String decodeURL(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 32位小写十六进制MD5(UTF-8)。
	 */
	public static String getMD5Str(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// OR-ing with 0x100 forces three hex digits, so substring(1) keeps two with any
				// leading zero. E.g. byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按出现顺序取出HTML中img标签的http(s)图片地址，去掉重复。
	 */
	public static ArrayList<String> getImageList(String html) {
		ArrayList<String> list = new ArrayList<String>();
		if (html == null) {
			return list;
		}
		Matcher m = IMG_TAG.matcher(html);
		while (m.find()) {
			String src = m.group(1).trim();
			// "http" also matches https. list.contains drops repeats while keeping the order of
			// first occurrence.
			if (src.toLowerCase().startsWith("http") && !list.contains(src)) {
				list.add(src);
			}
		}
		return list;
	}

	/**
	 * 把每个img标签换成指向其图片地址的链接，分享纯文本时图片显示为地址。
	 */
	public static String replaceImageToAnchor(String html) {
		return replaceTagToAnchor(IMG_TAG, html);
	}

	/**
	 * 把文章中的embed/iframe视频换成指向视频地址的链接，WebView里无法播放的视频可以点开。
	 */
	public static String replaceArticleVideoUrl(String html) {
		return replaceTagToAnchor(VIDEO_TAG, html);
	}

	private static String replaceTagToAnchor(Pattern tag, String html) {
		Matcher m = tag.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String src = m.group(1);
			// quoteReplacement stops a '$' or '\' in a src from being read as a group reference by
			// appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + src + "\">" + src + "</a>"));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 是否图片代理地址(压缩代理或代理下载)。
	 */
	public static boolean isProxyUrl(String url) {
		return url != null
				&& (url.startsWith(APIs.API_IMAGE_COMPRESS) || url.startsWith(APIs.API_IMAGE_PROXY_DOWNLOAD));
	}

	/**
	 * 代理地址还原成原图地址，其它地址原样返回。
	 */
	public static String getOriginalImage(String url) {
		if (!isProxyUrl(url)) {
			return url;
		}
		// A compress URL is the prefix followed directly by the encoded original.
		if (url.startsWith(APIs.API_IMAGE_COMPRESS)) {
			return decodeURL(url.substring(APIs.API_IMAGE_COMPRESS.length()));
		}
		String query = url.substring(APIs.API_IMAGE_PROXY_DOWNLOAD.length());
		for (String pair : query.split("&")) {
			if (pair.startsWith(PROXY_DOWNLOAD_PARAM)) {
				return decodeURL(pair.substring(PROXY_DOWNLOAD_PARAM.length()));
			}
		}
		return url;
	}

	/**
	 * 原图经代理下载的地址: API_IMAGE_PROXY_DOWNLOAD + "url=" + 编码后的原图地址。
	 */
	public static String getProxyOriginalImagePath(String url) {
		if (url.startsWith(APIs.API_IMAGE_PROXY_DOWNLOAD)) {
			return url;
		}
		// Unwrapping first makes a compress URL become a download URL for the original image
		// rather than for the compressed one.
		return APIs.API_IMAGE_PROXY_DOWNLOAD + PROXY_DOWNLOAD_PARAM + encodeURL(getOriginalImage(url));
	}

	/**
	 * 整段文字设为colorSpan的颜色。
	 */
	public static SpannableString setPreferenceFontColor(String text, ForegroundColorSpan colorSpan) {
		SpannableString s = new SpannableString(text);
		// EXCLUSIVE_EXCLUSIVE means text inserted at either end does not take the color.
		s.setSpan(colorSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public static SpannableString setPreferenceFontColor(Context context, int resString,
			ForegroundColorSpan colorSpan) {
		return setPreferenceFontColor(context.getString(resString), colorSpan);
	}

	/**
	 * 当前应用的versionName，取不到时返回""。
	 */
	public static String getAppVersionName() {
		Context context = App.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
