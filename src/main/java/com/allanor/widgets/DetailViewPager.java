/*
 * A ViewPager whose touch paging can be switched off; it starts switched off, so
 * setPagingEnabled(true) must be called before swipes do anything. When it is enabled, it declines
 * to take over a gesture that is mostly vertical, leaving it to the child views.
 */
package com.allanor.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DetailViewPager extends ViewPager {

    private float startX;
    private float startY;
    
    private boolean enabled = true;

    public DetailViewPager(Context context) {
        super(context);
        initParams();
    }

    public DetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }

    private void initParams() {
        // Overrides the field's true initializer, so both constructors leave paging disabled.
        this.enabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.enabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {   
    	
        if(this.enabled){
        	switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX =  ev.getX();
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - startX;
				float dy = ev.getY() - startY;
				// The horizontal movement must be at least four times the vertical; with dy of 10,
				// |dx| must reach 40 before the pager may intercept.
				if (Math.abs(dx) < Math.abs(dy) * 4) {
					return false;
				}
				
				break;
			}
			return super.onInterceptTouchEvent(ev);		
        } else {
            return false;
        }

    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
