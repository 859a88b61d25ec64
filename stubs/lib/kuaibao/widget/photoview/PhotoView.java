/*
 * Stand-in for the maker's zoomable photo view (lib.kuaibao.widget.photoview.PhotoView): an
 * ImageView that shows its bitmap fitted to the view, zooms in and out in steps and reports single
 * taps.
 */
package lib.kuaibao.widget.photoview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float ZOOM_STEP = 1.25f;
	private static final float MAX_SCALE = 3f;

	private PhotoViewAttacher.OnViewTapListener mTapListener;
	private final GestureDetector mDetector;

	public PhotoView(Context context) {
		super(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mTapListener = listener;
	}

	/** One step bigger, up to three times the fitted size. */
	public void zoomIn() {
		setZoom(Math.min(MAX_SCALE, getScaleX() * ZOOM_STEP));
	}

	/** One step smaller, down to the fitted size. */
	public void zoomOut() {
		setZoom(Math.max(1f, getScaleX() / ZOOM_STEP));
	}

	private void setZoom(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}
}
