/*
 * Wraps Android info, error and debug logging, so each call writes through android.util.Log only
 * while Database.isProduct is false, passing the tag and message unchanged.
 */
package com.mx.talbetia.lord.common.util;

import android.util.Log;

import com.mx.talbetia.lord.constant.Database;

public class LogUtil {

	public static void showInfoLog(String proName,String result){
		if(!Database.isProduct)
		Log.i(proName, result);
	}
	
	public static void showErrorLog(String proName,String result){
		if(!Database.isProduct)
		Log.e(proName, result);
	}
	
	public static void showDebugLog(String proName,String result){
		if(!Database.isProduct)
		Log.d(proName, result);
	}
	
}
