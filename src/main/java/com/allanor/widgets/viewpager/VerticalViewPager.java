/*
 * Gets vertical paging out of the support ViewPager without reimplementing its scrolling. Every
 * touch is transposed before the superclass sees it. The superclass's child-scroll check is mapped
 * back into real coordinates. The page transformer cancels each page's horizontal offset and
 * applies it vertically instead. The scroll-direction queries are swapped as well, so parents see
 * a vertical scroller. setGutterSize writes a private superclass field by reflection.
 */
package com.allanor.widgets.viewpager;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * A ViewPager whose pages stack vertically: page 0 on top, page 1 below it.
 * The support ViewPager does the paging; touches reach it with x and y swapped
 * (scaled to its width and height) and a page transformer moves each page from
 * its horizontal slot to the vertical one.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// ViewPager draws its overscroll glow on the left and right edges, which would be wrong
		// for vertical paging, so it is turned off.
		setOverScrollMode(OVER_SCROLL_NEVER);
		setPageTransformer(false, new PageTransformer() {
			public void transformPage(View page, float position) {
				// 抵消横向位移, 改为纵向排列
				page.setTranslationX(-position * page.getWidth());
				// position is -1 for the page above, 0 for the one on show and 1 for the one
				// below. On an 800 px high pager, page 1 is first pulled back by its width and
				// then moved down 800 px.
				page.setTranslationY(position * page.getHeight());
			}
		});
	}

	/**
	 * Size in px of the top and bottom edge zones in which a drag always turns
	 * the page, even over a child that can scroll. 0: children always scroll first.
	 */
	public void setGutterSize(int size) {
		try {
			Field field = ViewPager.class.getDeclaredField("mDefaultGutterSize");
			field.setAccessible(true);
			field.setInt(this, size);
		} catch (Exception e) {
			// A missing field or denied access comes out as an unchecked exception, so callers
			// need no try block.
			throw new IllegalStateException(e);
		}
		// The superclass derives its working gutter from this field when it measures, so a new
		// layout is needed for the change to take effect.
		requestLayout();
	}

	/** A copy of the event with x and y swapped, each scaled to the other side's length. */
	private MotionEvent swapXY(MotionEvent ev) {
		float w = getWidth();
		float h = getHeight();
		Matrix matrix = new Matrix();
		// x' = (w/h)·y and y' = (h/w)·x. On a 400×800 view a touch at (100, 600) becomes (300,
		// 200): 600 of 800 down becomes 300 of 400 across.
		matrix.setValues(new float[] { 0, w / h, 0, h / w, 0, 0, 0, 0, 1 });
		// obtain makes a copy, so the caller's event is left untransformed; both touch methods
		// recycle the copy.
		MotionEvent swapped = MotionEvent.obtain(ev);
		swapped.transform(matrix);
		return swapped;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		MotionEvent swapped = swapXY(ev);
		boolean intercepted = super.onInterceptTouchEvent(swapped);
		// The copy goes back to the pool once the superclass is done with it.
		swapped.recycle();
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		MotionEvent swapped = swapXY(ev);
		boolean handled = super.onTouchEvent(swapped);
		swapped.recycle();
		return handled;
	}

	/**
	 * Called with the swapped event's values; scaled back, dy/y/x are the real
	 * vertical delta and position. A child that can scroll vertically keeps the drag.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dy, int y, int x) {
		if (v == this) {
			float w = getWidth();
			float h = getHeight();
			// The superclass passes the swapped x in the slot named y, and the swapped y in the
			// slot named x. On 400×800, a y of 300 gives realY 300·800/400 = 600. dy is left
			// scaled because only its sign is used below.
			int realY = (int) (y * h / w);
			x = (int) (x * w / h);
			y = realY;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			// Children are tried from last to first, so the one drawn on top is asked first.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				// 子视图可能被页面变换平移过
				int cx = x + v.getScrollX() - child.getLeft() - (int) child.getTranslationX();
				int cy = y + v.getScrollY() - child.getTop() - (int) child.getTranslationY();
				// Only a child under the point is asked, with the point in its own coordinates.
				// Recursion passes checkV true, so every descendant checks its own vertical
				// scroll.
				if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
						&& canScroll(child, true, dy, cy, cx)) {
					return true;
				}
			}
		}
		// For the pager itself checkV is false, so it never claims its own drag. A drag downward
		// (positive dy) asks whether the view can scroll up, which is direction -dy.
		return checkV && ViewCompat.canScrollVertically(v, -dy);
	}

	/** Pages turn vertically, so an outer horizontal pager may always take sideways drags. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// The superclass's horizontal answer follows the page position: a negative direction is
		// true past the first page, a positive one before the last.
		return super.canScrollHorizontally(direction);
	}
}
