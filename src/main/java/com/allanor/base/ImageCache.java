/*
 * Two-level bitmap cache for image URLs. The disk level is one file per URL, named by the MD5 of
 * the URL and filled by downloads or saveToDisk. The memory level is an LruCache sized in bytes,
 * filled whenever a disk file is decoded. Lookups try memory first, then disk. getBitmap may
 * download first, so it blocks and belongs on a background thread.
 */
package com.allanor.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.allanor.util.HttpClient;
import com.allanor.util.ImageUtils;
import com.allanor.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片缓存：一个共享的内存缓存（按 URL），加磁盘缓存（每个 URL 一个文件，文件名为 URL 的 MD5，
 * 放在 FileCache 的图片目录）。
 */
public class ImageCache {

	private static ImageCache instance;

	/** 内存缓存，按字节计，取最大内存的八分之一 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Bytes per row times rows: a 100 x 100 ARGB_8888 bitmap counts 400 x 100 = 40,000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * The disk cache file of url; it may not exist yet.
	 */
	public File getFileForKey(String url) {
		return new File(FileCache.getImageDirectory(App.getInstance()), StringUtils.getMD5Str(url));
	}

	public boolean containsInDisk(String url) {
		File file = getFileForKey(url);
		// An empty file counts as absent, so getBitmap downloads the image again.
		return file.exists() && file.length() > 0;
	}

	/**
	 * Path of the cached file, or null when url is not on disk.
	 */
	public String getFilePathInDisk(String url) {
		return containsInDisk(url) ? getFileForKey(url).getPath() : null;
	}

	public Bitmap getBitmapFromMemory(String url) {
		return url == null ? null : memoryCache.get(url);
	}

	/**
	 * Memory first, then the disk file, which is kept in memory once decoded.
	 */
	public Bitmap getBitmapFromDisk(String url) {
		Bitmap bitmap = getBitmapFromMemory(url);
		if (bitmap == null && url != null && containsInDisk(url)) {
			bitmap = BitmapFactory.decodeFile(getFileForKey(url).getPath());
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Like getBitmapFromDisk, but the disk file is decoded sampled down to about width x height.
	 */
	public Bitmap getBitmapFromCache(String url, int width, int height) {
		Bitmap bitmap = getBitmapFromMemory(url);
		if (bitmap == null && url != null && containsInDisk(url)) {
			// The sampled bitmap goes into memory under the plain URL, so a later
			// getBitmapFromDisk for the same URL gets this smaller copy.
			bitmap = ImageUtils.decodeSampledBitmapFromFile(getFileForKey(url).getPath(), width, height);
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * From memory or disk; when fromNet is true a missing image is downloaded first. Null when
	 * it cannot be had.
	 */
	public Bitmap getBitmap(String url, boolean fromNet) {
		if (fromNet && url != null && !containsInDisk(url)) {
			// The download result is not checked. When it fails, the disk lookup below finds
			// nothing and null is returned.
			HttpClient.downloadImage(url);
		}
		return getBitmapFromDisk(url);
	}

	/**
	 * Writes the bitmap as PNG to url's disk file.
	 */
	public void saveToDisk(String url, Bitmap bitmap) {
		if (url == null || bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFileForKey(url));
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Drops url's bitmap from memory and frees it.
	 */
	public void recycleBitmap(String url) {
		Bitmap bitmap = memoryCache.remove(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			// Recycled only after removal, so nothing in the cache points to a freed bitmap; a
			// view still showing it must not draw it again.
			bitmap.recycle();
		}
	}

	public void clearMemory() {
		memoryCache.evictAll();
	}

}
