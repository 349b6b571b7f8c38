/*
 * Helpers for the JPush setup: a blank-string test, reading the app key from the manifest's
 * meta-data, and checking whether the device has a connected network.
 */
package com.mx.talbetia.sdk.jpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * 极光推送辅助方法
 */
public class ExampleUtil {
	/**
	 * This is the meta-data name that getAppKey looks up in the manifest.
	 */
	public static final String KEY_APP_KEY = "JPUSH_APPKEY";

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 清单 meta-data 中的 JPUSH_APPKEY，没有时为 null */
	public static String getAppKey(Context context) {
		try {
			// GET_META_DATA is needed for metaData to be filled in at all; without it the bundle
			// comes back empty.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai == null ? null : ai.metaData;
			String appKey = metaData == null ? null : metaData.getString(KEY_APP_KEY);
			// A key that is present but blank counts as missing, so callers only test for null.
			return isEmpty(appKey) ? null : appKey;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 当前是否有可用网络 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
