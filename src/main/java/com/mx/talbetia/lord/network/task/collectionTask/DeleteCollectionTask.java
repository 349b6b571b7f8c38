/*
 * Posts a caller-supplied JSON string to a fixed endpoint and treats an empty reply or a reply
 * code of 1001 as failure, as a UtilityTask that reports through a TaskCallback. All the work
 * happens in getData. Network errors are rethrown after recording "socketException" in
 * exceptionType, which getExceptionType exposes. The two state hooks only call the callback's
 * onSucceed or onFailed.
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

public class DeleteCollectionTask extends UtilityTask {

	public static final String TAG = "DeleteCollectionTask";

	public static int networkStatus = 404;

	public String URL = HttpURL.HTTP_LOGIN6;

	public String json;

	public String resultString;

	/**
	 * Holds "other" until a connect timeout or socket error is caught; it is not reset between
	 * runs.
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

	public DeleteCollectionTask(String preDialogMessage, Context context) {
		// No json is set here; assign it before running, because getData posts it as the body.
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

	public DeleteCollectionTask(String preDialogMessage, Context context, ViewGroup root, String json) {
		super(preDialogMessage, context, root);
		this.json = json;
	}

	public DeleteCollectionTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {

		// Built fresh per run and shut down in finally, whether the request succeeds or throws.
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
			// Only 1001 throws: 1000 is an empty branch, and every other code, including 1002 or a
			// missing code, falls through and returns normally. The code is normalised with
			// Double.valueOf(toString()).intValue(), so 1000.0 becomes 1000, while a non-numeric
			// code raises NumberFormatException.
			HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});
			// 只有返回码1001视为失败
			if (resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {
			} else if (resultMap.get("code") != null && !resultMap.get("code").toString().equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
				throw new Exception("执行未能得到正常的结果");
			}
		} catch (ConnectTimeoutException e) {
			// Tagged separately because in Apache HttpClient a ConnectTimeoutException is not a
			// SocketException.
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
