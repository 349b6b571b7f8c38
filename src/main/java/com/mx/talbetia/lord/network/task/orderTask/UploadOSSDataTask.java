/*
 * Posts the caller's JSON to HttpURL.HTTP_LOGIN22 and accepts only two reply codes, 1000 and 1001,
 * which are copied into code. An empty body or any other code makes getData throw with the
 * failed_to_get string resource, so a normal return means code holds one of those two values.
 * Connect timeouts and socket errors set exceptionType to "socketException" before being rethrown.
 * The callbacks forward to TaskCallback.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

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
 * @Description 上传OSS数据接口（钱包）
 * 
 */
public class UploadOSSDataTask extends UtilityTask {
	public static final String TAG = "UploadOSSDataTask";
	public String URL = HttpURL.HTTP_LOGIN22;
	public String json;
	private String exceptionType = "other";
	public String resultString;
	/**
	 * Keeps its previous value when getData throws, so it is only meaningful after a successful
	 * run.
	 */
	public int code;
	/**
	 * Static and shared by all instances; it starts at 404 and getData leaves it alone.
	 */
	public static int networkStatus = 404;// 网络状态码

	/**
	 * 
	 * @param preDialogMessage
	 * @param context
	 */
	public UploadOSSDataTask(String preDialogMessage, Context context) {
		// json stays null here and must be assigned before getData.
		super(preDialogMessage, context);
	}

	/**
	 * 
	 * @param json
	 * @param preDialogMessage
	 * @param context
	 */
	public UploadOSSDataTask(String preDialogMessage, Context context, String json) {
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
	public UploadOSSDataTask(String preDialogMessage, Context context, ViewGroup view,
			String json) {
		super(preDialogMessage, context, view);
		this.json = json;
	}

	@Override
	public void getData() throws Exception {
		// A fresh client per call, created outside the try so the finally block can release it.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		post.setEntity(entity);
		HttpResponse response;
		try {
			response = httpclient.execute(post);
			String resultString = EntityUtils.toString(response.getEntity());
			if (resultString == null || resultString.equals("")) {
				// Needs a usable context to look up the message resource.
				throw new Exception(context.getResources().getString(R.string.failed_to_get));
			} else {
				HashMap<String, Object> result = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// A code of 1000.0 parses to 1000. A code of 1002, a missing code or a null parse
				// result reaches the throwing else branch, and a non-numeric code throws
				// NumberFormatException.
				if (result != null && result.get("code") != null && !result.get("code").equals("")
						&& ((Double) Double.valueOf(result.get("code").toString())).intValue() == 1000) {
					code = 1000;
				} else if (result != null && result.get("code") != null && !result.get("code").equals("")
						&& ((Double) Double.valueOf(result.get("code").toString())).intValue() == 1001) {
					code = 1001;
				} else {
					// Reuses the empty-body message. exceptionType stays "other" because the
					// generic catch rethrows without tagging.
					throw new Exception(context.getResources().getString(R.string.failed_to_get));
				}
			}
		} catch (ConnectTimeoutException cte) {
			// Tags the network failure, then rethrows the original exception.
			exceptionType = "socketException";
			throw cte;
		} catch (SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			// Shuts down the connection manager whether the upload succeeded or failed.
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
		// Reports success only; callers read code to tell 1000 from 1001.
		taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

}
