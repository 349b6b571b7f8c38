// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no registry serves.
package com.baidu.location;

/** Kept only so the code can set it: the stand-in client locates the same way whatever is set. */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int ms) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}
}
