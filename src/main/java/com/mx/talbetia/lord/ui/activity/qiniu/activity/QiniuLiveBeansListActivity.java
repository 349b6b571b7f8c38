/*
 * Shows a pull-to-refresh list of bean packages loaded from the server and drives their purchase.
 * Tapping a row's charge view asks the server which pay types are allowed, shows a dialog, submits
 * an order and then branches into gold, Alipay or WeChat payment. Every server call wraps its
 * parameters as {"request": NAME, "param": map}, runs the JSON through GetQiniuLiveMainTask and
 * reads the task's code and result in the callback. The Alipay and WeChat credentials come back
 * from the server into static fields and Constant fields, so that request must finish before
 * alipay or genPayReq reads them. The Alipay SDK call runs on its own thread and posts back
 * through operateServiceHandler, which also receives WeChat prepay ids.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.common.util.MD5Util;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.AlipayVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveBeansOrderVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveBeansVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.WxinPayVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.alipay.SignUtils;
import com.mx.talbetia.sdk.wxpay.WXPayUtil;
import com.mx.obdevel.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类功能描述：七牛直播直播豆充值列表
 *
 */
public class QiniuLiveBeansListActivity extends BaseActivity {
	/**
	 * Its header refresh reloads the package list, and getOrderList's success callback closes the
	 * refresh header.
	 */
	private NewPullToRefreshView PullToRefreshView;
	private ListView my_order_listview;
	/**
	 * Intent extra "cid", read in initview and later sent as the "cid" parameter of the ADDORDER
	 * request; it is null when the extra is absent.
	 */
	private String cid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initview, which looks up views in this layout.
		setContentView(R.layout.activity_live_bean_list);
		initview();
	}
	
	@SuppressLint("NewApi")
	public void initview() {
		TextView title2 = (TextView) findViewById(R.id.title2);
		title2.setText(this.getResources().getString(R.string.back));
		title2.setVisibility(View.VISIBLE);
		my_order_listview = (ListView) findViewById(R.id.order_listview);

		PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		// A pull on the header repeats the same BEANS request as the first load, and the list is
		// rebuilt from the reply.
		PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(
							com.mx.talbetia.lord.ui.view.NewPullToRefreshView view) {
						getOrderList();
					}
				});
		// The extra is stored before the first load so that any later order can send it.
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");

		getOrderList();
	}
	
	/**
	 * 获取直播豆列表
	 * 
	 */
	public void getOrderList() {
		// The BEANS request takes no parameters, so an empty map is sent as "param".
		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "BEANS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask orderListTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json);
		orderListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 replaces the adapter; any other code keeps whatever list is
				// already shown.
				if (orderListTask.code == 1000) {
					String r = orderListTask.result;
					// The TypeToken keeps the element type so Gson builds LiveBeansVo objects, not
					// maps; a null result string makes Gson return null, which the adapter counts
					// as zero rows.
					@SuppressWarnings("unchecked")
					ArrayList<LiveBeansVo> list = (ArrayList<LiveBeansVo>) JsonUtils
							.getGson().fromJson(r,
									new TypeToken<ArrayList<LiveBeansVo>>() {
									}.getType());
					// A new adapter is built for each successful load instead of updating the old
					// list in place.
					LiveBeansListAdapter adapter = new LiveBeansListAdapter(
							list);
					my_order_listview.setAdapter(adapter);
				}
				// Runs for every code in onSucceed, so the header is released even when the list
				// is kept.
				PullToRefreshView.onHeaderRefreshComplete();
			}
			@Override
			public void onFailed() {
			}
		});
	}
	
	/**
	 * 
	 * ListVIew对应的适配器
	 * 
	 */
	public class LiveBeansListAdapter extends BaseAdapter {
		/**
		 * May be null when the server sent nothing parseable; getCount guards against that.
		 */
		private List<LiveBeansVo> list;

		public LiveBeansListAdapter(List<LiveBeansVo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the holder pattern: a fresh row is inflated once and its three text views are
			// cached in the tag, so recycled rows skip findViewById.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(QiniuLiveBeansListActivity.this).inflate(
						R.layout.live_beans_list_item, null);
				holder.liveBeansNumTextView = (TextView) convertView
						.findViewById(R.id.liveBeansNumTextView);
				holder.liveBeansPriceTextView = (TextView) convertView
						.findViewById(R.id.liveBeansPriceTextView);
				holder.liveBeansChargeTextView = (TextView) convertView
						.findViewById(R.id.liveBeansChargeTextView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The package is captured as final so the click listener below pays for this row and
			// not for whatever the recycled view showed before.
			final LiveBeansVo liveBeansVo = list.get(position);
			String num = liveBeansVo.getBeans();
			// A null or empty bean count shows "0".
			if (null != num && !num.equals("")) {
				holder.liveBeansNumTextView.setText(num);
			} else {
				holder.liveBeansNumTextView.setText("0");
			}
			String money = liveBeansVo.getMoney();
			if (null != money && !money.equals("")) {
				// The price is the currency_symbol2 string followed by the raw money text, for
				// example money "6" shows the symbol then "6"; an empty price shows a bare "0"
				// without the symbol.
				holder.liveBeansPriceTextView
						.setText(getResources().getString(
								R.string.currency_symbol2)
								+ money);
			} else {
				holder.liveBeansPriceTextView.setText("0");
			}
			
			// The listener is set again on every bind because recycled views still carry the
			// previous row's listener.
			holder.liveBeansChargeTextView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getPayWay(liveBeansVo);
						}
					});
			return convertView;
		}

		class ViewHolder {
			public TextView liveBeansNumTextView;
			public TextView liveBeansPriceTextView;
			public TextView liveBeansChargeTextView;
		}
	}
	
	/**
	 * Takes a View so its signature fits an XML android:onClick handler.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 提交直播豆充值订单
	 * 
	 * @param beansNum
	 *            (直播豆数量)
	 * @param paytype
	 *            (支付方式)
	 */
	protected void addChargeBeansOrder(final String beansNum,
			final String money, final int paytype) {
		// Builds the ADDORDER parameters: aid comes from the user map's "cid" entry, cid comes
		// from the intent, and paytype is the 1, 2 or 3 chosen in the pay dialog.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("mid", Constant.MID);
		map.put("cid", cid);
		map.put("money", money);
		map.put("paytype", paytype);
		map.put("beans", beansNum);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ADDORDER");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				LiveBeansOrderVo liveBeansOrderVo = null;
				// On code 1000 the reply is parsed into an order; its recharge code and the money
				// passed in must both be non-empty before any payment starts.
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					liveBeansOrderVo = gson.fromJson(resultString,
							LiveBeansOrderVo.class);
					if (liveBeansOrderVo == null) {
						ToastUtils
								.showToast(
										QiniuLiveBeansListActivity.this,
										QiniuLiveBeansListActivity.this
												.getResources()
												.getString(
														R.string.add_order_failed));
					} else {
						String orderNum = liveBeansOrderVo.getRecharge_code();
						if (null != orderNum && !orderNum.equals("")
								&& null != money && !money.equals("")) {
							// paytype 1 pays with gold on the server, 2 first fetches Alipay
							// credentials, and 3 checks for WeChat and then requests a prepay id.
							if (paytype == 1) {
								// 进行金币支付
								goldpayInfo(liveBeansOrderVo);
							} else if (paytype == 2) {
								// 支付宝支付
								getAlipayInfo(liveBeansOrderVo, money);
							} else if (paytype == 3) {
								// 微信支付
								msgApi = WXAPIFactory.createWXAPI(
										QiniuLiveBeansListActivity.this, null);
								boolean isInstalledAndSupported = WXPayUtil
										.isWXAppInstalledAndSupported(
												QiniuLiveBeansListActivity.this,
												msgApi);
								if (isInstalledAndSupported) {
									payWxin(liveBeansOrderVo);
								} else {
									ToastUtils
											.showToast(
													getApplicationContext(),
													"未检测到微信，请安装微信后重试");
								}
							}
						} else {
							ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
									.getString(R.string.add_order_failed));
						}
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.add_order_failed));
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.add_order_error));
				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.understock));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * 获取支付宝的基本信息
	 * 
	 */
	@SuppressWarnings("unused")
	protected void getAlipayInfo(final LiveBeansOrderVo liveBeansOrderVo,
			final String money) {
		// Only mid is sent; the order and the money reach alipay through the captured parameters,
		// not through this request.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "APAYBEANS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				AlipayVo alipayvo = null;
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					alipayvo = gson.fromJson(resultString, AlipayVo.class);
					if (alipayvo == null) {
						ToastUtils
								.showToast(
										QiniuLiveBeansListActivity.this,
										QiniuLiveBeansListActivity.this
												.getResources()
												.getString(
														R.string.add_order_failed));
					} else {
						// The credentials overwrite the class-wide static fields, so they persist
						// across instances until the next reply replaces them; alipay reads them
						// immediately after.
						PARTNER = alipayvo.getPartner();
						SELLER = alipayvo.getSeller();
						RSA_PRIVATE = alipayvo.getPrivatekey();
						RSA_PUBLIC = alipayvo.getPublickey();
						NOTIFY_URL = alipayvo.getNotify();
						// The recharge code becomes out_trade_no in the Alipay order string.
						alipay(liveBeansOrderVo.getRecharge_code(), money);
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.add_order_failed));
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.add_order_error));
				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.understock));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * 获取可用的支付方式
	 * 
	 */
	protected void getPayWay(final LiveBeansVo liveBeansVo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "LIVEPAYTYPE");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Any code other than 1000 shows get_pay_info_fail and no dialog.
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(resultString);
						// optString gives an empty string when the key is missing; splitting that
						// yields one empty entry, which matches no pay type, so the dialog opens
						// with none of its rows made visible by the loop.
						String payWayStr = jsonObject.optString("paytype");
						if (null != payWayStr) {
							// For example "1,3" splits into "1" and "3", which shows the gold and
							// WeChat rows with their divider lines.
							String[] payWayList = payWayStr.split(",");
							showPayDialog(payWayList, liveBeansVo);
						} else {
							ToastUtils
									.showToast(
											QiniuLiveBeansListActivity.this,
											QiniuLiveBeansListActivity.this
													.getResources()
													.getString(
															R.string.get_pay_info_fail));
						}
					} catch (JSONException e) {
						// A reply that is not a JSON object shows get_pay_info_fail instead of a
						// dialog.
						e.printStackTrace();
						ToastUtils
								.showToast(
										QiniuLiveBeansListActivity.this,
										QiniuLiveBeansListActivity.this
												.getResources()
												.getString(
														R.string.get_pay_info_fail));
					}
				} else {
					ToastUtils
							.showToast(
									QiniuLiveBeansListActivity.this,
									QiniuLiveBeansListActivity.this
											.getResources()
											.getString(
													R.string.get_pay_info_fail));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * 设置支付的方式（Dialog）
	 * 
	 */
	public void showPayDialog(String[] paytypeArray,final LiveBeansVo liveBeansVo) {
		LayoutInflater layoutInflater = LayoutInflater
				.from(QiniuLiveBeansListActivity.this);
		final View customDialogView = layoutInflater.inflate(
				R.layout.custom_pay_dialog, null);
		final AlertDialog payAlertDialog = new AlertDialog.Builder(
				QiniuLiveBeansListActivity.this, R.style.noBorderDialog)
				.create();
		// The content view is set after show() so that it replaces the content the dialog installs
		// when it is shown.
		payAlertDialog.show();
		payAlertDialog.getWindow().setContentView(customDialogView);
		Window window = payAlertDialog.getWindow();
		window.setGravity(Gravity.CENTER);

		final LinearLayout goldPayLinearLayout = (LinearLayout) customDialogView
				.findViewById(R.id.goldPayLinearLayout); // 金币支付的区域
		final ImageView goldPayCheckImageView = (ImageView) customDialogView
				.findViewById(R.id.goldPayCheckImageView); // 金币支付的图标
		final View goldLine = customDialogView.findViewById(R.id.goldLine);
		final LinearLayout aliPayLinearLayout = (LinearLayout) customDialogView
				.findViewById(R.id.aliPayLinearLayout); // 支付宝支付的区域
		final ImageView aliPayCheckImageView = (ImageView) customDialogView
				.findViewById(R.id.aliPayCheckImageView); // 支付宝支付的图标
		final View aliLine = customDialogView.findViewById(R.id.aliLine);
		final LinearLayout weixinPayLinearLayout = (LinearLayout) customDialogView
				.findViewById(R.id.weixinPayLinearLayout); // 微信支付的区域
		final ImageView weixinPayCheckImageView = (ImageView) customDialogView
				.findViewById(R.id.weixinPayCheckImageView); // 微信支付的图标
		final View weixinLine = customDialogView.findViewById(R.id.weixinLine);
		final LinearLayout offlinePayLinearLayout = (LinearLayout) customDialogView
				.findViewById(R.id.offlinePayLinearLayout); // 线下支付的区域
		final ImageView offlineCheckImageView = (ImageView) customDialogView
				.findViewById(R.id.offlineCheckImageView); // 线下支付的图标
		
		if (null != paytypeArray) {
			// Each known code makes its row and divider visible; unknown codes are ignored.
			for (int i = 0, len = paytypeArray.length; i < len; i++) {
				if (paytypeArray[i].equals("1")) {
					goldPayLinearLayout.setVisibility(View.VISIBLE);
					goldLine.setVisibility(View.VISIBLE);
				} else if (paytypeArray[i].equals("2")) {
					aliPayLinearLayout.setVisibility(View.VISIBLE);
					aliLine.setVisibility(View.VISIBLE);
				} else if (paytypeArray[i].equals("3")) {
					weixinPayLinearLayout.setVisibility(View.VISIBLE);
					weixinLine.setVisibility(View.VISIBLE);
				} else if (paytypeArray[i].equals("4")) {
					offlinePayLinearLayout.setVisibility(View.GONE);
				}
			}
		}
		// Read once here and captured by all three listeners, so every option orders the same
		// package.
		final String beansNum = liveBeansVo.getBeans();
		final String money = liveBeansVo.getMoney();
		// Each option marks its own check icon, clears the others, submits the order with its pay
		// type and closes the dialog; the order request runs after the dialog is dismissed.
		goldPayLinearLayout.setOnClickListener(new View.OnClickListener() { // 金币支付的区域事件监听

							@Override
							public void onClick(View v) {
								goldPayCheckImageView
										.setImageResource(R.drawable.pay_checked_icon);
								aliPayCheckImageView
										.setImageResource(R.drawable.pay_uncheck_icon);
								weixinPayCheckImageView
										.setImageResource(R.drawable.pay_uncheck_icon);
								offlineCheckImageView
										.setImageResource(R.drawable.pay_uncheck_icon);
								
								addChargeBeansOrder(beansNum, money, 1);
								payAlertDialog.dismiss();
							}
						});

		aliPayLinearLayout.setOnClickListener(new View.OnClickListener() { // 支付宝支付的区域事件监听

					@Override
					public void onClick(View v) {
						aliPayCheckImageView
								.setImageResource(R.drawable.pay_checked_icon);
						goldPayCheckImageView
								.setImageResource(R.drawable.pay_uncheck_icon);
						weixinPayCheckImageView
								.setImageResource(R.drawable.pay_uncheck_icon);
						offlineCheckImageView
								.setImageResource(R.drawable.pay_uncheck_icon);
						
						addChargeBeansOrder(beansNum, money, 2);
						payAlertDialog.dismiss();
					}
				});

		weixinPayLinearLayout.setOnClickListener(new View.OnClickListener() { // 微信支付的区域事件监听

					@Override
					public void onClick(View v) {
						weixinPayCheckImageView
								.setImageResource(R.drawable.pay_checked_icon);
						aliPayCheckImageView
								.setImageResource(R.drawable.pay_uncheck_icon);
						goldPayCheckImageView
								.setImageResource(R.drawable.pay_uncheck_icon);
						offlineCheckImageView
								.setImageResource(R.drawable.pay_uncheck_icon);
						
						addChargeBeansOrder(beansNum, money, 3);
						payAlertDialog.dismiss();
					}
				});
	}
	
	/**
	 * 进行金币支付
	 * 
	 * @param liveBeansOrderVo
	 *            (订单对象)
	 */
	protected void goldpayInfo(LiveBeansOrderVo liveBeansOrderVo) {
		// Sends the order id returned by ADDORDER together with the user and merchant ids; the
		// server debits gold, and the code picks the toast.
		String oid = liveBeansOrderVo.getOid();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("oid", oid);
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "CMONBEANS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Codes 1000 to 1003 map to pay_success, pay_failure2, paid and havenot_gold; any
				// other code shows nothing.
				if (getQiniuLiveMainTask.code == 1000) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.pay_success));
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.pay_failure2));
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils
							.showToast(
									QiniuLiveBeansListActivity.this,
									QiniuLiveBeansListActivity.this
											.getResources()
											.getString(R.string.paid));
				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.havenot_gold));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	// ////////////支付宝支付的集成//////////////////////////////////////////////////////////////////
	public static String PARTNER = ""; // 合作者身份ID
	public static String SELLER = ""; // 商户ID
	public static String RSA_PRIVATE = ""; // 商户私钥
	public static String RSA_PUBLIC = ""; // 支付宝公钥
	/**
	 * Instance field, null until getAlipayInfo sets it, and checked by alipay along with the
	 * static fields.
	 */
	protected String NOTIFY_URL;

	/**
	 * Distinct from the value 2 that the handler uses for WeChat prepay ids.
	 */
	private static final int SDK_PAY_FLAG = 3;

	public void alipay(String oid, String money) {
		// RSA_PUBLIC is not part of this check; only the values used in the order string and its
		// signature are required.
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER) || TextUtils.isEmpty(NOTIFY_URL)) {
			// Pressing the button finishes the whole activity, not just the dialog.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("获取支付宝信息失败")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
									finish();
								}
							}).show();
			return;
		}
		String orderInfo = getOrderInfo("支付", getResources().getString(R.string.app_name), money, oid);
		String sign = sign(orderInfo);
		try {
			// The Base64 signature is URL-encoded before it is embedded in the pay string; if
			// encoding throws, the raw signature is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The final string is the signed order string plus &sign="..."&sign_type="RSA", so the
		// text that was signed must stay identical to the prefix sent here.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay runs on the worker thread started below; its result string is posted
				// to operateServiceHandler so the toast is shown on the handler's thread.
				PayTask alipay = new PayTask(QiniuLiveBeansListActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				operateServiceHandler.sendMessage(msg);
				return;
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressWarnings("deprecation")
	private Handler operateServiceHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// Sent by payWxin with the prepay id as the message object.
			case 2:
				// 拿到预支付交易会话ID后发起微信支付
				genPayReq(String.valueOf(message.obj));
				break;
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) message.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿下列出进行验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Status "9000" toasts success, "8000" toasts that the result is still being
				// confirmed, and any other status toasts failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(QiniuLiveBeansListActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(QiniuLiveBeansListActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(QiniuLiveBeansListActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	public void getSDKVersion() {
		// Shows the Alipay SDK version string as a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	public void h5Pay(View v) {

	}

	/**
	 * Joins key="value" pairs with &; for oid "R1" and price "6" the result contains
	 * out_trade_no="R1" and total_fee="6" after the partner and seller ids, then the fixed
	 * service, charset, timeout and return fields.
	 */
	private String getOrderInfo(String subject, String body, String price,
			String oid) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + oid + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";
		return orderInfo;
	}

	private String getOutTradeNo() {
		// Builds a 10-character MMddHHmmss stamp, appends a random int and keeps the first 15
		// characters; for example "0315142530" plus "-123456789" gives "0315142530-1234".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	private String sign(String content) {
		// Signs with the private key most recently stored by getAlipayInfo.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	
	// ////////////微信支付的集成//////////////////////////////////////////////////////////////////
	protected IWXAPI msgApi;
	/**
	 * Collects the WeChat sign input and signature text on each payment.
	 */
	private StringBuffer wxSb = new StringBuffer();

	public void payWxin(LiveBeansOrderVo liveBeansOrderVo) {
		String oid = liveBeansOrderVo.getOid();
		String order_code = liveBeansOrderVo.getRecharge_code();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sends both the order id and its recharge code so the server can create the WeChat prepay
		// order.
		map.put("oid", oid);
		map.put("order_code", order_code);
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "WXBEANS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					WxinPayVo wxinPayVo = gson.fromJson(resultString,
							WxinPayVo.class);
					// The ids and key are stored in Constant before the prepay check so that
					// genPayReq and genAppSign, which run later through the handler, can read
					// them.
					Constant.MCH_ID = wxinPayVo.getMch_id();
					Constant.APP_ID = wxinPayVo.getAppid();
					Constant.API_KEY = wxinPayVo.getKey();
					// A null or empty prepay id shows get_weixin_fail; otherwise the id is handed
					// to the handler as message 2.
					if (null == wxinPayVo.getPrepay_id()
							|| wxinPayVo.getPrepay_id().equals("")) {
						ToastUtils
								.showToast(
										getApplicationContext(),
										QiniuLiveBeansListActivity.this
												.getResources()
												.getString(
														R.string.get_weixin_fail));
					} else {
						Message msg = new Message();
						msg.obj = wxinPayVo.getPrepay_id();
						msg.what = 2;
						operateServiceHandler.sendMessage(msg);
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(QiniuLiveBeansListActivity.this, QiniuLiveBeansListActivity.this.getResources()
							.getString(R.string.pay_failure2));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	private void genPayReq(String prepay_id) {

		// Fills the request from the ids stored by payWxin, a fresh nonce and timestamp, and the
		// fixed package value "Sign=WXPay".
		PayReq req = new PayReq();

		req.appId = Constant.APP_ID; // appid
		req.partnerId = Constant.MCH_ID; // 商户号
		req.prepayId = prepay_id; // 预支付交易会话ID
		req.packageValue = "Sign=WXPay";
		req.nonceStr = WXPayUtil.genNonceStr();
		req.timeStamp = String.valueOf(WXPayUtil.genTimeStamp());

		// The pairs are added in ascending key order, and genAppSign joins them in list order, so
		// reordering these lines changes the signed string.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);

		wxSb.append("sign\n" + req.sign + "\n\n");

		sendPayReq(req);
	}

	private void sendPayReq(PayReq req) {
		// A null app id shows the failure dialog instead of calling the SDK; otherwise the app is
		// registered before the request is sent.
		if (null == Constant.APP_ID) {
			WXPayUtil.showPayFailedDialog(this);
		} else {
			msgApi.registerApp(Constant.APP_ID);
			msgApi.sendReq(req);
		}
	}

	/**
	 * Joins name=value pairs with &, appends key= and the API key, then takes MD5Util's digest of
	 * the default-charset bytes and uppercases it; for example
	 * "appid=A&noncestr=N&...&timestamp=T&key=K" is hashed as one string.
	 */
	private String genAppSign(List<NameValuePair> params) {

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(Constant.API_KEY);

		wxSb.append("sign str\n" + sb.toString() + "\n\n");

		String appSign = MD5Util
				.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return appSign;
	}
}
