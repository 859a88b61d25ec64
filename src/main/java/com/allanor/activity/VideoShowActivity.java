/*
 * Plays a video full screen in landscape, with a support-library TransportMediator linking the
 * on-screen MediaController and hardware media keys to the XGVideoView. The URL comes from the
 * launching intent. Unless the "notparse" extra is true, a background task first sends it to a
 * conversion API, then either plays the result or, on failure, hands the original URL to an
 * external video browser. While loading, an overlay with a spinner and a message covers the
 * player, and a delayed check stops playback if nothing has buffered. onDestroy releases the
 * mediator and removes the pending check.
 */
package com.allanor.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.TransportMediator;
import android.support.v4.media.TransportPerformer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allanor.R;
import com.allanor.api.APIConstants;
import com.allanor.base.XGException;
import com.allanor.util.CompatUtils;
import com.allanor.util.HttpClient;
import com.allanor.util.IntentUtils;
import com.allanor.util.StringUtils;
import com.allanor.widgets.MediaController;
import com.allanor.widgets.XGVideoView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoShowActivity extends BaseActivity {

	private XGVideoView mXgVideoView;
	private View mEmptyView;
	private ProgressBar mEmptyProgress;
	private TextView mEmptyTextView;
	private TransportMediator mTransportMediator;
	private MediaController mMediaController;
	private Runnable mLoadTimeout;

	/**
	 * The mediator calls this for every transport action, and each method forwards to
	 * mXgVideoView, so commands from the controller and from media keys act on the same player.
	 */
	TransportPerformer mTransportPerformer = new TransportPerformer() {
		/**
		 * Start playback.
		 */
		public void onStart() {
			// Hides the loading/error overlay so the video is visible once play is requested.
			setEmptyVisibility(false);
			mXgVideoView.start();
		}

		/**
		 * Stop playback by pausing the video.
		 */
		public void onStop() {
			mXgVideoView.pause();
		}

		/**
		 * Pause playback.
		 */
		public void onPause() {
			mXgVideoView.pause();
		}

		/**
		 * Check if playing.
		 */
		public boolean onIsPlaying() {
			return mXgVideoView.isPlaying();
		}

		/**
		 * Retrieve current playing position.
		 */
		public long onGetCurrentPosition() {
			return mXgVideoView.getCurrentPosition();
		}

		/**
		 * Get the duration of the current media.
		 */
		@Override
		public long onGetDuration() {
			return mXgVideoView.getDuration();
		}

		/**
		 * Get the percentage of the current media that has been buffered.
		 */
		@Override
		public int onGetBufferPercentage() {
			return mXgVideoView.getBufferPercentage();
		}

		/**
		 * Seek to the requested media position.
		 */
		@Override
		public void onSeekTo(long pos) {
			mXgVideoView.seekTo((int) pos);
		}

		/**
		 * Get flags describing the capabilities of the media being played.
		 */
		@Override
		public int onGetTransportControlFlags() {
			// Play, play/pause and stop are always offered. Pause, rewind and fast-forward are
			// added only when the view reports support for them.
			int flags = TransportMediator.FLAG_KEY_MEDIA_PLAY | TransportMediator.FLAG_KEY_MEDIA_PLAY_PAUSE
					| TransportMediator.FLAG_KEY_MEDIA_STOP;
			if (mXgVideoView.canPause()) {
				flags |= TransportMediator.FLAG_KEY_MEDIA_PAUSE;
			}
			if (mXgVideoView.canSeekBackward()) {
				flags |= TransportMediator.FLAG_KEY_MEDIA_REWIND;
			}
			if (mXgVideoView.canSeekForward()) {
				flags |= TransportMediator.FLAG_KEY_MEDIA_FAST_FORWARD;
			}
			return flags;
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.xg_videoshow);

		mXgVideoView = (XGVideoView) findViewById(R.id.content);

		mEmptyView = findViewById(R.id.empty_view);
		mEmptyView.setBackgroundResource(R.drawable.transparent);
		mEmptyTextView = (TextView) findViewById(R.id.empty_text);
		mEmptyProgress = (ProgressBar) findViewById(R.id.empty_progress);
		setEmptyVisibility(false);

		// The mediator has to exist here because the controller and the video view are both handed
		// it on the next lines.
		mTransportMediator = new TransportMediator(this, mTransportPerformer);
		mMediaController = (MediaController) findViewById(R.id.media_controller);
		mMediaController.setMediaPlayer(mTransportMediator);

		mXgVideoView.init(this, mTransportMediator, mMediaController);

		String videoUrl = getIntent().getStringExtra("video_url");
		boolean notParse = getIntent().getBooleanExtra("notparse", false);

		// A missing or empty extra falls back to a fixed page URL, which then goes through the
		// same parse-or-play choice below.
		if (TextUtils.isEmpty(videoUrl)) {
			videoUrl = "http://www.tudou.com/albumplay/6n1LnpUZbcQ.html";
		}
		// The controller is given the URL as passed in, before any conversion, even when a
		// converted stream URL is what ends up playing.
		mMediaController.setVideoUrl(videoUrl);
		// With notparse the URL is played directly. Otherwise XGURLConvertTask resolves it first
		// and calls setVideoUrl itself on success.
		if (notParse) {
			setVideoUrl(videoUrl);
		} else {
			CompatUtils.executeAsyncTask(new XGURLConvertTask(this), videoUrl);
		}
	}

	/**
	 * Starts loading the stream and shows the loading message. The timeout runnable is kept in
	 * mLoadTimeout so onDestroy can remove it from the view's queue.
	 */
	public void setVideoUrl(String videoUrl) {
		mXgVideoView.setVideoURI(Uri.parse(videoUrl));

		setupEmptyView(R.string.video_loading);

		// Give up if nothing has been buffered after 30 seconds
		mXgVideoView.postDelayed(mLoadTimeout = new Runnable() {
			public void run() {
				int buffer = mXgVideoView.getBufferPercentage();
				// Only a buffer of exactly zero counts as failure. Any progress, even 1%, lets
				// loading continue with no further check.
				if (buffer == 0) {
					mEmptyTextView.setText(R.string.video_loading_error);
					mEmptyProgress.setVisibility(View.GONE);
					mXgVideoView.stopPlayback();
				}
			}
		}, 30 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the media-button and focus registrations and the pending load check.
		mTransportMediator.destroy();
		mXgVideoView.removeCallbacks(mLoadTimeout);
	}

	/**
	 * Shows or hides the overlay and its spinner together, leaving the message text unchanged.
	 */
	public void setEmptyVisibility(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		mEmptyProgress.setVisibility(visibility);
		mEmptyView.setVisibility(visibility);
	}

	public void setupEmptyView(int resId) {
		setEmptyVisibility(true);
		mEmptyTextView.setText(resId);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Media keys that the mediator handles are consumed here before normal dispatch sees them.
		if (mTransportMediator.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Holds the activity weakly so a running conversion does not keep a destroyed activity alive.
	 * Each UI callback skips its work when the reference has been cleared.
	 */
	static class XGURLConvertTask extends AsyncTask<String, Void, String> {
		private WeakReference<VideoShowActivity> reference;
		private String oriUrl;

		public XGURLConvertTask(VideoShowActivity xgVideoShowActivity) {
			this.reference = new WeakReference<VideoShowActivity>(xgVideoShowActivity);
		}

		@Override
		protected void onPreExecute() {
			VideoShowActivity activity = reference.get();
			if (activity != null) {
				activity.setupEmptyView(R.string.video_url_parsing);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The original URL is kept for onPostExecute, which opens it externally when
			// conversion fails.
			oriUrl = params[0];
			String serviceAddress = APIConstants.API_VIDEO_CONVERT;
			Map<String, String> data = new HashMap<String, String>();
			data.put("url", StringUtils.encodeURL(oriUrl));
			String videoUrl = null;
			try {
				// A thrown XGException is only logged and leaves videoUrl null, which
				// onPostExecute treats like an empty result.
				videoUrl = HttpClient.callAPI(serviceAddress, data);
			} catch (XGException e) {
				e.printStackTrace();
			}

			return videoUrl;
		}

		@Override
		protected void onPostExecute(String videoUrl) {
			VideoShowActivity activity = reference.get();
			if (activity != null) {
				// An empty or null result and a .flv result end the same way: a message, the error
				// text with the spinner hidden, and the original page opened in an external video
				// browser.
				if (!TextUtils.isEmpty(videoUrl)) {
					// flv videos cannot be played here
					if (!videoUrl.endsWith(".flv")) {
						activity.setVideoUrl(videoUrl);
					} else {
						activity.displayMsg(R.string.video_url_parse_error);

						activity.mEmptyTextView.setText(R.string.video_loading_error);
						activity.mEmptyProgress.setVisibility(View.GONE);

						IntentUtils.callVideoBrowser(activity, oriUrl);
					}
				} else {
					activity.displayMsg(R.string.video_url_parse_error);

					activity.mEmptyTextView.setText(R.string.video_loading_error);
					activity.mEmptyProgress.setVisibility(View.GONE);

					IntentUtils.callVideoBrowser(activity, oriUrl);
				}
			}

		}
	}
}
