/*
 * Loads a news list by posting the task's JSON to HttpURL.HTTP_LOGIN25. getData parses the reply
 * into a map and, on code 1000, replaces newsList with the "result" array. For any other numeric
 * code it stores that code, so the caller can tell server rejections apart from transport
 * failures. A reply without a code throws, socket errors mark exceptionType, and the client is
 * shut down in every case.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class NewsTask extends UtilityTask {

	public final static String TAG = "NewsTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_LOGIN25;
	public String json;
	public int code = 0;
	private String exceptionType = "other";
	public ArrayList<LinkedHashTreeMap<String, Object>> newsList = null;

	public NewsTask(String predialogMessage, Context context) {
		// predialogMessage is ignored here; an empty message goes to the base class and json is
		// left null.
		super("", context);
	}

	public NewsTask(String predialogMessage, Context context,ViewGroup nowGroup,
			String json) {
		super(predialogMessage, context, nowGroup);
		this.json = json;
	}
	
	public NewsTask(String predialogMessage, Context context,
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

			// An empty reply is not an error here: getData returns normally and leaves code and
			// newsList unchanged.
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				if (resultMap.get("code") != null
						&& !resultMap.get("code").equals("")) {
					if(Double.valueOf(resultMap.get("code").toString()).intValue() == 1000){// 成功
						code = 1000;
						// Unchecked beyond the ArrayList type itself; a missing "result" sets
						// newsList to null.
						ArrayList<LinkedHashTreeMap<String, Object>> newsTmp = (ArrayList<LinkedHashTreeMap<String, Object>>)resultMap.get("result");
							// Both branches assign newsTmp, so newsList is replaced on every
							// successful call.
							if(newsList==null){
								newsList = newsTmp;
							}else{
								newsList = newsTmp;
							}
					}else 
						code = Double.valueOf(resultMap.get("code").toString()).intValue();
				}else{
					// Thrown when the reply has no code or an empty one; exceptionType stays
					// "other".
					throw new Exception("执行未能得到正常的结果");
				}
				

			}
		} catch (SocketException e) {
			// Timeouts reported as ConnectTimeoutException are not caught here and keep
			// exceptionType at "other".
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
