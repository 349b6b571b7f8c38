/*
 * Process-wide static store shared between screens: the logged-in user, location, current order,
 * the activity in front, and lists and maps from server responses. Most collection fields start
 * null, so readers must check them before use; the two checked-state maps start empty instead.
 */
package com.mx.talbetia.lord.constant;

import android.app.Activity;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全局数据
 */
public class Database {
	// 发布版不打日志
	public static boolean isProduct = false;
	// 传给任务时显示无背景的加载框
	public static final String SHOW_PROGRESS_BAR = "show";
	// VIP 等级图标地址前缀
	public static final String VIP_LEVEL_LOGO = "http://img.mall.example/vip/";
	public static String LANGUAGE = null;

	/**
	 * Set by BaseActivity in onCreate and onResume, so it refers to the activity most recently
	 * created or resumed; it is a strong static reference and outlives that activity until
	 * overwritten.
	 */
	public static Activity currentActivity = null;

	// 登录用户
	public static LinkedHashTreeMap<String, String> USER_MAP = null;
	public static String QMJF = "";
	public static String IS_JPUSH = "";
	public static String ISWX_PAY = "";
	public static String WX_APP_ID = "";
	public static String WX_APP_SECRETS = "";
	public static String MYLOG = "";
	/**
	 * LONGITUDE and LATITUDE are sent as "lng" and "lat" with every latest-goods request; they
	 * stay empty strings until something assigns them.
	 */
	public static String LONGITUDE = "";
	public static String LATITUDE = "";
	public static String STR_AREA = "";
	public static String CURRENT_MALL_NAME = "";

	public static String CURRENT_ORDER_CODE = "";
	public static String CURRENT_ORDER_GOODSNAME = "";
	public static String CURRENT_ORDER_ID = "";
	public static String CURRENT_ORDER_SUM = "";

	public static LinkedHashTreeMap<String, String> ADDRESS_MAP2 = null;
	/**
	 * The home page customer-service button reads "phone" and "address" from this map; while it is
	 * null, that button does nothing.
	 */
	public static LinkedHashTreeMap<String, String> MALL_SERVICE_MAP = null;
	public static LinkedHashTreeMap<String, String> SERVICE_MAP = null;
	public static LinkedHashTreeMap<String, Object> GOODS_INFO = null;
	public static ArrayList<String> GOODS_PIC_LIST = null;
	public static List<String> SEARCH_VAULE = null;
	public static Object latestGoodsList = null;

	/**
	 * Both nested maps are created here rather than left null, so they can be used without a null
	 * check until someone reassigns them.
	 */
	public static HashMap<String, HashMap<String, Boolean>> MALL_isCheckedMap = new HashMap<String, HashMap<String, Boolean>>();
	public static HashMap<String, HashMap<String, String>> MALL_isCheckedMapID = new HashMap<String, HashMap<String, String>>();

	/**
	 * These lists start null; code that reads them must handle the not-yet-loaded case.
	 */
	public static ArrayList<LinkedHashTreeMap<String, String>> BUSINESS_LIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> MALL_SHOPCAR_LIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> MID_SHOWLIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> MID_UNIONLIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> allgoods_list = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> NewProductList = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> product_list = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> listof_data = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> SEARCH_LIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> storeList = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> snapUpList = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> PB_GOODS_LIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> IR_GOODS_LIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> UniversalService_LIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> GameIntegral_LIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> GameRanking_LIST = null;
	public static ArrayList<LinkedHashTreeMap<String, Object>> GameRound_LIST = null;
}
