/*
 * Fetches payment parameters from the server, then builds, signs and submits a payment order
 * through PayTask. toPay() sends a "PRIVATE" request carrying the MID constant and the user id. On
 * success, the returned map fills the static PARTNER, SELLER, RSA_PRIVATE and RSA_PUBLIC fields,
 * which getNewOrderInfo and sign then read. The signed order string is passed to PayTask.pay on a
 * new thread, and the result string reaches the caller's Handler as a message with what equal to
 * RQF_PAY.
 */
package com.mx.talbetia.sdk.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.PayPrivateDataTask;
import com.mx.obdevel.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Each instance describes one order, while the static key and account fields are shared by all
 * instances and are overwritten by every successful fetch.
 */
public class Pay
{
	// 合作者身份ID
	public static String				PARTNER						= "";
	// 商户收款账号
	public static String				SELLER						= "";
	// 商户（RSA）私钥
	public static String				RSA_PRIVATE					= "";
	// RSA公钥
	public static String				RSA_PUBLIC					= "";
	
	/**
	 * Holds the map from the most recent successful fetch and stays null until onSucceed runs.
	 */
	private LinkedHashTreeMap<String, String> PAY_PRIVATE_DATA = null;
	
	private Context 					context;
	
	private Handler 					mHandler;
	
	/**
	 * The what value the caller's Handler sees on the message that carries the PayTask result
	 * string.
	 */
	private static final int 			RQF_PAY = 1;
    
    private String 						ordercode;
    private String 						subject; //标题
    private String 						body; //描述
    private String 						amount; //金额
    private String 						uid;
	private String 						notify_url; //服务器异步通知页面路径
    
    /**
     * The constructor only stores its arguments, and context must be an Activity because the pay
     * thread casts it to one.
     */
    public Pay(Context context , Handler mHandler , String ordercode , String subject, String body, String amount, String uid, String notify_url)
    {
    	this.context  = context;
    	this.mHandler = mHandler;
    	this.ordercode = ordercode;
    	this.subject = subject;
    	this.body = body;
    	this.amount = amount;
    	this.uid = uid;
		this.notify_url = notify_url;
    }

    /**
     * 获取支付参数后创建订单信息并调起支付
     * 
     */
    public void toPay()
    {    	
    	try
    	{
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("mid", Constant.MID);
			map.put("uid", uid);
			
			// The request body has the form {"request":"PRIVATE","param":{"mid":MID,"uid":uid}}.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("request", "PRIVATE");
			hashMap.put("param", map);
			String json = JsonHelper.toJson(hashMap);
			PayPrivateDataTask payPrivateDataTask = new PayPrivateDataTask("", null, null, json);
			payPrivateDataTask.execute(new TaskCallback()
			{
				@Override
				public void onSucceed()
				{
					PAY_PRIVATE_DATA = payPrivateDataTask.PAY_PRIVATE_DATA;
					
					PARTNER     = PAY_PRIVATE_DATA.get("partner");
					SELLER      = PAY_PRIVATE_DATA.get("seller");
					RSA_PRIVATE = PAY_PRIVATE_DATA.get("privatekey");
					RSA_PUBLIC  = PAY_PRIVATE_DATA.get("publickey");

					// The subject is cut to 10 characters and the body to 15, after whitespace and
					// symbols are stripped.
					String orderInfo = getNewOrderInfo(ordercode,getStringRemoveSymbols(subject,10), getStringRemoveSymbols( body ,15),  amount, notify_url);

			        String sign = sign(orderInfo);
			        try 
			        {
			            // The signature is URL-encoded so it fits inside the quoted sign value. If
			            // encoding throws, the raw signature is used.
			            sign = URLEncoder.encode(sign, "UTF-8");
			        } 
			        catch (final UnsupportedEncodingException e) 
			        {
			            e.printStackTrace();
			        }

			        // For example, this yields
			        // partner="…"&…&return_url="m.alipay.com"&sign="…"&sign_type="RSA".
			        String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
			        
			        Runnable payRunnable = new Runnable() 
					{
						@Override
						public void run()
						{
							// PayTask.pay runs on the new thread started below, so toPay's caller
							// does not wait for it.
							PayTask alipay = new PayTask((Activity) context);
							String result = alipay.pay(payInfo ,true);

							Message msg = new Message();
							msg.what = RQF_PAY;
							msg.obj = result;
							// The Handler handles the result on its own thread, and it receives
							// the raw result string as msg.obj.
							mHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}

				@Override
				public void onFailed()
				{
				}
			});
    	} 
    	catch (final Exception ex)
    	{
    		ex.printStackTrace();
    		// Errors thrown while toPay builds and starts the request show the
    		// call_service_failure toast.
    		Toast.makeText(this.context, this.context.getResources().getString(R.string.call_service_failure),Toast.LENGTH_SHORT).show();
    	}
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    private String getNewOrderInfo(String ordercode, String subject, String body, String price, String notify_url)
    {
        // Builds key="value" pairs joined by &. Each append closes the previous value's quote
        // before opening the next one, and the final append closes the last.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"" + PARTNER);
        sb.append("\"&seller_id=\"" + SELLER);
        sb.append("\"&out_trade_no=\"" + ordercode);
        sb.append("\"&subject=\"" + subject);
        sb.append("\"&body=\"" + body);
        sb.append("\"&total_fee=\"" + price);
	    sb.append("\"&notify_url=\"");
	    // Only notify_url is URL-encoded here, using the single-argument URLEncoder.encode, which
	    // applies the platform default charset.
	    sb.append(URLEncoder.encode(notify_url));
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&payment_type=\"1");
        sb.append("\"&_input_charset=\"UTF-8");
        sb.append("\"&it_b_pay=\"30m");
        sb.append("\"&return_url=\"m.alipay.com");
		sb.append("\"");

        return new String(sb);
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    public String sign(String content)
    {
        // Signs with the static RSA_PRIVATE, so it yields a usable signature only after a
        // successful fetch has set that key.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType()
    {
        return "sign_type=\"RSA\"";
    }
    
    /**
     * 去掉字符串的所有符号.剪切字符串的长度.
     * 
     * @param src 原始字符串
     * @param length 剪切长度
     */
	private String getStringRemoveSymbols(String src,int length)
	{
		// The \s pattern already removes all whitespace, including inner spaces, newlines,
		// carriage returns and tabs. For example, "Gold Coin Pack (x10)!" becomes
		// "GoldCoinPack(x10)!" at this step, and a null src throws a NullPointerException.
		String result = src.trim().replaceAll("\\s", "").replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
		
		result = result.replaceAll("\\/", ""); // 斜线符号
		result = result.replaceAll("\\@", ""); // @
		result = result.replaceAll("\\&", ""); // &
		result = result.replaceAll("\\%", ""); // %
		result = result.replaceAll("\\*", ""); // *
		result = result.replaceAll("\\^", ""); // ^
		result = result.replaceAll("\\$", ""); // $
		result = result.replaceAll("\\#", ""); // #
		result = result.replaceAll("\\!", ""); // !
		result = result.replaceAll("\\(", ""); // (
		result = result.replaceAll("\\)", ""); // )
		
		// Continuing the example, "GoldCoinPackx10" has 15 characters, so with a length of 10 it
		// is cut to "GoldCoinPa". A shorter string is returned whole.
		if (result.length() >= length)
		{
			result = result.substring(0, length);
		}
		
		return result;
	}
}
