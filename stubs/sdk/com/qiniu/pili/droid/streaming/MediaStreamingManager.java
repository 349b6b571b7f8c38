// Stand-in for the Qiniu streaming SDK's MediaStreamingManager, which no registry serves: it streams nothing.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

/**
 * Takes the settings and listeners and does nothing with the camera or the network. It reports
 * states to the state listener only: READY on resume() (the camera "opens"), CONNECTING then
 * STREAMING on a startStreaming() that has a publish address, SHUTDOWN when streaming stops. The
 * other listeners are kept and never called. The camera has no zoom.
 */
public class MediaStreamingManager {
	private StreamingProfile profile;
	private StreamingStateChangedListener stateListener;
	private boolean ready;
	private boolean streaming;

	/**
	 * Layout and view are ignored here; the real manager draws the camera preview into them.
	 */
	public MediaStreamingManager(Context context, AspectFrameLayout layout, GLSurfaceView view, AVCodecType type) {
	}

	public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone, WatermarkSetting watermark,
			StreamingProfile profile) {
		this.profile = profile;
		return true;
	}

	public void setStreamingStateListener(StreamingStateChangedListener listener) {
		stateListener = listener;
	}

	public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
	}

	public void setStreamingSessionListener(StreamingSessionListener listener) {
	}

	public void setStreamStatusCallback(StreamStatusCallback callback) {
	}

	public void setAudioSourceCallback(AudioSourceCallback callback) {
	}

	public boolean resume() {
		ready = true;
		report(StreamingState.READY);
		return true;
	}

	public void pause() {
		stopStreaming();
		ready = false;
	}

	/** False when the camera is not ready or the profile has no publish address. */
	public boolean startStreaming() {
		if (!ready || profile == null || profile.getPublishUrl() == null) {
			return false;
		}
		if (!streaming) {
			streaming = true;
			report(StreamingState.CONNECTING);
			report(StreamingState.STREAMING);
		}
		return true;
	}

	public boolean stopStreaming() {
		if (streaming) {
			streaming = false;
			report(StreamingState.SHUTDOWN);
		}
		return true;
	}

	public void doSingleTapUp(int x, int y) {
	}

	/**
	 * Always false in this stub; the real manager asks the opened camera.
	 */
	public boolean isZoomSupported() {
		return false;
	}

	public int getMaxZoom() {
		return 0;
	}

	public void setZoomValue(int zoom) {
	}

	public void destroy() {
		stopStreaming();
		ready = false;
	}

	private void report(StreamingState state) {
		if (stateListener != null) {
			stateListener.onStateChanged(state, null);
		}
	}
}
