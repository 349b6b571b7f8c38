/*
 * Fetches a page of goods by POSTing the JSON body in json, then merges the reply's "result" array
 * into one of three shared static lists on Database picked by request: "GLIST" fills
 * allgoods_list, "NEWGOOD" fills NewProductList and "store_GLIST" fills product_list. getData
 * picks the address from request, sends and checks the reply, and on code 1000 adopts, clears or
 * appends to the chosen list. code and exceptionType report the outcome.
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
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 商铺列表界面类：得到商品列表
 * 
 */
public class GetStoreAllgoodsListTask extends UtilityTask {

	public static final String TAG = "GetStoreAllgoodsListTask";

	/** 请求的http链接 */
	public String URL;
	/** 网络状态 */
	public static int networkStatus = 404;

	public String resultString;

	private String exceptionType = "other";
	// 异常类型，是超时还是其他异常

	public int code = 0; // 结果状态码

	public String json;
	/**
	 * Must be non-null before getData, which calls request.equals. Only the six-argument
	 * constructor sets it.
	 */
	public String request;
	/**
	 * When true and the stored list already exists, that list is emptied before this page is
	 * added, so the page replaces earlier pages.
	 */
	public boolean isrefresh;

	/**
	 * Sets none of URL, json or request, and passes an empty message on instead of msg.
	 */
	public GetStoreAllgoodsListTask(String msg, Context context) {
		super("", context);
	}

	public GetStoreAllgoodsListTask(String msg, Context context,
			ViewGroup loading, String request, String json, boolean isrefresh) {
		super(msg, context, loading);
		//isrefresh是否需要刷新，
		this.json = json;
		this.request = request;
		this.isrefresh = isrefresh;
	}

	public GetStoreAllgoodsListTask(String msg, Context context, String json) {
		super(msg, context);
		this.json = json;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public void getData() throws Exception {

		// "GLIST" and "store_GLIST" both use HTTP_MALL and "NEWGOOD" uses HTTP_LOGIN. Any other
		// request leaves URL unchanged.
		if (request.equals("GLIST")) {

			URL = HttpURL.HTTP_MALL;

		} else if (request.equals("NEWGOOD")) {
			URL = HttpURL.HTTP_LOGIN;

		} else if (request.equals("store_GLIST")) {
			URL = HttpURL.HTTP_MALL;
		}

		HttpClient httpclient = new MyHttpclient().getHttpClient(15000, 15000);
		HttpPost post = new HttpPost(URL);
		StringEntity entity = new StringEntity(json, HTTP.UTF_8);
			
		post.setEntity(entity);
		try {
			
			HttpResponse response = httpclient.execute(post);

			String resultString = EntityUtils.toString(response.getEntity());
			if (resultString == null) {
				// 出现意外，返回结果为空
				throw new Exception("执行未能得到正常的结果");
			}

			// 如果没有任何查询到的数据时，也属于错误，不进行数据的更改
			if (resultString.equals("")) {
				throw new Exception("执行未能得到正常的结果");
			}

			Map<String, Object> map = JsonHelper.fromJson(resultString,
					new TypeToken<HashMap<String, Object>>() {
					});

			if (map.get("code") != null && !map.get("code").equals("")) {
				int c = (int) (Double.valueOf(map.get("code").toString())
						.doubleValue());
				if (c == 1000) {
					code = 1000;
					ArrayList<LinkedHashTreeMap<String, Object>> list = (ArrayList<LinkedHashTreeMap<String, Object>>) map
							.get("result");

					// A code-1000 reply whose request matches none of the three names reads the
					// page but stores it nowhere.
					if (request.equals("GLIST")) {

						// The first page becomes the shared list object itself, so later pages are
						// added to the list this reply produced.
						if (Database.allgoods_list == null) {
							Database.allgoods_list = list;

						} else {

							// removeAll with the list itself empties it. For example, 20 stored
							// items with isrefresh true leave 0, and the branch below then adds
							// the whole page of 10, giving 10.
							if (isrefresh) {
								if (Database.allgoods_list != null) {
									Database.allgoods_list
											.removeAll(Database.allgoods_list);
								}
							}
							// An empty stored list, whether after a refresh or not, takes the page
							// without the duplicate check.
							if (Database.allgoods_list.size() == 0) {
								for (int i = 0; i < list.size(); i++) {
									Database.allgoods_list.add(list.get(i));
								}
							} else {
								// A page is appended only when its last id differs from the stored
								// last id, so the same page fetched twice is added once. For
								// example, stored ids end in 40 and the page ends in 40: nothing
								// is added. An empty page adds nothing.
								if (!list.isEmpty() && !list.get(list.size() - 1).get("id")
										.equals(Database.allgoods_list
												.get(Database.allgoods_list
														.size() - 1).get("id"))) {
									// With isrefresh false, 20 stored items ending in id 40 and a
									// page of 10 ending in id 60 give 30 items.
									for (int i = 0; i < list.size(); i++) {
										Database.allgoods_list.add(list.get(i));
									}
								}
							}
						}
					}

					else if (request.equals("NEWGOOD")) {
						// Same merge as the GLIST branch, applied to NewProductList.
						if (Database.NewProductList == null) {
							Database.NewProductList = list;
						} else {

							if (isrefresh) {
								if (Database.NewProductList != null) {
									Database.NewProductList
											.removeAll(Database.NewProductList);
								}
							}
							if (Database.NewProductList.size() == 0) {
								for (int i = 0; i < list.size(); i++) {
									Database.NewProductList.add(list.get(i));
								}
							} else {
								if (!list.isEmpty() && !list.get(list.size() - 1).get("id")
										.equals(Database.NewProductList
												.get(Database.NewProductList
														.size() - 1).get("id"))) {
									for (int i = 0; i < list.size(); i++) {
										Database.NewProductList.add(list.get(i));
									}
								}
							}
						}

					}

					else if (request.equals("store_GLIST")) {
						// Same merge again, applied to product_list.
						if (Database.product_list == null) {
							Database.product_list = list;
						} else {

							if (isrefresh) {
								if (Database.product_list != null) {
									Database.product_list.removeAll(Database.product_list);
								}
							}
							if (Database.product_list.size() == 0) {
								for (int i = 0; i < list.size(); i++) {
									Database.product_list.add(list.get(i));
								}
							} else {
								if (!list.isEmpty() && !list.get(list.size() - 1).get("id")
										.equals(Database.product_list
												.get(Database.product_list
														.size() - 1).get("id"))) {
									for (int i = 0; i < list.size(); i++) {
										Database.product_list.add(list.get(i));
									}
								}
							}
						}
					}
				} else if (map.get("code") != null
						&& !map.get("code").toString().equals("")) {
					int d = (int) (Double.valueOf(map.get("code").toString())
							.doubleValue());
					// Only 1001 is recorded, and other codes leave code and the lists untouched.
					if (d == 1001) {
						code = 1001;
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
			// Shuts the client down whether the merge finished or an exception was rethrown.
			httpclient.getConnectionManager().shutdown();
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

	@Override
	public void onPreStart() {
	}
}
