/*
 * Builds JSON requests for the mall backend, posts them synchronously and returns the raw response
 * body as a string. Each public method fills a param map and wraps it as {"request": code,
 * "param": map}, with an operation code such as GAC, TOPAD or USELOG. It then serializes the map
 * with JsonHelper and hands it to doPost. Most calls target HttpURL.HTTP_LOGIN, while
 * getNewsRecommend uses HTTP_LOGIN25. Identifiers are read from shared static fields in Constant
 * and Database, so those must be set before any call, and a null return means either no body or a
 * failed request.
 */
package com.mx.talbetia.lord.net.http;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.obdevel.R;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {


	/**
	 * Posts operation GAC with the current mid; like every method here it returns doPost's raw
	 * string or null.
	 */
	public static String getNameInfo() {
		String url = HttpURL.HTTP_LOGIN;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "GAC");
		hashMap.put("param", map);
		String MapString = JsonHelper.toJson(hashMap);
		return doPost(url, MapString);
	}

	public static String getTopAdsInfoPicture() { // 顶部图片滚动
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "TOPAD");
		hashMap.put("param", map);
		String MapString = JsonHelper.toJson(hashMap);
		String url = HttpURL.HTTP_LOGIN;
		return doPost(url, MapString);

	}

	public static String getEventInfoPicture() { // 活动信息
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.UID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "SACT");
		hashMap.put("param", map);
		String MapString = JsonHelper.toJson(hashMap);
		String url = HttpURL.HTTP_LOGIN;
		return doPost(url, MapString);

	}

	public static String getNewStoreBrandData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "NEWSHOPIC");
		hashMap.put("param", map);
		String MapString = JsonHelper.toJson(hashMap);
		String url = HttpURL.HTTP_LOGIN;
		return doPost(url, MapString);
	}

	/**
	 * Posts the app's version code alongside an identifier under operation UPDATE and returns the
	 * unparsed reply for the caller to interpret.
	 */
	public static String getVersionInfo() {
		String url = HttpURL.HTTP_LOGIN;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.MID);
		map.put("version", Constant.VERSIONCODE);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "UPDATE");
		hashMap.put("param", map);

		String MapString = JsonHelper.toJson(hashMap);
		return doPost(url, MapString);

	}

	/**
	 * Collects device details for operation USELOG: the device id and line number from
	 * TelephonyManager, the IP from ActivityUtils and a location string. On Android these
	 * TelephonyManager getters need phone-state permission, or they throw SecurityException, which
	 * is not caught here.
	 */
	public static String userInfo() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String url = HttpURL.HTTP_LOGIN;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("imei", tm.getDeviceId());
		map.put("uid", Constant.MID);
		map.put("version", Constant.VERSIONCODE);
		map.put("ip", ActivityUtils.getIPAddress(true));
		if (null != tm.getLine1Number()
				&& "" != tm.getLine1Number()) {
			map.put("phone", tm.getLine1Number());
		} else {
			map.put("phone", "");
		}

		// Location is sent as longitude|latitude, so 116.4 and 39.9 give "116.4|39.9"; a null
		// latitude sends an empty string instead.
		if (null != Database.LATITUDE) {
			map.put("GPS", Database.LONGITUDE + "|" + Database.LATITUDE);
		} else {
			map.put("GPS", "");
		}

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "USELOG");
		hashMap.put("param", map);

		String MapString = JsonHelper.toJson(hashMap);
		return doPost(url, MapString);
	}


	public static String getGuangGao() {
		String url = HttpURL.HTTP_LOGIN;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "AD");
		hashMap.put("param", map);
		String MapString = JsonHelper.toJson(hashMap);
		return doPost(url, MapString);

	}

	/**
	 * Adds Constant.ID next to the mid and posts NEWINFO to the news endpoint rather than
	 * HTTP_LOGIN.
	 */
	public static String getNewsRecommend() {
		String url = HttpURL.HTTP_LOGIN25;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("id", Constant.ID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "NEWINFO");
		hashMap.put("param", map);
		String MapString = JsonHelper.toJson(hashMap);

		return doPost(url, MapString);
	}

	/**
	 * Posts json as a UTF-8 body to url and returns the body text, or null when the response has
	 * no entity or any exception occurs. A fresh client with 15000 ms connect and socket timeouts
	 * is built per call, and execute blocks until a reply or timeout, so this must not run on the
	 * UI thread.
	 */
	private static String doPost(String url, String json) {
		int timeoutConnection = 15000;
		int timeoutSocket = 15000;
		HttpClient httpclient = new MyHttpclient().getHttpClient(
				timeoutConnection, timeoutSocket);
		HttpPost httpost = new HttpPost(url);

		String result = null;

		try {
			httpost.setEntity(new StringEntity(json, "UTF-8"));
			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			result = EntityUtils.toString(entity);

			Log.i("doPost", "result UP== " + result);

		} catch (Exception e) {
			e.printStackTrace();
			// The toast goes through runOnUiThread because doPost may run on a worker thread and
			// Toast must be shown from the UI thread; result stays null on this path.
			Database.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Database.currentActivity,
							R.string.toast_reminder_colourful3,
							Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
			// Runs on success, null entity and failure alike, releasing this call's connections;
			// since each call builds its own client, nothing is reused between requests.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

}
