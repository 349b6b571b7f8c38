/*
 * Signs order text for Alipay with SHA1withRSA, using a PKCS8 private key given as Base64, and
 * returns the signature as Base64, or null when signing cannot be done.
 */
package com.mx.talbetia.sdk.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：SHA1withRSA，私钥为服务器下发的 Base64 PKCS8 串，结果为 Base64
 */
public class SignUtils {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/** 签名失败（私钥为空或无效）时返回 null */
	public static String sign(String content, String privateKey) {
		// A null content or a null or blank key returns null before any key parsing.
		if (content == null || privateKey == null || privateKey.trim().length() == 0) {
			return null;
		}
		try {
			// The key string is Base64-decoded into PKCS8 bytes and then turned into an RSA
			// private key.
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(spec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, whether a bad Base64 string, an invalid key or an unknown algorithm, is
			// logged and gives null.
			e.printStackTrace();
			return null;
		}
	}
}
