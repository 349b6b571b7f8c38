/*
 * Sends a JSON body by HTTP POST to the mall endpoint and reads the numeric "code" in the JSON
 * reply. getData succeeds by returning normally and fails by throwing. It throws on a blank reply,
 * on code 1001, or when the network call fails, and returns for 1000, for other codes and for a
 * missing code. The TaskCallback hooks only relay onFailed or onSucceed. exceptionType marks
 * socket-level failures so a caller can distinguish them.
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

public class DeleteAddresstTask extends UtilityTask {
	
	/**
	 * Null after the two-argument constructor. It has to be set before getData, because the
	 * StringEntity is created from it outside the try block.
	 */
	public String json;  
	public String resultString; 
	public String URL = HttpURL.HTTP_MALL;
	public static int networkStatus = 404;
	/**
	 * Set to "socketException" by the two network catch blocks and never cleared afterwards.
	 */
	private String exceptionType = "other";
	public static final String TAG  = "DeleteAddresstTask";
	
	public DeleteAddresstTask(String name, Context context) {
		super(name, context);
	}

	public DeleteAddresstTask(String name, Context context, String json) {
		super(name, context);
		this.json = json;
	}

	public DeleteAddresstTask(String name, Context context, ViewGroup layer,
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
		// Each getData call creates its own client. The finally block shuts it down so its
		// connections are released whatever the outcome.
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
			// Example: a code of 1000.0 becomes "1000.0", parses to 1000.0 and truncates to 1000,
			// which takes this branch. The branch does nothing, so the call succeeds.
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
