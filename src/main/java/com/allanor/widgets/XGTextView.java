/*
 * A TextView whose one- and two-argument constructors delegate to the three-argument one, passing
 * null attributes and a default style of 0.
 */
package com.allanor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 对 TextView 的一些扩展方法，按名称需求添加
 *
 */
public class XGTextView extends TextView {

	public XGTextView(Context context) {
		this(context, null);
	}

	public XGTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XGTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
