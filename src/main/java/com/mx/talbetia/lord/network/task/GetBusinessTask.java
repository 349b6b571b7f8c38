/*
 * Fetches a list of records from URL, which defaults to HttpURL.HTTP_MALL, by posting the JSON in
 * json. The reply's "result" entry is stored in business_list. getData throws on an empty reply
 * and records 1000 or 1001 in code. For either of those codes it keeps the list, as long as
 * "result" is present and not an empty string. Connect timeouts and socket errors set
 * exceptionType to "socketException" and are rethrown. The finally block shuts the single-use
 * client down, and onStateFinish and onStateError just relay to the callback.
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
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetBusinessTask extends UtilityTask {
	public static final String TAG ="GetBusinessTask";
	public String URL = HttpURL.HTTP_MALL;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	public int code;
	
	private String exceptionType = "other";
	
	public String getExceptionType() {
		return exceptionType;
	}
	/**
	 * Stays null when the reply has another code or no usable "result". Each record is typed as a
	 * map of strings, but the cast does not check the entries.
	 */
	public ArrayList<LinkedHashTreeMap<String,String>> business_list = null;

	public GetBusinessTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}	
	
	public GetBusinessTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}	
	
	public GetBusinessTask(String preDialogMessage, Context context, ViewGroup contentView, String json) {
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
			HashMap<String ,Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String,Object>>() {});
			// Codes 1000 and 1001 are handled the same way except for the value stored in code, so
			// the list can be read in both cases.
			if(map.get("code")!=null&&!map.get("code").equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1000){
				code = 1000;
				// A missing or empty-string result is skipped, which keeps any list left by an
				// earlier run of this same task object.
				if (map.get("result") != null && !map.get("result").equals("")) {
					business_list = (ArrayList<LinkedHashTreeMap<String,String>>) map.get("result");
				}
			}else if(map.get("code")!=null&&!map.get("code").toString().equals("")&&Double.valueOf(map.get("code").toString()).intValue() == 1001){
				code = 1001;
				if (map.get("result") != null && !map.get("result").equals("")) {
					business_list = (ArrayList<LinkedHashTreeMap<String,String>>) map.get("result");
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
