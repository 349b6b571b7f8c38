/*
 * Shows one installment order: the order's number, status, address, store, prices and repayment
 * schedule. onStart sends an OINFO request for the order_code passed in the Intent, and its
 * success callback stores order_map, goods_list, paytype and order_id and fills the list's header
 * and footer views; the click handlers read those fields, so they act only once a load has
 * succeeded. The footer buttons cancel the order, confirm receipt, or pay the whole order through
 * Alipay or WeChat. Each repayment row can pay one period: getPayWay, then showPayDialog, then
 * getAlipayInfo and alipay or payWxin and genPayReq, with results returned through
 * operateServiceHandler. Alipay keys go into static fields of this class and WeChat keys into
 * Constant, so a key is reused until the next server answer overwrites it.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.OrderDetailAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.MD5Util;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetInMallTask;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.HomeStoreActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.AlipayVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.WxinPayVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.dialog.PopupWindowOrderTracking;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.MyExpandListView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.alipay.SignUtils;
import com.mx.talbetia.sdk.wxpay.WXPay;
import com.mx.talbetia.sdk.wxpay.WXPayUtil;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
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
 * Serves as the single click listener for the back button, the tracking icon, the store name and
 * the three footer buttons, and onClick picks the action by view id.
 */
public class InstallmentMyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView order_tracking;// 物流信息
	private TextView return_btn_title;// 返回按钮
	private TextView titleTextView; // 标题
	private ListView order_detail_listview;// 列表
	private TextView order_num;// 我的订单--订单编号
	private TextView status;// 我的订单--订单状态
	private ImageView store_log;// 店铺logo
	private TextView store_name;// 店铺名称
	private TextView receiver;// 收件人姓名
	private TextView phone;// 手机
	private TextView address;// 收货地址

	// 支付信息
	private TextView order_pay_way;// 支付方式
	private TextView freight;// 运费
	private TextView order_price;// 商品总额
	private TextView sum;// 订单总额
	private TextView addtime;// 订单时间

	private TextView Leave_msg_text;// 留言内容
	private TextView no_text;

	/**
	 * The header and footer are inflated separately and attached to the ListView, so the order
	 * fields are looked up inside these views rather than through the activity's findViewById.
	 */
	private View view_orderdetails_headlay;
	private View view_orderdetails_bottomlay;

	private Button cancel_order;// 取消订单
	private Button submit_order;// 提交订单
	private Button confirm_receipt;// 确认收货

	private TextView installmentSerivceFeeTextView;
	private TextView installmentTotalAmountTextView;
	private TextView installmentTimesTextView;
	private TextView installmentMoneyTextView;
	private TextView installmentServiceFeeTextView;
	private MyExpandListView installmentTypeListView;

	/**
	 * Comes from the "order_code" Intent extra and is sent as the order key in the OINFO,
	 * CANCELLORDER and SRECEIPT requests.
	 */
	private String order_code; // 订单号
	/**
	 * Reset on every detail load: set to the order's "oid", or to "" when the order has none. The
	 * tracking popup and the WeChat whole-order payment both read it.
	 */
	private String order_id; // 提交支付参数---oid
	private String oid;
	/**
	 * paytype with "3" mapped to "2", set just before the whole-order payment starts and sent as
	 * "paytype" by payWayTask.
	 */
	private String payway;
	/**
	 * Raw result string taken from mHandler's message and passed to the server as "data" in
	 * payWayTask.
	 */
	private String data;

	private PopupWindowOrderTracking menuWindow; // 弹出菜单--物流信息

	/**
	 * The "order" entry of the last successful detail response. It stays null until that point,
	 * which is why every handler checks it before use.
	 */
	private LinkedHashTreeMap<String, Object> order_map = null;// 我的订单详情--订单Map
	private ArrayList<LinkedHashTreeMap<String, String>> goods_list = null;// 商品列表
	private OrderDetailAdapter adapter;
	/**
	 * Always writes two decimals, e.g. 8f becomes "8.00" and 12.5f becomes "12.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 用于格式化 保留2位小数

	/**
	 * Stays "" until a detail load finds a "paytype"; passed to the tracking popup and used to
	 * choose the whole-order payment channel.
	 */
	private String paytype = "";
	/**
	 * Starts true, so the pay button works before the SHOPINMALL answer arrives; isinmall sets it
	 * false only on code 1001.
	 */
	private boolean IsInMall = true;// 判断是否在商城

	protected IWXAPI msgApi;

	// 支付宝参数设置
	public static String PARTNER = "";
	public static String SELLER = "";
	public static String RSA_PRIVATE = "";
	public static String RSA_PUBLIC = "";

	/**
	 * Message code the Alipay worker thread posts to operateServiceHandler. It must differ from 2,
	 * which that handler uses for a WeChat prepay id.
	 */
	private static final int SDK_PAY_FLAG = 3;

	protected String NOTIFY_URL = HttpURL.HTTP_ALIPAY_NOTIFY_URL;

	/**
	 * Collects the WeChat sign string and the resulting signature on each payment; it is only
	 * appended to, never read or cleared here.
	 */
	private StringBuffer wxSb = new StringBuffer();

	/**
	 * The views are set up before order_code is read, and both happen before onStart sends the
	 * detail request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_installment_my_order_details);


		// Created with a null app id; payment code creates it again and sendPayReq registers the
		// app id before sending.
		msgApi = WXAPIFactory.createWXAPI(this, null);

		initview();


		// 获取交易单号
		order_code = getIntent().getStringExtra("order_code");
	}

	/**
	 * Runs each time the activity becomes visible again, so the order is reloaded after the user
	 * comes back from a payment app or another screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// 获取订单详情
		getordermessagetask();

	}

	/**
	 * Binds every header and footer field, adds both views to the ListView and registers the click
	 * listeners. The adapter itself is set later by the detail callback.
	 */
	@SuppressLint("InflateParams")
	private void initview() {
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.order_details));

		order_tracking = (ImageView) findViewById(R.id.order_tracking);
		order_tracking.setVisibility(View.VISIBLE);// 添加物流信息

		// ListView列表与adapter数据绑定
		order_detail_listview = (ListView) findViewById(R.id.order_detial_listview);

		LayoutInflater inflater = getLayoutInflater();

		// Inflated with no parent; the ListView supplies the layout params when the views are
		// added as header and footer.
		view_orderdetails_headlay = inflater.inflate(R.layout.installment_my_order_details_head_lay, null);
		view_orderdetails_bottomlay = inflater.inflate(R.layout.installment_my_order_details_bottom_lay, null);

		// 我的订单--订单信息(头部)
		order_num = (TextView) view_orderdetails_headlay.findViewById(R.id.order_num);
		status = (TextView) view_orderdetails_headlay.findViewById(R.id.order_status);
		receiver = (TextView) view_orderdetails_headlay.findViewById(R.id.name);
		phone = (TextView) view_orderdetails_headlay.findViewById(R.id.phone);
		address = (TextView) view_orderdetails_headlay.findViewById(R.id.address);
		store_name = (TextView) view_orderdetails_headlay.findViewById(R.id.store_name);
		store_log = (ImageView) view_orderdetails_headlay.findViewById(R.id.store_log);

		// 支付信息(底部)
		order_pay_way = (TextView) view_orderdetails_bottomlay.findViewById(R.id.order_pay_way);
		order_price = (TextView) view_orderdetails_bottomlay.findViewById(R.id.order_price);
		freight = (TextView) view_orderdetails_bottomlay.findViewById(R.id.freight);
		sum = (TextView) view_orderdetails_bottomlay.findViewById(R.id.total_sum);
		addtime = (TextView) view_orderdetails_bottomlay.findViewById(R.id.order_time);

		Leave_msg_text = (TextView) view_orderdetails_bottomlay.findViewById(R.id.Leave_msg_text);
		no_text = (TextView) view_orderdetails_bottomlay.findViewById(R.id.no_text);
		// Until a detail load brings a message, the "no message" text shows in its place.
		Leave_msg_text.setVisibility(View.GONE);
		no_text.setVisibility(View.VISIBLE);

		cancel_order = (Button) view_orderdetails_bottomlay.findViewById(R.id.cancel_order);
		submit_order = (Button) view_orderdetails_bottomlay.findViewById(R.id.submit_order1);
		confirm_receipt = (Button) view_orderdetails_bottomlay.findViewById(R.id.confirm_receipt);

		installmentSerivceFeeTextView = (TextView) view_orderdetails_bottomlay
				.findViewById(R.id.installmentSerivceFeeTextView);
		installmentTotalAmountTextView = (TextView) view_orderdetails_bottomlay
				.findViewById(R.id.installmentTotalAmountTextView);
		installmentTimesTextView = (TextView) view_orderdetails_bottomlay
				.findViewById(R.id.installmentTimesTextView);
		installmentMoneyTextView = (TextView) view_orderdetails_bottomlay
				.findViewById(R.id.installmentMoneyTextView);
		installmentServiceFeeTextView = (TextView) view_orderdetails_bottomlay
				.findViewById(R.id.installmentServiceFeeTextView);
		installmentTypeListView = (MyExpandListView) view_orderdetails_bottomlay
				.findViewById(R.id.installmentTypeListView);


		// Header and footer are added here, before setAdapter is called, because older platform
		// versions reject headers added after an adapter is set.
		order_detail_listview.addHeaderView(view_orderdetails_headlay);
		order_detail_listview.addFooterView(view_orderdetails_bottomlay);

		// 返回按钮
		return_btn_title.setOnClickListener(this);

		// 物流信息
		order_tracking.setOnClickListener(this);

		// 店铺名称
		store_name.setOnClickListener(this);

		// 最底部底部按钮
		cancel_order.setOnClickListener(this);
		submit_order.setOnClickListener(this);
		confirm_receipt.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the store page only when the order has both a uid and an app_name; otherwise the
		// tap does nothing.
		case R.id.store_name: // 店铺名称
			// 判断是否有订单
			if (order_map == null || order_map.equals("")
					|| order_map.get("uid") == null || order_map.get("uid").equals("")
					|| order_map.get("app_name") == null || order_map.get("app_name").equals("")) {
			} else {
				ServiceDialog.ButtonClickZoomInAnimation(store_name, 0.95f);// 一键服务点击动画
				// Either branch ends with Constant.UID set to the order's uid, which
				// HomeStoreActivity can then read.
				if (Constant.UID == null || Constant.UID.equals("")) {
					Constant.UID = order_map.get("uid").toString();
				} else {
					Constant.UID = "";
					Constant.UID = order_map.get("uid").toString();
				}

				Intent intent = new Intent(InstallmentMyOrderDetailActivity.this, HomeStoreActivity.class);
				intent.putExtra("FROM_LAY", "HOMESHOP");// 我的活动身份区别 首页
				intent.putExtra("store_name", order_map.get("app_name").toString());
				startActivity(intent);
			}

			break;
		case R.id.return_btn_title: // 返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.75f);// 一键服务点击动画
			finish();
			break;
		case R.id.order_tracking: // 物流信息
			ServiceDialog.ButtonClickZoomInAnimation(order_tracking, 0.75f);// 一键服务点击动画

			// Nothing happens until a detail load has found an oid; the popup receives the paytype
			// and that oid.
			if (order_id == null || order_id.equals("") || order_id.length() == 0) {
			} else {
				menuWindow = new PopupWindowOrderTracking(InstallmentMyOrderDetailActivity.this, paytype, order_id);
				menuWindow.showAtLocation((View) findViewById(R.id.order_detail), Gravity.BOTTOM
						| Gravity.RIGHT, 0, 0);
			}
			break;

		case R.id.cancel_order: // 取消订单
			ServiceDialog.ButtonClickZoomInAnimation(cancel_order, 0.9f);// 一键服务点击动画
			// The positive slot carries the "cancel" label and only closes the dialog. The
			// negative slot carries the "determine" label and sends the request.
			CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
					InstallmentMyOrderDetailActivity.this);
			builder.setMessage(getResources().getString(R.string.sure_cancel_order));
			builder.setPositiveButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.determine),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 取消订单参数
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("mid", Constant.MID);
							map.put("order_code", order_code);
							map.put("token", Database.USER_MAP.get("token"));
							map.put("versioncode", Constant.VERSIONCODE);

							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("request", "CANCELLORDER");
							hashMap.put("param", map);
							String json = JsonHelper.toJson(hashMap);

							// The confirm-receipt action uses the same task class with "2" as the
							// last argument in place of "1".
							final CancelOrderTask cancelOrderTask = new CancelOrderTask(
									getResources().getString(R.string.the_cancellation_order),
									InstallmentMyOrderDetailActivity.this, null, json, "1");
							cancelOrderTask.execute(new TaskCallback() {
								@Override
								public void onSucceed() {
									// Only code 1000 closes the screen with a success toast; any
									// other code, or a failed request, shows the failure toast and
									// keeps the screen open.
									if (cancelOrderTask.code == 1000) {
										InstallmentMyOrderDetailActivity.this.finish();
										Toast.makeText(
												InstallmentMyOrderDetailActivity.this,
												getResources().getString(R.string.cancel_success),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												InstallmentMyOrderDetailActivity.this,
												getResources().getString(R.string.cancel_failure),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailed() {
									Toast.makeText(
											InstallmentMyOrderDetailActivity.this,
											getResources().getString(R.string.cancel_failure),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
			builder.create().show();
			break;

		case R.id.submit_order1: // 提交订单
			ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.9f);// 一键服务点击动画

			// Sets Constant.UID to the order's uid the same way the store-name tap does, and
			// leaves it unchanged when no order is loaded.
			if (order_map == null || order_map.get("uid") == null) {
			} else if (Constant.UID == null || Constant.UID.equals("")) {
				Constant.UID = order_map.get("uid").toString();
			} else {
				Constant.UID = "";
				Constant.UID = order_map.get("uid").toString();
			}

			// 判断是否在商城
			if (IsInMall) {
				// 判断是否有订单
				if (order_map == null || order_map.size() == 0
						|| order_map.get("sum") == null || order_map.get("sum").equals("0")
						|| order_map.get("type") == null || order_map.get("type").equals("")) {
				} else {
					// 订单类型判断
					if (order_map.get("type").equals("0")) {
						// Subject and body come from the first goods item; the subject falls back
						// to "商品标题" and the body falls back to the subject.
						String subject = "商品标题";
						if (goods_list != null
								&& goods_list.get(0).get("name") != null
								&& !goods_list.get(0).get("name").equals("")) {
							subject = goods_list.get(0).get("name").toString();
						}
						String body;
						if (goods_list != null
								&& goods_list.get(0).get("description") != null
								&& !goods_list.get(0).get("description").equals("")) {
							body = goods_list.get(0).get("description").toString();
						} else {
							body = subject;
						}
						String ordercode = order_map.get("order_code").toString();
						String amount = order_map.get("sum").toString();
						String uid = "";
						if (order_map == null || order_map.equals("")
								|| order_map.get("uid") == null || order_map.get("uid").equals("")) {
						} else {
							uid = order_map.get("uid").toString();
						}
						// E.g. paytype "3" gives payway "2" (Alipay), "4" stays "4" (WeChat), and
						// "1" stays "1", which matches neither branch below, so nothing is
						// started.
						payway = paytype.equals("3") ? "2" : paytype; // 2 and 3 are both Alipay
						if (payway.equals("2")) { // 支付宝
							// The Pay helper is given mHandler, so the whole-order result is
							// handled there rather than in operateServiceHandler.
							new Pay(InstallmentMyOrderDetailActivity.this, mHandler,
									ordercode, subject, body, amount, uid,
									HttpURL.HTTP_LOGIN21).toPay();
						} else if (payway.equals("4")) { // 微信支付
							// The return ends the whole click handling, so the Database fields
							// below are not changed when WeChat is absent.
							msgApi = WXAPIFactory.createWXAPI(this, null);
							if (!WXPayUtil.isWXAppInstalledAndSupported(
									InstallmentMyOrderDetailActivity.this, msgApi)) {
								ToastUtils.showToast(getApplicationContext(),
										"未检测到微信，请安装微信后重试");
								return;
							}
							// The order id, code, sum and first goods name are stored in global
							// Database fields before WXPay starts; WXPay is given wxHandler.
							Database.CURRENT_ORDER_ID = order_id;
							Database.CURRENT_ORDER_CODE = order_map.get("order_code")
									.toString();
							Database.CURRENT_ORDER_SUM = order_map.get("sum").toString();
							Database.CURRENT_ORDER_GOODSNAME = goods_list.get(0).get("name")
									.toString();
							new WXPay(InstallmentMyOrderDetailActivity.this, order_id,
									wxHandler, "WXPAY", HttpURL.HTTP_WXPAY).toPay();
						}
					}
				}
			} else {
				// Shown when the last SHOPINMALL answer was code 1001: the "did_not_come" text
				// followed by the app name.
				Toast.makeText(
						InstallmentMyOrderDetailActivity.this,
						new StringBuilder(String.valueOf(getResources().getString(
								R.string.did_not_come))).append(getResources().getString(R.string.app_name))
								.toString(), Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.confirm_receipt: // 确认收货
			ServiceDialog.ButtonClickZoomInAnimation(confirm_receipt, 0.9f);// 一键服务点击动画
			// Same dialog layout as cancellation: the "cancel" label only closes it and the
			// "determine" label sends SRECEIPT.
			CustomDialogNoTitle.Builder builder2 = new CustomDialogNoTitle.Builder(
					InstallmentMyOrderDetailActivity.this);
			builder2.setMessage(getResources().getString(R.string.to_confirm_receipt2));
			builder2.setPositiveButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder2.setNegativeButton(getResources().getString(R.string.determine),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// 确认收货参数
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("mid", Constant.MID);
							map.put("token", Database.USER_MAP.get("token"));
							map.put("order_code", order_code);
							// The store uid is sent when the order has one, otherwise an empty
							// string.
							if (order_map == null || order_map.equals("")
									|| order_map.get("uid") == null || order_map.get("uid").equals("")) {
								map.put("uid", "");
							} else {
								map.put("uid", order_map.get("uid"));
							}
							map.put("versioncode", Constant.VERSIONCODE);

							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("request", "SRECEIPT");
							hashMap.put("param", map);
							String json = JsonHelper.toJson(hashMap);

							// Reuses the cancel task class, with mode "2" and the cancellation
							// progress text; code 1000 closes the screen with a success toast.
							final CancelOrderTask cancelOrderTask = new CancelOrderTask(
									getResources().getString(R.string.the_cancellation_order),
									InstallmentMyOrderDetailActivity.this, null, json, "2");
							cancelOrderTask.execute(new TaskCallback() {
								@Override
								public void onSucceed() {
									if (cancelOrderTask.code == 1000) {
										InstallmentMyOrderDetailActivity.this.finish();
										Toast.makeText(
												InstallmentMyOrderDetailActivity.this,
												getResources().getString(R.string.the_success),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												InstallmentMyOrderDetailActivity.this,
												getResources().getString(R.string.failure),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailed() {
									Toast.makeText(
											InstallmentMyOrderDetailActivity.this,
											getResources().getString(R.string.failure),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
			builder2.create().show();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
		}
	};

	// 提交支付结果
	public void payWayTask() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("order_code", order_map.get("order_code").toString());
		map.put("data", data);

		map.put("paytype", payway);

		map.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ALIPAY");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		final PayWayTask payWayTask = new PayWayTask("", this, json);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payway.equals("1")) {
					Toast.makeText(
							InstallmentMyOrderDetailActivity.this,
							getResources().getString(R.string.order_submitted_successfully),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				data = (String) msg.obj;
				PayResult result = new PayResult(data);
				payWayTask();
				
				String resultStatus = result.getResultStatus();

				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(
							InstallmentMyOrderDetailActivity.this,
							getResources().getString(R.string.order_submitted_successfully),
							Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(
								InstallmentMyOrderDetailActivity.this,
								"支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(
								InstallmentMyOrderDetailActivity.this,
								getResources().getString(R.string.payment_failure),
								Toast.LENGTH_SHORT).show();

					}
				}
				
				finish();

				break;
			}
		}
	};

	// 订单详情
	public void getordermessagetask() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("mid", Constant.MID);
		map.put("order_code", order_code);
		map.put("versioncode", Constant.VERSIONCODE);
		map.put("isfq", "1");

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "OINFO");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		final GetOrderMessageTask addressListTask = new GetOrderMessageTask("",
				this, (ViewGroup) findViewById(R.id.order_detail), json, "1");
		addressListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// When the response has no data or an empty "order", the order_map from an earlier
				// load is kept, and so is goods_list below.
				if (addressListTask.ORDER_DETAIL_MAP == null
						|| addressListTask.ORDER_DETAIL_MAP.size() == 0
						|| addressListTask.ORDER_DETAIL_MAP.get("order").equals("")) {
				} else {
					order_map = (LinkedHashTreeMap<String, Object>) addressListTask.ORDER_DETAIL_MAP
							.get("order");
				}

				if (addressListTask.ORDER_DETAIL_MAP == null
						|| addressListTask.ORDER_DETAIL_MAP.size() == 0
						|| addressListTask.ORDER_DETAIL_MAP.get("goods").equals("")) {
				} else {
					goods_list = (ArrayList<LinkedHashTreeMap<String, String>>) addressListTask.ORDER_DETAIL_MAP
							.get("goods");
				}

				// Only the first successful load creates the adapter; later loads only call
				// notifyDataSetChanged on the existing one.
				if (adapter == null) {
					adapter = new OrderDetailAdapter(
							InstallmentMyOrderDetailActivity.this, goods_list);
					order_detail_listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// 获取oid 提交支付使用
				if (order_map == null || order_map.size() == 0
						|| order_map.get("oid") == null
						|| order_map.get("oid").equals("")) {
					order_id = "";
				} else {
					order_id = order_map.get("oid").toString();
				}

				// 地址信息
				if (order_map == null || order_map.size() == 0
						|| order_map.get("receiver") == null
						|| order_map.get("receiver").equals("")) {
				} else {
					// Each field is written only when the order has a non-empty value, so a
					// missing field keeps the layout's text or the text from the last load.
					receiver.setText("\t" + order_map.get("receiver").toString());
				}

				if (order_map == null || order_map.size() == 0
						|| order_map.get("phone") == null
						|| order_map.get("phone").equals("")) {
				} else {
					phone.setText("\t" + order_map.get("phone").toString());
				}

				if (order_map == null || order_map.size() == 0
						|| order_map.get("address") == null
						|| order_map.get("address").equals("")) {
				} else {
					address.setText("" + order_map.get("address").toString());
				}

				if (order_map == null || order_map.size() == 0
						|| order_map.get("pic") == null
						|| order_map.get("pic").equals("")) {
				} else {
					setPic(order_map.get("pic").toString(), store_log);
				}

				if (order_map == null || order_map.size() == 0
						|| order_map.get("app_name") == null
						|| order_map.get("app_name").equals("")) {
				} else {
					store_name.setText(order_map.get("app_name").toString());
				}

				if (order_map == null || order_map.size() == 0
						|| order_map.get("order_code") == null
						|| order_map.get("order_code").equals("")) {
				} else {
					order_num.setText(order_map.get("order_code").toString());
				}

				if (order_map == null || order_map.size() == 0
						|| order_map.get("paytype") == null
						|| order_map.get("paytype").equals("")) {
				} else {
					// Picks the icon and label for the payment method; any value other than "1" to
					// "5" leaves the earlier icon and label in place.
					paytype = order_map.get("paytype").toString();
					// 支付方式
					if (paytype.equals("1")) {
						setDrawable(order_pay_way, R.drawable.daopay);
						order_pay_way.setText(getResources().getString(
								R.string.cash_on_delivery)); // 货到付款
					} else if (paytype.equals("2") || paytype.equals("3")) {
						setDrawable(order_pay_way, R.drawable.alipay);
						// These two labels come from the share SDK's R class, not from the app's
						// own resources.
						order_pay_way.setText(getResources().getString(cn.sharesdk.R.string.alipay)); // 支付宝
					} else if (paytype.equals("4")) {
						setDrawable(order_pay_way, R.drawable.wechat_log);
						order_pay_way.setText(getResources().getString(cn.sharesdk.R.string.wechat)); // 微信
					} else if (paytype.equals("5")) {
						setDrawable(order_pay_way, R.drawable.gold_log);
						order_pay_way.setText(getResources().getString(R.string.gold)); // 金币
					}
				}

				// 订单状态：1 待发货，2 已发货，0 无效，其余为完成
				if (order_map == null || order_map.size() == 0
						|| order_map.get("mstatus") == null
						|| order_map.get("mstatus").equals("")) {
				} else {
					if (order_map.get("mstatus").equals("1")) {
						status.setText(getResources().getString(R.string.send_the_goods)); // 待发货
					} else if (order_map.get("mstatus").equals("2")) {
						status.setText(getResources().getString(R.string.the_delivery_of)); // 已发货
					} else if (order_map.get("mstatus").equals("0")) {
						status.setText(getResources().getString(R.string.become_invalid)); // 无效
						// The pay button is hidden for status "0" and for any status other than
						// "1" or "2", but nothing here makes it visible again.
						submit_order.setVisibility(View.GONE);
					} else {
						status.setText(getResources().getString(R.string.the_deal)); // 完成
						submit_order.setVisibility(View.GONE);
					}

					// 确认收货按钮
					if (order_map.get("mstatus").equals("2")) {
						if (order_map.get("paytype") == null
								|| order_map.get("paytype").equals("1")) {
							confirm_receipt.setVisibility(View.VISIBLE); // 确认收货
						} else {
							if (order_map.get("type") != null
									&& (order_map.get("type").equals("1") || order_map.get("type").equals("2"))) {
								confirm_receipt.setVisibility(View.VISIBLE); // 确认收货
							} else {
								confirm_receipt.setVisibility(View.GONE); // 隐藏确认收货
							}
						}
					} else {
						confirm_receipt.setVisibility(View.GONE); // 确认收货
					}

					// 取消订单按钮始终隐藏
					if (order_map.get("mstatus").equals("1")) {
						if (order_map.get("type") != null
								&& (order_map.get("type").equals("1") || order_map.get("type").equals("2"))) {
							cancel_order.setVisibility(View.GONE);
						} else {
							cancel_order.setVisibility(View.GONE);
						}
					} else {
						cancel_order.setVisibility(View.GONE);
					}
				}

				// 价格信息
				float total_sum = 0;
				float kd_price = 0;
				if (order_map == null || order_map.size() == 0) {
				} else {
					// 订单总额
					if (order_map.get("sum") == null
							|| order_map.get("sum").equals("")) {
					} else {
						total_sum = Float.valueOf(order_map.get("sum").toString());
					}

					// 运费
					if (order_map.get("kd") == null
							|| order_map.get("kd").equals("")) {
					} else {
						kd_price = Float.valueOf(order_map.get("kd").toString());
					}
				}

				// 商品总额
				float order_sum = total_sum - kd_price;

				// The order total field is not set here; it gets the installment "totalpay"
				// further down.
				freight.setText(getResources().getString(R.string.currency_symbol)
						+ decimalFormat.format(kd_price));
				if (order_sum > 0) {
					order_price.setText(getResources().getString(R.string.currency_symbol)
							+ decimalFormat.format(order_sum));
				} else {
					order_price.setText(getResources().getString(R.string.currency_symbol)
							+ "0.00");
				}

				if (order_map == null || order_map.size() == 0
						|| order_map.get("addtime") == null
						|| order_map.get("addtime").equals("")) {
				} else {
					addtime.setText("" + order_map.get("addtime").toString());
				}

				// 留言
				if (order_map == null || order_map.size() == 0
						|| order_map.get("description") == null
						|| order_map.get("description").equals("")) {
					Leave_msg_text.setVisibility(View.GONE);
					no_text.setVisibility(View.VISIBLE);
				} else {
					Leave_msg_text.setVisibility(View.VISIBLE);
					no_text.setVisibility(View.GONE);
					Leave_msg_text.setText(new StringBuilder(String
							.valueOf(order_map.get("description").toString())).toString());
				}

				// Without a uid no SHOPINMALL request is sent, and IsInMall keeps its current
				// value.
				if (order_map == null || order_map.get("uid") == null || order_map.get("uid").equals("")) {
				} else {
					isinmall(order_map.get("uid").toString());
				}
				
				// The installment block comes from the top-level "fenqi" entry of the response,
				// not from inside the order, and each of its values is cast to String.
				LinkedHashTreeMap<String, Object> installmentInfo = (LinkedHashTreeMap<String, Object>) addressListTask.ORDER_DETAIL_MAP
						.get("fenqi");
				if(installmentInfo == null) {
					ToastUtils.showToast(InstallmentMyOrderDetailActivity.this, "获取分期信息失败");
				} else {
					if(installmentInfo.get("totalqishu") != null && !installmentInfo.get("totalqishu").equals("")) {
						String totleqishu = (String)installmentInfo.get("totalqishu");
						installmentTimesTextView.setText(totleqishu);
					}

					if(installmentInfo.get("ln") != null && !installmentInfo.get("ln").equals("")) {
						String ln = (String)installmentInfo.get("ln");
						// "ln" is shown after the per-period-rate label with a percent sign added.
						installmentSerivceFeeTextView.setText("每期利率" + ln+"%");
					}

					if(installmentInfo.get("totalpay") != null && !installmentInfo.get("totalpay").equals("")) {
						String totalpay = (String)installmentInfo.get("totalpay");
						// The same totalpay string goes to the installment total, the installment
						// amount and the order total.
						installmentTotalAmountTextView.setText(getResources().getString(R.string.currency_symbol) + totalpay);
						installmentMoneyTextView.setText(getResources().getString(R.string.currency_symbol) + totalpay);
						sum.setText(getResources().getString(R.string.currency_symbol) + totalpay);
					}

					if(installmentInfo.get("totalfee") != null && !installmentInfo.get("totalfee").equals("")) {
						String totalfee = (String)installmentInfo.get("totalfee");
						installmentServiceFeeTextView.setText("(含手续费" +totalfee +")");
					}

					// The repayment list is built only when "paytime" is non-empty. Each
					// comma-separated entry becomes one row, so three entries give rows 1/3期 to
					// 3/3期.
					if(installmentInfo.get("paytime") != null && !installmentInfo.get("paytime").equals("")) {
						// 每周期手续费
						String fee = "";
						if(installmentInfo.get("fee") != null && !installmentInfo.get("fee").equals("")){
							fee = (String)installmentInfo.get("fee");
						}

						// 每期还款金额
						String eachmoney = "";
						if(installmentInfo.get("eachmoney") != null && !installmentInfo.get("eachmoney").equals("")){
							eachmoney = (String)installmentInfo.get("eachmoney");
						}

						String[] paytime = ((String)installmentInfo.get("paytime")).split(",");
						// 已还期数
						String payqishu = "0";
						if(installmentInfo.get("payqishu") != null && !installmentInfo.get("payqishu").equals("")) {
							payqishu = (String)installmentInfo.get("payqishu");
						}

						// 订单号
						String order_code = "";
						if(order_map == null || order_map.size() == 0 || order_map.get("order_code")== null || order_map.get("order_code").equals("")) {
						} else {
							order_code = order_map.get("order_code").toString();
						}

						InstallmentChildListAdapter installmentChildListAdapter = new InstallmentChildListAdapter(
								InstallmentMyOrderDetailActivity.this, paytime, fee, eachmoney, payqishu, order_code);
						installmentTypeListView.setAdapter(installmentChildListAdapter);
					}
				}
			}

			@Override
			public void onFailed() {
				// An adapter with no goods is still set, so the header and footer stay visible
				// when the request fails.
				if (adapter == null) {
					adapter = new OrderDetailAdapter(InstallmentMyOrderDetailActivity.this, null);
					order_detail_listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(
						InstallmentMyOrderDetailActivity.this,
						getResources().getString(R.string.dont_have_order),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the store logo through the app-wide image loader with its shared display options; the
	 * listener's four callbacks do nothing.
	 */
	private void setPic(String url, ImageView imageView) {
		MyApplication.getInstance().imageLoader.displayImage(url, imageView,
				MyApplication.getInstance().options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * setCompoundDrawables uses the drawable's existing bounds, so the bounds are set to its
	 * minimum size first; the icon goes to the left of the text.
	 */
	private void setDrawable(TextView textview, int picture) {
		// 支付方式
		Drawable drawable = getResources().getDrawable(picture);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		textview.setCompoundDrawables(drawable, null, null, null);
	}

	// 判断是否在商城
	private void isinmall(String uid) {
		HashMap<String, String> map_inmall = new HashMap<String, String>();
		map_inmall.put("sid", uid);
		map_inmall.put("mid", Constant.MID);
		HashMap<String, Object> hashMap_inmall = new HashMap<String, Object>();
		hashMap_inmall.put("request", "SHOPINMALL");
		hashMap_inmall.put("param", map_inmall);
		String json_inmall = JsonHelper.toJson(hashMap_inmall);

		final GetInMallTask inmallTask = new GetInMallTask("", this,
				(ViewGroup) findViewById(R.id.order_detail), json_inmall);
		inmallTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (inmallTask.code == 1000) {
					IsInMall = true;
				} else if (inmallTask.code == 1001) {
					IsInMall = false;
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(
						InstallmentMyOrderDetailActivity.this,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/*
	 * 获取支付方式
	 */
	protected void getPayWay(final String oid, final String paymoney) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PAYTYPE");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json, HttpURL.HTTP_LOGIN6);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					try {
						JSONObject resultJsonObject = new JSONObject(
								resultString);
						String payWayStr = resultJsonObject.optString(
								"paytype");
						if (payWayStr != null) {
							String[] payWayList = payWayStr.split(",");
							showPayDialog(payWayList, oid, paymoney);
						} else {
							ToastUtils.showToast(InstallmentMyOrderDetailActivity.this,
									getResources().getString(R.string.get_pay_info_fail));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(InstallmentMyOrderDetailActivity.this,
								getResources().getString(R.string.get_pay_info_fail));
					}
				} else {
					ToastUtils.showToast(InstallmentMyOrderDetailActivity.this,
							getResources().getString(R.string.get_pay_info_fail));
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}
	
	/**
	 * Builds the method picker for one payment; oid and paymoney are passed on unchanged to
	 * whichever method is tapped.
	 */
	public void showPayDialog(String[] payWayList, final String oid, final String paymoney) {
		LayoutInflater layoutInflater = LayoutInflater.from(InstallmentMyOrderDetailActivity.this);
		View customDialogView = layoutInflater.inflate(R.layout.custom_pay_dialog, null);
		final AlertDialog payAlertDialog = new AlertDialog.Builder(InstallmentMyOrderDetailActivity.this,R.style.noBorderDialog).create();
		// show() runs before the window content is set, because the dialog installs its own layout
		// when shown and that would replace a view set earlier.
		payAlertDialog.show();
		payAlertDialog.getWindow().setContentView(customDialogView);
		Window window = payAlertDialog.getWindow();
		window.setGravity(Gravity.CENTER);

		LinearLayout goldPayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.goldPayLinearLayout);
		View goldLine = customDialogView.findViewById(R.id.goldLine);
		// The gold and offline rows are always hidden; the loop only ever reveals a row, for "3"
		// (Alipay) and "4" (WeChat), and ignores all other values.
		goldPayLinearLayout.setVisibility(View.GONE);
		goldLine.setVisibility(View.GONE);

		LinearLayout aliPayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.aliPayLinearLayout);
		final ImageView aliPayCheckImageView = (ImageView) customDialogView.findViewById(R.id.aliPayCheckImageView);
		final View aliLine = customDialogView.findViewById(R.id.aliLine);
		
		LinearLayout weixinPayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.weixinPayLinearLayout);
		final ImageView weixinPayCheckImageView = (ImageView) customDialogView.findViewById(R.id.weixinPayCheckImageView);
		final View weixinLine = customDialogView.findViewById(R.id.weixinLine);
		
		LinearLayout offlinePayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.offlinePayLinearLayout);
		offlinePayLinearLayout.setVisibility(View.GONE);

		if(payWayList != null){
			for (String string : payWayList) {
				if(string.equals("3")){
					aliPayLinearLayout.setVisibility(View.VISIBLE);
					aliLine.setVisibility(View.VISIBLE);
				}else if(string.equals("4")){
					weixinPayLinearLayout.setVisibility(View.VISIBLE);
					weixinLine.setVisibility(View.VISIBLE);
				}
			}

		}

		aliPayLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping a row sets the check icons, starts the request and closes the dialog
				// right away; the result then arrives through the task callback.
				aliPayCheckImageView.setImageResource(R.drawable.pay_checked_icon);
				weixinPayCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
				
				getAlipayInfo(oid, paymoney);

				payAlertDialog.dismiss();
			}
		});
		
		weixinPayLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				weixinPayCheckImageView.setImageResource(R.drawable.pay_checked_icon);
				aliPayCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
				
				// The WeChat API object is created again for this check; when WeChat is missing
				// the dialog still closes after the toast.
				msgApi = WXAPIFactory.createWXAPI(InstallmentMyOrderDetailActivity.this, null);
				if (!WXPayUtil.isWXAppInstalledAndSupported(
						InstallmentMyOrderDetailActivity.this, msgApi)) {
					ToastUtils.showToast(InstallmentMyOrderDetailActivity.this,
							"未检测到微信，请安装微信后重试");
				} else {
					payWxin(oid);
				}
				
				payAlertDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * 获取阿里支付宝签名信息
	 * 
	 * @param oid
	 * @param money
	 */
	protected void getAlipayInfo(final String oid, final String money) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PRIVATE");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json,
				HttpURL.HTTP_GET_ALIPAY_INFO);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					AlipayVo alipayVo = gson.fromJson(resultString,
							AlipayVo.class);
					if (alipayVo == null) {
						ToastUtils.showToast(InstallmentMyOrderDetailActivity.this,
								getResources()
										.getString(R.string.add_order_failed));
					} else {
						PARTNER = alipayVo.getPartner();
						SELLER = alipayVo.getSeller();
						RSA_PRIVATE = alipayVo.getPrivatekey();
						RSA_PUBLIC = alipayVo.getPublickey();
					
						alipay(oid, money);
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(InstallmentMyOrderDetailActivity.this,
							getResources().getString(R.string.add_order_failed));
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(InstallmentMyOrderDetailActivity.this,
							getResources().getString(R.string.add_order_error));
				}else if(getQiniuLiveMainTask.code == 1003){
					ToastUtils.showToast(InstallmentMyOrderDetailActivity.this,
							getResources().getString(R.string.understock));
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}
	
	/**
	 * 调起支付宝支付
	 * 
	 * @param oid
	 * @param money
	 */
	public void alipay(String oid, String money) {
		// 判断获取支付宝信息是否成功
		if (TextUtils.isEmpty(PARTNER)
				|| TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)
				|| TextUtils.isEmpty(NOTIFY_URL)) {
			// When any key is missing, the user sees a notice and pressing OK closes the whole
			// screen.
			new AlertDialog.Builder(InstallmentMyOrderDetailActivity.this)
					.setTitle("提示")
					.setMessage("获取支付宝信息失败")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									finish();
								}
							}).show();
			return;
		}

		String orderInfo = getOrderInfo("支付",
				getResources().getString(R.string.app_name), money, oid);

		// 对订单信息签名
		String sign = sign(orderInfo);
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// pay() waits until the payment finishes, so it runs on a worker thread, and the result
		// returns to the main thread through operateServiceHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(InstallmentMyOrderDetailActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				operateServiceHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 获取SDK版本号
	 */
	public void getSDKVersion() {
		// Shows the Alipay SDK version in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 原生的H5（手机网页版支付切面）
	 * 
	 * @param v
	 */
	public void h5Pay(View v) {
	}

	/**
	 * Handles both asynchronous payment results on the main thread: SDK_PAY_FLAG carries the
	 * Alipay result string, and 2 carries a WeChat prepay id that genPayReq turns into a request.
	 */
	private Handler operateServiceHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String payResultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(payResultStatus, "9000")) {
					Toast.makeText(InstallmentMyOrderDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					getordermessagetask();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(payResultStatus, "8000")) {
						Toast.makeText(InstallmentMyOrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(InstallmentMyOrderDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case 2:
				genPayReq(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price, String oid) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + oid + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 未付款交易的超时时间 默认为0.5小时，一旦超时该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Signs with the key stored by getAlipayInfo, so it must run after that request has filled
		// RSA_PRIVATE.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * 
	 * @param oid 提交支付使用
	 */
	public void payWxin(String oid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("oid", oid);
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "FQWXPAY");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, this, json, HttpURL.HTTP_INSTALLMENT);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					// gson returns null for an empty body, in which case the getter calls below
					// would throw.
					WxinPayVo wxinPayVo = gson.fromJson(resultString,
							WxinPayVo.class);
					
					Constant.MCH_ID = wxinPayVo.getMch_id();
					Constant.APP_ID = wxinPayVo.getAppid();
					Constant.API_KEY = wxinPayVo.getKey();
					
					if (wxinPayVo.getPrepay_id() == null
							|| wxinPayVo.getPrepay_id().equals("")) {
						ToastUtils.showToast(InstallmentMyOrderDetailActivity.this, getResources()
								.getString(R.string.get_weixin_fail));
					} else {

						Message msg = new Message();
						msg.obj = wxinPayVo.getPrepay_id();
						msg.what = 2;
						operateServiceHandler.sendMessage(msg);
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils
							.showToast(InstallmentMyOrderDetailActivity.this, getResources()
									.getString(R.string.pay_failure2));
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * Fills a WeChat PayReq from the values payWxin stored in Constant plus a fresh nonce and
	 * timestamp, signs it and sends it.
	 */
	private void genPayReq(String prepay_id) {

		PayReq req = new PayReq();
		req.appId = Constant.APP_ID;
		req.partnerId = Constant.MCH_ID;
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = WXPayUtil.genNonceStr();
		req.timeStamp = String.valueOf(WXPayUtil.genTimeStamp());

		// The parameters are added already in ascending key order, as the WeChat app signature
		// expects; genAppSign does not sort them, so any new field must be inserted in key order.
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
		// Shows the failure dialog when no app id was received; otherwise it registers that id
		// before sending, since the API object was created without one.
		if (Constant.APP_ID == null) {
			WXPayUtil.showPayFailedDialog(InstallmentMyOrderDetailActivity.this);
		} else {
			msgApi.registerApp(Constant.APP_ID);
			msgApi.sendReq(req);
		}
	}

	/**
	 * Builds "name=value&" for each parameter, then "key=" and the API key, and returns the
	 * uppercase MD5. E.g. a=1 and b=2 with key K give the string "a=1&b=2&key=K".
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

		String appSign = MD5Util.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		wxSb.append("sign str\n" + sb.toString() + "\n\n");
		return appSign;
	}

	/**
	 * 白条分期还款列表ChildListAdapter
	 * 
	 */
	public class InstallmentChildListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private String[] list;
		private String installmentfee;
		private Activity contextActivity;
		private Context context;
		private String installmentPaymentMoney;
		private String paidInstallmentTime;
		private String oid;

		/**
		 * The inflater comes from Database.currentActivity rather than from the activity passed
		 * in, and resources are read through the application context.
		 */
		public InstallmentChildListAdapter(Activity contextActivity, String[] list,
				String installmentfee, String installmentPaymentMoney, String paidInstallmentTime,
				String oid) {
			this.list = list;
			this.installmentfee = installmentfee;
			this.contextActivity = contextActivity;
			this.context = contextActivity.getApplicationContext();
			this.installmentPaymentMoney = installmentPaymentMoney;

			mInflater = (LayoutInflater) Database.currentActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.paidInstallmentTime = paidInstallmentTime;

			this.oid = oid;
		}

		@Override
		public int getCount() {
			// A null date array gives an empty list.
			return list != null ? list.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.installment_order_detail_type_child_item, null);

				holder.installmentTypeTitleTextView = (TextView) convertView
						.findViewById(R.id.installmentTypeTitleTextView);
				holder.lineView = convertView.findViewById(R.id.lineView);
				holder.installmentTypeTextView = (TextView) convertView
						.findViewById(R.id.installmentTypeTextView);
				holder.installmentPaymentDateTextView = (TextView) convertView
						.findViewById(R.id.installmentPaymentDateTextView);
				holder.installmentPaymentMoneyTextView = (TextView) convertView
						.findViewById(R.id.installmentPaymentMoneyTextView);
				holder.installmentServiceFeeTextView = (TextView) convertView
						.findViewById(R.id.installmentServiceFeeTextView);
				holder.installmentPayNowTextView = (TextView) convertView
						.findViewById(R.id.installmentPayNowTextView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the first row shows the section title and the separator line.
			if(position == 0) {
				holder.installmentTypeTitleTextView.setVisibility(View.VISIBLE);
				holder.lineView.setVisibility(View.VISIBLE);

			} else {
				holder.installmentTypeTitleTextView.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.GONE);
			}
			holder.installmentPaymentDateTextView.setText("还款日 " + list[position]);
			holder.installmentServiceFeeTextView.setText("(含每期手续费" + installmentfee + ")");
			holder.installmentPaymentMoneyTextView.setText(installmentPaymentMoney);
			// Periods count from 1 for display and for the payment id: position 0 of 3 shows
			// "1/3期".
			final int currentTime = position + 1;
			int maxTime = list.length;
			holder.installmentTypeTextView.setText(currentTime+"/"+maxTime+"期");

			// The paid count decides each row's state. E.g. with "1" and three rows, row 0 shows
			// paid, row 1 is the current period and row 2 shows not paid. With an empty count the
			// button keeps its layout or reused look.
			if(paidInstallmentTime != null && !paidInstallmentTime.equals("")) {
				Integer paidInstallmentTimeInt = Integer.valueOf(paidInstallmentTime);
				if(position < paidInstallmentTimeInt) {
					holder.installmentPayNowTextView.setBackgroundResource(R.drawable.rectangle_radius_installment_gray);
					holder.installmentPayNowTextView.setText(context.getResources().getString(R.string.paid_installment));
					holder.installmentPayNowTextView.setTextColor(context.getResources().getColor(R.color.installment_text_gray));

				} else if(paidInstallmentTimeInt == position){
					if(Constant.LOCAL_MID.equals(Constant.MID)){
						holder.installmentPayNowTextView.setBackgroundResource(R.drawable.rectangle_radius_installment_blue);
						holder.installmentPayNowTextView.setText(context.getResources().getString(R.string.payment_now));
						holder.installmentPayNowTextView.setTextColor(context.getResources().getColor(R.color.white));
						// Only the current period's button gets a click listener, and only for the
						// matching member.
						holder.installmentPayNowTextView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 订单号-几期付款
								String id = oid + "-" + currentTime;

								if(oid == null || oid.equals("")) {
									ToastUtils.showToast(context, context.getResources().getString(R.string.get_pay_info_fail));
									return;
								}

								// Every period is paid with the same per-period amount "eachmoney"
								// passed to the adapter.
								getPayWay(id, installmentPaymentMoney);

							}
						});

					} else{
						holder.installmentPayNowTextView.setBackgroundResource(R.drawable.rectangle_radius_installment_gray);
						holder.installmentPayNowTextView.setText(context.getResources().getString(R.string.payment_now));
						holder.installmentPayNowTextView.setTextColor(context.getResources().getColor(R.color.installment_text_gray));
					}
				} else {
					holder.installmentPayNowTextView.setBackgroundResource(R.drawable.rectangle_radius_installment_gray);
					holder.installmentPayNowTextView.setText(context.getResources().getString(R.string.not_payment));
					holder.installmentPayNowTextView.setTextColor(context.getResources().getColor(R.color.installment_text_gray));
				}
			}

			return convertView;
		}

		/**
		 * Holds the views of one row so a reused row skips the findViewById lookups.
		 */
		public class ViewHolder {
			public TextView installmentTypeTitleTextView;
			public View lineView;
			public TextView installmentTypeTextView;
			public TextView installmentPaymentDateTextView;
			public TextView installmentPaymentMoneyTextView;
			public TextView installmentServiceFeeTextView;
			public TextView installmentPayNowTextView;
		}
	}
}
