/*
 * Checks an alias against the allowed characters and a 40-byte limit, then passes it to the
 * caller's Handler as message 1001 for the actual JPush call.
 */
package com.mx.talbetia.sdk.jpush;

import android.os.Handler;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * 极光推送别名设置：别名合法时交给调用方的 Handler（what = 1001, obj = 别名），
 * 由它在主线程调用 JPushInterface.setAliasAndTags
 */
public class SetTagAlias {
	public static final int MSG_SET_ALIAS = 1001;
	/** 字母、数字、下划线、汉字及 @!#$&*+=.| */
	private static final Pattern VALID = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static void setAlias(String alias, Handler handler) {
		// The limit counts bytes in the platform charset, not characters. On Android that charset
		// is UTF-8, so 14 Chinese characters make 42 bytes and are rejected.
		if (alias == null || !VALID.matcher(alias).matches() || alias.getBytes().length > 40) {
			Log.w("SetTagAlias", "invalid alias: " + alias);
			return;
		}
		// Null is not checked here, so the handler must be non-null for a valid alias.
		handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
	}
}
