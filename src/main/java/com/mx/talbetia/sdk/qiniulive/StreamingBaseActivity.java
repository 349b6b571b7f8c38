package com.mx.talbetia.sdk.qiniulive;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mx.obdevel.R;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;

import java.net.URISyntaxException;

/**
 * Base of the broadcasting screen: shows activity_camera_streaming, reads the room it was started
 * for (extras "pub_url" = "URL:" + push address, "tid" = room id, "name" = room name) and gets the
 * camera, microphone and profile settings ready for the subclass, which creates
 * mMediaStreamingManager in onCreate and prepares it with them. The camera is resumed and paused
 * with the screen, streaming starts by itself once the camera is ready, a tap on the preview
 * focuses there and a pinch zooms.
 */
public abstract class StreamingBaseActivity extends Activity implements StreamingStateChangedListener, SurfaceTextureCallback,
		StreamingSessionListener, StreamStatusCallback, AudioSourceCallback, CameraPreviewFrameView.Listener {
	private static final String TAG = "StreamingBaseActivity";
	private static final String URL_PREFIX = "URL:";
	private static final long FOCUS_INDICATOR_MS = 1000;

	protected MediaStreamingManager mMediaStreamingManager;
	protected CameraStreamingSetting mCameraStreamingSetting;
	protected MicrophoneStreamingSetting mMicrophoneStreamingSetting;
	protected StreamingProfile mProfile;
	/** The room's name, as the server gave it when the room was made. */
	protected String realName;
	/** The room's id, also its chat room's id. */
	protected String tid;
	protected boolean mIsReady;
	protected boolean mIsStreaming;

	private View focusIndicator;
	private TextView statusView;

	private final Runnable hideFocusIndicator = new Runnable() {
		@Override
		public void run() {
			if (focusIndicator != null) {
				focusIndicator.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on for the whole broadcast.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera_streaming);
		statusView = (TextView) findViewById(R.id.streamingStatus);

		String pubUrl = getIntent().getStringExtra("pub_url");
		// The prefix is optional; an address without it is used as is.
		if (pubUrl != null && pubUrl.startsWith(URL_PREFIX)) {
			pubUrl = pubUrl.substring(URL_PREFIX.length());
		}
		tid = getIntent().getStringExtra("tid");
		realName = getIntent().getStringExtra("name");
		// A missing name becomes empty so subclasses need not check for null.
		if (realName == null) {
			realName = "";
		}

		mProfile = new StreamingProfile();
		// With no address or a malformed one, the profile gets no publish URL, and the error is
		// only logged.
		if (!TextUtils.isEmpty(pubUrl)) {
			try {
				mProfile.setPublishUrl(pubUrl);
			} catch (URISyntaxException e) {
				Log.e(TAG, "bad push address " + pubUrl, e);
			}
		}
		// The camera starts on the front side with continuous focus.
		mCameraStreamingSetting = new CameraStreamingSetting()
				.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
				.setContinuousFocusModeEnabled(true);
		mMicrophoneStreamingSetting = new MicrophoneStreamingSetting();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager is null until the subclass creates it, and both lifecycle hooks allow for
		// that.
		if (mMediaStreamingManager != null) {
			mMediaStreamingManager.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ready is cleared before pausing, so taps, zoom and startStreaming are ignored until the
		// camera reports READY again after resume.
		mIsReady = false;
		if (mMediaStreamingManager != null) {
			mMediaStreamingManager.pause();
		}
	}

	/** Takes the view that marks where a tap focused (focus_indicator), hidden until a tap. */
	protected void setFocusAreaIndicator() {
		focusIndicator = findViewById(R.id.focus_indicator);
		if (focusIndicator != null) {
			focusIndicator.setVisibility(View.GONE);
		}
	}

	/** Starts pushing the stream; before the camera is ready it starts when it gets ready. */
	protected void startStreaming() {
		// Before READY this does nothing. The READY state calls it again, and streaming begins
		// then.
		if (mMediaStreamingManager == null || !mIsReady) {
			return;
		}
		if (!mMediaStreamingManager.startStreaming()) {
			setStatus(R.string.live_status_failed);
		}
	}

	protected void stopStreaming() {
		if (mMediaStreamingManager != null) {
			mMediaStreamingManager.stopStreaming();
		}
	}

	/** Asks whether to end the live show; yes stops the stream and closes the screen. */
	protected void showStopLiveDialog() {
		// The view is inflated with a null parent because the dialog window takes it as its whole
		// content.
		View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.noBorderDialog).create();
		// show() must come first, because the dialog installs its own content when shown and would
		// replace the view set here.
		dialog.show();
		dialog.getWindow().setContentView(view);
		dialog.getWindow().setGravity(Gravity.CENTER);
		((TextView) view.findViewById(R.id.msgTextView)).setText(R.string.stop_live_hint);
		TextView confirm = (TextView) view.findViewById(R.id.confirmTextView);
		TextView cancel = (TextView) view.findViewById(R.id.cancelTextView);
		confirm.setText(R.string.determine);
		cancel.setText(R.string.cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				stopStreaming();
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onStateChanged(final StreamingState state, Object extra) {
		// Callbacks may arrive off the UI thread, so flags and status text are changed on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (state) {
				case READY:
					// READY sets mIsReady and starts streaming at once, so streaming begins
					// without a user action.
					mIsReady = true;
					setStatus(R.string.live_status_ready);
					startStreaming();
					break;
				case CONNECTING:
					setStatus(R.string.live_status_connecting);
					break;
				case STREAMING:
					mIsStreaming = true;
					setStatus(R.string.live_status_streaming);
					break;
				case SHUTDOWN:
					mIsStreaming = false;
					setStatus(R.string.live_status_stopped);
					break;
				case IOERROR:
				case DISCONNECTED:
					mIsStreaming = false;
					setStatus(R.string.live_status_failed);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (!mIsReady || mMediaStreamingManager == null) {
			return false;
		}
		int x = (int) e.getX();
		int y = (int) e.getY();
		if (focusIndicator != null) {
			// The indicator is centred on the tap point: a 100-pixel-wide view tapped at x 300
			// moves to 250.
			focusIndicator.setTranslationX(x - focusIndicator.getWidth() / 2f);
			focusIndicator.setTranslationY(y - focusIndicator.getHeight() / 2f);
			focusIndicator.setVisibility(View.VISIBLE);
			// A pending hide is dropped, so repeated taps keep the indicator visible a full second
			// after the last one.
			focusIndicator.removeCallbacks(hideFocusIndicator);
			focusIndicator.postDelayed(hideFocusIndicator, FOCUS_INDICATOR_MS);
		}
		mMediaStreamingManager.doSingleTapUp(x, y);
		return true;
	}

	@Override
	public boolean onZoomValueChanged(float factor) {
		if (!mIsReady || mMediaStreamingManager == null || !mMediaStreamingManager.isZoomSupported()) {
			return false;
		}
		// factor maps onto the camera's zoom steps and is truncated: 0.5 with a maximum of 30
		// gives 15, and 0.49 gives 14.
		mMediaStreamingManager.setZoomValue((int) (factor * mMediaStreamingManager.getMaxZoom()));
		return true;
	}

	private void setStatus(int text) {
		if (statusView != null) {
			statusView.setText(text);
		}
	}
}
