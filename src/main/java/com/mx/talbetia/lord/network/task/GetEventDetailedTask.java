/*
 * Fetches one detail record and keeps the reply's "result" map in event_detailed. getData first
 * picks the endpoint from from, then posts json. It throws with a localized message on an empty
 * reply. Otherwise it sets code to 1000 and stores the new map, or sets code to 1001 for any other
 * or missing code without throwing. Connect timeouts and socket errors set exceptionType to
 * "socketException" and are rethrown. The client is shut down in the finally block, and the state
 * callbacks only forward to onSucceed or onFailed.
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
import com.mx.obdevel.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetEventDetailedTask extends UtilityTask {
	public static final String TAG ="GetEventDetailedTask";
	public String URL = HttpURL.HTTP_MALL;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	public int code;
	/**
	 * Only the five-argument constructor sets this. While it is null, getData keeps whatever URL
	 * holds, which is HttpURL.HTTP_MALL by default.
	 */
	public String from;
	
	/**
	 * Replaced on each 1000 reply. The previous map is cleared first, so any code still holding
	 * that old map sees it emptied.
	 */
	public LinkedHashTreeMap<String,Object> event_detailed = null;
	
	private String exceptionType = "other";
	
	public String getExceptionType() {
		return exceptionType;
	}

	public GetEventDetailedTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}	
	
	public GetEventDetailedTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}	
	
	public GetEventDetailedTask(String preDialogMessage, Context context, ViewGroup contentView, String json, String from) {
		super(preDialogMessage, context, contentView);
		this.json = json;
		this.from = from;
	}

	@Override
	public void onPreStart() {
		
	}

	@Override
	public void getData() throws Exception {
		// URL is chosen before the request is built. "homeShop" selects HttpURL.HTTP_MALL and
		// "homeStore" selects HttpURL.HTTP_LOGIN. Any other value, null included, keeps the
		// current URL.
		if ("homeShop".equals(from)) {
			URL = HttpURL.HTTP_MALL;
		} else if ("homeStore".equals(from)) {
			URL = HttpURL.HTTP_LOGIN;
		} 
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.string.failed_to_get));
			}
			HashMap<String,Object> tempResult = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String,Object>>() {});
			if (tempResult.get("code") != null && !tempResult.get("code").equals("")&& Double.valueOf(tempResult.get("code").toString()).intValue() == 1000) {
				code = 1000;
				LinkedHashTreeMap<String,Object> fromJson = (LinkedHashTreeMap<String,Object>) tempResult.get("result");
				if (event_detailed == null) {
					event_detailed = fromJson;
				} else {
					event_detailed.clear();
					event_detailed = fromJson;
				}
			}else{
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
