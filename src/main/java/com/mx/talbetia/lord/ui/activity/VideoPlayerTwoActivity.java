/*
 * Plays the video whose address arrives in the "video_url" extra in a landscape, full-screen
 * window that keeps the screen on, and closes when playback ends, the player is closed or it
 * switches page type. Playback runs on the shared MediaHelp instance, which onPause and onResume
 * pause and resume along with the activity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.mx.talbetia.lord.ui.view.videoview.MediaHelp;
import com.mx.talbetia.lord.ui.view.videoview.VideoMediaController;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.obdevel.R;

/**
 * 视频播放页面
 */
public class VideoPlayerTwoActivity extends BaseActivity implements View.OnClickListener {
	private String url=null;
	private VideoSuperPlayer mVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//竖屏是 1 横屏是 0
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横向显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager. LayoutParams. FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
		setContentView(R.layout.video_player_layout);
		// getStringExtra returns null when the extra is absent, and that null goes straight to
		// loadAndPlay.
		url=getIntent().getStringExtra("video_url");//视频地址
		mVideo= (VideoSuperPlayer) findViewById(R.id.video);
 	 	mVideo.loadAndPlay(MediaHelp.getInstance(), url, 0, true);//网络视频
 	 	MediaHelp.getInstance().setVolume(1, 1);// 设置音量
 	 	mVideo.setPageType(VideoMediaController.PageType.EXPAND);//设置播放器默认模式为全屏
 	 	mVideo.setVideoPlayCallback(new VideoSuperPlayer.VideoPlayCallbackImpl() {
			@Override
			public void onSwitchPageType() {
				// onCreate fixes the orientation to landscape and nothing here changes it, so a
				// page-type switch from the player closes the screen.
				if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					finish();
				}
			}
			@Override
			public void onPlayFinish() {
				finish();
			}

			@Override
			public void onCloseVideo() {
				finish();
			}
		});
	}
	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onPause() {
		MediaHelp.pause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		MediaHelp.resume();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
}
