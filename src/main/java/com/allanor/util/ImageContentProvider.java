/*
 * Serves image files from ImageCache's disk cache under content URIs, so a WebView can load cached
 * images. constructUri wraps an image URL and deconstructUri recovers it. openFile maps the
 * recovered URL to its cache file and opens it read-only. The other provider operations do nothing
 * and return null or 0.
 */
package com.allanor.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.allanor.base.ImageCache;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把ImageCache磁盘缓存里的图片提供给文章WebView。
 * 地址形式 content://com.allanor.images/&lt;编码后的图片url&gt;。
 */
public class ImageContentProvider extends ContentProvider {

	private static final String PREFIX = "content://com.allanor.images/";

	/**
	 * 图片url对应的content地址。
	 */
	public static String constructUri(String url) {
		return PREFIX + Uri.encode(url);
	}

	/**
	 * constructUri的逆运算；不是本Provider的地址原样返回。
	 */
	public static String deconstructUri(String uri) {
		if (uri != null && uri.startsWith(PREFIX)) {
			return Uri.decode(uri.substring(PREFIX.length()));
		}
		return uri;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is ignored. If the file is not in the cache, open throws
		// FileNotFoundException.
		File file = ImageCache.getInstance().getFileForKey(deconstructUri(uri.toString()));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
