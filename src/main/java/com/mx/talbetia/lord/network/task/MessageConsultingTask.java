/*
 * Posts the task's JSON body to HttpURL.HTTP_LOGIN and reduces the server reply to a numeric
 * status held in code. getData does the network work, parses the reply into a map, and records the
 * outcome in code. On connection trouble it records the outcome in exceptionType instead. Callers
 * read both afterwards, through the public field and getExceptionType. onStateFinish and
 * onStateError only forward to the TaskCallback's onSucceed and onFailed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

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

public class MessageConsultingTask extends UtilityTask {
	public final static String TAG = "MessageConsultingTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN;
	public String json;
	/**
	 * Stays 0 unless the reply carries code 1000 or 1001; any other server code leaves it
	 * untouched.
	 */
	public int code = 0;
	/**
	 * Set to "socketException" on a connect timeout or socket error and never reset here, so it
	 * keeps that value if the same task runs again.
	 */
	private String exceptionType = "other";

	public MessageConsultingTask(String predialogMessage, Context context) {
		super(predialogMessage, context);
	}

	public MessageConsultingTask(String predialogMessage, Context context,
			ViewGroup nowGroup, String json) {
		super(predialogMessage, context, nowGroup);
		this.json = json;
	}

	public MessageConsultingTask(String predialogMessage, Context context,
			String json) {
		super(predialogMessage, context);
		this.json = json;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void getData() throws Exception {
		// Client and request are built outside the try, so an exception from these three lines
		// escapes without touching exceptionType.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		httppost.setEntity(new StringEntity(this.json, "UTF-8"));
		try {

			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			// An empty body counts as failure and is thrown as a plain Exception, so exceptionType
			// stays "other".
			if (resultString == null || resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
			});
			// The code value is parsed through its string form, so a number read as 1000.0 or the
			// string "1000" both give 1000; a non-numeric value throws NumberFormatException.
			if (resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1000) {// 成功
				code = 1000;
			} else if (resultMap.get("code") != null
					&& !resultMap.get("code").equals("")) {
				if (Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
					code = 1001;
				}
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
			// Runs on success and failure alike, so each getData call releases the client it
			// created.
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
