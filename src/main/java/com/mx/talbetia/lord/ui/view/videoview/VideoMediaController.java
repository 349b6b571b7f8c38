/*
 * Builds the bottom control bar from a layout and forwards play/pause clicks, expand/shrink clicks
 * and user seek-bar moves to the MediaControlImpl given to setMediaControl. The player calls the
 * setters to show play state, page mode, progress and the time label. The bar uses a fixed
 * 0..PROGRESS_MAX scale, so callers must convert millisecond positions before calling
 * setProgressBar.
 */
package com.mx.talbetia.lord.ui.view.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mx.obdevel.R;

/**
 * 播放器底部的控制条：播放/暂停、已播/总时长、进度条、全屏/缩小按钮。
 * 按钮和拖动进度交给 MediaControlImpl (VideoSuperPlayer) 处理。
 */
public class VideoMediaController extends LinearLayout {

	/** 播放器页面模式：EXPAND 全屏，SHRINK 小窗 */
	public enum PageType {
		EXPAND, SHRINK
	}

	/**
	 * Scale of the seek bar. A position is sent as position * PROGRESS_MAX / duration, e.g. 30000
	 * ms of a 120000 ms video gives 250.
	 */
	public static final int PROGRESS_MAX = 1000;

	private ImageView mPlayImg;
	private SeekBar mProgressSeekBar;
	private TextView mTimeTxt;
	private ImageView mExpandImg;
	private MediaControlImpl mMediaControl;
	private PageType mPageType = PageType.SHRINK;

	public VideoMediaController(Context context) {
		super(context);
		initView(context);
	}

	public VideoMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x80000000);
		LayoutInflater.from(context).inflate(R.layout.super_video_media_controller, this, true);
		mPlayImg = (ImageView) findViewById(R.id.video_playBtn);
		mProgressSeekBar = (SeekBar) findViewById(R.id.video_new_seekbar);
		mTimeTxt = (TextView) findViewById(R.id.txt_time);
		mExpandImg = (ImageView) findViewById(R.id.shrink);
		mProgressSeekBar.setMax(PROGRESS_MAX);
		mPlayImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that arrive before setMediaControl has been called are ignored.
				if (mMediaControl != null) {
					mMediaControl.onPlayTurn();
				}
			}
		});
		mExpandImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaControl != null) {
					mMediaControl.onPageTurn();
				}
			}
		});
		mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user are forwarded. The player's own setProgress calls arrive
				// with fromUser false and must not seek the player again.
				if (fromUser && mMediaControl != null) {
					mMediaControl.onProgressTurn(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setMediaControl(MediaControlImpl mediaControl) {
		mMediaControl = mediaControl;
	}

	/** 播放中显示暂停图标，否则显示播放图标 */
	public void setPlayState(boolean playing) {
		mPlayImg.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	public void setPageType(PageType pageType) {
		mPageType = pageType;
		mExpandImg.setImageResource(pageType == PageType.EXPAND ? android.R.drawable.ic_menu_revert
				: android.R.drawable.ic_menu_zoom);
	}

	/** 进度 (0..PROGRESS_MAX) 和缓冲进度 */
	public void setProgressBar(int progress, int secondaryProgress) {
		// Negative values are clamped to 0.
		mProgressSeekBar.setProgress(Math.max(0, progress));
		mProgressSeekBar.setSecondaryProgress(Math.max(0, secondaryProgress));
	}

	/** 显示“已播/总时长” (毫秒) */
	public void setPlayProgressTxt(int nowMs, int allMs) {
		mTimeTxt.setText(formatTime(nowMs) + "/" + formatTime(allMs));
	}

	/** 播放结束：进度归零 */
	public void playFinish(int allMs) {
		// Clears both the played and buffered progress but keeps the total length in the label,
		// e.g. 00:00/02:05 for 125000 ms.
		setProgressBar(0, 0);
		setPlayProgressTxt(0, allMs);
		setPlayState(false);
	}

	static String formatTime(int ms) {
		// Negative input counts as 0, and the hour part appears only from 3600 s on. For example,
		// 3725000 ms is 3725 s and gives 1:02:05, while 125000 ms gives 02:05.
		int totalSeconds = Math.max(0, ms) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
				: String.format("%02d:%02d", minutes, seconds);
	}

	/** 控制条的操作 */
	public interface MediaControlImpl {
		/** 点了播放/暂停 */
		void onPlayTurn();

		/** 点了全屏/缩小 */
		void onPageTurn();

		/** 拖动了进度条，progress 为 0..PROGRESS_MAX */
		void onProgressTurn(int progress);
	}
}
