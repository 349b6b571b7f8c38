// Stand-in for the Qiniu streaming SDK's CameraStreamingSetting (com.qiniu.pili.droid.streaming), which no registry serves.
package com.qiniu.pili.droid.streaming;

/** The camera settings; the stand-in MediaStreamingManager opens no camera, so none is kept. */
public class CameraStreamingSetting {
	/** A Camera.CameraInfo.CAMERA_FACING_* value. */
	public CameraStreamingSetting setCameraId(int cameraId) {
		return this;
	}

	public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
		return this;
	}
}
