/*
 * Formats Unix times given in seconds as relative or absolute text, multiplying by 1000 for Date.
 */
package com.allanor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具，参数都是Unix时间(秒)。
 */
public class TimeUtils {

	/**
	 * 列表用的相对时间: 1分钟内"刚刚"，1小时内"N分钟前"，24小时内"N小时前"，更早显示日期yyyy-MM-dd。
	 */
	public static String getTimeDisplay(long time) {
		// Integer division truncates: 90 s ago gives "1分钟前" and 5400 s ago gives "1小时前". Future
		// times give a negative diff and land on "刚刚".
		long diff = System.currentTimeMillis() / 1000 - time;
		if (diff < 60) {
			return "刚刚";
		}
		if (diff < 3600) {
			return diff / 60 + "分钟前";
		}
		if (diff < 24 * 3600) {
			return diff / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time * 1000));
	}

	/**
	 * 格式化为yyyy-MM-dd HH:mm。
	 */
	public static String getFormatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000));
	}
}
