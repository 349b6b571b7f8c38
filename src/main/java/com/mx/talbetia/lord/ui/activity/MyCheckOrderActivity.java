/*
 * Runs the order-confirmation screen and takes an order from goods list to payment. onCreate
 * builds the goods payload in list, either from the checked items of a shopping-cart group in
 * Database or as one item from the goods-detail screen, and sends it to checkOrderTask. That
 * request's reply fills the address, item rows, freight, totals and pay options, and sets aid,
 * sumPrice, money and payway, which the submit button later needs. Quantity edits in the adapter
 * come back through handler, which rebuilds list and re-runs the check. A confirmed submit sends
 * the order request, then hands off to Alipay (result in mHandler), WeChat Pay (result in
 * wxHandler), gold payment (changePaymentTask) or simply closes for pay-on-delivery.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.CheckOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetBusinessTask;
import com.mx.talbetia.lord.network.task.GetInMallTask;
import com.mx.talbetia.lord.network.task.orderTask.AddOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.ChangePaymentTask;
import com.mx.talbetia.lord.network.task.orderTask.CheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.dialog.PopupWindowBusiness;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxpay.WXPay;
import com.mx.talbetia.sdk.wxpay.WXPayUtil;
import com.mx.obdevel.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 确定订单
 */
public class MyCheckOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Gives every shown amount two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数

	private ListView listView;
	private TextView name, phone, address, freight, deliverWayTextView, total_sum, order_price;
	private Button submit_order;
	private RelativeLayout edit_btn, left_return_btn, free_shipping_title;
	private TextView free_shipping;

	private RadioGroup radioGroup;
	private RadioButton radioGroupButton0;
	private RadioButton radioGroupButton1;
	private RadioButton radioGroupButton2;
	private RadioButton radioGroupButton3;

	private KeyboardListenRelativeLayout relativeLayout;// 自定义的相对布局

	private CheckOrderAdapter adapter;
	/**
	 * Starts empty in onCreate and is replaced by the server's "good" rows on each successful
	 * check; the quantity handler rebuilds list from it and the order callback reads its first row
	 * for the payment title.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> CHECK_ORDER_LIST = null;
	private EditText editText;
	/**
	 * Address currently on screen: the one picked in the address screen (via Database.ADDRESS_MAP2
	 * in onStart) or the server's default from the check reply.
	 */
	private LinkedHashTreeMap<String, String> hashTreeMap;
	/**
	 * Server total from the check reply's "sum"; it includes freight, since the goods price is
	 * shown as sumPrice minus yf, and it is what the order request sends as sum.
	 */
	private float sumPrice = 0.00f;
	/**
	 * Freight from the check reply's "kd", 0 when absent.
	 */
	private float yf = 0.0f;
	/**
	 * payway holds the pay code sent to the server: "2" for radioGroupButton0, "4" for
	 * radioGroupButton1, "1" for radioGroupButton2 and "5" for radioGroupButton3; submitting is
	 * refused while it is null.
	 */
	private String aid, input, from, payway, order_id;
	private String gid;
	/**
	 * Gold-payment flag from the reply's "money", truncated to int; only the value 1 lets
	 * radioGroupButton3 stay selected.
	 */
	private int money = 0;
	/**
	 * Stays "0" until a successful order reply supplies a code; gold and Alipay reporting send
	 * whatever value it holds.
	 */
	private String ordercode = "0";
	/**
	 * Goods payload: one map per item with gid, count, type and pid as strings, sent both to the
	 * check request and the order request.
	 */
	private List<HashMap<String, String>> list;
	/**
	 * Passed to CheckOrderAdapter so quantity changes arrive here as message 1.
	 */
	private Handler handler;
	private String uid = "";
	/**
	 * Raw "paytype" string from the check reply, scanned for the digits 1 to 5 and forwarded to
	 * the recharge screen.
	 */
	private String pay_type = "";

	/**
	 * Starts true so submitting is allowed until the business-hours reply says 1001; business_list
	 * is what the closed-hours popup shows.
	 */
	private boolean IsBusiness = true;
	private ArrayList<LinkedHashTreeMap<String, String>> business_list; // 营业时间
	/**
	 * Starts true and only turns false on a 1001 reply to the mall-membership request.
	 */
	private boolean IsInMall = true;
	private TextView to_recharge;
	/**
	 * Raw Alipay result string; mHandler stores it before payWayTask reads it.
	 */
	private String data;
	private TextView the_title;
	private IWXAPI msgApi;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_check);
		// Clearing the shared address means onStart shows nothing on first display, and lets
		// checkOrderTask adopt the server's default address, which it does only while this is
		// null.
		Database.ADDRESS_MAP2 = null;
		msgApi = WXAPIFactory.createWXAPI(this, null);

		// The intent must carry extras and a non-empty "from"; later code calls from.equals
		// without a null check.
		if (getIntent().getExtras().get("from") != null && !getIntent().getExtras().get("from").equals("")) {
			from = getIntent().getExtras().get("from").toString();
		}
		if (getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals("")) {
			gid = getIntent().getStringExtra("id");
		}
		if (getIntent().getStringExtra("uid") != null && !getIntent().getStringExtra("uid").equals("")) {
			uid = getIntent().getStringExtra("uid");
		}

		initview();
		CHECK_ORDER_LIST = new ArrayList<LinkedHashTreeMap<String, Object>>();
		list = new ArrayList<HashMap<String, String>>();

		// Cart path: "position" picks one group in MALL_SHOPCAR_LIST, and an item i of its
		// cartList is ordered only when MALL_isCheckedMapID for that position has the value
		// String.valueOf(i). E.g. position 0 with checked values "1" and "3" puts items 1 and 3
		// into list, in cart order.
		if (from.equals("shoppingcar")) {
			int position = Integer.valueOf(getIntent().getStringExtra("position"));
			ArrayList<LinkedHashTreeMap<String, Object>> cartList = new ArrayList<LinkedHashTreeMap<String, Object>>();
			if (Database.MALL_SHOPCAR_LIST != null && Database.MALL_SHOPCAR_LIST.size() != 0) {
				if (Database.MALL_SHOPCAR_LIST.get(position).get("cartList") != null
						&& !Database.MALL_SHOPCAR_LIST.get(position).get("cartList").equals("")
						&& Database.MALL_SHOPCAR_LIST.get(position).get("cartList").toString().length() != 0) {
					cartList = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.MALL_SHOPCAR_LIST.get(position).get("cartList");
					for (int i = 0; i < cartList.size(); i++) {
						if (Database.MALL_isCheckedMapID != null && Database.MALL_isCheckedMapID.size() != 0) {
							if (Database.MALL_isCheckedMapID.get(String.valueOf(position)) != null
									&& !Database.MALL_isCheckedMapID.get(String.valueOf(position)).equals("")
									&& Database.MALL_isCheckedMapID.get(String.valueOf(position))
											.containsValue(String.valueOf(i))) {
								HashMap<String, String> map2 = new HashMap<String, String>();
								// Missing fields fall back so every map has all four keys: gid and
								// pid become "", count becomes "", and type defaults to "1".
								if (cartList.get(i) != null && !cartList.get(i).get("id").equals("")) {
									map2.put("gid", cartList.get(i).get("id").toString());
								} else {
									map2.put("gid", "");
								}
								if (cartList.get(i) != null && !cartList.get(i).get("count").equals("")) {
									map2.put("count", cartList.get(i).get("count").toString());
								} else {
									map2.put("count", "");
								}
								if (cartList.get(i) != null && cartList.get(i).get("type") != null
										&& !cartList.get(i).get("type").equals("")) {
									map2.put("type", cartList.get(i).get("type").toString());
								} else {
									map2.put("type", "1");
								}
								if (cartList.get(i) != null && cartList.get(i).get("pid") != null
										&& !cartList.get(i).get("pid").equals("")) {
									map2.put("pid", cartList.get(i).get("pid").toString());
								} else {
									map2.put("pid", "");
								}
								list.add(map2);
							}
						}
					}
				}
			}
		} else {
			// Goods-detail path: always one item with count "1"; pid comes from the "id" of
			// GOODS_INFO's "proM" attributes when present, and type is "2" for the VIP screen, "3"
			// for the points screen and "1" otherwise.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("gid", gid);
			map.put("count", "1");
			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("proM") != null
					&& !Database.GOODS_INFO.get("proM").equals("")) {
				LinkedHashTreeMap<String, String> attributes = (LinkedHashTreeMap<String, String>) Database.GOODS_INFO.get("proM");
				if (attributes.get("id") != null && !attributes.get("id").equals("")) {
					map.put("pid", attributes.get("id"));
				} else {
					map.put("pid", "");
				}
			} else {
				map.put("pid", "");
			}
			if (from.equals("vip_GoodsDetails")) {
				map.put("type", "2");
			} else if (from.equals("integration_GoodsDetails")) {
				map.put("type", "3");
			} else {
				map.put("type", "1");
			}
			list.add(map);
		}
		// Message 1 from the adapter carries "count" and "position" as strings. An empty, zero or
		// negative count becomes 0, e.g. position "2" with count "3" sets row 2 to 3 and "-1" sets
		// it to 0. The whole payload is then rebuilt from CHECK_ORDER_LIST and re-checked, so the
		// server recomputes totals and pay options.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 1:
						Bundle bundle = msg.getData();
						String sum_count = bundle.getString("count");
						String str_position = bundle.getString("position");
						int k = Integer.valueOf(str_position);
						int count = 0;
						if (sum_count != null && !sum_count.equals("")) {
							if (Integer.valueOf(sum_count) > 0) {
								count = Integer.valueOf(sum_count);
							}
						}
						CHECK_ORDER_LIST.get(k).put("count", count);
						// The old payload is kept only so each rebuilt item can reuse its previous
						// type by index.
						List<HashMap<String, String>> previous = list;
						list = new ArrayList<HashMap<String, String>>();
						for (int j = 0; j < CHECK_ORDER_LIST.size(); j++) {
							HashMap<String, String> map2 = new HashMap<String, String>();
							if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(j) != null
									&& !CHECK_ORDER_LIST.get(j).get("gid").equals("")) {
								map2.put("gid", String.valueOf(CHECK_ORDER_LIST.get(j).get("gid")));
							} else {
								map2.put("gid", "");
							}

							if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(j) != null
									&& !CHECK_ORDER_LIST.get(j).get("count").equals("")) {
								map2.put("count", String.valueOf(CHECK_ORDER_LIST.get(j).get("count")));
							} else {
								map2.put("count", "");
							}

							// On a rebuild each item keeps the type it was last sent with. The
							// entry screen decides the type only when none is known.
							if (previous != null && j < previous.size() && previous.get(j) != null
									&& previous.get(j).get("type") != null) {
								map2.put("type", previous.get(j).get("type"));
							} else if (from.equals("vip_GoodsDetails")) {
								map2.put("type", "2");
							} else if (from.equals("integration_GoodsDetails")) {
								map2.put("type", "3");
							} else {
								map2.put("type", "1");
							}

							if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(j) != null
									&& CHECK_ORDER_LIST.get(j).get("pid") != null
									&& !CHECK_ORDER_LIST.get(j).get("pid").equals("")) {
								map2.put("pid", String.valueOf(CHECK_ORDER_LIST.get(j).get("pid")));
							} else {
								map2.put("pid", "");
							}
							list.add(map2);
						}
						checkOrderTask(list);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The three requests run independently; IsInMall and IsBusiness change only when their
		// replies arrive, so a submit before then uses the default true values.
		checkOrderTask(list);
		Isinmall(uid);
		Isbusiness(uid);
	}

	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, so an address chosen in the address screen
		// replaces the shown one and updates aid; on first display it finds nothing because
		// onCreate cleared it.
		if (Database.ADDRESS_MAP2 != null && !Database.ADDRESS_MAP2.equals("")) {
			hashTreeMap = Database.ADDRESS_MAP2;
			name.setText("\t" + hashTreeMap.get("receiver"));
			phone.setText("\t" + hashTreeMap.get("phone"));
			address.setText(hashTreeMap.get("address"));
			aid = hashTreeMap.get("aid");
		}
		super.onStart();
	}

	private void initview() {
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.check_order_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.check_the_order));
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		edit_btn = (RelativeLayout) findViewById(R.id.edit_btn);
		listView = (ListView) findViewById(R.id.order_ceck_listview);
		order_price = (TextView) findViewById(R.id.order_price_check);
		freight = (TextView) findViewById(R.id.freight_check);

		deliverWayTextView = (TextView) findViewById(R.id.deliverWayTextView);
		deliverWayTextView.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.editText);
		total_sum = (TextView) findViewById(R.id.total_sum_check);
		submit_order = (Button) findViewById(R.id.submit_order);
		free_shipping_title = (RelativeLayout) findViewById(R.id.free_shipping_title);
		free_shipping = (TextView) findViewById(R.id.free_shipping);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroupButton0 = (RadioButton) findViewById(R.id.radioGroupButton0);
		radioGroupButton1 = (RadioButton) findViewById(R.id.radioGroupButton1);
		radioGroupButton2 = (RadioButton) findViewById(R.id.radioGroupButton2);
		radioGroupButton3 = (RadioButton) findViewById(R.id.radioGroupButton3);

		to_recharge = (TextView) findViewById(R.id.to_recharge);
		to_recharge.setVisibility(View.GONE);

		// Placeholder height of 180 px; a successful check replaces it with the summed height of
		// all item rows.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 180);
		params.addRule(RelativeLayout.BELOW, R.id.content_lay);
		listView.setLayoutParams(params);

		// radioGroupButton3 is kept only when money is 1. Otherwise the choice falls back to the
		// first visible of radioGroupButton1, radioGroupButton0 and radioGroupButton2, in that
		// order; e.g. money 0 with radioGroupButton1 visible checks it and sets "4". If none is
		// visible, payway keeps its previous value.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioGroupButton0) {
					payway = "2";
				} else if (checkedId == R.id.radioGroupButton1) {
					payway = "4";
				} else if (checkedId == R.id.radioGroupButton2) {
					payway = "1";
				} else if (checkedId == R.id.radioGroupButton3) {
					if (money == 1) {
						payway = "5";
					} else {
						if (radioGroupButton1.getVisibility() == View.VISIBLE) {
							radioGroupButton1.setChecked(true);
							payway = "4";
						} else {
							if (radioGroupButton0.getVisibility() == View.VISIBLE) {
								radioGroupButton0.setChecked(true);
								payway = "2";
							} else {
								if (radioGroupButton2.getVisibility() == View.VISIBLE) {
									radioGroupButton2.setChecked(true);
									payway = "1";
								}
							}
						}
					}
				}
			}
		});
		// Hides the bottom submit bar while the soft keyboard is up, so the note field is not
		// covered, and shows it again when the keyboard closes.
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW: // 键盘弹出
					findViewById(R.id.bottom_bar).setVisibility(View.GONE);
					break;
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: // 键盘收起
					findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		edit_btn.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		submit_order.setOnClickListener(this);
		to_recharge.setOnClickListener(this);
	}

	/**
	 * Asks before leaving: one button just closes the dialog and keeps the order screen, the other
	 * closes it and finishes the activity.
	 */
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.string.order_dialog_message));
		builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn2),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn: // 返回
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			showAlertDialog();
			break;
		case R.id.edit_btn: // 编辑收货地址
			ServiceDialog.ButtonClickZoomInAnimation(edit_btn, 0.75f);
			// Opens the address screen with "from" "0"; id is the current address's aid, or the
			// literal "hascheckbox" when no address is held yet.
			Intent intent = new Intent(MyCheckOrderActivity.this, AddressActivity.class);
			intent.putExtra("from", "0");
			if (hashTreeMap != null)
				intent.putExtra("id", hashTreeMap.get("aid"));
			else
				intent.putExtra("id", "hascheckbox");
			startActivity(intent);
			break;
		case R.id.to_recharge: // 去充值
			ServiceDialog.ButtonClickZoomInAnimation(to_recharge, 0.75f);
			// Recharging needs a logged-in user: without a non-empty token in USER_MAP the login
			// screen opens instead.
			if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null
					|| Database.USER_MAP.get("token").length() == 0) {
				Intent intent4 = new Intent();
				intent4.setClass(MyCheckOrderActivity.this, LoginActivity.class);
				startActivity(intent4);
			} else {
				Intent intent3 = new Intent(MyCheckOrderActivity.this, GotoRechargeActivity.class);
				intent3.putExtra("pay_type", pay_type);
				startActivity(intent3);
			}
			break;
		case R.id.submit_order: // 提交订单
			ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.95f);
			// Checks run in order: shop joined the mall, shop within business hours (also showing
			// the hours popup), address chosen, pay code set; the first failing one shows its
			// toast and stops.
			if (!IsInMall) {
				Toast.makeText(this, getResources().getString(R.string.did_not_come) + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!IsBusiness) {
				Toast.makeText(this, getResources().getString(R.string.closing_time), Toast.LENGTH_SHORT).show();
				new PopupWindowBusiness(this, business_list).showAtLocation((View) findViewById(R.id.check_order_lay), Gravity.RIGHT, 0, 0);
				return;
			}
			input = editText.getText().toString();
			// The address id and payway are checked before submitting; payway must already have
			// been set by the pay-type layout in checkOrderTask or by a radio button change.
			if (aid == null || aid.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.address_cant_be_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			if (payway == null) {
				Toast.makeText(this, getResources().getString(R.string.select_payment_method_please), Toast.LENGTH_SHORT).show();
				return;
			}
			CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
			builder.setMessage(getResources().getString(R.string.sure_to_submit));
			builder.setPositiveButton(getResources().getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The "cancel" label sits on the positive button and the confirm label on the negative
			// one, so only the negative button submits. It passes the field values current at the
			// moment of the click, including a list rebuilt by quantity changes.
			builder.setNegativeButton(getResources().getString(R.string.determine),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submitOrdersTask(input, list, aid, sumPrice, payway);
						}
					});
			builder.create().show();

			break;
		default:
			break;
		}
	}

	public void submitOrdersTask(String input, List<HashMap<String, String>> list, String aid, float sum,
			final String payway) {
		// Builds the "AOD" order request. bmid is added only when Database.MID_UNIONLIST is
		// non-null and vip_level only on the VIP path; USER_MAP must be non-null because its token
		// is read unconditionally.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (Database.MID_UNIONLIST != null) {
			map.put("bmid", Constant.LOCAL_MID);
		}
		if (from.equals("vip_GoodsDetails")) {
			map.put("vip_level", Database.USER_MAP.get("vip_level"));
		}
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("description", input);
		map.put("goods", list);
		map.put("aid", aid);
		map.put("sum", sum);
		map.put("paytype", payway);
		map.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "AOD");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);
		final AddOrderTask addOrderTask = new AddOrderTask(getResources().getString(R.string.in_order_to_submit), this,
				null, json);
		addOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Code 1000 means the order was created: the reply's oid and ordercode replace the
				// held ones when non-empty. Any code not handled below shows nothing.
				if (addOrderTask.code == 1000) {
					if (addOrderTask.oid != null && !addOrderTask.oid.equals("")) {
						order_id = addOrderTask.oid;
					}
					if (addOrderTask.ordercode != null && !addOrderTask.ordercode.equals("")) {
						ordercode = addOrderTask.ordercode;
					}
					// Payment title and description come from the first checked row's name and
					// description, falling back to the default title when empty.
					String subject = "商品标题"; // 商品标题
					if (CHECK_ORDER_LIST != null) {
						if (CHECK_ORDER_LIST.get(0).get("name") != null && !CHECK_ORDER_LIST.get(0).get("name").equals("")) {
							subject = CHECK_ORDER_LIST.get(0).get("name").toString();
						}
					}
					String body = subject; // 商品描述
					if (CHECK_ORDER_LIST != null) {
						if (CHECK_ORDER_LIST.get(0).get("description") != null && !CHECK_ORDER_LIST.get(0).get("description").equals("")) {
							body = CHECK_ORDER_LIST.get(0).get("description").toString();
						}
					}
					// Payment starts only when the reply's sum parses to more than zero; e.g.
					// "0.00" shows the invalid-price toast and leaves the screen open.
					if (addOrderTask.sum != null && !addOrderTask.sum.equals("") && Float.parseFloat(addOrderTask.sum) > 0) {
						String amount = addOrderTask.sum;// 订单金额
						if (payway.equals("2")) {// 支付宝支付
							// Alipay reports its outcome to mHandler as message 1.
							Pay pay = new Pay(MyCheckOrderActivity.this, mHandler, ordercode, subject, body, amount, uid, HttpURL.HTTP_LOGIN21);
							pay.toPay();
						} else if (payway.equals("4")) {// 微信
							// Runs only when the WeChat app is installed and supported; the order
							// id, code, sum and first item name are first copied into static
							// Database fields so they outlive this activity, then WXPay reports to
							// wxHandler.
							msgApi = WXAPIFactory.createWXAPI(MyCheckOrderActivity.this,null);
							boolean tag=WXPayUtil.isWXAppInstalledAndSupported(MyCheckOrderActivity.this,msgApi);
							if(tag){
								Database.CURRENT_ORDER_ID = order_id;
								Database.CURRENT_ORDER_CODE = addOrderTask.ordercode;
								Database.CURRENT_ORDER_SUM = addOrderTask.sum;
								Database.CURRENT_ORDER_GOODSNAME =CHECK_ORDER_LIST.get(0).get("name").toString();
								Log.i("string_List", "--CHECK_ORDER_LIST---" + String.valueOf(CHECK_ORDER_LIST));
								WXPay wxpay = new WXPay(MyCheckOrderActivity.this, order_id, wxHandler, "WXPAY",HttpURL.HTTP_WXPAY);
								wxpay.toPay();
							}else{
								ToastUtils.showToast(getApplicationContext(), "未检测到微信，请安装微信后重试");
							}
						} else if (payway.equals("1")) {// 第三方快递到付
							// Pay code "1" needs no payment step here: the order is already
							// created, so the screen just closes.
							Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.order_submitted_successfully),Toast.LENGTH_SHORT).show();
							finish();
						} else if (payway.equals("5")) {// 金币支付
							// Pay code "5" pays with gold by sending the new order code to
							// changePaymentTask.
							changePaymentTask(ordercode);
						}

					} else {
						Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.price_zero_submitted_invalid),Toast.LENGTH_SHORT).show();
					}
				} else if (addOrderTask.code == 1002) { // 积分不足
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.not_enough_integral), Toast.LENGTH_LONG).show();
				} else if (addOrderTask.code == 1001) { // 失败
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT).show();
				} else if (addOrderTask.code == 1005) { // 库存不足
					String nameStr = "";
					if (addOrderTask.name != null && !addOrderTask.name.equals("")) {
						nameStr = addOrderTask.name;
					}
					// Code 1005 prefixes the reply's item name, when present, to the out-of-stock
					// message.
					Toast.makeText(MyCheckOrderActivity.this, nameStr + getResources().getString(R.string.inventory_not_enough),
							Toast.LENGTH_LONG).show();
				} else if (addOrderTask.code == 1006) { // QM积分不足
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.qmjifen_not_enough), Toast.LENGTH_LONG)
							.show();
				} else if (addOrderTask.code == 1007) { // 不合法金额
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.price_zero_submitted_invalid2), Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onFailed() {
				// A failed request keeps the screen open so the user can submit again.
				Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 金币支付
	 * 
	 * @param order
	 */
	public void changePaymentTask(String order) {
		// Sends the "MPAY" request for the given order code; it needs USER_MAP's token.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("ordercode", order);
		map.put("versioncode", Constant.VERSIONCODE);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "MPAY");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		final ChangePaymentTask payWayTask = new ChangePaymentTask("", this, null, json, HttpURL.HTTP_LOGIN28);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 counts as paid; every other code and a failed request show the
				// not-enough-gold message, and the screen closes in every case.
				if (payWayTask.code == 1000) { // 成功
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.order_submitted_successfully),Toast.LENGTH_SHORT).show();
				} else { // 金币不足
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.havenot_gold), Toast.LENGTH_SHORT).show();
				}
				finish();
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.havenot_gold), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	public void payWayTask() {
		// Reports the Alipay result held in data, with the order code and pay code, as an "ALIPAY"
		// request; its callbacks are empty, so the reply does not affect the screen.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("order_code", ordercode);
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
			}

			@Override
			public void onFailed() {

			}
		});
	}

	public void checkOrderTask(List<HashMap<String, String>> list) {
		// Sends the "ORDERCHECK" request for the given payload; vip_level is added only on the VIP
		// path.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("goods", list);
		map.put("versioncode", Constant.VERSIONCODE);

		if (from.equals("vip_GoodsDetails")) {
			map.put("vip_level", Database.USER_MAP.get("vip_level"));
		}
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ORDERCHECK");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);
		final CheckOrderTask checkOrderTask = new CheckOrderTask("", this, (ViewGroup) findViewById(R.id.check_order_lay),
				json);
		checkOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (checkOrderTask.CHECK_ORDER_MAP != null && !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
					if (Database.ADDRESS_MAP2 == null && checkOrderTask.CHECK_ORDER_MAP.get("address") != null
							&& !checkOrderTask.CHECK_ORDER_MAP.get("address").equals("")) {
						hashTreeMap = (LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP.get("address");
					}

					// If the server sent no address, or one was chosen in onStart, the held
					// hashTreeMap is shown instead.
					if (hashTreeMap != null && !hashTreeMap.equals("")) {
						name.setText("\t" + hashTreeMap.get("receiver"));
						phone.setText("\t" + hashTreeMap.get("phone"));
						address.setText(hashTreeMap.get("address"));
						aid = hashTreeMap.get("aid");
					}
					// Each successful check replaces CHECK_ORDER_LIST and builds a new adapter
					// over it, so the handler and the order title always read the latest server
					// rows.
					if (checkOrderTask.CHECK_ORDER_MAP.get("good") != null && !checkOrderTask.CHECK_ORDER_MAP.get("good").equals("")) {
						CHECK_ORDER_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) checkOrderTask.CHECK_ORDER_MAP.get("good");
						adapter = new CheckOrderAdapter(MyCheckOrderActivity.this, CHECK_ORDER_LIST, handler);
						listView.setAdapter(adapter);

						// Each row is measured with unspecified size and the heights are summed,
						// so the list is as tall as all its rows and never scrolls inside the
						// page. E.g. three rows of 60 px give 180.
						int totalHeight = 0;
						// 适配listview的高度
						for (int i = 0; i < adapter.getCount(); i++) {
							View listItem = adapter.getView(i, null, listView);
							listItem.measure(0, 0);
							totalHeight += listItem.getMeasuredHeight();
						}
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, totalHeight);
						params.addRule(RelativeLayout.BELOW, R.id.content_lay);
						listView.setLayoutParams(params);
					}
					if (checkOrderTask.CHECK_ORDER_MAP.get("kd") != null && !checkOrderTask.CHECK_ORDER_MAP.get("kd").equals("")) {
						// "kd" must parse as a float; it becomes the freight shown.
						yf = Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("kd").toString());
					} else {
						yf = 0.0f;
					}
					freight.setText(getResources().getString(R.string.currency_symbol) + decimalFormat.format(yf));

					// A non-empty "full" value is shown as the free-shipping note; otherwise that
					// row is hidden.
					if (checkOrderTask.CHECK_ORDER_MAP.get("full") != null && !checkOrderTask.CHECK_ORDER_MAP.get("full").equals("")) {
						free_shipping_title.setVisibility(View.VISIBLE);
						free_shipping.setText(checkOrderTask.CHECK_ORDER_MAP.get("full").toString());
					} else {
						free_shipping_title.setVisibility(View.GONE);
					}
					if (checkOrderTask.CHECK_ORDER_MAP.get("sum") != null && !checkOrderTask.CHECK_ORDER_MAP.get("sum").equals("")) {
						sumPrice = Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("sum").toString());
					} else {
						sumPrice = 0.0f;
					}
					total_sum.setText(getResources().getString(R.string.currency_symbol) + decimalFormat.format(sumPrice));
					// Goods price is total minus freight, e.g. sum 105 and kd 5 show 105.00 and
					// 100.00.
					order_price.setText(getResources().getString(R.string.currency_symbol) + decimalFormat.format(sumPrice - yf));

					if (checkOrderTask.CHECK_ORDER_MAP.get("money") != null && !checkOrderTask.CHECK_ORDER_MAP.get("money").equals("")) {
						// Parsed as a float and truncated, so "1.0" or "1.9" both give 1; when
						// absent the previous value stays.
						money = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("money").toString());
					}
					// With no "paytype" in the reply, the buttons and payway keep their earlier
					// state, and payway may stay null.
					if (checkOrderTask.CHECK_ORDER_MAP.get("paytype") != null && !checkOrderTask.CHECK_ORDER_MAP.get("paytype").equals("")) {
						pay_type = checkOrderTask.CHECK_ORDER_MAP.get("paytype").toString();
						// A total of zero or less allows only pay-on-delivery, whatever pay_type
						// says.
						if (sumPrice <= 0.0f) {
							radioGroupButton0.setVisibility(View.GONE);
							radioGroupButton1.setVisibility(View.GONE);
							radioGroupButton3.setVisibility(View.GONE);
							radioGroupButton2.setVisibility(View.VISIBLE);
							radioGroupButton2.setChecked(true);
							payway = "1";
						} else {
							// Each option found is made visible and checked in turn, so the last
							// one wins. E.g. "1,2,4" ends with radioGroupButton1 checked and
							// payway "4". Each setChecked also fires the group listener.
							if (pay_type != null && !pay_type.equals("") && pay_type.length() != 0) {
								if (pay_type.indexOf("1") != -1) {
									radioGroupButton2.setVisibility(View.VISIBLE);
									radioGroupButton2.setChecked(true);
									payway = "1";
								} else {
									radioGroupButton2.setVisibility(View.GONE);
								}
								if (pay_type.indexOf("2") != -1 || pay_type.indexOf("3") != -1) {
									radioGroupButton0.setVisibility(View.VISIBLE);
									radioGroupButton0.setChecked(true);
									payway = "2";
								} else {
									radioGroupButton0.setVisibility(View.GONE);
								}
								if (pay_type.indexOf("4") != -1) {
									radioGroupButton1.setVisibility(View.VISIBLE);
									radioGroupButton1.setChecked(true);
									payway = "4";
								} else {
									radioGroupButton1.setVisibility(View.GONE);
								}
								if (pay_type.indexOf("5") != -1) {
									radioGroupButton3.setVisibility(View.VISIBLE);
									// With money 1 gold becomes the choice and gets the check
									// mark. Otherwise the recharge link appears, the mark is
									// dropped by passing -1, and payway keeps the earlier option.
									if (money == 1) {
										to_recharge.setVisibility(View.GONE);
										setDrawable(radioGroupButton3, R.drawable.gold_log, R.drawable.rb_ckeck);
										radioGroupButton3.setChecked(true);
										payway = "5";
									} else {
										to_recharge.setVisibility(View.VISIBLE);
										setDrawable(radioGroupButton3, R.drawable.gold_log, -1);
										radioGroupButton3.setChecked(false);
									}
								} else {
									radioGroupButton3.setVisibility(View.GONE);
									to_recharge.setVisibility(View.GONE);
								}

							} else {
								radioGroupButton0.setVisibility(View.GONE);
								radioGroupButton1.setVisibility(View.GONE);
								radioGroupButton3.setVisibility(View.GONE);

								radioGroupButton2.setVisibility(View.VISIBLE);
								radioGroupButton2.setChecked(true);
								payway = "1";
							}
						}
					}
				}
			}

			// On failure nothing changes; the screen keeps whatever the last successful check set.
			@Override
			public void onFailed() {
			}
		});
	}

	// 微信支付回调
	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		// WXPay sends message 1 to close this screen; other codes are ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * 支付宝支付
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Message 1 carries the Alipay result string. It is stored in data first because
		// payWayTask reads that field, and is reported before the status is checked. "8000" means
		// still being confirmed; every outcome closes the screen.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				data = (String) msg.obj;
				PayResult payResult = new PayResult(data);
				payWayTask();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为"9000"则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.order_submitted_successfully),Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(MyCheckOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.string.payment_failure), Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 设置textview drawableleft
	 */
	@SuppressWarnings("deprecation")
	private void setDrawable(RadioButton view, int pictureLeft, int pictureRight) {
		// setCompoundDrawables draws with the drawables' own bounds, so each gets bounds of its
		// minimum size first. A pictureRight of zero or less, such as -1, leaves the right side
		// empty.
		Drawable drawableLeft = getResources().getDrawable(pictureLeft);
		drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
		if (pictureRight > 0) {
			Drawable drawable = getResources().getDrawable(pictureRight);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			view.setCompoundDrawables(drawableLeft, null, drawable, null);
		} else {
			view.setCompoundDrawables(drawableLeft, null, null, null);
		}
	}

	/**
	 * 查看是否入驻
	 * 
	 * @param uid
	 */
	private void Isinmall(String uid) {
		// Sends "SHOPINMALL" with the shop uid as sid. 1000 sets IsInMall true and 1001 false; any
		// other code or a failed request leaves it unchanged.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid", uid);
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "SHOPINMALL");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		final GetInMallTask inmallTask = new GetInMallTask("", this, json);
		inmallTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (inmallTask.code == 1000) { // 已入驻
					IsInMall = true;
				} else if (inmallTask.code == 1001) { // 未入驻
					IsInMall = false;
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * 判断是否在营业时间
	 * 
	 * @param uid
	 */
	private void Isbusiness(String uid) {
		// Sends "BUSINESS" for the shop uid. business_list is taken from every successful reply,
		// whatever its code, so the closed-hours popup has data; only 1000 and 1001 change
		// IsBusiness.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "BUSINESS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		final GetBusinessTask businessTask = new GetBusinessTask("", this, (ViewGroup) findViewById(R.id.check_order_lay),
				json);
		businessTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				business_list = businessTask.business_list;
				if (businessTask.code == 1000) { // 营业
					IsBusiness = true;
				} else if (businessTask.code == 1001) { // 未营业
					IsBusiness = false;
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * Offers two delivery choices in a dialog. Picking one only rewrites deliverWayTextView's
	 * text; no field used by the order request changes.
	 */
	private void showDeliverWay(){
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.in_distribution)+"...")
		.setNegativeButton(getResources().getString(R.string.express_mail_free), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					deliverWayTextView.setText(getResources().getString(R.string.express_mail_free));
				dialog.dismiss();
			}
		}).setPositiveButton(getResources().getString(R.string.diy), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			deliverWayTextView.setText(getResources().getString(R.string.diy));
			dialog.dismiss();
		}}).show();
	} 
}
