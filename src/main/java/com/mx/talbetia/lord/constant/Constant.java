/*
 * Holds app-wide static settings: the fixed local mall id, the mall and shop currently in use,
 * payment identifiers that start empty, and change flags that screens read and reset to decide
 * whether to reload.
 */
package com.mx.talbetia.lord.constant;

/**
 * 常量
 */
public class Constant {
	// 本应用的商城ID
	public static final String LOCAL_MID = "1";
	// 当前商店ID号
	public static String MID = LOCAL_MID;
	// 当前打开的店铺ID
	public static String UID = "";
	// 联盟商城ID
	public static String SuGooMid = "";
	public static final String VERSIONCODE = "1";
	public static final String ID = "1";
	// appid
	public static String APP_ID = "";
	// 商户号
	public static String MCH_ID = "";
	public static String API_KEY = "";

	/**
	 * FragmentCategory sets IS_CATEGORY_CHANGED to true when a load starts and back to false on
	 * failure; while true, it skips reloading.
	 */
	public static boolean IS_BRAND_CHANGED = false;
	public static boolean IS_PANIC_BUYING_CHANGED = false;
	public static boolean IS_CATEGORY_CHANGED = false;
	public static boolean IS_FRAGMENT_HOME_SHOP_CHILD_CHANGED = false;
}
