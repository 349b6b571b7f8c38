/*
 * Posts json to URL, which defaults to HttpURL.HTTP_LOGIN6, and keeps the reply's "result" object
 * in wx_data as a string-to-string map. getData throws when the reply body is empty. For code 1000
 * or 1001 it sets code and stores wx_data, and for any other code it changes neither. A connect
 * timeout or socket error sets exceptionType to "socketException" before it is rethrown. The
 * finally block shuts the client down on every path, and the completion and error states only
 * forward to the callback.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetCheckWXShareTask extends UtilityTask{
	public static final String TAG ="GetCheckWXPayTask";
	public String URL = HttpURL.HTTP_LOGIN6;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	public int code;
	
	/**
	 * Assigned with no presence check, so a 1000 or 1001 reply that has no "result" leaves it
	 * null.
	 */
	public LinkedHashTreeMap<String,String> wx_data = null;
	
	private String exceptionType = "other";
	
	public String getExceptionType() {
		return exceptionType;
	}

	public GetCheckWXShareTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}	
	
	/**
	 * Leaves json null, so the body must be assigned to the public field before getData runs.
	 */
	public GetCheckWXShareTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}	
	
	public GetCheckWXShareTask(String preDialogMessage, Context context, ViewGroup contentView, String json) {
		super(preDialogMessage, context, contentView);
		this.json = json;
	}

	@Override
	public void onPreStart() {
		
	}

	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			if (resultString == null || resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}
			HashMap<String,Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String,Object>>() {});
			// Both accepted codes read "result". A value that is not a map fails the cast with a
			// ClassCastException, which reaches the generic catch and is rethrown with
			// exceptionType still "other".
			if(map.get("code")!=null&&!map.get("code").equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1000){
				code = 1000;
				wx_data = (LinkedHashTreeMap<String, String>) map.get("result");
			}else if(map.get("code")!=null&&!map.get("code").toString().equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1001){
				code = 1001;
				wx_data = (LinkedHashTreeMap<String, String>) map.get("result");
			}
		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			throw e;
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
}
