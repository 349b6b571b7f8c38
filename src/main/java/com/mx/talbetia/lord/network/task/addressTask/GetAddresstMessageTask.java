/*
 * Requests a single address by POSTing a JSON body to the mall endpoint and keeps the "result"
 * entry of the reply in ADDRESS_MAP. getData reports failure by throwing: for an empty body, for
 * code 1001, or for a network error. A connect timeout or SocketException also sets exceptionType
 * to "socketException". Code 1000 stores the map; any other code returns without touching it. The
 * state hooks just call onFailed or onSucceed on the supplied TaskCallback.
 */
package com.mx.talbetia.lord.network.task.addressTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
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

public class GetAddresstMessageTask extends UtilityTask {
	
	/**
	 * Left null by the two-argument constructor. getData creates the POST entity from it ahead of
	 * the try block, so it must be set before then.
	 */
	public String json;  
	public String resultString; 
	public String URL = HttpURL.HTTP_MALL;
	public static int networkStatus = 404;
	/**
	 * Starts as "other", changes only in the two network catch blocks, and is not reset between
	 * runs.
	 */
	private String exceptionType = "other";
	public static final String TAG  = "GetAddresstMessageTask";
	public LinkedHashTreeMap<String, String> ADDRESS_MAP = null;//地址信息
	
	public GetAddresstMessageTask(String name, Context context) {
		super(name, context);
	}

	public GetAddresstMessageTask(String name, Context context, String json) {
		super(name, context);
		this.json = json;
	}

	public GetAddresstMessageTask(String name, Context context, ViewGroup layer,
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
		// A client is created per request, and the finally block always shuts down its connection
		// manager afterwards.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			if(resultString == null || resultString.equals("")){
				throw new Exception("执行未能得到正常的结果");
			}
			HashMap<String , Object> result = JsonHelper.fromJson(resultString,  
					new TypeToken<HashMap<String, Object>>() {}  );
			// Parsing through toString and Double.valueOf makes a numeric 1000.0 and the text
			// "1000" compare equal to 1000. A non-numeric code raises NumberFormatException, which
			// the generic catch passes on.
			if(result.get("code") != null && !result.get("code").equals("") && ((Double.valueOf(result.get("code").toString()).intValue()) == 1000)){
				// Unchecked cast: the "result" entry is taken to be a string map. The map replaces
				// any earlier ADDRESS_MAP rather than being merged into it.
				LinkedHashTreeMap<String, String> ADDRESS = (LinkedHashTreeMap<String, String>) result.get("result");
				ADDRESS_MAP = ADDRESS;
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
