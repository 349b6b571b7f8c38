package com.mx.talbetia.lord.network.task;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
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
 * Fetches the mall list for Database.MID_SHOWLIST, plus an optional uid and area name.
 */
public class GetMallMidListTask extends UtilityTask {
    public static int networkStatus = 404;
    public static final String TAG = "GetMallMidListTask";
    public String resultString;
    public String URL = HttpURL.HTTP_MALL;
    public String result="";
    private String exceptionType = "other";
    public int code=0;
    public String mid="";
    public String json;

    public GetMallMidListTask(String max_message, Context context) {
        super(max_message, context);
    }

    public GetMallMidListTask(String max_message, Context context, String json) {
        super(max_message, context);
        this.json = json;
    }

    public GetMallMidListTask(String max_message, Context context, ViewGroup view, String json) {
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
                // The message comes from string resources, so context must be non-null when the
                // body is empty.
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString,
                    new TypeToken<HashMap<String, Object>>() {
                    });
            //当获取数据正确返回

            if( map!=null&&map.get("code")!=null &&!map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
                code = 1000;
                // A missing or empty "result" clears the shared list to null, so readers of
                // MID_SHOWLIST must handle null.
                if(map.get("result")!=null&&!map.get("result").equals("")){
                    Database.MID_SHOWLIST= (ArrayList) map.get("result");
                }
                else{
                    Database.MID_SHOWLIST=null;
                }
                if(map.get("uid")!=null&&!map.get("uid").equals("")){
                     // mid keeps its previous value when "uid" is absent, and Database.STR_AREA is
                     // likewise left unchanged when "name" is absent.
                     mid=map.get("uid").toString();
                }
                if(map.get("name")!=null&&!map.get("name").equals("")){
                    Database.STR_AREA=map.get("name").toString();
                }

            }
            else{
                // Any code other than 1000, including a missing one, is reported as 1001.
                code = 1001;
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
            // A new client is built on every call, so it is shut down each time, including when an
            // exception is thrown.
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
