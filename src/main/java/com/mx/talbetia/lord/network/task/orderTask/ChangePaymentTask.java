/*
 * Posts a JSON string to a payment endpoint and reduces the reply to one of three codes. The
 * endpoint is HTTP_LOGIN28 unless a URL is passed to the five-argument constructor. getData stores
 * 1000 or 1009 when the reply says so and 1001 for anything else, without throwing on any code. An
 * empty reply throws with a localized message from the app's resources, and timeouts and socket
 * errors set exceptionType to "socketException" before being rethrown.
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

public class ChangePaymentTask extends UtilityTask {

	public static final String TAG = "PayWayTask";

	public static int networkStatus = 404;

	/**
	 * Default target; the five-argument constructor replaces it, and getData uses whatever value
	 * is here when it runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN28;

	public String json;

	public String resultString;

	public int code = 0;

	private String exceptionType = "other";

	/**
	 * 构造函数
	 * 
	 * @param preDialogMessage
	 *            加载框显示的信息
	 * @param context
	 *            传入的context
	 */

	public ChangePaymentTask(String preDialogMessage, Context context) {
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

	public ChangePaymentTask(String preDialogMessage, Context context, ViewGroup root, String json, String url) {
		super(preDialogMessage, context, root);
		this.json = json;
		URL = url;
	}

	public ChangePaymentTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {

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
				// Uses the inherited context to look up the failure message, so the task needs a
				// valid context when the reply is empty.
				throw new Exception(context.getResources().getString(R.string.failed_to_get));
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});
			// A null map, a missing code and every unlisted code all land in the else branch as
			// 1001; for example, a reply code of 1003 gives 1001. A non-numeric code instead
			// throws NumberFormatException from Double.valueOf before the else is reached.
			if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
			} else if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1009) {
				code = 1009;
			} else {
				code = 1001;
			}
		} catch (ConnectTimeoutException e) {
			// Kept separate from the SocketException catch since a ConnectTimeoutException is not
			// a SocketException.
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
