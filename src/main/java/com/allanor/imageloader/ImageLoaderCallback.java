package com.allanor.imageloader;

import android.graphics.Bitmap;

/**
 * Loader tasks call sendLoadedMessage from pool threads, and only with a non-null bitmap.
 */
public interface ImageLoaderCallback {
    /**
     * Processing is successful or failed callback.
     *
     * @param bmp
     * @return true if handled successfully, false otherwise
     */
    public boolean handleImageLoaded(Bitmap bmp);

    /**
     * To load an image to send a notification to the processor
     *
     * @param bitmap
     */
    public void sendLoadedMessage(Bitmap bitmap);
}
