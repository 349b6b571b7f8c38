// Stand-in for the Qiniu streaming SDK's MediaStreamingManager, which no registry serves: it streams nothing.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

/** Takes the settings and listeners and does nothing with the camera or the network. */
public class MediaStreamingManager {
	public MediaStreamingManager(Context context, AspectFrameLayout layout, GLSurfaceView view, AVCodecType type) {
	}

	public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone, WatermarkSetting watermark,
			StreamingProfile profile) {
		return true;
	}

	public void setStreamingStateListener(StreamingStateChangedListener listener) {
	}

	public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
	}

	public void setStreamingSessionListener(StreamingSessionListener listener) {
	}

	public void setStreamStatusCallback(StreamStatusCallback callback) {
	}

	public void setAudioSourceCallback(AudioSourceCallback callback) {
	}

	public void destroy() {
	}
}
