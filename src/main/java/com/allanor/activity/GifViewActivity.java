/*
 * Shows one animated GIF whose address comes in the "gifImage" extra, and finishes at once if that
 * extra is missing or empty. A background task resolves the address, unwraps content URIs,
 * downloads the bytes and hands them to the GifView on the main thread. The animation is paused in
 * onPause, restarted in onResume and released in onDestroy.
 */
package com.allanor.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.allanor.R;
import com.allanor.util.CompatUtils;
import com.allanor.util.HttpClient;
import com.allanor.util.ImageContentProvider;
import com.allanor.util.StringUtils;

import lib.kuaibao.widget.gifview.GifView;

/**
 * gif 动画
 */
public class GifViewActivity extends BaseActivity {
	
	String gifImage;
	GifView gifView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_view);
		gifImage = getIntent().getStringExtra("gifImage");
		gifView = (GifView)findViewById(R.id.gifview);
		if(gifImage != null && !gifImage.equals("")){
			CompatUtils.executeAsyncTask(new GifImageTask(), new String[]{gifImage});
		}else{
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Plays on after onPause paused the animation.
		if(gifView != null)
			gifView.restartGifAnimation();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(gifView != null)
			gifView.pauseGifAnimation();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyGif();
	}
	
	/**
	 *	释放GIF内存 
	 */
	private void destroyGif() {
		if(gifView != null)
			gifView.destroy();
		// Set to null so the null checks in the lifecycle methods and in onPostExecute skip a
		// released view.
		gifView = null;
	}
	
	class GifImageTask extends AsyncTask<String, Integer, byte[]>{
		@Override
		protected byte[] doInBackground(String... params) {
			String orgString = StringUtils.getOriginalImage(params[0]);
			// An address starting with "content" is turned back into the address it wraps before
			// downloading, and getOriginalImage is applied again to that result.
			if(orgString.startsWith("content"))
				orgString = ImageContentProvider.deconstructUri(orgString);
			return HttpClient.downloadGifImage(StringUtils.getOriginalImage(orgString));
		}
		
		@Override
		protected void onPostExecute(byte[] result) {
			// A null result, or a screen already destroyed, leaves the view empty.
			if(result != null && gifView != null){
				gifView.setGifImage(result);
			}
		}
	}
	
}
