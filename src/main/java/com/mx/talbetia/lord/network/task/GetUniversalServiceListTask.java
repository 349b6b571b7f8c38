/*
 * Posts JSON to HttpURL.HTTP_LOGIN26 and loads the reply's "result" list into the shared static
 * Database.UniversalService_LIST. The list is used as the first page, appended as a further page,
 * or used to replace the contents when isrefresh is set. Any reply whose code is missing or not
 * 1000 becomes code 1001 and leaves the shared list untouched. Refresh can only be requested
 * through the constructor that takes isrefresh. Network errors are tagged in exceptionType and
 * rethrown.
 */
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

public class GetUniversalServiceListTask extends UtilityTask {

	public static final String TAG = GetUniversalServiceListTask.class.getSimpleName();
	public static int networkStatus = 404;
	public String URL = HttpURL.HTTP_LOGIN26;
	public String json;
	/**
	 * When false, a new page is appended after the stored entries rather than replacing them.
	 */
	private boolean isrefresh = false;
	public String resultString;
	private String exceptionType = "other";
	/**
	 * 0 until getData reaches the code check; after that it is 1000 or 1001, and an exception
	 * thrown earlier leaves it at 0.
	 */
	public int code;

	public String getExceptionType() {
		return exceptionType;
	}

	public GetUniversalServiceListTask(String preDialogMessage, Context context) {
		super(preDialogMessage, context);
	}

	public GetUniversalServiceListTask(String preDialogMessage,
			Context context, String json) {
		super(preDialogMessage, context);
		this.json = json;
	}

	public GetUniversalServiceListTask(String preDialogMessage,
			Context context, ViewGroup viewGroup, String json, boolean isrefresh) {
		super(preDialogMessage, context, viewGroup);
		this.json = json;
		this.isrefresh = isrefresh;
	}

	@Override
	public void getData() throws Exception {
		MyHttpclient myHttpclient = new MyHttpclient();
		HttpClient httpclient = myHttpclient.getHttpClient(15000, 15000);
		HttpPost httppost = new HttpPost(URL);
		StringEntity s = new StringEntity(json, "UTF-8");
		httppost.setEntity(s);
		try {
			HttpResponse response = httpclient.execute(httppost);
			String resultString = EntityUtils.toString(response.getEntity());
			// 执行如果没有得到正常结果
			if (resultString == null || resultString.equals("")) {
				throw new Exception(context.getResources().getString(
						R.string.failed_to_get));
			}
			HashMap<String, Object> resultMap = JsonHelper.fromJson(
					resultString, new TypeToken<HashMap<String, Object>>() {
					});
			// The null and empty checks come first so Double.valueOf only sees a present code; for
			// example a code of 2000, or no code at all, ends up as 1001, while a non-numeric code
			// throws NumberFormatException.
			if (resultMap == null
					|| resultMap.equals("")
					|| resultMap.get("code") == null
					|| resultMap.get("code").equals("")
					|| Double.valueOf(resultMap.get("code").toString())
							.intValue() != 1000) {
				code = 1001;
				return;
			}
			// Set before the result check, so a 1000 reply with a missing or empty result still
			// reports 1000 with the shared list unchanged.
			code = 1000;
			if (resultMap.get("result") == null
					|| resultMap.get("result").equals("")) {
				return;
			}

			ArrayList<LinkedHashTreeMap<String, Object>> map = (ArrayList<LinkedHashTreeMap<String, Object>>) resultMap
					.get("result");

			// On the first load the returned list object itself becomes the shared list.
			if (Database.UniversalService_LIST == null) {
				Database.UniversalService_LIST = map;
			} else {
				// removeAll with the list itself empties it in place, so any other holder of the
				// same list object sees it empty; the size-0 test below then fails and the whole
				// page is appended.
				if (isrefresh) {
					if (Database.UniversalService_LIST != null) {
						Database.UniversalService_LIST
								.removeAll(Database.UniversalService_LIST);
					}
				}
				// 最后一条相同说明这一页已经加过
				if (Database.UniversalService_LIST.size() != 0
						&& map.size() != 0
						&& map.get(map.size() - 1)
								.get("id")
								.equals(Database.UniversalService_LIST.get(
										Database.UniversalService_LIST.size() - 1)
										.get("id"))) {
				} else {
					// Worked trace: with the stored list ending at id 10 and a page ending at id
					// 20, the page is appended; the same page again ends at 20, equal to the
					// stored last id, so it is skipped.
					for (int i = 0; i < map.size(); i++) {
						Database.UniversalService_LIST.add(map.get(i));
					}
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
			// Releases the connections of the client created for this call, whether getData
			// returns early, completes or throws.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public void onStateFinish(TaskCallback taskCallBack) {
		// Callers read code and the shared list to decide the outcome.
		taskCallBack.onSucceed();
	}

	@Override
	public void onStateError(TaskCallback taskCallBack) {
		taskCallBack.onFailed();
	}

	@Override
	public void onPreStart() {
	}
}
