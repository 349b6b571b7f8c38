/*
 * Fetches a list of recommended news entries by posting the task's JSON to HttpURL.HTTP_LOGIN25.
 * getData sends the request and logs the raw reply. On server code 1000 it replaces
 * newsrecommendList with the reply's "result" array; any other parsed code is thrown as an
 * exception rather than stored. Socket errors are tagged through exceptionType before being
 * rethrown, and the callback methods just forward to onSucceed or onFailed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class NewsRecommendTask extends UtilityTask {

	public final static String TAG = "NewsRecommendTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN25;
	public String json;
	public int code = 0;
	/**
	 * Only a SocketException sets this; in Apache HttpClient a ConnectTimeoutException is not a
	 * SocketException subclass, so a timeout leaves it at "other".
	 */
	private String exceptionType = "other";
	public ArrayList<LinkedHashTreeMap<String, Object>> newsrecommendList = null;
	
	public NewsRecommendTask(String predialogMessage, Context context) {
		// Ignores predialogMessage and passes an empty string to the base class; json stays null.
		super("", context);
	}

	public NewsRecommendTask(String predialogMessage, Context context, ViewGroup nowGroup,
			String json) {
		super(predialogMessage, context, nowGroup);
		this.json = json;
	}
	
	public NewsRecommendTask(String predialogMessage, Context context,
			String json) {
		super(predialogMessage, context);
		this.json = json;
	}
	
	public String getExceptionType() {
		return exceptionType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(
				15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		httppost.setEntity(new StringEntity(this.json,"UTF-8"));
		try {			
			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			// Logs the whole reply body at debug level.
			Log.d(TAG, "resultString == " + resultString);
			// An empty reply skips all parsing and returns normally, leaving code and
			// newsrecommendList as they were.
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				if (resultMap.get("code") != null
						&& !resultMap.get("code").equals("")
						&& Double.valueOf(resultMap.get("code").toString())
								.intValue() == 1000) {// 成功
					code = 1000;
					// The cast checks only the ArrayList type at run time; element types are
					// unchecked, and a missing "result" stores null. For example
					// {"code":1000,"result":[]} gives code 1000 and an empty list.
					ArrayList<LinkedHashTreeMap<String, Object>> newsTmp = (ArrayList<LinkedHashTreeMap<String, Object>>)resultMap.get("result");
						// Both branches assign the same value, so the previous list is always
						// replaced.
						if(newsrecommendList==null){
							newsrecommendList = newsTmp;
						}else{
							newsrecommendList = newsTmp;
						}
				}else{
					// A missing, empty or non-1000 code ends up here, so this method only ever
					// sets code to 1000.
					throw new Exception("执行未能得到正常的结果");
				}
			}
		} catch (SocketException e) {
			exceptionType = "socketException";
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

	@Override
	public void onPreStart() {

	}

}
