/*
 * Fetches a list from the server by posting a JSON string and keeps the list and the reply code in
 * public fields for the caller to read. getData parses the reply into a map. Code 1000 stores the
 * map's result entry in COLLECTION_LIST, and 1001 is only recorded in code rather than thrown.
 * Empty replies and network errors are thrown, and connect timeouts and socket errors also mark
 * exceptionType as "socketException". onStateFinish always calls onSucceed, so callers have to
 * inspect code to tell 1000 from 1001.
 */
package com.mx.talbetia.lord.network.task.collectionTask;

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

public class GetCollectionListTask extends UtilityTask {
	public static final String TAG = "GetCollectionListTask";

	public static int networkStatus = 404;

	public String URL = HttpURL.HTTP_LOGIN6;

	public String json;

	public String resultString;

	private String exceptionType = "other";

	/**
	 * 0 until a run sees code 1000 or 1001; other codes leave whatever an earlier run stored.
	 */
	public int code = 0;

	/**
	 * Null until the first successful load, after which the same list object is refilled on every
	 * later load.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> COLLECTION_LIST = null;

	/**
	 * 构造函数
	 * 
	 * @param preDialogMessage
	 *            加载框显示的信息
	 * @param context
	 *            传入的context
	 */

	public GetCollectionListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	/**
	 * 构造函数
	 * 
	 * @param preDialogMessage
	 *            加载框显示的信息
	 * @param context
	 *            传入的context
	 * @param root
	 *            传入的加载所在的viewGroup
	 */

	public GetCollectionListTask(String preDialogMessage, Context context, ViewGroup root, String json) {
		super(preDialogMessage, context, root);
		this.json = json;
	}

	public GetCollectionListTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {

		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		post.setEntity(entity);
		try {
			// 发出HTTP request
			HttpResponse httpResponse = httpclient.execute(post);
			// 取得HTTP response
			String resultString = EntityUtils.toString(httpResponse.getEntity());
			if (resultString == null || resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});
			if (resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
				// The cast checks only that result is an ArrayList; element types are not checked
				// until elements are used, and a missing result yields null.
				ArrayList<LinkedHashTreeMap<String, Object>> collectionList = (ArrayList<LinkedHashTreeMap<String, Object>>) resultMap
						.get("result");
				// Refilling in place means any reference already taken to the list shows the new
				// items. If result was missing, a later load fails in addAll with
				// NullPointerException, while a first load just leaves the list null.
				if (COLLECTION_LIST == null)
					COLLECTION_LIST = collectionList;
				else {
					COLLECTION_LIST.removeAll(COLLECTION_LIST);
					COLLECTION_LIST.addAll(collectionList);
				}
			} else if (resultMap.get("code") != null && !resultMap.get("code").toString().equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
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
			// 并且无论是否出现异常.最终都要释放请求连接使用的所有资源.
			httpclient.getConnectionManager().shutdown();
		}

	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		taskCallBack.onSucceed();
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

}
