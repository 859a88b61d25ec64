/*
 * Queues one image load per call on one of two fixed thread pools, chosen by priority. Each task
 * asks ImageCache for the bitmap, with or without the network, and hands a found bitmap to its
 * handler, which passes it to the main thread. stopLoadAllImages swaps both pools for new ones.
 * submit and stopLoadAllImages are both synchronized, so no task goes to a pool that was just shut
 * down.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.os.Process;
import android.widget.ImageView;

import com.allanor.base.ImageCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单张图片的异步加载：依次查内存缓存、磁盘缓存，再从网络下载到磁盘缓存。
 * Loads run on small thread pools; the bitmap reaches the handler on the main thread.
 */
public class ImageLoader {

	private static final int POOL_SIZE = 3;

	private static final int HIGH_PRIORITY_POOL_SIZE = 2;

	/**
	 * Not final, because stopLoadAllImages replaces it.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);

	/**
	 * Own pool, so high-priority loads never wait behind queued ordinary ones.
	 */
	private static ExecutorService highPriorityExecutor = Executors
			.newFixedThreadPool(HIGH_PRIORITY_POOL_SIZE);

	/**
	 * 加载图片到 imageView；imageView 改为显示别的 URL 后不再设置。
	 */
	public static void start(String url, ImageView imageView) {
		submit(false, url, new ImageViewLoaderHandler(imageView, url), false);
	}

	/**
	 * 只从缓存读取，不走网络。
	 */
	public static void startFromCacheOnly(String url, ImageLoaderHandler handler) {
		submit(false, url, handler, true);
	}

	public static void startWithHighPriority(String url, ImageLoaderHandler handler) {
		submit(true, url, handler, false);
	}

	/**
	 * 停止所有图片加载：正在进行的被中断，排队的被丢弃。Later loads go to fresh pools.
	 */
	public static synchronized void stopLoadAllImages() {
		// Running tasks are only interrupted; a task that does not check the interrupt still runs
		// to its end.
		executor.shutdownNow();
		highPriorityExecutor.shutdownNow();
		executor = Executors.newFixedThreadPool(POOL_SIZE);
		highPriorityExecutor = Executors.newFixedThreadPool(HIGH_PRIORITY_POOL_SIZE);
	}

	/**
	 * A null or empty URL is ignored (the handler still tagged its view with it).
	 */
	private static synchronized void submit(final boolean highPriority, final String url,
			final ImageLoaderHandler handler, final boolean cacheOnly) {
		if (url == null || url.length() == 0) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (!highPriority) {
					// Ordinary loads drop to background priority, and a pool thread keeps that
					// priority for its later tasks too.
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				}
				// Memory, then disk; with the network allowed a missing image is downloaded to disk first.
				Bitmap bitmap = ImageCache.getInstance().getBitmap(url, !cacheOnly);
				// Nothing is sent when the image could not be had.
				if (bitmap != null) {
					handler.sendLoadedMessage(bitmap);
				}
			}
		};
		if (highPriority) {
			highPriorityExecutor.execute(task);
		} else {
			executor.execute(task);
		}
	}
}
