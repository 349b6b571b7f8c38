/*
 * Posts a caller-supplied JSON body to a fixed endpoint and, when the reply's code is 1000, keeps
 * the reply's "result" entry as a list of strings. getData leaves its outcome in public fields:
 * code is 0, 1000 or 1001, result_list holds the list, and exceptionType marks network failures.
 * Callers read these fields afterwards, because onStateFinish and onStateError only forward to the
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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 功能广告的线程
 */
public class GetFunctionAdsHashTask extends UtilityTask {
    /**
     * Yields the outer class name: the anonymous class is named like
     * "...GetFunctionAdsHashTask$1", and cutting at the last '$' leaves
     * "...GetFunctionAdsHashTask".
     */
    public static final String TAG = new Object() {
        public String getClassName() {
            String clazzName = this.getClass().getName();
            return clazzName.substring(0, clazzName.lastIndexOf('$'));
        }
    }.getClassName();

    public static int networkStatus = 404;
    public String resultString;
    public String URL = "http://shop-api.example/index.php/manager/function/index";
    public ArrayList<String> result_list = null;

    /**
     * Becomes "socketException" only for a connect timeout or socket error; every other failure
     * leaves "other".
     */
    private String exceptionType = "other";

    /**
     * Starts at 0, and only getData raises it, to 1000 or 1001.
     */
    public int code = 0;
    public String json;

    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * Leaves json null, so json must be assigned before getData builds its request body.
     */
    public GetFunctionAdsHashTask(String dialogMessage, Context context) {
        super(dialogMessage, context);
    }

    public GetFunctionAdsHashTask(String dialogMessage, Context context, ViewGroup contentView, String json) {
        super(dialogMessage, context, contentView);
        this.json = json;
    }

    public GetFunctionAdsHashTask(String dialogMessage, Context context, String json) {
        super(dialogMessage, context);
        this.json = json;
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void getData() throws Exception {
        // Both timeouts are 15000 ms. Each call gets its own client, and the finally block shuts
        // it down on every exit from the try.
        HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
        HttpPost httpget = new HttpPost(URL);
        StringEntity se = null;
        se = new StringEntity(json, "UTF-8");
        httpget.setEntity(se);
        try {
            HttpResponse response = httpclient.execute(httpget);
            String resultString = EntityUtils.toString(response.getEntity());
            // The exception for an empty body is thrown inside the try, so the catch-all rethrows
            // it with exceptionType still "other".
            if (resultString == null || resultString.equals("")) {
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            }

            HashMap<String, Object> result_map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });
            // "code" may be numeric or textual: 1000.0 gives "1000.0" and then 1000, and "1000"
            // also gives 1000. Text that is not a number throws NumberFormatException, which the
            // catch-all rethrows.
            if (result_map.get("code") != null && !result_map.get("code").equals("") && Double.valueOf(result_map.get("code").toString()).intValue() == 1000) {
                // The cast is unchecked. A missing "result" leaves result_list null while code
                // still becomes 1000.
                result_list = (ArrayList<String>) result_map.get("result");
                code = 1000;
                return;
            }
            // Any other code, such as 1002, falls through with code left at 0 and no exception.
            if (result_map.get("code") != null && !result_map.get("code").equals("") && Double.valueOf(result_map.get("code").toString()).intValue() == 1001) {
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
        // Reports success whatever code holds, so the callback must check code to tell 1000 from
        // 1001 or 0.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
