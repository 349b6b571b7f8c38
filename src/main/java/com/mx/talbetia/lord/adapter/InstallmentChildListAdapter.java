/*
 * Lists the due dates of one order's installments and lets the user pay the next unpaid one
 * through Alipay or WeChat Pay. getView compares each row's index with the paid count to mark it
 * paid, payable or not yet payable, and only the payable row gets a click listener, which calls
 * getPayWay. getPayWay fetches the allowed pay-type codes and opens showPayDialog. The Alipay
 * branch loads merchant credentials into static fields, signs an order string and runs PayTask on
 * a worker thread that posts to operateServiceHandler. The WeChat branch fetches a prepay id,
 * posts message 2 to the same handler, and genPayReq signs and sends the request through msgApi,
 * which the dialog click must create first.
 */
package com.mx.talbetia.lord.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.MD5Util;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.AlipayVo;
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
import java.text.SimpleDateFormat;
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

public class InstallmentChildListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Activity contextActivity;
	private Context context;
	/**
	 * One due-date string per installment; its length is also the total number of installments
	 * shown as "n/m期".
	 */
	private String[] list;
	/**
	 * Shown inside the fee note on every row; it is display text only and is not sent with any
	 * payment.
	 */
	private String installmentfee;
	/**
	 * Every row shows this same amount, and it is the amount passed to both payment paths.
	 */
	private String installmentPaymentMoney;
	/**
	 * Base order id; each installment is paid under this id joined with its 1-based installment
	 * number.
	 */
	private String oid;
	/**
	 * Count of installments already paid, kept as a decimal string and parsed on every getView
	 * call.
	 */
	private String paidInstallmentTime;

	/** 微信支付 */
	protected IWXAPI msgApi;
	/**
	 * Written into the Alipay order as notify_url, and alipay refuses to start if it is empty.
	 */
	protected String NOTIFY_URL = "http://203.0.113.10/index.php/mall/Devide/fenqiAlipay";// 后台通知地址

	public InstallmentChildListAdapter(Activity contextActivity, String[] list, String installmentfee, String installmentPaymentMoney, String paidInstallmentTime, String oid) {
		this.list = list;
		this.installmentfee = installmentfee;
		this.contextActivity = contextActivity;
		// The application context serves resources and toasts, while the Activity is kept for
		// dialogs and PayTask.
		this.context = contextActivity.getApplicationContext();
		this.installmentPaymentMoney = installmentPaymentMoney;
		// The inflater comes from Database.currentActivity rather than the Activity passed in.
		mInflater = (LayoutInflater) Database.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.paidInstallmentTime = paidInstallmentTime;
		this.oid = oid;
	}

	@Override
	public int getCount() {
		// A null list yields an empty list instead of failing.
		return list != null ? list.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check; this relies on the list view asking only for positions below getCount.
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row reuses the holder stored in its tag, so every view that differs per row
		// must be set again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.installment_type_child_item, null);

			holder.installmentTypeTitleTextView = (TextView) convertView.findViewById(R.id.installmentTypeTitleTextView);
			holder.lineView = convertView.findViewById(R.id.lineView);

			holder.installmentTypeTextView = (TextView) convertView.findViewById(R.id.installmentTypeTextView);
			holder.installmentPaymentDateTextView = (TextView) convertView.findViewById(R.id.installmentPaymentDateTextView);
			holder.installmentPaymentMoneyTextView = (TextView) convertView.findViewById(R.id.installmentPaymentMoneyTextView);
			holder.installmentServiceFeeTextView = (TextView) convertView.findViewById(R.id.installmentServiceFeeTextView);

			holder.installmentPayNowTextView = (TextView) convertView.findViewById(R.id.installmentPayNowTextView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first row shows the section title and divider line.
		if (position == 0) {
			holder.installmentTypeTitleTextView.setVisibility(View.VISIBLE);
			holder.lineView.setVisibility(View.VISIBLE);
		} else {
			holder.installmentTypeTitleTextView.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.GONE);
		}

		holder.installmentPaymentDateTextView.setText("还款日 " + list[position]);
		holder.installmentServiceFeeTextView.setText("(含每期手续费" + installmentfee + ")");
		holder.installmentPaymentMoneyTextView.setText(installmentPaymentMoney);

		// 1-based installment number; position 2 in a list of 6 dates shows "3/6期" and pays as
		// installment 3.
		final int currentTime = position + 1;
		final int maxTime = list.length;

		holder.installmentTypeTextView.setText(currentTime + "/" + maxTime + "期");

		// When the paid count is null or empty, the pay button keeps whatever state the layout or
		// recycled view already has; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if (paidInstallmentTime != null && !paidInstallmentTime.equals("")) {
			Integer paidInstallmentTimeInt = Integer.valueOf(paidInstallmentTime);

			// With paidInstallmentTime "2", positions 0 and 1 show as paid, position 2
			// (installment 3) is payable, and positions 3 and later are not payable yet.
			if (position < paidInstallmentTimeInt) {// 已经还款的分期
				holder.installmentPayNowTextView.setBackgroundResource(R.drawable.rectangle_radius_installment_gray);
				holder.installmentPayNowTextView.setText(context.getResources().getString(R.string.paid_installment));
				holder.installmentPayNowTextView.setTextColor(context.getResources().getColor(R.color.installment_text_gray));
			} else if (paidInstallmentTimeInt.intValue() == position) {// 待还款的分期
				holder.installmentPayNowTextView.setBackgroundResource(R.drawable.rectangle_radius_installment_blue);
				holder.installmentPayNowTextView.setText(context.getResources().getString(R.string.payment_now));
				holder.installmentPayNowTextView.setTextColor(context.getResources().getColor(R.color.white));
				holder.installmentPayNowTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With oid "A100" and installment 3 this gives "A100-3", which is the id
						// sent to getPayWay.
						String id = oid + "-" + currentTime;
						if (oid != null && !oid.equals("")) {
							getPayWay(id, installmentPaymentMoney);
						} else {
							ToastUtils.showToast(context, context.getResources().getString(R.string.get_pay_info_fail));
						}
					}
				});
			} else {// 没来得及还款的分期
				holder.installmentPayNowTextView.setBackgroundResource(R.drawable.rectangle_radius_installment_gray);
				holder.installmentPayNowTextView.setText(context.getResources().getString(R.string.not_payment));
				holder.installmentPayNowTextView.setTextColor(context.getResources().getColor(R.color.installment_text_gray));
			}
		}

		return convertView;
	}

	protected void getPayWay(final String oid, final String paymoney) {
		// This request sends Constant.LOCAL_MID, while getAlipayInfo sends Constant.MID.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.LOCAL_MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PAYTYPE");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, context, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 is parsed; every other code shows the failure toast.
				if (getQiniuLiveMainTask.code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						// optString returns an empty string, not null, for a missing key; the
						// value is a comma-separated list of codes, so "2,4" shows both the Alipay
						// and WeChat rows.
						String payWayStr = jsonObject.optString("paytype");
						if (payWayStr != null) {
							String[] payWayList = payWayStr.split(",");

							showPayDialog(payWayList, oid, paymoney);
						} else {
							ToastUtils.showToast(context, context.getResources().getString(R.string.get_pay_info_fail));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(context, context.getResources().getString(R.string.get_pay_info_fail));
					}
				} else {
					ToastUtils.showToast(context, context.getResources().getString(R.string.get_pay_info_fail));
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * 显示支付对话框
	 */
	public void showPayDialog(String[] payWayList, final String oid, final String paymoney) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View customDialogView = layoutInflater.inflate(R.layout.custom_pay_dialog, null);

		// 自定义模板
		final AlertDialog payAlertDialog = new AlertDialog.Builder(contextActivity, R.style.noBorderDialog).create();
		payAlertDialog.show();
		payAlertDialog.getWindow().setContentView(customDialogView);
		Window window = payAlertDialog.getWindow();

		// 设置要显示的样式
		window.setGravity(Gravity.CENTER);

		LinearLayout goldPayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.goldPayLinearLayout);
		View goldLine = customDialogView.findViewById(R.id.goldLine);
		// The gold and offline options are hidden in every case; only the Alipay and WeChat rows
		// can be turned visible.
		goldPayLinearLayout.setVisibility(View.GONE);
		goldLine.setVisibility(View.GONE);

		final LinearLayout aliPayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.aliPayLinearLayout);
		final ImageView aliPayCheckImageView = (ImageView) customDialogView.findViewById(R.id.aliPayCheckImageView);
		View aliLine = customDialogView.findViewById(R.id.aliLine);

		final LinearLayout weixinPayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.weixinPayLinearLayout);
		final ImageView weixinPayCheckImageView = (ImageView) customDialogView.findViewById(R.id.weixinPayCheckImageView);
		View weixinLine = customDialogView.findViewById(R.id.weixinLine);

		LinearLayout offlinePayLinearLayout = (LinearLayout) customDialogView.findViewById(R.id.offlinePayLinearLayout);
		offlinePayLinearLayout.setVisibility(View.GONE);

		if (payWayList != null) {
			// Codes other than "2" and "4" are ignored, so a list holding neither leaves both rows
			// as the layout defines them.
			for (String s : payWayList) {
				if (s.equals("2")) {// 支付宝
					aliPayLinearLayout.setVisibility(View.VISIBLE);
					aliLine.setVisibility(View.VISIBLE);
				} else if (s.equals("4")) {// 微信
					weixinPayLinearLayout.setVisibility(View.VISIBLE);
					weixinLine.setVisibility(View.VISIBLE);
				}
			}
		}

		aliPayLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The check icons change, but the dialog is dismissed right after the request
				// starts, so the selection is never seen for long.
				aliPayCheckImageView.setImageResource(R.drawable.pay_checked_icon);
				weixinPayCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
				getAlipayInfo(oid, paymoney);
				payAlertDialog.dismiss();
			}
		});

		weixinPayLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				weixinPayCheckImageView.setImageResource(R.drawable.pay_checked_icon);
				aliPayCheckImageView.setImageResource(R.drawable.pay_uncheck_icon);
				// msgApi is created here and read later by sendPayReq once the prepay id arrives.
				msgApi = WXAPIFactory.createWXAPI(context, null);
				if (WXPayUtil.isWXAppInstalledAndSupported(context, msgApi)) {
					payWxin(oid);
				} else {
					ToastUtils.showToast(context, "未检测到微信，请安装微信后重试");
				}
				payAlertDialog.dismiss();
			}
		});
	}

	protected void getAlipayInfo(final String oid, final String money) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Credentials are requested with Constant.MID and request "PRIVATE" from
		// HTTP_GET_ALIPAY_INFO.
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PRIVATE");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, context, json, HttpURL.HTTP_GET_ALIPAY_INFO);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					// 获取数据成功
					String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					AlipayVo alipayVo = gson.fromJson(resultString, AlipayVo.class);
					if (alipayVo == null) {
						ToastUtils.showToast(context, context.getResources().getString(R.string.add_order_failed));
					} else {
						// Stored in static fields shared by all instances; alipay, getOrderInfo
						// and sign all read them.
						PARTNER = alipayVo.getPartner();
						SELLER = alipayVo.getSeller();
						RSA_PRIVATE = alipayVo.getPrivatekey();
						RSA_PUBLIC = alipayVo.getPublickey();

						alipay(oid, money);
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					// 生成订单失败
					ToastUtils.showToast(context, context.getResources().getString(R.string.add_order_failed));
				} else if (getQiniuLiveMainTask.code == 1002) {
					// 订单错误
					ToastUtils.showToast(context, context.getResources().getString(R.string.add_order_error));
				} else if (getQiniuLiveMainTask.code == 1003) {
					// 库存不足
					ToastUtils.showToast(context, context.getResources().getString(R.string.understock));
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * Empty until getAlipayInfo fills them, which is why alipay checks them before building an
	 * order.
	 */
	public static String PARTNER = "";
	// 商户收款账号
	public static String SELLER = "";
	// 商户私钥
	public static String RSA_PRIVATE = "";
	// 支付宝公钥
	public static String RSA_PUBLIC = "";

	/**
	 * 支付宝 支付业务
	 */
	public void alipay(final String oid, final String money) {
		// Missing credentials or notify URL open a dialog whose button finishes the host Activity.
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE) || TextUtils.isEmpty(SELLER) || TextUtils.isEmpty(NOTIFY_URL)) {
			new AlertDialog.Builder(contextActivity).setTitle("提示").setMessage("获取支付宝信息失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					contextActivity.finish();
				}
			}).show();
			return;
		}
		// 订单
		String orderInfo = getOrderInfo("支付", context.getResources().getString(R.string.app_name), money, oid);
		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(contextActivity);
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
	 * 获取SDK 版本号
	 */
	@SuppressLint("ShowToast")
	public void getSDKVersion() {
		// Shows the Alipay SDK version string in a short toast.
		PayTask payTask = new PayTask(contextActivity);
		String version = payTask.getVersion();
		Toast.makeText(context, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 原生的H5(手机网页版支付切natvie支付)
	 *
	 */
	public void h5Pay(View v) {

	}

	private static final int SDK_PAY_FLAG = 3;

	/**
	 * Created without a Looper argument, it runs messages on the looper of the thread that
	 * constructs the adapter, and both payment paths report through it.
	 */
	private Handler operateServiceHandler = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw SDK result; only the status code decides which toast
				// appears.
				PayResult payResult = new PayResult((String) msg.obj);
				// 同步返回需要验证的信息
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case 2:
				// Message 2 is posted by payWxin and carries the WeChat prepay id as its object.
				genPayReq(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * create the order info. 创建订单信息
	 */
	private String getOrderInfo(String subject, String body, String price, String oid) {
		// Builds key="value" pairs joined by '&' in a fixed order; values are inserted without
		// escaping, and this exact string is what sign() signs.
		String orderInfo = "";
		// 签约合作者身份ID
		orderInfo += "partner=" + "\"" + PARTNER + "\"";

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

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间，此处为30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 */
	@SuppressLint("SimpleDateFormat")
	private String getOutTradeNo() {
		// Ten digits of month, day and time followed by a random int, cut to 15 characters;
		// "0312142530" plus "1837410592" gives "031214253018374".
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
		// RSA-signs the order string with the private key loaded by getAlipayInfo.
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
	 * Collects the signed string and signature text from each WeChat request, appending on every
	 * payment.
	 */
	private StringBuffer wxSb = new StringBuffer();

	public void payWxin(String oid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// oid here is the installment id built in getView, such as "A100-3".
		map.put("oid", oid);
		map.put("mid", Constant.LOCAL_MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "FQWXPAY");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, context, json, HttpURL.HTTP_INSTALLMENT);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (getQiniuLiveMainTask.code == 1000) {
					// 获取数据成功
					String resultString = getQiniuLiveMainTask.result;
					Gson gson = new Gson();
					WxinPayVo wxinPayVo = gson.fromJson(resultString, WxinPayVo.class);
					// The server's WeChat app id, merchant id and key overwrite the shared
					// Constant values before the prepay id is checked; genPayReq and genAppSign
					// read them.
					Constant.MCH_ID = wxinPayVo.getMch_id();
					Constant.APP_ID = wxinPayVo.getAppid();
					Constant.API_KEY = wxinPayVo.getKey();
					// A missing or empty prepay id stops the flow with a toast instead of posting
					// to the handler.
					if (wxinPayVo.getPrepay_id() != null && !wxinPayVo.getPrepay_id().equals("")) {
						Message msg = new Message();
						msg.obj = wxinPayVo.getPrepay_id();
						msg.what = 2;
						operateServiceHandler.sendMessage(msg);
					} else {
						ToastUtils.showToast(context, context.getResources().getString(R.string.get_weixin_fail));
					}
				} else if (getQiniuLiveMainTask.code == 1001) {
					// 支付失败
					ToastUtils.showToast(context, context.getResources().getString(R.string.pay_failure2));
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	private void genPayReq(String prepay_id) {
		PayReq req = new PayReq();
		req.appId = Constant.APP_ID;
		req.partnerId = Constant.MCH_ID;
		req.prepayId = prepay_id;
		// Fixed package value that WeChat Pay expects for app payments.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = WXPayUtil.genNonceStr();
		req.timeStamp = String.valueOf(WXPayUtil.genTimeStamp());

		// Parameters are listed in ascending name order, and genAppSign joins them in list order,
		// so this order defines the signed string.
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
		// A null app id shows the failure dialog instead of sending.
		if (Constant.APP_ID == null) {
			WXPayUtil.showPayFailedDialog(context);
		} else {
			// The app is registered with the server-supplied id right before each request is sent.
			msgApi.registerApp(Constant.APP_ID);
			msgApi.sendReq(req);
		}
	}

	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		// Joins the pairs as
		// "appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=I&timestamp=T&key=K", then
		// takes the MD5 digest in upper-case hex.
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(Constant.API_KEY);

		wxSb.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = MD5Util.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		return appSign;
	}

	/**
	 * Caches one row's views in its tag so getView need not look them up again on recycled rows.
	 */
	public static class ViewHolder {
		public TextView installmentTypeTitleTextView, installmentTypeTextView, installmentPaymentDateTextView, installmentPaymentMoneyTextView, installmentServiceFeeTextView, installmentPayNowTextView;
		public View lineView;
	}

}
