/*
 * Posts the JSON body to HttpURL.HTTP_MALL and, when the reply's "code" is 1000, merges the
 * returned "result" page into the shared static Database.SEARCH_LIST, so successive calls build
 * one list across pages. A 1001 reply only sets code, and any other code leaves everything as it
 * was. Nothing in this class clears SEARCH_LIST, so starting a new search needs that list reset
 * elsewhere before the first call. Connect timeouts and socket errors set exceptionType and are
 * rethrown, and the per-call client is always shut down.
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

public class GetSearchListTask extends UtilityTask {

	public static final String TAG = GetSearchListTask.class.getSimpleName();
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_MALL;
	public String json;
	public String resultString;
	private String exceptionType = "other";
	/**
	 * Remains 0 when the reply has neither code, letting callers tell that case apart.
	 */
	public int code = 0;

	public String getExceptionType() {
		return exceptionType;
	}

	public GetSearchListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public GetSearchListTask(String preDialogMessage, Context context,
			String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public GetSearchListTask(String preDialogMessage, Context context,
			ViewGroup viewGroup, String json) {
		super(preDialogMessage, context, viewGroup);
		this.json = json;
	}
	
	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpclient = new MyHttpclient();
		HttpClient httpclient = myHttpclient.getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		StringEntity s = new StringEntity(json, "UTF-8");
		httppost.setEntity(s);
		try {

			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			// 执行如果没有得到正常结果
			if (resultString == null || resultString.equals("")) {
				// An empty reply is turned into an exception with a fixed message rather than a
				// string resource.
				throw new Exception("执行未能得到正常的结果");
			}

			HashMap<String, Object> resultMap = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					}); // 返回结果是一个Map

			// With numbers read as doubles, a code of 1000 arrives as 1000.0, and Double.valueOf
			// plus intValue maps it back to 1000.
			if (resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1000) {
				code = 1000;
				ArrayList<LinkedHashTreeMap<String, Object>> map = (ArrayList<LinkedHashTreeMap<String, Object>>) resultMap
						.get("result");

				// The first page's list object itself becomes the shared list, so later pages are
				// appended to that same object.
				if (Database.SEARCH_LIST == null) {
					Database.SEARCH_LIST = map;
				} else if (map != null && !map.isEmpty()) {
					// 最后一条相同说明这一页已经加过
					if (map.get(map.size() - 1).get("id")
							.equals(Database.SEARCH_LIST
									.get(Database.SEARCH_LIST.size() - 1)
									.get("id"))) {

					} else {
						// A page is appended only when its last id differs from the stored last
						// id. This keeps a repeated request from adding the same page twice. An
						// empty or missing page adds nothing.
						for (int i = 0; i < map.size(); i++) {

							// Worked trace: with the stored list ending at id 20 and a page
							// holding ids 21 to 30, the last ids 30 and 20 differ, so all ten
							// entries are appended; sending the same request again returns a page
							// ending at 30, which now equals the stored last id, so nothing is
							// added.
							Database.SEARCH_LIST.add(map.get(i));
						}
					}
				}
			} else if (resultMap.get("code") != null && !resultMap.get("code").toString().equals("") && Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
				code =1001;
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
			// Runs on every path, releasing the connections of the client created for this call.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 成功后需要执行的内容
	 */
	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		// Callers read code and the shared list to decide what the reply meant.
		taskCallBack.onSucceed();
	}

	/**
	 * 执行失败后执行该方法
	 */
	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

	/**
	 * 一开始执行需要执行的内容
	 */
	@Override
	public void onPreStart() {
	}
}
