/*
 * Posts a JSON string to a URL and parses the reply for the payment flow. getData sends the body
 * through a client built with two 15000 ms limits and reads the reply into a map. It leaves its
 * outcome in the public fields code and result_map for the caller's callback to read. onStateError
 * and onStateFinish forward the task's end states to onFailed and onSucceed of the given
 * TaskCallback.
 */
package com.mx.talbetia.sdk.wxpay;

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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class WXPayOidTask extends UtilityTask{
	public final static String TAG = "WXPayOidTask";
	/**
	 * Stays other unless getData fails with a connect timeout or a socket error, which set it to
	 * socketException.
	 */
	private String exceptionType = "other";
	public static int networkStatus = 404;
	public String URL;
	/**
	 * 0 until getData parses a reply, then 1000 for a reply whose code is 1000 and 1001 for any
	 * other parsed reply.
	 */
	public int code = 0;
	public String json;
	public String resultString;
	public LinkedHashTreeMap<String, String> result_map = null;
	public WXPayOidTask(String city, Context con) {
		super(city, con);
	}
	public WXPayOidTask(String city,Context con,String json,String httpurl) {
		super(city, con);
		this.json = json;
		this.URL = httpurl;
	}
	public WXPayOidTask(String city, Context con, ViewGroup container,String json) {
		super(city, con, container);
		this.json = json;
	}
	public String getExceptionType() {
		return exceptionType;
	}
	@Override
	public void getData() throws Exception {
			MyHttpclient myHttpclient = new MyHttpclient();
			HttpClient httpclient = myHttpclient.getHttpClient(15000,15000);
			HttpPost httpPost = new HttpPost(URL);
			// The body is sent as UTF-8 text.
			StringEntity resEntity = new StringEntity(json, "UTF-8");
			httpPost.setEntity(resEntity);
			HttpResponse response = null;
			try {
				response = httpclient.execute(httpPost);
				String resultString = EntityUtils.toString(response.getEntity());
				// An empty or missing body is raised as an exception carrying the failed_to_get
				// message instead of being parsed.
				if (resultString != null && !resultString.equals("")) {
					HashMap<String, Object> result = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
					});
					// JSON numbers can come back as doubles, so the code is read through its
					// string form: 1000 and 1000.0 both give intValue 1000.
					if(result.get("code")!=null&&!result.get("code").equals("")&&Double.valueOf(result.get("code").toString()).intValue()==1000){
						code= 1000;
						result_map = (LinkedHashTreeMap<String, String>) result.get("result");
					}else{
						code = 1001;
					}
				} else {
					throw new Exception(context.getResources().getString(
							R.string.failed_to_get));
				}
			} catch (ConnectTimeoutException e) {
				// Timeouts and socket errors are marked before being rethrown, so callers can tell
				// network failures apart through getExceptionType.
				exceptionType = "socketException";
				throw e;
			} catch (SocketException e) {
				exceptionType = "socketException";
				throw e;
			} catch (Exception e) {
			throw e;
		} finally {
			// Runs on every path, including rethrown errors, so each call closes its client's
			// connections.
			httpclient.getConnectionManager().shutdown();
		}
	  }
	
	@Override
	public void onPreStart() {
		}

		@Override
		public void onStateError(TaskCallback taskCallBack) {
			taskCallBack.onFailed();
			
		}

		@Override
		public void onStateFinish(TaskCallback taskCallBack) {
			taskCallBack.onSucceed();
		}
}
