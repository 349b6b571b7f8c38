package com.mx.talbetia.lord.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mx.talbetia.lord.net.http.MyHttpclient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 按 URL 下载图片 (经 MyHttpclient，与其它请求走同一设置)。须在子线程中调用。
 */
public class GetBitmapByUrlUtil {

	/** 下载图片的原始字节；URL 为空、请求失败或非 200 时返回 null */
	public static byte[] getBytes(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url.trim()));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || response.getEntity() == null) {
				return null;
			}
			return EntityUtils.toByteArray(response.getEntity());
		} catch (Exception e) {
			Log.e("GetBitmapByUrlUtil", url + ": " + e);
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/** 下载并解码；失败或不是图片时返回 null */
	public static Bitmap getBitmap(String url) {
		byte[] data = getBytes(url);
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
