/*
 * Converts dp to pixels using the context's density.
 */
package com.allanor.util;

import android.content.Context;

public class ViewUtils {
	/**
	 * dp 转为像素，四舍五入
	 */
	public static int dip2px(Context context, float dp) {
		// E.g. 10 dp at density 2.75 is 27.5; adding 0.5 and truncating gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
