/*
 * Posts a caller-supplied JSON string to HttpURL.HTTP_LOGIN and parses the reply into a map; when
 * its code is 1000, the "result" array is kept in babyCategoryList for the caller to read once the
 * task completes. getData runs the whole exchange on a new HTTP client built for that call, and
 * shuts that client down in its finally block. Status is left in public fields rather than
 * returned: code becomes 1000 or 1001, or keeps its previous value (0 on a new task), and
 * getExceptionType tells whether a failure was network related. onStateFinish and onStateError
 * only forward to the callback's onSucceed and onFailed.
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

public class GetStoreBabyCategoryListTask extends UtilityTask {
    public static final String TAG = "GetStoreBabyCategoryListTask";

    public String resultString;
    public String URL = HttpURL.HTTP_LOGIN;
    public static int networkStatus = 404;
    public String json;
    private String exceptionType = "other";

    public int code = 0;
    /**
     * Starts null, so on a new task the first 1000 reply simply takes the parsed list; the refresh
     * branch below only matters when one instance runs getData more than once.
     */
    public ArrayList<LinkedHashTreeMap<String, Object>> babyCategoryList = null;
    public boolean isrefresh;

    public GetStoreBabyCategoryListTask(String msg, Context context) {
        super("", context);
    }

    public GetStoreBabyCategoryListTask(String msg, Context context, ViewGroup loadView, String json, boolean isrefresh) {
        super(msg, context, loadView);
        this.json = json;
        this.isrefresh = isrefresh;
    }

    public GetStoreBabyCategoryListTask(String msg, Context context, String json) {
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
            // A missing or empty body raises a plain Exception. The generic catch rethrows it with
            // exceptionType still "other".
            if (resultString == null || resultString.equals("")) {
                throw new Exception("执行未能得到正常的结果");
            } else {
                HashMap<String, Object> data = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
                });

                // The code is compared through its text, so a value parsed as the number 1000.0
                // and the string "1000" both reach intValue 1000. A non-numeric code makes
                // Double.valueOf throw, and that also leaves through the generic catch.
                if (data.get("code") != null && !data.get("code").equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1000) {
                    code = 1000;
                    // 数据获取成功
                    ArrayList<LinkedHashTreeMap<String, Object>> maplist=(ArrayList<LinkedHashTreeMap<String, Object>>) data.get("result");
                    if (babyCategoryList == null) {
                        babyCategoryList = maplist;
                    } else {
                        if (isrefresh) {//需要刷新
                            if (babyCategoryList != null) {
                                // removeAll with the list itself empties the old list in place, so
                                // anything still holding that list sees it cleared before the
                                // field is pointed at the new one.
                                babyCategoryList.removeAll(babyCategoryList);
                            }
                        }
                        babyCategoryList =maplist;
                    }
                } else if (data.get("code") != null && !data.get("code").toString().equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1001) {
                    // A 1001 reply only records the code and leaves the stored list untouched; any
                    // other code leaves both code and list as they were.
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
            // Runs on success and on every rethrown exception, so each call's client is released;
            // the next call builds a new one.
            httpclient.getConnectionManager().shutdown();//释放资源
        }
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // Calls onSucceed without looking at code, so callers must read code to tell a 1000 reply
        // from a 1001 or an unrecognised one.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
