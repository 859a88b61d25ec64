/*
 * Load handler that shows the bitmap unchanged in an ImageView, tagging the view with its URL at
 * construction and drawing only while that tag still matches.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class HomeImageViewLoaderHandler extends ImageLoaderHandler {

    private ImageView imageView;

    private String imgUrl;

    public HomeImageViewLoaderHandler(ImageView imageView, String imgUrl) {
        super(imgUrl);
        this.imageView = imageView;
        this.imgUrl = imgUrl;
        // The view is dereferenced without a check, so imageView must not be null here.
        this.imageView.setTag(this.imgUrl);
    }

    @Override
    public boolean handleImageLoaded(Bitmap bmp) {
        boolean isSucess = super.handleImageLoaded(bmp);
        if (isSucess && this.imageView != null) {
            String forUrl = (String) this.imageView.getTag();
            if (this.imgUrl.equals(forUrl)) {
                this.imageView.setImageBitmap(bmp);
                this.imageView.setVisibility(View.VISIBLE);
                isSucess = true;
            }
        } else {
            isSucess = false;
        }
        // The view reference is dropped after the first delivery, so any later call returns false.
        imageView = null;
        return isSucess;
    }
}
