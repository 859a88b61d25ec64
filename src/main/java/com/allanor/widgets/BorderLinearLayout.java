/*
 * Draws a 3-pixel vertical line down the left edge of a LinearLayout, on top of the normal
 * drawing, in a color read from resources; in the layout editor preview it skips both the setup
 * and the line.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allanor.R;
import com.allanor.util.ThemeSettingsHelper;

public class BorderLinearLayout extends LinearLayout {
    private ThemeSettingsHelper mThemeSettingsHelper;
    private Paint paint;
    
    public BorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // ViewGroups skip onDraw by default because they draw nothing themselves; clearing
            // this flag makes onDraw run so the border appears.
            setWillNotDraw(false);
            mThemeSettingsHelper = ThemeSettingsHelper.getThemeSettingsHelper();
            paint = new Paint();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // paint is only created outside edit mode, so this guard also keeps onDraw away from a
        // null paint.
        if (!isInEditMode()) {
            paint.setStrokeWidth(3);
            paint.setColor(getResources().getColor(R.drawable.view_border));
            canvas.drawLine(0, 0, 0,getHeight()-1, paint);
        }
    }
}
