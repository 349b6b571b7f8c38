package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Stores the mall service map in Database.MALL_SERVICE_MAP when the response code is 1000.
 */
public class GetMallServiceListTask extends UtilityTask {
    public static int networkStatus = 404;
    /**
     * TAG is "SERVICE", unlike the class-named tags used by the other tasks.
     */
    public static final String TAG = "SERVICE";
    public String resultString;
    public String URL = HttpURL.HTTP_MALL;
    private String exceptionType = "other";
    public String json;

    public GetMallServiceListTask(String max_message, Context context) {
        super(max_message, context);
    }

    public GetMallServiceListTask(String max_message, Context context, String json) {
        super(max_message, context);
        this.json = json;
    }


    public GetMallServiceListTask(String max_message, Context context, ViewGroup view, String json) {
        super(max_message, context, view);
        this.json = json;
    }

    public String getExceptionType() {
        return exceptionType;
    }


    @Override
    public void onPreStart() {
    }

    @Override
    public void getData() throws Exception {

        // Both the connect and read timeouts are 15000 ms.
        HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);

        HttpPost request = new HttpPost(URL);
        request.setEntity(new StringEntity(json, "UTF-8"));

        try {
            HttpResponse response = httpclient.execute(request);
            String resultString = EntityUtils.toString(response.getEntity());
            if (resultString == null || resultString.equals("")) {
                throw new Exception("执行未能得到正常的结果");
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString,
                    new TypeToken<HashMap<String, Object>>() {
                    });
            //当获取数据正确返回
            if( map.get("code")!=null &&!map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
                // The cast relies on Gson building JSON objects as LinkedHashTreeMap; any other
                // shape throws ClassCastException and takes the error path.
                LinkedHashTreeMap<String, String> list = (LinkedHashTreeMap<String, String>)map.get("result");
                // On a non-1000 code the shared map is left untouched, and no code field is
                // recorded for the caller.
                Database.MALL_SERVICE_MAP=list;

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
            // The per-call client is always shut down, even when the request fails.
            httpclient.getConnectionManager().shutdown(); // 当调用了shutdown()方法后，连接将不可用，需要reopen
        }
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
