/*
 * Posts the JSON body to the URL given at construction and keeps the raw reply text in result,
 * with the reply's numeric "code" copied into code. Unlike the map-based tasks, it parses with
 * org.json only to read the code; the payload is left to whoever reads result after onStateFinish.
 * URL is set only by the constructor that takes url; the others keep the default. Connect timeouts
 * and socket errors are tagged in exceptionType and rethrown.
 */
package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.obdevel.R;

import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetTopAdsMainTask extends UtilityTask {

    /**
     * getName on this anonymous class gives the outer name plus a suffix, such as
     * "...GetTopAdsMainTask$1"; cutting at the last '$' leaves "...GetTopAdsMainTask", the fully
     * qualified outer class name.
     */
    public static final String TAG = new Object() {
        public String getClassName() {
            String clzName = this.getClass().getName();
            return clzName.substring(0, clzName.lastIndexOf('$'));
        }
    }.getClassName();

    public static int networkStatus = 404;
    private String exceptionType = "other";
    public String URL = "";
    public String json;
    public String resultString;
    public int code = 0;
    /**
     * Null until a non-empty reply has parsed as a JSON object; it then holds the whole reply text
     * unchanged.
     */
    public String result = null;

    public String getExceptionType() {
        return exceptionType;
    }

    public GetTopAdsMainTask(String preDialogMessage, Context context) {
        super(preDialogMessage, context);
    }

    public GetTopAdsMainTask(String preDialogMessage, Context context, String json) {
        super(preDialogMessage, context);
        this.json = json;
    }

    public GetTopAdsMainTask(String preDialogMessage, Context context, String json,
            String url) {
        super(preDialogMessage, context);
        this.json = json;
        this.URL = url;
    }

    public GetTopAdsMainTask(String preDialogMessage, Context context,
            ViewGroup mViewGroup, String json) {
        super(preDialogMessage, context, mViewGroup);
        this.json = json;
    }

    /**
     * 具体的执行内容
     */
    @Override
    public void getData() throws Exception {
        MyHttpclient myHttpclient = new MyHttpclient();
        HttpClient httpclient = myHttpclient.getHttpClient(15000, 15000);
        HttpPost httppost = new HttpPost(URL);
        StringEntity s = new StringEntity(json, "UTF-8");
        httppost.setEntity(s);
        try {

            HttpResponse response = httpclient.execute(httppost);
            String resultString = EntityUtils.toString(response.getEntity());
            // 执行如果没有得到正常结果
            if (resultString == null || resultString.equals("")) {
                throw new Exception(context.getResources().getString(
                        R.string.failed_to_get));
            }

            // A reply that is not a JSON object throws JSONException here, before result or code
            // change, so both keep their earlier values.
            JSONObject jsonObject = new JSONObject(resultString);
            result = resultString;
            // optInt falls back to 1001 when "code" is missing or not an integer; a code sent as
            // the text "1000" still yields 1000.
            code = jsonObject.optInt("code", 1001);

        } catch (ConnectTimeoutException e) {
            exceptionType = "socketException";
            throw e;
        } catch (SocketException e) {
            exceptionType = "socketException";
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            // Shuts down the per-call client on the normal path and on every exception path.
            httpclient.getConnectionManager().shutdown();
        }

    }

    /**
     * 成功后需要执行的内容
     */

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // Nothing is checked here; callers inspect code and result themselves.
        taskCallBack.onSucceed();
    }


    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

    /**
     * 一开始执行需要执行的内容
     */
    @Override
    public void onPreStart() {
    }
}
