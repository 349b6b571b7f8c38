/*
 * Requests a string-keyed map from HttpURL.HTTP_SUNORDER and keeps the reply's "result" object in
 * OSS_PRIVATE_DATA when the code is 1000. getData posts json as UTF-8 through a new HTTP client.
 * Code 1001 is recorded without throwing, while an empty body or any other code throws, with the
 * failed_to_get string resource as the message. The client is shut down in finally, and callers
 * read OSS_PRIVATE_DATA, code and getExceptionType after onStateFinish or onStateError forwards to
 * the callback.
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
import com.mx.obdevel.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class OSSPrivateDataTask extends UtilityTask {
    public String resultString;
    public String URL = HttpURL.HTTP_SUNORDER;
    public static int networkStatus = 404;
    public String json;
    private String exceptionType = "other";
    /**
     * Has no initializer, so it is 0 until a reply with code 1000 or 1001 is parsed.
     */
    public int code;
    /**
     * Stays null, or keeps its previous value, when a 1000 reply has a null or empty "result".
     */
    public LinkedHashTreeMap<String, String> OSS_PRIVATE_DATA = null;
    public static final String TAG = "OSSPrivateDataTask";

    public OSSPrivateDataTask(String msg, Context context) {
        super(msg, context);
    }

    public OSSPrivateDataTask(String msg, Context context, ViewGroup loadView, String json) {
        super(msg, context, loadView);
        this.json = json;
    }

    public OSSPrivateDataTask(String msg, Context context, String json) {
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
                // The message is read from the inherited context's resources. The exception passes
                // through the generic catch with exceptionType still "other".
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            } else {
                HashMap<String, Object> data = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
                });
                // The code is compared through its text, so a parsed 1000.0 reads as 1000.
                if (data != null && data.get("code") != null && !data.get("code").equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1000) {
                    // 数据获取成功
                    code = 1000;
                    // Skips both a missing result and an empty-string result, so the field is
                    // replaced only by a non-empty value.
                    if (data.get("result") != null && !data.get("result").equals("")) {
                        // This is an unchecked generic cast: at runtime only the map type is
                        // checked, not whether the values are strings.
                        LinkedHashTreeMap<String, String> maplist = (LinkedHashTreeMap<String, String>) data.get("result");
                        OSS_PRIVATE_DATA =maplist;
                    }
                } else if (data.get("code") != null && !data.get("code").toString().equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1001) {
                    code = 1001;
                } else {
                    // Any code other than 1000 or 1001 counts as a failure here; for example, a
                    // code of 1002 throws with the failed_to_get message.
                    throw new Exception(context.getResources().getString(R.string.failed_to_get));
                }
            }
        } catch (ConnectTimeoutException e) {
            // A timeout and a socket error both set exceptionType to "socketException" before
            // rethrowing.
            exceptionType = "socketException";
            throw e;
        } catch (SocketException e) {
            // 网络异常
            exceptionType = "socketException";
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            // Shuts the per-call client down on every path, including the thrown failures above.
            httpclient.getConnectionManager().shutdown();//释放资源
        }
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // Calls onSucceed without checking code, so a 1001 reply shows only through code.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
