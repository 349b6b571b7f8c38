// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves: it takes no payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every order as cancelled by the user (resultStatus 6001). Only a test may switch it to
 * answer paid (9000), through {@link #answerPaidForTests(boolean)}; then, as Alipay does, it first
 * posts the payment notice to the order's notify_url, through the HTTP proxy that the system
 * property mall.server names (unset: no notice).
 */
public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: true makes later pay() calls answer paid, false cancelled again. */
	public static void answerPaidForTests(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Result string in the SDK's form: resultStatus={..};result={..};memo={..}. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			notifyPaid(orderInfo);
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}

	public String getVersion() {
		// A fixed text in this stub; the real PayTask returns its SDK version.
		return "stand-in";
	}

	/** Alipay's notice of a paid order: out_trade_no, total_fee and trade_status, posted as a form. */
	private static void notifyPaid(String orderInfo) {
		String server = System.getProperty("mall.server");
		if (server == null || server.length() == 0) {
			return;
		}
		try {
			String body = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
			int colon = server.lastIndexOf(':');
			Proxy proxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
			HttpURLConnection c = (HttpURLConnection) new URL(URLDecoder.decode(field(orderInfo, "notify_url"), "UTF-8"))
					.openConnection(proxy);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			c.getResponseCode();
			c.disconnect();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/** A quoted value of the order string (name="value"). */
	private static String field(String orderInfo, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
