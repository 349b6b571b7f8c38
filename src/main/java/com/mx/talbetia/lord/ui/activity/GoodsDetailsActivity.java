/*
 * Shows one product's detail screen and handles its cart, buy, collection, share and shop actions.
 * onCreate reads the product id, an optional attribute id and a source tag from the launching
 * Intent, wires the views, and sends a GINFO request. The reply fills the picture pager, prices,
 * stock, countdown, warranty, attribute row and share text, and then starts BUSINESS and
 * SHOPINMALL requests whose codes set the IsBusiness and IsInMall flags checked by the cart and
 * buy buttons. The source tag ("vip", "integration" or anything else) changes request parameters,
 * visible price fields, button state and the cart type. Picking an attribute in the popup posts
 * message 1 to the Handler, which reloads the details with that attribute id.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.LogUtil;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetBusinessTask;
import com.mx.talbetia.lord.network.task.GetInMallTask;
import com.mx.talbetia.lord.network.task.collectionTask.AddCollectionTask;
import com.mx.talbetia.lord.network.task.orderTask.GetGoodsDetailsListTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.ui.dialog.SelectPicPopupWindow;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.MyCountdown;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页主商品详情
 */

public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Root layout of the screen. It is cast to ViewGroup and given to each network task, and the
	 * attribute popup is anchored to it.
	 */
	private View goods_details_lay;// 商品详情接收数据的容器
	private RelativeLayout left_return_btn, right_share_btn;//左上角返回容器       右上角分享容器
	private RelativeLayout kefuButton, collection,addto_cart, buy_btn;//客服  收藏  加入购物车  立即购买
	private TextView the_title;//头部标题
	
	// 下面的是商品中详情用的
	private ViewPager adViewPager;
	/**
	 * Replaced by initPageAdapter on every successful detail reply, so a reload rebuilds every
	 * page from the new picture list.
	 */
	private AdPageAdapter adapter;
	private TextView name, price, send_integral, amount,
			saled, original_price, integral_price,warranty_date,info,
			shop_attributes,attr_line;// 商品名称   现在价格    可送积分   商品数量 已售东西的数量
	private RelativeLayout send_integral_title,the_integral_price,warranty_in;//可送积分  兑换价格布局
	private ImageView store_log;// 店铺logo
	private TextView store_name, graphic_details;// 店铺名称      图文详情点击事件
	private WebView webview;
	private RelativeLayout shop_business_lay,shop_isinmall_lay,shop_attributes_lay;//店铺状态布局   是否营业   非商城  属性布局
	
	private LinearLayout start_early_time;//定时商品
	private TextView start_early_day,start_early_hour,start_early_minute,start_early_second;//定时商品
	/**
	 * Created only when the reply has hd equal to "Y" and a non-empty lefttime. It is cancelled on
	 * the back button and in onDestroy.
	 */
	private MyCountdown count = null;//定时商品倒数

	private ImageView sold_labels;//售罄图片
	
	/**
	 * Receives message 1 from the attribute popup. Built in init(), which runs from onCreate on
	 * the main thread, so handleMessage also runs on that thread.
	 */
	private Handler handler;
	private SelectPicPopupWindow menuWindow;
	/**
	 * One indicator dot per pager page, sized from pageViews in initCirclePoint.
	 * AdPageChangeListener indexes into it by page position.
	 */
	private ImageView[] imageViews;// 装小白点的数组
	private ImageView imageView2;// 小白点
	private List<View> pageViews = null;// 下方滑动栏加载的数据
	/**
	 * fprice is parsed from "price" and now_price from "dprice". Either stays at its last value, 0
	 * at first, when its key is missing or empty.
	 */
	private float fprice = 0, now_price = 0,qmjifen = 0;// 原价，现价,全民积分获取的积分
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 保留到小数点后2位
	private String gid;
	private String from;// 用于判断跳到此界面的来源
	private LinkedHashTreeMap<String, Object> goodsDetailsList = null;

	private ArrayList<String> pictureList = null;// 下方滑动栏图片地址

	private String shopphone = "";// 店铺的电话号码
	private String shopaddress = "";// 店铺的地址

	private String mShareContent = "";// 分享 的内容
	private String mSharePicurl = "";// 分享的图片的地址
	private String mShareUrl = "";// 分享页面的地址

	/**
	 * Price checked by the cart and buy buttons and written into the share text. It is now_price
	 * when both prices are non-zero, otherwise fprice. Example: price "12.5" with dprice "9.9"
	 * gives 9.9; with dprice missing it gives 12.5.
	 */
	private float shopping_cart_price = 0;// 加入购物车的 价格
	/**
	 * Parsed from "amount". It stays 0 when the key is missing, and cart and buy then show the
	 * stock toast instead of acting.
	 */
	private float amount_num = 0;// 商品的数量
	/**
	 * Starts as the "pid" extra and is sent as pid. Each reply that carries a proM id overwrites
	 * it, and that id then goes to cart, collection and the popup.
	 */
	private String selected_attributes = "";// 选中的属性id
	private ArrayList<LinkedHashTreeMap<String, String>> attributesLIST = null;//获取的属性列表
	/**
	 * Cart, buy and collection act only when this is true. Otherwise the first tap sets it to true
	 * and opens the attribute popup instead. It is also set to true when the reply has no "pro"
	 * list, because there is nothing to choose.
	 */
	private boolean attribute_bool = false;//属性是否为是选中状态，true表示有属性，false表示还未选属性
	/**
	 * Set to true only by isbusiness when its reply code is 1001. When true, cart and buy show the
	 * closing-time toast.
	 */
	private boolean IsBusiness = false;//是否营业，true表示休息，false表示营业
	/**
	 * Starts true, so cart and buy are allowed until the SHOPINMALL reply arrives. Isinmall sets
	 * it from the reply code.
	 */
	private boolean IsInMall = true;//是否来了，true表示来了，false表示没来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details_lay);
		// Clears the shared product cache so nothing from a product shown earlier stays there
		// while this one loads.
		Database.GOODS_INFO = null;
		Database.GOODS_PIC_LIST = null;
		final Intent intent = getIntent();
		// The Intent must carry extras with "gid", because getExtras() is dereferenced directly.
		gid = (String) intent.getExtras().get("gid");
		selected_attributes = intent.getStringExtra("pid");
		// 'from' must be present. init() and later code call equals() on it with no null check.
		from = intent.getStringExtra("from");
		init();
		// First load passes choice false, so the attribute row shows the generic prompt and not a
		// chosen value.
		GoodsDetailsList((ViewGroup) goods_details_lay, gid, false,selected_attributes,false);
	}

	/**
	 * Looks up every view, registers this activity as click listener, builds the attribute Handler
	 * and applies the source-dependent button state. It must run before GoodsDetailsList, whose
	 * reply callback writes into these fields.
	 */
	private void init() {
		goods_details_lay = findViewById(R.id.goods_details_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		right_share_btn = (RelativeLayout) findViewById(R.id.right_share_btn);
		right_share_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(this.getResources().getString(R.string.goods_details));;

		adViewPager = (ViewPager) findViewById(R.id.viewpager2);
		name = (TextView) findViewById(R.id.detail_goods_name);
		price = (TextView) findViewById(R.id.detail_price);
		send_integral_title = (RelativeLayout) findViewById(R.id.send_integral_title);
		send_integral = (TextView) findViewById(R.id.detail_send_integral);
		the_integral_price = (RelativeLayout) findViewById(R.id.the_integral_price);
		integral_price = (TextView) findViewById(R.id.integral_price);
		original_price = (TextView) findViewById(R.id.original_price);
		saled = (TextView) findViewById(R.id.detail_saled);
		amount = (TextView) findViewById(R.id.detail_amount);

		store_log = (ImageView) findViewById(R.id.store_log);
		store_name = (TextView) findViewById(R.id.store_name);

		warranty_in = (RelativeLayout) findViewById(R.id.warranty_in);
		warranty_date = (TextView) findViewById(R.id.warranty_date);
		info = (TextView) findViewById(R.id.detail_info);

		
		start_early_time = (LinearLayout) findViewById(R.id.start_early_time);
		start_early_day = (TextView) findViewById(R.id.start_early_day);
		start_early_hour = (TextView) findViewById(R.id.start_early_hour);
		start_early_minute = (TextView) findViewById(R.id.start_early_minute);
		start_early_second = (TextView) findViewById(R.id.start_early_second);

		shop_business_lay = (RelativeLayout) findViewById(R.id.shop_business_lay);
		shop_isinmall_lay = (RelativeLayout) findViewById(R.id.shop_isinmall_lay);
		shop_attributes_lay = (RelativeLayout) findViewById(R.id.shop_attributes_lay);
		shop_attributes = (TextView) findViewById(R.id.shop_attributes);
		attr_line = (TextView) findViewById(R.id.attr_line);
		graphic_details = (TextView) findViewById(R.id.graphic_details);

		kefuButton = (RelativeLayout) findViewById(R.id.kefu);
		collection = (RelativeLayout) findViewById(R.id.collection);
		addto_cart = (RelativeLayout) findViewById(R.id.addto_cart);
		buy_btn = (RelativeLayout) findViewById(R.id.buy);
		
		sold_labels = (ImageView) findViewById(R.id.sold_labels);

		left_return_btn.setOnClickListener(this);
		right_share_btn.setOnClickListener(this);
		store_name.setOnClickListener(this);
		graphic_details.setOnClickListener(this);
		kefuButton.setOnClickListener(this);
		collection.setOnClickListener(this);
		addto_cart.setOnClickListener(this);
		buy_btn.setOnClickListener(this);
		shop_attributes.setOnClickListener(this);
		
		// Message 1 means an attribute was chosen; other values are ignored. Exceptions are caught
		// and printed, so a malformed message does not end the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 1:// 属性选择完成
						attribute_bool = true;
						// The popup sends the chosen attribute id under the key "gid".
						String pid = msg.getData().getString("gid");
						shop_attributes.setText(getResources().getString(R.string.the_selected_attributes)+gid);
						// With an empty or missing id only the flag and the label change, and no
						// new request is sent.
						if(pid!=null&&!pid.equals("")){
							// The shared cache is reset before reloading with the chosen
							// attribute; the data already shown stays in goodsDetailsList.
							Database.GOODS_INFO = null;
							Database.GOODS_PIC_LIST = null;
							// choice is true here, so the reply writes the chosen proM value into
							// the attribute row.
							GoodsDetailsList((ViewGroup) goods_details_lay,gid, false,pid,true);
						}
						break;
					default:
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		
		// There are four branches: vip or integration, each split by whether Constant.LOCAL_MID
		// equals Constant.MID. When they match, buy and cart are enabled with coloured
		// backgrounds; otherwise both are disabled and greyed. All four hide collection and the
		// original price. Any other source keeps the layout defaults.
		if (from.equals("vip")&&Constant.LOCAL_MID.equals(Constant.MID)) {// vip引入
			collection.setVisibility(View.INVISIBLE);
			original_price.setVisibility(View.GONE);
			buy_btn.setEnabled(true);buy_btn.setBackgroundColor( getResources().getColor(R.color.font_little_red_color));
			addto_cart.setEnabled(true);addto_cart.setBackgroundColor(getResources().getColor(R.color.light_yellow_background));
		}else if (from.equals("vip")) {
			collection.setVisibility(View.INVISIBLE);
			original_price.setVisibility(View.GONE);
			buy_btn.setEnabled(false);buy_btn.setBackgroundColor( 0xFFDBDBDB);
			addto_cart.setEnabled(false);addto_cart.setBackgroundColor(0x99DBDBDB);
		}else if (from.equals("integration")&&Constant.LOCAL_MID.equals(Constant.MID)) {// 全民积分引入
			collection.setVisibility(View.INVISIBLE);
			original_price.setVisibility(View.GONE);
			buy_btn.setEnabled(true);buy_btn.setBackgroundColor( getResources().getColor(R.color.font_little_red_color));
			addto_cart.setEnabled(true);addto_cart.setBackgroundColor(getResources().getColor(R.color.light_yellow_background));
		}else if (from.equals("integration")) {// 全民积分引入
			collection.setVisibility(View.INVISIBLE);
			original_price.setVisibility(View.GONE);
			buy_btn.setEnabled(false);buy_btn.setBackgroundColor( 0xFFDBDBDB);
			addto_cart.setEnabled(false);addto_cart.setBackgroundColor(0x99DBDBDB);
		}
		
	}

	// 加载webview，加载详情图片
	@SuppressLint("SetJavaScriptEnabled")
	private void loadweb(String uid, String id) {
		// Loads the page built from HttpURL.HTTP_LOGIN10 + uid + "/id/" + id into the embedded
		// WebView with JavaScript enabled. It is called only from the detail reply, and only when
		// uid is non-empty.
		webview = (WebView) findViewById(R.id.gd_webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(HttpURL.HTTP_LOGIN10 + uid + "/id/" + id);
		webview.setWebViewClient(new WebViewClient() {
			// Loads every link in the same WebView and returns true, so navigation never leaves
			// this screen.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 加载商品详情数据
	 * 
	 * @param view
	 *            刷新view
	 * @param isrefresh
	 *            是否为，刷新view
	 */
	public void GoodsDetailsList(final ViewGroup view, String gid,boolean isrefresh,String pid,boolean choice) {
		// Builds the GINFO request. gid and pid are always sent. vip adds vip_level and token from
		// Database.USER_MAP, integration adds isjf=1, and mid is always added. The map is wrapped
		// as {"request", "param"} and serialised with JsonHelper.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gid", gid);
		map.put("pid", pid);
		if (from.equals("vip")) {
			// Database.USER_MAP is dereferenced without a null check, so a vip caller needs the
			// user map loaded.
			map.put("vip_level", Database.USER_MAP.get("vip_level"));
			map.put("token", Database.USER_MAP.get("token"));
		} else if (from.equals("integration")) {
			map.put("isjf", "1");
		}
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "GINFO");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		LogUtil.showInfoLog("resultString", "map 商品详情== " + gid);
		// The result is read back from the task's public code and goodsDetailsList fields inside
		// the callback.
		final GetGoodsDetailsListTask getGoodsDetailsListTask = new GetGoodsDetailsListTask(
				"", GoodsDetailsActivity.this, view, json);
		getGoodsDetailsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Only code 1000 with a non-empty map updates the screen. Any other result that
				// reaches onSucceed leaves the previous content in place and shows nothing.
				if (getGoodsDetailsListTask.code == 1000&& getGoodsDetailsListTask.goodsDetailsList != null&& getGoodsDetailsListTask.goodsDetailsList.size() != 0) {
					goodsDetailsList = getGoodsDetailsListTask.goodsDetailsList;
					
					if (goodsDetailsList != null&& goodsDetailsList.size() != 0) {
						// "picture" is cast to ArrayList<String>. A value of another type throws
						// ClassCastException here.
						pictureList = (ArrayList<String>) goodsDetailsList.get("picture");
					}
					
					// The reply is also stored globally; the Handler above resets these
					// references before reloading.
					Database.GOODS_INFO =  getGoodsDetailsListTask.goodsDetailsList;
					Database.GOODS_PIC_LIST =  pictureList;
					// 图片的滚动图设置
					initPageAdapter();
					initCirclePoint();
					adViewPager.setAdapter(adapter);
					adViewPager.setOnPageChangeListener(new AdPageChangeListener());

					//加载详情图片
					if (Database.GOODS_INFO!=null&&Database.GOODS_INFO.get("uid") != null&& !Database.GOODS_INFO.get("uid").equals("")) {
						loadweb(Database.GOODS_INFO.get("uid").toString(), gid);
					}
					
					//商品名称
					if (goodsDetailsList != null&& goodsDetailsList.get("name") != null&& !goodsDetailsList.get("name").equals("")) {
						name.setText(getGoodsDetailsListTask.goodsDetailsList.get("name").toString());
					}

					if (goodsDetailsList != null&& goodsDetailsList.get("price") != null&& !goodsDetailsList.get("price").equals("")) {
						// Float.parseFloat throws NumberFormatException on non-numeric text, and
						// there is no catch around this callback.
						fprice = Float.parseFloat(goodsDetailsList.get("price").toString());
					}
					
					if (goodsDetailsList != null&& goodsDetailsList.get("dprice") != null&& !goodsDetailsList.get("dprice").equals("")) {
						now_price = Float.parseFloat(goodsDetailsList.get("dprice").toString());
					}
					
					// Discount case. Example: price 12.5 and dprice 9.9 shows the currency symbol
					// plus "9.90" as price and a struck-through "12.50" as the original. If either
					// value is 0, only fprice is shown and the original price is hidden.
					if (now_price != 0 && fprice != 0) {
						shopping_cart_price = now_price;
						// 设置商品的 的现价
						price.setText(getResources().getString(R.string.currency_symbol)
										+ decimalFormat.format(now_price));
						
						if(from.equals("vip")){
							original_price.setVisibility(View.GONE);
						}else{
							original_price.setVisibility(View.VISIBLE);
						}
						
						// 设置商品的原价格
						original_price.setText(getResources().getString(R.string.the_original_price)
										+ getResources	()
										.getString(R.string.currency_symbol) + decimalFormat.format(fprice));
						// setFlags replaces every existing paint flag on that TextView with
						// strike-through alone.
						original_price.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);
						
					} else {
						original_price.setVisibility(View.GONE);
						shopping_cart_price = fprice;
						// 设置商品的原价格
						price.setText(getResources().getString(R.string.currency_symbol)	+ decimalFormat.format(fprice));
					}
					
					// 设置商品可折换的积分
					if (from.equals("integration")) {// 全民积分引入
						
						if (Database.GOODS_INFO!=null&& Database.GOODS_INFO.get("qmjifen") != null&& !Database.GOODS_INFO.get("qmjifen").equals("")) {
							// Cast to String. A reply holding a number here would throw
							// ClassCastException.
							String point = (String) Database.GOODS_INFO.get("qmjifen");
							if (point != null && !point.equals("")) {
								try {
									int pointInteger = Integer.valueOf(point);
									int pointIntegerAbs = Math.abs(pointInteger);
									if (pointInteger >= 0) {
										send_integral.setText(""+pointIntegerAbs);
										the_integral_price.setVisibility( View.GONE);
										send_integral_title.setVisibility(View.VISIBLE);
									} else {
										integral_price.setText(""+ pointIntegerAbs);
										send_integral_title.setVisibility(View.GONE);
										the_integral_price.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									send_integral_title.setVisibility(View.GONE);
									the_integral_price.setVisibility(View.GONE);
								}

							} else {
								send_integral_title.setVisibility(View.GONE);
								the_integral_price.setVisibility(View.GONE);
							}

						} else {
							send_integral_title.setVisibility(View.GONE);
							the_integral_price.setVisibility(View.GONE);
						}
						
						// Stock is read the same way on both paths. When the key is missing,
						// amount_num keeps its earlier value.
						if (goodsDetailsList != null&& goodsDetailsList.get("amount") != null&& !goodsDetailsList.get("amount").equals("")&& goodsDetailsList.get("amount").toString().length() != 0) {
							amount_num = Float.parseFloat(goodsDetailsList.get("amount").toString());
							amount.setText(goodsDetailsList.get("amount").toString());
						}
						
					} else {
						// Other sources hide both point rows. A zero cart price shows
						// sold_labels2, and a missing amount shows "0" with sold_labels. When both
						// apply, the second setImageDrawable wins. Only the backgrounds turn grey;
						// the taps still reach onClick, which does its own checks.
						the_integral_price.setVisibility(View.GONE);
						send_integral_title.setVisibility(View.GONE);
						if(shopping_cart_price==0){
							sold_labels.setVisibility(View.VISIBLE);
							sold_labels.setImageDrawable(getResources().getDrawable(R.drawable.sold_labels2));//设置销售售罄图片
							buy_btn.setBackgroundColor(0xFFDBDBDB);
							addto_cart.setBackgroundColor(0x99DBDBDB);
						}
						if (goodsDetailsList != null&& goodsDetailsList.get("amount") != null&& !goodsDetailsList.get("amount").equals("")&& goodsDetailsList.get("amount").toString().length() != 0) {
							amount_num = Float.parseFloat(goodsDetailsList.get("amount").toString());
							amount.setText(goodsDetailsList.get("amount").toString());
						}else {
							amount.setText("0");
							sold_labels.setVisibility(View.VISIBLE);
							sold_labels.setImageDrawable(getResources().getDrawable(R.drawable.sold_labels));//设置销售售罄图片
							buy_btn.setBackgroundColor(0xFFDBDBDB);
							addto_cart.setBackgroundColor(0x99DBDBDB);
						}
					}
					
					//设置已售的数量
					if (goodsDetailsList != null&& goodsDetailsList.get("samount") != null&& !goodsDetailsList.get("samount").equals("")&& goodsDetailsList.get("samount").toString().length() != 0 && 
							Float.parseFloat(goodsDetailsList.get("samount").toString())>0) {
						saled.setText(goodsDetailsList.get("samount").toString());
					}else {
						saled.setText("0");
					}
					
					//判断是否营业，是否来了 
					if (goodsDetailsList != null&& goodsDetailsList.get("uid") != null&& !goodsDetailsList.get("uid").equals("")&& goodsDetailsList.get("uid").toString().length() != 0) {
						String uid = goodsDetailsList.get("uid").toString();
						isbusiness(uid);
						Isinmall(uid);
					}
					
					// 设置商品 的店铺 logo的地址
					if (goodsDetailsList != null&& goodsDetailsList.get("shop_picture") != null&& !goodsDetailsList.get("shop_picture").equals("")) {
						// The shop logo is shown with FIT_CENTER, which setPicture applies in each
						// loader callback.
						setPicture(goodsDetailsList.get("shop_picture").toString(), store_log,ImageView.ScaleType.FIT_CENTER);
					}
					
					// 设置商品的 商店名称
					if (goodsDetailsList != null&& goodsDetailsList.get("shop_name") != null&& !goodsDetailsList.get("shop_name").equals("")) {
						store_name.setText(goodsDetailsList.get("shop_name").toString());
					}

					// hd "Y" with a lefttime starts the countdown, and hd "N" hides it. Any other
					// hd value leaves the countdown row as it was.
					if (goodsDetailsList != null
							&& goodsDetailsList.get("hd") != null
							&& goodsDetailsList.get("hd").equals("Y")) {
						if (goodsDetailsList.get("lefttime") != null && !goodsDetailsList.get("lefttime").equals("")) {
							start_early_time.setVisibility(View.VISIBLE);
							String time_second = goodsDetailsList.get("lefttime").toString();
							// Example: lefttime "3600.75" becomes "3600" after removing spaces and
							// the fraction, then 3,600,000 ms, ticking every 1000 ms.
							String str = time_second.replace(" ", "");
							// 去掉剩余秒数的小数部分
							int index = str.indexOf(".");
							String strlong = index >= 0 ? str.substring(0, index) : str;
							
							long time = Long.parseLong(strlong);
							time = time * 1000;
							count = new MyCountdown(time, 1000,start_early_day,start_early_hour,start_early_minute,start_early_second);
							count.start();
						}
					} else if (goodsDetailsList != null
							&& goodsDetailsList.get("hd") != null
							&& goodsDetailsList.get("hd").equals("N")) {
						start_early_time.setVisibility(View.GONE);
					}
				
					//保修时间
					if (goodsDetailsList != null&& goodsDetailsList.get("warrant") != null&& !goodsDetailsList.get("warrant").equals("")&& !goodsDetailsList.get("warrant").equals("0")) {
						warranty_in.setVisibility(View.VISIBLE);
						warranty_date.setText(goodsDetailsList.get("warrant").toString()+"\t"+getResources().getString(R.string.months));//保修时间, 单位为月
					}
					
					// 商品属性的布局
						if( Database.GOODS_INFO!=null&&Database.GOODS_INFO.get("pro") != null&& !Database.GOODS_INFO.get("pro").equals("")&& Database.GOODS_INFO.get("pro").toString().length() != 0){
							attributesLIST = (ArrayList<LinkedHashTreeMap<String,String>>) Database.GOODS_INFO.get("pro");
							shop_attributes_lay.setVisibility(View.VISIBLE);
							attr_line.setVisibility(View.VISIBLE);
						}else{
							shop_attributes_lay.setVisibility(View.GONE);//无属性参不显示
							attr_line.setVisibility(View.GONE);//无属性参不显示
							attribute_bool = true;
						}
						
					// 属性参数名字
						if( Database.GOODS_INFO!=null&&Database.GOODS_INFO.get("proM") != null&& !Database.GOODS_INFO.get("proM").equals("")){
							LinkedHashTreeMap<String,String> attributes = (LinkedHashTreeMap<String, String>) Database.GOODS_INFO.get("proM");
							if(attributes.get("value") != null&& !attributes.get("value").equals("")){
								if(choice){
									shop_attributes.setText(getResources().getString(R.string.the_selected_attributes)+attributes.get("value"));
								}else{
									shop_attributes.setText(getResources().getString(R.string.the_selected_attributes2));
								}
							}
							if(attributes.get("id") != null&& !attributes.get("id").equals("")){
								selected_attributes = attributes.get("id");
							}
						}
						
					// 商品描述
					if (goodsDetailsList != null&& goodsDetailsList.get("description") != null&& !goodsDetailsList.get("description").equals("")&& goodsDetailsList.get("description").toString().length() != 0) {
						// The description goes through TextViewUtil.StringFilter before display.
						info.setText(TextViewUtil.StringFilter(goodsDetailsList.get("description").toString()));
					}
					
					// Phone and address are kept for the customer-service dialog, which falls back
					// to Database.MALL_SERVICE_MAP while they are empty.
					if (goodsDetailsList != null&& goodsDetailsList.get("shop_phone") != null&& !goodsDetailsList.get("shop_phone").equals("")&& goodsDetailsList.get("shop_phone").toString().length() != 0) {
						shopphone = goodsDetailsList.get("shop_phone").toString();
					}
					
					if (goodsDetailsList != null&& goodsDetailsList.get("address") != null&& !goodsDetailsList.get("address").equals("")&& goodsDetailsList.get("address").toString().length() != 0) {
						shopaddress = goodsDetailsList.get("address").toString();
					}

					if (goodsDetailsList != null&& goodsDetailsList.get("name") != null&& goodsDetailsList.get("description") != null) {
						String description;
						// 分享的描述最多取30个字
						if (!goodsDetailsList.get("description").equals("")&&goodsDetailsList.get("description").toString().length() > 30) {
							description = goodsDetailsList.get("description").toString().substring(0, 30);
						} else {
							description = goodsDetailsList.get("description").toString();
						}
						
						// shopping_cart_price is appended as a float, so 9.9 appears as "9.9", not
						// the two-decimal "9.90" shown on screen.
						mShareContent = getResources().getString(R.string.trade_name)+"："+ goodsDetailsList.get("name").toString()+ "--"
								+ getResources().getString(R.string.the_order_amount) + shopping_cart_price
								+ "--"+ getResources().getString(R.string.commodity_description)
								+ "："+ description+ "...";
					} else {
						mShareContent = "";// 分享 的内容
					}

					// 分享的图片的地址
					if (pictureList != null&& pictureList.size() != 0&& pictureList.get(0) != null&& !pictureList.get(0).equals("")) {
						mSharePicurl = pictureList.get(0);
					} else {
						mSharePicurl = HttpURL.HTTP_LOGIN16+ Constant.UID;
					}

					// 分享页面的地址
					mShareUrl = HttpURL.HTTP_LOGIN16+ goodsDetailsList.get("id").toString()+ "/mid/" + Constant.MID;
				}
			}

			@Override
			public void onFailed() {
				// On failure only a toast is shown, and all fields keep their previous values.
				Toast.makeText( GoodsDetailsActivity.this,
						getResources().getString(R.string.failure), 0)
						.show();
			}
		});
	}
	// 店铺的状态
	private void isbusiness(String uid) {
		// Sends a BUSINESS request with the shop uid. Code 1000 hides the closed banner. Code 1001
		// sets IsBusiness, shows the banner and a toast, and greys both buttons. Other codes
		// change nothing.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "BUSINESS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetBusinessTask businessTask = new GetBusinessTask("",
				GoodsDetailsActivity.this, (ViewGroup) goods_details_lay, json);
		businessTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (businessTask.code == 1000) {
					shop_business_lay.setVisibility(View.GONE);
				}else if (businessTask.code == 1001) {
					IsBusiness = true;
					shop_business_lay.setVisibility(View.VISIBLE);
					Toast.makeText(GoodsDetailsActivity.this, getResources().getString(R.string.closing_time), Toast.LENGTH_SHORT).show();
					buy_btn.setBackgroundColor(0xFFDBDBDB);
					addto_cart.setBackgroundColor(0x99DBDBDB);
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText( GoodsDetailsActivity.this,getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown started by a detail reply, if one exists.
		super.onDestroy();
		if(count!=null){
			count.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves every clickable view, and the case is chosen by view id.
		switch (v.getId()) {
		case R.id.left_return_btn:// 返回上一界面
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			// The countdown is cancelled before finish() so it stops ticking.
			if(count!=null){
				count.cancel();
			}
			finish();
			break;
		case R.id.kefu:// 联系客服
			ServiceDialog.ButtonClickZoomInAnimation(kefuButton, 0.75f);
			// Shop address and phone from the reply come first. Each one separately falls back to
			// Database.MALL_SERVICE_MAP and otherwise stays "".
			String address = "";
			String phoneNum = "";
			if (shopaddress != null&& !shopaddress.equals("")) {
				address  = shopaddress;
			} else if (Database.MALL_SERVICE_MAP != null&& Database.MALL_SERVICE_MAP.size() != 0&& Database.MALL_SERVICE_MAP.get("address") != null&& !Database.MALL_SERVICE_MAP.get("address").equals("")) {
				address  = Database.MALL_SERVICE_MAP.get("address");
			}

			if (shopphone != null&& !shopphone.equals("")) {
				phoneNum = shopphone;
			} else if (Database.MALL_SERVICE_MAP != null&& Database.MALL_SERVICE_MAP.size() != 0&& Database.MALL_SERVICE_MAP.get("phone") != null&& !Database.MALL_SERVICE_MAP.get("phone").equals("")) {
				phoneNum = Database.MALL_SERVICE_MAP.get("phone");
			}
			
			ServiceDialog.CustomerServiceDialog(this, phoneNum, address);
			break;

		case R.id.collection:// 收藏
			ServiceDialog.ButtonClickZoomInAnimation(collection, 0.75f);
			
			// Collection uses the same attribute gate as cart and buy, but skips the shop-status
			// and price checks.
			if(attribute_bool){
				//是否已选属性
				if (Database.USER_MAP != null&& Database.USER_MAP.get("token") != null&& Database.USER_MAP.get("token").length() != 0) {// 收藏
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("mid", Constant.MID);
					// The reply's id is read directly, so this needs a loaded goodsDetailsList.
					// type "1" is sent for a collection.
					map.put("oid", goodsDetailsList.get("id").toString());
					map.put("type", "1");
					map.put("pid", selected_attributes);//加入收藏夹
					map.put("token", Database.USER_MAP.get("token"));
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("request", "AFAV");
					hashMap.put("param", map);
					String json = JsonHelper.toJson(hashMap);
					final AddCollectionTask addCollectionTask = new AddCollectionTask("", GoodsDetailsActivity.this,(ViewGroup) goods_details_lay, json);
					addCollectionTask.execute(new TaskCallback() {
						@Override
						public void onSucceed() {
							Toast.makeText(GoodsDetailsActivity.this,getResources().getString(R.string.has_the_collection),0).show();
						}
					
						@Override
						public void onFailed() {
							Toast.makeText(GoodsDetailsActivity.this,getResources().getString(R.string.join_collection_failure), Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					Intent intent = new Intent(GoodsDetailsActivity.this,LoginActivity.class);
					intent.putExtra("from", "GoodsDetails");
					startActivity(intent);
				}
			}else{
				// The flag is set before the popup opens. The next tap goes through even if the
				// popup is closed without a choice, and with no attribute list no popup is shown
				// at all.
				attribute_bool = true;
				if(attributesLIST!=null&&attributesLIST.size()!=0&&!attributesLIST.equals("")){
					// The popup gets the Handler and the current attribute id, and reports a
					// choice back as message 1.
					menuWindow = new SelectPicPopupWindow(GoodsDetailsActivity.this, handler,attributesLIST,selected_attributes);
					menuWindow.showAtLocation((View) findViewById(R.id.goods_details_lay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		case R.id.addto_cart:// 加入购物车
			ServiceDialog.ButtonClickZoomInAnimation(addto_cart, 0.85f);
			
			// Cart checks run in this order: attribute gate, IsInMall, IsBusiness, price, stock,
			// login, and then uid and id present in the reply.
			if(attribute_bool){
				//是否已选属性
				if(!IsInMall){
					Toast.makeText(GoodsDetailsActivity.this,getResources().getString(R.string.did_not_come)+getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
				}else if (IsBusiness) {
					Toast.makeText(GoodsDetailsActivity.this,getResources().getString(R.string.closing_time), Toast.LENGTH_SHORT).show();
				} else if (from.equals("integration")||shopping_cart_price > 0) {
					if (amount_num > 0) {
						if (Database.USER_MAP != null&& Database.USER_MAP.get("token") != null&& Database.USER_MAP.get("token").length() != 0) { //已登录
							if (goodsDetailsList.get("uid") != null&& !goodsDetailsList.get("uid").equals("")&& goodsDetailsList.get("id") != null&& !goodsDetailsList.get("id").equals("")) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("mid", Constant.MID);
								map.put("uid", goodsDetailsList.get("uid").toString());
								map.put("gid", goodsDetailsList.get("id").toString());
								map.put("pid", selected_attributes);
								map.put("token", Database.USER_MAP.get("token"));

								// Cart type sent: "2" for vip, "3" for integration, "1" otherwise.
								if (from.equals("vip")) {
									map.put("type", "2");
								} else if (from.equals("integration")) {
									map.put("type", "3");
								} else {
									map.put("type", "1");
								}
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("request", "ADDCAR");
								hashMap.put("param", map);
								String json2 = JsonHelper.toJson(hashMap);
								final AddGoodsTask addGoodsTask = new AddGoodsTask("", GoodsDetailsActivity.this,(ViewGroup) goods_details_lay, json2);
								addGoodsTask.execute(new TaskCallback() {
									@Override
									public void onSucceed() {
										// 累计该账号加入购物车的次数
										String account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
										int num = PreferenceHelper.getMyPreference().getSetting().getInt(account, 0);
										if(num!=0){
											PreferenceHelper.getMyPreference().getEditor().putInt(account, num+1).commit();
										}else{
											PreferenceHelper.getMyPreference().getEditor().putInt(account,1).commit();
										}
										CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
												GoodsDetailsActivity.this);
										builder.setMessage(getResources().getString(R.string.have_to_cart));
										// The positive button only closes the dialog. The negative
										// button opens the cart and finishes this screen.
										builder.setPositiveButton(getResources().getString(R.string.continue_to_buy),
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
										builder.setNegativeButton(getResources().getString(R.string.go_shopping_cart),
												new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
													Intent intent = new Intent(
															GoodsDetailsActivity.this,
															ShoppingCartActivity.class);
													intent.putExtra("from",	"GoodsDetails");
													startActivity(intent);
													finish();
												}
										});
										builder.create().show();
									}

									@Override
									public void onFailed() {
										// The toast text joins the add-to-cart and failure
										// strings.
										Toast.makeText(GoodsDetailsActivity.this,
												getResources().getString(R.string.add_to_cart)+ getResources().getString(R.string.failure),0).show();
									}
								});

							} else {
								Toast.makeText(
										GoodsDetailsActivity.this,
										getResources().getString(R.string.add_to_cart)
												+ getResources().getString(R.string.failure),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Intent intent = new Intent();
							intent.putExtra("from", "GoodsDetails");
							intent.setClass(GoodsDetailsActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					} else {
						Toast.makeText(
								GoodsDetailsActivity.this,
								getResources().getString(R.string.inventory_not_enough),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							GoodsDetailsActivity.this,
							getResources().getString(R.string.not_priced_nto_cart),
							Toast.LENGTH_LONG).show();
				}
			}else {
				attribute_bool = true;
				if(attributesLIST!=null&&attributesLIST.size()!=0&&!attributesLIST.equals("")){
					menuWindow = new SelectPicPopupWindow(GoodsDetailsActivity.this, handler,attributesLIST,selected_attributes);
					menuWindow.showAtLocation((View) findViewById(R.id.goods_details_lay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		case R.id.buy:// 	立即购买
			ServiceDialog.ButtonClickZoomInAnimation(buy_btn, 0.85f);
			
			// Buy follows the cart order, but joins the login check with a non-null
			// goodsDetailsList. Its price test is != 0, not > 0.
			if(attribute_bool){
				//是否已选属性
				if(!IsInMall){
					Toast.makeText(GoodsDetailsActivity.this,getResources().getString(R.string.did_not_come)+getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
				}else if (IsBusiness) {
					Toast.makeText(GoodsDetailsActivity.this,getResources().getString(R.string.closing_time), Toast.LENGTH_SHORT).show();
				} else if (goodsDetailsList != null
						&& Database.USER_MAP != null
						&& Database.USER_MAP.get("token") != null
						&& Database.USER_MAP.get("token").length() != 0) {

					if (from.equals("integration")||shopping_cart_price != 0) {
						if (amount_num > 0) {
							Intent intent = new Intent(GoodsDetailsActivity.this,	MyCheckOrderActivity.class);
							// The checkout screen gets from as "vip_GoodsDetails",
							// "integration_GoodsDetails" or "GoodsDetails", plus the product id
							// and the shop uid, which is "" when missing.
							if (from.equals("vip")) {
								intent.putExtra("from", "vip_GoodsDetails");
							} else if (from.equals("integration")) {
								intent.putExtra("from", "integration_GoodsDetails");
							} else {
								intent.putExtra("from", "GoodsDetails");
							}
							intent.putExtra("id", goodsDetailsList.get("id").toString());
							if (!goodsDetailsList.equals("")&& goodsDetailsList.get("uid") != null&& !goodsDetailsList.get("uid").equals("")) {
								intent.putExtra("uid", goodsDetailsList.get("uid").toString());
							} else {
								intent.putExtra("uid", "");
							}
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(GoodsDetailsActivity.this,
									getResources().getString(R.string.inventory_not_enough),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(	GoodsDetailsActivity.this,getResources().getString(R.string.toast_reminder_colourful10), Toast.LENGTH_LONG).show();
					}
				} else {
					// Here LoginActivity opens without a from extra, unlike the cart and
					// collection paths.
					Intent intent = new Intent();
					intent.setClass(GoodsDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}else {
				attribute_bool = true;
				if(attributesLIST!=null&&attributesLIST.size()!=0&&!attributesLIST.equals("")){
					menuWindow = new SelectPicPopupWindow(GoodsDetailsActivity.this, handler,attributesLIST,selected_attributes);
					menuWindow.showAtLocation((View) findViewById(R.id.goods_details_lay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			break;
		case R.id.shop_attributes:
			ServiceDialog.ButtonClickZoomInAnimation(shop_attributes, 0.95f);
			// The attribute row always sets the flag and opens the popup when a non-empty list
			// exists.
			attribute_bool = true;
			if(attributesLIST!=null&&attributesLIST.size()!=0&&!attributesLIST.equals("")){
				menuWindow = new SelectPicPopupWindow(GoodsDetailsActivity.this, handler,attributesLIST,selected_attributes);
				menuWindow.showAtLocation((View) findViewById(R.id.goods_details_lay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.store_name:// 店铺的名称
			// The shop opens only when the reply has both uid and shop_name. Constant.UID is
			// overwritten with this shop's uid before HomeStoreActivity starts and this screen
			// finishes.
			if (goodsDetailsList != null&& !goodsDetailsList.equals("")&& goodsDetailsList.get("uid") != null&& !goodsDetailsList.get("uid").equals("")&& goodsDetailsList.get("shop_name") != null&& !goodsDetailsList.get("shop_name").equals("")) {
				ServiceDialog.ButtonClickZoomInAnimation(store_name, 0.95f);
				if (Constant.UID != null && !Constant.UID.equals("")) {
					Constant.UID = "";//选择商店
					Constant.UID = goodsDetailsList.get("uid").toString();
				} else {
					Constant.UID = goodsDetailsList.get("uid").toString();//选择商店
				}

				Intent intent = new Intent(GoodsDetailsActivity.this,
						HomeStoreActivity.class);//进入店铺
				intent.putExtra("FROM_LAY", "HOMESHOP");
				intent.putExtra("store_name", goodsDetailsList.get("shop_name").toString());
				startActivity(intent);
				finish();
			}
			break;
		case R.id.graphic_details:// 图文详情
			ServiceDialog.ButtonClickZoomInAnimation(graphic_details, 0.75f);
			// HtmlGraphicDetailsActivity opens only when id and uid are present.
			// AdPageChangeListener uses the same condition for its swipe.
			if (goodsDetailsList != null&& goodsDetailsList.get("id") != null&& !goodsDetailsList.get("id").equals("")&& goodsDetailsList.get("uid") != null&& !goodsDetailsList.get("uid").equals("")) {

				Intent intent_graphic = new Intent();
				intent_graphic.setClass(GoodsDetailsActivity.this,
						HtmlGraphicDetailsActivity.class);
				intent_graphic.putExtra("uid", goodsDetailsList.get("uid")
						.toString());
				intent_graphic.putExtra("id", goodsDetailsList.get("id")
						.toString());
				startActivity(intent_graphic);
			}

			break;
		case R.id.right_share_btn:// 分享按钮
			ServiceDialog.ButtonClickZoomInAnimation(right_share_btn, 0.75f);
			// The share fields are built in the detail reply, so before it arrives they are empty
			// strings.
			ShareUtil.initOnekeyShare(GoodsDetailsActivity.this, mShareContent,
					mSharePicurl, mShareUrl, false, null);// 默认
			break;
		default:
			break;
		}
	}

	/**
	 * Makes one ImageView per picture URL. A missing or empty list gives an adapter with zero
	 * pages. FIT_XY is set first, and setPicture then sets FIT_CENTER in its loader callbacks.
	 */
	private void initPageAdapter() {// 填充ViewPager的数据适配器
		if (pageViews != null) {
			pageViews = null;
		}
		pageViews = new ArrayList<View>();
		if (pictureList != null && pictureList.size() != 0
				&& !pictureList.equals("")) {
			for (int i = 0; i < pictureList.size(); i++) {
				ImageView imageView = new ImageView(GoodsDetailsActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				setPicture(pictureList.get(i), imageView,ImageView.ScaleType.FIT_CENTER);
				pageViews.add(imageView);
			}
		}
		adapter = new AdPageAdapter(pageViews);
	}

	/**
	 * Clears the dot group and adds one 10x10 pixel dot, with 5 pixel side margins, per page. Only
	 * the first dot starts checked. Example: 3 pictures give 3 dots, and dot 0 is checked.
	 */
	private void initCirclePoint() {

		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		if (group != null) {
			group.removeAllViews();
		}

		if (imageViews != null) {
			imageViews = null;
		}

		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			imageView2 = new ImageView(GoodsDetailsActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(
					10, 10));
			params.setMargins(5, 0, 5, 0);
			imageView2.setLayoutParams(params);
			imageViews[i] = imageView2;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_radio_normal2);
			}
			group.addView(imageViews[i]);
		}
	}

	/**
	 * Keeps the last scroll state. Value 1 is ViewPager.SCROLL_STATE_DRAGGING, so the
	 * graphic-detail screen opens only while the user drags past the last page.
	 */
	private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		int state;

		@Override
		public void onPageScrollStateChanged(int scrollState) {
			 state=scrollState;
		}

		@Override
		public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
			
			// 在最后一页继续拖动时进入图文详情
			if (index == imageViews.length - 1&&index!=0&&state==1) {
				if (goodsDetailsList != null
						&& goodsDetailsList.get("id") != null
						&& !goodsDetailsList.get("id").equals("")
						&& goodsDetailsList.get("uid") != null
						&& !goodsDetailsList.get("uid").equals("")) {

					Intent intent_graphic = new Intent();
					intent_graphic.setClass(GoodsDetailsActivity.this,
							HtmlGraphicDetailsActivity.class);
					intent_graphic.putExtra("uid", goodsDetailsList.get("uid")
							.toString());
					intent_graphic.putExtra("id", goodsDetailsList.get("id")
							.toString());
					startActivity(intent_graphic);
					state = 0;
				}
			}
		}

		@Override
		public void onPageSelected(int index) {
		
			// Marks the selected dot as checked and every other dot as normal.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[index]
						.setBackgroundResource(R.drawable.ad_radio_checked);

				if (index != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.ad_radio_normal2);
				}
			}
		}

	}

	// 填充ViewPager的数据适配器
	private final class AdPageAdapter extends PagerAdapter {
		/**
		 * Holds the same list built in initPageAdapter. Pages are created once and only added or
		 * removed from the pager.
		 */
		private List<View> views = null;

		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Removes the page at position. instantiateItem adds it back when the pager needs it
		 * again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the page view and makes a tap open ImagePagerActivity with the whole picture list.
		 * It returns the view itself, so isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			views.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pictureList!=null&&pictureList.size()!=0&&!pictureList.equals("")){
						ServiceDialog.ButtonClickZoomInAnimation(views.get(position), 0.96f);
						Intent intent = new Intent();
						intent.setClass(GoodsDetailsActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("from", "GoodsDetail");
						intent.putExtra("pictureList", pictureList);
						startActivity(intent);
					}
				}
			});
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	// 设置图片高宽 比例
	private void setPicture(String pic, ImageView imageView,final ImageView.ScaleType scaleType) {
		// Loads pic through the shared image loader and options in MyApplication. Every callback
		// sets the given scale type. Completion turns view-bounds adjustment on, cancellation
		// turns it off, and start and failure leave it unchanged.
		MyApplication.getInstance().imageLoader.displayImage(pic, imageView,
				MyApplication.getInstance().options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						imageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView imageView = (ImageView) view;
						imageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageView imageView = (ImageView) view;
						imageView.setAdjustViewBounds(true);
						imageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						imageView.setAdjustViewBounds(false);
						imageView.setScaleType(scaleType);
					}
				});
	}
	
	private void Isinmall(String uid) {
		// Sends a SHOPINMALL request with sid set to the shop uid, and mid. Code 1000 sets
		// IsInMall and hides the banner. Code 1001 clears it, shows the banner and a toast, and
		// greys both buttons. Other codes change nothing.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sid", uid);
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "SHOPINMALL");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetInMallTask inmallTask = new GetInMallTask("",
				GoodsDetailsActivity.this, json);
		inmallTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (inmallTask.code == 1000) {
					IsInMall = true;
					shop_isinmall_lay.setVisibility(View.GONE);
				} else if (inmallTask.code == 1001) {
					IsInMall = false;
					shop_isinmall_lay.setVisibility(View.VISIBLE);
					Toast.makeText(GoodsDetailsActivity.this, getResources().getString(R.string.the_isinmall), Toast.LENGTH_SHORT).show();
					buy_btn.setBackgroundColor(0xFFDBDBDB);
					addto_cart.setBackgroundColor(0x99DBDBDB);
					
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText( GoodsDetailsActivity.this,getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
