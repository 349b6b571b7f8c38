/*
 * Submits a registration request as a JSON POST and accepts only a fixed set of reply codes,
 * storing the matched one in code. UtilityTask drives it: the loading UI is shown, getData runs in
 * the background, and the outcome goes to onStateFinish or onStateError. These call the
 * TaskCallback's onSucceed or onFailed. The codes 1000, 1001, 1002 and 1054 all count as success,
 * so callers must inspect code to tell them apart; any other code is thrown as an error.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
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

/**
 * 个人用户注册接口的实现线程类
 */
public class RegisterTask extends UtilityTask {
	public static final String TAG = "RegisterTask";
	public static  int networkStatus = 404;
	private String exceptionType = "other";
	/**
	 * Set to 1000, 1001, 1002 or 1054 when getData succeeds. Any other reply makes getData throw,
	 * which leaves this field unchanged.
	 */
	public int code = 0;
	public LinkedHashTreeMap<String, String> JFNUM = null;
	public String URL;
	public String json;
	
	public String resultString;
	
	public RegisterTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public RegisterTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	/**
	 * Used by callers that want the progress overlay placed into the given ViewGroup instead of a
	 * dialog.
	 */
	public RegisterTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view);
		this.json = json;
		this.URL = URL;

	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		// Built before the try, so a failure here fails the task without reaching the finally
		// shutdown.
		StringEntity entity = new StringEntity(json, "UTF-8");
		httpPost.setEntity(entity);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());

			Log.d(TAG, "resultString == " + resultString);
			
			if (resultString == null || resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
			});
			// Code values go through toString and Double.valueOf, so 1054.0 and "1054" are both
			// read as 1054.
			if (resultMap != null && !resultMap.equals("")
					&& resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) 
			{
				code = 1000;
			}
			else if (resultMap != null && !resultMap.equals("") && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
				code = 1001;
			} 
			else if (resultMap != null && !resultMap.equals("") && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1002) {
				code = 1002;
			} 
			else if (resultMap != null && !resultMap.equals("") && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1054) {
				code = 1054;
			} 
			else {
				// Reaching this branch means the code was missing, empty or unlisted. Throwing
				// routes the run to onStateError.
				throw new Exception("执行未能得到正常的结果");
			}
			
			
		} catch (ConnectTimeoutException cte) {
			// Tagging timeout and socket errors lets the caller show a network message through
			// getExceptionType. The exception is rethrown so the task still fails.
			exceptionType = "socketException";
			throw cte;
		} catch (SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception ex) {
			throw ex;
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
