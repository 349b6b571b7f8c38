// Stand-in for the Qiniu player SDK's PLVideoTextureView (com.pili.pldroid.player.widget), which no registry serves: it plays nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLMediaPlayer;

/** An empty FrameLayout that keeps what it is given; start() shows no picture and never completes. */
public class PLVideoTextureView extends FrameLayout {
	public static final int ASPECT_RATIO_ORIGIN = 0;
	public static final int ASPECT_RATIO_FIT_PARENT = 1;
	public static final int ASPECT_RATIO_PAVED_PARENT = 2;
	public static final int ASPECT_RATIO_16_9 = 3;
	public static final int ASPECT_RATIO_4_3 = 4;
	private int aspectRatio = ASPECT_RATIO_FIT_PARENT;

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
	}

	public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
	}

	public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
	}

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
	}

	public void pause() {
	}

	public void stopPlayback() {
	}
}
