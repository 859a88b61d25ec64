/*
 * Full-screen page for the image viewer activity: a ViewSwitcher whose child 0 is a centered
 * placeholder with a spinner and whose child 1 is a zoomable PhotoView. Construction builds both
 * children and starts a cache-only load for the URL, through a handler given the PhotoView and
 * this view. A URL the activity has already marked as failed only hides the spinner.
 * releaseResource clears the image, returns to the placeholder and asks the shared ImageCache to
 * recycle that URL's bitmap. Taps on the image are forwarded to the activity.
 */
package com.allanor.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.allanor.R;
import com.allanor.activity.WebImageViewerActivity;
import com.allanor.base.ImageCache;
import com.allanor.imageloader.ImageLoader;
import com.allanor.imageloader.WebImageViewLoaderHandler;

import lib.kuaibao.widget.photoview.PhotoView;
import lib.kuaibao.widget.photoview.PhotoViewAttacher;

public class WebImageView extends ViewSwitcher implements PhotoViewAttacher.OnViewTapListener{

	private PhotoView photoView;
	private ProgressBar loadingSpinner;

	private WebImageViewerActivity mActivity;
	private String imageUrl;
	private ImageCache imageCache;

	public WebImageView(WebImageViewerActivity activity, String url) {
		super(activity);
		mActivity = activity;
		imageUrl = url;

		// initialize reads mActivity and imageUrl, so both must be set before it runs.
		initialize();
	}

	private void initialize() {
		imageCache = ImageCache.getInstance();
		// The loading view is added first so that the PhotoView can be inserted at index 1.
		addLoadingView(mActivity);
		addImageView(mActivity);
		loadImage();
	}

	private void addLoadingView(Context context) {
		final FrameLayout frameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frameLayout.setLayoutParams(lp);

		// Both children share one wrap-content, centered params object, so the spinner sits over
		// the middle of the background image.
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;

		ImageView backGroundImage = new ImageView(context);
		backGroundImage.setImageDrawable(getResources().getDrawable(
				R.drawable.image_flag_big));
		frameLayout.addView(backGroundImage, lp);

		loadingSpinner = new ProgressBar(context);
		loadingSpinner.setIndeterminate(true);
		frameLayout.addView(loadingSpinner, lp);

		addView(frameLayout, 0);
	}

	public void releaseResource() {
		// Skipped when no URL was given; otherwise the spinner is hidden and the image cleared,
		// leaving only the placeholder picture.
		if (null != imageUrl) {
			photoView.setImageBitmap(null);
			setDisplayedChild(0);
			loadingSpinner.setVisibility(View.GONE);
			imageCache.recycleBitmap(imageUrl);
		}
	}

	private void addImageView(Context context) {
		photoView = new PhotoView(context);
		photoView.setOnViewTapListener(this);
		addView(photoView, 1);
	}

	// 加载大图，只从缓存读取
	public void loadImage() {
		// A URL the activity reports as failed is not loaded again; only the spinner is hidden.
		if (mActivity.isImageLoadFail(imageUrl)) {
			loadingSpinner.setVisibility(View.GONE);
		} else {
			ImageLoader.startFromCacheOnly(
					imageUrl,
					new WebImageViewLoaderHandler(photoView, imageUrl, this));
		}
	}

	/**
	 * Switches back to the placeholder before loading the new URL from the cache; unlike
	 * loadImage, it does not check the activity's list of failed URLs.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		setDisplayedChild(0);
		ImageLoader.startFromCacheOnly(
				imageUrl,
				new WebImageViewLoaderHandler(photoView, imageUrl, this));
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void bigger() {
		if (photoView != null) {
			photoView.zoomIn();
		}
	}

	public void smaller() {
		if (photoView != null) {
			photoView.zoomOut();
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		mActivity.singleClick();
	}
}
