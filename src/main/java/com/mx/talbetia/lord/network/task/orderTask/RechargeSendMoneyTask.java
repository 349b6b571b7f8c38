/*
 * Posts the caller's JSON to HttpURL.HTTP_ONEYUAN, the endpoint PBCheckOrderTask also uses, and
 * reads the reply's result as a list of maps into RSend_MAP. A reply code of 1000, 1001, 1002 or
 * 1003 is copied into code, and only with 1000 is the list taken. Connect timeouts and socket
 * errors mark exceptionType as "socketException" before being rethrown. The state callbacks
 * forward to TaskCallback, so callers inspect code and RSend_MAP afterwards.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 *
 * @Description 充值赠送金额列表
 *
 */
public class RechargeSendMoneyTask extends UtilityTask {
	/**
	 * Holds the same text as PBCheckOrderTask.TAG.
	 */
	public static final String TAG = "PBCheckOrderTask";
	public String URL = HttpURL.HTTP_ONEYUAN;
	public String json;
	private String exceptionType = "other";
	public String resultString;
	/**
	 * Set only for reply codes 1000 to 1003; any other code leaves it as before, 0 on a new
	 * instance.
	 */
	public int code;
	/**
	 * Filled only by a 1000 reply with a non-empty result; in every other case its earlier
	 * contents stay.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> RSend_MAP = null;
	
	/**
	 * 
	 * @param preDialogMessage
	 * @param context
	 */
	public RechargeSendMoneyTask(String preDialogMessage, Context context) {
		// json stays null with this constructor and must be set before getData.
		super(preDialogMessage, context);
	}

	/**
	 * 
	 * @param json
	 * @param preDialogMessage
	 * @param context
	 */
	public RechargeSendMoneyTask(String preDialogMessage, Context context, String json) {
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
	public RechargeSendMoneyTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view);
		this.json = json;
	}

	@Override
	public void getData() throws Exception {
		// Built before the try so the finally block can shut it down.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		post.setEntity(entity);
		HttpResponse response;
		try {
			response = httpclient.execute(post);
			String resultString = EntityUtils.toString(response.getEntity());
			if (resultString == null || resultString.equals("")) {
				// Thrown inside the try, so the generic catch rethrows it and exceptionType stays
				// "other".
				throw new Exception(context.getResources().getString(R.string.failed_to_get));
			} else {
				// The code is compared after Double.valueOf on its text. For example, "1001.0"
				// becomes 1001.0 and intValue 1001, which matches the second branch.
				HashMap<String, Object> result = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// 状态
				if (result != null && result.get("code") != null && !result.get("code").equals("")
						&& ((Double) Double.valueOf(result.get("code").toString())).intValue() == 1000) {
					code = 1000;
					if (result.get("result") != null && !result.get("result").equals("")) {
						// Because of erasure, only the ArrayList type is checked here; each
						// element's map type is checked only when an element is later cast or
						// used.
						ArrayList<LinkedHashTreeMap<String, Object>> cODE = (ArrayList<LinkedHashTreeMap<String, Object>>) result
								.get("result");
						RSend_MAP = cODE;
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
			// Marks the failure as a network error, then rethrows so the caller's error path still
			// runs.
			exceptionType = "socketException";
			throw cte;
		} catch (SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			// Releases this call's client after success or failure.
			httpclient.getConnectionManager().shutdown();
		}
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		// Signals success only; the list and code stay on the task for the caller to read.
		taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

}
