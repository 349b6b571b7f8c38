/*
 * Shows one installment goods item and lets the user buy it. onCreate clears the shared Database
 * goods fields, reads the "gid" and "pid" extras, wires the views and a Handler in init, and posts
 * a "GINFO" request through GoodsDetailsList. That request's success callback fills the picture
 * pager and dots, prices, points, stock, countdown, warranty, attributes and share text, loads the
 * web view, and starts the BUSINESS and SHOPINMALL checks. Those checks set IsBusiness and
 * IsInMall, which onClick weighs together with attribute_bool, the login token, the price and the
 * stock before it opens checkout. The attribute popup reports a choice back to the Handler with
 * message 1, and the Handler reloads the details for the chosen pid.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.LogUtil;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetBusinessTask;
import com.mx.talbetia.lord.network.task.GetInMallTask;
import com.mx.talbetia.lord.network.task.orderTask.GetGoodsDetailsListTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.HomeStoreActivity;
import com.mx.talbetia.lord.ui.activity.HtmlGraphicDetailsActivity;
import com.mx.talbetia.lord.ui.activity.ImagePagerActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.dialog.InstallmentSelectPicPopupWindow;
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
import java.util.Map;

public class InstallmentGoodsDetailsActivity extends BaseActivity implements OnClickListener {
	
	private View goods_details_lay;
	private TextView return_btn_title;
	private TextView right_share_title;
	private TextView attr_line;// 分割线
	private ViewPager adViewPager;
	private TextView graphic_details;
	private TextView buyInstallmentGoodsTextView;
	private TextView name;
	private TextView price;
	private TextView send_integral;
	private TextView amount;
	private TextView saled;
	private TextView integral_price;
	private RelativeLayout the_integral_price;
	private RelativeLayout send_integral_title;
	private TextView info;
	private TextView shop_attributes;
	private TextView start_early_day;
	private TextView start_early_hour;
	private TextView start_early_minute;
	private TextView start_early_second;
	private TextView store_name;
	private TextView warranty_date;
	private TextView original_price;
	private RelativeLayout warranty_in;
	private ImageView store_log;

	private LinearLayout start_early_time;
	private WebView webview;
	private RelativeLayout shop_business_lay;
	private RelativeLayout shop_isinmall_lay;
	private RelativeLayout shop_attributes_lay;
	
	/**
	 * Created only for goods whose "hd" is "Y" and which have a "lefttime"; onDestroy and the back
	 * button cancel it.
	 */
	private MyCountdown count = null;
	private ImageView sold_labels;
	/**
	 * Taken from the launching intent and sent again unchanged on every reload of the details.
	 */
	private String gid;
	/**
	 * Rebuilt on each successful load: pageViews holds one ImageView per picture, and imageViews
	 * holds one dot per page with the same indexes.
	 */
	private List<View> pageViews = null;
	private ImageView[] imageViews;
	private AdPageAdapter adapter;

	/**
	 * Both prices are parsed from "price" and "dprice" only when present, so a reply without one
	 * keeps the value from the previous load.
	 */
	private float fprice = 0;// 原价
	private float now_price = 0;// 现价
	private float qmjifen = 0;// 赠送积分
	private float njifen = 0;// 储存积分
	/**
	 * With pattern "0.00", 12.5 formats as "12.50" and 3 as "3.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.

	/**
	 * Passed to the attribute popup; only message 1 is handled, and it carries the chosen
	 * attribute under the key "gid".
	 */
	private Handler handler;
	
	private InstallmentSelectPicPopupWindow menuWindow;
	
	private LinkedHashTreeMap<String, Object> goodsDetailsList = null;
	private ArrayList<String> pictureList = null;
	/**
	 * The share fields stay empty strings until a load succeeds, so sharing before that sends
	 * empty content and URLs.
	 */
	private String shopphone = "";
	private String shopaddress = "";
	private String mShareContent = "";// 分享的内容
	private String mSharePicurl = "";// 分享的图片
	private String mShareUrl = "";// 分享的网址

	/**
	 * Set to dprice when both dprice and price are non-zero, otherwise to price; a zero value
	 * blocks checkout with a toast.
	 */
	private float shopping_cart_price = 0;// 存放商品的总金额
	/**
	 * Stock parsed from "amount"; it must be above 0 before checkout opens.
	 */
	private float amount_num = 0;// 库存数量
	
	/**
	 * Starts as the intent's "pid" extra, is replaced by the "proM" id after each load, and is
	 * handed to the popup as the current selection.
	 */
	private String selected_attributes = "";// 属性选择
	/**
	 * Filled from "pro"; while it is null or empty, tapping the attribute row or the buy button
	 * shows no popup.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> attributesLIST = null;
	
	/**
	 * Gates the buy button. It becomes true when the attribute row is tapped, on a popup message,
	 * on the first buy tap, or when the goods has no "pro".
	 */
	private boolean attribute_bool = false;
	/**
	 * Set only to true, on BUSINESS code 1001; code 1000 hides the notice but leaves the flag as
	 * it was.
	 */
	private boolean IsBusiness = false;
	/**
	 * Starts true, so buying is allowed until SHOPINMALL answers 1001.
	 */
	private boolean IsInMall = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_goods_details_lay);
		// These statics are cleared before the load, and the success callback fills them again.
		Database.GOODS_INFO = null;
		Database.GOODS_PIC_LIST = null;
		Intent intent = this.getIntent();
		// Requires the intent to carry extras with a String "gid"; getExtras() returns null when
		// the intent has no extras.
		gid = (String) intent.getExtras().get("gid");
		// May be null when the extra is absent; it goes into the request map as it is.
		selected_attributes = intent.getStringExtra("pid");
		init();
		
		// choice is false, so the attribute row shows the generic prompt instead of the selected
		// value.
		GoodsDetailsList((ViewGroup) goods_details_lay, gid, false,selected_attributes,false);// 商品详情列表接口
	}

	// 初始化控件
	private void init() {
		goods_details_lay = findViewById(R.id.goods_details_lay);
		adViewPager = (ViewPager) findViewById(R.id.viewpager2);
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		return_btn_title.setOnClickListener(this);
		right_share_title = (TextView) findViewById(R.id.right_share_title);
		findViewById(R.id.right_share_btn).setOnClickListener(this);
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
		buyInstallmentGoodsTextView = (TextView) findViewById(R.id.buyInstallmentGoodsTextView);
		sold_labels = (ImageView) findViewById(R.id.sold_labels);
		// The buy button is enabled only when the local MID equals Constant.MID; a disabled button
		// never delivers its click to onClick.
		if (Constant.LOCAL_MID.equals(Constant.MID)) {
			buyInstallmentGoodsTextView.setEnabled(true);
			buyInstallmentGoodsTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_radius_installment_blue));
		}else {
			buyInstallmentGoodsTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_radius_installment_gray));
			buyInstallmentGoodsTextView.setEnabled(false);
		}
		buyInstallmentGoodsTextView.setOnClickListener(this);
		store_name.setOnClickListener(this);
		graphic_details.setOnClickListener(this);
		shop_attributes.setOnClickListener(this);
		
		// Created on the main thread in init, so its messages run on the UI thread where the views
		// can be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Any exception thrown while handling the message is printed, not rethrown.
				try {
					switch (msg.what) {
					case 1:
						// Set before the reload so the next buy tap goes past the attribute step.
						attribute_bool = true;

						String pid = msg.getData().getString("gid");

						shop_attributes.setText(getResources().getString(R.string.the_selected_attributes) + gid);

						// A non-empty pid resets the shared goods info and picture list, then
						// reloads the details with choice set to true so the selected attribute
						// value is shown; the data already shown stays in goodsDetailsList.
						if (pid != null && !pid.equals("")) {
							Database.GOODS_INFO = null;
							Database.GOODS_PIC_LIST = null;
							GoodsDetailsList((ViewGroup) goods_details_lay,
									gid, false, pid, true);
						}

						break;

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

	}

	// 加载WebView
	@SuppressLint("SetJavaScriptEnabled")
	private void loadweb(String uid, String id) {
		// Looks up the WebView on every call and loads the base URL followed by uid, "/id/" and
		// the goods id.
		webview = (WebView) findViewById(R.id.gd_webView);

		WebSettings webSettings = webview.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webview.loadUrl(HttpURL.HTTP_LOGIN10+uid+"/id/"+id);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				view.loadUrl(url);// 在当前的webview中跳转到新的url
				// Returning true after loading the URL in the same view keeps every link click
				// inside this WebView.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(final WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 获取商品详情列表
	 */
	public void GoodsDetailsList(final ViewGroup viewGroup, final String gid,
			boolean isrefresh,final String pid,final boolean choice) {
		// The body sent is {"request":"GINFO","param":{"gid","pid","mid"}}, serialized by
		// JsonHelper.
		Map<String, String> map = new HashMap<String, String>();
		map.put("gid", gid);
		map.put("pid", pid);
		map.put("mid",Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "GINFO");
		hashMap.put("param", map);
		String resultString = JsonHelper.toJson(hashMap);
		LogUtil.showInfoLog("resultString", "map 商品详情== " + hashMap);

		// The task carries the layout and the JSON; after it finishes, the callback reads the
		// task's code and goodsDetailsList fields.
		final GetGoodsDetailsListTask getGoodsDetailsListTask = new GetGoodsDetailsListTask("",
				InstallmentGoodsDetailsActivity.this, viewGroup, resultString);
		getGoodsDetailsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The screen changes only for code 1000 with a non-empty map; any other code
				// leaves it untouched with no message.
				if (getGoodsDetailsListTask.code == 1000) {
					if (getGoodsDetailsListTask.goodsDetailsList != null
							&& getGoodsDetailsListTask.goodsDetailsList.size() != 0) {
						goodsDetailsList = getGoodsDetailsListTask.goodsDetailsList;
						if (goodsDetailsList != null
								&& goodsDetailsList.size() != 0) {
							// Unchecked cast; a "picture" value that is not an ArrayList throws
							// ClassCastException.
							pictureList = (ArrayList<String>) goodsDetailsList
									.get("picture");
						}
						// The results are also stored in the shared Database fields, which the
						// handler resets before a reload.
						Database.GOODS_INFO = getGoodsDetailsListTask.goodsDetailsList;
						Database.GOODS_PIC_LIST = pictureList;

						// Order matters: initCirclePoint sizes the dot array from the pageViews
						// that initPageAdapter just built, and the page listener then indexes that
						// array.
						initPageAdapter();// 填充ViewPager的数据适配器
						initCirclePoint();// 初始化小圆点

						adViewPager.setAdapter(adapter);
						adViewPager
								.setOnPageChangeListener(new AdPageChangeListener());
						//加载webview
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("uid") != null
								&& !Database.GOODS_INFO.get("uid").equals(""))
							loadweb(Database.GOODS_INFO.get("uid")
									.toString(), gid);

						// 商品名称
						if (goodsDetailsList != null
								&& goodsDetailsList.get("name") != null
								&& !goodsDetailsList.get("name").equals("")) {
							name.setText(goodsDetailsList.get(
									"name").toString());
						}
						// 存放原价位
						if (goodsDetailsList != null
								&& goodsDetailsList.get("price") != null
								&& !goodsDetailsList.get("price")
										.equals(""))
							fprice = Float.parseFloat(goodsDetailsList
									.get("price").toString());
						// 现价
						if (goodsDetailsList != null
								&& goodsDetailsList.get("dprice") != null
								&& !goodsDetailsList.get("dprice")
										.equals(""))
							now_price = Float.parseFloat(goodsDetailsList
									.get("dprice").toString());

						// Example: price 100 and dprice 80 give a cart price of 80, shown as
						// 80.00, with 100.00 shown struck through. With dprice 0 the cart price is
						// 100 and the original-price line is hidden.
						if (now_price != 0 && fprice != 0) {
							shopping_cart_price = now_price;// 添加到购物车的价格
							// 现价
							price.setText(getResources().getString(
									R.string.currency_symbol)
									+ decimalFormat.format(now_price));// 小数不足2位以0补足
							original_price.setVisibility(View.VISIBLE);
							original_price.setText(getResources().getString(
									R.string.the_original_price)
									+ getResources().getString(
											R.string.currency_symbol)
									+ decimalFormat.format(fprice));// 小数不足2位以0补足
							original_price.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
						} else {
							shopping_cart_price = fprice;// 添加到购物车的价格
							// 原价
							original_price.setVisibility(View.GONE);
							price.setText(getResources().getString(
									R.string.currency_symbol)
									+ decimalFormat.format(fprice));
						}
						// Both points rows start hidden and appear only when their value is
						// non-zero.
						the_integral_price.setVisibility(View.GONE);
						
						// 赠送积分
						send_integral_title.setVisibility(View.GONE);
						if (Database.GOODS_INFO != null&& Database.GOODS_INFO.get("qmjifen") != null
								&& !Database.GOODS_INFO.get("qmjifen").equals(""))
						{
							qmjifen = Float.parseFloat(Database.GOODS_INFO.get("qmjifen").toString());
							if (qmjifen != 0) {
								send_integral_title.setVisibility(View.VISIBLE);
								// The float is truncated to an int for display, so 12.7 shows as
								// "12".
								send_integral.setText((int)qmjifen + "");
							}
						}

						// 存放积分
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("njifen") != null
								&& !Database.GOODS_INFO.get("njifen").equals("")) {
							njifen = Float.parseFloat(Database.GOODS_INFO
									.get("njifen").toString());
							if (njifen != 0) {
								the_integral_price.setVisibility(View.VISIBLE);
								integral_price.setText((int) njifen + "");
							} else {
								// A zero njifen leaves the row hidden while its text is set to
								// "0".
								integral_price.setText("0");
							}

						}
						// 价格和积分都为0时显示标签
						if (shopping_cart_price == 0 && njifen == 0) {
							sold_labels.setVisibility(View.VISIBLE);
							sold_labels.setImageDrawable(getResources()
									.getDrawable(R.drawable.sold_labels2));
						}

						// A non-numeric "samount" makes Float.parseFloat throw
						// NumberFormatException; an empty value or a value of 0 or below shows
						// "0".
						if (goodsDetailsList != null
								&& goodsDetailsList.get("samount") != null
								&& !goodsDetailsList.get("samount").equals("")
								&& goodsDetailsList.get("samount")
										.toString().length() != 0
								&& Float.parseFloat(goodsDetailsList.get(
										"samount").toString()) > 0) {
							saled.setText(goodsDetailsList.get("samount")
									.toString());
						} else {
							saled.setText("0");
						}

						// Both shop checks run asynchronously, so IsBusiness and IsInMall keep
						// their defaults until the replies arrive.
						if (goodsDetailsList != null
								&& goodsDetailsList.get("uid") != null
								&& !goodsDetailsList.get("uid").equals("")
								&& goodsDetailsList.get("uid").toString()
										.length() != 0) {
							String uid = goodsDetailsList.get("uid")
									.toString();
							isbusiness(uid);
							Isinmall(uid);
						}

						// When "amount" is missing, amount_num keeps its previous value, the text
						// reads "0" and the sold_labels badge is shown.
						if (goodsDetailsList != null
								&& goodsDetailsList.get("amount") != null
								&& !goodsDetailsList.get("amount").equals("")
								&& goodsDetailsList.get("amount").toString()
										.length() != 0) {
							amount_num = Float.parseFloat(goodsDetailsList.get(
									"amount").toString());
							amount.setText(goodsDetailsList.get("amount")
									.toString());
						} else {
							amount.setText("0");
							sold_labels.setVisibility(View.VISIBLE);
							sold_labels.setImageDrawable(getResources()
									.getDrawable(R.drawable.sold_labels));
						}
						// 图片
						if (goodsDetailsList != null
								&& goodsDetailsList.get("shop_picture") != null
								&& !goodsDetailsList.get("shop_picture")
										.equals("")) {
							setPicture(goodsDetailsList.get("shop_picture")
									.toString(), store_log,
									ScaleType.FIT_CENTER);
						}
						// 购物店名称
						if (goodsDetailsList != null
								&& goodsDetailsList.get("shop_name") != null
								&& !goodsDetailsList.get("shop_name").equals(
										"")) {
							store_name.setText(goodsDetailsList.get(
									"shop_name").toString());
						}
						// hd是否是抢购商品
						if (goodsDetailsList != null
								&& goodsDetailsList.get("hd") != null
								&& goodsDetailsList.get("hd").equals("Y")) {
							if (goodsDetailsList.get("lefttime") != null
									&& !goodsDetailsList.get("lefttime")
											.equals("")) {
								start_early_time.setVisibility(View.VISIBLE);
								String time_second = goodsDetailsList.get(
										"lefttime").toString();
								String str = time_second.replace(" ", "");
								int index = str.indexOf(".");
								String strlong = str.substring(0, index);
								long time = Long.parseLong(strlong) * 1000;
								count = new MyCountdown(time, 1000,
										start_early_day, start_early_hour,
										start_early_minute, start_early_second);
								count.start();
							}
						} else if (goodsDetailsList != null
								&& goodsDetailsList.get("hd") != null
								&& goodsDetailsList.get("hd").equals("N")) {
							start_early_time.setVisibility(View.GONE);
						}
						// warrant 几个月的保修
						if (goodsDetailsList != null
								&& goodsDetailsList.get("warrant") != null
								&& !goodsDetailsList.get("warrant").equals("")
								&& !goodsDetailsList.get("warrant").equals("0")) {
							warranty_in.setVisibility(View.VISIBLE);
							warranty_date.setText(goodsDetailsList.get(
									"warrant").toString()
									+ "\t"
									+ getResources().getString(R.string.months));
						}

						// 属性
						if (Database.GOODS_INFO != null
								&& Database.GOODS_INFO.get("pro") != null
								&& !Database.GOODS_INFO.get("pro").equals("")
								&& Database.GOODS_INFO.get("pro").toString().length() != 0) {
							// Unchecked cast of the "pro" value to a list of string maps.
							attributesLIST = (ArrayList<LinkedHashTreeMap<String, String>>) Database.GOODS_INFO.get("pro");
							shop_attributes_lay.setVisibility(View.VISIBLE);
							attr_line.setVisibility(View.VISIBLE);
						}else {
							shop_attributes_lay.setVisibility(View.GONE);
							attr_line.setVisibility(View.GONE);
							attribute_bool = true;
						}
						
						//属性选中
						if (Database.GOODS_INFO!= null
								&& Database.GOODS_INFO.get("proM") != null
								&& !Database.GOODS_INFO.get("proM").equals("")) {
							LinkedHashTreeMap<String,String> attributes = (LinkedHashTreeMap<String,String>) Database.GOODS_INFO.get("proM");
							
							if (attributes.get("value") != null
								&& !attributes.get("value").equals("")) {
								if (choice) {
									shop_attributes.setText(getResources().getString(R.string.the_selected_attributes) + attributes.get("value"));
								}else {
									shop_attributes.setText(getResources().getString(R.string.the_selected_attributes2) + "");
								}
								
							}
							if (attributes.get("id") != null
									&& !attributes.get("id").equals("")) {
								selected_attributes = attributes.get("id");
							}
						}

						// description
						if (goodsDetailsList != null
								&& goodsDetailsList.get("description") != null
								&& !goodsDetailsList.get("description").equals(
										"")
								&& goodsDetailsList.get("description")
										.toString().length() != 0) {
							// The description is passed through TextViewUtil.StringFilter before
							// display.
							info.setText(TextViewUtil
									.StringFilter(goodsDetailsList
											.get("description")
											.toString()));
						}

						// 商店电话
						if (goodsDetailsList != null
								&& goodsDetailsList.get("shop_phone") != null
								&& !goodsDetailsList.get("shop_phone")
										.equals("")
								&& goodsDetailsList.get("shop_phone")
										.toString().length() != 0) {
							shopphone = goodsDetailsList
									.get("shop_phone").toString();
						}
						// 商铺地址
						if (goodsDetailsList != null
								&& goodsDetailsList.get("address") != null
								&& !goodsDetailsList.get("address").equals("")
								&& goodsDetailsList.get("address").toString()
										.length() != 0) {
							shopaddress = goodsDetailsList
									.get("address").toString();
						}

						// 商品的名称，
						if (goodsDetailsList != null
								&& goodsDetailsList.get("name") != null
								&& goodsDetailsList.get("description") != null) {
							// The share text uses the first 30 characters of a longer description,
							// so a 45-character description becomes 30 characters plus "...".
							String description = "";
							if (!goodsDetailsList.get("description").equals(
									"")
									&& goodsDetailsList.get("description")
											.toString().length() > 30) {
								description = goodsDetailsList
										.get("description").toString()
										.substring(0, 30);
							} else {
								description = goodsDetailsList
										.get("description").toString();
							}

							// shopping_cart_price is joined as a raw float here, so 80 appears as
							// "80.0", not in the 0.00 format.
							mShareContent = getResources().getString(
									R.string.trade_name)
									+ "："
									+ goodsDetailsList.get(
											"name").toString()
									+ "--"
									+ getResources().getString(
											R.string.the_order_amount)
									+ shopping_cart_price
									+ "--"
									+ getResources().getString(
											R.string.commodity_description)
									+ "：" + description + "...";

						} else {
							mShareContent = "";
						}
						// 商品第一张图片
						if (pictureList != null && pictureList.size() != 0
								&& pictureList.get(0) != null
								&& !pictureList.get(0).equals("")) {
							mSharePicurl = pictureList.get(0);
						} else {
							mSharePicurl = HttpURL.HTTP_LOGIN16+ Constant.UID;
						}

						// Requires an "id" in the reply; a missing "id" makes toString() throw
						// NullPointerException.
						mShareUrl = HttpURL.HTTP_LOGIN16+
								goodsDetailsList.get("id").toString()
								+ "/mid/"
								+ Constant.MID;
					}

				}
			}

			@Override
			public void onFailed() {
				// On failure only a toast is shown, and every field keeps its previous value.
				Toast.makeText(InstallmentGoodsDetailsActivity.this,
						getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	/**
	 * 判断店铺营业时间
	 */

	private void isbusiness(String uid) {
		// Sends {"request":"BUSINESS","param":{"uid"}}. Code 1000 hides the closed notice; code
		// 1001 marks the shop closed, shows the notice and a toast; other codes change nothing.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "BUSINESS");
		hashMap.put("param", map);
		String resultString = JsonHelper.toJson(hashMap);

		final GetBusinessTask getCouponsListTask = new GetBusinessTask(
				"", InstallmentGoodsDetailsActivity.this,
				(ViewGroup) goods_details_lay, resultString);

		getCouponsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (getCouponsListTask.code == 1000) {
					shop_business_lay.setVisibility(View.GONE);

				} else if (getCouponsListTask.code == 1001) {
					IsBusiness = true;
					shop_business_lay.setVisibility(View.VISIBLE);
					Toast.makeText(InstallmentGoodsDetailsActivity.this,
							getResources().getString(R.string.closing_time), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailed() {
				Toast.makeText(InstallmentGoodsDetailsActivity.this,
						getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the flash-sale countdown if one was started.
		if (count != null) {
			count.cancel();
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn_title:
			// The countdown is cancelled before finishing, the same as in onDestroy.
			ServiceDialog.ButtonClickZoomInAnimation(return_btn_title,0.75f);
			if (count != null) {
				count.cancel();
			}
			finish();
			break;
		case R.id.shop_attributes:
			ServiceDialog.ButtonClickZoomInAnimation(shop_attributes,0.95f);
			
			// Set even when no popup can open, so the next buy tap goes straight to the purchase
			// checks.
			attribute_bool = true;
			if (attributesLIST != null
					&& attributesLIST.size() != 0
					&& !attributesLIST.equals("")) {

				// The popup gets the handler, and the chosen attribute comes back as message 1.
				menuWindow = new InstallmentSelectPicPopupWindow(
						InstallmentGoodsDetailsActivity.this,
						handler, attributesLIST,selected_attributes);
				menuWindow.showAtLocation(
						(View) findViewById(R.id.goods_details_lay),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
		case R.id.store_name:
			// Opens the store only when the loaded goods has both a "uid" and a "shop_name".
			if (goodsDetailsList != null
					&& !goodsDetailsList.equals("")
					&& goodsDetailsList.get("uid") != null
					&& !goodsDetailsList.get("uid").equals("")
					&& goodsDetailsList.get("shop_name") != null
					&& !goodsDetailsList.get("shop_name").equals("")) {
				
				ServiceDialog.ButtonClickZoomInAnimation(store_name,0.95f);
				
				// Both branches end with the global Constant.UID holding this goods' uid before
				// the store activity starts.
				if(Constant.UID != null && !Constant.UID.equals(""))
				{
					Constant.UID = "";
					Constant.UID = goodsDetailsList.get("uid").toString();
				}else {
					Constant.UID = goodsDetailsList.get("uid").toString();
				}
				Intent intent = new Intent(InstallmentGoodsDetailsActivity.this,
						HomeStoreActivity.class);
				intent.putExtra("FROM_LAY", "HOMESHOP");
				intent.putExtra("store_name", goodsDetailsList.get("shop_name").toString());
				startActivity(intent);
				// This screen finishes after the store opens.
				finish();
			}
			break;
		case R.id.graphic_details:
			ServiceDialog.ButtonClickZoomInAnimation(graphic_details,0.75f);
			// Needs both "id" and "uid" to open the rich-text details; otherwise the tap does
			// nothing after the animation.
			if (goodsDetailsList != null
					&& goodsDetailsList.get("id") != null
					&& !goodsDetailsList.get("id").equals("")
					&& goodsDetailsList.get("uid") != null
					&& !goodsDetailsList.get("uid").equals("")) {
				Intent intent_graphic = new Intent();
				intent_graphic.setClass(InstallmentGoodsDetailsActivity.this,
						HtmlGraphicDetailsActivity.class);
				intent_graphic
						.putExtra("uid", goodsDetailsList.get("uid").toString());
				intent_graphic.putExtra("id", goodsDetailsList.get("id").toString());
				startActivity(intent_graphic);
			}
			break;
		case R.id.buyInstallmentGoodsTextView:
			ServiceDialog.ButtonClickZoomInAnimation(buyInstallmentGoodsTextView,0.85f);
			// Checks in order: attribute step done, shop in mall, shop not closed, token present,
			// price non-zero, stock above 0. Example: with IsInMall false, the not-in-mall toast
			// shows whatever the other values are.
			if (attribute_bool) {// 如果属性选择了
				if (!IsInMall) {
					Toast.makeText(InstallmentGoodsDetailsActivity.this,
							getResources().getString(R.string.did_not_come)
									+ getResources()
											.getString(R.string.app_name),
							Toast.LENGTH_SHORT).show();
				} else if (IsBusiness) {
					Toast.makeText(InstallmentGoodsDetailsActivity.this,
							getResources().getString(R.string.closing_time),
							Toast.LENGTH_SHORT).show();
				} else {

					// With no goods data or no login token, the login screen opens and this screen
					// stays.
					if (goodsDetailsList != null
							&& Database.USER_MAP != null
							&& Database.USER_MAP.get("token") != null
							&& Database.USER_MAP.get("token").length() != 0) {
						if (shopping_cart_price == 0) {
							Toast.makeText(
									InstallmentGoodsDetailsActivity.this,
									getResources().getString(
											R.string.toast_reminder_colourful10),
									Toast.LENGTH_LONG).show();
						} else {
							if (amount_num > 0) {

								
								// Checkout receives "from" = "installment", the goods "id" and the
								// "uid" ("" when missing), and this screen then finishes.
								Intent intent5 = new Intent(
										InstallmentGoodsDetailsActivity.this,
										InstallmentCheckOrderActivity.class);
								intent5.putExtra("from", "installment");
								intent5.putExtra("id", goodsDetailsList.get("id").toString());
								if (!goodsDetailsList.equals("")
										&& goodsDetailsList.get("uid") != null
										&& !goodsDetailsList.get("uid").equals("")) {
									intent5.putExtra("uid",goodsDetailsList.get("uid").toString());
								}else {
									intent5.putExtra("uid","");
								}
								
								startActivity(intent5);
								finish();

							} else {
								Toast.makeText(
										InstallmentGoodsDetailsActivity.this,
										getResources().getString(
												R.string.inventory_not_enough),
										Toast.LENGTH_LONG).show();
							}

						}
					} else {
						Intent intent = new Intent();
						intent.setClass(InstallmentGoodsDetailsActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}

			} else {
				// The first buy tap without a selection only sets the flag and opens the popup;
				// the next tap runs the purchase checks.
				attribute_bool = true;
				if (attributesLIST != null
						&& attributesLIST.size() != 0
						&& !attributesLIST.equals("")) {

					menuWindow = new InstallmentSelectPicPopupWindow(
							InstallmentGoodsDetailsActivity.this,
							handler, attributesLIST,selected_attributes);
					menuWindow.showAtLocation(
							(View) findViewById(R.id.goods_details_lay),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}


			break;

		case R.id.right_share_btn:
			ServiceDialog.ButtonClickZoomInAnimation(right_share_title,0.75f);
			// Shares whatever the share fields hold now, which is empty strings before the first
			// successful load.
			ShareUtil.initOnekeyShare(this, mShareContent,
					mSharePicurl, mShareUrl, false, null);
			break;
		}
	}

	// 数据适配器

	private final class AdPageAdapter extends PagerAdapter {

		/**
		 * Holds the same list object as pageViews, so the adapter pages match the pictures built
		 * in initPageAdapter.
		 */
		private List<View> views = null;

		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		// 销毁arg1位置的界面
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		// 获得当前界面数
		@Override
		public int getCount() {
			return views.size();
		}

		// 初始化arg1位置的界面
		@Override
		public Object instantiateItem(View arg0, final int position) {

			((ViewPager) arg0).addView(views.get(position), 0);

			// Each time a page is instantiated it gets a listener that opens ImagePagerActivity
			// with the full picture list.
			views.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (pictureList != null && pictureList.size() != 0
							&& !pictureList.equals("")) {
						ServiceDialog.ButtonClickZoomInAnimation(views.get(position),0.96f);
						Intent intent = new Intent();
						intent.setClass(InstallmentGoodsDetailsActivity.this,
								ImagePagerActivity.class);
						intent.putExtra("from", "GoodsDetail");
						intent.putExtra("pictureList", pictureList);
						startActivity(intent);
					}

				}
			});
			return views.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page object is the view itself, because instantiateItem returns
			// views.get(position).
			return arg0 == arg1;
		}

	}

	// 填充ViewPager的页面适配器

	private void initPageAdapter() {
		// When there are no pictures the list stays empty, and the adapter reports 0 pages.
		if (pageViews != null) {
			pageViews = null;
		}
		pageViews = new ArrayList<View>();
		if (pictureList != null && pictureList.size() != 0
				&& !pictureList.equals("")) {

			for (int i = 0; i < pictureList.size(); i++) {
				ImageView imageView = new ImageView(this);
				// FIT_XY applies only until an image-loader callback sets the FIT_CENTER passed to
				// setPicture.
				imageView.setScaleType(ScaleType.FIT_XY);
				setPicture(pictureList.get(i), imageView,
						ScaleType.FIT_CENTER);
				pageViews.add(imageView);
			}

		}
		adapter = new AdPageAdapter(pageViews);
	}

	private ImageView imageView2;

	private void initCirclePoint() {
		// Old dots are removed so a reload does not add a second row of dots.
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		if (group != null) {
			group.removeAllViews();
		}
		if (imageViews != null) {
			imageViews = null;
		}
		// One dot per page; the first is drawn checked and the rest normal.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			imageView2 = new ImageView(InstallmentGoodsDetailsActivity.this);

			// Integer LayoutParams sizes are pixels, so each dot is 10x10 px with 5 px on each
			// side.
			LayoutParams layoutParams = new LayoutParams(
					new RelativeLayout.LayoutParams(10, 10));
			layoutParams.setMargins(5, 0, 5, 0);

			imageView2.setLayoutParams(layoutParams);
			imageViews[i] = imageView2;

			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_radio_checked);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_radio_normal2);
			}
			group.addView(imageViews[i]);
		}

	}

	// 设置选中的效果

	private final class AdPageChangeListener implements OnPageChangeListener {

		/**
		 * Last scroll state; the value 1 is ViewPager.SCROLL_STATE_DRAGGING.
		 */
		int state;

		@Override
		public void onPageScrollStateChanged(int arg0) {

			state = arg0;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 在最后一页继续拖动时打开图文详情
			if (arg0 == imageViews.length - 1) {
				if (arg0 != 0 && state == 1) {
					if (goodsDetailsList != null
							&& goodsDetailsList.get("id") != null
							&& !goodsDetailsList.get("id").equals("")
							&& goodsDetailsList.get("uid") != null
							&& !goodsDetailsList.get("uid").equals("")) {
						Intent intent_graphic = new Intent();
						intent_graphic
								.setClass(InstallmentGoodsDetailsActivity.this,
										HtmlGraphicDetailsActivity.class);
						intent_graphic.putExtra("uid",
								goodsDetailsList.get("uid").toString());
						intent_graphic.putExtra("id",
								goodsDetailsList.get("id").toString());
						startActivity(intent_graphic);
						// onPageScrolled fires many times during one drag; resetting the state
						// stops repeated launches until the next state change.
						state = 0;

					}

				}

			}

		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected dot is drawn checked and every other dot normal.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.ad_radio_checked);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.ad_radio_normal2);
				}

			}
		}

	}

	/**
	 * 设置图片
	 * 
	 * @param url
	 * @param imageView
	 * @param scaleType
	 */
	private void setPicture(String url, ImageView imageView,
			final ScaleType scaleType) {
		// Loads through the application's shared image loader and options; each callback reapplies
		// the given scale type, and only load complete turns on adjustViewBounds.
		MyApplication.getInstance().imageLoader.displayImage(url, imageView,
				MyApplication.getInstance().options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = ((ImageView) view);
						imageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView imageView = ((ImageView) view);
						imageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// 加载完成图片后不拉伸
						ImageView imageView = ((ImageView) view);
						imageView.setAdjustViewBounds(true);
						imageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ImageView imageView = ((ImageView) view);
						imageView.setAdjustViewBounds(false);
						imageView.setScaleType(scaleType);
					}
				});
	}

	/**
	 * 判断商品是否来自商城
	 */

	private void Isinmall(String uid) {

		// Sends {"request":"SHOPINMALL","param":{"sid","mid"}}. Code 1000 sets IsInMall true and
		// hides the notice; code 1001 sets it false, shows the notice and a toast; other codes
		// change nothing.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", uid);
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "SHOPINMALL");
		hashMap.put("param", map);
		String resultString = JsonHelper.toJson(hashMap);

		final GetInMallTask getCouponsListTask = new GetInMallTask("",
				InstallmentGoodsDetailsActivity.this, resultString);

		getCouponsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (getCouponsListTask.code == 1000) {
					IsInMall = true;
					shop_isinmall_lay.setVisibility(View.GONE);

				} else if (getCouponsListTask.code == 1001) {
					IsInMall = false;
					shop_isinmall_lay.setVisibility(View.VISIBLE);
					Toast.makeText(InstallmentGoodsDetailsActivity.this,
							getResources().getString(R.string.the_isinmall), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailed() {
			    Toast.makeText(InstallmentGoodsDetailsActivity.this,
						getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});

	}

}
