/*
 * Holds one lazily created MediaPlayer in static state. pause() and resume() share a flag so that
 * resume() only restarts playback that pause() actually stopped. release() drops the player so the
 * next getInstance() builds a fresh one. The package-level helpers pausePlayer, startPlayer and
 * releasePlayer are also used by MediaHelpList and VideoSuperPlayer.
 */
package com.mx.talbetia.lord.ui.view.videoview;

import android.media.MediaPlayer;

/**
 * 全屏播放页 (和首页) 共用的一个 MediaPlayer：getInstance() 取 (没有就新建)，
 * pause()/resume() 跟随页面的 onPause/onResume，release() 释放后下次 getInstance() 重新创建。
 */
public class MediaHelp {

	private static MediaPlayer mPlayer;
	private static boolean isPause = false;

	public static synchronized MediaPlayer getInstance() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		return mPlayer;
	}

	/** 正在播放时暂停 */
	public static void pause() {
		// The flag is only raised here, never cleared, so calling pause() again while already
		// paused still lets resume() restart playback.
		isPause = pausePlayer(mPlayer) || isPause;
	}

	/** 恢复 pause() 暂停的播放 */
	public static void resume() {
		if (isPause && startPlayer(mPlayer)) {
			isPause = false;
		}
	}

	public static synchronized void release() {
		releasePlayer(mPlayer);
		mPlayer = null;
		isPause = false;
	}

	/**
	 * Returns true only when it really paused a playing player; a null player, a stopped player or
	 * one that throws IllegalStateException gives false.
	 */
	static boolean pausePlayer(MediaPlayer player) {
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
				return true;
			}
		} catch (IllegalStateException e) {
			// 播放器还没准备好
		}
		return false;
	}

	static boolean startPlayer(MediaPlayer player) {
		try {
			if (player != null) {
				player.start();
				return true;
			}
		} catch (IllegalStateException e) {
			// 播放器还没准备好
		}
		return false;
	}

	static void releasePlayer(MediaPlayer player) {
		if (player != null) {
			try {
				player.reset();
			} catch (IllegalStateException e) {
				// 忽略
			}
			player.release();
		}
	}
}
