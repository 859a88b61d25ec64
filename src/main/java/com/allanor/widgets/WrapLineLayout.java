/*
 * Lays children out in rows that wrap like text, each row centered horizontally. onMeasure first
 * lets every child report its natural size, then onLayout packs children left to right and starts
 * a new row when the next child would overflow the width.
 */
package com.allanor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WrapLineLayout extends ViewGroup {

    public WrapLineLayout(Context context) {
        super(context);
    }

    public WrapLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // A spec of 0 is size 0 in UNSPECIFIED mode, so each child picks its own size; the
            // layout's own size comes from super.onMeasure alone and does not depend on the
            // children.
            child.measure(0, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int start = 0;
        int linesum = 0;
        int lineheight = 0;
        int top = 0;

        int x, y;
        int width = r - l;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();
            linesum += childw;
            // A child wider than the layout starts a row of its own, but never an empty row.
            if (linesum > width && i > start) {
                linesum -= childw;
                x = (width - linesum) / 2;
                // Each row starts below the rows above it, each as tall as its tallest child.
                y = top;
                for (int j = start; j < i; j++) {
                    View childview = getChildAt(j);
                    int view_width = childview.getMeasuredWidth();
                    int view_height = childview.getMeasuredHeight();
                    childview.layout(x, y, x + view_width, y + view_height);
                    x += view_width;
                }
                start = i;
                linesum = childw;
                top += lineheight;
                lineheight = 0;
            }
            // This runs after a possible row break, so the child that opens a row counts toward
            // the new row's height.
            lineheight = Math.max(lineheight, childh);
        }

        // The loop only places a row when a later child overflows, so the last row is placed here;
        // with no children nothing runs. In the example the lone 90-wide child sits at x = 105.
        if (start < count) {
            x = (width - linesum) / 2;
            y = top;
            for (int j = start; j < count; j++) {
                View childview = getChildAt(j);
                int view_width = childview.getMeasuredWidth();
                int view_height = childview.getMeasuredHeight();
                childview.layout(x, y, x + view_width, y + view_height);
                x += view_width;
            }
        }
    }

}
