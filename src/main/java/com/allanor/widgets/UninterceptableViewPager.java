/*
 * ViewPager meant to sit inside another ViewPager. On attach it finds the nearest ViewPager
 * ancestor. During touch handling it asks its ancestors not to take over the gesture.
 */
package com.allanor.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class UninterceptableViewPager extends ViewPager {
	ViewPager parentViewPager;

	public UninterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UninterceptableViewPager(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Walks up the parent chain once and keeps the first ViewPager found; if there is none,
		// the field stays null and the request to the outer pager is skipped.
		if (null == parentViewPager) {
			ViewParent parentView = this;
			while (null != (parentView = parentView.getParent())) {
				if (parentView instanceof ViewPager) {
					parentViewPager = (ViewPager) parentView;
					break;
				}
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = super.onInterceptTouchEvent(event);
		// When this pager starts a drag, it asks its parent chain to stop intercepting. On
		// ACTION_DOWN it asks only the outer pager's chain. On UP or CANCEL it lifts its own
		// request.
		if (result) {
			this.requestDisallowInterceptTouchEvent(true);
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (null != parentViewPager)
					parentViewPager.requestDisallowInterceptTouchEvent(true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL
					|| event.getAction() == MotionEvent.ACTION_UP) {
				this.requestDisallowInterceptTouchEvent(false);
			}
		}
		return result;
	}
}
