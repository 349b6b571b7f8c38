/*
 * Posts a caller-supplied JSON body to a fixed endpoint and, when the reply's code is 1000, keeps
 * the reply's "result" entry as a map and logs it. getData leaves its outcome in public fields:
 * code is 0, 1000 or 1001, result_map holds the nested map, and exceptionType flags network
 * failures. The state callbacks only forward to the TaskCallback, so callers inspect these fields
 * themselves.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.task;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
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
public class GetQiniuLiveHashTask extends UtilityTask {
    /**
     * Turns the anonymous class name, such as "...GetQiniuLiveHashTask$1", into the outer class
     * name by cutting at the last '$'.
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
     * Only the "result" entry of the reply, not the whole reply. It stays null unless code is
     * 1000.
     */
    public LinkedHashTreeMap<String, Object> result_map = null;

    /**
     * Becomes "socketException" only for a connect timeout or socket error; other failures keep
     * "other".
     */
    private String exceptionType = "other";

    /**
     * 0 until getData matches code 1000 or 1001.
     */
    public int code = 0;
    public String json;

    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * No json is set here, so it must be assigned before getData builds the request entity.
     */
    public GetQiniuLiveHashTask(String dialogMessage, Context context) {
        super(dialogMessage, context);
    }

    public GetQiniuLiveHashTask(String dialogMessage, Context context, ViewGroup contentView, String json) {
        super(dialogMessage, context, contentView);
        this.json = json;
    }

    public GetQiniuLiveHashTask(String dialogMessage, Context context, String json) {
        super(dialogMessage, context);
        this.json = json;
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void getData() throws Exception {
        // Both timeouts are 15000 ms. The client is per call and is shut down in the finally block
        // on every exit.
        HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
        HttpPost httpget = new HttpPost(URL);
        StringEntity se = null;
        se = new StringEntity(json, "UTF-8");
        httpget.setEntity(se);
        try {
            HttpResponse response = httpclient.execute(httpget);
            String resultString = EntityUtils.toString(response.getEntity());
            // Because this throw happens inside the try, the catch-all rethrows it and
            // exceptionType stays "other".
            if (resultString == null || resultString.equals("")) {
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            }

            HashMap<String, Object> result = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });
            // The code may arrive as a number or as text: 1000.0 becomes "1000.0" and then 1000,
            // and "1000" becomes 1000. Any other text makes Double.valueOf throw.
            if (result.get("code") != null && !result.get("code").equals("") && Double.valueOf(result.get("code").toString()).intValue() == 1000) {
                code = 1000;
                // If "result" is present but not a LinkedHashTreeMap, the cast throws
                // ClassCastException, which the catch-all rethrows. If "result" is absent,
                // result_map is null while code is already 1000.
                result_map = (LinkedHashTreeMap<String, Object>) result.get("result");
                // Logs the map under the tag "string_List", not under TAG.
                Log.i("string_List", "result_map == " + result_map);
                return;
            }
            // Codes other than 1000 and 1001 fall through, leaving code at 0 without throwing.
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
        // Signals success regardless of code; the callback distinguishes outcomes by reading code.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
