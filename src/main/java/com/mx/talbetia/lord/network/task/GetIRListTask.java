/*
 * Posts the caller's JSON body to the HTTP_ONEYUAN endpoint and reads the reply code. A 1000 reply
 * stores its "result" array both in this task's IR_GOODS_LIST field and in the static
 * Database.IR_GOODS_LIST. The array is appended as a new page, or it replaces the stored pages
 * when isrefresh is set. A 1001 reply only sets code, and any other code returns without changing
 * code. Network errors are tagged in exceptionType and rethrown.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.obdevel.R;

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

public class GetIRListTask extends UtilityTask {
	
	public static final String TAG = "GetIRListTask";
	public String URL = HttpURL.HTTP_ONEYUAN;
    public String json;
    public String resultString;
    // 返回码
    public int code = 0;
    /**
     * Only the five-argument constructor sets this. When true, a 1000 reply replaces the shared
     * list's contents.
     */
    private boolean isrefresh;
    // 商品列表
    public ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>> IR_GOODS_LIST = null;
    
    public static int networkStatus = 404;
    
    private String exceptionType = "other";

    public String getExceptionType() {
        return exceptionType;
    }
    
    public GetIRListTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }

    public GetIRListTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }

    public GetIRListTask(String preDialogMessage, Context context, ViewGroup layout, String json,boolean isrefresh) {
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
                        
                if (result == null || result.equals("")) throw new Exception(context.getResources().getString(R.string.failed_to_get));
                HashMap<String, Object> hashMap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});
              
                // A code that is absent, empty or not 1000 ends the call here, and only 1001 is
                // recorded. Example: 1001.0 sets code to 1001, while 1002 returns with code still
                // 0 on a fresh task.
                if (hashMap.get("code") == null || hashMap.get("code").equals("") 
                		|| (Double.valueOf(hashMap.get("code").toString())).intValue() != 1000) {
                	if (hashMap.get("code") != null && !hashMap.get("code").toString().equals("") 
                		&& (Double.valueOf(hashMap.get("code").toString())).intValue() == 1001) {
                		code = 1001;
                		// Returning inside try still runs the finally block, so the client is shut
                		// down on these paths too.
                		return;
                	}else{
                		return;
                	}
                }
                
                code = 1000;
                // This field and bargainList below read the same map entry, so they are one list
                // object. When the shared list was null, it becomes this object too.
                IR_GOODS_LIST = (ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>>) hashMap.get("result");
                ArrayList<LinkedHashTreeMap<String, Object>> bargainList = (ArrayList<LinkedHashTreeMap<String, Object>>) hashMap.get("result");
                
                if(Database.IR_GOODS_LIST == null){
                	Database.IR_GOODS_LIST = bargainList;
                }else{
                	if(isrefresh && Database.IR_GOODS_LIST != null){
                		// Calling removeAll with the list itself empties it in place, so the size
                		// check below then admits the page.
                		Database.IR_GOODS_LIST.removeAll(Database.IR_GOODS_LIST);
                	}
                	// A missing or empty "result" adds nothing. Consecutive identical pages
                	// are skipped by
                	// matching the final "id".
                	if(bargainList != null && !bargainList.isEmpty() && (Database.IR_GOODS_LIST.size() == 0 || !(bargainList.get(bargainList.size()-1).get("id")).equals(Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id")))){
                		for(int i=0; i<bargainList.size(); i++){
                			Database.IR_GOODS_LIST.add(bargainList.get(i));
                		}
                	}
                }

            } catch (ConnectTimeoutException e) {
                // Timeouts and socket errors share one tag, so getExceptionType gives the same
                // value for both.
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
        // onSucceed is called without looking at code, so callers must read code to tell 1000 from
        // 1001 or 0.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
