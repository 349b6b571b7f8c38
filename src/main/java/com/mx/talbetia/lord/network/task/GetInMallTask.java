/*
 * Posts the caller's JSON body to the HTTP_LOGIN endpoint and records only the reply's code. A
 * code of 1000 or 1001 is copied into code, and any other value leaves it unchanged. Nothing else
 * from the reply is kept. Connection errors set exceptionType and are rethrown from getData, and
 * the client is shut down on every path.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetInMallTask extends UtilityTask {
	
	public static final String TAG = "GetInMallTask";
	
	public String URL = HttpURL.HTTP_LOGIN;
	
	/**
	 * As an int field, this is 0 until a reply with code 1000 or 1001 arrives.
	 */
	public int code;
	
    public String json;
    public String resultString;
    
    public static int networkStatus = 404;
    
    private String exceptionType = "other";

    public String getExceptionType() {
        return exceptionType;
    }
    
    public GetInMallTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }

    public GetInMallTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }
    
    /**
     * The layout is passed to the base. This task has no refresh flag because it keeps no list.
     */
    public GetInMallTask(String preDialogMessage, Context context, ViewGroup layout, String json) {
        super(preDialogMessage, context, layout);
        this.json = json;
    }


    @Override
    public void onPreStart() {
    }

    @Override
    public void getData() throws Exception {
        HttpClient httpClient = new MyHttpclient().getHttpClient(15 * 1000, 15 * 1000);
        HttpPost request = new HttpPost(URL);
       
        request.setEntity(new StringEntity(json, HTTP.UTF_8));
        
            try {
                HttpResponse response = httpClient.execute(request);
                String result = EntityUtils.toString(response.getEntity());
                        
                // An empty or missing body throws this fixed message, which reaches the caller
                // through the generic catch with exceptionType unchanged.
                if (result == null || result.equals("")) throw new Exception("执行未能得到正常的结果");
                HashMap<String, Object> hashMap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});
              
                // Example: a code that arrives as 1000.0 or "1000" converts to 1000 and sets code.
                // A code of 1003 matches neither branch, so code keeps its old value. A
                // non-numeric code throws NumberFormatException.
                if (hashMap.get("code") != null && ! hashMap.get("code").equals("") 
                		&& (Double.valueOf(hashMap.get("code").toString())).intValue() == 1000) {
                	code = 1000;
                	
                } else if (hashMap.get("code") != null && ! hashMap.get("code").toString().equals("") 
                		&& (Double.valueOf(hashMap.get("code").toString())).intValue() == 1001) {
                    code = 1001;
                } 


            } catch (ConnectTimeoutException e) {
                // Apache's ConnectTimeoutException does not extend SocketException, so both
                // catches are needed for the same tag.
                exceptionType = "socketException";
                throw e;
            } catch (SocketException e) {
                exceptionType = "socketException";
                throw e;
            } catch (Exception e) {
                throw e;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
                
    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // This reports success whatever code holds, so callers compare code themselves.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
