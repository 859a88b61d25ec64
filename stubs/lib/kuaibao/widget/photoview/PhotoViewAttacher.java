/*
 * Stand-in for the maker's PhotoViewAttacher (lib.kuaibao.widget.photoview). The app uses only its
 * tap listener type; PhotoView does the work itself.
 */
package lib.kuaibao.widget.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnViewTapListener {
		/** A single tap on the view, at x, y in its coordinates. */
		void onViewTap(View view, float x, float y);
	}
}
