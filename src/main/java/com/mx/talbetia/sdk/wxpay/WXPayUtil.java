/*
 * Static helpers for WeChat payment: a check that the WeChat app is installed and supports the
 * API, nonce and timestamp generators, and a dialog for when payment information cannot be
 * fetched. Only the check keeps state, its last result in a static flag.
 */
package com.mx.talbetia.sdk.wxpay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mx.talbetia.lord.common.util.MD5Util;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.obdevel.R;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Random;

@SuppressLint("NewApi")
public class WXPayUtil {
	private static boolean sIsWXAppInstalledAndSupported = false;
	/**
	 * Both conditions must hold; when either fails a toast informs the user and false is returned.
	 */
	public static boolean isWXAppInstalledAndSupported(Context context,IWXAPI msgApi)
	{
		sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
		
		if(!sIsWXAppInstalledAndSupported)
		{
			ToastUtils.showToast(context, "微信客户端未安装，请确认");
		}
		
		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * Digests the decimal string of a random int from 0 to 9999, so at most 10000 distinct values
	 * can come out.
	 */
	public static String genNonceStr()
	{
		Random random = new Random();
		return MD5Util.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}
	

	/**
	 * Seconds since the epoch; integer division drops the milliseconds, e.g. 5999 ms gives 5.
	 */
	public static long genTimeStamp()
	{
		return System.currentTimeMillis() / 1000;
	}
	

	/**
	 * Built the same way as genNonceStr, from one of 10000 random numbers.
	 */
	public static String genOutTradNo()
	{
		Random random = new Random();
		return MD5Util.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}
	
	/**
	 * 获取微信支付信息失败提示窗口
	 */
	@SuppressLint("NewApi")
	public static void showPayFailedDialog(Context context)
	{
		// The window content is set after show(), so the inflated view replaces the dialog's
		// default layout.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.noBorderDialog).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		TextView msgTextView = (TextView) view.findViewById(R.id.msgTextView);
		TextView msgContentTextView = (TextView) view.findViewById(R.id.msgContentTextView);
		TextView confirmTextView = (TextView) view.findViewById(R.id.confirmTextView);
		TextView cancelTextView = (TextView) view.findViewById(R.id.cancelTextView);
		// Only the confirm button is visible; both buttons do nothing but dismiss the dialog.
		cancelTextView.setVisibility(View.GONE);
		// The message embeds the app_name resource.
		msgTextView.setText("获取支付信息失败，请您确认是否开通了"+context.getResources().getString(R.string.app_name)+"微信支付功能");
		confirmTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});	
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
}
