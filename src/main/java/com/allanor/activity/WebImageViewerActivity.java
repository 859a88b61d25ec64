/*
 * Shows a set of web images in a swipeable pager kept in step with a thumbnail gallery, with zoom,
 * save and share buttons in an operation bar. The URLs and the image to open first come from the
 * intent extras. A background DownloadThread fetches every URL, favouring the current image and
 * its neighbours, and reports each result through DownloadHandler on the UI thread. The handler
 * records failures and refreshes the matching page and the gallery. The two adapters and the
 * failure set are static, so the handler reaches them without an activity reference, and
 * currentPosition is read by the download thread while the UI thread writes it.
 */
package com.allanor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.Toast;

import com.allanor.R;
import com.allanor.adapter.ImageGalleryAdapter;
import com.allanor.base.DeviceTypes;
import com.allanor.base.FileCache;
import com.allanor.base.ImageCache;
import com.allanor.util.CommonUtils;
import com.allanor.util.CompatUtils;
import com.allanor.util.DeviceParameter;
import com.allanor.util.HttpClient;
import com.allanor.util.IntentUtils;
import com.allanor.util.PreferenceUtils;
import com.allanor.util.StreamUtils;
import com.allanor.util.StringUtils;
import com.allanor.widgets.WebImageView;
import com.allanor.widgets.WebImageViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class WebImageViewerActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private static final int FLING_MIN_DISTANCE = 120;
	static ImageGalleryAdapter imageGalleryAdapter;
	static WebImageViewAdapter webImageViewAdapter;

	private static int MSG_ERROR = 0;
	private static int MSG_SUCCESS = 1;

	/**
	 * Static, so URLs that failed stay recorded across instances of this activity for the life of
	 * the process. isImageLoadFail reads it.
	 */
	private static HashSet<String> failImageUrls = new HashSet<String>();

	private DownloadHandler downloadHandler;

	WebImageViewPager webImageViewPager;
	WebImageView currentImageView;
	GestureDetector detector;
	Gallery imageGallery;
	DownloadThread downloadThread;
	View operateBarView;
	ImageCache imageCache;

	private String shareContent;
	View saveBtnView;

	// 图片地址、初始选中的图片位置
	String[] imageUrls;
	/**
	 * Index into imageUrls of the shown image. The pager and gallery listeners write it on the UI
	 * thread, and DownloadThread reads it to choose what to fetch next.
	 */
	int currentPosition;

	/**
	 * -1 means not yet computed. The getters below fill these in on first use and cache them.
	 */
	private int galleryImageWidth = -1;
	private int galleryImageHeight = -1;

	private int gallerySpacing = 0;
	private int galleryPadding = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_image_viewer);

		downloadHandler = new DownloadHandler(this);

		Bundle bundle = getIntent().getExtras();
		imageUrls = bundle.getStringArray("ImageUrls");
		String currentImageUrl = bundle.getString("CurrentImageUrl");
		if (bundle.getString("shareContent") != null) {
			shareContent = bundle.getString("shareContent");
		} else {
			shareContent = "";
		}
		// An absent or unmatched CurrentImageUrl opens the first image.
		currentPosition = getImagePosition(currentImageUrl);

		detector = new GestureDetector(this, new ImageGesture());

		imageGallery = (Gallery) findViewById(R.id.image_gallery);

		imageGalleryAdapter = new ImageGalleryAdapter(imageUrls, getGalleryImageWidth(),
				getGalleryImageHeight(), this);
		imageGallery.setAdapter(imageGalleryAdapter);
		imageGallery.setOnItemSelectedListener(this);

		// The gallery and pager start at the same index. Afterwards each one's selection listener
		// moves the other, and both store the index in currentPosition.
		imageGallery.setSelection(currentPosition);

		webImageViewPager = (WebImageViewPager) findViewById(R.id.image_container);
		webImageViewPager.setPageMargin(10);
		webImageViewAdapter = new WebImageViewAdapter(this, imageUrls);
		webImageViewPager.setAdapter(webImageViewAdapter);
		webImageViewPager.setOnPageChangeListener(pageChangeListener);

		// false jumps straight to the page without the scroll animation.
		webImageViewPager.setCurrentItem(currentPosition, false);

		operateBarView = findViewById(R.id.operate_bar);
		findViewById(R.id.zoom_in_btn).setOnClickListener(this);
		findViewById(R.id.zoom_out_btn).setOnClickListener(this);
		saveBtnView = findViewById(R.id.save_btn);
		saveBtnView.setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);

		imageCache = ImageCache.getInstance();

		// Started last, after imageUrls, currentPosition and both adapters are set, since the
		// thread reads all of them right away.
		downloadThread = new DownloadThread();
		downloadThread.start();

	}

	/**
	 * Returns the first index whose URL equals the given one, or 0 when none does, including when
	 * the given URL is null. Every entry of imageUrls must be non-null.
	 */
	private int getImagePosition(String currentImageUrl) {
		for (int i = 0; i < imageUrls.length; i++) {
			if (imageUrls[i].equals(currentImageUrl)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zoom_in_btn:
			// currentImageView is the page the pager last made primary, and it stays null until
			// the pager has done so.
			currentImageView.bigger();
			break;
		case R.id.zoom_out_btn:
			currentImageView.smaller();
			break;
		case R.id.save_btn:
			// Saves the image at currentPosition, which follows whichever of the pager or gallery
			// changed last.
			CompatUtils.executeAsyncTask(new ImageSaveTask(), imageUrls[currentPosition]);
			break;
		case R.id.share_btn:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Whenever a detector exists, its result replaces the normal dispatch result, so the
		// return value reports only whether the detector consumed the event.
		boolean flag = super.dispatchTouchEvent(event);
		if (detector != null) {
			flag = detector.onTouchEvent(event);
		}
		return flag;
	}

	/**
	 * Toggles the gallery and the operation bar together, setting the exit or enter animation
	 * before each visibility change.
	 */
	public void singleClick() {
		if (imageGallery.getVisibility() == View.VISIBLE) {
			imageGallery
					.setAnimation(AnimationUtils.loadAnimation(WebImageViewerActivity.this, R.anim.top_panel_exit));
			operateBarView.setAnimation(AnimationUtils.loadAnimation(WebImageViewerActivity.this, R.anim.panel_exit));
			imageGallery.setVisibility(View.INVISIBLE);
			operateBarView.setVisibility(View.INVISIBLE);
		} else {
			imageGallery.setAnimation(AnimationUtils.loadAnimation(WebImageViewerActivity.this, R.anim.top_panel_enter));
			operateBarView.setAnimation(AnimationUtils.loadAnimation(WebImageViewerActivity.this, R.anim.panel_enter));
			imageGallery.setVisibility(View.VISIBLE);
			operateBarView.setVisibility(View.VISIBLE);
		}
	}

	public boolean doubleClick() {
		// A double tap closes the viewer only when the double-click setting is on. Returning false
		// otherwise leaves the tap unhandled.
		if (PreferenceUtils.getDoubleClickSetting(this)) {
			finish();
			return true;
		} else {
			return false;
		}
	}

	class ImageGesture extends GestureDetector.SimpleOnGestureListener {

		/** Detect a double click event. */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return doubleClick();
		}
	}

	private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Swiping the pager updates the shared index and moves the gallery. The gallery's own
			// selection callback then asks the pager for the page it is already on.
			currentPosition = position;
			imageGallery.setSelection(position, true);
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		currentPosition = position;
		webImageViewPager.setCurrentItem(position, true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	public void loadingSuccess() {
		if (imageGalleryAdapter != null) {
			imageGalleryAdapter.notifyDataSetChanged();
		}
	}

	class ImageSaveTask extends AsyncTask<String, Integer, String> {

		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			// The button stays disabled until onPostExecute or onCancelled re-enables it, so only
			// one save runs at a time.
			saveBtnView.setClickable(false);
			progressDialog = showCustomProgressDialog("保存中...",
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Cancelling the progress dialog cancels the task as well.
							cancel(true);
						}
					});
		}

		@Override
		protected String doInBackground(String... params) {
			// The file name is the current time in milliseconds, so saving the same image twice
			// creates two files.
			String fileName = System.currentTimeMillis() + ".jpg";
			String imagePath = FileCache.getImageDirectory(getApplicationContext());
			File file = new File(imagePath, fileName);
			String originalImageUrl = StringUtils.getOriginalImage(params[0]);
			// The full-size image is downloaded into the target file first, but only when the
			// network is connected.
			if (CommonUtils.isNetworkConnected()) {
				HttpClient.download(originalImageUrl, file);
			}

			// If that left no non-empty file, the disk-cache entry for the full-size URL is
			// copied, and failing that, the entry for the URL as shown.
			if (!file.exists() || file.length() <= 0) {
				File file_tmp = ImageCache.getInstance().getFileForKey(originalImageUrl);
				if (file_tmp.exists() && file_tmp.length() > 0) {
					StreamUtils.copyFileToAimFile(file_tmp, file);
				}
			}
			if (!file.exists() || file.length() <= 0) {
				File file_tmp = ImageCache.getInstance().getFileForKey(params[0]);
				if (file_tmp.exists() && file_tmp.length() > 0) {
					StreamUtils.copyFileToAimFile(file_tmp, file);
				}
			}

			// Only a non-empty file is added to the device gallery. The task returns the directory
			// path on success and null on failure, and onPostExecute chooses its message from
			// that.
			if (file.exists() && file.length() > 0) {
				IntentUtils.galleryAddPic(WebImageViewerActivity.this, Uri.fromFile(file));
			} else {
				imagePath = null;
			}
			return imagePath;
		}

		@Override
		protected void onPostExecute(String imagePath) {
			dismissDialog(progressDialog);
			if (imagePath == null) {
				Toast.makeText(WebImageViewerActivity.this, "保存图片失败，请重试！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WebImageViewerActivity.this, "图片已经保存到您的相册中",
						Toast.LENGTH_SHORT).show();
			}

			saveBtnView.setClickable(true);
		}

		@Override
		protected void onCancelled() {
			// Cancelling the progress dialog skips onPostExecute, so the button is freed here.
			saveBtnView.setClickable(true);
		}

		/**
		 * Reads the full-size image from the disk cache, else from the network. If either step
		 * throws and the URL is a proxy URL, the same two steps are tried with the URL as given.
		 * Returns null when nothing loads.
		 */
		protected Bitmap downloadImage(String imageUrl) {
			Bitmap b = null;
			try {
				String oriImageUrl = StringUtils.getOriginalImage(imageUrl);
				b = imageCache.getBitmapFromDisk(oriImageUrl);
				if (b == null) {
					b = HttpClient.requestImage(oriImageUrl);
				}
			} catch (Throwable e) {
				if (StringUtils.isProxyUrl(imageUrl)) {
					b = imageCache.getBitmapFromDisk(imageUrl);
					if (b == null) {
						try {
							b = HttpClient.requestImage(imageUrl);
						} catch (Throwable e1) {
						}
					}
				}
			}
			return b;
		}
	};

	/**
	 * Creates one WebImageView per instantiated page and keeps the live ones in webImageViews, so
	 * they can be released together or found by URL.
	 */
	class WebImageViewAdapter extends PagerAdapter {

		private LinkedList<WebImageView> webImageViews = new LinkedList<WebImageView>();
		private String[] imageUrls;
		private WebImageViewerActivity activity;

		public WebImageViewAdapter(WebImageViewerActivity activity, String[] imageUrls) {
			this.imageUrls = imageUrls;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			WebImageView webImageView = new WebImageView(activity, imageUrls[position]);
			container.addView(webImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			webImageViews.add(webImageView);
			return webImageView;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The primary page becomes currentImageView, the target of the zoom buttons.
			if (object instanceof WebImageView)
				currentImageView = (WebImageView) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Releases the view's resources before removing it from the list and the container.
			WebImageView webImageView = (WebImageView) object;
			webImageView.releaseResource();
			webImageViews.remove(webImageView);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void releaseAllResource() {
			for (int i = 0; i < webImageViews.size(); i++) {
				WebImageView webImageView = webImageViews.get(i);
				if (webImageView != null) {
					webImageView.releaseResource();
				}
			}
			webImageViews.clear();
		}

		/**
		 * Only the first live page with a matching URL reloads. A URL with no live page is
		 * ignored.
		 */
		public void loadTargetImage(String url) {
			for (int i = 0; i < webImageViews.size(); i++) {
				WebImageView webImageView = webImageViews.get(i);
				if (webImageView != null && url.equals(webImageView.getImageUrl())) {
					webImageView.loadImage();
					break;
				}
			}
		}

	}

	/**
	 * Static with a weak activity reference, so queued messages do not keep the activity alive. It
	 * reaches the adapters through the static fields instead.
	 */
	static class DownloadHandler extends Handler {

		WeakReference<Activity> mActivityRef;

		DownloadHandler(Activity activity) {
			mActivityRef = new WeakReference<Activity>(activity);
		}

		/**
		 * Runs on the looper of the thread that created it, which is the UI thread in onCreate.
		 * Every message reloads the page for its URL and refreshes the gallery, and an error
		 * message first marks the URL as failed.
		 */
		public void handleMessage(Message msg) {
			String url = (String) msg.obj;
			if (msg.what == MSG_ERROR) {
				failImageUrls.add(url);
			}
			webImageViewAdapter.loadTargetImage(url);
			imageGalleryAdapter.notifyDataSetChanged();
		}
	};

	class DownloadThread extends Thread {
		public void run() {
			// Background priority keeps downloads from competing with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			List<String> urlsToLoad = new ArrayList<String>(Arrays.asList(imageUrls));
			// Each pass fetches one URL. The loop ends once every URL has been tried once or
			// isFinished() returns true.
			while (urlsToLoad.size() > 0 && !isFinished()) {
				// 预读取
				int previousPosition = currentPosition - 1;
				int nextPosition = currentPosition + 1;
				// Neighbours move to the front, next ahead of previous. With five URLs and
				// currentPosition 2, [0,1,2,3,4] becomes [1,0,2,3,4], then [3,1,0,2,4], and URL 2
				// is taken. On the next pass, with 2 gone and the index unchanged, 3 is first and
				// is taken.
				if (previousPosition >= 0 && urlsToLoad.contains(imageUrls[previousPosition])) {
					urlsToLoad.remove(imageUrls[previousPosition]);
					urlsToLoad.add(0, imageUrls[previousPosition]);
				}
				if (nextPosition < imageUrls.length
						&& urlsToLoad.contains(imageUrls[nextPosition])) {
					urlsToLoad.remove(imageUrls[nextPosition]);
					urlsToLoad.add(0, imageUrls[nextPosition]);
				}
				String imageUrl = null;
				// The current image wins while it is still pending. Otherwise the front of the
				// list is taken, which is a neighbour when one remains.
				if (urlsToLoad.remove(imageUrls[currentPosition])) {
					imageUrl = imageUrls[currentPosition];
				} else {
					imageUrl = urlsToLoad.remove(0);
				}
				boolean success = HttpClient.downloadImage(imageUrl);
				if (success) {
					// On success the thumbnail is cached in the gallery adapter before the UI
					// thread is notified.
					imageGalleryAdapter.addGalleryBitmap2Memory(imageUrl);
					sendMsg(imageUrl, MSG_SUCCESS);
				} else {
					sendMsg(imageUrl, MSG_ERROR);
				}
			}
		}
	}

	/**
	 * Thumbnail width is the physical screen width divided by 9 on XLARGE devices, 7 on LARGE and
	 * 6 otherwise. For example, 1080 px on a normal device gives 180.
	 */
	public int getGalleryImageWidth() {
		if (galleryImageWidth == -1) {
			if (getDeviceTypes() == DeviceTypes.XLARGE) {
				galleryImageWidth = Math.min(DeviceParameter.getPhysicalWidth(this),
						DeviceParameter.getPhysicalWidth(this)) / 9;
			} else if (getDeviceTypes() == DeviceTypes.LARGE) {
				galleryImageWidth = Math.min(DeviceParameter.getPhysicalWidth(this),
						DeviceParameter.getPhysicalWidth(this)) / 7;
			} else {
				galleryImageWidth = Math.min(DeviceParameter.getPhysicalWidth(this),
						DeviceParameter.getPhysicalWidth(this)) / 6;
			}
		}
		return galleryImageWidth;
	}

	public int getGalleryImageHeight() {
		if (galleryImageHeight == -1) {
			// Height is three quarters of the width, truncated, so 180 gives 135.
			galleryImageHeight = (int) (getGalleryImageWidth() * 0.75);
		}
		return galleryImageHeight;
	}

	public int getGalleryWidth() {
		// Thumbnail widths for all images less half a thumbnail, plus spacing and padding, all
		// doubled. For example, 4 images of 180 px with no spacing or padding give 180 * 3.5 * 2 =
		// 1260. A 1080 px screen is not wider than that, so -1 is returned.
		int galleryWidth = (int) ((getGalleryImageWidth() * (imageUrls.length - 0.5) + gallerySpacing
				* (imageUrls.length - 1) + galleryPadding) * (2));
		if (DeviceParameter.getPhysicalWidth(this) <= galleryWidth) {
			return -1;
		} else {
			return galleryWidth;
		}
	}

	/**
	 * Sends the URL and result type to DownloadHandler, which moves the UI update from the
	 * download thread to the UI thread.
	 */
	public void sendMsg(String url, int msgType) {
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = url;
		downloadHandler.sendMessage(msg);
	}

	public boolean isImageLoadFail(String imageUrl) {
		return failImageUrls.contains(imageUrl);
	}

	@Override
	public void onActivityFinish() {
		// Frees the thumbnails and page images, then sets RESULT_OK with an empty intent and a
		// fade transition.
		if (imageGalleryAdapter != null) imageGalleryAdapter.recycle();
		if (webImageViewAdapter != null) webImageViewAdapter.releaseAllResource();
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_OK, resultIntent);
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

}
