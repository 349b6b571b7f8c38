package com.mx.talbetia.lord.common.util;

import java.io.UnsupportedEncodingException;

/**
 * 密码加密
 */
public class EncodeUtils {
	public static String MD5(String s) {
		try {
			return MD5Util.getMessageDigest(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
