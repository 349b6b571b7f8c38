package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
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
 * 获取商城log
 */
public class GetMallLogTask extends UtilityTask {
    public static int networkStatus = 404;
    public static final String TAG = "GetMallLogTask";
    public String resultString;
    public String URL = HttpURL.HTTP_MALL;
    public LinkedHashTreeMap<String, String> mall_log = null;
    public int code;
    private String exceptionType = "other";
    public String json;



    public GetMallLogTask(String max_message, Context context) {
        super(max_message, context);
    }

    public GetMallLogTask(String max_message, Context context, String json) {
        super(max_message, context);
        this.json = json;
    }

    public GetMallLogTask(String max_message, Context context, ViewGroup view, String json) {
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

        // Both connect and read timeouts are 15000 ms; a connect timeout ends up in the
        // ConnectTimeoutException branch below.
        HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);

        HttpPost request = new HttpPost(URL);
        // json must be set through a constructor that takes it; the two-argument constructor
        // leaves it null.
        request.setEntity(new StringEntity(json, "UTF-8"));

        try {
            HttpResponse response = httpclient.execute(request);
            String resultString = EntityUtils.toString(response.getEntity());
            // An empty body is turned into an exception, so onStateError runs instead of
            // onStateFinish.
            if (resultString == null || resultString.equals("")) {
                throw new Exception("执行未能得到正常的结果");
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString,
                    new TypeToken<HashMap<String, Object>>() {
                    });

            //当获取数据正确返回
            if( map.get("code")!=null &&!map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
                code = 1000;
                // If the code is neither 1000 nor 1001, code keeps its previous value and mall_log
                // stays null.
                mall_log = (LinkedHashTreeMap<String, String>) map.get("result");


            }
            else if(map.get("code")!=null&&!map.get("code").toString().equals("")&&Double.valueOf(map.get("code").toString()).intValue()==1001){
                code = 1001;
            }

        } catch (ConnectTimeoutException e) {
            // Connect timeouts and socket errors share the "socketException" label so callers can
            // treat them as one network failure.
            exceptionType = "socketException";
            throw e;
        } catch (SocketException e) {
            exceptionType = "socketException";
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            // The client is created per call, so shutting down its connection manager here is
            // required on every path.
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
