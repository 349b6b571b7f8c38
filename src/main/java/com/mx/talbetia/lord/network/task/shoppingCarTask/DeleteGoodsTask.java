/*
 * Removes goods from the shopping cart by posting the caller's JSON body to URL. The server's
 * reply code then decides the outcome: 1000 returns normally, while 1001 or an empty reply raises
 * an exception. The TaskCallback hooks pass straight through to onSucceed and onFailed.
 * Network-level failures are tagged in exceptionType and then rethrown.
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

public class DeleteGoodsTask extends UtilityTask {

	public static int networkStatus = 404;

	/**
	 * Defaults to "other" and changes only when getData catches a connect timeout or a socket
	 * error.
	 */
	private String exceptionType = "other";

	public static final String TAG = "ForgetPassWordTask";

	/**
	 * Public and non-final, so callers may override the target before getData.
	 */
	public String URL = HttpURL.HTTP_LOGIN6;

	/**
	 * The JSON request body. It is left null by the two-argument constructor, so it must be set
	 * before getData is called.
	 */
	public String json;

	public String resultString;

	public DeleteGoodsTask(String spinnerMsg, Context context) {
		super(spinnerMsg, context);
	}

	public DeleteGoodsTask(String spinnerMsg, Context context, ViewGroup viewGroup,String json) {
		super(spinnerMsg, context, viewGroup);
		this.json = json;
	}
	
	public DeleteGoodsTask(String spinnerMsg, Context context,String json) {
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
        // The client belongs to this call alone and is closed in finally after either outcome.
        final HttpClient getClient = new MyHttpclient().getHttpClient(15000,
                15000);
        HttpPost post = new HttpPost(URL);
        StringEntity se = new StringEntity(json, HTTP.UTF_8);
        post.setEntity(se);
        try {
            HttpResponse response = getClient.execute(post);
            // The local variable hides the field, so nothing is stored in the public resultString.
            String resultString = EntityUtils.toString(response.getEntity());
            if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
                // Gson-style numbers reach here as objects, and converting via toString and Double
                // maps "1000.0" to 1000. A missing code or an unlisted value such as 1002 returns
                // normally.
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
