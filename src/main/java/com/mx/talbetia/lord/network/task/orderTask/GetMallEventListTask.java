/*
 * Posts a JSON body to the mall endpoint and keeps the reply's "result" array, a list of maps, in
 * mallEventList. The reply's "code" is copied into code only for 1000 or 1001. With 1001 the list
 * field is untouched. Any other value leaves code at 0 and the list null, and getData returns
 * normally. Connect-timeout and socket errors are flagged in exceptionType and rethrown, and the
 * callback hooks only forward to the TaskCallback.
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**商城活动列表*/
public class GetMallEventListTask extends UtilityTask {
	
	public static final String TAG = "GetMallEventListTask";
	/**
	 * Public and not final, so a caller may set another endpoint before getData runs.
	 */
	public String URL=HttpURL.HTTP_MALL;
	public String resultString;
	public String json ;
	public static int networkStatus=404; //网络状态
    /**
     * Changes to "socketException" only for a caught connect timeout or socket error.
     */
    private String exceptionType="other";
    /**
     * onStateFinish reports success whether this ends as 1000 or 1001, so callers must read it to
     * tell them apart.
     */
    public int code=0;
    /**
     * Null until a code-1000 reply arrives. Each such reply replaces it with the new page and does
     * not append.
     */
    public ArrayList<LinkedHashTreeMap<String, Object>> mallEventList=null;
    
    /**
     * Leaves json null, and StringEntity rejects a null string, so json has to be set before
     * getData.
     */
    public GetMallEventListTask(String preDialogMessage, Context context) {
		super("", context);
		
	}
	
	public GetMallEventListTask(String preDialogMessage, Context context,ViewGroup root,String json) {
		super(preDialogMessage,context,root);
		this.json=json;
	}
    
    public GetMallEventListTask(String preDialogMessage, Context context,String json) {
		super(preDialogMessage,context);
		this.json=json;
	}

	public String getExceptionType(){
        return exceptionType;
    }
	
	@Override
	public void getData() throws Exception {
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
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
			// The code is stringified and parsed as a double, so 1000.0 and "1000" give 1000.
			// Non-numeric text throws NumberFormatException, which the generic catch rethrows.
			if(map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
				code=1000;
				// At run time the cast checks only for ArrayList. A missing "result" gives null,
				// and a JSON object there throws ClassCastException.
				mallEventList = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
				if (mallEventList==null) {
					mallEventList= (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
				}else {
					mallEventList=(ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
				}
			}else if(map.get("code") != null && !map.get("code").toString().equals("") && Double.valueOf(map.get("code").toString()).intValue()==1001) {
				code=1001;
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
			// Runs on success and failure, so the client handles one request and each call creates
			// a new one.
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
