package com.mx.talbetia.sdk.videorecord;

/**
 * The cid, token and bid of the video being recorded or chosen, kept for VideoActivity's upload
 * (the object name starts with the cid; token and bid go with the upload request). The screens
 * that start a recording are given them as extras of the same names.
 */
public class DisplayUtil {
	/**
	 * These are shared statics. Each VideoNewActivity start overwrites all three, with null when
	 * an extra is missing.
	 */
	public static String cid;
	public static String token;
	public static String bid;
}
