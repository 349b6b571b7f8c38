/*
 * Loads a page of stores. For type "0" the page is merged into the app-wide Database.storeList,
 * while type "1" keeps its page in this task's own storeList. getData picks the endpoint from type
 * (HTTP_MALL for "0", HTTP_LOGIN for "1"), posts json as UTF-8 through a new HTTP client, and
 * parses the reply's code. For type "0", pages accumulate across task instances: a refresh empties
 * the shared list first, and a page whose last uid matches the stored last uid is not appended
 * again. The client is shut down in finally on every path, including the early returns.
 */
package com.mx.talbetia.lord.network.task.orderTask;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Database;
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

//获取商家列表
public class GetStoreListTask extends UtilityTask {
    public static final String TAG = "GetStoreListTask";

    public String resultString;
    public String URL = HttpURL.HTTP_MALL;
    public static int networkStatus = 404;
    public String json;
    private String exceptionType = "other";

    public int code = 0;
    /**
     * Written only for type "1"; type "0" results go to Database.storeList, so this stays null for
     * them.
     */
    public ArrayList<LinkedHashTreeMap<String, Object>> storeList = null;
    public boolean isrefresh;//是否刷新
    /**
     * Must be set before getData, which calls type.equals on it; only the six-argument constructor
     * sets it.
     */
    public String type;

    public GetStoreListTask(String msg, Context context) {
        super("", context);
    }


    /**
     *
     * @param msg
     * @param context
     * @param loadView
     * @param json
     * @param type 0:品牌商家 1：非品牌商家
     * @param isrefresh
     */
    public GetStoreListTask(String msg, Context context, ViewGroup loadView, String json, String type, boolean isrefresh) {
        super(msg, context, loadView);
        this.json = json;
        this.type = type;
        this.isrefresh = isrefresh;
    }

    public GetStoreListTask(String msg, Context context, String json) {
        super(msg, context);
        this.json = json;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    @Override
    public void getData() throws Exception {
        // Other values keep the initial HTTP_MALL URL and store nothing after a 1000 reply.
        if (type.equals("0")) {
            URL = HttpURL.HTTP_MALL;
        } else if (type.equals("1")) {
            URL = HttpURL.HTTP_LOGIN;

        }
        HttpPost httpRequest = null;
        HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
        httpRequest = new HttpPost(URL);
        httpRequest.setEntity(new StringEntity(json, "UTF-8"));
        try {
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            String resultString = EntityUtils.toString(httpResponse.getEntity());
            if (resultString == null || resultString.equals("")) {
                throw new Exception("执行未能得到正常的结果");
            } else {
                HashMap<String, Object> data = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
                });

                // The code is compared through its text, so a parsed 1000.0 reads as 1000. A
                // non-numeric code throws NumberFormatException.
                if (data.get("code") != null && !data.get("code").equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1000) {
                    code = 1000;
                    // 数据获取成功
                    ArrayList<LinkedHashTreeMap<String, Object>> maplist = (ArrayList<LinkedHashTreeMap<String, Object>>) data.get("result");

                    if (type.equals("0")) {
                        // The first page makes the shared list be the parsed list object itself,
                        // and later pages are appended into that same list.
                        if (Database.storeList == null) {
                            Database.storeList = maplist;
                        } else {
                            if (isrefresh) {//需要刷新
                                if (Database.storeList != null) {
                                    // removeAll of itself empties the shared list in place, so
                                    // every holder of Database.storeList sees it cleared before
                                    // the new page is added.
                                    Database.storeList.removeAll(Database.storeList);
                                }
                            }
                            // A page is appended when either list is empty or the two last uids
                            // differ. For example, if the stored list ends with uid 42 and the new
                            // page also ends with uid 42, nothing is added. After a refresh the
                            // stored list has size 0, so the whole page is added.
                            if (Database.storeList.size() == 0 || maplist.size() == 0
                                    || !maplist.get(maplist.size() - 1).get("uid").equals(Database.storeList.get(Database.storeList.size() - 1).get("uid"))) {
                                for (int k = 0; k < maplist.size(); k++) {
                                    //将新取出来的数据添加到旧数据中
                                    Database.storeList.add(maplist.get(k));
                                }
                            }
                            // Leaves getData directly, and the finally block still shuts the
                            // client down.
                            return;
                        }
                    } else if (type.equals("1")) {
                        if (storeList == null) {
                            storeList = maplist;
                        } else {

                            if (isrefresh) {//需要刷新
                                if (storeList != null) {
                                    storeList.removeAll(storeList);
                                }
                            }
                            // Empties the previous type "1" list whatever the value of isrefresh,
                            // so a rerun on the same instance clears the old list in place before
                            // storing the new page.
                            storeList.removeAll(storeList);
                            storeList = maplist;

                        }
                        return;
                    }
                } else if (data.get("code") != null && !data.get("code").toString().equals("")
                        && Double.valueOf(data.get("code").toString()).intValue() == 1001) {
                    // A 1001 reply records only the code; neither list changes.
                    code = 1001;
                }
            }
        } catch (ConnectTimeoutException e) {
            // A timeout and a socket error both set exceptionType to "socketException"; other
            // exceptions keep "other".
            exceptionType = "socketException";
            throw e;
        } catch (SocketException e) {
            // 网络异常
            exceptionType = "socketException";
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            httpclient.getConnectionManager().shutdown();//释放资源
        }
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void onStateFinish(TaskCallback taskCallBack) {
        // Calls onSucceed without checking code.
        taskCallBack.onSucceed();
    }

    @Override
    public void onStateError(TaskCallback taskCallBack) {
        taskCallBack.onFailed();
    }

}
