/*
 * Fetches a list of categories and keeps it in the instance field mallTypeList. The first
 * code-1000 reply stores the parsed page directly. Each later code-1000 reply empties the previous
 * list object and then points the field at the new page, so the field holds only the latest page.
 * Code 1001 only sets code, and other codes change nothing. Connect-timeout and socket errors are
 * flagged in exceptionType and rethrown.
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

/**商城产品分类别列表*/
public class GetMallTypeListTask extends UtilityTask {

	public static final String TAG = "GetMallTypeListTask";
	/**
	 * Public and not final, so a caller may set another endpoint before getData runs.
	 */
	public String URL=HttpURL.HTTP_LOGIN;
	public String resultString;
	public String json ;
	public static int networkStatus=404; //网络状态
    /**
     * Becomes "socketException" only for a caught connect timeout or socket error.
     */
    private String exceptionType="other";
    /**
     * Set only to 1000 or 1001. onStateFinish reports success either way, so this field
     * distinguishes them.
     */
    public  int code=0;
    public ArrayList<LinkedHashTreeMap<String, Object>> mallTypeList=null;
    /**
     * Taken by the five-argument constructor. Whether it is true or false, mallTypeList ends up
     * holding only the new page.
     */
    public boolean isrefresh;
    /**
     * Leaves json null, and StringEntity rejects a null string, so json has to be set before
     * getData.
     */
    public GetMallTypeListTask(String preDialogMessage, Context context) {
		super("", context);
		
	}
	
	public GetMallTypeListTask(String preDialogMessage, Context context,ViewGroup root,String json,boolean isrefresh) {
		super(preDialogMessage,context,root);
		this.json=json;
		this.isrefresh=isrefresh;
	}
	
	public GetMallTypeListTask(String preDialogMessage, Context context,String json) {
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
			// Code text is parsed as a double and truncated, so 1000.0 becomes 1000. Non-numeric
			// text throws NumberFormatException.
			if(map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
				code=1000;
				// A missing "result" gives null. After the old list is cleared, the field then
				// becomes null.
				ArrayList<LinkedHashTreeMap<String, Object>> mTypeList= (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
				if (mallTypeList==null) {//第一次进入刷新赋值
					mallTypeList=mTypeList;
				} else {
					if (isrefresh) {//true为下拉刷新、清空原来的集合值重新赋值
						if (mallTypeList!=null) {
							mallTypeList.removeAll(mallTypeList);
						}
					}
					// Empties the old list object before the field is repointed, so any other
					// holder of that object sees it empty afterwards.
					mallTypeList.removeAll(mallTypeList);
					mallTypeList=mTypeList;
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
			// Runs on every exit path, so each getData call uses a fresh client for a single
			// request.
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
