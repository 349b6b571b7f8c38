/*
 * Posts the caller's JSON body to the HTTP_LOGIN endpoint. When the reply code is 1000, it keeps
 * the "result" array in the latestGoodsList field; a 1001 reply only sets code. Unlike the list
 * tasks in this package, no static Database list is touched, so each task object holds its own
 * result. Network errors are tagged in exceptionType and rethrown.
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetLatestGoodsTask extends UtilityTask {
	
	public static final String TAG = "GetLatestGoodsTask";
	public String URL = HttpURL.HTTP_LOGIN;
	public boolean isrefresh;
    public String json;
    public String resultString;
    // 返回码
    public int code = 0;
    // 最新商品列表
    public ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>> latestGoodsList = null;
    
    public static int networkStatus = 404;
    
    private String exceptionType = "other";

    public String getExceptionType() {
        return exceptionType;
    }
    
    /**
     * preDialogMessage is not passed on; the base receives an empty string in its place.
     */
    public GetLatestGoodsTask(String preDialogMessage, Context context) {
        super("", context);
    }

    public GetLatestGoodsTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }
    
    /**
     * This is the only constructor that sets isrefresh and passes a layout to the base.
     */
    public GetLatestGoodsTask(String preDialogMessage, Context context, ViewGroup layout, String json,boolean isrefresh) {
        super(preDialogMessage, context, layout);
        this.json = json;
        this.isrefresh = isrefresh;
    }


    @Override
    public void onPreStart() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getData() throws Exception {
        HttpClient httpClient = new MyHttpclient().getHttpClient(15 * 1000, 15 * 1000);
        HttpPost request = new HttpPost(URL);
       
        request.setEntity(new StringEntity(json, HTTP.UTF_8));
        
            try {
                HttpResponse response = httpClient.execute(request);
                String result = EntityUtils.toString(response.getEntity());
                        
                // An empty or missing body throws this fixed message before parsing, so code and
                // latestGoodsList keep their previous values.
                if (result == null || result.equals("")) throw new Exception("执行未能得到正常的结果");
                HashMap<String, Object> hashMap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});
              
                // If the code arrives as 1000.0 or "1000", Double.valueOf(...).intValue() yields
                // 1000 and this branch runs. A code of 1003 matches neither branch and leaves code
                // at its previous value, which is 0 on a new task.
                if (hashMap.get("code") != null && ! hashMap.get("code").equals("") 
                		&& (Double.valueOf(hashMap.get("code").toString())).intValue() == 1000) {
                	code = 1000;
                	// This is an unchecked cast. A missing "result" leaves the field null, and a
                	// value that is not an ArrayList throws ClassCastException out of getData.
                	latestGoodsList = (ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>>) hashMap.get("result");
                	
                } else if (hashMap.get("code") != null && ! hashMap.get("code").toString().equals("") 
                		&& (Double.valueOf(hashMap.get("code").toString())).intValue() == 1001) {
                    code = 1001;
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
                // This runs after every outcome, so the per-call client never outlives getData.
                httpClient.getConnectionManager().shutdown();
            }
                
    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // This calls onSucceed without reading code, so a 1001 reply comes back through the
        // success path too.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
