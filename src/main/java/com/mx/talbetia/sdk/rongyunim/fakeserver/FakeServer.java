/*
 * Requests a RongCloud IM token from the app backend and saves it in shared preferences. getToken
 * builds a JSON body from the request name "RYTOKEN" and a param map holding the reset flag, then
 * runs it through GetQiniuLiveMainTask. The task's success callback parses the task's result
 * string and stores its token field under the key "rongyun_token". getAppKey only returns the
 * APP_KEY constant.
 */
package com.mx.talbetia.sdk.rongyunim.fakeserver;

import android.content.Context;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FakeServer {
    public static final String APP_KEY = "YOUR_RONGCLOUD_APP_KEY";

    public static String getAppKey() {
        return APP_KEY;
    }

    /**
     * The reset value passes through unchanged as param.reset, so a reset of 1 yields a body like
     * {"request":"RYTOKEN","param":{"reset":1}}, with key order left to HashMap and JsonHelper.
     */
    public static void getToken(final Context context, int reset) {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("reset", reset);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request", "RYTOKEN");
        hashMap.put("param", paramMap);
        final String json = JsonHelper.toJson(hashMap);

        final GetQiniuLiveMainTask getQiniuLiveMainTask =
                new GetQiniuLiveMainTask("", context, json);
        getQiniuLiveMainTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // The token is parsed and saved only when the result code is 1000; any other code,
                // or a call to onFailed, leaves the stored token unchanged.
                if (getQiniuLiveMainTask.code == 1000) {
                    String resultString = getQiniuLiveMainTask.result;
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        String token = jsonObject.optString("token");
                        String userId = jsonObject.optString("userId");
                        token = token == null | token.equals("") ? "" : token;
                        // commit() writes the preference synchronously, so later reads of
                        // "rongyun_token" see the new token.
                        PreferenceHelper.getMyPreference()
                                .getEditor()
                                .putString("rongyun_token", token)
                                .commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // failed
                    int code = getQiniuLiveMainTask.code;
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }
}
