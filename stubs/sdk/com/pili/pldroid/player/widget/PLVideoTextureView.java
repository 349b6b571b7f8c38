// Stand-in for the Qiniu player SDK's PLVideoTextureView (com.pili.pldroid.player.widget), which no registry serves: it plays nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

/**
 * An empty FrameLayout that keeps what it is given; start() shows no picture and never completes.
 * As the player of its media controller it reports playing between start() and pause() or
 * stopPlayback(), with no duration and no position; a touch shows or hides the controller.
 */
public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
	public static final int ASPECT_RATIO_ORIGIN = 0;
	public static final int ASPECT_RATIO_FIT_PARENT = 1;
	public static final int ASPECT_RATIO_PAVED_PARENT = 2;
	public static final int ASPECT_RATIO_16_9 = 3;
	public static final int ASPECT_RATIO_4_3 = 4;
	private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
	private IMediaController controller;
	private boolean playing;

	public PLVideoTextureView(Context context) {
		super(context);
	}

	public PLVideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAVOptions(AVOptions options) {
	}

	public void setBufferingIndicator(View indicator) {
	}

	public void setMediaController(IMediaController controller) {
		if (this.controller != null) {
			this.controller.hide();
		}
		this.controller = controller;
		if (controller != null) {
			controller.setMediaPlayer(this);
			controller.setAnchorView(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (controller != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (controller.isShowing()) {
				controller.hide();
			} else {
				controller.show();
			}
		}
		return false;
	}

	public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
	}

	public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
	}

	/**
	 * The path is ignored here; the real view opens and plays it.
	 */
	public void setVideoPath(String path) {
	}

	public void setDisplayAspectRatio(int ratio) {
		aspectRatio = ratio;
	}

	public int getDisplayAspectRatio() {
		return aspectRatio;
	}

	public void setDisplayOrientation(int degrees) {
	}

	public void start() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public void stopPlayback() {
		playing = false;
	}

	/**
	 * Always 0 here; the real view gives the stream's length in ms.
	 */
	public long getDuration() {
		return 0;
	}

	public long getCurrentPosition() {
		return 0;
	}

	public void seekTo(long pos) {
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getBufferPercentage() {
		return 0;
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return false;
	}

	public boolean canSeekForward() {
		return false;
	}
}
