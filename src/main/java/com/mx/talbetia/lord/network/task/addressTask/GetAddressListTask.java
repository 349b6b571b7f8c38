/*
 * Fetches the address list by POSTing a JSON body to the mall endpoint and parsing the reply into
 * a map. It stores the outcome in fields rather than throwing on a business failure. Code 1000
 * sets code and fills ADDRESS_LIST from the "result" entry, while code 1001 only sets code.
 * getData throws only for an empty body, a parse problem or a network error, with connect timeouts
 * and SocketExceptions also noted in exceptionType. Callers read code and ADDRESS_LIST after the
 * task finishes.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetAddressListTask extends UtilityTask {
	
	public String json;  
	public String resultString; 
	public String URL = HttpURL.HTTP_MALL;
	public static int networkStatus = 404;
	private String exceptionType = "other";
	public static final String TAG  = "GetAddressListTask";
	/**
	 * 0 until a reply carries code 1000 or 1001. It is not reset, so a reply with any other code
	 * leaves the value from an earlier run.
	 */
	public int code = 0;
	public ArrayList<LinkedHashTreeMap<String, String>> ADDRESS_LIST = null;//地址列表
	
	public GetAddressListTask(String name, Context context) {
		super(name, context);
	}

	public GetAddressListTask(String name, Context context, String json) {
		super(name, context);
		this.json = json;
	}

	public GetAddressListTask(String name, Context context, ViewGroup layer,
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
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		// The entity is built from json before the try block, so json must be assigned beforehand;
		// the two-argument constructor leaves it null.
		httpPost.setEntity(new StringEntity(json, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			if(resultString == null || resultString.equals("")){
				throw new Exception("执行未能得到正常的结果");
			}
			HashMap<String , Object> result = JsonHelper.fromJson(resultString,  
					new TypeToken<HashMap<String, Object>>() {}  );
			// The code value goes through toString and Double.valueOf, so 1000.0 and "1000" both
			// truncate to 1000.
			if(result.get("code") != null && !result.get("code").equals("") && ((Double.valueOf(result.get("code").toString()).intValue()) == 1000)){
				code = 1000;
				// Unchecked cast: the "result" entry is taken to be a list of string maps.
				ArrayList<LinkedHashTreeMap<String, String>> ADDRESS = (ArrayList<LinkedHashTreeMap<String, String>>) result.get("result");
				// On the first success the parsed list itself becomes ADDRESS_LIST. On later
				// successes the existing list object is emptied and refilled, so anyone holding a
				// reference to it sees the new entries.
				if(ADDRESS_LIST == null){
					ADDRESS_LIST = ADDRESS;
				}else{
					ADDRESS_LIST.removeAll(ADDRESS_LIST);
					ADDRESS_LIST.addAll(ADDRESS);
				}
			}else if(result.get("code") != null && !result.get("code").toString().equals("") && ((Double.valueOf(result.get("code").toString()).intValue()) == 1001)){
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
			// Runs on both success and failure, releasing the connections of the client created
			// for this call.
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
