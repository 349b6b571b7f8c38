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
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Loads message lists; type chooses between "shop_message", which merges private and public
 * messages, and "store_message".
 */
public class GetMessageListTask extends UtilityTask {
    public static int networkStatus = 404;
    /**
     * TAG reads "GetGoodsListTask" even though the class is GetMessageListTask.
     */
    public static final String TAG = "GetGoodsListTask";
    public String resultString;
    public String URL = HttpURL.HTTP_LOGIN;
    private String exceptionType = "other";
    public int code=0;
    public int mine=0;
    public ArrayList<LinkedHashTreeMap<String, Object>> my_list=null;
    private ArrayList<LinkedHashTreeMap<String, Object>> list=null;
    public ArrayList<LinkedHashTreeMap<String, Object>> message_list=null;
    public String type;
    public String json;

    public GetMessageListTask(String max_message, Context context) {
        super(max_message, context);
    }

    public GetMessageListTask(String max_message, Context context, String json) {
        super(max_message, context);
        this.json = json;
    }

    /**
     * Only this constructor sets type; getData dereferences type, so the other constructors lead
     * to a NullPointerException.
     */
    public GetMessageListTask(String max_message, Context context, ViewGroup view, String json, String type) {
        super(max_message, context, view);
        this.json = json;
        this.type = type;
    }

    public String getExceptionType() {
        return exceptionType;
    }


    @Override
    public void onPreStart() {
    }

    @Override
    public void getData() throws Exception {
        // Both branches currently assign the same URL.
        if(type.equals("shop_message")){
            URL = HttpURL.HTTP_LOGIN;
        }
        else if(type.equals("store_message")){
            URL = HttpURL.HTTP_LOGIN;
        }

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
            // Any type other than the two known values leaves code, mine and message_list
            // unchanged.
            if(type.equals("shop_message")) {
                //已登录时获取私人消息
                if ( Database.USER_MAP!=null&& Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
                    if (map.get("mine") != null && !map.get("mine").equals("") && Double.valueOf(map.get("mine").toString()).intValue() == 1000) {


                        // mine reports the private-message status separately from code, so a
                        // failed "my" list does not fail the whole call.
                        my_list = (ArrayList<LinkedHashTreeMap<String, Object>>)map.get("my");
                        mine = 1000;
                    }
                    else if(map.get("mine")!=null&&!map.get("mine").toString().equals("")&&Double.valueOf(map.get("mine").toString()).intValue()==1001){
                        mine = 1001;
                    }
                }


                //当获取数据正确返回
                if (map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1000) {

                    // "all" holds the public messages; the private list is appended after them, so
                    // public messages come first.
                    list = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("all");

                    //合并私人消息
                    if ( Database.USER_MAP!=null&& Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
                        // The equals("") test never matches a list, so only the null check has any
                        // effect.
                        if (my_list != null && !my_list.equals("")) {
                            if (list == null) {
                                // With no public list, the private list is used as it stands, so
                                // message_list aliases my_list.
                                list = my_list;
                            } else {
                                // addAll changes the list parsed from "all" in place, so list and
                                // message_list end up as the same object.
                                list.addAll(my_list);
                            }
                            message_list = list;
                        } else {
                            message_list = list;
                        }
                    }
                    else
                        message_list = list;

                    // code is set to 1000 only after message_list is assigned, and my_list keeps
                    // any value left from an earlier call.
                    code = 1000;



                }
                else if (map.get("code") != null && !map.get("code").toString().equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                    code = 1001;
                }
            }
            else if(type.equals("store_message")){
                //当获取数据正确返回
                if (map.get("code") != null && !map.get("code").equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1000) {

                    // Store messages come under "result" instead of "all", and no private list is
                    // merged in.
                    list = (ArrayList<LinkedHashTreeMap<String, Object>>) map.get("result");
                    message_list=list;

                    code = 1000;




                }
                else if (map.get("code") != null && !map.get("code").toString().equals("") && Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                    code = 1001;
                }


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
            // The per-call client is shut down on every path.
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
