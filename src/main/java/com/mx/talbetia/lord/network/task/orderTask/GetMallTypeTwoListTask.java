/*
 * Posts the JSON body in json to HttpURL.HTTP_LOGIN and keeps the reply's "result" map when its
 * "code" is 1000. getData sends the body, parses the reply text into a map and writes the outcome
 * into the public fields code and category_detail for callers to read afterwards. On a timeout or
 * socket error it sets exceptionType before rethrowing. onStateFinish and onStateError only
 * forward to the callback's onSucceed and onFailed.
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
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 商城界面类：根据一级分类的到二级分类列表
 *
 */
public class GetMallTypeTwoListTask  extends UtilityTask {

	public static final String TAG = "GetMallTypeTwoListTask";
	
	/** 请求的http链接 */
	public String     URL;  
	public String json;
	/** 网络状态 */
	public static int networkStatus  = 404;   

	public String resultString;

	private String exceptionType = "other";	// 异常类型，是超时还是其他异常

	public int  code=0;  //结果状态码
	
	public LinkedHashTreeMap<String, Object> category_detail = null;
    
	/**
	 * Passes an empty message to the base class instead of msg and leaves json unset, so json must
	 * be assigned before getData runs.
	 */
	public GetMallTypeTwoListTask(String msg, Context context) {
		super("", context);
		URL = HttpURL.HTTP_LOGIN;
	}

	public GetMallTypeTwoListTask(String msg, Context context,
			ViewGroup loading, String json) {
		super(msg, context, loading);
		URL = HttpURL.HTTP_LOGIN;
		this.json = json;
	}

	public GetMallTypeTwoListTask(String msg, Context context, String json) {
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
		StringEntity entity = new StringEntity(json,
				HTTP.UTF_8);
		request.setEntity(entity); 
		try {
			HttpResponse response = httpclient.execute(request);
			
			// This local hides the resultString field, so the reply text is not kept on the task.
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
			if (map.get("code")!=null&&!map.get("code").equals("")) {
				// The code may arrive as a number or as a string, so it goes through its text and
				// a double before truncation: 1000.0 gives "1000.0", then 1000.0, then the int
				// 1000, and "1000" ends the same way.
				int c=(int)(Double.valueOf(map.get("code").toString()).doubleValue());
				if (c== 1000) {
					code=1000;
					// A result that is not a LinkedHashTreeMap makes this cast throw
					// ClassCastException, which the generic catch rethrows.
					LinkedHashTreeMap<String, Object> list = (LinkedHashTreeMap<String, Object>)map.get("result");
					// Both branches replace the reference, so the previous map is neither merged
					// nor cleared.
					if (category_detail==null) {
						category_detail=list;
					}else {
						category_detail=list;
					}
				} else if (map.get("code")!=null&&!map.get("code").toString().equals("")) {
					int d = (int)(Double.valueOf(map.get("code").toString()).doubleValue());
					if (d==1001) {
						code=1001;
					} 
				}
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
			// Runs on every path, rethrows included, so the client made for this call is shut
			// down.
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
