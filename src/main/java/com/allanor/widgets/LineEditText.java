/*
 * EditText that paints ruled lines under its text rows, light blue on the default theme and grey
 * otherwise.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.allanor.util.ThemeSettingsHelper;

public class LineEditText extends EditText {
	private ThemeSettingsHelper mThemeSettingsHelper;
	private Paint mPaint;

	// we need this constructor for LayoutInflater
	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Theme lookup and paint creation are skipped in the layout editor, so onDraw has to check
		// the same flag before using them.
		if (!isInEditMode()) {
			mThemeSettingsHelper = ThemeSettingsHelper.getThemeSettingsHelper();
			mPaint = new Paint();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isInEditMode()) {
			mPaint.setStyle(Paint.Style.STROKE);
		if (mThemeSettingsHelper.isDefaultTheme()) {
			mPaint.setColor(Color.rgb(206, 228, 246));
		} else {
			mPaint.setColor(Color.rgb(100, 100, 100));
		}

		for (int i = 1; i <= 10; i++) {
			// Draws a fixed 10 lines, each 0.8 of a line height into its row plus one pixel; with
			// a 40 px line height the first line sits at y=33 and the second at y=73.
			canvas.drawLine(0, (float) (getLineHeight() * (i - 0.2) + 1.0), getWidth() - 1, (float) (getLineHeight() * (i - 0.2) + 1.0), mPaint);
		}
		}
	}
}
