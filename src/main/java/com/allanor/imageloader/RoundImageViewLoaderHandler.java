/*
 * Load handler that crops a bitmap to a circle with ImageUtils.circleToBitmap_3 and shows it,
 * provided the ImageView's tag still equals this URL.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.allanor.util.ImageUtils;

public class RoundImageViewLoaderHandler extends ImageLoaderHandler {
	private ImageView imageView;
	protected String imgUrl;
	public RoundImageViewLoaderHandler(ImageView imageView, String imgUrl){
		super(imgUrl);
		this.imageView = imageView; 
		this.imgUrl = imgUrl;
		if(this.imageView != null){
			this.imageView.setTag(this.imgUrl);
		}
	}
	@Override
	public boolean handleImageLoaded(Bitmap bmp) {
		boolean isLoaded = false;
		// The superclass result is ignored; true means the circle was drawn, and a null view,
		// bitmap or URL gives false.
		super.handleImageLoaded(bmp);
		if(this.imageView != null  && bmp!=null  && this.imgUrl != null){
			String forUrl = (String) this.imageView.getTag();
			if ( this.imgUrl.equals(forUrl)) {
				if (bmp != null) {
					this.imageView.setImageBitmap(ImageUtils.circleToBitmap_3(bmp));
					this.imageView.setVisibility(View.VISIBLE);
					isLoaded = true; 
				}
			}
		}
		return isLoaded;
	}
}
