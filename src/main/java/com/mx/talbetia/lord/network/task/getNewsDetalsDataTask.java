/*
 * Fetches one announcement's detail by posting a JSON body to HttpURL.HTTP_LOGIN25 and keeps the
 * reply's result object in newsDetalsList for the caller. UtilityTask shows the loader, runs
 * getData in the background, then reports through onStateFinish or onStateError to the
 * TaskCallback. A reply code other than 1000 fails the task. An empty reply body or a missing
 * result leaves the task successful with nothing stored.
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
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 获取公告页面的信息内容接口的线程类
 */
public class getNewsDetalsDataTask extends UtilityTask {
	public static final String TAG = "NewsTask";
	public static  int networkStatus = 404;
	private String exceptionType = "other";
	public int code = 0;
	/**
	 * Assigned only while still null, so a second getData on the same instance keeps the first
	 * result.
	 */
	public LinkedHashTreeMap<String, Object> newsDetalsList = null;
	/**
	 * Defaults to a fixed endpoint; the public field can be reassigned before execute.
	 */
	public String URL = HttpURL.HTTP_LOGIN25;
	public String json;
	
	public String resultString;
	
	/**
	 * Ignores preDialogMessage and passes an empty message, so onPreExecute shows no loading
	 * indicator.
	 */
	public getNewsDetalsDataTask(String preDialogMessage, Context context) {
		super("", context);
	}
	
	public getNewsDetalsDataTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public getNewsDetalsDataTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view);
		this.json = json;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(
				15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		httpPost.setEntity(entity);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			// An empty body skips parsing and getData returns normally, so the task reports
			// success with code 0.
			if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});

				// The code passes through toString and Double.valueOf, so 1000.0 and "1000" both
				// match.
				if (resultMap != null && !resultMap.equals("")
						&& resultMap.get("code") != null
						&& !resultMap.get("code").equals("")
						&& Double.valueOf(resultMap.get("code").toString())
								.intValue() == 1000) {// 1000表示成功
					code = 1000;

					if (resultMap.get("result") != null && !resultMap.get("result").equals("")) {
						// Gson 2.2.3 builds nested JSON objects as LinkedHashTreeMap, so this cast
						// holds; a "result" that is not an object throws, failing the task.
						LinkedHashTreeMap<String, Object> tempList = (LinkedHashTreeMap<String, Object>) resultMap
								.get("result");
						if (newsDetalsList == null) {
							newsDetalsList = tempList;
						}

					}
				} else {
					throw new Exception("执行未能得到正常的结果");
				}
			}
		} catch (SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Runs whether the request succeeds or throws, releasing this call's own client.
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
