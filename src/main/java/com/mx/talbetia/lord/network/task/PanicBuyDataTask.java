/*
 * Fetches a list from HttpURL.HTTP_ONEYUAN and exposes it through PBData_LIST. getData posts the
 * task's JSON, rejects an empty reply, and on server code 1000 stores the reply's "result" array.
 * Every other parsed outcome becomes code 1001 without touching the list. Connection failures mark
 * exceptionType before being rethrown, and the client is always shut down. onStateFinish and
 * onStateError just forward to the TaskCallback.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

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

public class PanicBuyDataTask extends UtilityTask {

	public final static String TAG = "PayWayTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_ONEYUAN;
	public String json;
	/**
	 * Replaced only on code 1000; null until the first such reply, and null again if that reply
	 * has no "result".
	 */
	public ArrayList<Object> PBData_LIST = null;
	public int code = 0;
	private String exceptionType = "other";

	public PanicBuyDataTask(String predialogMessage, Context context) {
		super(predialogMessage, context);
	}

	public PanicBuyDataTask(String predialogMessage, Context context,
			ViewGroup nowGroup, String json) {
		super(predialogMessage, context, nowGroup);
		this.json = json;
	}

	public PanicBuyDataTask(String predialogMessage, Context context,
			String json) {
		super(predialogMessage, context);
		this.json = json;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		httppost.setEntity(new StringEntity(this.json, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			if (resultString == null || resultString.equals("")) {
				// A null or empty body throws with the failed_to_get resource text, so code keeps
				// its previous value.
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					});

			// The code is compared through Double.valueOf on its string form; for example 1000.0
			// matches, while 1002.0, a missing code or a null map all fall to the else branch and
			// set 1001.
			if (resultMap != null && resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1000) {// 成功
				code = 1000;
				// Only the ArrayList type is checked at run time; a "result" of another type
				// throws ClassCastException after code has already been set to 1000.
				PBData_LIST = (ArrayList<Object>) resultMap.get("result");
			} else {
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

	@Override
	public void onPreStart() {

	}
}
