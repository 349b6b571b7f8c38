/*
 * Fetches the mall shopping-cart contents and stores them in the shared
 * Database.MALL_SHOPCAR_LIST. getData posts the JSON body to URL, and on a 1000 reply it copies
 * the "result" array into that list. It records the reply in the public code field instead of
 * throwing for 1001. Only an empty body or a network error makes getData throw, and socket-type
 * errors also set exceptionType. The callback hooks forward to onSucceed and onFailed.
 */
package com.mx.talbetia.lord.network.task.shoppingCarTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 
 *  商城 获取购物车数据
 */
public class GetMallShopCarGoodsListTask extends UtilityTask {

	public static int networkStatus = 404;

	/**
	 * Becomes "socketException" only through the two network catch blocks in getData.
	 */
	private String exceptionType = "other";

	public static final String TAG = "GetMallShopCarGoodsListTask";

	/**
	 * Public and mutable, so the endpoint can be swapped before the task runs.
	 */
	public String URL = HttpURL.HTTP_LOGIN13;

	/**
	 * Must be set before getData, because the two-argument constructor leaves it null.
	 */
	public String json;

	public String resultString;
	
	/**
	 * Stays 0 until a reply is parsed. It becomes 1000 on success or 1001 for that reply, and it
	 * stays 0 for any other or missing code.
	 */
	public int code = 0;

	public GetMallShopCarGoodsListTask(String spinnerMsg, Context context) {
		super(spinnerMsg, context);
	}

	public GetMallShopCarGoodsListTask(String spinnerMsg, Context context, ViewGroup viewGroup,String json) {
		super(spinnerMsg, context, viewGroup);
		this.json = json;
	}
	
	public GetMallShopCarGoodsListTask(String spinnerMsg, Context context,String json) {
		super(spinnerMsg, context);
		this.json = json;
		
	}

	public String getExceptionType() {
		return exceptionType;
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
	public void getData() throws Exception {
        // A new client is used per call and shut down in finally on every path through the try.
        final HttpClient getClient = new MyHttpclient().getHttpClient(15000,
                15000);
        HttpPost post = new HttpPost(URL);
        StringEntity se = new StringEntity(json, HTTP.UTF_8);
        post.setEntity(se);
        try {
            HttpResponse response = getClient.execute(post);
            // This local hides the resultString field, so the field is not updated.
            String resultString = EntityUtils.toString(response.getEntity());
            if (resultString != null && !resultString.equals("")) {
				HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
				});
                // The code is compared after Double parsing, so "1000" and "1000.0" both yield
                // 1000.
                if (map.get("code") != null && !map.get("code").equals("")&& Double.valueOf(map.get("code").toString()).intValue() == 1000) {
                	code = 1000;
                	// The cast is unchecked, so "result" is expected to be a list of JSON objects.
                	ArrayList<LinkedHashTreeMap<String,Object>> shopping_carList = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
					// On the first load the parsed list itself becomes the shared list.
					if (Database.MALL_SHOPCAR_LIST==null) {
						Database.MALL_SHOPCAR_LIST = shopping_carList;
					}else{
						// Later loads empty the existing list in place with removeAll of itself
						// and then refill it. Code that holds a reference to the shared list
						// therefore sees the new items, and old entries never mix with new ones.
						Database.MALL_SHOPCAR_LIST.removeAll(Database.MALL_SHOPCAR_LIST);
						Database.MALL_SHOPCAR_LIST.addAll(shopping_carList);
					}
                } else if (map.get("code") != null
                        && !map.get("code").toString().equals("")&& Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                	// Unlike the other cart tasks, 1001 does not throw here, so callers must check
                	// code to tell it apart from success.
                	code = 1001;
                }
            } else {
                // An empty or null body is the only parsed-reply case that raises an exception in
                // this task.
                throw new Exception("执行未能得到正常的结果");
            }

        } catch(ConnectTimeoutException e) {
			exceptionType = "socketException";
            throw e;
        } catch (SocketException e) {
			exceptionType = "socketException";
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            getClient.getConnectionManager().shutdown();
        }
		
	}

	@Override
	public void onPreStart() {
		
	}
}
