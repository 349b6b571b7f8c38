/*
 * Posts a caller-supplied JSON body to a fixed endpoint, parses the reply as a JSON object and
 * sorts its "code" into the public code field as 1000, 1003 or 1001. On 1000 the "result" array is
 * merged into the static Database.GameIntegral_LIST, which anything else reading that list shares.
 * On 1003 a non-empty "result" is kept as text in strUrl. Connection errors are tagged in
 * exceptionType and rethrown from getData. The json field must be set through a constructor before
 * getData runs, because it becomes the request body.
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

public class GetGameListTask extends UtilityTask {
	public static final String TAG = "GetGameListTask";
	
	public String URL = HttpURL.HTTP_LOGIN27;
	
	public int code;
	
    public String json;
    public String resultString;
    
    private boolean isrefresh =false;
    /**
     * Set only on a 1003 reply with a non-empty "result"; otherwise it keeps its previous value,
     * initially empty.
     */
    public String strUrl ="";
    
    public static int networkStatus = 404;
    
    private String exceptionType = "other";

    public String getExceptionType() {
        return exceptionType;
    }
    
    public GetGameListTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }

    public GetGameListTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }
    
    public GetGameListTask(String preDialogMessage, Context context, ViewGroup layout, String json, boolean isrefresh) {
        super(preDialogMessage, context, layout);
        this.json = json;
        this.isrefresh = isrefresh;
    }


    @Override
    public void onPreStart() {
    }

    /**
     * Makes one request on a freshly built client and records the outcome in code, strUrl and the
     * shared list. It throws on a network error, an empty body or a non-numeric code.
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
                        
                if (result == null || result.equals("")) throw new Exception(context.getResources().getString(R.string.failed_to_get));
                HashMap<String, Object> hashMap = JsonHelper.fromJson(result, new TypeToken<HashMap<String, Object>>(){});
              
                // If the code arrives as a Double such as 1000.0, toString gives "1000.0" and
                // Double.valueOf(...).intValue() gives 1000, the same as for a string "1000". A
                // non-numeric code throws NumberFormatException, which leaves through the generic
                // catch.
                if (hashMap == null || hashMap.equals("") || hashMap.get("code") == null ||
                        hashMap.get("code").equals("") || 
                        (Double.valueOf(hashMap.get("code").toString())).intValue() != 1000) {
                	// This is reached for every non-1000 reply, including a null map or a missing
                	// code, which the repeated checks send to 1001 without parsing. Example: code
                	// 1003.0 gives 1003, while 1002 or no code gives 1001.
                	if(hashMap == null || hashMap.equals("") || hashMap.get("code") == null ||
                            hashMap.get("code").equals("") || 
                            (Double.valueOf(hashMap.get("code").toString())).intValue() != 1003){
                		code = 1001;
                		
                	}else{
                		code = 1003;
                		if(hashMap.get("result")==null ||
                				hashMap.get("result").equals("")){
                			
                		}else{
                			strUrl = hashMap.get("result").toString();
                		}
                		
                	}
                    
                } else {
                    code = 1000;
                        if (hashMap.get("result") == null || hashMap.get("result").equals("")) return;
                        ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>> bargainList = (ArrayList<com.google.gson.internal.LinkedHashTreeMap<String, Object>>) hashMap.get("result");
                        
                        // On first load the reply's own list object becomes the shared list, so
                        // later pages are appended to that same object.
                        if(Database.GameIntegral_LIST == null){
                        	Database.GameIntegral_LIST = bargainList;
                        }else{
                        	if(isrefresh && Database.GameIntegral_LIST != null){
                        		// Calling removeAll with the list itself empties it in place. The
                        		// size is then 0, so the condition below always lets the new page
                        		// in.
                        		Database.GameIntegral_LIST.removeAll(Database.GameIntegral_LIST);
                        	}
                        	// A page is skipped when its last "id" matches the last one already
                        	// stored, which stops the same page being appended twice. An empty
                        	// bargainList adds nothing.
                        	if(Database.GameIntegral_LIST.size() == 0 || bargainList.size() == 0 || !(bargainList.get(bargainList.size()-1).get("id")).equals(Database.GameIntegral_LIST.get(Database.GameIntegral_LIST.size()-1).get("id"))){
                        		for(int i=0; i<bargainList.size(); i++){
                        			Database.GameIntegral_LIST.add(bargainList.get(i));
                        		}
                        	}
                        }
                }

            } catch (ConnectTimeoutException e) {
                // Apache's ConnectTimeoutException is an InterruptedIOException rather than a
                // SocketException, so it needs its own catch to get the same tag.
                exceptionType = "socketException";
                throw e;
            } catch (SocketException e) {
                exceptionType = "socketException";
                throw e;
            } catch (Exception e) {
                throw e;
            } finally {
                // Each call builds its own client, and shutting down its connection manager here
                // releases it after success, an early return or an exception.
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
