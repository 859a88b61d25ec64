/*
 * Draws an animated GIF, decoded from bytes into a Movie, centered over the normal ImageView
 * content. Each onDraw picks the frame from elapsed uptime and, unless paused, invalidates again
 * so drawing continues frame after frame. stopGif ends that redraw loop and resumeGif restarts it;
 * both reset the start time, so the animation begins again at its first frame.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XGGIFView extends ImageView {
	private Movie mMovie = null;
	private long mMovieStart = 0;
	private boolean isPauseGif = false;

	public XGGIFView(Context context) {
		this(context, null);
	}

	public XGGIFView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XGGIFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGifImage(byte[] gif) {
		mMovie = Movie.decodeByteArray(gif, 0, gif.length);
		invalidate();
	}

	public boolean isHasSetGifImage() {
		return mMovie != null;
	}

	public void stopGif() {
		isPauseGif = true;
		mMovieStart = 0;
	}

	public void resumeGif() {
		isPauseGif = false;
		mMovieStart = 0;
		invalidate();
	}

	public void destroy() {
		stopGif();

		mMovie = null;
		System.gc();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie != null) {
			Paint paint = new Paint();
			paint.setAntiAlias(true); // Android锯齿效果处理

			long now = SystemClock.uptimeMillis();
			// Zero marks "not started", so the first draw after stop or resume anchors the clock.
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			int duration = mMovie.duration();
			if (duration == 0) {
				duration = 1000;
			}
			// Started at 5000 ms, now at 7300 ms, with a duration of 1000 gives frame time 300;
			// the zero-duration fallback keeps the modulo from dividing by zero.
			int relTime = (int) ((now - mMovieStart) % duration);
			mMovie.setTime(relTime);
			mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2, (getHeight() - mMovie.height()) / 2);
			if (!isPauseGif) {
				invalidate();
			}
		}
	}
}
