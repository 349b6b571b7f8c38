// Stand-in for the Qiniu player SDK's IMediaController (com.pili.pldroid.player), which no registry serves.
package com.pili.pldroid.player;

import android.view.View;

/**
 * What PLVideoTextureView.setMediaController takes: the view gives the controller itself as the
 * player to drive and as the view to anchor to, and toggles it on a touch.
 */
public interface IMediaController {
	void setMediaPlayer(MediaPlayerControl player);

	void show();

	/** timeout in ms; 0 keeps the controls up until hide(). */
	void show(int timeout);

	void hide();

	boolean isShowing();

	void setEnabled(boolean enabled);

	void setAnchorView(View view);

	/** The player as its controls see it; times in ms. */
	interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();
	}
}
