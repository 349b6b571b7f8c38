/*
 * Delegates MD5 hashing to MD5Util, makes a nonce by hashing a random integer from 0 to 9999, and
 * gives the current time in whole seconds since the epoch.
 */
package com.mx.talbetia.sdk.wxpay;

import com.mx.talbetia.lord.common.util.MD5Util;

import java.util.Random;

/**
 * 微信支付签名用到的随机串、时间戳和 MD5 摘要
 */
public class MD5 {
	/** 小写十六进制 MD5 */
	public static String getMessageDigest(byte[] buffer) {
		return MD5Util.getMessageDigest(buffer);
	}

	/** 32 位随机串 */
	public static String genNonceStr() {
		return getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
	}

	/** 秒级时间戳 */
	public static long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
}
