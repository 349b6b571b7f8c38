/*
 * Playback controls laid over the bottom of an anchor view: a play/pause button, optional rewind
 * and forward buttons, and a 0–1000 seek bar with times. show() makes the controls visible and
 * starts a refresh loop that keeps the bar in step with the player. That loop runs only while the
 * controls are showing, the player is playing and the user is not dragging. A fade-out runnable
 * hides the controls after the timeout. Dragging the bar seeks the player directly and pauses both
 * the refresh loop and the fade-out until the drag ends.
 */
package com.mx.talbetia.sdk.qiniuplay.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mx.obdevel.R;
import com.pili.pldroid.player.IMediaController;

import java.util.Locale;

/**
 * The player's controls, laid over the bottom of the video view they are anchored to: play/pause,
 * optionally rewind and fast-forward, and the progress bar with the current and total times
 * (left out for a live stream, which has no end). Shown for a few seconds at a time.
 */
public class MediaController extends FrameLayout implements IMediaController {
	/**
	 * The controls stay visible for 3000 ms after each interaction.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int REFRESH_MS = 1000;
	private static final int REWIND_MS = 5000;
	private static final int FORWARD_MS = 15000;
	/**
	 * The bar runs from 0 to 1000, so a position is stored in thousandths of the duration.
	 */
	private static final int SEEK_MAX = 1000;

	private final boolean disableProgress;
	private final ImageButton pauseButton;
	private final ImageButton rewindButton;
	private final ImageButton forwardButton;
	private final SeekBar progress;
	private final TextView currentTime;
	private final TextView endTime;
	private MediaPlayerControl player;
	private boolean showing;
	/**
	 * This is true while the user holds the seek bar; setProgress and the refresh loop leave the
	 * bar alone during that time.
	 */
	private boolean dragging;

	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			long pos = setProgress();
			if (!dragging && showing && player != null && player.isPlaying()) {
				// Reschedules itself for the next whole second of playback: at position 2300 ms it
				// waits 700 ms, so it runs again at 3000.
				postDelayed(this, REFRESH_MS - (pos % REFRESH_MS));
			}
		}
	};

	/**
	 * @param useFastForward  show the rewind and fast-forward buttons
	 * @param disableProgress leave out the progress bar and times (a live stream)
	 */
	public MediaController(Context context, boolean useFastForward, boolean disableProgress) {
		super(context);
		this.disableProgress = disableProgress;
		inflate(context, R.layout.media_controller, this);
		pauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		rewindButton = (ImageButton) findViewById(R.id.mediacontroller_rew);
		forwardButton = (ImageButton) findViewById(R.id.mediacontroller_ffwd);
		progress = (SeekBar) findViewById(R.id.mediacontroller_progress);
		currentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		endTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		// All bar values below are scaled against this maximum.
		progress.setMax(SEEK_MAX);

		int fastForward = useFastForward ? View.VISIBLE : View.GONE;
		rewindButton.setVisibility(fastForward);
		forwardButton.setVisibility(fastForward);
		int times = disableProgress ? View.GONE : View.VISIBLE;
		progress.setVisibility(times);
		currentTime.setVisibility(times);
		endTime.setVisibility(times);

		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				show(DEFAULT_TIMEOUT);
			}
		});
		rewindButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				seekBy(-REWIND_MS);
			}
		});
		forwardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				seekBy(FORWARD_MS);
			}
		});
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
				// show(0) keeps the controls up with no fade-out while the thumb is held.
				show(0);
				// The refresh is stopped so it cannot move the thumb away from the user's finger.
				removeCallbacks(refresh);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
				if (!fromUser || player == null) {
					return;
				}
				// For a 60000 ms video, bar value 250 seeks to 60000 * 250 / 1000 = 15000 ms.
				long pos = player.getDuration() * value / SEEK_MAX;
				player.seekTo(pos);
				currentTime.setText(formatTime(pos));
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				show(DEFAULT_TIMEOUT);
			}
		});
		// The controls start hidden; super is called to go straight to the view's own visibility.
		super.setVisibility(View.GONE);
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
		updatePausePlay();
	}

	/** Lays the controls over the bottom of the anchor (or of its parent when it holds no children). */
	@Override
	public void setAnchorView(View view) {
		ViewGroup host = null;
		// A ViewGroup anchor hosts the controls itself; any other view hands them to its parent. A
		// null anchor, or one with no parent group, leaves host null.
		if (view instanceof ViewGroup) {
			host = (ViewGroup) view;
		} else if (view != null && view.getParent() instanceof ViewGroup) {
			host = (ViewGroup) view.getParent();
		}
		ViewParent parent = getParent();
		// If the controls sit in another group, they are moved out of it first, so they are never
		// added to two parents.
		if (parent instanceof ViewGroup && parent != host) {
			((ViewGroup) parent).removeView(this);
		}
		// They are added only when they have no parent yet, so anchoring to the same host twice
		// adds them once.
		if (host != null && getParent() == null) {
			host.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	@Override
	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	@Override
	public void show(int timeout) {
		// The first show fills the bar before making the controls visible; later calls only
		// restart the timers.
		if (!showing) {
			setProgress();
			pauseButton.requestFocus();
			setVisibility(View.VISIBLE);
			showing = true;
		}
		updatePausePlay();
		removeCallbacks(refresh);
		// Restarting the refresh loop here resumes the bar updates after a pause or a drag.
		post(refresh);
		removeCallbacks(fadeOut);
		// A timeout of 0 or less keeps the controls up until hide() is called.
		if (timeout > 0) {
			postDelayed(fadeOut, timeout);
		}
	}

	@Override
	public void hide() {
		if (showing) {
			removeCallbacks(refresh);
			removeCallbacks(fadeOut);
			setVisibility(View.GONE);
			showing = false;
		}
	}

	@Override
	public boolean isShowing() {
		return showing;
	}

	@Override
	public void setEnabled(boolean enabled) {
		pauseButton.setEnabled(enabled);
		rewindButton.setEnabled(enabled);
		forwardButton.setEnabled(enabled);
		// For a live stream the bar stays disabled even when the controls are enabled.
		progress.setEnabled(enabled && !disableProgress);
		super.setEnabled(enabled);
	}

	private void doPauseResume() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			// A player that cannot pause keeps playing, and only the icon is refreshed.
			if (player.canPause()) {
				player.pause();
			}
		} else {
			player.start();
		}
		updatePausePlay();
	}

	private void seekBy(long delta) {
		if (player == null) {
			return;
		}
		// The new position is clamped at 0: rewinding 5000 ms from 3000 gives 0.
		long pos = Math.max(0, player.getCurrentPosition() + delta);
		long duration = player.getDuration();
		// The position is capped only when the duration is known (above 0); otherwise only the
		// lower bound applies.
		if (duration > 0) {
			pos = Math.min(pos, duration);
		}
		player.seekTo(pos);
		setProgress();
		show(DEFAULT_TIMEOUT);
	}

	private void updatePausePlay() {
		boolean playing = player != null && player.isPlaying();
		pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		rewindButton.setEnabled(player != null && player.canSeekBackward());
		forwardButton.setEnabled(player != null && player.canSeekForward());
	}

	/** Puts the player's position on the bar and the times; returns the position. */
	private long setProgress() {
		// It returns 0 and changes nothing when there is no player or while the user is dragging.
		if (player == null || dragging) {
			return 0;
		}
		long position = player.getCurrentPosition();
		long duration = player.getDuration();
		if (!disableProgress) {
			// Position 30000 of 120000 ms puts the bar at 250; an unknown or zero duration shows
			// 0.
			progress.setProgress(duration > 0 ? (int) (SEEK_MAX * position / duration) : 0);
			// Buffering is given in percent, so 40% becomes secondary progress 400.
			progress.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
			currentTime.setText(formatTime(position));
			endTime.setText(formatTime(duration));
		}
		return position;
	}

	private static String formatTime(long ms) {
		// 3725000 ms gives "1:02:05", and 65000 ms gives "01:05"; negative values show as zero.
		long totalSeconds = Math.max(ms, 0) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
