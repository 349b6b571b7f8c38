package com.mx.talbetia.sdk.videorecord;

/**
 * 晒单上传用的用户信息：录制/选择视频的界面从夺宝记录收到cid、bid、token后存在这里，VideoActivity上传时读取
 */
public class DisplayUtil {
	public static String cid = "";
	public static String token = "";
	public static String bid = "";
}
