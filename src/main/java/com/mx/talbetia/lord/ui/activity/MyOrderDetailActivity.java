/*
 * Shows one order's details, fetched by its order code, and drives the actions on it: paying,
 * cancelling, confirming receipt and tracking. onCreate reads the order_code extra and calls
 * getordermessagetask. Its success callback fills order_map and goods_list, fills the header and
 * footer around the goods list, decides which buttons show, and sets payway, order_id and paytype.
 * The click handler reads that state later: the pay button routes by payway to Alipay through
 * mHandler, to WeChat through wxHandler, or to a gold payment through changePaymentTask. After the
 * details load, isinmall asks whether the store is in the mall and sets IsInMall, which gates
 * payment.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.OrderDetailAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetInMallTask;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.dialog.PopupWindowOrderTracking;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxpay.WXPay;
import com.mx.talbetia.sdk.wxpay.WXPayUtil;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the fetched order in fields shared by the load callback and the click handler. The store,
 * pay and tracking clicks do nothing until a load has succeeded, because their guards test
 * order_map or order_id first.
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout left_return_btn,right_order_tracking;
	private TextView the_title;
	private ListView order_detail_listview;
	private View view_orderdetails_headlay,view_orderdetails_bottomlay;
	private Button cancel_order,submit_order,confirm_receipt;
	/**
	 * order_id comes from the order's oid and is empty when that is missing. payway is the
	 * pay-button route ("1", "2", "4" or "5"), stays null until the load sets it, and is chosen
	 * from mstatus, type and paytype. data holds the raw Alipay result string that payWayTask
	 * forwards.
	 */
	private String order_id,payway,data;
	private OrderDetailAdapter adapter;
	/**
	 * The order object from the OINFO reply; the code reads keys such as uid, oid, order_code,
	 * sum, kd, type, paytype and mstatus from it.
	 */
	private LinkedHashTreeMap<String, Object> order_map = null;
	/**
	 * Goods rows of the order; the first row's name and description feed the payment subject and
	 * body.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> goods_list = null;
	private TextView order_num, status, receiver, phone, address,store_name, order_pay_way, order_price, 
			freight, sum, addtime, Leave_msg_text,no_text;
	private ImageView store_log,result_payment;
	/**
	 * Formats money with exactly two decimals, e.g. 5 becomes 5.00 and 20.5 becomes 20.50.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * The order's paytype as loaded, passed on to the tracking popup; empty until the load sets
	 * it.
	 */
	private String paytype = "";
	/**
	 * Order code taken from the launching intent; it is sent with the OINFO, CANCELLORDER and
	 * SRECEIPT requests.
	 */
	private String order_code;	
	private PopupWindowOrderTracking menuWindow;
	/**
	 * WeChat API handle; it is created here and created again before each WeChat payment check.
	 */
	private IWXAPI msgApi;
	/**
	 * Starts true, so payment proceeds until the SHOPINMALL reply arrives; reply code 1001 turns
	 * it false and 1000 sets it true.
	 */
	private boolean IsInMall = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_details);
		
		msgApi = WXAPIFactory.createWXAPI(this, null);
		
		initview();
		
		// Read after initview but before the fetch, because getordermessagetask sends this code.
		order_code = getIntent().getStringExtra("order_code");

		getordermessagetask();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressLint("InflateParams")
	private void initview() {
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.order_details));
		
		right_order_tracking = (RelativeLayout) findViewById(R.id.right_order_tracking);
		right_order_tracking.setVisibility(View.VISIBLE);
		
		order_detail_listview = (ListView) findViewById(R.id.order_detial_listview);
		LayoutInflater inflater = getLayoutInflater();
		view_orderdetails_headlay = inflater.inflate(R.layout.my_order_details_head_lay, null);
		view_orderdetails_bottomlay = inflater.inflate(R.layout.my_order_details_bottom_lay, null);

		order_num = (TextView) view_orderdetails_headlay.findViewById(R.id.order_num);
		status = (TextView) view_orderdetails_headlay.findViewById(R.id.order_status);
		receiver = (TextView) view_orderdetails_headlay.findViewById(R.id.name);
		phone = (TextView) view_orderdetails_headlay.findViewById(R.id.phone);
		address = (TextView) view_orderdetails_headlay.findViewById(R.id.address);
		store_name = (TextView) view_orderdetails_headlay.findViewById(R.id.store_name);
		store_log = (ImageView) view_orderdetails_headlay.findViewById(R.id.store_log);
		result_payment = (ImageView) view_orderdetails_headlay.findViewById(R.id.result_payment);

		order_pay_way = (TextView) view_orderdetails_bottomlay.findViewById(R.id.order_pay_way);
		order_price = (TextView) view_orderdetails_bottomlay.findViewById(R.id.order_price);
		freight = (TextView) view_orderdetails_bottomlay.findViewById(R.id.freight);
		sum = (TextView) view_orderdetails_bottomlay.findViewById(R.id.total_sum);
		addtime = (TextView) view_orderdetails_bottomlay.findViewById(R.id.order_time);
		Leave_msg_text = (TextView) view_orderdetails_bottomlay.findViewById(R.id.Leave_msg_text);
		no_text = (TextView) view_orderdetails_bottomlay.findViewById(R.id.no_text);
		// The leave-message text starts hidden with the placeholder shown; the load callback swaps
		// them when the order has a description.
		Leave_msg_text.setVisibility(View.GONE);
		no_text.setVisibility(View.VISIBLE);

		cancel_order = (Button) view_orderdetails_bottomlay.findViewById(R.id.cancel_order);
		submit_order = (Button) view_orderdetails_bottomlay.findViewById(R.id.submit_order1);
		confirm_receipt = (Button) view_orderdetails_bottomlay.findViewById(R.id.confirm_receipt);
		
		// Header and footer are added here, before the load callback calls setAdapter, which older
		// Android versions require.
		order_detail_listview.addHeaderView(view_orderdetails_headlay);
		order_detail_listview.addFooterView(view_orderdetails_bottomlay);

		left_return_btn.setOnClickListener(this);
		right_order_tracking.setOnClickListener(this);
		store_name.setOnClickListener(this);
		cancel_order.setOnClickListener(this);
		submit_order.setOnClickListener(this);
		confirm_receipt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Most branches first run ServiceDialog.ButtonClickZoomInAnimation on the pressed view,
		// each with its own scale factor.
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75F);
			finish();
			break;

		case R.id.store_name:
			// Opens the store only when the loaded order has both uid and app_name. The uid goes
			// into the static Constant.UID in either branch, so the change outlives this screen.
			// The name goes to HomeStoreActivity as an extra, alongside FROM_LAY set to HOMESHOP.
			if (order_map != null && !order_map.equals("") && order_map.get("uid") != null && !order_map.get("uid").equals("") && order_map.get("app_name") != null && !order_map.get("app_name").equals("")) {
				ServiceDialog.ButtonClickZoomInAnimation(store_name, 0.95F);
				if (Constant.UID != null && !Constant.UID.equals("")) {
					Constant.UID = "";
					Constant.UID = order_map.get("uid").toString();
				} else {
					Constant.UID = order_map.get("uid").toString();
				}
				Intent intent = new Intent(this, HomeStoreActivity.class);
				intent.putExtra("FROM_LAY", "HOMESHOP");
				intent.putExtra("store_name", order_map.get("app_name").toString());
				startActivity(intent);
			}
			break;

		case R.id.cancel_order:

			ServiceDialog.ButtonClickZoomInAnimation(cancel_order, 0.9F);
			// Asks for confirmation first. The positive button carries the cancel label and only
			// dismisses; the negative button carries the determine label and sends the request.
			CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
			builder.setMessage(getResources().getString(R.string.sure_cancel_order));
			builder.setPositiveButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.determine), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// CANCELLORDER request built from mid, order_code, the user token and
					// versioncode.
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("mid", Constant.MID);
					map.put("order_code", order_code);
					map.put("token", Database.USER_MAP.get("token"));
					map.put("versioncode", Constant.VERSIONCODE);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("request", "CANCELLORDER");
					hashMap.put("param", map);
					String json = JsonHelper.toJson(hashMap);
					// The label is the cancellation-progress string; the last argument is "1" here
					// and "2" for receipt confirmation.
					final CancelOrderTask cancelOrderTask = new CancelOrderTask(getResources().getString(R.string.the_cancellation_order), MyOrderDetailActivity.this, null, json, "1");
					cancelOrderTask.execute(new TaskCallback[] { new TaskCallback() {

						@Override
						public void onSucceed() {
							// Only result code 1000 closes the screen with the success toast. Any
							// other code, or a failed request, leaves it open with the failure
							// toast.
							if (cancelOrderTask.code == 1000) {
								MyOrderDetailActivity.this.finish();
								Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.cancel_success), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.cancel_failure), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailed() {
							Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.cancel_failure), Toast.LENGTH_SHORT).show();
						}
					} });
				}

			});
			builder.create().show();

			break;

		case R.id.submit_order1:
			
			ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.9F);
			// Constant.UID is set to the order's store uid before paying, in either branch.
			if (order_map != null && order_map.get("uid") != null) {
				if (Constant.UID != null && !Constant.UID.equals("")) {
					Constant.UID = "";
					Constant.UID = order_map.get("uid").toString();
				} else {
					Constant.UID = order_map.get("uid").toString();
				}
			}
			// When the store is not in the mall, a toast joins the did_not_come string with the
			// app name, and no payment starts.
			if (IsInMall == true) {
				// Payment starts only for a non-empty order whose sum is not "0" and whose type is
				// "0", the value that shows the not-paying badge; otherwise the click does nothing
				// more.
				if (order_map != null && order_map.size() != 0 && order_map.get("sum") != null && !order_map.get("sum").equals("0") && order_map.get("type") != null
						&& !order_map.get("type").equals("") && order_map.get("type").equals("0")) {
					//支付宝
					String subject = "商品标题";
					// The subject defaults to a placeholder and takes the first goods row's name
					// when present; the body then defaults to that subject.
					if (goods_list != null && goods_list.get(0).get("name") != null && !goods_list.get(0).get("name").equals("")) {
						subject = goods_list.get(0).get("name").toString();
					}
					//商品描述
					String body = subject;
					if (goods_list != null && goods_list.get(0).get("description") != null && !goods_list.get(0).get("description").equals("")) {
						body = goods_list.get(0).get("description").toString();
					}
					//商户网站唯一订单号
					String ordercode = order_map.get("order_code").toString();
					//总金额 （单位：元）
					String amount = order_map.get("sum").toString();
					//店铺uid
					String uid = "";
					// uid stays an empty string when the order has none.
					if (order_map != null && !order_map.equals("") && order_map.get("uid") != null && !order_map.get("uid").equals("")) {
						uid = order_map.get("uid").toString();
					}
					// Routes by payway: "2" runs Alipay with mHandler receiving the result, "4"
					// runs WeChat with wxHandler, and "5" pays in gold. Any other value matches no
					// branch, so nothing happens.
					if (payway.equals("2")) {
						new Pay(MyOrderDetailActivity.this, mHandler, ordercode, subject, body, amount, uid, HttpURL.HTTP_LOGIN21).toPay();
					} else if (payway.equals("4")) {

						msgApi = WXAPIFactory.createWXAPI(this, null);

						if (WXPayUtil.isWXAppInstalledAndSupported(this, msgApi)) {
							// The order id, code, sum and first goods name are copied into static
							// fields on Database before the WeChat request starts. The request
							// itself is keyed by order_id, not order_code.
							Database.CURRENT_ORDER_ID = order_id;
							Database.CURRENT_ORDER_CODE = order_map.get("order_code").toString();
							Database.CURRENT_ORDER_SUM = order_map.get("sum").toString();
							Database.CURRENT_ORDER_GOODSNAME = goods_list.get(0).get("name").toString();
							new WXPay(MyOrderDetailActivity.this, order_id, wxHandler, "WXPAY",HttpURL.HTTP_WXPAY).toPay();
						} else {
							ToastUtils.showToast(getApplicationContext(), "未检测到微信，请安装微信后重试");
						}
					} else if (payway.equals("5")) {
						// Gold payment passes the order code on to the MPAY request.
						changePaymentTask(ordercode);
					}
				}
			} else {
				Toast.makeText(this, new StringBuilder(String.valueOf(getResources().getString(R.string.did_not_come))).append(getResources()
						.getString(R.string.app_name)).toString(), Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.confirm_receipt:
			ServiceDialog.ButtonClickZoomInAnimation(confirm_receipt, 0.9F);
			// Same confirmation pattern as cancelling, but confirming sends an SRECEIPT request.
			CustomDialogNoTitle.Builder builder2 = new CustomDialogNoTitle.Builder(this);
			builder2.setMessage(getResources().getString(R.string.to_confirm_receipt2));
			builder2.setPositiveButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder2.setNegativeButton(getResources().getString(R.string.determine), new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					final HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("mid", Constant.MID);
					map.put("token", Database.USER_MAP.get("token"));
					map.put("order_code", order_code);
					// uid is sent as an empty string when the order lacks one, so the key is
					// always present in the request.
					if(order_map != null && !order_map.equals("") && order_map.get("uid")!=null && !order_map.get("uid").equals("")){
						map.put("uid", order_map.get("uid"));
					}else{
						map.put("uid", "");
					}
					map.put("versioncode", Constant.VERSIONCODE);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("request", "SRECEIPT");
					hashMap.put("param", map);
					String json = JsonHelper.toJson(hashMap);
					// Reuses CancelOrderTask and its cancellation label; the "2" argument
					// separates this call from the cancel one.
					final CancelOrderTask cancelOrderTask = new CancelOrderTask(getResources().getString(R.string.the_cancellation_order), MyOrderDetailActivity.this, null, json, "2");
					cancelOrderTask.execute(new TaskCallback[] { new TaskCallback() {

						@Override
						public void onSucceed() {
							// As with cancelling, only code 1000 counts as success and closes the
							// screen.
							if (cancelOrderTask.code == 1000) {
								MyOrderDetailActivity.this.finish();
								Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.the_success), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailed() {
							Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
						}
					} });
				}

			});
			builder2.create().show();
			break;

		case R.id.right_order_tracking:
			ServiceDialog.ButtonClickZoomInAnimation(right_order_tracking, 0.75F);
			// The popup needs an order id, so tracking does nothing before a successful load or
			// when the order had no oid.
			if (order_id != null && !order_id.equals("") && order_id.length() != 0) {
				menuWindow = new PopupWindowOrderTracking(this, paytype, order_id);
				menuWindow.showAtLocation((View) this.findViewById(R.id.order_detail), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Pays in gold by sending MPAY, with the order code under the key ordercode, to HTTP_LOGIN28.
	 * The screen closes in every outcome. Code 1000 shows the submitted toast; any other code, or
	 * a failed request, shows the havenot_gold message.
	 */
	public void changePaymentTask(String order) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("ordercode", order);
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "MPAY");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final ChangePaymentTask payWayTask = new ChangePaymentTask("", this, null, json,HttpURL.HTTP_LOGIN28);
		payWayTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.order_submitted_successfully), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.havenot_gold), Toast.LENGTH_SHORT).show();
				}
				finish();
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.havenot_gold), Toast.LENGTH_SHORT).show();
				finish();
			}
		} });
	}

	/**
	 * Reports the Alipay result to the server: an ALIPAY request carrying the order code, the raw
	 * result string in data, and payway as paytype. It needs order_map loaded and data set, so
	 * mHandler calls it after a result arrives. Its success callback closes the screen only when
	 * payway is "1", and a failure is ignored.
	 */
	public void payWayTask() {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("order_code", order_map.get("order_code").toString());
		map.put("data", data);
		map.put("paytype", payway); // 支付宝
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ALIPAY");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final PayWayTask payWayTask = new PayWayTask("", this, json);
		payWayTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payway.equals("1")) {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.order_submitted_successfully), Toast.LENGTH_SHORT).show();
					MyOrderDetailActivity.this.finish();
				}

			}

			@Override
			public void onFailed() {

			}
		} });
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				data = (String) msg.obj;
				PayResult payResult = new PayResult(data);
				// The result goes to the server before its status is checked, so every outcome is
				// reported.
				payWayTask();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.order_submitted_successfully), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(MyOrderDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.payment_failure), Toast.LENGTH_SHORT).show();
				}
				// The screen closes after any result, success or not.
				MyOrderDetailActivity.this.finish();
				break;
			}
			default:
				break;
			}
		};

	};

	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyOrderDetailActivity.this.finish();
				break;
			}
		};

	};

	/**
	 * Fetches the order with an OINFO request and, on success, fills every field and view the
	 * click handler relies on. Each lookup checks order_map for null, for an empty map and for an
	 * empty value, so a partial reply leaves the matching views unchanged.
	 */
	public void getordermessagetask() {
		final HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("token", Database.USER_MAP.get("token"));
		map1.put("mid", Constant.MID);
		map1.put("order_code", order_code);
		map1.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
		hashMap1.put("request", "OINFO");
		hashMap1.put("param", map1);
		String json1 = JsonHelper.toJson(hashMap1);
		final GetOrderMessageTask addressListTask = new GetOrderMessageTask("", this, (ViewGroup) findViewById(R.id.order_detail), json1, "1");
		addressListTask.execute(new TaskCallback[] { new TaskCallback() {

			@Override
			public void onSucceed() {

				// Each part is taken only when the reply map is non-empty and the part is not an
				// empty string. Otherwise the field keeps its previous value, which is null on the
				// first load.
				if (addressListTask.ORDER_DETAIL_MAP != null && addressListTask.ORDER_DETAIL_MAP.size() != 0 && !"".equals(addressListTask.ORDER_DETAIL_MAP.get("order"))) {
					order_map = (LinkedHashTreeMap<String, Object>) addressListTask.ORDER_DETAIL_MAP.get("order");
				}
				if (addressListTask.ORDER_DETAIL_MAP != null && addressListTask.ORDER_DETAIL_MAP.size() != 0 && !"".equals(addressListTask.ORDER_DETAIL_MAP.get("goods"))) {
					goods_list = (ArrayList<LinkedHashTreeMap<String, String>>) addressListTask.ORDER_DETAIL_MAP.get("goods");
				}

				// The adapter is created once, from goods_list; a later load only notifies it.
				if (adapter == null) {
					adapter = new OrderDetailAdapter(MyOrderDetailActivity.this, goods_list);
					order_detail_listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// order_id falls back to empty so that the tracking click can test it.
				if (order_map != null && order_map.size() != 0 && order_map.get("oid") != null && !order_map.get("oid").equals("")) {
					order_id = order_map.get("oid").toString();
				} else {
					order_id = "";
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("receiver") != null && !order_map.get("receiver").equals("")) {
					receiver.setText("\t" + order_map.get("receiver").toString());
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("phone") != null && !order_map.get("phone").equals("")) {
					phone.setText("\t" + order_map.get("phone").toString());
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("address") != null && !order_map.get("address").equals("")) {
					address.setText("" + order_map.get("address").toString());
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("pic") != null && !order_map.get("pic").equals("")) {
					setPic(order_map.get("pic").toString(), store_log);
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("app_name") != null && !order_map.get("app_name").equals("")) {
					store_name.setText(order_map.get("app_name").toString());
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("order_code") != null && !order_map.get("order_code").equals("")) {
					order_num.setText(order_map.get("order_code").toString());
				}

				// Badge: type "1" or "2" shows has_paying, while "0" and any other value show
				// not_paying. A missing or empty type leaves the badge as it was.
				if (order_map != null && order_map.size() != 0 && order_map.get("type") != null && !order_map.get("type").equals("")) {
					if (order_map.get("type").equals("0")) {
						result_payment.setBackgroundResource(R.drawable.not_paying);
					} else if (order_map.get("type").equals("1")) {
						result_payment.setBackgroundResource(R.drawable.has_paying);
					} else if (order_map.get("type").equals("2")) {
						result_payment.setBackgroundResource(R.drawable.has_paying);
					} else {
						result_payment.setBackgroundResource(R.drawable.not_paying);
					}
				}

				// paytype picks the icon and label: "1" is cash on delivery, "2" or "3" Alipay,
				// "4" WeChat and "5" gold. Other values still set paytype but leave the label
				// alone.
				if (order_map != null && order_map.size() != 0 && order_map.get("paytype") != null && !order_map.get("paytype").equals("")) {
					paytype = order_map.get("paytype").toString();
					if (paytype.equals("1")) {// 货到付款
						setDrawable(order_pay_way, R.drawable.daopay);
						order_pay_way.setText(getResources().getString(R.string.cash_on_delivery));
					} else if (paytype.equals("2") || paytype.equals("3")) {// 支付宝
						setDrawable(order_pay_way, R.drawable.alipay);
						order_pay_way.setText(getResources().getString(cn.sharesdk.R.string.alipay));
					} else if (paytype.equals("4")) {// 微信
						setDrawable(order_pay_way, R.drawable.wechat_log);
						order_pay_way.setText(getResources().getString(cn.sharesdk.R.string.wechat));
					} else if (paytype.equals("5")) {// 金币
						setDrawable(order_pay_way, R.drawable.gold_log);
						order_pay_way.setText(getResources().getString(R.string.gold));
					}
				}

				// mstatus sets the status text and, for type "0" orders in mstatus "1" or "2", the
				// pay button and payway. E.g. mstatus "1", type "0", paytype "3" shows the pay
				// button, sets payway to "2" and changes the text to waiting for payment; mstatus
				// "2" keeps its delivery text. mstatus "0" and any other value hide the pay
				// button.
				if (order_map != null && order_map.size() != 0 && order_map.get("mstatus") != null && !order_map.get("mstatus").equals("")) {
					if (order_map.get("mstatus").equals("1")) {
						status.setText(getResources().getString(R.string.send_the_goods));
						if (order_map.get("type") != null && order_map.get("type").equals("0")) {
							if (order_map.get("paytype") != null && (order_map.get("paytype").equals("2") || order_map.get("paytype").equals("3"))) {
								submit_order.setVisibility(View.VISIBLE);
								payway = "2"; // 支付宝
								status.setText(getResources().getString(R.string.waiting_for_payment));
							} else if (order_map.get("paytype") != null && order_map.get("paytype").equals("4")) {
								submit_order.setVisibility(View.VISIBLE);
								payway = "4"; // 微信
								status.setText(getResources().getString(R.string.waiting_for_payment));
							} else if (order_map.get("paytype") != null && order_map.get("paytype").equals("5")) {
								submit_order.setVisibility(View.VISIBLE);
								payway = "5"; // 金币
								status.setText(getResources().getString(R.string.waiting_for_payment));
							} else {
								submit_order.setVisibility(View.GONE);
								payway = "1";// 货到付款
							}
						}
					} else if (order_map.get("mstatus").equals("2")) {
						status.setText(getResources().getString(R.string.the_delivery_of));
						if (order_map.get("type") != null && order_map.get("type").equals("0")) {
							if (order_map.get("paytype") != null && (order_map.get("paytype").equals("2") || order_map.get("paytype").equals("3"))) {
								submit_order.setVisibility(View.VISIBLE);
								payway = "2"; // 支付宝
							} else if (order_map.get("paytype") != null && order_map.get("paytype").equals("4")) {
								submit_order.setVisibility(View.VISIBLE);
								payway = "4"; // 微信
							} else if (order_map.get("paytype") != null && order_map.get("paytype").equals("5")) {
								submit_order.setVisibility(View.VISIBLE);
								payway = "5"; // 金币
							} else {
								submit_order.setVisibility(View.GONE);
								payway = "1";// 货到付款
							}
						}
					} else if (order_map.get("mstatus").equals("0")) {
						status.setText(getResources().getString(R.string.become_invalid));
						submit_order.setVisibility(View.GONE);
					} else {
						status.setText(getResources().getString(R.string.the_deal));
						submit_order.setVisibility(View.GONE);
					}

					// Confirm receipt shows only for mstatus "2": always when paytype is missing
					// or "1", and otherwise only when type is "1" or "2". E.g. paytype "4" with
					// type "0" hides it.
					if (order_map.get("mstatus").equals("2")) {
						if (order_map.get("paytype") != null && !order_map.get("paytype").equals("1")) {
							if (order_map.get("type") != null && (order_map.get("type").equals("1") || order_map.get("type").equals("2"))) {
								confirm_receipt.setVisibility(View.VISIBLE);
							} else {
								confirm_receipt.setVisibility(View.GONE);
							}
						} else {
							confirm_receipt.setVisibility(View.VISIBLE);
						}
					} else {
						confirm_receipt.setVisibility(View.GONE);
					}

					// Cancel shows only for mstatus "1" when type is present and is neither "1"
					// nor "2", e.g. type "0".
					if (order_map.get("mstatus").equals("1")) {
						if (order_map.get("type") != null && !order_map.get("type").equals("1") && !order_map.get("type").equals("2")) {
							cancel_order.setVisibility(View.VISIBLE);
						} else {
							cancel_order.setVisibility(View.GONE);
						}
					} else {
						cancel_order.setVisibility(View.GONE);
					}
				}

				// sum is the order total and kd the freight; the goods price is their difference.
				// E.g. sum 25.5 and kd 5 give a price of 20.50, a total of 25.50 and freight of
				// 5.00. When the difference is zero or negative, e.g. sum 5 and kd 5, the price
				// shows 0.00 and the total shows the freight.
				float total_sum = 0;
				float kd_price = 0;
				float order_sum = 0;
				if (order_map != null && order_map.size() != 0) {
					if (order_map.get("sum") != null && !order_map.get("sum").equals("")) {
						total_sum = Float.valueOf(order_map.get("sum").toString());
					}
					if (order_map.get("kd") != null && !order_map.get("kd").equals("")) {
						kd_price = Float.valueOf(order_map.get("kd").toString());
					}
				}

				order_sum = total_sum - kd_price;

				freight.setText(getResources().getString(R.string.currency_symbol) + decimalFormat.format(kd_price));

				if (order_sum > 0) {
					order_price.setText(getResources().getString(R.string.currency_symbol) + decimalFormat.format(order_sum));
					sum.setText(getResources().getString(R.string.currency_symbol) + decimalFormat.format(total_sum));
				} else {
					order_price.setText(getResources().getString(R.string.currency_symbol) + "0.00");
					sum.setText(getResources().getString(R.string.currency_symbol) + decimalFormat.format(kd_price));
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("addtime") != null && !order_map.get("addtime").equals("")) {
					addtime.setText("" + order_map.get("addtime").toString());
				}

				if (order_map != null && order_map.size() != 0 && order_map.get("description") != null && !order_map.get("description").equals("")) {
					Leave_msg_text.setVisibility(View.VISIBLE);
					no_text.setVisibility(View.GONE);
					Leave_msg_text.setText("" + order_map.get("description").toString());
				} else {
					Leave_msg_text.setVisibility(View.GONE);
					no_text.setVisibility(View.VISIBLE);
				}
				
				// The in-mall check runs last, and only when the order has a store uid; until it
				// answers, IsInMall keeps its previous value.
				if (order_map != null && order_map.get("uid") != null && !order_map.get("uid").equals("")) {
					isinmall(order_map.get("uid").toString());
				}
			}

			@Override
			public void onFailed() {
				// On failure the list still gets an adapter, built with no goods, before the
				// no-order toast.
				if (adapter == null) {
					adapter = new OrderDetailAdapter(MyOrderDetailActivity.this, null);
					order_detail_listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.dont_have_order), Toast.LENGTH_SHORT).show();
			}
		} });
	}

	/**
	 * Loads the store logo through the application's shared image loader and display options; each
	 * listener callback is empty.
	 */
	private void setPic(String url, ImageView imageView) {

		MyApplication.getInstance().imageLoader.displayImage(url, imageView, MyApplication.getInstance().options, new ImageLoadingListener() {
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
	 * Puts the drawable on the left of the text. setBounds is needed because setCompoundDrawables,
	 * unlike its WithIntrinsicBounds variant, draws with the bounds already set, here the
	 * drawable's minimum width and height.
	 */
	private void setDrawable(TextView textview, int Picture) {
		Drawable drawable = getResources().getDrawable(Picture);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textview.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Asks whether the store with this uid is in the mall by sending it as sid in a SHOPINMALL
	 * request. Code 1000 sets IsInMall true and 1001 sets it false; any other code leaves it as it
	 * was, and a failed request only shows the failure toast.
	 */
	private void isinmall(String uid) {
		HashMap<String, String> map_inmall = new HashMap<String, String>();
		map_inmall.put("sid", uid);
		map_inmall.put("mid", Constant.MID);
		HashMap<String, Object> hashMap_inmall = new HashMap<String, Object>();
		hashMap_inmall.put("request", "SHOPINMALL");
		hashMap_inmall.put("param", map_inmall);
		final String json_inmall = JsonHelper.toJson(hashMap_inmall);
		final GetInMallTask inmallTask = new GetInMallTask("", this, (ViewGroup) findViewById(R.id.order_detail), json_inmall);
		inmallTask.execute(new TaskCallback[] { new TaskCallback() {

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
				Toast.makeText(MyOrderDetailActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		} });
	}
}
