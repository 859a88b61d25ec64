/*
 * Ties one load to an ImageView by tagging the view with the URL when the handler is made.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts the bitmap into the ImageView only while the view's tag still holds this URL, so a
 * reused list row never shows a late image of an earlier row.
 */
public class ImageViewLoaderHandler extends ImageLoaderHandler {

	private ImageView imageView;

	public ImageViewLoaderHandler(ImageView imageView, String imageUrl) {
		super(imageUrl);
		this.imageView = imageView;
		// The tag is set when the load starts. A later load for the same view overwrites it, and
		// the earlier load's result is then skipped.
		this.imageView.setTag(imageUrl);
	}

	@Override
	public boolean handleImageLoaded(Bitmap bmp) {
		if (super.handleImageLoaded(bmp) && imageUrl != null
				&& imageUrl.equals(imageView.getTag())) {
			imageView.setImageBitmap(bmp);
			return true;
		}
		return false;
	}
}
