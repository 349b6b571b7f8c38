/*
 * Builds a JSON object describing the device (brand, model, OS release, SDK level, screen size as
 * width*height in pixels) plus the app's VERSIONCODE, and returns it as an Object for callers to
 * attach to requests.
 */
package com.mx.talbetia.lord.constant;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机参数：登录、注册时随请求上报
 */
public class MobileParameterData {

	public static Object getMobileDataInfo(Context context) {
		JSONObject info = new JSONObject();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		try {
			info.put("brand", Build.BRAND);
			info.put("model", Build.MODEL);
			info.put("release", Build.VERSION.RELEASE);
			info.put("sdk", Build.VERSION.SDK_INT);
			info.put("screen", dm.widthPixels + "*" + dm.heightPixels);
			info.put("version", Constant.VERSIONCODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
}
