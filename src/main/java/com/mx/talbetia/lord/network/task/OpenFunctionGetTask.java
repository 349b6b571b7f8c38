/*
 * Sends a JSON body to a caller-supplied address and translates the reply's code field into the
 * code field. On success it keeps any "result" value as text in PUBLIC_STR. getData builds a fresh
 * client, posts, parses the reply into a map, and walks a chain of comparisons that recognises
 * 1000 to 1008 and 1055 to 1057. Transport errors set exceptionType before being rethrown, an
 * empty reply throws with a localised message, and the client is shut down afterwards. Callers
 * read code, PUBLIC_STR and getExceptionType once the task has run.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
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

/** 通用接口请求（地址由调用方传入） */
public class OpenFunctionGetTask extends UtilityTask {

	public final static String TAG = "OpenFunctionGetTask";
	public static int networkStatus = 404;
	public String resultString;

	private String exceptionType = "other";
	/**
	 * Left unchanged for any code outside the recognised set, so on a fresh task an unknown code
	 * such as 1010 reads back as 0.
	 */
	public int code = 0;
	/**
	 * Only the five-argument constructor fills this; with the other two it stays empty unless the
	 * public field is assigned before getData.
	 */
	public String URL = "";
	public String json;
	/**
	 * Filled only on code 1000 with a non-null, non-empty "result"; otherwise it keeps its
	 * previous value, null on a fresh task.
	 */
	public String PUBLIC_STR = null;

	/**
	 * Leaves both json and URL unset.
	 */
	public OpenFunctionGetTask(String predialogMessage, Context context) {
		super(predialogMessage, context);
	}

	public OpenFunctionGetTask(String predialogMessage, Context context,
			ViewGroup nowGroup, String json, String URL) {
		super(predialogMessage, context, nowGroup);
		this.json = json;
		this.URL = URL;
	}

	public OpenFunctionGetTask(String predialogMessage, Context context,
			String json) {
		super(predialogMessage, context);
		this.json = json;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void getData() throws Exception {
		// Built before the try, so failures while preparing the request escape without updating
		// exceptionType.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		httppost.setEntity(new StringEntity(this.json, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			if (resultString == null || resultString.equals("")) {
				// The message comes from the failed_to_get string resource, so this path needs the
				// base class's context to be set.
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					});

			// Each branch re-reads the code through its string form, so 1003.0 or "1003" both
			// match 1003. A non-numeric code throws NumberFormatException on this first comparison
			// and is rethrown with exceptionType still "other".
			if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1000) {
				code = 1000;
				if (resultMap.get("result") != null
						&& !resultMap.get("result").equals("")) {
					// Stores the value's toString(), so a nested object or array is kept in
					// whatever string form the parsed value produces rather than as the original
					// JSON text.
					PUBLIC_STR = resultMap.get("result").toString();
				}

			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1001) {
				code = 1001;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1002) {
				code = 1002;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1003) {
				code = 1003;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1004) {
				code = 1004;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1005) {
				code = 1005;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1006) {
				code = 1006;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1007) {
				code = 1007;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1008) {
				code = 1008;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1055) {
				code = 1055;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1056) {
				code = 1056;
			} else if (resultMap != null
					&& !resultMap.equals("")
					&& resultMap.get("code") != null
					&& !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString())
							.intValue() == 1057) {
				code = 1057;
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
			// Always runs, so the client created for this call is released whether the request
			// succeeded or threw.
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
