/*
 * Shows a buy-now order for one live-stream goods item, lets the user pick a delivery address, a
 * quantity and a payment method, and then drives the order through a chain of server requests up
 * to payment. Goods data come from the launching intent, the address list is reloaded on every
 * resume, and each quantity change recomputes the subtotal and total in place. Confirming runs
 * BECHORDER, then LIVEORDER, and for every method except offline also CHARGEORDER, whose reply
 * leads to the gold-pay, Alipay or WeChat request. Each request is a JSON envelope holding a
 * request name and a param map. It is sent through GetQiniuLiveMainTask, and the callback reads
 * the task's code and result fields. The Alipay SDK call runs on a worker thread and the WeChat
 * prepay id is posted through one shared Handler, so both results come back to the main thread as
 * messages.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.common.util.MD5Util;
import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.ui.activity.AddressActivity;
import com.mx.talbetia.lord.ui.activity.AddressEditActivity;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.GotoRechargeActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.AlipayVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.CheckOrderResultVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveReceiveAddressVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveSelectedGoodsAttributeVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.WxinPayVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.alipay.SignUtils;
import com.mx.talbetia.sdk.wxpay.WXPayUtil;
import com.mx.obdevel.R;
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
 * The activity is its own click listener, so one onClick switch handles the address row, the edit
 * button, the quantity buttons, the pay-way row and the confirm button. The fields below carry
 * state from one asynchronous callback to the next.
 */
public class LiveBuyNowOrderDetailActivity extends BaseActivity implements OnClickListener {

	private TextView liveOrderReceiverNameTextView;
	private TextView liveOrderPhoneTextView;
	private TextView liveOrderAddressTextView;

	private ImageView liveGoodsLogoImageView;
	private TextView liveGoodsPriceTextView;
	private TextView liveGoodsAttributeNameTextView;
	private TextView liveGoodsNameTextView;

	private TextView liveGoodsMinusNumTextView;
	private TextView liveGoodsNumTextView;
	private TextView liveGoodsPlusNumTextView;

	private TextView liveOrderAllGoodspriceTextView;
	private TextView liveOrderTotalPriceTextView;
	private TextView liveOrderFreightTextView;
	private TextView liveOrderPayWayTextView;
	private TextView liveOrderConfirmTextView;
	private EditText liveOrderRemarkEditText;
	private ImageButton liveOrderEditAddressImageButton;
	
	private TextView order_pay_way;
	private TextView order_price;
	private TextView freight;
	
	private RelativeLayout receiverInfoRelativeLayout;
	private RelativeLayout pay_way;
	/**
	 * cid, uid and gid are read from the launching bundle and pid from the selected attribute
	 * object. All four are sent unchanged in the order requests.
	 */
	private String cid;
	private String uid;
	private String gid;
	private String pid;
	/**
	 * After setup the count is at least 1 when the attribute reported -1 or 1. The minus button
	 * never takes it below 1, and the plus button has no upper limit. It is sent as "count" in
	 * BECHORDER, LIVEORDER and CHARGEORDER.
	 */
	private int liveGoodsNum;
	private float goodsPriceFloat;
	/**
	 * goodsPrice keeps the price text exactly as received and goes to LIVEORDER as "price".
	 * goodsPriceFloat is its parsed value and is used only for the arithmetic.
	 */
	private String goodsPrice;
	/**
	 * allGoodPrice is always goodsPriceFloat times liveGoodsNum. totalPriceDouble is allGoodPrice
	 * plus freightFloat. Both are recomputed together on every quantity change, and
	 * totalPriceDouble is sent as "sum" in CHARGEORDER.
	 */
	private float allGoodPrice;
	private float freightFloat;
	private float totalPriceDouble;
	private String mstatus;
	private String type;

	/**
	 * These are copied from the chosen address in setReceiverInfo. They stay null until an address
	 * list has loaded, and LIVEORDER sends whatever they hold at confirm time.
	 */
	private String receiverName;
	private String receiverPhone;
	private String receiverAddress;
	
	private Button right;//按钮
	
	private TextView the_operation;//文本

	/**
	 * The pattern forces two decimals, so 45.5f formats as "45.50". Only the total line uses it;
	 * the goods subtotal shows plain float text such as "37.5".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private GetOrderMessageTask orderTask;

	/**
	 * Each UAL response replaces this list. liveReceiveAddressVo ends up as the entry that was
	 * picked, and the edit button passes that entry's id.
	 */
	protected ArrayList<LiveReceiveAddressVo> liveReceiveAddressList = new ArrayList<LiveReceiveAddressVo>();
	protected LiveReceiveAddressVo liveReceiveAddressVo;
	
	/**
	 * Used as the request code when either address screen is started. onActivityResult compares it
	 * with the result code.
	 */
	private final int LIVE_ADDRESS_CODE = 11;
	/**
	 * payWayStr is the raw comma-separated list from LIVEPAYTYPE and payWayList is that list split
	 * apart. payType changes only inside the row listeners of showPayDialog, and this class opens
	 * that dialog only once payWayList is set. So a nonzero payType means payWayStr is already
	 * filled, and the recharge dialog can forward it.
	 */
	protected String payWayStr;
	protected String[] payWayList;
	/**
	 * 0 means no choice has been made, and confirm refuses it. The dialog rows set 1 for gold, 2
	 * for Alipay, 3 for WeChat and 4 for the offline row. checkLiveOrderList branches on 1 to 3,
	 * and addLiveOrderList finishes at once on 4.
	 */
	protected int payType = 0;
	private final int ADD_COMMENT_CODE = 1;
	private final int OPERATE_ORDER_CODE = 2;
	/**
	 * OPERATE_ORDER_CODE and SDK_PAY_FLAG are the two message kinds that the handler below
	 * dispatches.
	 */
	private static final int SDK_PAY_FLAG = 3;//支付宝
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. The Alipay worker thread and the PAYWX callback both post to it.
	 * onDestroy clears it and sets it to null.
	 */
	private Handler operateServiceHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATE_ORDER_CODE:// 调起微信支付
				// msg.obj holds the prepay id set in payWxin, and concatenating it with "" turns
				// it into a String.
				genPayReq(msg.obj + "", msg.arg1);
				break;
			case SDK_PAY_FLAG://支付宝
				// msg.obj is the raw string returned by PayTask.pay on the worker thread, and
				// PayResult parses the status out of it.
				PayResult payResult = new PayResult((String) msg.obj);
				/*** 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。*/
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(LiveBuyNowOrderDetailActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// The activity finishes only on status 9000. Every other status leaves the
					// order screen open after the toast.
					finish();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(LiveBuyNowOrderDetailActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(LiveBuyNowOrderDetailActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		};
	};

	/*
     * 支付宝
     */
	public static String PARTNER = "";
	// 商户收款账号
	public static String SELLER = "";
	// 商户私钥
	public static String RSA_PRIVATE = "";
	// 支付宝公钥
	public static String RSA_PUBLIC = "";
	/**
	 * The four static Alipay fields and NOTIFY_URL are overwritten from the ALIPAY response in
	 * getAlipayInfo just before alipay() runs. Because the four are static, the most recent
	 * response is shared by every instance of this activity.
	 */
	private String NOTIFY_URL;

	/** 微信支付 */
	protected IWXAPI msgApi;
	private StringBuffer wxSb = new StringBuffer();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_buy_now_order_detail);
		// initview must come after setContentView because it looks up views in that layout. It
		// also reads the intent extras and fills in the goods section.
		initview();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing all callbacks and messages drops any pending pay result or prepay message, so
		// handleMessage does not act on a destroyed activity.
		if (operateServiceHandler != null) {
			operateServiceHandler.removeCallbacksAndMessages(null);
			operateServiceHandler = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on the first show after onCreate and again whenever either address screen
		// closes, so the receiver block reflects any address that was just added or edited.
		GetLiveReceiverAddressList();
	}
	
	public void initview(){
		
		final TextView title_text = (TextView) findViewById(R.id.title);//订单信息
		title_text.setText(getResources().getString(R.string.ddxx));
		
		right = (Button) findViewById(R.id.right);//按钮
		right.setText(getResources().getString(R.string.you_donot_have_the_order));
		// The title-bar button and the_operation text are hidden on this screen.
		right.setVisibility(View.GONE); 
		
		the_operation = (TextView) findViewById(R.id.the_operation);//文本
		the_operation.setVisibility(View.GONE); 
		
		receiverInfoRelativeLayout = (RelativeLayout) findViewById(R.id.receiverInfoRelativeLayout);
		receiverInfoRelativeLayout.setOnClickListener(this);
		liveOrderReceiverNameTextView = (TextView) findViewById(R.id.liveOrderReceiverNameTextView);
		liveOrderPhoneTextView = (TextView) findViewById(R.id.liveOrderPhoneTextView);
		liveOrderAddressTextView = (TextView) findViewById(R.id.liveOrderAddressTextView);
		
		liveGoodsLogoImageView = (ImageView) findViewById(R.id.liveGoodsLogoImageView);
		liveGoodsPriceTextView = (TextView) findViewById(R.id.liveGoodsPriceTextView);
		liveGoodsAttributeNameTextView = (TextView) findViewById(R.id.liveGoodsAttributeNameTextView);
		liveGoodsNameTextView = (TextView) findViewById(R.id.liveGoodsNameTextView);
		
		liveGoodsMinusNumTextView = (TextView) findViewById(R.id.liveGoodsMinusNumTextView);
		liveGoodsNumTextView = (TextView) findViewById(R.id.liveGoodsNumTextView);
		liveGoodsPlusNumTextView = (TextView) findViewById(R.id.liveGoodsPlusNumTextView);
		
		liveOrderAllGoodspriceTextView = (TextView) findViewById(R.id.liveOrderAllGoodspriceTextView);
		liveOrderTotalPriceTextView = (TextView) findViewById(R.id.liveOrderTotalPriceTextView);
		liveOrderFreightTextView = (TextView) findViewById(R.id.liveOrderFreightTextView);
		liveOrderPayWayTextView = (TextView) findViewById(R.id.liveOrderPayWayTextView);
		pay_way = (RelativeLayout)findViewById(R.id.pay_way);
		liveOrderConfirmTextView = (TextView) findViewById(R.id.liveOrderConfirmTextView);
		liveOrderRemarkEditText = (EditText) findViewById(R.id.liveOrderRemarkEditText);
		liveOrderEditAddressImageButton = (ImageButton) findViewById(R.id.liveOrderEditAddressImageButton);
		
		pay_way.setOnClickListener(this);
		the_operation.setOnClickListener(this);
		liveGoodsMinusNumTextView.setOnClickListener(this);
		liveGoodsPlusNumTextView.setOnClickListener(this);
		liveOrderEditAddressImageButton.setOnClickListener(this);
		liveOrderPayWayTextView.setOnClickListener(this);
		liveOrderConfirmTextView.setOnClickListener(this);

		// Both extras are required. setSelectedGoodsInfo dereferences the bundle and the attribute
		// object without null checks.
		Intent intent = getIntent();
		Bundle liveGoodsBundle = intent.getBundleExtra("live_goods_info");
		LiveSelectedGoodsAttributeVo liveSelectedGoodsAttributeVo = (LiveSelectedGoodsAttributeVo) intent
				.getSerializableExtra("live_goods_attribute_vo");
		setSelectedGoodsInfo(liveGoodsBundle, liveSelectedGoodsAttributeVo);
	}

	/**
	 * Fills the goods section and sets the price state in this order: price, count, subtotal,
	 * freight, total, then image. The total depends on the values set before it.
	 */
	@SuppressLint("NewApi")
	private void setSelectedGoodsInfo(Bundle liveGoodsBundle, LiveSelectedGoodsAttributeVo liveSelectedGoodsAttributeVo) {
		uid = liveGoodsBundle.getString("uid");
		gid = liveGoodsBundle.getString("gid");
		cid = liveGoodsBundle.getString("cid");
		pid = liveSelectedGoodsAttributeVo.getGoodsAttributeId();
		String goodsName = liveGoodsBundle.getString("name");
		//商品名称
		if (goodsName == null || goodsName.equals("")) {
			liveGoodsNameTextView.setText("");
		} else {
			liveGoodsNameTextView.setText(goodsName);
		}
		
		//商品价格
		goodsPrice = liveSelectedGoodsAttributeVo
				.getGoodsPrice();
		goodsPriceFloat = 0.0f;
		// The attribute price wins unless it is null, empty or "-1". In those cases the bundle's
		// "price" is used, and if that is also missing, 0 is shown and used.
		if (goodsPrice == null || goodsPrice.equals("-1")
				|| goodsPrice.equals("")) {
			goodsPrice = liveGoodsBundle.getString("price");
			if (goodsPrice == null || goodsPrice.equals("")) {
				liveGoodsPriceTextView.setText("0");
				goodsPriceFloat = 0.0f;
			} else {
				liveGoodsPriceTextView.setText(goodsPrice);
				// Float.valueOf throws NumberFormatException for non-numeric text, and nothing in
				// this method catches it.
				goodsPriceFloat = Float.valueOf(goodsPrice);
			}
		} else {
			goodsPriceFloat = Float.valueOf(goodsPrice);
			liveGoodsPriceTextView.setText(goodsPrice);
		}
		
		//商品属性名称
		String goodsAttributeName = liveSelectedGoodsAttributeVo.getGoodsAttributeName();
		if (goodsAttributeName == null || goodsAttributeName.equals("")) {
			liveGoodsAttributeNameTextView.setVisibility(View.INVISIBLE);
		} else {
			liveGoodsAttributeNameTextView.setVisibility(View.VISIBLE);
			liveGoodsAttributeNameTextView.setText(goodsAttributeName);
		}
		//商品数量
		liveGoodsNum = liveSelectedGoodsAttributeVo.getGoodsNum();
		// Both -1 and 1 become 1. Any other value, including 0, is shown and used as it is.
		if (liveGoodsNum == -1 || liveGoodsNum == 1) {
			liveGoodsNum = 1;
			liveGoodsNumTextView.setText(liveGoodsNum + "");
		} else {
			liveGoodsNumTextView.setText(liveGoodsNum + "");
		}
		// For example, price "12.50" with count 3 gives 37.5, which is shown as "37.5".
		allGoodPrice = goodsPriceFloat * liveGoodsNum;
		liveOrderAllGoodspriceTextView.setText(allGoodPrice + "");
		
		//运费
		String freight = liveGoodsBundle.getString("kd");
		freightFloat = 0.0f;
		if (freight == null || freight.equals("")) {
			freightFloat = 0.0f;
			liveOrderFreightTextView.setText("0");
		} else {
			freightFloat = Float.valueOf(freight);
			liveOrderFreightTextView.setText(freightFloat + "");
		}
		//总价
		totalPriceDouble = allGoodPrice + freightFloat;
		liveOrderTotalPriceTextView.setText("总计：" + decimalFormat.format(totalPriceDouble));
		//商品头像
		String logo = liveSelectedGoodsAttributeVo.getGoodsLogo();
		// Logo order: the attribute logo first, then the bundle's "goods_img", then the
		// default_avatar drawable.
		if (logo != null && !logo.equals("")) {
			SetPictureUtil.setPicture(logo, liveGoodsLogoImageView, ScaleType.CENTER_CROP);
		} else {
			logo = liveGoodsBundle.getString("goods_img");
			if (logo == null || logo.equals("")) {
				liveGoodsLogoImageView.setImageResource(R.drawable.default_avatar);
			} else {
				SetPictureUtil.setPicture(logo, liveGoodsLogoImageView, ScaleType.CENTER_CROP);
			}
			
		}

	}

	/**
	 * Does nothing when no address has been chosen, so the receiver texts and fields keep their
	 * earlier values. An empty field blanks its TextView.
	 */
	private void setReceiverInfo() {
		if (liveReceiveAddressVo != null) {
			receiverName = liveReceiveAddressVo.getReceiver();
			if (TextUtils.isEmpty(receiverName)) {
				liveOrderReceiverNameTextView.setText("");
			} else {
				liveOrderReceiverNameTextView.setText(receiverName);
			}
			
			receiverPhone = liveReceiveAddressVo.getPhone();
			if (TextUtils.isEmpty(receiverPhone)) {
				liveOrderPhoneTextView.setText("");
			} else {
				liveOrderPhoneTextView.setText(receiverPhone);
			}
			
			receiverAddress = liveReceiveAddressVo.getAddress();
			if (TextUtils.isEmpty(receiverAddress)) {
				liveOrderAddressTextView.setText("");
			} else {
				liveOrderAddressTextView.setText(receiverAddress);
			}
		}
	}
	
	/**
	 * The single View parameter matches the signature Android needs for a handler named in a
	 * layout's onClick attribute.
	 */
	public void back(View view)
	{
		finish();
	}

	@Override
	public void onClick(View v) {
		// the_operation is registered on this listener but has no case, so it falls through to
		// default.
		switch (v.getId()) {
		case R.id.receiverInfoRelativeLayout:
			Intent intent = new Intent(this, AddressActivity.class);
			// The address list screen is started with LIVE_ADDRESS_CODE, and the list is refreshed
			// in onResume whatever it returns.
			startActivityForResult(intent, LIVE_ADDRESS_CODE);
			break;
		case R.id.liveOrderEditAddressImageButton:
			Intent intentAddressEdit = new Intent(this, AddressEditActivity.class);
			// With a current address the editor gets from=1 and that address's id; with none it
			// gets from=0.
			if (liveReceiveAddressVo != null) {
				intentAddressEdit.putExtra("from", 1);
				intentAddressEdit.putExtra("id", liveReceiveAddressVo.getId());
			} else {
				intentAddressEdit.putExtra("from", 0);
			}
			startActivityForResult(intentAddressEdit, LIVE_ADDRESS_CODE);
			break;
		case R.id.liveGoodsMinusNumTextView:
			// The guard keeps the count at 1 or more. At 1 a tap does nothing, and the prices stay
			// as they were.
			if (liveGoodsNum > 1) {
				liveGoodsNum--;
				liveGoodsNumTextView.setText(liveGoodsNum + "");
				allGoodPrice = goodsPriceFloat * liveGoodsNum;
				liveOrderAllGoodspriceTextView
						.setText(allGoodPrice + "");
				totalPriceDouble = allGoodPrice
						+ freightFloat;
				liveOrderTotalPriceTextView.setText("总计："
						+ decimalFormat.format(totalPriceDouble));
			}
			break;
		case R.id.liveGoodsPlusNumTextView:
			// For example, at price 12.5 and freight 8, going from 3 to 4 gives a subtotal of 50.0
			// and a total of "总计：58.00".
			liveGoodsNum++;
			allGoodPrice = goodsPriceFloat * liveGoodsNum;
			liveGoodsNumTextView.setText(liveGoodsNum + "");
			liveOrderAllGoodspriceTextView.setText(allGoodPrice + "");
			totalPriceDouble = allGoodPrice
					+ freightFloat;
			liveOrderTotalPriceTextView.setText("总计："
					+ decimalFormat.format(totalPriceDouble));
			break;
		case R.id.pay_way:
			// The pay-way list is fetched from the server only on the first tap. Later taps reuse
			// payWayList and open the dialog directly.
			if (payWayList != null) {
				showPayDialog();
			} else {
				getPayWay();
			}
			break;
		case R.id.liveOrderConfirmTextView:
			// No request is sent until a pay method has been picked in the dialog.
			if (payType == 0) {
				ToastUtils.showToast(getApplicationContext(), getResources()
				 .getString(R.string.select_payment_method_please));
			} else {
				checkNotAddLiveOrderList();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, so this reload runs only when the returning screen set
		// result 11. onResume reloads the list anyway.
		switch (resultCode) {
		case LIVE_ADDRESS_CODE:
			GetLiveReceiverAddressList();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Sends UAL with the user token and MID and picks one address from the reply. The default
	 * address is used if there is one; otherwise the last entry is used.
	 */
	private void GetLiveReceiverAddressList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "UAL");// 请求接口
		hashMap.put("param", map);// 请求参数
		String json = JsonHelper.toJson(hashMap);
		// Unlike the order and pay requests, this task gets an empty first argument and an
		// explicit HttpURL.HTTP_MALL address.
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask("", this, json, HttpURL.HTTP_MALL);
		getQiniuLiveMainTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					// A TypeToken is needed because the generic ArrayList type is erased at run
					// time and Gson would otherwise not know the element class.
					liveReceiveAddressList = JsonUtils.getGson().fromJson(resultString, 
							new TypeToken<ArrayList<LiveReceiveAddressVo>>() {}.getType());
					if (liveReceiveAddressList != null) {
						int size = liveReceiveAddressList.size();
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								liveReceiveAddressVo = liveReceiveAddressList.get(i);
								int mIsdefault = liveReceiveAddressVo.getIsdefault();
								// With three entries where only index 1 has isdefault 1, the loop
								// stops at index 1. With no default it reaches index 2, the last,
								// and uses that. An empty list leaves the previous choice and
								// texts unchanged.
								if (mIsdefault == 1 || i == size - 1) {
									setReceiverInfo();
									// keep the default address, or else the last one, as the current one
									break;
								}
							}
						}
					}
					
				} else {
					@SuppressWarnings("unused")
					int code = getQiniuLiveMainTask.code;
					
				}
			}
			@Override
			public void onFailed() {
				
			}
			}});
	}

	/**
	 * Sends BECHORDER with the goods ids and the count. Only code 1000 goes on to
	 * addLiveOrderList. Codes 1002, 1003 and 1004 show their error toasts, and any other code
	 * shows nothing.
	 */
	private void checkNotAddLiveOrderList() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The user map's "cid" value is sent as "aid" here, and again in LIVEORDER and
		// CHARGEORDER.
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("cid", cid);
		map.put("gid", gid);
		map.put("pid", pid);
		map.put("count", liveGoodsNum);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "BECHORDER");// 请求接口
		hashMap.put("param", map);// 请求参数
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					addLiveOrderList();
				} else if (getQiniuLiveMainTask.code == 1004) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this, getResources().getString(R.string.check_order_error));
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this, getResources().getString(R.string.add_order_error));
				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this, getResources().getString(R.string.understock));
				}
			}
			@Override
			public void onFailed() {
				
			}
			}});
	}
	
	private void addLiveOrderList() {
		// An empty remark is sent as "".
		String remark = liveOrderRemarkEditText.getText().toString();
		if (TextUtils.isEmpty(remark)) {
			remark = "";
		}
		// Sends LIVEORDER with the goods, the price text, freight, count, pay type, remark and
		// receiver fields. The price, freight and count are read when this method runs, so they
		// match what the user last saw.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("cid", cid);
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("uid", uid);
		map.put("gid", gid);
		map.put("pid", pid);
		map.put("kd", freightFloat);
		map.put("count", liveGoodsNum);
		map.put("price", goodsPrice);
		map.put("paytype", payType);
		map.put("remake", remark);
		map.put("platform", 3);
		map.put("receiver", receiverName);
		map.put("address", receiverAddress);
		map.put("phone", receiverPhone);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "LIVEORDER");// 请求接口
		hashMap.put("param", map);// 请求参数
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					final String resultString = getQiniuLiveMainTask.result;
					try {
						JSONObject resultJson = new JSONObject(resultString);
						// Missing keys give "" from optString. So an absent order_code counts as
						// failure, and an absent oid is passed on as "".
						String orderNum = resultJson.optString("order_code");
						String oid = resultJson.optString("oid");
						if (TextUtils.isEmpty(orderNum)) {
							ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
									getResources().getString(R.string.add_order_failed));
						} else {
							// The offline method needs no payment step, so the order is done once
							// LIVEORDER returns an order code. Every other method goes on to
							// CHARGEORDER with the returned oid.
							if (payType == 4) {
							
								Toast.makeText(LiveBuyNowOrderDetailActivity.this,
										getResources().getString(R.string.order_submitted_successfully), Toast.LENGTH_SHORT)
										.show();
								LiveBuyNowOrderDetailActivity.this.finish();
							} else {
								checkLiveOrderList(oid);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.add_order_failed));
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.add_order_error));
				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.understock));
				} else if (getQiniuLiveMainTask.code == 1004) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.check_order_error));
				}
			}
			@Override
			public void onFailed() {
				
			}
			}});
	}

	/**
	 * Sends CHARGEORDER with the order id, goods ids, freight, count, pay type and the locally
	 * computed total as "sum". Codes 1005 to 1008 map to the price-change, freight-change,
	 * goods-count and total-money error strings.
	 */
	private void checkLiveOrderList(final String oid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("oid", oid);
		map.put("cid", cid);
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("gid", gid);
		map.put("pid", pid);
		map.put("kd", freightFloat);
		map.put("count", liveGoodsNum);
		map.put("paytype", payType);
		map.put("sum", totalPriceDouble);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "CHARGEORDER");// 请求接口
		hashMap.put("param", map);// 请求参数
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					final String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					// Both the order code and the sum must be present. It is this server sum, not
					// the local total, that is passed to Alipay.
					CheckOrderResultVo checkOrderResultVo = gson.fromJson(resultString, CheckOrderResultVo.class);
					if (checkOrderResultVo != null) {
						String orderNum = checkOrderResultVo.getOrder_code();
						String sum = checkOrderResultVo.getSum();
						if (TextUtils.isEmpty(orderNum) || TextUtils.isEmpty(sum)) {
							ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
									getResources().getString(R.string.get_pay_info_fail));
						} else {
							if (payType == 1) {
								goldpayInfo(orderNum);
							} else if (payType == 2) {
								getAlipayInfo(orderNum, sum);
							} else if (payType == 3) {
								// The WeChat API object is created here, with no app id, before
								// payWxin runs. sendPayReq registers it later, once PAYWX has
								// supplied Constant.APP_ID.
								msgApi = WXAPIFactory.createWXAPI(LiveBuyNowOrderDetailActivity.this, null);
								if (WXPayUtil.isWXAppInstalledAndSupported(
										LiveBuyNowOrderDetailActivity.this, msgApi)) {
									payWxin(orderNum, oid);
								} else {
									ToastUtils.showToast(
											getApplicationContext(),
											"未检测到微信，请安装微信后重试");
								}
							}
						}
					} else {
						ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
								getResources().getString(R.string.get_pay_info_fail));
					}
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.add_order_failed));
				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.understock));
				} else if (getQiniuLiveMainTask.code == 1004) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this, 
							getResources().getString(R.string.check_order_error));
				} else if (getQiniuLiveMainTask.code == 1005) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.price_change_error));
				} else if (getQiniuLiveMainTask.code == 1006) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this, 
							getResources().getString(R.string.freight_change_error));
				} else if (getQiniuLiveMainTask.code == 1007) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this, 
							getResources().getString(R.string.goods_num_error));
				} else if (getQiniuLiveMainTask.code == 1008) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this, 
							getResources().getString(R.string.total_money_error));
				}
			}
			@Override
			public void onFailed() {
				
			}
			}});
	}
	
	/**
	 * Sends PAYMONEY for the order code. Code 1000 toasts success, 1001 toasts the "paid" string
	 * and 1009 opens the recharge dialog. The screen stays open in every case.
	 */
	protected void goldpayInfo(String orderNum) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("order_code", orderNum);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PAYMONEY");// 请求接口
		hashMap.put("param", map);// 请求参数
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.pay_success));
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.paid));
				} else if (getQiniuLiveMainTask.code == 1009) {
					showRechargeDialog();
				}
			}
			@Override
			public void onFailed() {
				
			}
			}});
	}

	/**
	 * Builds a two-button dialog: confirm opens the recharge screen and cancel only dismisses it.
	 */
	protected void showRechargeDialog() {
		View customDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog).create();
		alertDialog.show();
		// show() comes first so that the dialog window exists, and setContentView then replaces
		// its content with the custom layout.
		alertDialog.getWindow().setContentView(customDialogView);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		TextView msgTextView = (TextView) customDialogView.findViewById(R.id.msgTextView);
		TextView confirmTextView = (TextView) customDialogView.findViewById(R.id.confirmTextView);
		TextView cancelTextView = (TextView) customDialogView.findViewById(R.id.cancelTextView);
		msgTextView.setText(getResources().getString(R.string.havenot_gold));
		confirmTextView.setText(getResources().getString(R.string.goto_recharge));
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveBuyNowOrderDetailActivity.this, GotoRechargeActivity.class);
				// Passes on the pay-method list fetched by getPayWay together with intentType 1.
				intent.putExtra("paywaystr", payWayStr);
				intent.putExtra("intentType", 1);
				startActivity(intent);
				alertDialog.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * The ALIPAY request carries only MID and uid. The order code and sum are held by the callback
	 * and given to alipay once the credentials have arrived.
	 */
	protected void getAlipayInfo(final String orderNum, final String sum) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("uid", uid);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ALIPAY");//请求接口
		hashMap.put("param", map);//请求参数
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback[]{new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					final String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					AlipayVo alipayVo = gson.fromJson(resultString, AlipayVo.class);
					if (alipayVo == null) {
						ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
								getResources().getString(R.string.add_order_failed));
					} else {
						// These assignments must come before alipay(), which reads the static
						// fields and NOTIFY_URL rather than parameters.
						PARTNER = alipayVo.getPartner();
						SELLER = alipayVo.getSeller();
						RSA_PRIVATE = alipayVo.getPrivatekey();
						RSA_PUBLIC = alipayVo.getPublickey();
						NOTIFY_URL = alipayVo.getNotify();
						alipay(orderNum, sum);
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.add_order_failed));
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.add_order_error));
				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.understock));
				}
			}
			@Override
			public void onFailed() {
				
			}
			}});
	}

	/**
	 * Sends LIVEPAYTYPE for this MID, and on code 1000 caches the comma-separated "paytype" value
	 * and opens the dialog. Any other code, or a reply that cannot be parsed, shows the pay-info
	 * failure toast.
	 */
	protected void getPayWay() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "LIVEPAYTYPE");// 请求接口
		hashMap.put("param", map);// 请求参数
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					final String resultString = getQiniuLiveMainTask.result;
					try {
						JSONObject resultJson = new JSONObject(resultString);
						payWayStr = resultJson.optString("paytype");
						if (payWayStr != null) {
							// For example, "1,3" splits into ["1","3"], so the dialog shows only
							// the gold and WeChat rows.
							payWayList = payWayStr.split(",");
							showPayDialog();
						} else {
							payWayList = null;
							ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
									getResources().getString(R.string.get_pay_info_fail));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
								getResources().getString(R.string.get_pay_info_fail));
					}
				} else {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.get_pay_info_fail));
				}
			}
			@Override
			public void onFailed() {
				
			}
			}});
	}
	
	/**
	 * Builds a fresh dialog on each call, so its check marks start from the layout's defaults, not
	 * from the current payType.
	 */
	public void showPayDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View customDialogView = layoutInflater.inflate(R.layout.custom_pay_dialog, null);
		final AlertDialog payAlertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog).create();
		payAlertDialog.show();
		payAlertDialog.getWindow().setContentView(customDialogView);

		Window window = payAlertDialog.getWindow();
		window.setGravity(Gravity.CENTER);

		LinearLayout goldPayLinearLayout = (LinearLayout) customDialogView
		.findViewById(R.id.goldPayLinearLayout);
		final ImageView goldPayCheckImageView = (ImageView) customDialogView
		.findViewById(R.id.goldPayCheckImageView);
		View goldLine = customDialogView.findViewById(R.id.goldLine);

		LinearLayout aliPayLinearLayout = (LinearLayout) customDialogView
		.findViewById(R.id.aliPayLinearLayout);
		final ImageView aliPayCheckImageView = (ImageView) customDialogView
		.findViewById(R.id.aliPayCheckImageView);
		View aliLine = customDialogView.findViewById(R.id.aliLine);

		LinearLayout weixinPayLinearLayout = (LinearLayout) customDialogView
		.findViewById(R.id.weixinPayLinearLayout);
		final ImageView weixinPayCheckImageView = (ImageView) customDialogView
		.findViewById(R.id.weixinPayCheckImageView);
		View weixinLine = customDialogView.findViewById(R.id.weixinLine);

		LinearLayout offlinePayLinearLayout = (LinearLayout) customDialogView
		.findViewById(R.id.offlinePayLinearLayout);
		final ImageView offlineCheckImageView = (ImageView) customDialogView
		.findViewById(R.id.offlineCheckImageView);

		// Codes "1" to "4" show the gold, Alipay, WeChat and offline rows. The first three also
		// show their divider lines. Rows whose code is absent keep the visibility set in the
		// layout, and unknown codes are ignored.
		if (payWayList != null) {
			int length = payWayList.length;
			for (int i = 0; i < length; i ++) {
				if (payWayList[i].equals("1")) {
					goldPayLinearLayout.setVisibility(View.VISIBLE);
					goldLine.setVisibility(View.VISIBLE);
				} else if (payWayList[i].equals("2")) {
					aliPayLinearLayout.setVisibility(View.VISIBLE);
					aliLine.setVisibility(View.VISIBLE);
				} else if (payWayList[i].equals("3")) {
					weixinPayLinearLayout.setVisibility(View.VISIBLE);
					weixinLine.setVisibility(View.VISIBLE);
				} else if (payWayList[i].equals("4")) {
					offlinePayLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// Each row listener follows the same steps: check its own icon, uncheck the other three,
		// set the pay-way label, set payType and dismiss the dialog.
		goldPayLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goldPayCheckImageView
				.setImageResource(R.drawable.pay_checked_icon);
				aliPayCheckImageView
				.setImageResource(R.drawable.pay_uncheck_icon);
				weixinPayCheckImageView
				.setImageResource(R.drawable.pay_uncheck_icon);
				offlineCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
				liveOrderPayWayTextView.setText(getResources().getString(R.string.gold_pay));
				payType = 1;
				payAlertDialog.dismiss();

			}
		});

		aliPayLinearLayout.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						aliPayCheckImageView
						.setImageResource(R.drawable.pay_checked_icon);
						goldPayCheckImageView
						.setImageResource(R.drawable.pay_uncheck_icon);
						weixinPayCheckImageView
						.setImageResource(R.drawable.pay_uncheck_icon);
						offlineCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
						liveOrderPayWayTextView.setText(getResources().getString(cn.sharesdk.R.string.alipay));
						payType = 2;
						payAlertDialog.dismiss();
					}
				});
		weixinPayLinearLayout.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						weixinPayCheckImageView
						.setImageResource(R.drawable.pay_checked_icon);
						aliPayCheckImageView
						.setImageResource(R.drawable.pay_uncheck_icon);
						goldPayCheckImageView
						.setImageResource(R.drawable.pay_uncheck_icon);
						offlineCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
						liveOrderPayWayTextView.setText(getResources().getString(R.string.wx_pay));
						payType = 3;
						payAlertDialog.dismiss();
					}
				});
		offlinePayLinearLayout.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						weixinPayCheckImageView
						.setImageResource(R.drawable.pay_uncheck_icon);
						aliPayCheckImageView
						.setImageResource(R.drawable.pay_uncheck_icon);
						goldPayCheckImageView
						.setImageResource(R.drawable.pay_uncheck_icon);
						offlineCheckImageView.setImageResource(R.drawable.pay_checked_icon);
						payType = 4;
						liveOrderPayWayTextView.setText(getResources().getString(R.string.hdfk));
						payAlertDialog.dismiss();
					}
				});
	}

	/**
	 * The oid parameter receives the order code from getAlipayInfo, and it becomes out_trade_no in
	 * the order string.
	 */
	public void alipay(final String oid, final String sum) {
			// If any required credential is empty, a dialog is shown, and pressing its button
			// closes the activity. No payment is attempted.
			if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
					|| TextUtils.isEmpty(SELLER) || TextUtils.isEmpty(NOTIFY_URL)) {
				new AlertDialog.Builder(LiveBuyNowOrderDetailActivity.this)
				.setTitle("提示").setMessage("获取支付宝信息失败")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
								LiveBuyNowOrderDetailActivity.this.finish();
							}
						}).show();
				return;
			}

			// The subject is a fixed string, the body is the app name and the fee is the server's
			// sum string.
			String orderInfo = getOrderInfo("支付", getResources().getString(R.string.app_name), sum,
					oid);
			// The signature covers exactly this orderInfo string, so the string must not change
			// between signing and building payInfo.
			String sign = sign(orderInfo);
			try {
				// 仅需对sign做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ getSignType();

			// PayTask.pay blocks until the Alipay flow ends, which is why it runs on its own
			// thread. Its result string reaches the main thread as an SDK_PAY_FLAG message.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(LiveBuyNowOrderDetailActivity.this);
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
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	public void h5Pay(View v) {
		
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price,
			String oid) {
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
		// 设置未付款交易的超时时间
		// 默认30分钟，一旦超时，该笔交易就会自动被关闭。
		// 取值范围：1m～15d。
		// m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
		// 该参数数值不接受小数点，如1.5h，可转换为90m。
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付结果回跳页面
		orderInfo += "&return_url=\"m.alipay.com\"";
		// The result is a chain of key="value" pairs joined by &. The partner, seller and notify
		// URL are taken from the static fields and NOTIFY_URL, and the rest are fixed values.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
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
		// Uses the private key stored from the latest ALIPAY response.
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
	 * Sends PAYWX with the order id, order code and MID. On code 1000 the reply supplies the
	 * WeChat ids, the key and a prepay id; code 2028 shows the order-failure toast.
	 */
	public void payWxin(String orderNum, String oid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("oid", oid);
		map.put("order_code", orderNum);
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PAYWX");// 请求接口
		hashMap.put("param", map);// 请求参数
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json);
		getQiniuLiveMainTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					final String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					WxinPayVo wxinPayVo = gson.fromJson(resultString, WxinPayVo.class);
					// These shared Constant fields are written before the prepay id is checked, so
					// they change even when the request then fails. genPayReq and sendPayReq read
					// them later.
					Constant.MCH_ID = wxinPayVo.getMch_id();
					Constant.APP_ID = wxinPayVo.getAppid();
					Constant.API_KEY = wxinPayVo.getKey();
					if (wxinPayVo.getPrepay_id() == null || wxinPayVo.getPrepay_id().equals("")) {
						ToastUtils.showToast(getApplicationContext(), getResources()
								.getString(R.string.get_weixin_fail));
					} else {
						// The prepay id reaches genPayReq through the handler as an
						// OPERATE_ORDER_CODE message, not through a direct call.
						Message msg = new Message();
						msg.obj = wxinPayVo.getPrepay_id();
						msg.what = OPERATE_ORDER_CODE;
						operateServiceHandler.sendMessage(msg);
					}
				} else if (getQiniuLiveMainTask.code == 2028) {
					ToastUtils.showToast(LiveBuyNowOrderDetailActivity.this,
							getResources().getString(R.string.add_order_failed));
				}
			}
			@Override
			public void onFailed() {
				
			}
			}});
	}
	
	/**
	 * Builds a WeChat PayReq from the Constant ids, the prepay id, a fixed package value and a
	 * fresh nonce and timestamp, then signs it and sends it. The position argument is not read.
	 */
	private void genPayReq(String prepay_id, int position) {
		PayReq req = new PayReq();
		req.appId = Constant.APP_ID;
		req.partnerId = Constant.MCH_ID;
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = WXPayUtil.genNonceStr();
		req.timeStamp = String.valueOf(WXPayUtil.genTimeStamp());

		// The pairs are added in ascending name order, and genAppSign joins them in list order, so
		// this order is part of the signed string.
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

	/**
	 * msgApi must already exist. In this class it is created in checkLiveOrderList just before
	 * payWxin, which is the only path that reaches here. A null APP_ID shows the failure dialog;
	 * otherwise the app id is registered before the request is sent.
	 */
	private void sendPayReq(PayReq req) {
		if (Constant.APP_ID == null) {
			WXPayUtil.showPayFailedDialog(this);
		} else {
			msgApi.registerApp(Constant.APP_ID);
			msgApi.sendReq(req);
		}
		
	}
	
	/**
	 * Produces appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K,
	 * takes its MD5 digest and upper-cases it. Every pair is followed by '&', so the key pair is
	 * joined without an extra separator.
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
		String appSign = MD5Util.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();

		return appSign;
	}

}
