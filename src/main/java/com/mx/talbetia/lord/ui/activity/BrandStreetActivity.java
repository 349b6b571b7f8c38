/*
 * Shows a brand area: a shop list under a header that holds one banner image and six recommended
 * brand slots, with pull-to-refresh and load-more at the bottom. onCreate clears the shared
 * Database.storeList, builds the views, starts the banner fetch through getNewStoreBrandData and
 * the first shop request through getStoreList. Every shop request ends in one TaskCallback that
 * updates the adapter, fills the six slots from the first six stores and resets the loading flags.
 * getShopListStart blocks a new load-more while a request is pending, and has_ShopListStart stops
 * load-more once a reply comes back empty or with code 1001.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.adapter.MyShopListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreListTask;
import com.mx.talbetia.lord.ui.view.ActivityJump;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**品牌专区*/
public class BrandStreetActivity extends BaseActivity {
	
	private RelativeLayout left_return_btn_brand;
	private RelativeLayout brand_recommended_lay1;
	private RelativeLayout brand_recommended_lay2;
	private RelativeLayout brand_recommended_lay3;
	private RelativeLayout brand_recommended_lay4;
	private RelativeLayout brand_recommended_lay5;
	private RelativeLayout brand_recommended_lay6;
	private TextView the_title_brand;
	private TextView title_name_brand;
	
	private ListView mall_brand_list_shops;
	
	private ImageView mall_brand_recommended_imag;
	private ImageView brand_recommended_imag1;
	private ImageView brand_recommended_imag2;
	private ImageView brand_recommended_imag3;
	private ImageView brand_recommended_imag4;
	private ImageView brand_recommended_imag5;
	private ImageView brand_recommended_imag6;
	
	private TextView brand_recommended_name1;
	private TextView brand_recommended_name2;
	private TextView brand_recommended_name3;
	private TextView brand_recommended_name4;
	private TextView brand_recommended_name5;
	private TextView brand_recommended_name6;
	
	private View view_brand_head_lan;
	private View view_loading_brand;
	private LinearLayout loading_lay_brand;
	private TextView noGoods_brand;
	
	private NewPullToRefreshView mallbrand_PullToRefreshView;
	
	/**
	 * True while a shop request started by refresh or load-more is pending; both callbacks clear
	 * it, and while it is true the scroll listener sends nothing.
	 */
	private boolean getShopListStart = false;
	/**
	 * Banner data from the last successful banner reply; it is handed to the store page when the
	 * banner is tapped, so it stays null until that reply has been parsed.
	 */
	private LinkedHashTreeMap<String, Object> NewStoreBrandData = null;
	private boolean NewStoreBrandPictureStart = false;
	
	private MyShopListAdapter myShopListAdapter;
	/**
	 * Starts true and is set false when a reply has no stores or code 1001, which disables
	 * load-more until a later non-empty reply sets it back.
	 */
	private boolean has_ShopListStart = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_brand_page);
		// Database.storeList is static and outlives this screen, so it is cleared before the first
		// request; the scroll and refresh listeners do nothing while it is null.
		Database.storeList = null;
		NewStoreBrandData = null;
		myShopListAdapter = null;
		InitViewBrandPager();

		// Calling getNewStoreBrandData here is what starts the banner request; because the fetch
		// is asynchronous the returned map is normally still null at this point.
		if (!NewStoreBrandPictureStart
				&& (getNewStoreBrandData() == null || getNewStoreBrandData().size() <= 0 || NewStoreBrandData == null)) {
			NewStoreBrandPictureStart = false;
		}
		
		Log.d("TAG", Database.storeList == null?"true":"false");
		// First page: type "0", no uid cursor and no action, with the page root passed to the task
		// and isrefresh false.
		getStoreList("0", "", "", (ViewGroup)findViewById(R.id.mall_brand_page), false);
		
		//下拉刷新监听
		mallbrand_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Refresh is ignored until storeList is non-null; it reloads from the start with
				// an empty uid and isrefresh true, and sets getShopListStart so the scroll
				// listener cannot start a load-more alongside it.
				if (Database.storeList != null) {
					getShopListStart = true;
					getStoreList("0", "", "", null, true);
				}
			}
		});
	}
	
	private void InitViewBrandPager(){
		LayoutInflater inflater = getLayoutInflater();
		// Header and footer are inflated without a parent because the ListView attaches them
		// itself through addHeaderView and addFooterView below.
		view_brand_head_lan = inflater.inflate(R.layout.view_brand_head_lan, null);
		view_loading_brand = inflater.inflate(R.layout.loading_lay, null);
		loading_lay_brand = (LinearLayout) view_loading_brand.findViewById(R.id.loading_lay);
		noGoods_brand = (TextView) view_loading_brand.findViewById(R.id.noGoods);
		
		left_return_btn_brand = (RelativeLayout)findViewById(R.id.left_return_btn);
		the_title_brand = (TextView)findViewById(R.id.the_title);
		title_name_brand = (TextView)findViewById(R.id.title_name);
		left_return_btn_brand.setVisibility(View.VISIBLE);
		left_return_btn_brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn_brand, 0.95f);
				finish();
			}
		});
		
		the_title_brand.setVisibility(View.GONE);
		title_name_brand.setVisibility(View.VISIBLE);
		title_name_brand.setText(getResources().getString(R.string.brand));
		
		//推荐品牌区
		mall_brand_recommended_imag = (ImageView) view_brand_head_lan.findViewById(R.id.mall_brand_recommended_imag);
		brand_recommended_lay1 = (RelativeLayout) view_brand_head_lan.findViewById(R.id.brand_recommended_lay1);
		brand_recommended_lay2 = (RelativeLayout) view_brand_head_lan.findViewById(R.id.brand_recommended_lay2);
		brand_recommended_lay3 = (RelativeLayout) view_brand_head_lan.findViewById(R.id.brand_recommended_lay3);
		brand_recommended_lay4 = (RelativeLayout) view_brand_head_lan.findViewById(R.id.brand_recommended_lay4);
		brand_recommended_lay5 = (RelativeLayout) view_brand_head_lan.findViewById(R.id.brand_recommended_lay5);
		brand_recommended_lay6 = (RelativeLayout) view_brand_head_lan.findViewById(R.id.brand_recommended_lay6);
		
		brand_recommended_imag1 = (ImageView) view_brand_head_lan.findViewById(R.id.brand_recommended_imag1);
		brand_recommended_imag2 = (ImageView) view_brand_head_lan.findViewById(R.id.brand_recommended_imag2);
		brand_recommended_imag3 = (ImageView) view_brand_head_lan.findViewById(R.id.brand_recommended_imag3);
		brand_recommended_imag4 = (ImageView) view_brand_head_lan.findViewById(R.id.brand_recommended_imag4);
		brand_recommended_imag5 = (ImageView) view_brand_head_lan.findViewById(R.id.brand_recommended_imag5);
		brand_recommended_imag6 = (ImageView) view_brand_head_lan.findViewById(R.id.brand_recommended_imag6);
		brand_recommended_name1 = (TextView) view_brand_head_lan.findViewById(R.id.brand_recommended_name1);
		brand_recommended_name2 = (TextView) view_brand_head_lan.findViewById(R.id.brand_recommended_name2);
		brand_recommended_name3 = (TextView) view_brand_head_lan.findViewById(R.id.brand_recommended_name3);
		brand_recommended_name4 = (TextView) view_brand_head_lan.findViewById(R.id.brand_recommended_name4);
		brand_recommended_name5 = (TextView) view_brand_head_lan.findViewById(R.id.brand_recommended_name5);
		brand_recommended_name6 = (TextView) view_brand_head_lan.findViewById(R.id.brand_recommended_name6);
		
		// The number given to each listener selects its action: 3 for the banner and 4 to 9 for
		// slots one to six.
		mall_brand_recommended_imag.setOnClickListener(new BrandStreetOnClickListener(3));
		brand_recommended_lay1.setOnClickListener(new BrandStreetOnClickListener(4));
		brand_recommended_lay2.setOnClickListener(new BrandStreetOnClickListener(5));
		brand_recommended_lay3.setOnClickListener(new BrandStreetOnClickListener(6));
		brand_recommended_lay4.setOnClickListener(new BrandStreetOnClickListener(7));
		brand_recommended_lay5.setOnClickListener(new BrandStreetOnClickListener(8));
		brand_recommended_lay6.setOnClickListener(new BrandStreetOnClickListener(9));
		
		mall_brand_list_shops = (ListView)findViewById(R.id.mall_brand_list_shops);
		// Header and footer are added here, before any adapter is set in the request callback;
		// older Android versions require addHeaderView to come before setAdapter.
		mall_brand_list_shops.addHeaderView(view_brand_head_lan);
		mallbrand_PullToRefreshView = (NewPullToRefreshView)findViewById(R.id.mallbrand_PullToRefreshView);
		mall_brand_list_shops.addFooterView(view_loading_brand);
		
		//品牌专区上拉加载
		mall_brand_list_shops.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more fires only when scrolling stops with the last row in view, and because
				// getCount includes header and footer that row is the loading footer: header, 10
				// stores and footer give a count of 12, so the last visible position must be 11.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (Database.storeList != null && has_ShopListStart && !getShopListStart) {
							// The flag is set before the request so further idle events at the
							// bottom send nothing, and the 90 px scroll over 500 ms brings the now
							// visible loading footer into view.
							getShopListStart = true;
							loading_lay_brand.setVisibility(View.VISIBLE);
							mall_brand_list_shops.smoothScrollBy(90, 500);
								// The cursor is the "uid" of the last store in the list; a request
								// is sent only when the list is non-empty and that uid is present
								// and non-empty, with action "DOWN".
								if (Database.storeList.size() != 0 && Database.storeList.get(Database.storeList.size() - 1) != null
										&& Database.storeList.get(Database.storeList.size() - 1).size() != 0 && 
										Database.storeList.get(Database.storeList.size() - 1).get("uid") != null
										&& !Database.storeList.get(Database.storeList.size() - 1).get("uid").equals("")) {
									getStoreList("0", Database.storeList.get(Database.storeList.size() - 1).get("uid").toString(), "DOWN", null, false);
								}
						}
					}
				} 
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});

	}
	
	/**
	 * 异步获取品牌推荐数据，请求完成后解析结果并设置推荐大图
	 */
	String resultString = null;
	/**
	 * The request runs on a new thread and its result is parsed on the main thread once it arrives,
	 * so the value returned here is whatever NewStoreBrandData held before this call, usually null
	 * on the first call.
	 */
	public LinkedHashTreeMap<String, Object> getNewStoreBrandData() {
		// The Handler binds to the calling thread's looper, which is the main thread when called
		// from onCreate, so parseResult may touch views; resultString is shared by the worker
		// thread and that thread and is handed over by the post.
		final Handler handler = new Handler();
		final Runnable parseResult = new Runnable() {
			@Override
			public void run() {
				// If the request returned nothing, resultString is null or empty and the banner
				// is not set; nothing retries.
				if (resultString != null && !resultString.equals("")) {
					HashMap<String, Object> resultMap = JsonHelper.<HashMap<String, Object>>fromJson(resultString, new TypeToken<HashMap<String, Object>>(){});
					if (resultMap != null && !resultMap.equals("") && 
							resultMap.get("code") != null && !resultMap.get("code").equals("")) {
						// Gson reads JSON numbers in an Object-typed map as Double, so the code
						// goes through Double.valueOf and intValue: a reply code of 1000 arrives
						// as 1000.0 and becomes 1000.
						if(Double.valueOf(resultMap.get("code").toString()).intValue() == 1000){//成功
							NewStoreBrandData = (LinkedHashTreeMap<String, Object>) resultMap.get("result");
							if (NewStoreBrandData != null && NewStoreBrandData.size() != 0) {
								//为品牌推荐大图设置图片
								if (NewStoreBrandData.get("pic") != null && NewStoreBrandData.get("pic").toString().length() != 0) {
									ServiceDialog.setPicture(NewStoreBrandData.get("pic").toString(), mall_brand_recommended_imag, null);
								}
								NewStoreBrandPictureStart = true;
							}else{
								NewStoreBrandPictureStart = false;
							}
						}
					}
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				resultString = HttpRequest.getNewStoreBrandData();
				handler.post(parseResult);
			}
		}).start();
		return NewStoreBrandData;
	}
	
	/**请求店铺列表*/
	public void getStoreList(String type, String uid, String sliding_type, final ViewGroup view, final boolean isrefresh){
		HashMap<String, String> map =  new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("type", type);
		map.put("uid", uid);
		map.put("action", sliding_type);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "SHOPLIST");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetStoreListTask getStoreListTask = new GetStoreListTask("", BrandStreetActivity.this, view, json, type, isrefresh);
		getStoreListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Each of the two callbacks ends the header refresh and hides the loading footer
				// whichever path started the request, so neither indicator stays on after a reply
				// or failure.
				mallbrand_PullToRefreshView.onHeaderRefreshComplete();
				
				getShopListStart =false;
				loading_lay_brand.setVisibility(View.GONE);
				// The adapter is created on the first completed request with the
				// Database.storeList reference current at that moment; later replies only notify
				// it.
				if (myShopListAdapter == null) {
					myShopListAdapter = new MyShopListAdapter(BrandStreetActivity.this, Database.storeList);
					mall_brand_list_shops.setAdapter(myShopListAdapter);
				}else{
					myShopListAdapter.notifyDataSetChanged();
				}
				
				if (getStoreListTask.code == 1000) { //获取数据成功
					if (Database.storeList != null && Database.storeList.size() != 0) {
						//添加品牌推荐
						has_ShopListStart = true;
						noGoods_brand.setVisibility(View.GONE);
						// The first six stores fill the six header slots and the loop stops at
						// index 6; with 4 stores, slots one to four are set and slots five and six
						// keep what they showed before.
						for (int i = 0; i < Database.storeList.size(); i++) {
							if (i == 6) {
								break;
							}
							if (i == 0) {
								setBrandTheData(i, brand_recommended_imag1, brand_recommended_name1, Database.storeList);
							}else if(i == 1){
								setBrandTheData(i, brand_recommended_imag2, brand_recommended_name2, Database.storeList);
							}else if(i == 2){
								setBrandTheData(i, brand_recommended_imag3, brand_recommended_name3, Database.storeList);
							}else if(i == 3){
								setBrandTheData(i, brand_recommended_imag4, brand_recommended_name4, Database.storeList);
							}else if(i == 4){
								setBrandTheData(i, brand_recommended_imag5, brand_recommended_name5, Database.storeList);
							}else if(i == 5){
								setBrandTheData(i, brand_recommended_imag6, brand_recommended_name6, Database.storeList); 
							}
						}
					}else{
						// An empty list after code 1000 is treated like code 1001: load-more is
						// disabled and the no-goods text in the footer is shown.
						getShopListStart =false;
						has_ShopListStart = false;
						noGoods_brand.setVisibility(View.VISIBLE);
					}
				}else if (getStoreListTask.code == 1001){  //获取数据失败 
					getShopListStart =false;
					has_ShopListStart = false;
					noGoods_brand.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailed() {
				// On failure has_ShopListStart keeps its value, so scrolling to the bottom again
				// can retry load-more.
				Toast.makeText(BrandStreetActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
				mallbrand_PullToRefreshView.onHeaderRefreshComplete();
				getShopListStart =false;
				loading_lay_brand.setVisibility(View.GONE);
				if (myShopListAdapter == null) {
					myShopListAdapter = new MyShopListAdapter(BrandStreetActivity.this, Database.storeList);
					mall_brand_list_shops.setAdapter(myShopListAdapter);
				}else{
					myShopListAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	//为品牌专区设置图片和名称
	public void setBrandTheData(int k, ImageView pic, TextView name, ArrayList<LinkedHashTreeMap<String, Object>> list){
		if (list != null && !list.equals("") 
				&& list.get(k) != null) {
			// With "threegood" present, its first entry's "picture" is used, then the store's own
			// "pic", then the no_picture drawable; without "threegood" only "pic" and the drawable
			// are tried.
			if (list.get(k).get("threegood") != null && !list.get(k).get("threegood").equals("")) {
				@SuppressWarnings("unchecked")
				ArrayList<LinkedHashTreeMap<String, Object>> threegood = (ArrayList<LinkedHashTreeMap<String, Object>>) 
				list.get(k).get("threegood");
				if (threegood != null && threegood.size() != 0 && threegood.get(0).get("picture") != null
										&& !threegood.get(0).get("picture").equals("")) {
					ServiceDialog.setPicture(threegood.get(0).get("picture").toString(), pic, null);
				}else if (list.get(k).get("pic") != null && !list.get(k).get("pic").equals("")){
					ServiceDialog.setPicture(list.get(k).get("pic").toString(), pic, null);
				}else{
					pic.setImageDrawable(getResources().getDrawable(R.drawable.no_picture));
				}
			}else{
				if (list.get(k).get("pic") != null && !list.get(k).get("pic").equals("")) {
					ServiceDialog.setPicture(list.get(k).get("pic").toString(), pic, null);
				}else{
					pic.setImageDrawable(getResources().getDrawable(R.drawable.no_picture));
				}
			}
			// The name is replaced only when "app_name" is non-empty; otherwise the slot keeps its
			// earlier text.
			if (list.get(k).get("app_name") != null && !list.get(k).get("app_name").equals("")) {
				name.setText(list.get(k).get("app_name").toString());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static list and the banner map are cleared so a later instance of this screen starts
		// without this one's data.
		Database.storeList = null;
		NewStoreBrandData = null;
	}
	
	/**
	 * Index 3 opens the store page for the banner with NewStoreBrandData, position 0 and no list;
	 * indices 4 to 9 pass Database.storeList with position index minus 4, so the third slot (index
	 * 6) opens position 2.
	 */
	private class BrandStreetOnClickListener implements	 View.OnClickListener {
		/**
		 * The default of 100 matches no case, and the constructor replaces it on every creation.
		 */
		private int index = 100;
		
		public BrandStreetOnClickListener(int i) {
			this.index = i;
		}
		
		@Override
		public void onClick(View v) {
			switch (index) {
			case 3://品牌专区推广大图
				ServiceDialog.ButtonClickZoomInAnimation(mall_brand_recommended_imag, 0.98f);
				ActivityJump.startIntent(0, BrandStreetActivity.this, HomeStoreActivity.class, "HOMESHOP", null, NewStoreBrandData);
				break;
			case 4:
				ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay1, 0.95f);
				ActivityJump.startIntent(0, BrandStreetActivity.this, HomeStoreActivity.class, "HOMESHOP", Database.storeList, null);
				break;
			case 5:
				ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay2, 0.95f);
				ActivityJump.startIntent(1, BrandStreetActivity.this, HomeStoreActivity.class, "HOMESHOP", Database.storeList, null);
				break;
			case 6:
				ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay3, 0.95f);
				ActivityJump.startIntent(2, BrandStreetActivity.this, HomeStoreActivity.class, "HOMESHOP", Database.storeList, null);
				break;
			case 7:
				ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay4, 0.95f);
				ActivityJump.startIntent(3, BrandStreetActivity.this, HomeStoreActivity.class, "HOMESHOP", Database.storeList, null);
				break;
			case 8:
				ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay5, 0.95f);
				ActivityJump.startIntent(4, BrandStreetActivity.this, HomeStoreActivity.class, "HOMESHOP", Database.storeList, null);
				break;
			case 9:
				ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay6, 0.95f);
				ActivityJump.startIntent(5, BrandStreetActivity.this, HomeStoreActivity.class, "HOMESHOP", Database.storeList, null);
				break;
			}
		}
	}
}
