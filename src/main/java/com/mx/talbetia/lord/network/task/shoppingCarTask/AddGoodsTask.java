/*
 * Adds goods to the shopping cart. getData posts the caller's JSON string to URL and turns the
 * server's reply into either a normal return or an exception. onStateFinish and onStateError only
 * forward to the TaskCallback's onSucceed and onFailed. Connection failures are labelled in
 * exceptionType before being rethrown, and callers read that label through getExceptionType.
 */
package com.mx.talbetia.lord.network.task.shoppingCarTask;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 添加商品
 */
public class AddGoodsTask extends UtilityTask {

	public static int networkStatus = 404;

	/**
	 * Stays "other" unless getData catches a ConnectTimeoutException or a SocketException, which
	 * set it to "socketException".
	 */
	private String exceptionType = "other";

	public static final String TAG = "AddGoodsTask";

	/**
	 * This field is public and not final, so a caller can change the target before getData runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN6;

	/**
	 * This is the request body, sent as UTF-8. The two-argument constructor leaves it null, so it
	 * must be assigned before getData.
	 */
	public String json;

	public String resultString;

	public AddGoodsTask(String spinnerMsg, Context context) {
		super(spinnerMsg, context);
	}

	public AddGoodsTask(String spinnerMsg, Context context, ViewGroup viewGroup,String json) {
		super(spinnerMsg, context, viewGroup);
		this.json = json;
	}
	
	public AddGoodsTask(String spinnerMsg, Context context,String json) {
		super(spinnerMsg, context);
		this.json = json;
		
	}

	public String getExceptionType() {
		return exceptionType;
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
	public void getData() throws Exception {
        // A new client is built on every call and shut down in finally, so each request uses its
        // own connections.
        final HttpClient getClient = new MyHttpclient().getHttpClient(15000,
                15000);
        HttpPost post = new HttpPost(URL);
        StringEntity se = new StringEntity(json, HTTP.UTF_8);
        post.setEntity(se);
        try {
            HttpResponse response = getClient.execute(post);
            // This local variable hides the field of the same name, so the public resultString
            // field is not filled here.
            String resultString = EntityUtils.toString(response.getEntity());
            if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
                // The code is parsed from its string form through Double, so both 1000 and 1000.0
                // match: "1000.0" becomes 1000.0 and then int 1000. Any code other than 1000 or
                // 1001, or a missing code, returns without throwing.
                if (map.get("code") != null && !map.get("code").equals("")&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
					// 成功时无需处理
                } else if (map.get("code") != null
                        && !map.get("code").toString().equals("")&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                	throw new Exception("执行未能得到正常的结果");
                }
            } else {
                throw new Exception("执行未能得到正常的结果");
            }

        } catch(ConnectTimeoutException e) {
			exceptionType = "socketException";
            throw e;
        } catch (SocketException e) {
			exceptionType = "socketException";
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            getClient.getConnectionManager().shutdown();
        }
		
	}

	@Override
	public void onPreStart() {
		
	}
}
