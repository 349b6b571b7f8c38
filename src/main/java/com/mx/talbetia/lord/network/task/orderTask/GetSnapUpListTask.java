/*
 * Posts the JSON body in json to HttpURL.HTTP_LOGIN and, on reply code 1000, stores the reply's
 * "result" array in snapUpList. getData sends the request, throws on a null or empty reply text,
 * parses it into a map, and updates the public fields code and snapUpList for callers. Timeouts
 * and socket errors set exceptionType before the exception is rethrown. The state hooks forward to
 * the callback's onSucceed and onFailed.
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
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 抢购页面类：获取抢购列表
 *
 */
public class GetSnapUpListTask  extends UtilityTask {

	public static final String TAG = "GetSnapUpListTask";
	
	/** 请求的http链接 */
	public String     URL;  
	/** 网络状态 */
	public static int networkStatus  = 404;   

	public String resultString;

	private String exceptionType = "other";	// 异常类型，是超时还是其他异常

	public int code=0;  //任务做完后返回json里返回的状态码
	
	/**
	 * Null until the first code-1000 reply. Each such reply swaps in a new list rather than adding
	 * to the old one.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> snapUpList = null; 
	public String json;
	public boolean isrefresh;//是否需要刷新
	
	/**
	 * Passes an empty message on instead of msg, and leaves json unset for getData.
	 */
	public GetSnapUpListTask(String msg, Context context) {
		super("", context);
		URL = HttpURL.HTTP_LOGIN;
	}
	
	public GetSnapUpListTask(String msg, Context context,ViewGroup loading,String json,boolean isrefresh) {
		super(msg, context,loading);
		URL = HttpURL.HTTP_LOGIN;
		this.json = json;
		this.isrefresh=isrefresh;
	}
	
	public GetSnapUpListTask(String msg, Context context,String json) {
		super(msg, context);
		URL = HttpURL.HTTP_LOGIN;
		this.json = json;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void getData() throws Exception {
		
		HttpClient httpclient = new MyHttpclient().getHttpClient(15000,15000);
		HttpPost request = new HttpPost(URL);
		StringEntity entity = new StringEntity(json,HTTP.UTF_8);
		request.setEntity(entity);   
		try {
			HttpResponse response = httpclient.execute(request);
			
			String resultString = EntityUtils.toString(response.getEntity());
			
			if (resultString==null) {
				// 出现意外，返回结果为空
				throw new Exception("执行未能得到正常的结果");
			}
			
			// 如果没有任何查询到的数据时，也属于错误，不进行数据的更改
			if (resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}
			
			Map<String, Object> map = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>(){});
			// A "code" key that is absent or equal to "" skips all handling, so the task finishes
			// without error and with its fields unchanged.
			if (map.get("code")!=null&&!map.get("code").equals("")) {
				
				// A string code parses the same way as a number: "1001" gives 1001.0 and then
				// 1001, which the branch below records.
				int c=(int)(Double.valueOf(map.get("code").toString()).doubleValue());
				if (c== 1000) {
					code=1000;
					ArrayList<LinkedHashTreeMap<String, Object>> list = (ArrayList<LinkedHashTreeMap<String, Object>>)map.get("result");
					
					snapUpList=list;
				} else if (map.get("code")!=null&&!map.get("code").toString().equals("")) {
					
					int d=(int)(Double.valueOf(map.get("code").toString()).doubleValue());
					if (d==1001) {
						code=1001;
					}
				}
			}
		} catch (ConnectTimeoutException e) {
			// Records the failure kind for getExceptionType before rethrowing.
			exceptionType = "socketException";
			throw e;
		} catch (SocketException e) {
			exceptionType = "socketException";
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			// Shuts the client down on every path.
			httpclient.getConnectionManager().shutdown();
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

	@Override
	public void onPreStart() {
	}
}
