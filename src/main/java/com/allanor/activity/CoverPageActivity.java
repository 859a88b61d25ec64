package com.allanor.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.allanor.R;
import com.allanor.base.ADManager;
import com.allanor.base.ImageCache;
import com.allanor.util.AdaptationUtils;
import com.allanor.util.DeviceParameter;
import com.allanor.util.IntentUtils;
import com.allanor.util.PreferenceUtils;

/**
 * 首次打开APP，加载图片，初始化操作，进入首页（广告页面）
 */
public class CoverPageActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ad shows only if an image key is stored, the current time in seconds lies within
		// [ad_start_time, ad_end_time], and the bitmap is on disk. Missing times default to 0,
		// which makes nowTime > endTime and falls back to the plain cover.
		String img = PreferenceUtils.getStringPreference(PreferenceUtils.AD_IMG, null, CoverPageActivity.this);
		if(!TextUtils.isEmpty(img)){
			int startTime = PreferenceUtils.getIntPreference(PreferenceUtils.AD_START_TIME, 0, CoverPageActivity.this);
			int endTime = PreferenceUtils.getIntPreference(PreferenceUtils.AD_END_TIME, 0, CoverPageActivity.this);
			int nowTime = (int) (System.currentTimeMillis()/1000);
			Bitmap bm = ImageCache.getInstance().getBitmapFromDisk(img);
			if(nowTime < startTime || nowTime > endTime || bm == null){
				setLayout();
			}else{//显示广告页
				showADLayout(bm);
				String showUrl = PreferenceUtils.getStringPreference(PreferenceUtils.AD_SHOW_URL, null, CoverPageActivity.this);
				// Reports the impression. showUrl is null if "ad_show_url" was never stored.
				ADManager.asyncRequestURL(showUrl);
			}
		}else{
			setLayout();
		}
		// Initialisation runs whichever cover was chosen.
		new InitAsyncTask().execute();
	}
	
	private void showADLayout(Bitmap bm){
		setContentView(R.layout.ad_coverpage);
		ImageView imageView = (ImageView) findViewById(R.id.cover_photo);
		imageView.setImageBitmap(bm);
	}
	
	protected void setLayout(){
		setContentView(R.layout.coverpage);
	}
	
	@Override
	public void onBackPressed(){
		exitConfirm();
	}
	
	private synchronized void intoHome(){
		IntentUtils.startHomeActivity(this);
	}
	
	class InitAsyncTask extends AsyncTask<String, Integer, Boolean> {
		long time;
		@Override
		protected void onPreExecute() {
			time = System.currentTimeMillis();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Runs off the main thread. A status bar height of 0 is taken to mean device
			// parameters are not yet initialised.
			app.init();
			// 初始化屏幕参数
			if (DeviceParameter.getStatusBarHeight(CoverPageActivity.this) == 0) {
				AdaptationUtils.initDeviceParam(CoverPageActivity.this);
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			app.setInitComplete(true);
			// diff is the init time since onPreExecute. For example, 400 ms of init gives a 1100
			// ms delay. Past 1500 ms the delay is negative and the post runs at once.
			long diff = System.currentTimeMillis() - time;
			// Used only as a Runnable for the Handler, so run() executes on the main thread. It is
			// never started as a thread.
			Thread thread = new Thread(){
				@Override
				public void run() {
					// Not after the user has already left with a double Back.
					if (!isFinished()) {
						intoHome();
					}
				}
			};
			// 封面页至少停留1.5秒
			new Handler().postDelayed(thread, 1500 - diff);
		}
	}
	
}
