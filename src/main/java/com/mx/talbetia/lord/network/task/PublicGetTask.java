/*
 * Posts a JSON body to a caller-supplied URL and records the server's numeric reply code, which
 * the caller reads after the task ends. It plugs into UtilityTask: the base class shows the
 * loading UI and runs getData on a worker thread. It then calls onStateFinish or onStateError,
 * which forward to the TaskCallback's onSucceed or onFailed. Any exception thrown by getData makes
 * the run a failure. A reply whose code matches none of the listed values still counts as success,
 * with code left at 0.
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

/**
 * 公共获取接口的实现线程类
 */
public class PublicGetTask extends UtilityTask {
	public static final String TAG="PublicGetListTask";
	public static  int networkStatus = 404;
	/**
	 * Stays "other" unless the request fails with a connect timeout or a SocketException, so
	 * callers can tell network trouble apart from bad replies.
	 */
	private String exceptionType = "other";
	/**
	 * Holds the matched reply code (1000, 1001, 1055, 1056 or 1057) after getData returns; it
	 * stays 0 for any other code or a missing one.
	 */
	public int code = 0;
	// 服务器地址
	public String URL = "";
	// 发送报文
	public String json;
	
	public String resultString;
	
	/**
	 * Leaves URL empty and json null, so both public fields must be assigned before execute.
	 */
	public PublicGetTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public PublicGetTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public PublicGetTask(String preDialogMessage, Context context, ViewGroup view, String json, String URL) {
		super(preDialogMessage, context, view);
		this.json = json;
		this.URL = URL;

	}

	public String getExceptionType() {
		return exceptionType;
	}
	
	@Override
	public void onPreStart() {
	}
	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httpPost = new HttpPost(URL);
		// The entity is built before the try, so the finally shutdown covers only the request and
		// the parsing.
		StringEntity entity = new StringEntity(json, "UTF-8");
		httpPost.setEntity(entity);
		try {
			HttpResponse response = httpclient.execute(httpPost);
			String resultString = EntityUtils.toString(response.getEntity());
			// An empty body fails the task, with the localized failed_to_get text as the exception
			// message.
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
			});
			// The code is parsed through its string form, so a numeric 1000.0 and the text "1000"
			// both become 1000. A non-numeric code throws NumberFormatException and fails the
			// task.
			if (resultMap != null && !resultMap.equals("")
					&& resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
					if (resultMap.get("result") != null && !resultMap.get("result").equals("")) {
					}
			}
			else if (resultMap != null && !resultMap.equals("") && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
				code = 1001;
			} 
			else if (resultMap != null && !resultMap.equals("") && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1055) {
				code = 1055;
			} 
			else if (resultMap != null && !resultMap.equals("") && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1056) {
				code = 1056;
			} 
			else if (resultMap != null && !resultMap.equals("") && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1057) {
				code = 1057;
			}
		} catch (ConnectTimeoutException cte) {
			// The exception is rethrown after tagging, so doInBackground still records the run as
			// failed.
			exceptionType = "socketException";
			throw cte;
		} catch (SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception ex) {
			throw ex;
		} finally {
			// Each call builds its own client, so shutting down its connection manager here
			// releases its connections on both success and failure.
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

}
