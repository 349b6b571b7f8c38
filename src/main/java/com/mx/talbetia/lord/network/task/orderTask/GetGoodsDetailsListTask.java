/*
 * Posts a JSON body to the mall endpoint and keeps the reply's "result" object in
 * goodsDetailsList. The reply's "code" is copied into code only when it is 1000 or 1001. With 1001
 * the map field is untouched. Any other value leaves code at 0 and the map null, and getData still
 * returns normally. Connect-timeout and socket errors are flagged in exceptionType and rethrown,
 * and the callback hooks only forward to the TaskCallback.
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

/**获取商品详情，结果存入goodsDetailsList*/
public class GetGoodsDetailsListTask extends UtilityTask {
	
	public static final String TAG = "GetGoodsDetailsListTask";
	/**
	 * Public and not final, so a caller may set another endpoint before getData runs.
	 */
	public String URL=HttpURL.HTTP_MALL;
	public String resultString;
	public String json ;
	public static int networkStatus=404; //网络状态
    /**
     * Switches to "socketException" only when getData catches a connect timeout or socket error,
     * and stays "other" otherwise.
     */
    private String exceptionType="other";
    /**
     * onStateFinish reports success for both 1000 and 1001, so this field is what tells them
     * apart.
     */
    public int code=0;
    public LinkedHashTreeMap<String, Object> goodsDetailsList=null;
    
    /**
     * Leaves json null, and StringEntity rejects a null string, so json has to be set before
     * getData.
     */
    public GetGoodsDetailsListTask(String preDialogMessage, Context context) {
		super("", context);
		
	}
	
	public GetGoodsDetailsListTask(String preDialogMessage, Context context,ViewGroup root,String json) {
		super(preDialogMessage,context,root);
		this.json=json;
	}
    
    public GetGoodsDetailsListTask(String preDialogMessage, Context context,String json) {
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
			// The code is stringified and parsed as a double before truncation, so 1000.0 and
			// "1000" both give 1000. A value like "abc" throws NumberFormatException, which the
			// generic catch rethrows.
			if(map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
				code=1000;
				// A missing "result" gives null, and a JSON array in that place throws
				// ClassCastException out of getData.
				goodsDetailsList = (LinkedHashTreeMap<String, Object>) map.get("result");
				if (goodsDetailsList==null) {
					goodsDetailsList= (LinkedHashTreeMap<String, Object>) map.get("result");
				}else {
					goodsDetailsList=(LinkedHashTreeMap<String, Object>) map.get("result");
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
			// Shuts the connection manager on every exit path, so the client is used for one
			// request only.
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
