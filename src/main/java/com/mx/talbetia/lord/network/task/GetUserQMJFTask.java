/*
 * Posts JSON to HttpURL.HTTP_LOGIN and, when the reply's "code" is 1000, keeps the reply's
 * "result" object in user_qmjf; a 1001 reply records only the code. No shared static state is
 * touched: callers read code and user_qmjf on this task instance after the callback. A new client
 * is made and shut down on each call, and connect timeouts and socket errors set exceptionType
 * before being rethrown.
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

public class GetUserQMJFTask extends UtilityTask {

	public static final String TAG = GetUserQMJFTask.class.getSimpleName();
	
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_LOGIN;
	public String json;
	public String resultString;
	private String exceptionType = "other";
	/**
	 * An int field defaults to 0, which remains when the reply carries neither 1000 nor 1001.
	 */
	public int code;
	/**
	 * Stays null unless the 1000 branch runs; the cast there succeeds only if the parser produced
	 * this map type for the result object.
	 */
	public LinkedHashTreeMap<String,Object> user_qmjf = null;

	public String getExceptionType() {
		return exceptionType;
	}

	public GetUserQMJFTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public GetUserQMJFTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public GetUserQMJFTask(String preDialogMessage, Context context, ViewGroup viewGroup, String json) {
		super(preDialogMessage, context, viewGroup);
		this.json = json;
	}
	@Override
	public void getData() throws Exception {
		
		MyHttpclient myHttpclient = new MyHttpclient();
		HttpClient httpclient = myHttpclient.getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		StringEntity s = new StringEntity(json, "UTF-8");
		httppost.setEntity(s);

		try {
			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			// 执行如果没有得到正常结果
			if (resultString == null || resultString.equals("")) {
				// An empty reply is treated as a failure with a fixed message.
				throw new Exception("执行未能得到正常的结果");
			}

			HashMap<String, Object> resultMap = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					});
			// With numbers read as doubles, a code of 1000 arrives as 1000.0; Double.valueOf and
			// intValue turn that back into 1000 for the comparison.
			if (resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
					.intValue() == 1000) {
				code = 1000;
				// A null result passes the cast, so user_qmjf can be null even when code is 1000.
				user_qmjf = (LinkedHashTreeMap<String,Object>)resultMap.get("result");
				
			} else if (resultMap.get("code") != null
					&& !resultMap.get("code").toString().equals("")
					&& Double.valueOf(resultMap.get("code").toString())
					.intValue() == 1001) {
				code = 1001;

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
			// Runs on every path, so the per-call client's connections are released even when an
			// exception is rethrown.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 成功后需要执行的内容
	 */
	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		// No reply check here; the caller inspects code and user_qmjf.
		taskCallBack.onSucceed();
	}

	/**
	 * 执行失败后执行该方法
	 */
	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

	/**
	 * 一开始执行需要执行的内容
	 */
	@Override
	public void onPreStart() {
	}
}
