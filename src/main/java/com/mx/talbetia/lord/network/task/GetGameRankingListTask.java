/*
 * Posts the caller's JSON body and, when the reply code is 1000, merges the "result" array into
 * the static Database.GameRanking_LIST. Any other reply, including one with no code, sets code to
 * 1001. New pages are appended unless they end on the same "sid" as the stored list, and isrefresh
 * empties the list first. Network errors are tagged in exceptionType and rethrown from getData
 * after the client is shut down.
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

public class GetGameRankingListTask extends UtilityTask {
	public static final String TAG = "GetGameRankingListTask";
	
	public String URL = HttpURL.HTTP_LOGIN27;
	
	/**
	 * This is 0 until getData parses a reply, and afterwards only 1000 or 1001.
	 */
	public int code;
	
    public String json;
    public String resultString;
    
    /**
     * Only the five-argument constructor sets this. The other constructors leave it false, so
     * pages are always appended.
     */
    private boolean isrefresh =false;
    
    public static int networkStatus = 404;
    
    private String exceptionType = "other";

    public String getExceptionType() {
        return exceptionType;
    }
    
    public GetGameRankingListTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }

    public GetGameRankingListTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }

    public GetGameRankingListTask(String preDialogMessage, Context context, ViewGroup layout, String json, boolean isrefresh) {
        super(preDialogMessage, context, layout);
        this.json = json;
        this.isrefresh = isrefresh;
    }


    @Override
    public void onPreStart() {
    }

    /**
     * Unlike the other game list tasks here, a non-1000 code is not inspected further: 1003 and a
     * missing code both end as 1001.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void getData() throws Exception {
        HttpClient httpClient = new MyHttpclient().getHttpClient(15 * 1000, 15 * 1000);
        HttpPost request = new HttpPost(URL);
       
        request.setEntity(new StringEntity(json, HTTP.UTF_8));
        
            try {
                HttpResponse response = httpClient.execute(request);
                String result = EntityUtils.toString(response.getEntity());
                        
                // An empty or missing body throws with a localized message before any JSON
                // parsing, leaving code unchanged.
                if (result == null || result.equals("")) throw new Exception(context.getResources().getString(R.string.failed_to_get));
                HashMap<String, Object> hashMap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});
              
                if (hashMap == null || hashMap.equals("") || hashMap.get("code") == null ||
                        hashMap.get("code").equals("") || 
                        (Double.valueOf(hashMap.get("code").toString())).intValue() != 1000) {
                	code = 1001;
                } else {
                    code = 1000;
                        // code is already 1000 here, so a reply without a usable "result" still
                        // reports 1000 and leaves the shared list as it was.
                        if (hashMap.get("result") == null || hashMap.get("result").equals("")) return;
                        ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>> bargainList = (ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>>) hashMap.get("result");
                        
                        if(Database.GameRanking_LIST == null){
                        	// The first page's list object itself becomes the shared list.
                        	Database.GameRanking_LIST = bargainList;
                        }else{
                        	if(isrefresh && Database.GameRanking_LIST != null){
                        		// Calling removeAll with the list itself clears it in place,
                        		// keeping the same object for anyone holding it. The size of 0
                        		// then lets the page through.
                        		Database.GameRanking_LIST.removeAll(Database.GameRanking_LIST);
                        	}
                        	// The comparison is against the last "sid" only. When both final
                        	// entries match, the whole page is treated as already loaded and
                        	// dropped. An empty page adds nothing.
                        	if(Database.GameRanking_LIST.size() == 0 || (bargainList.size() > 0 && !(bargainList.get(bargainList.size()-1).get("sid")).equals(Database.GameRanking_LIST.get(Database.GameRanking_LIST.size()-1).get("sid")))){
                        		// Rows are added one by one in reply order after the existing
                        		// ones, so the shared list keeps page order.
                        		for(int i=0; i<bargainList.size(); i++){
                        			Database.GameRanking_LIST.add(bargainList.get(i));
                        		}
                        	}
                        }
                }

            } catch (ConnectTimeoutException e) {
                // Both network exception types get the same tag, so getExceptionType cannot tell a
                // connect timeout from another socket error.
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
        // This calls onSucceed without reading code, so a 1001 reply also comes back through the
        // success path; callers must check code.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
