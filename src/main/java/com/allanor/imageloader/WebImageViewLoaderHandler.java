/*
 * Load handler for an ImageView inside a ViewSwitcher: a matching, unrecycled bitmap is shown and
 * the switcher moves to the child at index 1.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class WebImageViewLoaderHandler extends ImageLoaderHandler {
    private ImageView imageView;
    private ViewSwitcher viewSwitcher;
    private String imgUrl;

    public WebImageViewLoaderHandler(ImageView imageView, String imgUrl, ViewSwitcher viewSwitcher) {
        super(imgUrl);
        this.imageView = imageView;
        this.imgUrl = imgUrl;
        this.viewSwitcher = viewSwitcher;
        // imageView must be non-null here, and viewSwitcher must be non-null for a successful load
        // to complete.
        this.imageView.setTag(this.imgUrl);
    }

    @Override
    public boolean handleImageLoaded(Bitmap bmp) {
        boolean isLoaded = true;
        super.handleImageLoaded(bmp);
        if (this.imageView != null && bmp != null  && this.imgUrl != null) {
            String forUrl = (String) this.imageView.getTag();
            if (this.imgUrl.equals(forUrl)) {
                // A recycled bitmap can no longer be drawn, so it is refused and false is
                // returned, with the switcher left as is.
                if (bmp != null && !bmp.isRecycled()) {
                    this.imageView.setImageBitmap(bmp);
                    this.imageView.setVisibility(View.VISIBLE);
                    this.viewSwitcher.setDisplayedChild(1);
                } else {
                    isLoaded = false;
                }
            } else {
                isLoaded = false;
            }
        } else {
            isLoaded = false;
        }
        return isLoaded;
    }
}
