/*
 * Posts a JSON request body to the mall endpoint and judges the reply by its "code" field. getData
 * throws on an empty body, on code 1001 or on a network error; code 1000 or any other code returns
 * normally. onPreStart does nothing, and the two state hooks only forward to the caller's
 * TaskCallback. A connect timeout or SocketException is recorded in exceptionType, so the caller
 * can tell network trouble from other errors.
 */
package com.mx.talbetia.lord.network.task.addressTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class AddAddresstTask extends UtilityTask {
	
	/**
	 * The two-argument constructor leaves this null. getData builds the POST entity from it before
	 * entering the try block, so it must be assigned before getData runs.
	 */
	public String json;  
	public String resultString; 
	public String URL = HttpURL.HTTP_MALL;
	public static int networkStatus = 404;
	/**
	 * Holds "other" unless a connect timeout or SocketException is caught. Nothing resets it, so a
	 * reused task keeps the earlier value.
	 */
	private String exceptionType = "other";
	public static final String TAG  = "AddAddresstTask";
	
	public AddAddresstTask(String name, Context context) {
		super(name, context);
	}

	public AddAddresstTask(String name, Context context, String json) {
		super(name, context);
		this.json = json;
	}

	public AddAddresstTask(String name, Context context, ViewGroup layer,
			String json) {
		super(name, context, layer);
		this.json = json;
	}
	
	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onPreStart() {
	}

	@Override
	public void getData() throws Exception {
		// A fresh client is built on each call, and the finally block shuts down its connection
		// manager on both success and failure.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			// A missing or empty body is treated as a failure before any JSON parsing happens.
			if(resultString == null || resultString.equals("")){
				throw new Exception("执行未能得到正常的结果");
			}
			HashMap<String , Object> result = JsonHelper.fromJson(resultString,  
					new TypeToken<HashMap<String, Object>>() {}  );
			// The code goes through toString and Double.valueOf, so a number parsed as 1000.0 and
			// the string "1000" both give 1000. A non-numeric code throws NumberFormatException,
			// which the generic catch passes on.
			if(result.get("code")!=null && !result.get("code").equals("") && ((Double.valueOf(result.get("code").toString()).intValue()) == 1000)){
				
			}else if(result.get("code") != null && !result.get("code").toString().equals("") && ((Double.valueOf(result.get("code").toString()).intValue()) == 1001)){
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
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();;
	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		taskCallBack.onSucceed();
	}
}
