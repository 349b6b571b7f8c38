/*
 * Sends the JSON body in json by POST to HttpURL.HTTP_LOGIN6 and, on a reply code of 1000, keeps
 * the reply's "result" array in ORDER_LIST. getData runs the request, throws on a missing or empty
 * body, parses the reply, and fills the public fields code and ORDER_LIST for callers to read
 * after the task ends. exceptionType tells a timeout or socket failure apart from other failures.
 * The state hooks forward to onSucceed and onFailed.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 订单列表界面类：查询订单
 * 
 */
public class GetOrderListTask extends UtilityTask {

	public static final String TAG = "GetAddressListTask";

	/** 请求的http链接 */
	public String URL;
	/** 网络状态 */
	public static int networkStatus = 404;

	public String resultString;

	private String exceptionType = "other";
	// 异常类型，是超时还是其他异常

	public int code = 0; // 结果状态码

	/**
	 * Replaced wholesale on each code-1000 reply and never appended to. It stays null until the
	 * first such reply.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> ORDER_LIST = null;

	public String json;

	/**
	 * Does not set json, which getData needs as the request body.
	 */
	public GetOrderListTask(String msg, Context context) {
		super(msg, context);
		URL = HttpURL.HTTP_LOGIN6;
	}

	public GetOrderListTask(String msg, Context context, ViewGroup loading,
			String json) {
		super(msg, context, loading);
		URL = HttpURL.HTTP_LOGIN6;
		this.json = json;
	}

	public GetOrderListTask(String msg, Context context, String json) {
		super(msg, context);
		URL = HttpURL.HTTP_LOGIN6;
		this.json = json;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost request = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, HTTP.UTF_8);
		request.setEntity(entity);

		try {
			HttpResponse response = httpclient.execute(request);

			String resultString = EntityUtils.toString(response.getEntity());

			if (resultString == null) {
				// 出现意外，返回结果为空
				throw new Exception("执行未能得到正常的结果");
			}

			// 如果没有任何查询到的数据时，也属于错误，不进行数据的更改
			if (resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}

			Map<String, Object> map = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});

			if (map.get("code") != null && !map.get("code").equals("")) {

				// The code is read through its text and truncated to int, so a numeric 1000 (read
				// as 1000.0) and a string "1000" both match.
				int c = (int) (Double.valueOf(map.get("code").toString())
						.doubleValue());
				if (c == 1000) {
					// A result that is not an ArrayList makes this cast throw ClassCastException,
					// which the generic catch rethrows.
					ArrayList<LinkedHashTreeMap<String, Object>> list = (ArrayList<LinkedHashTreeMap<String, Object>>) map
							.get("result");
					code = 1000;
					ORDER_LIST = list;

				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")) {
					int d = (int) (Double.valueOf(map.get("code").toString())
							.doubleValue());
					if (d == 1001) {
						code = 1001;
					}
				}
			}
		} catch (ConnectTimeoutException e) {
			exceptionType = "socketException";
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			// Shuts the client down whether the request succeeded or threw.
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

	@Override
	public void onPreStart() {
	}
}
