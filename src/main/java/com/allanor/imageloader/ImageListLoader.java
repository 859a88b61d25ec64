/*
 * Process-wide image loader for list rows. A request is served from the memory cache when
 * possible. Otherwise the view gets a placeholder and a URL tag, and an ImageLoaderTask is queued
 * under that view. Queued tasks go to a fixed thread pool at once unless loading is locked, in
 * which case they wait for unlock. Each task reads the cache, downloads on a miss when allowed,
 * and passes the bitmap to its handler.
 */
package com.allanor.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Process;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.allanor.base.App;
import com.allanor.base.ImageCache;
import com.allanor.util.CommonUtils;
import com.allanor.util.HttpClient;
import com.allanor.util.ImageUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * An asynchronous tool that loads Android images from the Internet.
 * 自动加载安卓图片的异步工具
 *
 */
public class ImageListLoader {
    /**
     * Created eagerly when the class loads; getInstance returns this object.
     */
    private static ImageListLoader instance = new ImageListLoader();

    private ImageCache imageCache;
    private boolean allowLoadImage = true;
    private ThreadPoolExecutor networkImageLoadExecutor;
    private int cpuNums;
    /**
     * Pending tasks keyed by the decimal hashCode of their ImageView, so a newer request for the
     * same view before dispatch replaces the older one.
     */
    private HashMap<String, ImageLoaderTask> taskMap;

    public ImageListLoader() {
        if (imageCache == null) {
            imageCache = ImageCache.getInstance();
        }

        if (networkImageLoadExecutor == null) {
            cpuNums = Runtime.getRuntime().availableProcessors();
            // Pool size is the processor count capped at four: eight cores give four threads, two
            // cores give two.
            if (cpuNums >= 4) {
                cpuNums = 4;
            }
            networkImageLoadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(cpuNums);
        }
        if (taskMap == null) {
            taskMap = new HashMap<String, ImageLoaderTask>();
        }
    }

    public static ImageListLoader getInstance() {
        return instance;
    }

    /**
     * Re-enables loading without dispatching what is already queued, unlike unlock.
     */
    public void restore() {
        this.allowLoadImage = true;
    }

    /**
     * While locked, requests still queue in taskMap but are not submitted to the pool.
     */
    public void lock() {
        this.allowLoadImage = false;
    }

    public void unlock() {
        this.allowLoadImage = true;
        doTask();
    }

    /**
     * Load image.
     *
     * @param imageView 显示的图片视图
     * @param imageUrl  加载图片的URL
     */
    public void loadListImage(ImageView imageView, String imageUrl,int reqWidth,int reqHeight) {
    	 loadListImage(imageView, imageUrl, new ImageViewLoaderHandler(imageView, imageUrl), false, reqWidth, reqHeight,0);
    }
    
    public void loadListImage(ImageView imageView, String imageUrl,int reqWidth,int reqHeight, int resId) {
       loadListImage(imageView, imageUrl, new ImageViewLoaderHandler(imageView, imageUrl), false, reqWidth, reqHeight,resId);
    }
    
    /**
     * Delegates to loadHomeMobileImage, so a placeholder here also sets ScaleType.CENTER, and
     * cacheOnly is false.
     */
    public void loadListImage(ImageView imageView, String imageUrl, ImageLoaderHandler callback,int reqWidth,int reqHeight, int resId) {
    	loadHomeMobileImage(imageView, imageUrl, callback, false, reqWidth, reqHeight, resId);
    }
    
    public void loadListImage(ImageView imageView, String imageUrl, ImageLoaderHandler callback, boolean cacheOnly,int reqWidth,int reqHeight,int resId) {
    	// A null or empty URL does nothing: the view's image is unchanged and no task is queued.
    	if(imageUrl!=null && !imageUrl.equals("")){
    		// Prefer the memory cache
               // 优先使用内存缓存
    		Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemory(imageUrl);
    		if (bitmap != null) {
    			imageView.setImageBitmap(bitmap);
            } else {
            	//  Set the placeholder map
                   // 设置占位图
            	if(resId!=0){
            		imageView.setImageResource(resId);
            	}
                synchronized (taskMap) {
                    // The handlers shown compare their own URL against this tag, so a view reused
                    // for another URL does not receive the stale bitmap.
                    imageView.setTag(imageUrl);
                    taskMap.put(Integer.toString(imageView.hashCode()), new ImageLoaderTask(imageUrl, imageView, callback, cacheOnly,reqWidth,reqHeight));
                }
                if (allowLoadImage) {
                    doTask();
                }
            }
		}
    }

    public void loadHomeMobileImage(ImageView imageView, String imageUrl, ImageLoaderHandler callback, boolean cacheOnly,int reqWidth,int reqHeight,int resId) {
    	if(imageUrl!=null && !imageUrl.equals("")){
    		// Prefer the memory cache
               // 优先使用内存缓存
    		Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemory(imageUrl);
    		if (bitmap != null) {
    			imageView.setImageBitmap(bitmap);
            } else {
            	//  Set the placeholder map
                   // 设置占位图
            	if(resId!=0){
            		imageView.setImageResource(resId);
            		// The scale type is changed to CENTER only when a placeholder is given.
            		imageView.setScaleType(ScaleType.CENTER);
            	}
                synchronized (taskMap) {
                    imageView.setTag(imageUrl);
                    taskMap.put(Integer.toString(imageView.hashCode()), new ImageLoaderTask(imageUrl, imageView, callback, cacheOnly,reqWidth,reqHeight));
                }
                if (allowLoadImage) {
                    doTask();
                }
            }
		}
    }
    
    public class ImageLoaderTask implements Runnable {
        public String imgUrl;
        public ImageView imageView;
        public ImageLoaderCallback callback;
        /**
         * A size of -1 means unsized; both sizes must differ from -1 for the size to be used in
         * lookup and decoding.
         */
        public int imageWidth = -1;
        public int imageHeight = -1;
        private boolean cacheOnly;
        private ImageCache imageCache;
        private Context appContext;
        public ImageLoaderTask(String imageUrl, ImageView imageView, ImageLoaderCallback callback, boolean cacheOnly,int reqWidth,int reqHeight) {
            this.imgUrl = imageUrl;
            this.imageView = imageView;
            this.callback = callback;
            this.cacheOnly = cacheOnly;
            this.imageWidth = reqWidth;
            this.imageHeight = reqHeight;
            this.appContext = App.getInstance().getApplicationContext();
            this.imageCache = ImageCache.getInstance();
        }
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Bitmap bitmap;
            // With both sizes set, e.g. 200 by 200, they are passed to getBitmapFromCache; if
            // either is -1, the disk copy is read without a size.
            if(imageWidth!=-1 && imageHeight!=-1){
            	bitmap = imageCache.getBitmapFromCache(imgUrl,imageWidth,imageHeight);
            }else{
            	 bitmap = imageCache.getBitmapFromDisk(imgUrl);
            }
            // The network is tried only on a miss, when the task is not cacheOnly and a connection
            // is reported; otherwise a miss delivers nothing.
            if (bitmap == null && !cacheOnly && CommonUtils.isNetworkConnected()) {
                bitmap = this.downloadBitmapFromNet(imgUrl);
            }
            if (callback != null && bitmap != null) {
                callback.sendLoadedMessage(bitmap);
            }
            // Dropping the callback and cache after the run lets the handler and its view be
            // released; the task is single-use.
            callback = null;
            imageCache = null;
        }

        public Bitmap downloadBitmapFromNet(String url) {
            boolean isSuccess;
            File aimfile = imageCache.getFileForKey(url); //  Generating temporary file //生成临时文件
            if (CommonUtils.isMobileNetworkConnected()) {
               // On a mobile connection '&t=1' is appended, e.g. 'x?id=5' becomes 'x?id=5&t=1',
               // but the file is still keyed by the plain URL.
               isSuccess =  HttpClient.download(url +"&t=1", aimfile);
            } else {
               isSuccess =  HttpClient.download(url, aimfile);
            }
            if(isSuccess){
            	// The file is decoded sampled to the requested size when both sizes are set, and
            	// read whole otherwise; a failed download returns null.
            	if(this.imageWidth!=-1 && this.imageHeight!=-1){
            		return ImageUtils.decodeSampledBitmapFromFile(aimfile.getPath(),this.imageWidth,this.imageHeight);
            	}else{
            		return ImageUtils.readImageFromFile(aimfile);
            	}
            }
            return null;
        }
    }

    /**
     * Perform any cached tasks.
     * 执行缓存任务
     */
    private void doTask() {
        synchronized (taskMap) {
            Collection<ImageLoaderTask> imageLoaderTasks = taskMap.values();
            for (ImageLoaderTask imageLoaderTask : imageLoaderTasks) {
                if (imageLoaderTask != null) {
                    try {
                        networkImageLoadExecutor.execute(imageLoaderTask);
                    } catch (RejectedExecutionException e) {
                        // A rejected submission replaces the pool with a new one of the same size.
                        // That task is not resubmitted, and the rest of the loop uses the new
                        // pool.
                        networkImageLoadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(cpuNums);
                    }
                }
            }
            // Clearing the map after dispatch means each queued task is submitted once.
            taskMap.clear();
        }
    }

    /**
     * Empty task queue
     * 清空任务
     */
    public void clearLoadImagesTask() {
        // shutdownNow tries to interrupt running loads and drops queued ones. A fresh pool of the
        // same size then takes later work, while tasks still pending in taskMap stay queued.
        if (networkImageLoadExecutor != null) {
            networkImageLoadExecutor.shutdownNow();
            networkImageLoadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(cpuNums);
        }
    }

}
