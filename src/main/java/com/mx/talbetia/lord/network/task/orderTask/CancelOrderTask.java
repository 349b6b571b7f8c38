/*
 * Posts a JSON string to one of two endpoints, chosen by a type string set at construction, and
 * records the reply code. getData picks HTTP_LOGIN15 for type "2" or "3" and HTTP_LOGIN6
 * otherwise, then parses the reply. Code 1000 is stored, while code 1001 is stored and then raised
 * as an exception. Empty replies and network errors also throw, with timeouts and socket errors
 * marking exceptionType as "socketException".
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

public class CancelOrderTask extends UtilityTask {

	public static final String TAG = "GetEventListTask";

	public static int networkStatus = 404;

	public String URL = HttpURL.HTTP_LOGIN6;

	public String json;

	/**
	 * An unset int field, so it reads 0 until a run sees code 1000 or 1001, and other codes leave
	 * it unchanged.
	 */
	public int code ;

	public String resultString;

	private String exceptionType = "other";
	
	/**
	 * Only the five-argument constructor changes this; the other constructors keep "1", which
	 * selects HTTP_LOGIN6. Passing null makes getData throw NullPointerException at its first
	 * comparison.
	 */
	private String type = "1";

	/**
	 * 构造函数
	 * 
	 * @param preDialogMessage
	 *            加载框显示的信息
	 * @param context
	 *            传入的context
	 */

	public CancelOrderTask(String preDialogMessage, Context context) {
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

	public CancelOrderTask(String preDialogMessage, Context context, ViewGroup root, String json,String type) {
		super(preDialogMessage, context, root);
		this.json = json;
		this.type = type ;
	}

	public CancelOrderTask(String preDialogMessage, Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	@Override
	public void onPreStart() {

	}

	@Override
	public void getData() throws Exception {
		// URL is reassigned on every run, so setting the public URL field before running has no
		// effect; for example type "3" posts to HTTP_LOGIN15 and "5" to HTTP_LOGIN6.
		if(type.equals("2"))
			URL = HttpURL.HTTP_LOGIN15;
		else if(type.equals("3"))
			URL = HttpURL.HTTP_LOGIN15;
		else 
			URL = HttpURL.HTTP_LOGIN6;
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
			if (resultMap.get("code") != null && !resultMap.get("code").equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1000) {
				code = 1000;
			} else if (resultMap.get("code") != null && !resultMap.get("code").toString().equals("")
					&& Double.valueOf(resultMap.get("code").toString()).intValue() == 1001) {
				// code is stored before throwing, so the error path can still read 1001.
				code = 1001;
			 throw new Exception( "执行未能得到正常的结果");
			}
		} catch (ConnectTimeoutException e) {
			// Handled apart from SocketException because ConnectTimeoutException is not one of its
			// subclasses.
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
