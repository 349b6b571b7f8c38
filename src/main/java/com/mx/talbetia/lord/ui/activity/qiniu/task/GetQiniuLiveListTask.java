/*
 * Posts a JSON string to a fixed live-list endpoint and, when the reply's code is 1000, keeps the
 * reply's result list in link_map for the caller to read. getData builds the request, parses the
 * body through JsonHelper into a map and records code; on a connection failure it sets
 * exceptionType and rethrows. onStateFinish and onStateError only forward to the TaskCallback's
 * onSucceed or onFailed, so callers read code, link_map and getExceptionType() from the task
 * itself afterward.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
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
 * 获取直播列表
 * 
 */
public class GetQiniuLiveListTask extends UtilityTask {
	/**
	 * The anonymous class's name is this class's name plus a suffix such as "$1", so cutting at
	 * the last '$' turns "...GetQiniuLiveListTask$1" into the fully qualified name of this class.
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
	public ArrayList<LinkedHashTreeMap<String, String>> link_map = null;
	/**
	 * Stays "other" unless a connect timeout or socket error is caught in getData, which sets
	 * "socketException".
	 */
	private String exceptionType = "other";
	public int code = 0;

	public GetQiniuLiveListTask(String _preDialogMessage, Context _context) {
		super(_preDialogMessage, _context);
	}

	public GetQiniuLiveListTask(String _preDialogMessage, Context _context, ViewGroup _userAuthorizedView, String _json) {
		super(_preDialogMessage, _context, _userAuthorizedView);
		json = _json;
	}
	
	public GetQiniuLiveListTask(String _preDialogMessage, Context _context,  String _json) {
		super(_preDialogMessage, _context);
		json = _json;
	}
	
	public String getExceptionType() {
		return exceptionType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);

		HttpPost post = new HttpPost(URL);

		StringEntity stringEntity = new StringEntity(json, "UTF-8");
		post.setEntity(stringEntity);

		try {

			HttpResponse response = httpclient.execute(post);

			String resultString = EntityUtils.toString(response.getEntity());

			if (resultString == null || resultString.equals("")) {
				// An empty reply fails with the localized failed_to_get text, and exceptionType
				// stays "other".
				throw new Exception(context.getResources().getString(R.string.failed_to_get));
			} else {
				HashMap<String, Object> result = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
				// The code is read through toString and Double, so both a number printed as 1000.0
				// and the text "1000" become 1000; if code is absent or empty, neither branch
				// changes it and a new task keeps 0.
				if (result != null && result.get("code") != null && !result.get("code").equals("")&&Double.valueOf(result.get("code").toString()).intValue() == 1000) {

					code = 1000;
					if (result.get("result") != null && !result.get("result").equals("")) {
						// The cast is unchecked: it only requires result to be an ArrayList, and
						// the element types are not checked here.
						link_map=(ArrayList<LinkedHashTreeMap<String, String>>) result.get("result");
					}
				} else {
					// Any other code is stored so the caller can see it, and link_map is not set
					// in that case.
					if (result != null && result.get("code") != null && !result.get("code").equals("")) {
						code=Double.valueOf(result.get("code").toString()).intValue();
					}
				}

			}

		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			throw e;
		} catch (java.net.SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs after success and after every caught error, so each call shuts down the client
			// it created.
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
