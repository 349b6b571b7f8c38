/*
 * Fetches a store list whose endpoint and destination field depend on type. Type "0" posts to
 * HttpURL.HTTP_MALL and keeps the result in storeBrandList, and type "1" posts to
 * HttpURL.HTTP_LOGIN and keeps it in storeList. getData builds a fresh HTTP client, posts json as
 * UTF-8, parses the reply into a map and reads its code, then shuts the client down in finally.
 * Results and status stay in public fields (storeList, storeBrandList, code) and in
 * getExceptionType, for the caller to read once onStateFinish or onStateError has forwarded to the
 * callback.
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

//获取品牌商家列表
public class GetStoreBrandListTask extends UtilityTask {
    public static final String TAG = "GetStoreListTask";

    public String resultString;
    public String URL = HttpURL.HTTP_MALL;
    public static int networkStatus = 404;
    public String json;
    private String exceptionType = "other";

    public int code = 0;
    /**
     * Holds type "1" results, while storeBrandList holds type "0" results, so one instance fills
     * only the field that matches its type.
     */
    public ArrayList<LinkedHashTreeMap<String, Object>> storeList = null;
    public ArrayList<LinkedHashTreeMap<String, Object>> storeBrandList = null;
    public boolean isrefresh;//是否刷新
    /**
     * Must be non-null before getData, which calls type.equals on it; only the six-argument
     * constructor sets it.
     */
    public String type;

    public GetStoreBrandListTask(String msg, Context context) {
        super("", context);
    }


    /**
     *
     * @param msg
     * @param context
     * @param loadView
     * @param json
     * @param type 0:品牌商家 1：非品牌商家
     * @param isrefresh 是否刷新
     */
    public GetStoreBrandListTask(String msg, Context context, ViewGroup loadView, String json, String type, boolean isrefresh) {
        super(msg, context, loadView);
        this.json = json;
        this.type = type;
        this.isrefresh = isrefresh;
    }

    public GetStoreBrandListTask(String msg, Context context, String json) {
        super(msg, context);
        this.json = json;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    @Override
    public void getData() throws Exception {
        // Any other type leaves URL at its initial HTTP_MALL value. The reply is still parsed, but
        // it is stored in neither list.
        if (type.equals("0")) {
            URL = HttpURL.HTTP_MALL;
        } else if (type.equals("1")) {
            URL = HttpURL.HTTP_LOGIN;
        }
        HttpPost httpRequest = null;
        HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
        httpRequest = new HttpPost(URL);
        httpRequest.setEntity(new StringEntity(json, "UTF-8"));
        try {
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            String resultString = EntityUtils.toString(httpResponse.getEntity());
            if (resultString == null || resultString.equals("")) {
                throw new Exception("执行未能得到正常的结果");
            } else {
                HashMap<String, Object> data = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
                });

                // The code goes through its text, so a parsed 1000.0 becomes "1000.0" and then
                // intValue 1000. A non-numeric code makes Double.valueOf throw.
                if (data.get("code") != null && !data.get("code").equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1000) {
                    code = 1000;
                    // 数据获取成功
                    ArrayList<LinkedHashTreeMap<String, Object>> maplist = (ArrayList<LinkedHashTreeMap<String, Object>>) data.get("result");
                    if (type.equals("0")) {
                        // For type "0" the field is replaced outright on each 1000 reply, and the
                        // old list is not emptied.
                        storeBrandList = maplist;
                    } else if (type.equals("1")) {
                        if (storeList == null) {
                            storeList = maplist;
                        } else {
                            if (isrefresh) {//需要刷新
                                if (storeList != null) {
                                    storeList.removeAll(storeList);
                                }
                            }
                            // Empties the old list whatever the value of isrefresh, so for type
                            // "1" a rerun on the same instance clears the previous list in place
                            // before the field takes the new one.
                            storeList.removeAll(storeList);
                            storeList = maplist;

                        }
                    }

                } else if (data.get("code") != null && !data.get("code").toString().equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1001) {
                    // A 1001 reply records only the code; both lists keep their contents.
                    code = 1001;
                }
            }
        } catch (ConnectTimeoutException e) {
            // A connection timeout and a socket error both mark exceptionType as "socketException"
            // before rethrowing. Anything else, including parse errors and the empty-body
            // exception, keeps "other".
            exceptionType = "socketException";
            throw e;
        } catch (SocketException e) {
            // 网络异常
            exceptionType = "socketException";
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            httpclient.getConnectionManager().shutdown();//释放资源
        }
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // Reports success without checking code, so a 1001 reply must be detected by reading code.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
