/*
 * Plays a video on a SurfaceView with a loading spinner, a close button and a VideoMediaController
 * bar. loadAndPlay resets the caller's MediaPlayer, attaches listeners and the surface if it
 * exists, then prepares asynchronously. onPrepared seeks, starts playback and begins a 500 ms
 * main-thread progress loop, which stops on completion, error, pause, close or detach. The surface
 * can appear before or after loadAndPlay, so both paths call attachDisplay. Prepared and
 * completion callbacks are dropped once mPlayer no longer refers to the calling player, e.g. after
 * close() sets it to null.
 */
package com.mx.talbetia.lord.ui.view.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.mx.obdevel.R;

/**
 * 视频播放器：SurfaceView 画面 + 加载圈 + 关闭按钮 + 底部控制条 (VideoMediaController)。
 * MediaPlayer 由调用者传入 (MediaHelp / MediaHelpList 的共用实例)，loadAndPlay 载入地址并在
 * 准备好后从 seekTime 开始播放；播完回调 onPlayFinish，点关闭回调 onCloseVideo，
 * 点全屏/缩小回调 onSwitchPageType。点画面显示/隐藏控制条。
 * 高度为 wrap_content 时按 16:9 取高。
 */
public class VideoSuperPlayer extends RelativeLayout {

	private static final String TAG = "VideoSuperPlayer";
	private static final int UPDATE_INTERVAL = 500;
	private static final int HIDE_CONTROLLER_DELAY = 4000;

	private SurfaceView mSurfaceView;
	private View mProgressBarView;
	private View mCloseBtnView;
	private VideoMediaController mMediaController;
	private MediaPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;// 画面可用时非空
	private VideoPlayCallbackImpl mVideoPlayCallback;
	/**
	 * Milliseconds to seek to after prepare; 0 or less starts from the beginning.
	 */
	private int mSeekTime;
	/**
	 * Set only in onPrepared and cleared by loadAndPlay and close. It guards every call that needs
	 * a prepared player: progress reads, seeks and restarting.
	 */
	private boolean mPrepared;
	private int mBufferPercent;// 缓冲百分比
	/**
	 * All timed work (progress refresh and auto-hide) is posted on the main looper, so it can
	 * touch views and can be cancelled with removeCallbacks.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 定时刷新进度 */
	private final Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// The runnable re-posts itself only while a prepared player is set, so clearing
			// mPlayer or mPrepared ends the loop.
			if (mPlayer != null && mPrepared) {
				mHandler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			// The bar is hidden only while playing, so it stays visible when paused, finished or
			// after an error.
			if (isPlaying()) {
				showController(false);
			}
		}
	};

	public VideoSuperPlayer(Context context) {
		super(context);
		initView(context);
	}

	public VideoSuperPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VideoSuperPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setBackgroundColor(0xFF000000);
		LayoutInflater.from(context).inflate(R.layout.super_video_view, this, true);
		mSurfaceView = (SurfaceView) findViewById(R.id.video_view);
		mProgressBarView = findViewById(R.id.progressbar);
		mCloseBtnView = findViewById(R.id.super_video_close);
		mMediaController = (VideoMediaController) findViewById(R.id.video_inner_container);
		mMediaController.setMediaControl(mMediaControl);
		mCloseBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				if (mVideoPlayCallback != null) {
					mVideoPlayCallback.onCloseVideo();
				}
			}
		});
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceHolder = holder;
				attachDisplay();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mSurfaceHolder = null;
				if (mPlayer != null) {
					try {
						mPlayer.setDisplay(null);
					} catch (Exception e) {
						// 播放器可能已释放
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the height is not fixed and the width is bounded, the height becomes width * 9 /
		// 16, capped by an AT_MOST limit. For example, width 1080 gives 607 after integer
		// division, and an AT_MOST limit of 500 makes it 500.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 载入并播放。
	 *
	 * @param mediaPlayer  共用的播放器
	 * @param videoUrl     视频地址
	 * @param seekTime     从第几毫秒开始
	 * @param isNeedOnline true 为网络视频，缓冲时显示加载圈
	 */
	public void loadAndPlay(MediaPlayer mediaPlayer, String videoUrl, int seekTime, boolean isNeedOnline) {
		mPlayer = mediaPlayer;
		mSeekTime = seekTime;
		mPrepared = false;
		// Cancels any queued progress refresh left over from the previous video.
		mHandler.removeCallbacks(mUpdateRunnable);
		mMediaController.playFinish(0);
		showController(true);
		showLoading(isNeedOnline);
		try {
			// reset() puts the player back into the idle state that setDataSource requires,
			// whatever state it was in before.
			mediaPlayer.reset();
			mediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mediaPlayer.setOnErrorListener(mOnErrorListener);
			mediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			// Attaching before prepareAsync uses the surface if it already exists; otherwise
			// surfaceCreated attaches it later.
			attachDisplay();
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "loadAndPlay " + videoUrl, e);
			showLoading(false);
		}
	}

	/** 停止播放并复位界面 (播放器本身由 MediaHelp / MediaHelpList 释放) */
	public void close() {
		// The player is stopped but not released. Setting mPlayer to null below also makes later
		// prepared or completion callbacks from it be ignored.
		mHandler.removeCallbacks(mUpdateRunnable);
		mHandler.removeCallbacks(mHideRunnable);
		if (mPlayer != null) {
			try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.setDisplay(null);
			} catch (Exception e) {
				// 播放器可能已释放
			}
		}
		mPlayer = null;
		mPrepared = false;
		showLoading(false);
		mMediaController.playFinish(0);
		showController(true);
	}

	public void setPageType(VideoMediaController.PageType pageType) {
		mMediaController.setPageType(pageType);
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
		mVideoPlayCallback = videoPlayCallback;
	}

	public boolean isPlaying() {
		try {
			// isPlaying() can throw IllegalStateException in some player states, so that case is
			// reported as not playing.
			return mPlayer != null && mPrepared && mPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each finger lift toggles the bar. Returning true keeps this view receiving the rest of
		// the gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			showController(mMediaController.getVisibility() != View.VISIBLE);
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mUpdateRunnable);
		mHandler.removeCallbacks(mHideRunnable);
	}

	private void attachDisplay() {
		if (mPlayer != null && mSurfaceHolder != null) {
			try {
				mPlayer.setDisplay(mSurfaceHolder);
			} catch (Exception e) {
				Log.e(TAG, "setDisplay", e);
			}
		}
	}

	private void showLoading(boolean show) {
		mProgressBarView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 显示控制条和关闭按钮，播放中几秒后自动隐藏 */
	private void showController(boolean show) {
		// Every call restarts the 4 s auto-hide timer, so each interaction keeps the bar up for
		// another 4 s.
		mMediaController.setVisibility(show ? View.VISIBLE : View.GONE);
		mCloseBtnView.setVisibility(show ? View.VISIBLE : View.GONE);
		mHandler.removeCallbacks(mHideRunnable);
		if (show) {
			mHandler.postDelayed(mHideRunnable, HIDE_CONTROLLER_DELAY);
		}
	}

	private void updateProgress() {
		if (mPlayer == null || !mPrepared) {
			return;
		}
		try {
			int all = mPlayer.getDuration();
			int now = mPlayer.getCurrentPosition();
			// Long arithmetic keeps now * 1000 from overflowing int past about 35 minutes. For
			// example, 30000 of 120000 ms gives 250, and a duration of 0 or less gives 0. A buffer
			// of 40 % becomes 400 on the bar.
			int progress = all > 0 ? (int) ((long) now * VideoMediaController.PROGRESS_MAX / all) : 0;
			mMediaController.setProgressBar(progress, mBufferPercent * VideoMediaController.PROGRESS_MAX / 100);
			mMediaController.setPlayProgressTxt(now, all);
		} catch (IllegalStateException e) {
			// 播放器已释放
		}
	}

	private void startPlay() {
		// The refresh loop starts only if start() succeeded. Removing before posting keeps a
		// single loop running.
		if (MediaHelp.startPlayer(mPlayer)) {
			mMediaController.setPlayState(true);
			mHandler.removeCallbacks(mUpdateRunnable);
			mHandler.post(mUpdateRunnable);
		}
	}

	private final MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mp != mPlayer) {
				return;
			}
			mPrepared = true;
			showLoading(false);
			// start() is called right away, without waiting for the seek to complete.
			if (mSeekTime > 0) {
				mp.seekTo(mSeekTime);
			}
			startPlay();
		}
	};

	private final MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mp != mPlayer) {
				return;
			}
			mHandler.removeCallbacks(mUpdateRunnable);
			// The label keeps a total of 0 if the player can no longer report its duration.
			int all = 0;
			try {
				all = mp.getDuration();
			} catch (IllegalStateException e) {
				// 忽略
			}
			mMediaController.playFinish(all);
			showController(true);
			if (mVideoPlayCallback != null) {
				mVideoPlayCallback.onPlayFinish();
			}
		}
	};

	private final MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			Log.e(TAG, "onError " + what + "," + extra);
			mHandler.removeCallbacks(mUpdateRunnable);
			showLoading(false);
			mMediaController.setPlayState(false);
			showController(true);
			return true;
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The value is only stored; it reaches the bar on the next progress refresh.
			mBufferPercent = percent;
		}
	};

	private final VideoMediaController.MediaControlImpl mMediaControl = new VideoMediaController.MediaControlImpl() {
		@Override
		public void onPlayTurn() {
			// Pausing stops the refresh loop, and resuming goes through startPlay, which restarts
			// it. Before prepare finishes, a tap only shows the bar.
			if (isPlaying()) {
				MediaHelp.pausePlayer(mPlayer);
				mMediaController.setPlayState(false);
				mHandler.removeCallbacks(mUpdateRunnable);
			} else if (mPrepared) {
				startPlay();
			}
			showController(true);
		}

		@Override
		public void onPageTurn() {
			if (mVideoPlayCallback != null) {
				mVideoPlayCallback.onSwitchPageType();
			}
		}

		@Override
		public void onProgressTurn(int progress) {
			if (mPlayer != null && mPrepared) {
				try {
					// Maps the 0..PROGRESS_MAX bar value back to milliseconds, e.g. 250 of a
					// 120000 ms video seeks to 30000. updateProgress then redraws at once instead
					// of waiting up to 500 ms.
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / VideoMediaController.PROGRESS_MAX));
					updateProgress();
				} catch (IllegalStateException e) {
					// 忽略
				}
			}
			showController(true);
		}
	};

	/** 播放器事件回调 */
	public interface VideoPlayCallbackImpl {
		/** 点了关闭 */
		void onCloseVideo();

		/** 点了全屏/缩小 */
		void onSwitchPageType();

		/** 播放完毕 */
		void onPlayFinish();
	}
}
