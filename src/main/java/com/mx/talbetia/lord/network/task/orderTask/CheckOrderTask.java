/*
 * Posts a JSON string to one endpoint and reads the reply as a map. getData does the request and
 * looks at the reply's "code". On 1000 it keeps the "result" map in CHECK_ORDER_MAP. On 1001 it
 * throws. On any other code it returns normally and leaves the map null. exceptionType marks
 * connect-timeout and socket failures, and the callback hooks only forward to the TaskCallback.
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

public class CheckOrderTask extends UtilityTask{
	
	public static final String TAG = "CheckOrderTask";
	/**
	 * Public and not final, so a caller can point the task at another endpoint before getData
	 * runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN6;
	public String resultString;
	public String json ;
	public static int networkStatus=404; //网络状态
    /**
     * Stays "other" unless getData catches a connect timeout or socket error, so callers can tell
     * network failures from the rest.
     */
    private String exceptionType="other";
    public LinkedHashTreeMap<String, Object> CHECK_ORDER_MAP=null;
    
    /**
     * Leaves json null, and StringEntity rejects a null string, so json must be set before
     * getData.
     */
    public CheckOrderTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
		
	}
    
    public CheckOrderTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage,context);
		this.json=json;
	}
	
	public CheckOrderTask(String preDialogMessage, Context context,ViewGroup root,String json) {
		super(preDialogMessage,context,root);
		this.json=json;
	}

	public String getExceptionType(){
        return exceptionType;
    }
	
	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		// Built outside the try block, so an error here skips the catch clauses below.
		StringEntity se = new StringEntity(json, "UTF-8");
		httppost.setEntity(se);
		HttpResponse response;
		try {
			response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			
			if (resultString == null || resultString.equals("")) {
	        	throw new Exception("执行未能得到正常的结果");
	        }
			
			HashMap<String, Object> map = JsonHelper.fromJson(resultString,new TypeToken<HashMap<String, Object>>() {});
			// The code is turned to text and parsed as a double, then truncated, so 1000, 1000.0
			// and "1000" all give 1000. A non-numeric code throws NumberFormatException, which the
			// generic catch rethrows.
			if(map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
				CHECK_ORDER_MAP = (LinkedHashTreeMap<String, Object>) map.get("result");
			}else if(map.get("code") != null && !map.get("code").toString().equals("") && Double.valueOf(map.get("code").toString()).intValue()==1001) {
				throw new Exception("执行未能得到正常的结果");
			}
			
		} catch (ConnectTimeoutException e) {
			exceptionType="socketException";
			throw e;
		} catch (SocketException e) {
			exceptionType="socketException";
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and on failure, so each client serves exactly one request and each
			// getData call builds its own.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onPreStart() {
		
	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

}
