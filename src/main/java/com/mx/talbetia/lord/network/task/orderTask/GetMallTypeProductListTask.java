/*
 * Fetches one page of products for a category and merges it into the static Database.product_list,
 * which every instance shares. The first code-1000 reply installs the parsed page as that list.
 * Later replies empty it first when isrefresh is true, or keep it when false. The page is then
 * appended unless its last "id" equals the stored last "id". Code 1001 only sets code, and any
 * other code leaves code at 0 with getData returning normally. Connect-timeout and socket errors
 * are flagged in exceptionType and rethrown.
 */
package com.mx.talbetia.lord.network.task.orderTask;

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
import org.apache.http.util.EntityUtils;

/**得到某段类别下面的列表*/
public class GetMallTypeProductListTask extends UtilityTask {

	public static final String TAG = "GetMallTypeProductListTask";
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
     * onStateFinish reports success for 1000 and 1001 alike, so this field is the only signal of
     * which one came back.
     */
    public  int code=0;
    /**
     * True clears the shared list before appending, and false adds to it. The three-argument
     * constructor leaves it false.
     */
    public boolean isrefresh;
    
    /**
     * Leaves json null, and StringEntity rejects a null string, so json has to be set before
     * getData.
     */
    public GetMallTypeProductListTask(String preDialogMessage, Context context) {
		super("", context);
		
	}
	
	public GetMallTypeProductListTask(String preDialogMessage, Context context,ViewGroup root,String json,boolean isrefresh) {
		super(preDialogMessage,context,root);
		this.json=json;
		this.isrefresh=isrefresh;
		
	}
	
	public GetMallTypeProductListTask(String preDialogMessage, Context context,String json) {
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
			// The code is parsed through its text as a double, so 1000.0 and "1000" both truncate
			// to 1000. A non-numeric code throws NumberFormatException, which the generic catch
			// rethrows.
			if(map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
				code=1000;
				// A missing "result" makes list_data null. On first load the shared list stays
				// null, and later loads throw NullPointerException at list_data.size().
				ArrayList<LinkedHashTreeMap<String, Object>> list_data = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
				if (Database.product_list==null) {//第一次进入刷新赋值
					// Installs the parsed page object itself, so later appends grow that same
					// list.
					Database.product_list=list_data;
				}else{//下拉加载时
					if (isrefresh) {//true为下拉刷新、清空原来的集合值重新赋值；false为加载更多,进行数据叠加
						if (Database.product_list!=null) {
							// removeAll with the list itself removes every element while keeping
							// the same list object.
							Database.product_list.removeAll(Database.product_list);
						}
					}
						
					// The page is skipped when its last "id" equals the stored last "id". For
					// example, if the stored list ends with id 42 and the new page also ends with
					// id 42, nothing is added. An empty result page adds nothing.
					if (list_data.size()>0 && (Database.product_list.size()==0 || !(list_data.get(list_data.size()-1).get("id").equals(Database.product_list.get(Database.product_list.size()-1).get("id"))))) {//解决数据重复的问题
						// After a refresh the list is empty, so any non-empty page passes the
						// check and is added in full.
						for (int i = 0; i < list_data.size(); i++) {
							Database.product_list.add(list_data.get(i));
						}
					}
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
			// Runs whether the request succeeded or threw, so the client serves exactly one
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
