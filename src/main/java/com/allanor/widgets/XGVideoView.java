/*
 * A VideoView that reports its playback to a TransportMediator: once the media is prepared it asks
 * the mediator to start playing, and on completion or on stopPlayback it asks the mediator to
 * refresh its state. init must run before playback starts or stopPlayback is called, because both
 * use the mediator that init stores. A tap on the video toggles the given controller.
 */
package com.allanor.widgets;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.media.TransportMediator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * 播放页的视频视图: 准备好后经 TransportMediator 开始播放, 播完或停止时把播放状态告知它,
 * 点按视频显示/隐藏控制条.
 */
public class XGVideoView extends VideoView {

	private TransportMediator mTransportMediator;

	public XGVideoView(Context context) {
		super(context);
	}

	public XGVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, TransportMediator transportMediator, final MediaController mediaController) {
		mTransportMediator = transportMediator;
		// 音量键调节媒体音量
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mTransportMediator.startPlaying();
			}
		});
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mTransportMediator.refreshState();
			}
		});
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// INVISIBLE rather than GONE, so the controller keeps its space in the layout
				// while hidden.
				mediaController.setVisibility(mediaController.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
			}
		});
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		mTransportMediator.refreshState();
	}
}
