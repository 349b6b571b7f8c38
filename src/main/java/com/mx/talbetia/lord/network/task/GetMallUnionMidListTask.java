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
 * Same flow as GetMallMidListTask, but it fills Database.MID_UNIONLIST and
 * Database.CURRENT_MALL_NAME.
 */
public class GetMallUnionMidListTask extends UtilityTask {
    public static int networkStatus = 404;
    /**
     * TAG is "GetMallMidListTask", the same string as the other task, so log lines from the two
     * cannot be told apart by tag.
     */
    public static final String TAG = "GetMallMidListTask";
    public String resultString;
    public String URL = HttpURL.HTTP_MALL;
    public String result="";
    private String exceptionType = "other";
    public int code=0;
    public String mid="";
    public String json;

    public GetMallUnionMidListTask(String max_message, Context context) {
        super(max_message, context);
    }

    public GetMallUnionMidListTask(String max_message, Context context, String json) {
        super(max_message, context);
        this.json = json;
    }

    public GetMallUnionMidListTask(String max_message, Context context, ViewGroup view, String json) {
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
                // context must be non-null to resolve this resource string.
                throw new Exception(context.getResources().getString(R.string.failed_to_get));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString,
                    new TypeToken<HashMap<String, Object>>() {
                    });
            //当获取数据正确返回

            if( map!=null&&map.get("code")!=null &&!map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue()==1000){
                code = 1000;
                // A missing or empty "result" clears MID_UNIONLIST to null rather than keeping an
                // earlier list.
                if(map.get("result")!=null&&!map.get("result").equals("")){
                    Database.MID_UNIONLIST= (ArrayList) map.get("result");
                }
                else{
                    Database.MID_UNIONLIST=null;
                }
                if(map.get("uid")!=null&&!map.get("uid").equals("")){
                     // mid and CURRENT_MALL_NAME are only overwritten when the response supplies
                     // non-empty values.
                     mid=map.get("uid").toString();
                }
                if(map.get("name")!=null&&!map.get("name").equals("")){
                    Database.CURRENT_MALL_NAME=map.get("name").toString();
                }

            }
            else{
                // Any outcome other than 1000, including a null map, is reported as 1001.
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
            // The client is closed every time, whether the call succeeds or fails.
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
