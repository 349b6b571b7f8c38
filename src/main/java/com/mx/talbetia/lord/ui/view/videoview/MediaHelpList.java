/*
 * Works like MediaHelp but keeps its own static MediaPlayer and pause flag, so this player is
 * created, paused and released independently of MediaHelp's; the pause, start and release work
 * goes through MediaHelp's helpers.
 */
package com.mx.talbetia.lord.ui.view.videoview;

import android.media.MediaPlayer;

/**
 * 列表 (晒单) 里的视频共用的一个 MediaPlayer，同一时间只有一行在播。用法同 MediaHelp。
 */
public class MediaHelpList {

	private static MediaPlayer mPlayer;
	private static boolean isPause = false;

	public static synchronized MediaPlayer getInstance() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		return mPlayer;
	}

	public static void pause() {
		isPause = MediaHelp.pausePlayer(mPlayer) || isPause;
	}

	public static void resume() {
		if (isPause && MediaHelp.startPlayer(mPlayer)) {
			isPause = false;
		}
	}

	public static synchronized void release() {
		MediaHelp.releasePlayer(mPlayer);
		mPlayer = null;
		isPause = false;
	}
}
