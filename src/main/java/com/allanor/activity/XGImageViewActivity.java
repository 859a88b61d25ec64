/*
 * Shows a set of images in a swipeable pager, starting at the image whose URL was passed in, and
 * lets the user save the current image to the gallery. The URL array and starting URL come from
 * the intent extras, while the item and section type are read from the App instance's keyed store.
 * The adapter creates one XGWebImageView per page, and its setPrimaryItem updates the current
 * position and banner and starts loading that page's image. The save button runs ImageSaveTask in
 * the background, and a double tap closes the screen when the user preference allows it.
 */
package com.allanor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.base.App;
import com.allanor.base.FileCache;
import com.allanor.base.ImageCache;
import com.allanor.model.Item;
import com.allanor.model.SectionType;
import com.allanor.util.CommonUtils;
import com.allanor.util.CompatUtils;
import com.allanor.util.HttpClient;
import com.allanor.util.IntentUtils;
import com.allanor.util.PreferenceUtils;
import com.allanor.util.StreamUtils;
import com.allanor.util.StringUtils;
import com.allanor.widgets.XGWebImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class XGImageViewActivity extends BaseActivity implements View.OnClickListener {
	GestureDetector detector;
	/**
	 * Index into imageUrls. It is set from the passed URL before the pager is built, then kept up
	 * to date by setPrimaryItem, and read by the banner and the save button.
	 */
	int currentPosition;// 当前图片的位置
	String[] imageUrls;
	PopupWindow mPopupWindow;

	private ViewPager imageListViewPager;
	/**
	 * Assigned only in setPrimaryItem, so it is null until the pager has chosen a current page.
	 */
	private XGWebImageView currentImageView;
	private WebImageViewAdapter webImageViewAdapter;

	TextView bannerTitleView;
	View saveBtnView;

	private Item mItem;// 当前的Item

	private SectionType mSectionType;

	private TextView mCoverTitleView;// 图片描述的文章的标题

	private TextView mCoverContentView;// 图片描述的内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xg_image_view_layout);
		Bundle data = getIntent().getExtras();
		// Must be non-null, because getImagePosition and the adapter's getCount both read its
		// length.
		imageUrls = data.getStringArray("ImageUrls");
		String currentImageUrl = data.getString("CurrentImageUrl");
		mItem = (Item) App.getInstance().get("CurrentItem");
		mSectionType = (SectionType) App.getInstance().get("CurrentSectionType");
		// This has to run before setLayout, which passes currentPosition to setCurrentItem.
		currentPosition = getImagePosition(currentImageUrl);
		setLayout();
	}

	private void setBannerTitle() {
		if (bannerTitleView != null && imageUrls != null) {
			// Counter is one-based: position 2 of a 5-image array shows "3/5".
			bannerTitleView.setText((currentPosition + 1) + "/" + imageUrls.length);
		}
		if (mItem != null && mCoverTitleView != null) {
			mCoverTitleView.setText(mItem.getArticleTitle());
		}
		if (mItem != null && mCoverContentView != null) {
			String imageContent = mItem.getImageContent(currentPosition);
			if (imageContent != null) {
				// The text is trimmed and then indented with two full-width spaces.
				mCoverContentView.setText("　　" + imageContent.trim());
			}
		}
	}

	private void setLayout() {
		imageListViewPager = (ViewPager) findViewById(R.id.image_list);
		imageListViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		webImageViewAdapter = new WebImageViewAdapter(this, imageUrls);
		imageListViewPager.setPageMargin(10);
		imageListViewPager.setAdapter(webImageViewAdapter);
		// Passing false jumps straight to the starting page instead of animating through the
		// earlier ones.
		imageListViewPager.setCurrentItem(currentPosition, false);

		bannerTitleView = (TextView) findViewById(R.id.banner_title);
		saveBtnView = findViewById(R.id.btn_save);
		saveBtnView.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);

		TextView commentTextView = (TextView) findViewById(R.id.comment_text);
		commentTextView.setOnClickListener(this);
		commentTextView.setVisibility(View.GONE);

		// The cover text views are bound only for the tupian section. Otherwise they stay null and
		// setBannerTitle skips them.
		if (mSectionType == SectionType.tupian) {
			findViewById(R.id.bottom_cover).setVisibility(View.VISIBLE);
			mCoverTitleView = (TextView) findViewById(R.id.cover_title);
			mCoverContentView = (TextView) findViewById(R.id.cover_content);
		} else {
			findViewById(R.id.bottom_cover).setVisibility(View.GONE);
		}

		// The detector is created last, and dispatchTouchEvent checks it for null, so touches that
		// arrive before this point still reach the views.
		detector = new GestureDetector(this, new ImageGesture());
		setBannerTitle();
	}

	private void setCommentIcon(TextView commentTextBtn) {
		// Counts are capped for display: 1500 shows as "999" with the count background. Zero or
		// less shows empty text with the plain icon.
		if (mItem.getCommentNum() > 0) {
			if (mItem.getCommentNum() > 999) {
				commentTextBtn.setText("999");
			} else {
				commentTextBtn.setText(mItem.getCommentNum() + "");
			}
			commentTextBtn.setBackgroundResource(R.drawable.btn_comment_num);
		} else {
			commentTextBtn.setText("");
			commentTextBtn.setBackgroundResource(R.drawable.btn_comment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finishActivity();
				break;
			case R.id.btn_share:
				IntentUtils.share2Weibo(mItem, this);
				break;
			case R.id.btn_save:
				// The image counts as loaded only when the current view has exactly two children
				// and the second one is visible. Otherwise the user is told to wait.
				if (currentImageView.getChildCount() == 2 && currentImageView.getChildAt(1).getVisibility() == View.VISIBLE) {
					CompatUtils.executeAsyncTask(new ImageSaveTask(this), imageUrls[currentPosition]);
				} else {
					displayMsg("图片尚未加载完，请稍后再保存");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void singleClick() {}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The super call runs first so the pager and pages receive every event, even though the
		// return value is then taken from the detector.
		boolean result = super.dispatchTouchEvent(ev);
		if (this.detector != null) {
			result = this.detector.onTouchEvent(ev);
		}
		// 有手势检测器时返回检测器的结果
		return result;
	}

	class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.8f;
		private static final float MIN_ALPHA = 0.5f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);
			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// Example at position 0.1: scaleFactor = max(0.8, 0.9) = 0.9, so the margins are
				// 5% of height and width, and alpha = 0.5 + (0.1 / 0.2) * 0.5 = 0.75. From
				// |position| 0.2 onward, scale stays at 0.8 and alpha at 0.5.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// Shrunken pages are pulled back toward the centre: pages on the left shift right
				// and pages on the right shift left.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	class WebImageViewAdapter extends PagerAdapter {
		/**
		 * Tracks the pages currently attached to the pager, so that releaseResource can reach each
		 * of them.
		 */
		private LinkedList<XGWebImageView> webImageViews;
		private String[] imageUrls;
		private XGImageViewActivity activity;
		/**
		 * Cleared whenever a page is instantiated, so the next setPrimaryItem runs again even if
		 * the position has not changed.
		 */
		private boolean isPrimary = false;

		public WebImageViewAdapter(XGImageViewActivity activity, String[] imageUrls) {
			webImageViews = new LinkedList<XGWebImageView>();
			this.imageUrls = imageUrls;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			XGWebImageView webImageView = new XGWebImageView(activity, imageUrls[position]);
			container.addView(webImageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			webImageViews.add(webImageView);
			isPrimary = false;
			return webImageView;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// ViewPager calls setPrimaryItem on every layout pass. The guard limits the work to a
			// real page change or to a newly instantiated page.
			if (object instanceof XGWebImageView && (currentPosition != position || !isPrimary)) {
				isPrimary = true;
				currentPosition = position;
				setBannerTitle();
				currentImageView = (XGWebImageView) object;
				// loadImage is called only here, and only for the page that has just become
				// current.
				currentImageView.loadImage();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			XGWebImageView webImageView = (XGWebImageView) object;
			// The view's resources are released before it is dropped from the tracking list and
			// detached from the container.
			webImageView.releaseResource();
			webImageViews.remove(webImageView);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view serves as its own key object, as returned from instantiateItem.
			return view == object;
		}

		public void releaseResource() {
			int len = webImageViews.size();
			for (int i = 0; i < len; i++) {
				webImageViews.get(i).releaseResource();
			}
		}
	}

	@Override
	public void onActivityFinish() {
		// Applies the slide-out animation when the screen closes.
		overridePendingTransition(R.anim.hold, R.anim.push_right_out);
	};

	class ImageGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			// When the preference is off, returning false leaves the double tap unconsumed.
			if (PreferenceUtils.getDoubleClickSetting(XGImageViewActivity.this)) {
				finish();
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Static, and holds the activity only weakly, so a running save does not keep a finished
	 * activity alive. Every callback checks for null.
	 */
	static class ImageSaveTask extends AsyncTask<String, Integer, String> {
		private WeakReference<XGImageViewActivity> xgImageViewActivityWeakReference;

		public ImageSaveTask(XGImageViewActivity xgImageViewActivity) {
			xgImageViewActivityWeakReference = new WeakReference<XGImageViewActivity>(
					xgImageViewActivity);
		}

		@Override
		protected void onPreExecute() {
			XGImageViewActivity xgImageViewActivity = xgImageViewActivityWeakReference.get();
			if (xgImageViewActivity != null) {
				// Prevents a second save while this one runs. The button is re-enabled in
				// onPostExecute only if the activity still exists.
				xgImageViewActivity.saveBtnView.setClickable(false);
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = null;
			// Each save gets a new millisecond-timestamp name, so earlier saved files are not
			// overwritten.
			String filename = System.currentTimeMillis() + ".jpg";
			String dir = FileCache.getImageDirectory(App.getInstance());
			File file = new File(dir, filename);
			File file_tmp;
			// Tries the original image behind the proxy URL. If the download succeeds, the cache
			// entry for the original URL is copied; otherwise the cache entry for the proxy URL is
			// copied.
			String originalImageUrl = StringUtils.getProxyOriginalImagePath(urls[0]);
			boolean flag = false;
			if (CommonUtils.isNetworkConnected()) {
				flag = HttpClient.downloadImage(originalImageUrl);
			}
			if (!flag) {
				file_tmp = ImageCache.getInstance().getFileForKey(urls[0]);
			} else {
				file_tmp = ImageCache.getInstance().getFileForKey(originalImageUrl);
			}
			// Copies only from a cache file that exists and is non-empty, so a missing download
			// leaves no target file and the save reports failure.
			if (file_tmp.exists() && file_tmp.length() > 0) {
				StreamUtils.copyFileToAimFile(file_tmp, file);
			}
			if (file.exists()) {
				// A non-null result (the directory path) is what onPostExecute treats as success.
				result = dir;
				XGImageViewActivity xgImageViewActivity = xgImageViewActivityWeakReference.get();
				if (xgImageViewActivity != null) {
					// Registers the new file with the gallery so it shows up in the user's albums.
					IntentUtils.galleryAddPic(xgImageViewActivity, Uri.fromFile(file));
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			XGImageViewActivity xgImageViewActivity = xgImageViewActivityWeakReference.get();
			if (xgImageViewActivity != null) {
				if (result == null) {
					IntentUtils.displayMsg("保存图片失败，请重试！", xgImageViewActivity);
				} else {
					IntentUtils.displayMsg("图片已经保存到您的相册中", xgImageViewActivity);
				}
				xgImageViewActivity.saveBtnView.setClickable(true);
			}
		}
	}

	/**
	 * Linear search that returns the first match. For example, ["a","b","c"] with "b" gives 1, and
	 * a missing or null URL gives 0.
	 */
	private int getImagePosition(String currentImageUrl) {
		int position = 0;
		for (int i = 0; i < imageUrls.length; i++) {
			if (imageUrls[i].equals(currentImageUrl)) {
				position = i;
				break;
			}
		}
		return position;
	}
}
