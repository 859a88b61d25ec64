/*
 * Load handler that draws a downloaded bitmap into an ImageView as a circle. It draws only while
 * the view's tag still equals this handler's URL, so a view reused for another URL keeps the newer
 * image.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.allanor.util.ImageUtils;

public class AccountRoundImageViewLoaderHandler extends ImageLoaderHandler {
    private ImageView imageView;

    protected String imgUrl;

    public AccountRoundImageViewLoaderHandler(ImageView imageView, String imgUrl) {
        super(imgUrl);
        this.imageView = imageView;
        this.imgUrl = imgUrl;

        if (this.imageView != null) {
            this.imageView.setTag(this.imgUrl);
        }
    }

    @Override
    public boolean handleImageLoaded(Bitmap bmp) {
        boolean isLoaded = false;
        super.handleImageLoaded(bmp);
        // The superclass result is ignored here; true is returned only when the circular bitmap
        // was actually set, and a null view, bitmap or URL gives false.
        if (this.imageView != null && bmp != null && this.imgUrl != null) {
            String forUrl = (String) this.imageView.getTag();
            if (this.imgUrl.equals(forUrl)) {
                if (bmp != null) {
                    this.imageView.setImageBitmap(ImageUtils.circleToBitmap_3(bmp));
                    this.imageView.setVisibility(View.VISIBLE);
                    isLoaded = true;
                }
            }
        }
        return isLoaded;
    }
}
