/*
 * Posts the caller's JSON to HttpURL.HTTP_LOGIN6, or to a URL passed to the five-argument
 * constructor, and reduces the reply to two outcomes. code becomes 1000 when the reply code is
 * 1000 and 1001 otherwise. Only an empty body, a non-numeric code or a network failure makes
 * getData throw; connect timeouts and socket errors first set exceptionType to "socketException".
 * Callers read code once the task reports success through TaskCallback.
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
 * @Description 判断用户支付密码是否已存在接口（钱包）
 * 
 */
public class PayWayTask extends UtilityTask {
	public static final String TAG = "PayWayTask";
	public String URL = HttpURL.HTTP_LOGIN6;
	public String json;
	private String exceptionType = "other";
	public String resultString;
	/**
	 * 0 until getData parses a reply, then 1000 or 1001.
	 */
	public int code = 0;
	public static int networkStatus = 404;// 网络状态码

	/**
	 * 
	 * @param preDialogMessage
	 * @param context
	 */
	public PayWayTask(String preDialogMessage, Context context) {
		// json stays null here and must be assigned before getData.
		super(preDialogMessage, context);
	}

	/**
	 * 
	 * @param json
	 * @param preDialogMessage
	 * @param context
	 */
	public PayWayTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	/**
	 * 
	 * @param json
	 * @param preDialogMessage
	 * @param context
	 * @param view
	 * @param url
	 */
	public PayWayTask(String preDialogMessage, Context context, ViewGroup view, String json, String url) {
		super(preDialogMessage, context, view);
		this.json = json;
		// Replaces the default endpoint for this instance only.
		this.URL = url;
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
			if (resultString == null || resultString.equals("")) {
				// An empty body throws before code is touched, and exceptionType stays "other".
				throw new Exception("执行未能得到正常的结果");
			} else {
				HashMap<String, Object> result = JsonHelper.fromJson(resultString,
						new TypeToken<HashMap<String, Object>>() {
						});
				// A missing code, an empty code and any other numeric code all fall to 1001; for
				// example, 1002 gives 1001. A code such as "abc" throws NumberFormatException
				// instead.
				if (result.get("code") != null && !result.get("code").equals("")
						&& Double.valueOf(result.get("code").toString()).intValue() == 1000) {
					code = 1000;
				} else {
					code = 1001;
				}
			}
		} catch (ConnectTimeoutException cte) {
			// Tags the network failure for getExceptionType and rethrows it unchanged.
			exceptionType = "socketException";
			throw cte;
		} catch (SocketException se) {
			exceptionType = "socketException";
			throw se;
		} catch (Exception e) {
			throw e;
		} finally {
			// Shuts down the client built for this call on every exit path.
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
		// Reports success without passing code; callers read the field.
		taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

}
