/*
 * Posts a caller-supplied JSON string to HttpURL.HTTP_ONEYUAN and turns the reply into the public
 * code field and, on status 1000, the CHECK_ORDER_MAP result object. A caller builds the task with
 * json and getData sends the request and parses the reply. Afterwards the caller reads code,
 * CHECK_ORDER_MAP and getExceptionType. Connect timeouts and socket errors are tagged
 * "socketException" before being rethrown, other failures keep "other", and the state callbacks
 * only forward to TaskCallback.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.obdevel.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 *
 * @Description 佰充购买查看是否有订单
 *
 */
public class PBCheckOrderTask extends UtilityTask {
	public static final String TAG = "PBCheckOrderTask";
	public String URL = HttpURL.HTTP_ONEYUAN;
	public String json;
	/**
	 * Starts as "other", and getData switches it to "socketException" only for connect timeouts
	 * and socket errors. Nothing resets it, so a reused instance keeps the last tag.
	 */
	private String exceptionType = "other";
	public String resultString;
	/**
	 * Holds 1000, 1001, 1002 or 1003 after a reply carrying one of those codes; any other code
	 * leaves the previous value, which is 0 on a new instance.
	 */
	public int code;
	/**
	 * Set only when the reply code is 1000 and a non-empty result is present; otherwise it keeps
	 * its earlier value, null on a new instance.
	 */
	public LinkedHashTreeMap<String, Object> CHECK_ORDER_MAP = null;
	
	/**
	 * 
	 * @param preDialogMessage
	 * @param context
	 */
	public PBCheckOrderTask(String preDialogMessage, Context context) {
		// Leaves json null, so json must be assigned before getData builds the request body from
		// it.
		super(preDialogMessage, context);
	}

	/**
	 * 
	 * @param json
	 * @param preDialogMessage
	 * @param context
	 */
	public PBCheckOrderTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	/**
	 * 
	 * @param json
	 * @param preDialogMessage
	 * @param context
	 * @param view
	 */
	public PBCheckOrderTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view);
		this.json = json;
	}

	@Override
	public void getData() throws Exception {
		// Created before the try so that the finally block can reach it on every exit path.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		post.setEntity(entity);
		HttpResponse response;
		try {
			response = httpclient.execute(post);
			// The body is held in a local variable; the public resultString field is not assigned
			// here.
			String resultString = EntityUtils.toString(response.getEntity());
			if (resultString == null || resultString.equals("")) {
				// Thrown inside the try, so the generic catch rethrows it unchanged and
				// exceptionType stays "other".
				throw new Exception(context.getResources().getString(R.string.failed_to_get));
			} else {
				// The code is read through its string form, so a parsed 1000.0 gives Double 1000.0
				// and intValue 1000. A non-numeric code makes Double.valueOf throw
				// NumberFormatException.
				HashMap<String, Object> result = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// 状态
				if (result != null && result.get("code") != null && !result.get("code").equals("")
						&& ((Double) Double.valueOf(result.get("code").toString())).intValue() == 1000) {
					code = 1000;
					if (result.get("result") != null && !result.get("result").equals("")) {
						// The cast assumes the result entry is a LinkedHashTreeMap; any other
						// type, such as a list, throws ClassCastException.
						LinkedHashTreeMap<String, Object> cODE = (LinkedHashTreeMap<String, Object>) result
								.get("result");
						CHECK_ORDER_MAP = cODE;
					}
				} else if (result.get("code") != null && (!result.get("code").toString().equals(""))
						&& ((Double) Double.valueOf(result.get("code").toString())).intValue() == 1001) {
					code = 1001;
				} else if (result.get("code") != null && (!result.get("code").toString().equals(""))
						&& ((Double) Double.valueOf(result.get("code").toString())).intValue() == 1002) {
					code = 1002;
				} else if (result.get("code") != null && (!result.get("code").toString().equals(""))
						&& ((Double) Double.valueOf(result.get("code").toString())).intValue() == 1003) {
					code = 1003;
				}
			}
		} catch (ConnectTimeoutException cte) {
			// Tags the failure for getExceptionType, then rethrows so the caller still sees the
			// original exception.
			exceptionType = "socketException";
			throw cte;
		} catch (SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs after success and failure alike, releasing the client created for this call.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Read after a failure to tell network errors ("socketException") from all others ("other").
	 */
	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		// Reports success only; the parsed outcome is read from code and CHECK_ORDER_MAP, not
		// passed to the callback.
		taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

}
