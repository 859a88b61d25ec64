/*
 * A ViewPager that swallows IllegalArgumentException and ArrayIndexOutOfBoundsException thrown
 * while the base class decides whether to intercept a touch; such a touch is then not intercepted,
 * so it goes on to the child views.
 */
package com.allanor.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WebImageViewPager extends ViewPager{

    public WebImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageViewPager(Context context) {
        super(context);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

}
