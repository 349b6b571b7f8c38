package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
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
 * Posts to the login endpoint and exposes the chat list in chat_list when the response code is
 * 1000.
 */
public class GetMessageChatTask extends UtilityTask {
    public static int networkStatus = 404;
    public static final String TAG = "GetMessageChatTask";
    public String resultString;
    public String URL = HttpURL.HTTP_LOGIN;
    public String result="";
    public ArrayList<LinkedHashTreeMap<String, String>> chat_list=null;
    private String exceptionType = "other";
    public  int code=0;
    public String strings="";
    public String json;

    public GetMessageChatTask(String max_message, Context context) {
        super(max_message, context);
    }

    public GetMessageChatTask(String max_message, Context context, String json) {
        super(max_message, context);
        this.json = json;
    }

    public GetMessageChatTask(String max_message, Context context, ViewGroup view, String json) {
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
            // The raw body is saved before the emptiness check, so strings still holds it when
            // that check throws.
            strings=resultString;
            if (resultString == null || resultString.equals("")) {
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString,
                    new TypeToken<HashMap<String, Object>>() {
                    });
            //当获取数据正确返回
            if( map.get("code")!=null &&!map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
                code=1000;
                // The cast assumes "result" is a JSON array of objects; a missing key leaves
                // chat_list null even though code is 1000.
                chat_list=( ArrayList<LinkedHashTreeMap<String, String>> )map.get("result");

            }
            else
            {
                // Every code other than 1000 is reported as 1001.
                code=1001;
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
            // The client is shut down after each call, on every path.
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
