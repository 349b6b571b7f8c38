/*
 * Holds the endpoint URLs the app calls, as public static fields spread over several hosts. The
 * fields are not final, so any code can reassign one at runtime, and every later reader sees the
 * new value. HttpRequest posts most of its operations to HTTP_LOGIN and its news request to
 * HTTP_LOGIN25. Fields that end in a key segment such as uid/ or gid/ are left ready for that
 * value to be appended.
 */
package com.mx.talbetia.lord.net.http;

public class HttpURL {
	
	public static String HTTP_VIP = "http://api.shop.example/index.php/mall/vip/index";
	
	// 积分赚
	public static String HTTP_JIFEN = "http://api.shop.example/index.php/mall/qmjifen/index";

	// 登录接口
	public static String HTTP_LOGIN = "http://api.shop.example/index.php/Mall/Malluser/index";

	// 生成推荐码接口
	public static String HTTP_LOGIN2 = "http://203.0.113.10/bmw.php/User/index";

	// 获取用户中心数据
	public static String HTTP_LOGIN3 = "http://203.0.113.10/bmw.php/Uc/index";

	// 获取所有积分数据
	public static String HTTP_LOGIN4 = "http://203.0.113.10/bmw.php/Jifen/index/";

	/**
	 * Ends in uid/, so a user id is appended to form the detail URL for a prize-draw item.
	 */
	public static String HTTP_LOGIN10 = "http://api.shop.example/index.php/Mall/MallGoodsDetail/index/uid/"; // 金额抽奖商品详情

	// 积分商城
	public static String HTTP_MALL = "http://api.shop.example/index.php/mall/mall/index";
	// 金额抽奖订单
	public static String HTTP_LOGIN6 = "http://api.shop.example/index.php/Mall/mallder/index";
	// 生成二维码
	public static String HTTP_LOGIN12 = "http://vip.qrcode.example/index2.php/Open/twoCode/type/s/uid/";
	// 积分商城商品的分享
	public static String HTTP_LOGIN16 = "http://api.shop.example/index.php/Mall/MallGoodsDetail/share/gid/";

	/**
	 * The trailing slash lets further path segments be appended directly.
	 */
	public static String HTTP_LOGIN7 = "http://api.shop.example/index.php/mall/logistics/index/"; // 物流接口

	public static String HTTP_LOGIN13 = "http://api.shop.example/index.php/mall/MallCart/index/"; // 我的订单

	// 获取购物车的商品的订单：
	public static String HTTP_LOGIN14 = "http://api.shop.example/index.php/mall/mallOrder/index/";

	// 精彩活动
	public static String HTTP_LOGIN15 = "http://api.shop.example/index.php/mall/mabout/index/";

	// 微信支付
	public static String HTTP_WXPAY = "http://api.shop.example/index.php/Mall/Wxpay/index";

	// 一元购
	public static String HTTP_ONEYUAN = "http://api.shop.example/index.php/mall/monebuy/index";

	public static String HTTP_SUNORDER = "http://api.shop.example/index.php/mall/monesun/index";

	// 获取用户信息
	public static String HTTP_LOGIN22 = "http://api.shop.example/index.php/mall/userlogo/index/";

	// 一元购物未付款订单提交
	public static String HTTP_LOGIN17 = "http://api.shop.example/index.php/mall/monepay/index";

	// 购买一元购资格 在支付宝支付
	public static String HTTP_LOGIN18 = "http://api.shop.example/index.php/mall/monebuy/alipay";

	// 金额抽奖未付款订单提交
	public static String HTTP_LOGIN20 = "http://api.shop.example/index.php/mall/monebuy/recalipay";

	// 进入一元购时的接口
	public static String HTTP_LOGIN21 = "http://api.shop.example/index.php/Mall/Mallder/mall";

	/**
	 * Target of HttpRequest.getNewsRecommend, which posts NEWINFO here instead of to HTTP_LOGIN.
	 */
	public static String HTTP_LOGIN25 = "http://api.shop.example/index.php/mall/news/index";


	public static String HTTP_LOGIN26 = "http://api.shop.example/index.php/mall/jump/index/";

	public static String HTTP_LOGIN27 = "http://api.shop.example/index.php/mall/games/index/";

	public static String HTTP_LOGIN28 = "http://api.shop.example/index.php/mall/moneypay/index/";

	public static String HTTP_LOGIN_FUNCTION = "http://api.shop.example/index.php/mall/function/index/";
	public static String HTTP_INSTALLMENT = "http://api.shop.example/index.php/mall/Devide/index";

	// 分期购立即支付链接
	public static String HTTP_GET_ALIPAY_INFO = "http://203.0.113.20/index.php/mall/mallOrder/index/";

	//支付完成URL连接
	public static String HTTP_ALIPAY_NOTIFY_URL ="http://203.0.113.20/index.php/mall/Devide/fenqiAlipay";

}
