/*
 * Posts a JSON body to URL, which defaults to HttpURL.HTTP_LOGIN. On status 1000 it keeps the
 * reply's "result" entry as a list of strings in baout_our_list. getData blocks on the request,
 * throws on an empty reply, and sets code to 1000 or 1001 from the reply. Other codes leave code
 * and the list untouched without raising an error. Connect timeouts and socket errors mark
 * exceptionType as "socketException" before being rethrown, and the state callbacks just forward
 * to onSucceed or onFailed.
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetAboutOurTask extends UtilityTask {
	public static final String TAG ="GetAboutOurTask";
	public String URL = HttpURL.HTTP_LOGIN;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	/**
	 * Starts at 0, and a reply with a code other than 1000 or 1001 leaves it there, so a finished
	 * task may still report 0.
	 */
	public int code;
	
	private String exceptionType = "other";
	
	public String getExceptionType() {
		return exceptionType;
	}
	/**
	 * Filled only on code 1000. The cast checks only that "result" is a List, so entries that are
	 * not strings fail only when read as String.
	 */
	public List<String> baout_our_list = null;

	public GetAboutOurTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}	
	
	/**
	 * Leaves json null, and it must be assigned before getData builds the request body.
	 */
	public GetAboutOurTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}	
	
	public GetAboutOurTask(String preDialogMessage, Context context, ViewGroup contentView, String json) {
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
			// Parsing the code through its string into a Double and then an int accepts either
			// 1000 or 1000.0.
			if(map.get("code")!=null&&!map.get("code").equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1000){
				baout_our_list = (List<String>) map.get("result");
				code = 1000;
			}else if(map.get("code")!=null&&!map.get("code").toString().equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1001){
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
