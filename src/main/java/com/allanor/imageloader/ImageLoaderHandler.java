/*
 * Carries a loaded bitmap from a loader thread to the main thread. sendLoadedMessage posts it as a
 * message on the main looper, and handleMessage passes it to handleImageLoaded, which subclasses
 * override to use it.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the *LoaderHandler classes. Loader threads call sendLoadedMessage, and the bitmap
 * reaches handleImageLoaded on the main thread.
 */
public class ImageLoaderHandler extends Handler implements ImageLoaderCallback {

	protected String imageUrl;

	public ImageLoaderHandler(String imageUrl) {
		// Always the main looper, so the handler can be made on any thread and may touch views.
		super(Looper.getMainLooper());
		this.imageUrl = imageUrl;
	}

	/**
	 * Success means only that there is a bitmap; subclasses draw it.
	 */
	@Override
	public boolean handleImageLoaded(Bitmap bmp) {
		return bmp != null;
	}

	@Override
	public void sendLoadedMessage(Bitmap bitmap) {
		// The what code is 0; only the bitmap in obj is read back.
		sendMessage(obtainMessage(0, bitmap));
	}

	@Override
	public void handleMessage(Message msg) {
		handleImageLoaded((Bitmap) msg.obj);
	}
}
