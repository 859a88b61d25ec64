/*
 * Builds a horizontal bar in code with a play/pause button, a stretching seek bar and a button
 * that opens the video externally. setMediaPlayer must run before the buttons or seek bar are
 * touched, because their handlers call the player directly. Playing-state changes from the player
 * drive updatePausePlay. It swaps the icon and starts or stops a Runnable that refreshes progress
 * once a second. That chain ends when playback stops or the view is detached.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.media.TransportController;
import android.support.v4.media.TransportMediator;
import android.support.v4.media.TransportStateListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.allanor.util.IntentUtils;

/**
 * 视频控制条: 播放/暂停按钮, 进度条 (拖动定位, 显示缓冲), 以及用外部播放器打开原视频地址的按钮.
 * 通过 TransportMediator 控制播放并接收其播放状态.
 */
public class MediaController extends LinearLayout {

	/**
	 * Seek bar range: a position maps to 0..1000 of the duration.
	 */
	private static final int PROGRESS_MAX = 1000;

	private final ImageButton mPauseButton;
	private final SeekBar mSeekBar;
	private TransportMediator mPlayer;
	private String mVideoUrl;
	/**
	 * True while the user holds the thumb, so updateProgress leaves the thumb where it is.
	 */
	private boolean mDragging;

	public MediaController(Context context) {
		this(context, null);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x99000000);

		mPauseButton = new ImageButton(context);
		mPauseButton.setBackgroundColor(Color.TRANSPARENT);
		mPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pausePlaying();
				} else {
					mPlayer.startPlaying();
				}
			}
		});
		addView(mPauseButton);

		mSeekBar = new SeekBar(context);
		mSeekBar.setMax(PROGRESS_MAX);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar bar) {
				mDragging = true;
			}

			public void onStopTrackingTouch(SeekBar bar) {
				mDragging = false;
				// E.g. a duration of 200000 with progress 250 seeks to 50000.
				mPlayer.seekTo(mPlayer.getDuration() * bar.getProgress() / PROGRESS_MAX);
				updateProgress();
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}
		});
		// Width 0 with weight 1 lets the bar take all the space the two buttons leave.
		addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		ImageButton openButton = new ImageButton(context);
		openButton.setBackgroundColor(Color.TRANSPARENT);
		openButton.setImageResource(android.R.drawable.ic_menu_view);
		openButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IntentUtils.callVideoBrowser(getContext(), mVideoUrl);
			}
		});
		addView(openButton);
	}

	public void setMediaPlayer(TransportMediator player) {
		mPlayer = player;
		player.registerStateListener(new TransportStateListener() {
			@Override
			public void onPlayingChanged(TransportController controller) {
				updatePausePlay();
			}
		});
	}

	/** 原视频地址 (未解析的), 供外部播放器打开. */
	public void setVideoUrl(String videoUrl) {
		mVideoUrl = videoUrl;
	}

	private void updatePausePlay() {
		boolean playing = mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		// Removing first keeps a single refresh chain even when the state changes repeatedly.
		removeCallbacks(mShowProgress);
		updateProgress();
		if (playing) {
			postDelayed(mShowProgress, 1000);
		}
	}

	private void updateProgress() {
		long duration = mPlayer.getDuration();
		if (!mDragging && duration > 0) {
			// The position is a long, so the product is computed in long. Nothing is updated when
			// the duration isn't positive.
			mSeekBar.setProgress((int) (PROGRESS_MAX * mPlayer.getCurrentPosition() / duration));
		}
		// E.g. 40 percent buffered gives a secondary progress of 400.
		mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
	}

	// 播放中每秒刷新进度
	private final Runnable mShowProgress = new Runnable() {
		public void run() {
			updateProgress();
			if (mPlayer.isPlaying()) {
				postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the refresh chain so it does not keep running after detach.
		removeCallbacks(mShowProgress);
	}
}
