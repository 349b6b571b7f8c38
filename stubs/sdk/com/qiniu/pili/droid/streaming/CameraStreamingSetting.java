// Stand-in for the Qiniu streaming SDK's CameraStreamingSetting (com.qiniu.pili.droid.streaming), which no registry serves.
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {
	private int cameraId;
	private boolean continuousFocus;

	/** A Camera.CameraInfo.CAMERA_FACING_* value. */
	public CameraStreamingSetting setCameraId(int cameraId) {
		this.cameraId = cameraId;
		return this;
	}

	public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
		continuousFocus = enabled;
		return this;
	}
}
