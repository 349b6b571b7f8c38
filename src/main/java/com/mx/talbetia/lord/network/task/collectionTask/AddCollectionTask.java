/*
 * Posts a caller-supplied JSON string to a fixed endpoint and judges the reply, as a UtilityTask
 * that reports through a TaskCallback. getData throws when the reply is empty or carries code
 * 1001. It also rethrows connection timeouts and socket errors after storing "socketException" in
 * exceptionType, which getExceptionType returns. onStateFinish and onStateError only forward to
 * onSucceed and onFailed.
 */
package com.mx.talbetia.lord.network.task.collectionTask;

import android.content.Context;
import android.view.ViewGroup;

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

public class AddCollectionTask extends UtilityTask {

	public static final String TAG = "AddCollectionTask";

	public static int networkStatus = 404;

	public String URL = HttpURL.HTTP_LOGIN6;

	public String json;

	public String resultString;

	/**
	 * Starts as "other" and changes only when getData catches a connect timeout or socket error;
	 * nothing resets it, so a reused instance keeps the earlier value.
	 */
	private String exceptionType = "other";

	/**
	 * 构造函数
	 * 
	 * @param preDialogMessage
	 *            加载框显示的信息
	 * @param context
	 *            传入的context
	 */

	public AddCollectionTask(String preDialogMessage, Context context) {
		// json stays null with this constructor, yet getData sends it as the request body, so it
		// must be assigned before the task runs.
		super(preDialogMessage, context);
	}

	/**
	 * 构造函数
	 * 
	 * @param preDialogMessage
	 *            加载框显示的信息
	 * @param context
	 *            传入的context
	 * @param root
	 *            传入的加载所在的viewGroup
	 */

	public AddCollectionTask(String preDialogMessage, Context context, ViewGroup root, String json) {
		super(preDialogMessage, context, root);
		this.json = json;
	}

	public AddCollectionTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {

		// Each run builds its own client and the finally block shuts its connection manager down,
		// so one client is never shared across calls.
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, "UTF-8");
		post.setEntity(entity);
		try {
			// 发出HTTP request
			HttpResponse httpResponse = httpclient.execute(post);
			// 取得HTTP response
			String resultString = EntityUtils.toString(httpResponse.getEntity());
			if (resultString == null || resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}
			// The code is read with Double.valueOf(toString()).intValue(), so a stored 1000.0 or
			// "1000" both count as 1000, and a non-numeric code throws NumberFormatException.
			// Codes 1000 and 1002 do nothing, and neither does any other or missing code, so
			// getData returns normally.
			HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});
			// 只有返回码1001视为失败
			if (resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {
			} else if (resultMap.get("code") != null && !resultMap.get("code").toString().equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1002) {
			} else if (resultMap.get("code") != null && !resultMap.get("code").toString().equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
				throw new Exception("执行未能得到正常的结果");
			}
		} catch (ConnectTimeoutException e) {
			// In Apache HttpClient ConnectTimeoutException is not a SocketException, so it needs
			// its own catch to be tagged.
			exceptionType = "socketException";
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			// 并且无论是否出现异常.最终都要释放请求连接使用的所有资源.
			httpclient.getConnectionManager().shutdown();
		}

	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		taskCallBack.onSucceed();
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

}
