// Stand-in for the Qiniu player SDK's PLMediaPlayer (com.pili.pldroid.player), which no registry serves.
package com.pili.pldroid.player;

/** Only its listener types are used; the stand-in view never calls them. */
public class PLMediaPlayer {
	private PLMediaPlayer() {
	}

	public interface OnCompletionListener {
		void onCompletion(PLMediaPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(PLMediaPlayer player, int errorCode);
	}
}
