/*
 * Posts a JSON body to a caller-supplied URL and reduces the reply to a numeric status in code.
 * getData makes the blocking request and parses the reply into a map. It accepts only the codes
 * 1000, 1054 and 1001; an empty reply or any other code makes it throw. A connect timeout or
 * socket error also records "socketException" in exceptionType before being rethrown, so a caller
 * can tell network failures from other errors. onStateFinish and onStateError just forward to the
 * callback's onSucceed or onFailed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class ChangePassWordTask extends UtilityTask {
	public static final String TAG ="ChangePassWordTask";
	public String URL;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	/**
	 * Stays 0 until getData sees an accepted code, and the only values ever stored are 1000, 1054
	 * or 1001.
	 */
	public int code = 0;
	
	/**
	 * Read through getExceptionType. It becomes "socketException" only on a connect timeout or
	 * socket error and otherwise keeps "other".
	 */
	private String exceptionType = "other";
	
	public String getExceptionType() {
		return exceptionType;
	}


	/**
	 * Leaves both json and URL null. getData reads both public fields, so they must be assigned
	 * before the task runs.
	 */
	public ChangePassWordTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}
	
	public ChangePassWordTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}	
	
	public ChangePassWordTask(String preDialogMessage, Context context, ViewGroup contentView, String json,String url) {
		super(preDialogMessage, context, contentView);
		this.json = json;
		this.URL = url;
	}

	@Override
	public void onPreStart() {
		
	}
	
	@Override
	public void getData() throws Exception {
		// A new client is built on every call, and the finally block shuts its connection manager
		// down, so no client is reused.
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
			// The code goes through its string form into a Double and is then truncated, so a
			// value read as 1000 or as 1000.0 both give 1000.
			if(map!=null&&!map.equals("")&&map.get("code")!=null&&!map.get("code").equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1000){
				code = 1000;
			}else if(map!=null&&!map.equals("")&&map.get("code")!=null&&!map.get("code").equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1054){
				code = 1054;
			}
			else if(map.get("code")!=null&&!map.get("code").toString().equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1001){
				code = 1001;
			}else{
				// Any other code, or a missing one, fails the task rather than leaving code at 0.
				throw new Exception("执行未能得到正常的结果");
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
