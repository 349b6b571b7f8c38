// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry serves: no positioning.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each start() reports one location to the listeners, on the main thread: the one that the system
 * property mall.location ("lng,lat") gives, as a network fix (type 161), or, when it is not set or
 * not two numbers, a result without a fix (type 62).
 */
public class LocationClient {
	public static final String LOCATION_PROPERTY = "mall.location";
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Runnable report = new Runnable() {
		public void run() {
			BDLocation location = current();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored here; the real client takes its mode, scan span and coordinate type
	 * from it.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	static BDLocation current() {
		String[] v = System.getProperty(LOCATION_PROPERTY, "").split(",");
		try {
			if (v.length == 2) {
				double lng = Double.parseDouble(v[0].trim()), lat = Double.parseDouble(v[1].trim());
				return new BDLocation(BDLocation.TypeNetWorkLocation, lat, lng);
			}
		} catch (NumberFormatException e) {
			// no fix
		}
		return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE);
	}
}
