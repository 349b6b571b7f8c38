/*
 * Fetches a single store information object by posting json to HttpURL.HTTP_LOGIN and parsing the
 * JSON reply; on code 1000 it keeps the reply's "result" object in StoreInformationData. The
 * result is one map rather than a list, so a refresh only replaces the reference and nothing is
 * emptied. A new HTTP client is built for each getData call and shut down in finally. The outcome
 * is read from code and getExceptionType after onStateFinish or onStateError forwards to the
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
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

//获取商家首页信息
public class GetStoreInformationDataTask extends UtilityTask {
    public static final String TAG = "GetStoreInformationDataTask";

    public String resultString;
    public String URL = HttpURL.HTTP_LOGIN;
    public static int networkStatus = 404;
    public String json;
    private String exceptionType = "other";

    public int code = 0;
    /**
     * Null until a 1000 reply arrives. After that it is the parsed map object itself, or null if
     * the reply had no "result".
     */
    public LinkedHashTreeMap<String, Object> StoreInformationData = null;
    public boolean isrefresh;

    public GetStoreInformationDataTask(String msg, Context context) {
        super("", context);
    }

    /**
     * The only constructor that sets isrefresh, though for this task isrefresh does not change
     * what ends up stored.
     */
    public GetStoreInformationDataTask(String msg, Context context, ViewGroup loadView, String json, boolean isrefresh) {
        super(msg, context, loadView);
        this.json = json;
        this.isrefresh = isrefresh;
    }

    public GetStoreInformationDataTask(String msg, Context context, String json) {
        super(msg, context);
        this.json = json;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    @Override
    public void getData() throws Exception {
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
                // The data null check covers this first test. The code is compared through its
                // text, for example a parsed 1000.0 becomes "1000.0" and then 1000.
                if (data != null && data.get("code") != null && !data.get("code").equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1000) {
                    code = 1000;
                    // 数据获取成功
                    LinkedHashTreeMap<String, Object> maplist = (LinkedHashTreeMap<String, Object>) data.get("result");
                    if (StoreInformationData == null) {
                        StoreInformationData = maplist;
                    } else {
                        if (isrefresh) {//需要刷新
                            if (StoreInformationData != null) {
                                // With isrefresh set the field is cleared first, but the next
                                // assignment runs in every case, so after a 1000 reply the field
                                // always holds that reply's result.
                                StoreInformationData = null;
                            }
                        }
                        StoreInformationData = maplist;
                    }
                } else if (data.get("code") != null && !data.get("code").toString().equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1001) {
                    // A 1001 reply records only the code, and the stored map is kept.
                    code = 1001;
                }
            }
        } catch (ConnectTimeoutException e) {
            exceptionType = "socketException";
            throw e;
        } catch (SocketException e) {
            // 网络异常
            exceptionType = "socketException";
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            // Shuts the per-call client down on success and on every rethrown exception.
            httpclient.getConnectionManager().shutdown();//释放资源
        }
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // Calls onSucceed regardless of code; callers check code to tell 1000 from 1001.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
