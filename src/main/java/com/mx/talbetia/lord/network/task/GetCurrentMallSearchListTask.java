/*
 * Loads one page of search results from URL, which defaults to HttpURL.HTTP_MALL, and collects the
 * pages in the shared static list Database.SEARCH_LIST. getData posts json and throws on an empty
 * reply. On code 1000 it either installs the page as the list or appends it, while code 1001 only
 * sets code. Because the list is static, every instance of this task shares it, and the pages stay
 * until other code replaces or clears it. Connect timeouts and socket errors set exceptionType
 * before being rethrown.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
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

public class GetCurrentMallSearchListTask extends UtilityTask{
	public static final String TAG ="GetSearchListTask";
	public String URL = HttpURL.HTTP_MALL;
	public String resultString;
	public static int networkStatus = 404;
	public String json;
	/**
	 * Set to 1000 before the page is merged, so it reads 1000 even when the page is dropped as
	 * empty or as a repeat.
	 */
	public int code = 0;
	
	private String exceptionType = "other";
	
	public String getExceptionType() {
		return exceptionType;
	}

	public GetCurrentMallSearchListTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}	
	
	public GetCurrentMallSearchListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}	
	
	public GetCurrentMallSearchListTask(String preDialogMessage, Context context, ViewGroup contentView, String json) {
		super(preDialogMessage, context, contentView);
		this.json = json;
	}

	@Override
	public void onPreStart() {
		
	}

	@SuppressWarnings("unchecked")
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
			if (map.get("code") != null && !map.get("code").equals("")&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
				code = 1000;
				// 从Json串中读取出来 ArrayList<LinkedHashTreeMap<String,Object>> 然后存入 Database.SEARCH_LIST
				ArrayList<LinkedHashTreeMap<String,Object>> fromJson = (ArrayList<com.google.gson.internal.LinkedHashTreeMap<String,	Object>>) map.get("result");
				// The first page is installed as the parsed list object itself, so later pages are
				// added to that same list.
				if (Database.SEARCH_LIST == null) {
					Database.SEARCH_LIST = fromJson;
				} else {
					// If the last id of the new page matches the last id already stored, the page
					// is a repeat and nothing is added. An empty page adds nothing either.
					if (fromJson.isEmpty() || (!Database.SEARCH_LIST.isEmpty() && fromJson.get(fromJson.size()-1).get("id").equals(Database.SEARCH_LIST.get(Database.SEARCH_LIST.size()-1).get("id")))) {
						// Returning here still runs the finally block, so the client is shut down
						// on this path too.
						return;
					} else {
						// Example: stored ids 1,2,3 plus a page with ids 4,5 give 1,2,3,4,5. A
						// page with ids 2,3 ends on 3 like the stored list and is skipped. If the
						// stored list is empty, any non-empty page is appended.
						for (int i = 0; i < fromJson.size(); i++) {
							Database.SEARCH_LIST.add(fromJson.get(i));
						}
					}
				}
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
