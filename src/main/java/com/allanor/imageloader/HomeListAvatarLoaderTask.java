/*
 * Background job that fetches an avatar bitmap for one URL. It tries the shared disk cache first,
 * then the network. If that download fails, it falls back to a second URL, whose image is rounded
 * and cached under the first URL's key. Any resulting bitmap goes to the callback through
 * sendLoadedMessage; a total miss delivers nothing.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.os.Process;

import com.allanor.base.ImageCache;
import com.allanor.util.FileUtils;
import com.allanor.util.HttpClient;
import com.allanor.util.ImageUtils;

import java.io.File;

public class HomeListAvatarLoaderTask implements Runnable {
    private String imgUrl;

    private String originalImageUrl;

    private ImageLoaderCallback callback;

    private ImageCache imageCache;

    public HomeListAvatarLoaderTask(String imageUrl, String originalImageUrl, ImageLoaderCallback callback) {
        this.imgUrl = imageUrl;
        this.originalImageUrl = originalImageUrl;
        this.callback = callback;
        this.imageCache = ImageCache.getInstance();
    }

    @Override
    public void run() {
        // Lowers this worker thread's priority so disk reads and downloads yield to the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Bitmap bitmap = imageCache.getBitmapFromDisk(imgUrl);
        if (bitmap == null) {
            bitmap = this.downloadBitmapFromNet(imgUrl);
        }
        if (callback != null && bitmap != null ) {
            callback.sendLoadedMessage(bitmap);
        }
        // Clearing both references after one run keeps a finished task from holding the handler
        // and cache; the task is single-use, since a second run would find imageCache null.
        callback = null;
        imageCache = null;
    }

    public Bitmap downloadBitmapFromNet(String imgUrl) {
        Bitmap bitmap;
        File aimfile = imageCache.getFileForKey(imgUrl);
        boolean isSuccess = HttpClient.download(imgUrl, aimfile);
        if (isSuccess) {
            bitmap = ImageUtils.readImageFromFile(aimfile);
        } else {
            // Fall back to the original image, round it and cache it under the avatar key
            boolean isLoadSuccess = HttpClient.download(originalImageUrl, aimfile);
            if (isLoadSuccess) {
                bitmap = FileUtils.readRoundedImage(aimfile);
                ImageCache.getInstance().saveToDisk(imgUrl, bitmap);
            } else {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
