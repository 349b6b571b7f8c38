/*
 * Posts a JSON string to the live endpoint and keeps the reply's code and result text for the
 * caller to read. The body is parsed with org.json; a missing or non-numeric code becomes 5000,
 * and a missing result becomes an empty string. Timeout and socket errors mark exceptionType as
 * "socketException" before they are rethrown. The TaskCallback hooks only report success or
 * failure.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.task;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.obdevel.R;

import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetQiniuLiveTask extends UtilityTask {
	/**
	 * Cuts the anonymous class name, such as "...GetQiniuLiveTask$1", at its last '$' to get this
	 * class's full name.
	 */
	public static final String TAG = new Object() {
		public String getClassName() {
			String clazzName = this.getClass().getName();
			return clazzName.substring(0, clazzName.lastIndexOf('$'));
		}
	}.getClassName();
	public static int networkStatus = 404;
	public String URL = "http://live.example/index.php/Mall/Live/index";
	public String json;
	public String resultString;
	public String result=null;
	private String exceptionType = "other";
	public int code = 0;

	public GetQiniuLiveTask(String _preDialogMessage, Context _context) {
		super(_preDialogMessage, _context);
	}

	public GetQiniuLiveTask(String _preDialogMessage, Context _context, ViewGroup _userAuthorizedView, String _json) {
		super(_preDialogMessage, _context, _userAuthorizedView);
		json = _json;
	}
	
	public GetQiniuLiveTask(String _preDialogMessage, Context _context,  String _json) {
		super(_preDialogMessage, _context);
		json = _json;
	}

	public String getExceptionType() {
		return exceptionType;
	}


	@Override
	public void getData() throws Exception {
		// A new client is made for each call, and the finally block shuts its connection manager
		// down whatever the outcome.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);

		HttpPost post = new HttpPost(URL);
		StringEntity stringEntity = new StringEntity(json, "UTF-8");
		post.setEntity(stringEntity);

		try {

			HttpResponse response = httpclient.execute(post);

			String resultString = EntityUtils.toString(response.getEntity());
			// An empty reply is turned into an exception with the localized failed_to_get message.
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(R.string.failed_to_get));
			} else {
				JSONObject jso = new JSONObject(resultString);
				// The fallback here is 5000, where GetQiniuLiveMainTask uses 1001.
				code = jso.optInt("code", 5000);
				result = jso.optString("result");

			}

		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is an InterruptedIOException rather than a SocketException,
			// so it is caught separately to get the same marker.
			exceptionType = "socketException";
			throw e;
		} catch (java.net.SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void onStateFinish(TaskCallback _taskCallBack) {
		_taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback _taskCallBack) {

		_taskCallBack.onFailed();
	}

}
