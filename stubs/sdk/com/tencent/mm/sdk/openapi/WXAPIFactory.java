// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which no registry serves: it takes no payment.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * The API it makes acts as an installed WeChat that the user leaves without paying: sendReq of a
 * PayReq opens the app's &lt;package&gt;.wxapi.WXPayEntryActivity, and handleIntent there hands the
 * handler a BaseResp with errCode -2 (cancelled). Only a test may make it answer 0 (paid), through
 * {@link #answerPaidForTests(boolean)}; then, as WeChat's pay service does, it first posts the payment
 * notice to the notify address that the merchant's server gave for the prepay id: it reads the pay
 * service's record of the prepay order (notify_url, out_trade_no, total_fee) at ORDER_QUERY and posts
 * the notice there, both through the HTTP proxy that the system property mall.server names (unset: no
 * notice).
 */
public class WXAPIFactory {
	private static final String COMMAND = "_wxapi_command_type";
	private static final String ORDER_QUERY = "http://api.mch.weixin.qq.com/pay/orderquery";
	private static volatile boolean paid;

	private WXAPIFactory() {
	}

	/** For tests only: true makes later pay requests answer paid, false cancelled again. */
	public static void answerPaidForTests(boolean answerPaid) {
		paid = answerPaid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			// Always true in this stub, while the SDK checks that the WeChat app is on the device.
			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean isWXAppSupportAPI() {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				if (paid) {
					notifyPaid(((PayReq) req).prepayId);
				}
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(COMMAND, 5);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(COMMAND)) {
					return false;
				}
				// For a pay result the SDK hands the handler a PayResp that also carries prepayId
				// and extData. This stub passes a plain BaseResp with only errCode set.
				BaseResp resp = new BaseResp();
				resp.errCode = paid ? 0 : -2;
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** WeChat's notice of a paid prepay order: out_trade_no and total_fee (fen) in XML, posted to its notify address. */
	private static void notifyPaid(String prepayId) {
		String server = System.getProperty("mall.server");
		if (server == null || server.length() == 0) {
			return;
		}
		int colon = server.lastIndexOf(':');
		Proxy proxy = new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
		try {
			String order = post(proxy, ORDER_QUERY, "<xml><prepay_id>" + prepayId + "</prepay_id></xml>");
			String notifyUrl = field(order, "notify_url");
			if (notifyUrl.length() != 0) {
				post(proxy, notifyUrl, "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><out_trade_no>"
						+ field(order, "out_trade_no") + "</out_trade_no><total_fee>" + field(order, "total_fee") + "</total_fee></xml>");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String post(Proxy proxy, String url, String xml) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(xml.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			reply.write(buf, 0, n);
		}
		in.close();
		c.disconnect();
		return reply.toString("UTF-8");
	}

	private static String field(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
