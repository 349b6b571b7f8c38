/*
 * Sends the caller's JSON body to a fixed endpoint and classifies the reply code as 1000, 1003 or
 * 1001. Only a 1000 reply changes anything beyond code: its "result" array is merged into the
 * static Database.GameRound_LIST. The page is appended after earlier pages unless it ends on the
 * same "rid", or it replaces them when isrefresh is set. Connection failures set exceptionType and
 * propagate from getData, and the callback methods only forward to onSucceed or onFailed.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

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

public class GetGameRoundListTask extends UtilityTask {
	public static final String TAG = "GetGameRoundListTask";
	
	/**
	 * This is the same constant the other game list tasks use. Because it is a public instance
	 * field, it can be changed per task before getData.
	 */
	public String URL = HttpURL.HTTP_LOGIN27;
	
	public int code;
	
    public String json;
    public String resultString;
    
    private boolean isrefresh =false;
    
    public static int networkStatus = 404;
    
    private String exceptionType = "other";

    public String getExceptionType() {
        return exceptionType;
    }
    
    public GetGameRoundListTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }

    public GetGameRoundListTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }

    public GetGameRoundListTask(String preDialogMessage, Context context, ViewGroup layout, String json, boolean isrefresh) {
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
        // A new client is built on each call, and the finally block below shuts it down.
        HttpClient httpClient = new MyHttpclient().getHttpClient(15 * 1000, 15 * 1000);
        HttpPost request = new HttpPost(URL);
       
        // The body is the json string encoded as UTF-8, so it must be set by a constructor or
        // directly before this call.
        request.setEntity(new StringEntity(json, HTTP.UTF_8));
        
            try {
                HttpResponse response = httpClient.execute(request);
                String result = EntityUtils.toString(response.getEntity());
                        
                if (result == null || result.equals("")) throw new Exception(context.getResources().getString(R.string.failed_to_get));
                HashMap<String, Object> hashMap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});
              
                // If the code comes back as a Double such as 1000.0, toString gives "1000.0" and
                // Double.valueOf(...).intValue() gives 1000, the same as for a string "1000". A
                // non-numeric code throws NumberFormatException out of getData.
                if (hashMap == null || hashMap.equals("") || hashMap.get("code") == null ||
                        hashMap.get("code").equals("") || 
                        (Double.valueOf(hashMap.get("code").toString())).intValue() != 1000) {
                	// This is reached for all non-1000 replies. Example: 1003.0 sets 1003, while
                	// 1002, an empty code or a null map sets 1001. Unlike the game list task, a
                	// 1003 reply keeps nothing from "result".
                	if(hashMap == null || hashMap.equals("") || hashMap.get("code") == null ||
                            hashMap.get("code").equals("") || 
                            (Double.valueOf(hashMap.get("code").toString())).intValue() != 1003){
                		code = 1001;
                		
                	}else{
                		code = 1003;
                	}
                	
                } else {
                    code = 1000;
                        // A 1000 reply without "result" returns here, still inside try, so the
                        // finally block runs and code stays 1000.
                        if (hashMap.get("result") == null || hashMap.get("result").equals("")) return;
                        ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>> bargainList = (ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>>) hashMap.get("result");
                        
                        if(Database.GameRound_LIST == null){
                        	// No copy is made: the reply's list object becomes the shared list and
                        	// receives later pages.
                        	Database.GameRound_LIST = bargainList;
                        }else{
                        	if(isrefresh && Database.GameRound_LIST != null){
                        		// Clearing through removeAll on itself keeps the same list object,
                        		// and the resulting size of 0 guarantees the new page is appended.
                        		Database.GameRound_LIST.removeAll(Database.GameRound_LIST);
                        	}
                        	// A page whose last "rid" equals the stored last "rid" is assumed to
                        	// be a repeat and is not appended. This also holds when only the last
                        	// rows coincide. An empty page appends nothing.
                        	if(Database.GameRound_LIST.size() == 0 || bargainList.isEmpty() || !(bargainList.get(bargainList.size()-1).get("rid")).equals(Database.GameRound_LIST.get(Database.GameRound_LIST.size()-1).get("rid"))){
                        		for(int i=0; i<bargainList.size(); i++){
                        			Database.GameRound_LIST.add(bargainList.get(i));
                        		}
                        	}
                        }
                }

            } catch (ConnectTimeoutException e) {
                // ConnectTimeoutException is not a SocketException in Apache HttpClient, hence the
                // separate catch with the same tag.
                exceptionType = "socketException";
                throw e;
            } catch (SocketException e) {
                exceptionType = "socketException";
                throw e;
            } catch (Exception e) {
                // Anything else, such as the empty-body exception or a bad code, is rethrown with
                // exceptionType left unchanged.
                throw e;
            } finally {
                httpClient.getConnectionManager().shutdown();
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

}
