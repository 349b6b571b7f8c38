/*
 * Requests payment parameters for an order from the server and hands a signed payment request to
 * the WeChat app. toPay posts a JSON body through WXPayOidTask. On code 1000 it stores the
 * returned appid and key in Constant.APP_ID and Constant.API_KEY, then sendPayReq builds, signs
 * and sends the PayReq and posts message what 1 to the caller's handler. Any other code, a failed
 * task or a thrown exception shows a toast instead. genAppSign reads the key stored here, so that
 * store must come before sendPayReq.
 */
package com.mx.talbetia.sdk.wxpay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.obdevel.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXPay {
	private String oid;
	private Handler wxHandler ;
	private Context context;
	private String request;
	private String httpurl;
	private LinkedHashTreeMap<String, String> result_map = null;
	/**
	 * Message code sent to the caller's handler; WXPayEntryActivity's handler finishes that screen
	 * on 1.
	 */
	private static final int RQF_PAY = 1;
  public WXPay(Context context,String oid,Handler handler,String request,String httpurl){
	    this.context = context;
		this.oid = oid;
		this.wxHandler = handler;
		this.request = request;
		this.httpurl = httpurl;
}
  public void toPay(){
		try {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("oid", oid);
		
		// mid comes from Constant.LOCAL_MID when Database.MID_UNIONLIST is set, otherwise from
		// Constant.MID.
		if(Database.MID_UNIONLIST!=null){
			param.put("mid",Constant.LOCAL_MID);
		}else{
			param.put("mid",Constant.MID);	
		}
		param.put("versioncode", Constant.VERSIONCODE);
		// The body takes the form {"request": request, "param": {oid, mid, versioncode}}, with
		// request WXPAY when the result screen retries.
		HashMap<String, Object> _param = new HashMap<String, Object>();
		_param.put("request", request);
		_param.put("param", param);
		String _json = JsonHelper.toJson(_param);
		// The task gets an empty city string and a null context; its public fields code and
		// result_map are read back in onSucceed.
		final WXPayOidTask commonTask = new WXPayOidTask("", null, _json, this.httpurl);
		commonTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
			        // code separates a usable reply (1000) from a parsed reply the server rejected
			        // (1001), so it is checked before result_map is used.
			        if (commonTask.code == 1000) {
			        	result_map = commonTask.result_map;
						Constant.APP_ID = result_map.get("appid");
						Constant.API_KEY = result_map.get("key");
						sendPayReq(result_map);	
			        }else{
			        	Toast.makeText(context, context.getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT).show();
			        }
			    }

			@Override
			public void onFailed() {
					Toast.makeText(context, context.getResources().getString(R.string.call_service_failure), Toast.LENGTH_SHORT).show();
					
	    }});
		}catch (Exception e) {
		    e.printStackTrace();
		    Toast.makeText(context, context.getResources().getString(R.string.call_service_failure), Toast.LENGTH_SHORT).show();	
		}
	}
	private void sendPayReq(LinkedHashTreeMap<String, String> result_map)
	{
		// Proceeds only with a reply map and a non-empty Constant.APP_ID; the API is created and
		// registered with that id before the request is sent.
		if(result_map!=null&&!result_map.equals("") && Constant.APP_ID!=null && !Constant.APP_ID.equals("")){
		IWXAPI wXAPI = WXAPIFactory.createWXAPI(context, Constant.APP_ID);
		wXAPI.registerApp(Constant.APP_ID);
		PayReq	req = new PayReq();
		req.appId			= result_map.get("appid"); 
		// mch_id maps to partnerId and prepay_id to prepayId; package is the fixed value
		// Sign=WXPay and the timestamp is in seconds.
		req.partnerId		= result_map.get("mch_id");  
		req.prepayId		= result_map.get("prepay_id");
		req.packageValue 	= "Sign=WXPay";
		req.nonceStr		= MD5.genNonceStr();
		req.timeStamp		= String.valueOf(MD5.genTimeStamp());
		// Keys are added in ascending alphabetical order and genAppSign joins them in list order,
		// so reordering these lines changes the signature.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(signParams);
		req.extData			= "app data";
		wXAPI.sendReq(req);
		// Posted right after sendReq returns; it tells the caller the request was handed over, not
		// that the payment succeeded.
		Message message = new Message();
	    message.what = RQF_PAY;
	    wxHandler.sendMessage(message);
		}else{
			Toast.makeText(context, context.getResources().getString(R.string.orders_submitted_fail), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Joins the pairs as name=value& and appends key=API_KEY, e.g.
	 * appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=Q&timestamp=T&key=K, then
	 * upper-cases the string MD5.getMessageDigest returns for its bytes.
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
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();

		return appSign;
	}

}
