/*
 * Requests a single data object from HttpURL.HTTP_ONEYUAN and exposes it through RadioData_LIST.
 * getData posts the JSON body and requires a non-empty reply. It treats code 1000 as success and
 * copies the reply's "result" object; every other outcome with a parsed reply is folded into code
 * 1001. Connection errors set exceptionType and are rethrown, the client is shut down afterwards,
 * and the callbacks only forward to onSucceed or onFailed.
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

public class PanicBuyDataRadioTask extends UtilityTask {
	public final static String TAG = "PayWayTask";
	public static int networkStatus = 404;
	public String resultString;
	public String URL = HttpURL.HTTP_ONEYUAN;
	public String json;
	/**
	 * Holds the "result" object from the last successful reply; it keeps its previous value when
	 * the server returns anything but 1000.
	 */
	public LinkedHashTreeMap<String, Object> RadioData_LIST = null;
	public int code = 0;
	private String exceptionType = "other";

	public PanicBuyDataRadioTask(String predialogMessage, Context context) {
		super(predialogMessage, context);
	}

	public PanicBuyDataRadioTask(String predialogMessage, Context context,
			ViewGroup nowGroup, String json) {
		super(predialogMessage, context, nowGroup);
		this.json = json;
	}

	public PanicBuyDataRadioTask(String predialogMessage, Context context,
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
				// An empty reply throws with the failed_to_get resource text instead of setting
				// code.
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					});

			// Any reply that parses but lacks code 1000, including a null map or a missing code,
			// ends with code 1001; a non-numeric code instead throws NumberFormatException.
			if (resultMap != null && resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1000) {// 成功
				// code is set before the cast below, so if "result" is not a LinkedHashTreeMap the
				// resulting ClassCastException is rethrown while code already reads 1000. A
				// missing "result" stores null.
				code = 1000;	
				RadioData_LIST = (LinkedHashTreeMap<String, Object>) resultMap
						.get("result");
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
