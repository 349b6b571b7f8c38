/*
 * Posts the caller's JSON to HttpURL.HTTP_LOGIN14 and, when the reply code is 1000, stores the
 * reply's result object in PAY_PRIVATE_DATA. Any other code, or an empty body, ends getData with
 * an exception carrying a fixed message, so a normal return means the map field was refreshed.
 * Connect timeouts and socket errors set exceptionType to "socketException" before being rethrown.
 * The callbacks just forward to TaskCallback.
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
 * @Description 支付秘钥接口
 * 
 */
public class PayPrivateDataTask extends UtilityTask {
	public static final String TAG = "PayPrivateDataTask";
	public String URL = HttpURL.HTTP_LOGIN14;
	public String json;
	private String exceptionType = "other";
	public String resultString;
	/**
	 * Replaced on every 1000 reply and becomes null if that reply has no result entry; it is
	 * untouched when getData throws.
	 */
	public LinkedHashTreeMap<String, String> PAY_PRIVATE_DATA = null;
	/**
	 * Static, so all instances share it; it starts at 404 and getData does not change it.
	 */
	public static int networkStatus = 404;// 网络状态码

	/**
	 * 
	 * @param preDialogMessage
	 * @param context
	 */
	public PayPrivateDataTask(String preDialogMessage, Context context) {
		// json stays null here and must be set before getData runs.
		super(preDialogMessage, context);
	}

	/**
	 * 
	 * @param json
	 * @param preDialogMessage
	 * @param context
	 */
	public PayPrivateDataTask(String preDialogMessage, Context context, String json) {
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
	public PayPrivateDataTask(String preDialogMessage, Context context, ViewGroup view, String json) {
		super(preDialogMessage, context, view);
		this.json = json;
	}

	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		post.setEntity(entity);
		HttpResponse response;
		try {
			response = httpclient.execute(post);
			String resultString = EntityUtils.toString(response.getEntity());
			// An empty body is treated as a failure rather than parsed.
			if (resultString == null || resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			} else {
				// The code is compared through its text, so 1000.0 gives intValue 1000. A missing,
				// empty or different code goes to the throwing else branch, while a non-numeric
				// one throws NumberFormatException.
				HashMap<String, Object> result = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// 状态
				if (result.get("code") != null && (!result.get("code").equals(""))
						&& ((Double) Double.valueOf(result.get("code").toString())).intValue() == 1000) {
					// Unchecked cast: only the map class is checked at runtime, so a value that is
					// not a string fails later, when it is read as a String.
					LinkedHashTreeMap<String, String> payPrivateMAP = (LinkedHashTreeMap<String, String>) result
							.get("result");
					PAY_PRIVATE_DATA = payPrivateMAP;
				} else {
					// Leaves PAY_PRIVATE_DATA as it was and exceptionType as "other", since the
					// generic catch rethrows without tagging.
					throw new Exception("执行未能得到正常的结果");
				}
			}
		} catch (ConnectTimeoutException cte) {
			// Tags the network failure, then rethrows the same exception.
			exceptionType = "socketException";
			throw cte;
		} catch (SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			// Releases the per-call client whether the request succeeded or threw.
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
		// Signals success only; callers read PAY_PRIVATE_DATA themselves.
		taskCallBack.onSucceed();		
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();		
	}

}
