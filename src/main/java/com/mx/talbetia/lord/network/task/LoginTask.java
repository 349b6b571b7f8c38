/*
 * Posts the JSON body to HttpURL.HTTP_MALL and stores the reply's "result" map as the shared
 * static Database.USER_MAP. Code 1000 with a non-empty result installs the new map. Code 1000
 * without a result, or code 1001, clears the existing map and sets code to 1001. Any other reply
 * clears the map and throws. Once a reply has been parsed into a map, the previous map's contents
 * are emptied on every branch, replaced only in the first case. Network errors are tagged in
 * exceptionType and rethrown.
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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class LoginTask extends UtilityTask {

	public static final String TAG = LoginTask.class.getSimpleName();
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_MALL;
	public String json;
	public String resultString;
	private String exceptionType = "other";
	public int code = 0;
	public Context context;

	public String getExceptionType() {
		return exceptionType;
	}

	public LoginTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public LoginTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public LoginTask(String preDialogMessage, Context context,
			ViewGroup viewGroup, String json) {
		super(preDialogMessage, context, viewGroup);
		this.json = json;
		this.context = context;
	}

	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpclient = new MyHttpclient();
		// Passes 30000 for both values where the other tasks pass 15000.
		HttpClient httpclient = myHttpclient.getHttpClient(30000, 30000);
		HttpPost httppost = new HttpPost(URL);
		StringEntity s = new StringEntity(json, "UTF-8");
		httppost.setEntity(s);

		try {
			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			// 执行如果没有得到正常结果
			if (resultString == null || resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}

			HashMap<String, Object> resultMap = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					});
			// A numeric code parsed as a double, such as 1000.0, is reduced by Double.valueOf and
			// intValue to 1000 before comparing.
			if (resultMap != null
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1000) {
				// The result is installed only when present and not an empty string.
				if (resultMap.get("result") != null
						&& !resultMap.get("result").equals("")) {
					LinkedHashTreeMap<String, String> map = (LinkedHashTreeMap<String, String>) resultMap
							.get("result");
					code = 1000;
					if (Database.USER_MAP == null) {
						Database.USER_MAP = map;
					} else {
						// Clearing the old map before swapping the reference means any code still
						// holding the old object sees it empty rather than the previous user's
						// entries.
						Database.USER_MAP.clear();
						Database.USER_MAP = map;
					}
				} else {
					// A 1000 reply with no usable result is reported as 1001, and the old map is
					// emptied.
					code = 1001;
					if (Database.USER_MAP != null)
						Database.USER_MAP.clear();

				}
			}

			else if (resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1001) {
				code = 1001;
				if (Database.USER_MAP != null) {
					Database.USER_MAP.clear();
				}
			} else {
				// For any other reply, for example code 2000 or no code, the map is emptied and an
				// exception is thrown, leaving code at its earlier value, which is 0 on a fresh
				// task.
				if (Database.USER_MAP != null)
					Database.USER_MAP.clear();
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
			// Releases the per-call client's connections on the normal path and on every exception
			// path.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 成功后需要执行的内容
	 */
	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		// Callers decide from code and Database.USER_MAP whether the login data was installed.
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
