/*
 * Posts a caller-supplied JSON body to a fixed endpoint, or to one given at construction, and
 * keeps the whole parsed reply when its code is 1000. getData records the outcome in public
 * fields: code is 0, 1000 or 1001, result_map holds the reply map, and exceptionType flags network
 * failures. Callers read these fields afterwards, because the state callbacks only forward to the
 * TaskCallback.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.obdevel.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 获取直播室信息的线程
 */
public class GetQiniuLiveHashMapTask extends UtilityTask {
    /**
     * Strips the anonymous-class suffix: a name like "...GetQiniuLiveHashMapTask$1" becomes
     * "...GetQiniuLiveHashMapTask".
     */
    public static final String TAG = new Object() {
        public String getClassName() {
            String clazzName = this.getClass().getName();
            return clazzName.substring(0, clazzName.lastIndexOf('$'));
        }
    }.getClassName();

    public static int networkStatus = 404;
    public String resultString;
    public String URL = "http://shop-api.example/index.php/Mall/Live/index";
    /**
     * Holds the entire reply, including "code", not just its "result" entry. It stays null unless
     * code is 1000.
     */
    public HashMap<String, Object> result_map = null;

    /**
     * Changes to "socketException" only for a connect timeout or socket error.
     */
    private String exceptionType = "other";

    /**
     * Stays 0 unless getData sees a reply code of 1000 or 1001.
     */
    public int code = 0;
    public String json;

    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * json stays null here, so it must be set before getData runs.
     */
    public GetQiniuLiveHashMapTask(String dialogMessage, Context context) {
        super(dialogMessage, context);
    }

    public GetQiniuLiveHashMapTask(String dialogMessage, Context context, ViewGroup contentView, String json) {
        super(dialogMessage, context, contentView);
        this.json = json;
    }

    public GetQiniuLiveHashMapTask(String dialogMessage, Context context, String json) {
        super(dialogMessage, context);
        this.json = json;
    }

    /**
     * Replaces the default endpoint for this instance only.
     */
    public GetQiniuLiveHashMapTask(String dialogMessage, Context context, String json, String newURL) {
        super(dialogMessage, context);
        this.json = json;
        URL = newURL;
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void getData() throws Exception {
        // Connect and read timeouts are both 15000 ms. A fresh client is made per call and shut
        // down in the finally block.
        HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
        HttpPost httpget = new HttpPost(URL);
        StringEntity se = null;
        se = new StringEntity(json, "UTF-8");
        httpget.setEntity(se);
        try {
            HttpResponse response = httpclient.execute(httpget);
            String resultString = EntityUtils.toString(response.getEntity());
            // Thrown inside the try, so it reaches the catch-all and leaves exceptionType as
            // "other".
            if (resultString == null || resultString.equals("")) {
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            }

            HashMap<String, Object> result = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });
            // Works for numeric and textual codes alike: 1000.0 and "1000" both reduce to 1000
            // through Double.valueOf and intValue. Non-numeric text throws NumberFormatException.
            if (result.get("code") != null && !result.get("code").equals("") && Double.valueOf(result.get("code").toString()).intValue() == 1000) {
                code = 1000;
                result_map = result;
                return;
            }
            // A code such as 1002 matches neither branch, so getData returns normally with code
            // still 0 and result_map null.
            if (result.get("code") != null && !result.get("code").equals("") && Double.valueOf(result.get("code").toString()).intValue() == 1001) {
                code = 1001;
                return;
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
            httpclient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // Calls onSucceed whatever code is, so the callback must read code and result_map itself.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
