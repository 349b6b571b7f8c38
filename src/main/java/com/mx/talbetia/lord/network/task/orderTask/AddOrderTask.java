/*
 * Places an order by posting a JSON string and copies the outcome of the reply into public fields
 * instead of failing on server codes. getData parses the reply into a map and maps code 1000,
 * 1001, 1002, 1005, 1006 or 1007 onto the code field. Code 1000 also fills ordercode, sum and oid,
 * and 1005 fills name from the nested result object. No server code throws; exceptions come only
 * from an empty or malformed reply or from the network, with timeouts and socket errors marking
 * exceptionType first. Callers therefore read code after the task finishes to decide what
 * happened.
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

public class AddOrderTask extends UtilityTask {

	public static final String TAG = "GetEventListTask";

	public static int networkStatus = 404;

	public String URL = HttpURL.HTTP_LOGIN6;

	public String json;

	/**
	 * Stays 0, or keeps an earlier run's value, when the reply has no code or one outside the
	 * handled set.
	 */
	public int code = 0;

	public String resultString;

	private String exceptionType = "other";

	/**
	 * ordercode, sum and oid are written only on code 1000 and name only on 1005; none of them is
	 * cleared between runs.
	 */
	public String ordercode = "";

	public String sum = "";

	public String oid = "";

	public String name = "";

	/**
	 * 构造函数
	 * 
	 * @param preDialogMessage
	 *            加载框显示的信息
	 * @param context
	 *            传入的context
	 */

	public AddOrderTask(String preDialogMessage, Context context) {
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

	public AddOrderTask(String preDialogMessage, Context context, ViewGroup root, String json) {
		super(preDialogMessage, context, root);
		this.json = json;
	}

	public AddOrderTask(String preDialogMessage, Context context, String json) {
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
				throw new Exception("执行未能得到正常的结果");
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});
			// Unlike the collection tasks, a null parsed map is checked here, so it skips every
			// branch and getData returns normally. On code 1000, ordercode, sum and oid must all
			// be present, since calling toString on a missing one throws NullPointerException.
			if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
				ordercode = resultMap.get("ordercode").toString();
				sum = resultMap.get("sum").toString();
				oid = resultMap.get("oid").toString();
			} else if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1002) {
				code = 1002;
			} else if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").toString().equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
				code = 1001;
			} else if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1005) {
				code = 1005;
				// For 1005, result must be a LinkedHashTreeMap or the cast throws
				// ClassCastException; a missing result, or a missing or empty name, leaves name at
				// its previous value.
				LinkedHashTreeMap<String, String> resultString2 = null;
				if (resultMap.get("result") != null && !resultMap.get("result").equals("")) {
					resultString2 = (LinkedHashTreeMap<String, String>) resultMap.get("result");
					if (resultString2 != null && !resultString2.equals("")) {
						if (resultString2.get("name") != null && !resultString2.get("name").equals("")) {
							name = resultString2.get("name");
						}
					}
				}
			} else if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1006) {
				code = 1006;
			} else if (resultMap != null && resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1007) {
				code = 1007;
			}
		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is tagged in its own catch because it does not extend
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
