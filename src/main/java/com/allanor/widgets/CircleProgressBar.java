/*
 * Draws a circular progress indicator: a full ring in one color, an arc over it in another
 * covering progress out of max clockwise from the top, and a bold whole-number percentage centered
 * in the view. The ring sizes are given in dp and scaled by device density; colors are set from
 * resource ids. Only setProgress requests a redraw, so the other setters show on the next draw.
 */
package com.allanor.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.allanor.util.DeviceParameter;

public class CircleProgressBar extends View {

	private int ringColor;
	private int progressColor;
	private int textColor;
	private int textSize;

	private int ringWidth;
	private int ringLineWidth;
	private int max = 100;
	private int progress = 0;
	private final Paint paint = new Paint();
	private Resources res;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		res = context.getResources();

		paint.setAntiAlias(true);
		// Stroke thickness of the ring; at density 2.0 this is 26 pixels.
		ringLineWidth = (int) (13 * DeviceParameter.getDensity());
		// This is the ring's diameter, not its thickness: onDraw halves it for the radius, so 53
		// dp at density 2.0 gives 106 pixels and a radius of 53.
		ringWidth = (int) (53 * DeviceParameter.getDensity());
		ringColor = 0xFFF7F7F7;
		progressColor = 0xFFB92120;
		textColor = 0xFFF7F7F7;

		textSize = (int) (14 * DeviceParameter.getDensity());

	}

	/**
	 * A negative max is clamped to 0 and progress is lowered to fit, but no redraw is requested
	 * here.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			max = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.max = max;
		
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Out-of-range values are dropped rather than clamped, so a progress above the current max is
	 * lost unless setMax raises the limit first.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0 || progress > max) {
			return;
		}
		this.progress = progress;
		invalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Takes a color resource id and resolves it once, storing the resulting color.
	 */
	public void setRingColor(int ringColorRes) {
		this.ringColor = res.getColor(ringColorRes);
	}

	public void setProgressColor(int progressColorRes) {
		this.progressColor = res.getColor(progressColorRes);
	}

	public void setTextColor(int textColorRes) {
		this.textColor = res.getColor(textColorRes);
	}

	/**
	 * Unlike the ring width, this size is taken in raw pixels with no density scaling.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setRingWidthDip(int ringWidth) {
		this.ringWidth = (int) (ringWidth * DeviceParameter.getDensity());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;
		int radius = ringWidth / 2;

		// 绘制圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(ringColor);
		paint.setStrokeWidth(ringLineWidth);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// 绘制进度弧线
		RectF oval = new RectF(centreX - radius, centreY - radius, centreX
				+ radius, centreY + radius);
		paint.setColor(progressColor);
		// The sweep starts at 270°, the top, and runs clockwise. Integer division is used, so
		// progress 50 of max 100 gives 180°. A max of 0 draws no arc.
		canvas.drawArc(oval, 270, max == 0 ? 0 : progress * 360 / max, false, paint);

		// 绘制文字
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setStrokeWidth(0);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// The int cast rounds down, so progress 1 of max 200 (0.5%) shows as 0%. With max 0,
		// setMax has already forced progress to 0, so this is 0 divided by 0.0, which gives NaN
		// and casts to 0.
		int percent = (int) (1000.0 * (progress / (10.0 * max)));
		float textWidth = paint.measureText(percent + "%");
		// The baseline sits textSize / 2 below the centre so the text looks roughly centered
		// vertically; font ascent and descent are not measured.
		canvas.drawText(percent + "%", centreX - textWidth / 2, textSize / 2
				+ centreY, paint);

		super.onDraw(canvas);
	}
}
