/*
 * Shows one live-shop order and lets the buyer pay it if it is still unpaid. The order id comes
 * from the launching Intent. Each onResume requests ORDERINFO through GetQiniuLiveMainTask, and
 * setLiveOrderDetailInfo fills the views and caches uid, freight, count, total and payType in
 * fields. Tapping the repay view sends CHARGEORDER with those cached values. On code 1000, payType
 * routes the reply's order_code and sum to PAYMONEY (gold), to ALIPAY followed by a signed PayTask
 * on a worker thread, or to PAYWX followed by a signed PayReq. Alipay results and WeChat prepay
 * ids reach the main thread through operateServiceHandler.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.mx.talbetia.lord.common.util.DateUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.MD5Util;
import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.AlipayVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveOrderDetailVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveOrderListVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveReceiveAddressVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.WxinPayVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.XCRoundRectImageView;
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

public class LiveOrderDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message.what value for an Alipay result, kept apart from the value 2 that
	 * operateServiceHandler uses for a WeChat prepay id.
	 */
	private static final int SDK_PAY_FLAG = 3;

	
	/**
	 * These four static strings are overwritten from the ALIPAY reply in getAlipayInfo before
	 * alipay() runs. Being static, they keep their last values across instances of this activity.
	 */
	public static String PARTNER = "";
	public static String SELLER = "";
	public static String RSA_PRIVATE = "";
	public static String RSA_PUBLIC = "";
	
	/**
	 * Notify address from the ALIPAY reply. alipay() refuses to build an order while it is empty
	 * or null, and getOrderInfo embeds it as notify_url.
	 */
	private String NOTIFY_URL;
	
	private Button right;

	private TextView the_operation;

	private TextView order_pay_way;

	/**
	 * Formats money to two decimals, e.g. 12.5f gives "12.50" and 3f gives "3.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");

	private TextView liveOrderNumTextView;

	private TextView liveOrderStatusTextView;

	private TextView liveOrderPayStatusTextView;

	private XCRoundRectImageView liveOrderSellerLogoImageView;

	private TextView liveOrderSellerNameTextView;
	
	private ImageView liveGoodsLogoImageView;

	private TextView liveGoodsPriceTextView;

	private TextView liveGoodsAttributeNameTextView;

	private TextView liveGoodsNameTextView;

	private TextView liveGoodsNumTextView;

	private ImageButton liveOrderEditAddressImageButton;

	private TextView liveOrderTotalPriceTextView;

	private TextView liveOrderFreightTextView;

	private TextView liveOrderPayWayTextView;

	private TextView liveOrderRealPayMoneyTextView;

	private TextView liveOrderTimeTextView;

	private TextView liveOrderRemarkTextView;

	private TextView liveOrderRepayTextView;
	
	private TextView liveOrderReceiverNameTextView;
	
	private TextView liveOrderPhoneTextView;
	
	private TextView liveOrderAddressTextView;

	/**
	 * Comes in through the Intent extra "liveOrderListVo". Besides oid, it supplies the seller
	 * name and logo, which the detail reply does not supply here.
	 */
	private LiveOrderListVo liveOrderListVo;

	/**
	 * Order total parsed from the detail's "sum". It is sent back as "sum" in CHARGEORDER, and the
	 * goods total shown is derived from it.
	 */
	private float totalPriceDouble;

	/**
	 * Freight parsed from "kd", or 0 when empty. It is subtracted from the total for display and
	 * sent as "kd" in CHARGEORDER.
	 */
	private float freightFloat;

	private float goodsPriceFloat;

	/**
	 * Item count parsed from "count", or 0 when empty. It is sent as "count" in CHARGEORDER.
	 */
	private int liveGoodsNum;

	/**
	 * Buyer uid from the detail reply. getAlipayInfo sends it, so it must be loaded before a repay
	 * can reach Alipay.
	 */
	private String uid;


	protected ArrayList<LiveReceiveAddressVo> liveReceiveAddressList = new ArrayList<LiveReceiveAddressVo>();

	private final int LIVE_ADDRESS_CODE = 11;

	/**
	 * Order id taken from the Intent. It stays null when the extra is missing, and onResume still
	 * issues the request with that null.
	 */
	private String oid;

	/**
	 * Current payment type from the detail reply. In setLiveOrderDetailInfo, 1 shows gold pay, 2
	 * Alipay and 3 WeChat pay. Value 4 shows R.string.hdfk and hides the repay view.
	 */
	protected int payType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_order_detail);

		// Only binds views and reads the Intent. The network load waits for onResume, which always
		// follows onCreate.
		initview();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	
	/**
	 * Looks up every view, hides the right button, the_operation and the address edit button, then
	 * takes oid from the Intent extra. A missing extra only produces a toast.
	 */
	public void initview() {
		TextView title_text = (TextView) findViewById(R.id.title);
		title_text.setText(getResources().getString(R.string.ddxx));
		
		right = (Button) findViewById(R.id.right);
		right.setText(getResources().getString(R.string.you_donot_have_the_order));
		right.setVisibility(View.GONE);
		
		the_operation = (TextView) findViewById(R.id.the_operation);
		the_operation.setVisibility(View.GONE);
		
		liveOrderNumTextView = (TextView) findViewById(R.id.liveOrderNumTextView);
		liveOrderStatusTextView = (TextView) findViewById(R.id.liveOrderStatusTextView);
		liveOrderPayStatusTextView = (TextView) findViewById(R.id.liveOrderPayStatusTextView);

		liveOrderSellerLogoImageView = (XCRoundRectImageView) findViewById(R.id.liveOrderSellerLogoImageView);
		liveOrderSellerNameTextView = (TextView) findViewById(R.id.liveOrderSellerNameTextView);
		
		liveOrderReceiverNameTextView =(TextView)findViewById(R.id.liveOrderReceiverNameTextView);
		liveOrderPhoneTextView = (TextView)findViewById(R.id.liveOrderPhoneTextView);
		liveOrderAddressTextView = (TextView)findViewById(R.id.liveOrderAddressTextView);

		liveGoodsLogoImageView = (ImageView) findViewById(R.id.liveGoodsLogoImageView);
		liveGoodsPriceTextView = (TextView) findViewById(R.id.liveGoodsPriceTextView);
		liveGoodsAttributeNameTextView = (TextView) findViewById(R.id.liveGoodsAttributeNameTextView);
		liveGoodsNameTextView = (TextView) findViewById(R.id.liveGoodsNameTextView);

		liveGoodsNumTextView = (TextView) findViewById(R.id.liveGoodsNumTextView);

		liveOrderTotalPriceTextView = (TextView) findViewById(R.id.liveOrderTotalPriceTextView);
		
		liveOrderFreightTextView = (TextView) findViewById(R.id.liveOrderFreightTextView);
		liveOrderPayWayTextView = (TextView) findViewById(R.id.liveOrderPayWayTextView);

		liveOrderRealPayMoneyTextView = (TextView) findViewById(R.id.liveOrderRealPayMoneyTextView);

		liveOrderTimeTextView = (TextView) findViewById(R.id.liveOrderTimeTextView);

		liveOrderRemarkTextView = (TextView) findViewById(R.id.liveOrderRemarkTextView);

		liveOrderRepayTextView = (TextView) findViewById(R.id.liveOrderRepayTextView);

		liveOrderEditAddressImageButton = (ImageButton) findViewById(R.id.liveOrderEditAddressImageButton);
		liveOrderEditAddressImageButton.setVisibility(View.GONE);
		
		the_operation.setOnClickListener(this);
		
		liveOrderPayWayTextView.setOnClickListener(this);

		// The extra is read as Serializable, so the list item arrives as a copy, not as a shared
		// object.
		liveOrderListVo = (LiveOrderListVo) getIntent().getSerializableExtra("liveOrderListVo");
		if (liveOrderListVo == null) {
			ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.failed_get_data));
		} else {
			oid = liveOrderListVo.getOid();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so coming back from a payment app or another
		// screen reloads the server's view of the order.
		getOrderDetail(oid);
	}

	/**
	 *  获取订单详情
	 */
	private void getOrderDetail(String oid){
		// Request body has the shape {"request":"ORDERINFO","param":{"oid":...}}, serialized by
		// JsonHelper.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ORDERINFO");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, LiveOrderDetailActivity.this,json);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				
				// Only code 1000 is parsed. Any other code, and onFailed, leave the views showing
				// their previous contents.
				if(getQiniuLiveMainTask.code==1000){
					String resultString = getQiniuLiveMainTask.result;
					
					Gson gson = new Gson();
					// Gson maps the result JSON onto LiveOrderDetailVo by field name.
					LiveOrderDetailVo liveOrderDetailVo = gson.fromJson(resultString, LiveOrderDetailVo.class);
					
					setLiveOrderDetailInfo(liveOrderDetailVo);
					
				}else{
					int code = getQiniuLiveMainTask.code;
				}
			}
			
			@Override
			public void onFailed() {
				
			}
		});
	}


	/**
	 * Copies each detail field into its view and caches the numeric values that checkLiveOrderList
	 * sends later. The parameter is final so the repay listener at the end can capture it.
	 */
	private void setLiveOrderDetailInfo(final LiveOrderDetailVo liveOrderDetailVo) {
		uid = liveOrderDetailVo.getUid();
		
		/**
		 * 设置商品名字
		 */
		String goodsName = liveOrderDetailVo.getName();
		if (goodsName != null && !goodsName.equals("")) {
			liveGoodsNameTextView.setText(goodsName);
		} else {
			liveGoodsNameTextView.setText("");
		}

		/**
		 * 设置订单编号
		 */
		String orderNum = liveOrderDetailVo.getOrder_code();
		if (orderNum != null && !orderNum.equals("")) {
			liveOrderNumTextView.setText(getResources().getString(R.string.ddbh)+orderNum);
		} else {
			liveOrderNumTextView.setText("");
		}

		/**
		 * 设置订单状态
		 */
		int orderStatus = liveOrderDetailVo.getStatus();
		// Status 0 to 3 each map to a string. Any other value leaves the earlier text in place.
		if(orderStatus == 1){
			liveOrderStatusTextView.setText(getResources().getString(R.string.send_the_goods));
		}else if(orderStatus == 2){
			liveOrderStatusTextView.setText(getResources().getString(R.string.sent_the_goods));
		}else if(orderStatus == 3){
			liveOrderStatusTextView.setText(getResources().getString(R.string.received_the_goods));
		}else if(orderStatus == 0){
			liveOrderStatusTextView.setText(getResources().getString(R.string.cancel_the_order));
		}
		
		/**
		 * 商家名字
		 */
		String sellerName = liveOrderListVo.getName();
		if(sellerName != null && !sellerName.equals("")){
			liveOrderSellerNameTextView.setText(sellerName);
		}else{
			liveOrderSellerNameTextView.setText("");
		}
		
		/**
		 * 商家LOGO
		 */
		String sellerLogo = liveOrderListVo.getLogo();
		if(sellerLogo != null && !sellerLogo.equals("")){
			SetPictureUtil.setPicture(sellerLogo, liveOrderSellerLogoImageView, ImageView.ScaleType.CENTER_CROP);
		}else{
			liveOrderSellerLogoImageView.setImageResource(R.drawable.default_avatar);
		}

		/**
		 * 商品价格
		 */
		String goodsPrice = liveOrderDetailVo.getPrice();
		goodsPriceFloat = 0;
		if(goodsPrice != null && !goodsPrice.equals("")){
			liveGoodsPriceTextView.setText(goodsPrice);
			// Float.valueOf throws NumberFormatException for non-numeric text. Only empty or null
			// input takes the fallback branch.
			goodsPriceFloat = Float.valueOf(goodsPrice);
		}else{
			liveGoodsPriceTextView.setText("0");
			goodsPriceFloat = 0.0f;
		}
		
		/**
		 * 商品属性名字
		 */
		String goodsAttributeName = liveOrderDetailVo.getValue();
		if(goodsAttributeName == null || goodsAttributeName.equals("")){
			// INVISIBLE, unlike GONE, keeps the row's space so the layout does not shift when
			// there is no attribute.
			liveGoodsAttributeNameTextView.setVisibility(View.INVISIBLE);
		}else{
			liveGoodsAttributeNameTextView.setVisibility(View.VISIBLE);
			liveGoodsAttributeNameTextView.setText(goodsAttributeName);
		}

		/**
		 * 商品数量
		 */
		String liveGoodsNumStr = liveOrderDetailVo.getCount();
		if(TextUtils.isEmpty(liveGoodsNumStr)){
			liveGoodsNum = 0;
		}else{
			// A non-empty count must be a plain integer, or Integer.valueOf throws.
			liveGoodsNum = Integer.valueOf(liveGoodsNumStr);
		}
		liveGoodsNumTextView.setText(liveGoodsNum+"");

		
		
		/**
		 * 运费
		 */
		String freight = liveOrderDetailVo.getKd();
		freightFloat = 0.0f;
		if(freight != null && !freight.equals("")){
			freightFloat = Float.valueOf(freight);
			// The displayed freight is normalized to two decimals, e.g. "5" shows as "5.00".
			liveOrderFreightTextView.setText(decimalFormat.format(freightFloat)+"");
		}else{
			freightFloat = 0.0f;
			liveOrderFreightTextView.setText("0");
		}
		
		/**
		 * 总计金额
		 */
		String totalPriceStr = liveOrderDetailVo.getSum();
		if(TextUtils.isEmpty(totalPriceStr)){
			totalPriceDouble = 0.0f;
		}else{
			totalPriceDouble = Float.valueOf(totalPriceStr);
		}
		// The label combines two string resources with the formatted total, e.g. the total-amount
		// text, the currency symbol, then "105.00".
		liveOrderRealPayMoneyTextView.setText(getResources().getString(R.string.the_total_amount)+getResources().getString(R.string.currency_symbol)+decimalFormat.format(totalPriceDouble));
		
	
		/**
		 * 商品总价
		 */
		float allGoodsPrice = totalPriceDouble - freightFloat;
		liveOrderTotalPriceTextView.setText(decimalFormat.format(allGoodsPrice)+"");


		/**
		 * 商品LOGO
		 */
		String logo = liveOrderDetailVo.getGoods_img();
		if(logo != null && !logo.equals("")){
			SetPictureUtil.setPicture(logo, liveGoodsLogoImageView, ImageView.ScaleType.CENTER_CROP);
		}else{
			liveGoodsLogoImageView.setImageResource(R.drawable.default_avatar);
		}
		
		/**
		 * 收货人姓名
		 */
		
		String receiverName = liveOrderDetailVo.getReceiver();
		if(TextUtils.isEmpty(receiverName)){
			liveOrderReceiverNameTextView.setText("");
		}else{
			liveOrderReceiverNameTextView.setText(receiverName);
		}
		
		/**
		 * 收货人电话
		 */
		String receiverPhone = liveOrderDetailVo.getPhone();
		if(TextUtils.isEmpty(receiverPhone)){
			liveOrderPhoneTextView.setText("");
		}else{
			liveOrderPhoneTextView.setText(receiverPhone);
		}
		
		/**
		 * 收货人地址
		 */
		String receiverAddress = liveOrderDetailVo.getAddress();
		if(TextUtils.isEmpty(receiverAddress)){
			liveOrderAddressTextView.setText("");
		}else{
			liveOrderAddressTextView.setText(receiverAddress);
		}
		
		/**
		 * 备注
		 */
		String remark = liveOrderDetailVo.getRemake();
		if(TextUtils.isEmpty(remark)){
			liveOrderRemarkTextView.setText("无");
		}else{
			liveOrderRemarkTextView.setText(remark);
		}
		
		
		/**
		 * 设置支付类型
		 */
		payType = liveOrderDetailVo.getPaytype();
		if(payType == 1) {
			liveOrderPayWayTextView.setText(getResources().getString(R.string.gold_pay));
		}else if(payType == 2){
			// This label is read from the cn.sharesdk.R resources, not from the app's own R.
			liveOrderPayWayTextView.setText(getResources().getString(cn.sharesdk.R.string.alipay));
		}else if(payType == 3){
			liveOrderPayWayTextView.setText(getResources().getString(R.string.wx_pay));
		}else if(payType ==4){
			liveOrderPayWayTextView.setText(getResources().getString(R.string.hdfk));
		}
		
		// The pay status comes from getType. When it is 0, the repay view is shown for every
		// payType except 4. When it is 1, only the label changes.
		int payStatus = liveOrderDetailVo.getType();
		if(payStatus == 0){
			liveOrderPayStatusTextView.setText(getResources().getString(R.string.not_paid));
			
			/**
			 * 付款
			 */
				if(payType!=4){
					liveOrderRepayTextView.setVisibility(View.VISIBLE);
				}else{
					liveOrderRepayTextView.setVisibility(View.GONE);
				}
			
		}else if(payStatus == 1){
			liveOrderPayStatusTextView.setText(getResources().getString(R.string.paid));
		}
		
		String addTimeStr = liveOrderDetailVo.getAddtime();
		if(TextUtils.isEmpty(addTimeStr)){
			liveOrderTimeTextView.setText("");
		}else{
			/**
			 * 时间
			 */
			long addTimeLong = Long.valueOf(addTimeStr) * 1000;
			String addTimeDate = DateUtil.getStringDate(addTimeLong);
			liveOrderTimeTextView.setText(addTimeDate);
		}
		
		

		/**
		 * 去付款的监听
		 */
		liveOrderRepayTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				checkLiveOrderList(liveOrderDetailVo);
			}
		});

	}

	
	/**
	 * Closes the screen. It takes a View so it can be bound as a click handler.
	 */
	public void back(View view){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		default:
			break;
		}
	}

	
	
	/**
	 * Sends CHARGEORDER with the seller cid, oid, the cid entry of Database.USER_MAP as aid, gid,
	 * pid and the cached kd, count, paytype and sum. Codes 1002 to 1008 each show their own
	 * message, and any other code does nothing.
	 */
	private void checkLiveOrderList(final LiveOrderDetailVo liveOrderDetailVo) {
		String gid = liveOrderDetailVo.getGid();
		String pid = liveOrderDetailVo.getPid();
		String cid = liveOrderDetailVo.getCid();// 商家CID

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cid", cid);
		map.put("oid", oid);
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("gid", gid);
		map.put("pid", pid);
		map.put("kd", freightFloat);
		map.put("count", liveGoodsNum);
		map.put("paytype", payType);
		map.put("sum", totalPriceDouble);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "CHARGEORDER");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, LiveOrderDetailActivity.this,
				json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				// On 1000, the reply must carry both order_code and sum, and both are passed on to
				// the chosen payment path.
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;

					try {
						JSONObject resultJson = new JSONObject(resultString);
						String orderNum = resultJson.optString("order_code");
						// optString yields "" when the key is absent, but getString throws. A
						// missing "sum" therefore lands in the catch, which only prints the trace.
						String sum = resultJson.getString("sum");
						if(!TextUtils.isEmpty(orderNum) && !TextUtils.isEmpty(sum)){
							// Only payType 1, 2 and 3 start a payment. Any other type ends here
							// without a message.
							if(payType == 1){
								goldpayInfo(orderNum);
							}else if(payType == 2){
								getAlipayInfo(orderNum,sum);
							}else if(payType == 3){
								// msgApi is created here without an app id. sendPayReq registers
								// the id later, once the PAYWX reply has filled Constant.APP_ID.
								msgApi = WXAPIFactory.createWXAPI(LiveOrderDetailActivity.this, null);
								
								// If WeChat is missing or unsupported, the user only gets a toast
								// and no server payment request is made.
								boolean isPaySupported = WXPayUtil.isWXAppInstalledAndSupported(LiveOrderDetailActivity.this,msgApi);
								if(isPaySupported){
									payWxin(orderNum,oid);
								}else{
									ToastUtils.showToast(getApplicationContext(),"未检测到微信，请安装微信后重试");
								}
							}
						}else{
							ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.add_order_failed));
						}

						

					} catch (JSONException e) {
						
						e.printStackTrace();
					}

				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.add_order_failed));

				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.understock));

				} else if (getQiniuLiveMainTask.code == 1004) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.check_order_error));

				} else if (getQiniuLiveMainTask.code == 1005) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.price_change_error));

				} else if (getQiniuLiveMainTask.code == 1006) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.freight_change_error));

				}else if (getQiniuLiveMainTask.code == 1007) {
					ToastUtils.showToast(LiveOrderDetailActivity.this, getResources().getString(R.string.goods_num_error));

				} else if (getQiniuLiveMainTask.code == 1008) {
					ToastUtils.showToast(LiveOrderDetailActivity.this, getResources().getString(R.string.total_money_error));

				
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	
	/**
	 * Requests LIVEPAYTYPE for Constant.MID and splits the comma list into payWayList, e.g.
	 * "1,2,3" becomes ["1","2","3"]. A non-1000 code shows a failure toast.
	 */
	protected void getPayWay() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "LIVEPAYTYPE");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, LiveOrderDetailActivity.this,json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;

					try {
						JSONObject resultJson = new JSONObject(resultString);
						String payWayStr = resultJson.optString("paytype");
						if(payWayStr != null){
							payWayList = payWayStr.split(",");
						}else{
							payWayList = null;
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
					}

				} else {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.get_pay_info_fail));

				
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * Holds the last split result of getPayWay. It stays null until a reply succeeds.
	 */
	protected String[] payWayList = null;
	
	
	/**
	 * Pays from the gold balance via PAYMONEY keyed by order_code. Codes 1000 and 1001 both hide
	 * the repay view and mark the order paid. 1009 only warns about the balance, and other codes
	 * are silent.
	 */
	protected void goldpayInfo(String orderNum) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("order_code", orderNum);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PAYMONEY");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);

		GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, LiveOrderDetailActivity.this,json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				if (getQiniuLiveMainTask.code == 1000) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.pay_success));
					liveOrderRepayTextView.setVisibility(View.GONE);
					liveOrderPayStatusTextView.setText(getResources().getString(R.string.paid));
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.paid));
					liveOrderRepayTextView.setVisibility(View.GONE);
					liveOrderPayStatusTextView.setText(getResources().getString(R.string.paid));
				
				}else if (getQiniuLiveMainTask.code == 1009) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.havenot_gold));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * ALIPAY returns the merchant settings for Constant.MID and uid. orderNum and sum are final so
	 * the callback can hand them to alipay(), where orderNum becomes out_trade_no.
	 */
	protected void getAlipayInfo(final String orderNum,final String sum) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("uid", uid);
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ALIPAY");
		hashMap.put("param", map);
		
		String json = JsonHelper.toJson(hashMap);

		GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, LiveOrderDetailActivity.this,json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;

					Gson gson = new Gson();
					AlipayVo alipayVo = gson.fromJson(resultString, AlipayVo.class);
					
					if(alipayVo == null){
						ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.add_order_failed));

					}else{
						// The fields are stored before alipay() is called because getOrderInfo and
						// sign read them from the fields, not from parameters.
						PARTNER = alipayVo.getPartner();
						SELLER = alipayVo.getSeller();
						RSA_PRIVATE = alipayVo.getPrivatekey();
						RSA_PUBLIC = alipayVo.getPublickey();
						NOTIFY_URL = alipayVo.getNotify();
							alipay(orderNum,sum);
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.add_order_failed));
					
				} else if (getQiniuLiveMainTask.code == 1002) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.add_order_error));

					
				} else if (getQiniuLiveMainTask.code == 1003) {
					ToastUtils.showToast(LiveOrderDetailActivity.this, getResources().getString(R.string.understock));
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}
	
	/**
	 * Builds a two-option dialog from custom_pay_dialog. show() is called before setContentView on
	 * the window, so the custom view replaces the dialog's default content.
	 */
	public void showPayDialog(){
		
		/**
		 *  自定义支付方式对话框
		 */
		View customDialogView = LayoutInflater.from(LiveOrderDetailActivity.this).inflate(R.layout.custom_pay_dialog, null);
		final AlertDialog payAlertDialog = new AlertDialog.Builder(LiveOrderDetailActivity.this, R.style.noBorderDialog).create();
		payAlertDialog.show();
		payAlertDialog.getWindow().setContentView(customDialogView);
		payAlertDialog.getWindow().setGravity(Gravity.CENTER);
		
		final LinearLayout aliPayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.aliPayLinearLayout);
		final ImageView aliPayCheckImageView = (ImageView) customDialogView.findViewById(R.id.aliPayCheckImageView);
		final LinearLayout offlinePayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.offlinePayLinearLayout);
		final ImageView offlineCheckImageView = (ImageView) customDialogView.findViewById(R.id.offlineCheckImageView);
		
		aliPayLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each option swaps both check icons, updates the pay-way label, stores a payType
				// and closes the dialog.
				aliPayCheckImageView.setImageResource(R.drawable.pay_checked_icon);
				offlineCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
				liveOrderPayWayTextView.setText(getResources().getString(cn.sharesdk.R.string.alipay));
				payType = 1;
				payAlertDialog.dismiss();
			}
		});
		
		offlinePayLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				aliPayCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
				offlineCheckImageView.setImageResource(R.drawable.pay_checked_icon);
				payType = 2;
				liveOrderPayWayTextView.setText(getResources().getString(R.string.hdfk));
				payAlertDialog.dismiss();
				
			}
		});
		
		
	}
	
	

	/**
	 *  支付宝支付
	 */
	public void alipay(String oid,String sum) {
		// If any required merchant value is empty, a dialog is shown whose button finishes the
		// activity, and no payment starts.
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER) || TextUtils.isEmpty(NOTIFY_URL)) {
			new AlertDialog.Builder(LiveOrderDetailActivity.this)
					.setTitle("提示").setMessage("获取支付宝信息失败")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int i) {
							finish();
						}
					}).show();
			return;
		}
		// Subject is the literal "支付", body is the app name, total_fee is the server's sum string
		// unchanged, and out_trade_no is the order code passed in.
		String orderInfo = getOrderInfo("支付", getResources().getString(R.string.app_name),sum, oid);

		String sign = sign(orderInfo);
		try {
			// The signature is URL-encoded because it goes inside the query-like string. UTF-8 is
			// a charset every Java platform must support, so the catch is not expected to run.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The result looks like orderInfo&sign="…"&sign_type="RSA". The signature covers only
		// orderInfo, so nothing may be changed in orderInfo after sign() runs.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, which is why this runs on its own
				// thread and not on the UI thread.
				PayTask alipay = new PayTask(LiveOrderDetailActivity.this);
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The handler was created on the main thread as a field initializer, so the result
				// is processed there and the views can be touched.
				operateServiceHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Shows the Alipay SDK version as a short toast.
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	public void h5Pay(View v) {

	}

	/**
	 * Builds the key="value" pairs joined with '&' in a fixed order. The exact text returned is
	 * what sign() signs.
	 */
	private String getOrderInfo(String subject, String body, String price, String oid) {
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

	/**
	 * Takes MMddHHmmss (10 characters), appends a random int and keeps the first 15 characters.
	 * For example, "0315142530" plus "123456789" gives "031514253012345". A negative int puts '-'
	 * into the key.
	 */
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
	 * Delegates RSA signing to SignUtils with the key stored by getAlipayInfo, so it must run
	 * after that reply.
	 */
	private String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	
	
	
	 /**
	  * Dispatches on msg.what. Value 2 builds and sends a WeChat PayReq from the prepay id in
	  * msg.obj, and SDK_PAY_FLAG interprets the raw Alipay result string.
	  */
	 private Handler operateServiceHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				// 2 微信预支付ID，3 支付宝支付结果

				switch (msg.what) {

				case 2:
					// msg.arg1 is passed as position, but payWxin never sets arg1, so it arrives
					// as 0.
					genPayReq(String.valueOf(msg.obj), msg.arg1);
					break;

				case SDK_PAY_FLAG:
					// PayResult splits the SDK's raw result string, and only its status is used to
					// choose the outcome.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();

					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(LiveOrderDetailActivity.this, "支付成功",Toast.LENGTH_SHORT).show();
						// A confirmed Alipay payment updates the views locally, and the next
						// onResume reloads the server's status.
						liveOrderRepayTextView.setVisibility(View.GONE);
						liveOrderPayStatusTextView.setText(getResources().getString(R.string.paid));
					} else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(LiveOrderDetailActivity.this, "支付结果确认中",Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							Toast.makeText(LiveOrderDetailActivity.this, "支付失败",Toast.LENGTH_SHORT).show();

						}
					}
					break;

				}
			}
		};
		
		
//		微信支付
	protected IWXAPI msgApi;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
		}
	};
	

	/**
	 * Sends PAYWX with oid, order_code and Constant.MID. The reply's merchant id, app id and key
	 * are written into static Constant fields, and a non-empty prepay id is posted to
	 * operateServiceHandler as what 2.
	 */
	public void payWxin(String orderNum,String oid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("oid", oid);// 订单ID
		map.put("order_code", orderNum);// 订单号
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PAYWX");
		hashMap.put("param", map);

		String json = JsonHelper.toJson(hashMap);
		

		GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, LiveOrderDetailActivity.this,json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;

					Gson gson = new Gson();
					WxinPayVo wxinPayVo = gson.fromJson(resultString, WxinPayVo.class);
					
						// These are stored before the prepay check because genPayReq and
						// genAppSign read them from Constant, not from the reply object.
						Constant.MCH_ID = wxinPayVo.getMch_id();
						Constant.APP_ID = wxinPayVo.getAppid();
						Constant.API_KEY = wxinPayVo.getKey();
					
					// An empty or null prepay id stops the flow with a toast, and no PayReq is
					// built.
					if(wxinPayVo.getPrepay_id() == null || wxinPayVo.getPrepay_id().equals("")){
						ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.get_weixin_fail));
					
					}else{
						Message msg = new Message();
						msg.obj = wxinPayVo.getPrepay_id();
						msg.what = 2;
						operateServiceHandler.sendMessage(msg);
					}
					
				} else if (getQiniuLiveMainTask.code == 1001) {
					ToastUtils.showToast(LiveOrderDetailActivity.this,getResources().getString(R.string.get_weixin_fail));

				} 
			}

			@Override
			public void onFailed() {

			}
		});
	}

	

	/**
	 * Running text buffer that genAppSign and genPayReq append to. It is never cleared, so it
	 * grows with each WeChat payment attempt.
	 */
	private StringBuffer wxSb = new StringBuffer();
	/**
	 * Fills a PayReq from Constant values, a fresh nonce and timestamp, and the prepay id. It
	 * signs the six fields and sends the request. The list is built in ascending key order because
	 * genAppSign concatenates the pairs exactly as listed.
	 */
	private void genPayReq(String prepay_id, int position) {
		PayReq req = new PayReq();

		req.appId = Constant.APP_ID;
		req.partnerId = Constant.MCH_ID;
		req.prepayId = prepay_id;
		// The fixed package value is part of the signed fields, so it must match what the
		// signature covers.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = WXPayUtil.genNonceStr();
		req.timeStamp = String.valueOf(WXPayUtil.genTimeStamp());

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
	 * Without an app id, a failure dialog is shown instead. Otherwise registerApp runs before
	 * sendReq so the request goes out under the id from the PAYWX reply.
	 */
	private void sendPayReq(PayReq req) {
		if(Constant.APP_ID == null){
			WXPayUtil.showPayFailedDialog(LiveOrderDetailActivity.this);
			
		}else{
			
			msgApi.registerApp(Constant.APP_ID);
			msgApi.sendReq(req);
		}
	}

	/**
	 * Concatenates name=value& for each pair in list order, appends key= and the API key, then
	 * uppercases the MD5 hex digest. For example,
	 * "appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K" is hashed.
	 * The values are not URL-encoded.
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

		this.wxSb.append("sign str\n" + sb.toString() + "\n\n");
		// getBytes() uses the platform default charset, so non-ASCII values are hashed in that
		// encoding.
		String appSign = MD5Util.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return appSign;
	}
}
