/*
 * Builds one Gallery cell per image URL, each sized to the width and height given at construction.
 * getView looks for the bitmap first in a map of soft references, then decodes it down-sampled
 * from the image cache's disk file. A found bitmap gives an image cell, a URL the viewer reports
 * as failed gives an error cell, and anything else gives a placeholder with a spinner. Each call
 * builds a new view and ignores convertView. The soft references let the garbage collector reclaim
 * bitmaps under memory pressure, and recycle empties the map.
 */
package com.allanor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allanor.R;
import com.allanor.activity.WebImageViewerActivity;
import com.allanor.base.ImageCache;
import com.allanor.util.ImageUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Image Gallery Adapter (dependent on Gallery control)
 * 
 * Creates gallery items for the WebImageViewer activity.
 */
public class ImageGalleryAdapter extends BaseAdapter {

	private String[] imageUrls;

	private int galleryImageWidth;

	private int galleryImageHeight;

	private WebImageViewerActivity webImageViewer;	

	/**
	 * Keyed by URL. An entry whose bitmap has been collected is rebuilt from disk on the next
	 * lookup.
	 */
	private HashMap<String, SoftReference<Bitmap>> galleryBitmaps = new HashMap<String, SoftReference<Bitmap>>();

	private ImageCache imageCache = ImageCache.getInstance();

	/**
	 * Constructor (register activity)
	 */
	public ImageGalleryAdapter(String[] imageUrls, int galleryImageWidth, int galleryImageHeight,
			WebImageViewerActivity webImageViewer) {
		this.imageUrls = imageUrls;
		this.galleryImageWidth = galleryImageWidth;
		this.galleryImageHeight = galleryImageHeight;
		this.webImageViewer = webImageViewer;
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item shares id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String imageUrl = imageUrls[position];
		View view = null;
		Bitmap bm = getGalleryBitmap(imageUrl);
		if(bm != null) {
			view = createImageView(webImageViewer, bm);
		} else if(webImageViewer.isImageLoadFail(imageUrl)){
			view = createErrorView(webImageViewer);
		} else {
			view = createLoadingView(webImageViewer);
		}
		return view;
	}

	private Bitmap getGalleryBitmap(String imageUrl) {
		Bitmap bm = null;
		SoftReference<Bitmap> sf = galleryBitmaps.get(imageUrl);
		if(sf != null) {
			bm = sf.get();
		}
		// A missing entry and a cleared soft reference both fall back to decoding from disk.
		if(bm == null) {
			bm = addGalleryBitmap2Memory(imageUrl);
		}
		return bm;
	}

	/**
	 * Returns null and caches nothing when the disk cache has no file for the URL or decoding
	 * yields no bitmap. Otherwise the decoded bitmap is stored under the URL, replacing any
	 * earlier entry.
	 */
	public Bitmap addGalleryBitmap2Memory(String imageUrl) {
		Bitmap bm = null;
		String filePath = imageCache.getFilePathInDisk(imageUrl);
		if(filePath != null) {
			// Decoding targets the gallery cell size rather than the full image size.
			bm = ImageUtils.decodeSampledBitmapFromFile(filePath, galleryImageWidth, galleryImageHeight);
		}
		if(bm != null) {
			galleryBitmaps.put(imageUrl, new SoftReference<Bitmap>(bm));
		}
		return bm;
	}

	View createImageView(Context context, Bitmap bm) {
		FrameLayout frameLayout = new FrameLayout(context);
		// The outer frame takes Gallery layout params because it is the view handed to the
		// Gallery.
		frameLayout.setLayoutParams(new Gallery.LayoutParams(galleryImageWidth, galleryImageHeight));
		
		ImageView imageView = new ImageView(context);
		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		imageLayoutParams.gravity = Gravity.CENTER;
		imageView.setLayoutParams(imageLayoutParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bm);
		frameLayout.addView(imageView);

		frameLayout.setBackgroundResource(R.drawable.image_frame);
		return frameLayout;
	}


	View createErrorView(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(new Gallery.LayoutParams(galleryImageWidth, galleryImageHeight));
		
		ImageView imageView = new ImageView(context);
		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		imageLayoutParams.gravity = Gravity.CENTER;
		imageView.setLayoutParams(imageLayoutParams);
		imageView.setImageResource(R.drawable.default_avatar);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frameLayout.addView(imageView);

		frameLayout.setBackgroundResource(R.drawable.image_frame);
		return frameLayout;
	}
	
	View createLoadingView(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(new Gallery.LayoutParams(galleryImageWidth, galleryImageHeight));
		
		ImageView imageView = new ImageView(context);
		FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		imageLayoutParams.gravity = Gravity.CENTER;
		imageView.setLayoutParams(imageLayoutParams);
		imageView.setImageResource(R.drawable.default_avatar);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		frameLayout.addView(imageView);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		// The spinner is a square one third of the cell height, centred over the placeholder.
		// Example: a 300-pixel-high cell gets a 100 by 100 spinner.
		FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(galleryImageHeight/3, galleryImageHeight/3);
		progressLayoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(progressLayoutParams);
		frameLayout.addView(progressBar);

		frameLayout.setBackgroundResource(R.drawable.image_frame);
		return frameLayout;
	}


	/**
	 * Drops the cached gallery bitmaps
	 */
	public void recycle() {
		// Drops only the map's references, so later getView calls decode again from disk.
		galleryBitmaps.clear();
	}

}
