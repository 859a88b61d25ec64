/*
 * Stand-in for the maker's GIF view (lib.kuaibao.widget.gifview.GifView): an ImageView that shows
 * the first frame of the given GIF bytes at once and then plays its frames with
 * android.graphics.Movie, once or in a loop.
 */
package lib.kuaibao.widget.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView implements Runnable {

	private static final int FRAME_DELAY = 40;

	private Movie mMovie;
	private Bitmap mFrame;
	private long mStart;
	private boolean mLoop;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Movie decodes the whole image at once, so every type shows the first frame (the COVER way)
	 * as soon as setGifImage is called.
	 */
	public void setGifImageType(GifImageType type) {
	}

	/** Plays the frames over and over instead of once. */
	public void setLoopAnimation() {
		mLoop = true;
	}

	/** Shows the first frame of the GIF and starts playing it when it has more than one. */
	public void setGifImage(byte[] gif) {
		destroy();
		setImageBitmap(BitmapFactory.decodeByteArray(gif, 0, gif.length));
		mMovie = Movie.decodeByteArray(gif, 0, gif.length);
		if (mMovie != null && mMovie.duration() > 0 && mMovie.width() > 0 && mMovie.height() > 0) {
			mFrame = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
			setImageBitmap(mFrame);
			mStart = SystemClock.uptimeMillis();
			run();
		}
	}

	/** Draws the frame due now and schedules the next, until a single play ends. */
	public void run() {
		if (mMovie == null) {
			return;
		}
		int duration = mMovie.duration();
		long elapsed = SystemClock.uptimeMillis() - mStart;
		boolean ended = !mLoop && elapsed >= duration;
		mMovie.setTime(ended ? duration : (int) (elapsed % duration));
		mFrame.eraseColor(Color.TRANSPARENT);
		mMovie.draw(new Canvas(mFrame), 0, 0);
		invalidate();
		if (!ended) {
			postDelayed(this, FRAME_DELAY);
		}
	}

	/** Stops on the frame shown. */
	public void pauseGifAnimation() {
		removeCallbacks(this);
	}

	/** Plays on after pauseGifAnimation, from the frame due now. */
	public void restartGifAnimation() {
		removeCallbacks(this);
		run();
	}

	/** Stops and lets go of the image. */
	public void destroy() {
		removeCallbacks(this);
		mMovie = null;
		mFrame = null;
		setImageDrawable(null);
	}
}
