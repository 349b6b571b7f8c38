/*
 * Finds a last known device location and stores its longitude and latitude as strings in Database.
 * initLocation gets the LocationManager and tries the network provider first, then GPS.
 * startLocation registers a listener only for a provider that already has a cached fix.
 * updateLocation writes the coordinates, unregisters the listener and reports success. If neither
 * provider has a cached fix, or an exception is thrown, the callback gets onFailed. lm is set only
 * by initLocation, so it must run before onDestroy.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;

public class GPSUtil {
	LocationManager lm;
	Location location;
	LocationListener locationListener;
	public String networkProvider=LocationManager.NETWORK_PROVIDER;//网络定位
	public String GpsProvider=LocationManager.GPS_PROVIDER;//GPS定位
	
	public void initLocation(final Context mContext,TaskCallback callback){
		lm=(LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS is tried only when the network provider returns no cached fix.
			if(startLocation(networkProvider,mContext,callback)){
				updateLocation(location,mContext,callback);
			}else if(startLocation(GpsProvider,mContext,callback)){
				updateLocation(location,mContext,callback);
			}else{
				callback.onFailed();
			}
		} catch (Exception e) {
			callback.onFailed();
		}
	}
	
	public boolean startLocation(String provider,final Context mContext,final TaskCallback callback){

		// Only the cached fix is read here; no fresh reading is awaited, so a null result makes
		// this provider count as unavailable.
		Location location = lm.getLastKnownLocation(provider);

		// The listener field is replaced on every call, so after a GPS attempt it no longer refers
		// to the network listener.
		locationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				System.out.println(location.toString());
				updateLocation(location,mContext,callback);
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				System.out.println(provider);
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				System.out.println(provider);
			}
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				System.out.println("onStatusChanged");
			}
		};
		if(location != null){
		try {
			// 500 ms minimum interval and 0 m minimum distance.
			lm.requestLocationUpdates(provider, 500, 0, locationListener);
		} catch (Exception e) {
		}
		}
		if(location!=null){
			this.location=location;
			return true;
		}
		return false;
	}

	/**
	 * With a null location the stored coordinates stay unchanged, but onSucceed is still called.
	 */
	public void updateLocation(Location location,Context mContext,TaskCallback callback){
		if (location != null) {
			// Concatenation stores the double's decimal text, e.g. 116.39 becomes "116.39".
			Database.LONGITUDE=location.getLongitude()+"";
			Database.LATITUDE=location.getLatitude()+"";
			lm.removeUpdates(locationListener);
		}
		callback.onSucceed();
	}
	
	public void onDestroy(){
		lm.removeUpdates(locationListener);
	}
}
