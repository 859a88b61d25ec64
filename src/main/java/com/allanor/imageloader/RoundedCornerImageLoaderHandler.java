/*
 * Load handler that shows a bitmap with rounded corners when the ImageView's tag still equals the
 * URL. It passes roundX as the corner argument to ImageUtils.getRoundCornerBitmap.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.allanor.util.ImageUtils;

public class RoundedCornerImageLoaderHandler extends ImageLoaderHandler {
    public final static int HANDLER_MESSAGE_ID = 0x11;
    private ImageView imageView;
    private String imagePath;
    private int roundX;

    public RoundedCornerImageLoaderHandler(ImageView imageView, String url, int roundX) {
        super(url);
        this.imageView = imageView;
        this.imagePath = url;
        this.roundX = roundX;
        if (this.imageView != null) {
            this.imageView.setTag(this.imagePath);
        }
    }


    @Override
    public boolean handleImageLoaded(Bitmap bmp) {
        boolean isSucess = super.handleImageLoaded(bmp);
        if (isSucess && this.imageView != null) {
            String forUrl = (String) this.imageView.getTag();
            // Visibility is left as it is. If the tag no longer matches, nothing is drawn, but the
            // superclass's true is still returned.
            if (bmp != null && this.imagePath.equals(forUrl)) {
                this.imageView.setImageBitmap(ImageUtils.getRoundCornerBitmap(bmp, roundX));
                isSucess = true;
            }
        } else {
            isSucess = false;
        }
        // The view reference is released after one call, so any later call returns false.
        imageView = null;
        return isSucess;
    }

}
