/*
 * WebView that shows an image URL by wrapping it in a small HTML snippet with a full-width img
 * tag, with automatic image loading turned on.
 */
package com.allanor.widgets;

import android.content.Context;
import android.webkit.WebView;

public class GifWebView extends WebView {

	public GifWebView(Context context) {
		super(context);
		getSettings().setLoadsImagesAutomatically(true);
	}

	public void loadGifUrl(String url) {
		loadDataWithBaseURL(null, "<div style='background:red;float:left;'><img src='" + url + "' width='100%'/><div>","text/html", "utf-8", null);
	}

}
