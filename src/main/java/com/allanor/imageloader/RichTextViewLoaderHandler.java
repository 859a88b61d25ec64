/*
 * Load handler that puts a bitmap into a RichTextView when the view's tag is still this URL or the
 * view has no tag, then drops its view reference.
 */
package com.allanor.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.allanor.widgets.RichTextView;

public class RichTextViewLoaderHandler extends ImageLoaderHandler {
    private RichTextView richTextView;
    private String imgUrl;

    public RichTextViewLoaderHandler(RichTextView richTextView, String imgUrl) {
        super(imgUrl);
        this.richTextView = richTextView;
        this.imgUrl=imgUrl;
        if(this.richTextView!=null){
        	this.richTextView.setTag(imgUrl);
        }
    }

    @Override
    public boolean handleImageLoaded(Bitmap bmp) {
        boolean isSucess = super.handleImageLoaded(bmp);
        if (isSucess && this.richTextView != null) {
        	String forUrl= (String) this.richTextView.getTag();
            // && binds tighter than ||, so this draws when the bitmap is non-null and the tag is
            // null, or when the tag equals the URL; in the null-tag case setTag(forUrl) leaves the
            // tag null.
            if ( bmp!=null&&forUrl==null||this.imgUrl.equals(forUrl)) {
                this.richTextView.setImageBitmap(bmp);
                this.richTextView.setVisibility(View.VISIBLE);
                this.richTextView.setTag(forUrl);
                isSucess = true;
            }
        } else {
            isSucess = false;
        }
        
        richTextView=null;
        return isSucess;
    }
}
