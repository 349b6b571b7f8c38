// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves.
package com.baidu.location;

/** A located result has type 161 (network fix); 62 means no fix, with both coordinates Double.MIN_VALUE. */
public class BDLocation {
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;
	private final int locType;
	private final double latitude;
	private final double longitude;

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
