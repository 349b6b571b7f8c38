/*
 * Runs Pay.toPay against the test server and checks the PayResult built from the string a
 * main-looper Handler receives. PayTask.answerPaidForTests switches between an unpaid and a paid
 * answer, and the @After resets it to unpaid after each test.
 */
package com.mx.talbetia.sdk.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.mx.talbetia.MallTestSupport;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pay.toPay asks the server for the Alipay keys (PRIVATE), signs the order and hands it to the stand-in PayTask. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@After
	public void unpaidAgain() {
		PayTask.answerPaidForTests(false);
	}

	private static PayResult pay(String ordercode) {
		// Starts the test server, builds a bare activity and records msg.obj from the Handler; the
		// string is parsed once it arrives.
		MallTestSupport.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] raw = new String[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				raw[0] = (String) msg.obj;
			}
		};
		new Pay(activity, handler, ordercode, "测试 商品", "一件商品", "0.01", "1", "http://api.shop.example/notify").toPay();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return raw[0] != null;
			}
		});
		return new PayResult(raw[0]);
	}

	@Test
	public void payThroughTheServerEndsUnpaid() {
		PayResult result = pay("201600001");
		// An unpaid answer carries status 6001 and an empty result string.
		assertEquals("6001", result.getResultStatus());
		assertEquals("", result.getResult());
	}

	@Test
	public void payEndsPaidWhenTheTestSaysSoWithAnOrderSignedByTheServersKey() throws Exception {
		PayTask.answerPaidForTests(true);
		PayResult result = pay("201600002");
		assertEquals("9000", result.getResultStatus());
		String signed = result.getResult();
		assertTrue(signed, signed.contains("out_trade_no=\"201600002\"") && signed.endsWith("&success=\"true\""));

		// The signature is the quoted value after the &sign=" marker; at + 7 skips that
		// 7-character marker, and the signed content is everything before at.
		int at = signed.indexOf("&sign=\"");
		String sign = URLDecoder.decode(signed.substring(at + 7, signed.indexOf('"', at + 7)), "UTF-8");
		Signature verifier = Signature.getInstance("SHA1WithRSA");
		// A check with SHA1WithRSA and Pay.RSA_PUBLIC over those UTF-8 bytes succeeds only if the
		// order was signed with the matching private key from the server.
		verifier.initVerify(KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(Pay.RSA_PUBLIC, Base64.DEFAULT))));
		verifier.update(signed.substring(0, at).getBytes("UTF-8"));
		assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
	}
}
