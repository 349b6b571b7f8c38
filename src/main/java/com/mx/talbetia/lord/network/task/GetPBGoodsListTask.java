/*
 * Posts the JSON request body to a URL and reads the reply as a map. When the reply's "code" is
 * 1000, the "result" list is kept in PB_GOODS_LIST; when it is 1001, only the code is recorded.
 * getData does the network work and fills the public fields code and PB_GOODS_LIST, which callers
 * read after the task reports back through onStateFinish or onStateError. Connection failures are
 * tagged in exceptionType before being rethrown.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class GetPBGoodsListTask extends UtilityTask {

	public static final String TAG = "GetVipGoodsListTask";
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_ONEYUAN;
	public String json;
	public String resultString;
	/**
	 * Stays "other" unless a connect timeout or socket error is caught in getData; callers read it
	 * through getExceptionType.
	 */
	private String exceptionType = "other";
	private boolean isrefresh;
	public ArrayList<LinkedHashTreeMap<String, Object>> PB_GOODS_LIST = null;
	/**
	 * Stays 0 when the reply carries neither 1000 nor 1001, so a caller can tell that case from
	 * the two known codes.
	 */
	public int code = 0;

	public String getExceptionType() {
		return exceptionType;
	}

	public GetPBGoodsListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public GetPBGoodsListTask(String preDialogMessage, Context context,
			String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	/**
	 * The only constructor that replaces the default URL; the others post to HttpURL.HTTP_ONEYUAN.
	 */
	public GetPBGoodsListTask(String preDialogMessage, Context context,
			ViewGroup viewGroup, String json, boolean isrefresh, String url) {
		super(preDialogMessage, context, viewGroup);
		this.json = json;
		this.isrefresh = isrefresh;
		this.URL = url;
	}

	/**
	 * 具体的执行内容
	 */
	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpclient = new MyHttpclient();
		HttpClient httpclient = myHttpclient.getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		// The body is sent UTF-8 encoded; the two-argument constructor leaves json null, and a
		// null json fails here before any request is made.
		StringEntity s = new StringEntity(json, "UTF-8");
		httppost.setEntity(s);
		try {

			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			// 执行如果没有得到正常结果
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			}

			HashMap<String, Object> resultMap = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					}); // 返回结果是一个Map

			// A parser that reads numbers as doubles, as Gson does for Object values, turns a code
			// of 1000 into 1000.0, whose text "1000.0" goes through Double.valueOf and intValue
			// back to 1000; a non-numeric code throws NumberFormatException out of getData.
			if (resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1000) {
				code = 1000;
				// The cast is unchecked, so it fails only if "result" is not an ArrayList; element
				// types are not checked until a caller reads them.
				ArrayList<LinkedHashTreeMap<String, Object>> map = (ArrayList<LinkedHashTreeMap<String, Object>>) resultMap
						.get("result");

				// Each call replaces the previous list rather than merging pages into it.
				PB_GOODS_LIST = map;

			} else if (resultMap.get("code") != null
					&& !resultMap.get("code").toString().equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1001) {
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
			// A new client is made for every call, so shutting down its connection manager here
			// releases its connections on the normal path and on every exception path.
			httpclient.getConnectionManager().shutdown();
		}

	}

	/**
	 * 成功后需要执行的内容
	 */

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		// No result check happens here; callers decide from code and PB_GOODS_LIST.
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
