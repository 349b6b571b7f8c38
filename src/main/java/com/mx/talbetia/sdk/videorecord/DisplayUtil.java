package com.mx.talbetia.sdk.videorecord;

/**
 * 晒单时要带上的用户和夺宝信息 (由 VideoNewActivity / SelectorActivity 存入，VideoActivity 读取)
 */
public class DisplayUtil {
	public static String cid, token, bid;
}
