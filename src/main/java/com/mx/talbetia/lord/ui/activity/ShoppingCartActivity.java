/*
 * Shows the shopping cart. On every start it posts a SHOPPINGCAR JSON request; on a 1000 reply it
 * marks every item of every shop as checked in the shared Database maps and binds
 * Database.MALL_SHOPCAR_LIST to a MallShopCarGoodsAdapter. A Handler, on message 0, totals the
 * item counts, saves that total in preferences under the logged-in phone number, and shows the
 * empty view when the list is null or empty. The adapter is given the same list, the handler and
 * the but_List mode list, so the activity, the adapter and the Database statics share this state.
 * A 1001 reply or a failed request shows the empty view instead.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.MallShopCarGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.shoppingCarTask.GetMallShopCarGoodsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商城购物车页
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mall_shopcar_editor_btn, left_return_btn_cart,noShop;
    private TextView the_title_cart, title_name_cart,editor_btn_text,go_shopping;
    private MallShopCarGoodsAdapter carGoodsAdapter;
    /**
     * Holds the edit mode as a marker string: empty before any tap, "but_List" after an odd number
     * of taps and "no_but_List" after an even number. The same list object goes to the adapter, so
     * the adapter sees each change without being rebuilt.
     */
    private ArrayList<String> but_List = new ArrayList<String>();//编辑按钮状态的集合
    /**
     * True only after the last fetch replied with code 1000. It is false before the first reply,
     * after a 1001 reply and after a failed request. The back button recounts the cart only while
     * it is true.
     */
    private boolean bool=false;
    private ListView listView;
	/* 更新购物车商品数量的Handler */
	private Handler shopCar_handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_shopping_cart_page);

        // Drops any cart left in the shared statics from an earlier visit, so the toggle and
        // handler see nothing until the fetch fills the list. The checked maps are replaced with
        // empty maps because the fill loops put into them without null checks.
        Database.MALL_SHOPCAR_LIST = null;
        Database.MALL_isCheckedMap = null;
        Database.MALL_isCheckedMapID=null;
        
        Database.MALL_isCheckedMap = new HashMap<>();
    	Database.MALL_isCheckedMapID = new HashMap<>();
        
        initview();

    }

    /**
     * 初始化控件
     */
    @SuppressLint({ "UseSparseArrays", "HandlerLeak" })
	private void initview() {
        // 初始化控件
        left_return_btn_cart = (RelativeLayout) findViewById(
                R.id.left_return_btn);
        left_return_btn_cart.setVisibility(View.VISIBLE);
        the_title_cart = (TextView) findViewById(R.id.the_title);
        the_title_cart.setVisibility(View.GONE);
        title_name_cart = (TextView) findViewById(R.id.title_name);
        title_name_cart.setVisibility(View.VISIBLE);
        title_name_cart.setText(getResources().getString(
                R.string.shopping_cart));
        mall_shopcar_editor_btn = (RelativeLayout) findViewById(R.id.editor_btn);
        mall_shopcar_editor_btn.setVisibility(View.VISIBLE);
        editor_btn_text = (TextView) findViewById(R.id.editor_btn_text);
        noShop = (RelativeLayout) findViewById(R.id.mall_shopcar_noshoping);
        go_shopping = (TextView) findViewById(R.id.mall_shopcar_go_shopping);
         listView = (ListView) findViewById(R.id.mall_shopcar_listview);
        // 设置点击监听事件
        left_return_btn_cart.setOnClickListener(this);
        go_shopping.setOnClickListener(this);

        // The first tap switches the text to confirm. The next tap switches it back to editor,
        // re-checks every item and recounts, and later taps keep alternating.
        mall_shopcar_editor_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // The marker is present only after an odd number of taps, so this branch runs when
                // leaving the confirm state.
                if (but_List.contains("but_List")) {
                    editor_btn_text.setText(getResources().getString(
                            R.string.the_editor));
                    but_List.add("no_but_List");
                    but_List.remove("but_List");

                    // The loop does nothing while the list is not loaded yet; the inner check
                    // only skips shops whose cartList is missing or empty.
                    for (int i = 0; Database.MALL_SHOPCAR_LIST != null && i < Database.MALL_SHOPCAR_LIST.size(); i++) {
                        // Shops whose cartList is null, equal to "" or empty when printed get no
                        // entry, so their old check maps stay as they were.
                        if (Database.MALL_SHOPCAR_LIST != null
                                && Database.MALL_SHOPCAR_LIST.size() != 0
                                && Database.MALL_SHOPCAR_LIST.get(i).get("cartList") != null
                                && !Database.MALL_SHOPCAR_LIST.get(i).get("cartList").equals("")
                                && Database.MALL_SHOPCAR_LIST.get(i).get("cartList").toString().length() != 0) {
                            // Example: if shop 0 has two items, MALL_isCheckedMap gets "0" ->
                            // {"0":true,"1":true} and MALL_isCheckedMapID gets "0" ->
                            // {"0":"0","1":"1"}. Both maps are keyed by the index as a string.
                            HashMap<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
                            HashMap<String, String> isCheckedMapID = new HashMap<String, String>();
                            for (int j = 0; j < ((ArrayList<LinkedHashTreeMap<String, Object>>) Database.MALL_SHOPCAR_LIST.get(i).get("cartList")).size(); j++) {
                                isCheckedMap.put(String.valueOf(j), true);
                                isCheckedMapID.put(String.valueOf(j), String.valueOf(j));
                            }
                            Database.MALL_isCheckedMap.put(String.valueOf(i), isCheckedMap);
                            Database.MALL_isCheckedMapID.put(String.valueOf(i), isCheckedMapID);
                        }
                    }
                    // Recounts and saves the item total after leaving the confirm state.
                    shopCar_handler.sendEmptyMessage(0);
                } else {
                    editor_btn_text.setText(getResources().getString(
                            R.string.the_confirm));
                    but_List.add("but_List");
                    but_List.remove("no_but_List");
                }
                // The adapter stays null until the first 1000 reply, so a tap before the cart has
                // loaded only changes the button text.
                if (carGoodsAdapter != null) {
                    carGoodsAdapter.notifyDataSetChanged();
                }
            }
        });
        // The handler is assigned here in onCreate, before onStart starts the fetch whose callback
        // sends to it, so every sender finds it set.
        shopCar_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                	// Example: shop 0 has items with count "2" and "3" and shop 1 has one item
                	// with count "1". The sum is 2 + 3 + 1 = 6, and 6 is stored.
                	int car_num = 0;
                	int count = 0;
                	if(Database.MALL_SHOPCAR_LIST!=null&&Database.MALL_SHOPCAR_LIST.size()!=0){//当shoppingcar_list不为null时，并且有数据
                		for (int i = 0; i < Database.MALL_SHOPCAR_LIST.size(); i++) {
                			ArrayList<LinkedHashTreeMap<String, Object>> cartList = new ArrayList<>();
                			if(Database.MALL_SHOPCAR_LIST.get(i).get("cartList")!=null&&!Database.MALL_SHOPCAR_LIST.get(i).get("cartList").equals("")){
                				cartList = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.MALL_SHOPCAR_LIST.get(i).get("cartList");
                			}else{
                				cartList = null;
                			}
                			if (cartList != null  && cartList.size()!=0) {
                				for (int j = 0; j < cartList.size(); j++) {
                					if(cartList.get(j).get("count")!=null&&!cartList.get(j).get("count").equals("")&&cartList.get(j).get("count").toString().length()!=0){
                						// Integer.valueOf throws NumberFormatException on a
                						// non-numeric count, and nothing in this handler catches
                						// it.
                						count = Integer.valueOf(cartList.get(j).get("count").toString());
                					}
                					car_num = car_num + count;
                				}
                		    }
               		  }
                	}
                	// Keying the total by the stored phone_account value gives each logged-in
                	// number its own saved cart count.
                	String phoneAccount = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");//获取登录手机号
                	
            		if(car_num!=0){//更新购物车中商品的数量
            			PreferenceHelper.getMyPreference().getEditor().putInt(phoneAccount, car_num).commit();
            		}else{
            			PreferenceHelper.getMyPreference().getEditor().putInt(phoneAccount, 0).commit();
            		}
            		
        			// This runs after every recount, so a list emptied by a 1001 reply also shows
        			// the empty view and hides the editor button.
        			if (Database.MALL_SHOPCAR_LIST == null|| Database.MALL_SHOPCAR_LIST.equals("")
        					|| Database.MALL_SHOPCAR_LIST.size() == 0 ) {
        				
        				mall_shopcar_editor_btn.setVisibility(View.GONE);
        				listView.setVisibility(View.GONE);
        				noShop.setVisibility(View.VISIBLE);
        			}
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate reloads the cart each time the screen becomes
        // visible again, for example on returning from another page.
        getMallShopCarGoods("", (ViewGroup) findViewById(R.id.mall_shop_car_page), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        /** 返回键 */
        case R.id.left_return_btn:
            // 更新购物车商品数量
            if(bool){
            	// Queues a recount only when a cart was loaded. The message is handled after this
            	// click returns, while finish() is already under way.
            	shopCar_handler.sendEmptyMessage(0);
            }
            // 左按钮缩放效果
            ServiceDialog.ButtonClickZoomInAnimation(left_return_btn_cart,
                    0.75f);
            finish();
            break;
        case R.id.mall_shopcar_go_shopping:
            // 按钮缩放效果
            ServiceDialog.ButtonClickZoomInAnimation(go_shopping,
                    0.90f);
            finish();
            break;

        }
    }

    /**
     * 拿到购物车数据
     */
        public void getMallShopCarGoods(String action, final ViewGroup view,final boolean isrefresh) {
            // The request carries the constant MID and the user's token read from
            // Database.USER_MAP.
            HashMap<String, String> paramsHashMap = new HashMap<String, String>();
            paramsHashMap.put("mid", Constant.MID);
            paramsHashMap.put("token", Database.USER_MAP.get("token"));
    
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("request", "SHOPPINGCAR");
            hashMap.put("param", paramsHashMap);
    
            // Produces {"request":"SHOPPINGCAR","param":{"mid":...,"token":...}}. The key order is
            // not fixed, because both maps are HashMaps.
            String convertToJson = JsonHelper.toJson(hashMap);
            final GetMallShopCarGoodsListTask carGoodsListTask = new GetMallShopCarGoodsListTask(
            		"", ShoppingCartActivity.this, (ViewGroup) findViewById(R.id.mall_shop_car_page), convertToJson);
            carGoodsListTask.execute(new TaskCallback() {

                @Override
                public void onSucceed() {

                    // On code 1000 the code reads the cart from Database.MALL_SHOPCAR_LIST, which
                    // it expects the task to have filled.
                    if (carGoodsListTask.code == 1000) {
                    	ShoppingCartActivity.this.bool =true;
	                    mall_shopcar_editor_btn.setVisibility(View.VISIBLE);
	                    listView.setVisibility(View.VISIBLE);
        				noShop.setVisibility(View.GONE);

	                    for (int i = 0; i < Database.MALL_SHOPCAR_LIST.size(); i++) {
	                        if (Database.MALL_SHOPCAR_LIST != null
	                                && Database.MALL_SHOPCAR_LIST.size() != 0
	                                && Database.MALL_SHOPCAR_LIST.get(i).get("cartList") != null
	                                && !Database.MALL_SHOPCAR_LIST.get(i).get("cartList").equals("")
	                                && Database.MALL_SHOPCAR_LIST.get(i).get("cartList").toString().length() != 0) {
	                            // Every reload re-checks all items of each non-empty shop, so
	                            // earlier unchecking in those shops is overwritten.
	                            HashMap<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
	                            HashMap<String, String> isCheckedMapID = new HashMap<String, String>();
	                            for (int j = 0; j < ((ArrayList<LinkedHashTreeMap<String, Object>>) Database.MALL_SHOPCAR_LIST.get(i).get("cartList")).size(); j++) {
	                                isCheckedMap.put(String.valueOf(j), true);
	                                isCheckedMapID.put(String.valueOf(j), String.valueOf(j));
	                            }
	                            Database.MALL_isCheckedMap.put(String.valueOf(i), isCheckedMap);
	                            Database.MALL_isCheckedMapID.put(String.valueOf(i), isCheckedMapID);
	                        }
	                    }
	
	                    // The adapter is built once with the list object current at that moment.
	                    // Later reloads only call notifyDataSetChanged.
	                    if (carGoodsAdapter == null) {
	                        carGoodsAdapter = new MallShopCarGoodsAdapter(
	                                ShoppingCartActivity.this, Database.MALL_SHOPCAR_LIST,
	                                but_List, shopCar_handler);
	
	                        listView.setAdapter(carGoodsAdapter);
	                        
	                    } else {
	                        carGoodsAdapter.notifyDataSetChanged();
	                    }
                    } else if(carGoodsListTask.code == 1001){
                    	ShoppingCartActivity.this.bool =false;
                    	mall_shopcar_editor_btn.setVisibility(View.GONE);
	                    listView.setVisibility(View.GONE);
        				noShop.setVisibility(View.VISIBLE);
        				// Removing the list's own elements empties it in place, so any holder of
        				// this same list object sees it empty too.
        				Database.MALL_SHOPCAR_LIST.removeAll(Database.MALL_SHOPCAR_LIST);
                    }
                    // Recounts after any reply code. For codes other than 1000 and 1001, this is
                    // the only effect.
                    shopCar_handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailed() {
                	ShoppingCartActivity.this.bool =false; //购物车为空的状态
                	// 断网时网络处理
                	UnNetWork unNetWork = new UnNetWork();                		                	
                	// Gives UnNetWork the page container id and the current list for the
                	// no-network case.
                	unNetWork.setNetWorkParameter(null, R.id.mall_shop_car_page, Database.MALL_SHOPCAR_LIST, 1);
                	
                	// Shows the empty view on failure, the same as the 1001 branch, but does not
                	// clear the list.
                	mall_shopcar_editor_btn.setVisibility(View.GONE);
                	listView.setVisibility(View.GONE);
                	noShop.setVisibility(View.VISIBLE);
                }
            });
        }
}
