/*
 * Chooses image URLs, decides whether an image may be loaded, decodes bitmaps and draws circular
 * or rounded copies. The decode methods catch OutOfMemoryError and return null. isImageShow gates
 * setImageViewBitmap, which always shows the placeholder first and leaves network loading to
 * ImageListLoader. The cropping methods draw a shape, then paint the bitmap over it with the
 * SRC_IN transfer mode.
 */
package com.allanor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.allanor.R;
import com.allanor.base.App;
import com.allanor.base.ImageCache;
import com.allanor.imageloader.ImageListLoader;
import com.allanor.model.OldItem;

import java.io.File;

/**
 * 图片地址、解码与裁剪
 */
public class ImageUtils {

	/**
	 * 列表用的图片地址：服务器给出的地址原样使用
	 */
	public static String getListImagePath(String imagePath) {
		return imagePath;
	}

	/**
	 * 文章的原图地址
	 */
	public static String getImagePath(OldItem item) {
		return item.getOriginalImagePath();
	}

	/**
	 * 读取并解码整张图片，失败返回 null
	 */
	public static Bitmap readImageFromFile(File file) {
		try {
			// decodeFile itself returns null for a missing or undecodable file.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 按要求的宽高取 2 的幂次采样解码，解出的图不小于要求的尺寸
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles only while the next size still covers both requested sides. E.g. 4000x3000
			// with a request of 1000x700 stops at 4, giving 1000x750, because 8 would give only
			// 500 wide. A zero or negative request decodes at full size.
			while (options.outWidth / (sampleSize * 2) >= reqWidth
					&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 是否显示图片：地址非空，且未设置“仅 wifi 加载图片”或不在移动网络下，或图片已在磁盘缓存中
	 */
	public static boolean isImageShow(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			return false;
		}
		// Loading is limited only when the wifi-only setting is on and the device is on mobile
		// data; even then, images already cached on disk still show.
		if (PreferenceUtils.loadImageOnlyWifi(App.getInstance()) && CommonUtils.isMobileNetworkConnected()) {
			return ImageCache.getInstance().containsInDisk(imageUrl);
		}
		return true;
	}

	/**
	 * 先显示默认图，可显示时再异步加载网络图片
	 */
	public static void setImageViewBitmap(String imageUrl, ImageView imageView, int defaultResId) {
		imageView.setImageResource(defaultResId);
		if (isImageShow(imageUrl)) {
			ImageListLoader.getInstance().loadListImage(imageView, imageUrl, -1, -1);
		}
	}

	/**
	 * 裁成圆形，直径取短边
	 */
	public static Bitmap circleToBitmap_3(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, so everything outside
		// the circle is transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centre crop: for a 300x200 bitmap, size is 200, left is 50 and top is 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 圆角图片，roundPx 为圆角半径（像素）
	 */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int roundPx) {
		// The output keeps the input size; only the corners become transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 章节封面缺失时用的默认头像
	 */
	public static Bitmap getDefaultSectionAvatar() {
		return BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.default_avatar);
	}
}
