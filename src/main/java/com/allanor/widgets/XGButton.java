/*
 * A Button that only passes the inflation constructor through and adds no behavior of its own.
 */
package com.allanor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 对 Button 的一些扩展方法，按名称需求添加
 * 
 */
public class XGButton extends Button {

    public XGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
