/*
 * Shows the shopping cart page. It loads the cart from the server when the user has a token and
 * displays either the goods list or an empty-state layout. The cart groups and their per-item
 * checked maps live in static fields of Database, which are reset when the view is built and again
 * on each load. After a load, every item in every group is marked checked, keyed by group index
 * and item index as strings. A Handler message 0 adds up the item counts, saves the total in
 * preferences and hides the list when the cart is empty; the adapter gets the same handler.
 * Loading is lazy: onStart loads only when visible, and lazyLoad loads only once onCreateView has
 * run.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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

public class FragmentMallShopCar extends BaseFragment {

    // ****************** 购物车控件 *************************
    private RelativeLayout left_return_btn_cart;
    private TextView the_title_cart;//购物车title
    private MallShopCarGoodsAdapter carGoodsAdapter;
    private Context context;
    private ListView mall_shopcar_listview;
    private TextView title_name_cart;
    private RelativeLayout mall_shopcar_editor_btn;//编辑按钮
    private RelativeLayout mall_shopcar_noshoping;//没有商品的显示布局
    private TextView mall_shopcar_go_shopping;//去逛逛按钮
    private TextView editor_btn_text;
    /**
     * Holds the edit-mode marker. The string "but_List" is present while edit mode is on, and
     * "no_but_List" is added when it is turned off. The adapter gets this same list instance, so
     * it sees each toggle without being rebuilt.
     */
    private ArrayList<String> but_List = new ArrayList<String>();
    /**
     * Set true only after onCreateView has bound every view, so lazyLoad never reaches initData
     * while the view fields are still null.
     */
    private boolean isPrepare = false;//判断懒加载数据是否准备好了

    /**
     * Must be called before the user can tap "go shopping", because that click handler calls the
     * listener directly.
     */
    public void setMallShopCarClickListener(MallShopCarClickListener
                                                    mallShopCarClickListener) {
        this.mallShopCarClickListener = mallShopCarClickListener;
    }

    private MallShopCarClickListener mallShopCarClickListener;

    /**
     * 购物车Pager加载
     */
    private View view_shopping_cart;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This activity context is later given to the adapter and to the network task.
        context = getActivity();
    }


    public FragmentMallShopCar() {
    }

    /**
     * Stores index under the "index" key of the arguments bundle; the default constructor above
     * stays so the system can recreate the fragment.
     */
    public static FragmentMallShopCar newInstance(int index) {
        FragmentMallShopCar f = new FragmentMallShopCar();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views and shopCar_handler must exist before isPrepare opens the lazy-load path.
        InitViewShoppingCartPager();

        isPrepare = true;

        return view_shopping_cart;
    }

    @Override
    public void onStart() {
        super.onStart();
        // isVisible comes from BaseFragment; a fragment that starts while hidden loads later
        // through lazyLoad instead.
        if (isVisible) {
            initData();  // 加载数据
        }
    }

    /**
     * 懒加载，初始化数据
     */
    private void initData() {
        // Loading needs three things: USER_MAP is non-null, and its token is non-null and
        // non-empty. If any of these fails, the empty-state layout is shown and no request is
        // sent.
        if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
            // 获取购物车商品列表
            Database.MALL_SHOPCAR_LIST = null;
            Database.MALL_isCheckedMap = null;
            Database.MALL_isCheckedMapID = null;

            // New empty maps stop checked states from an earlier load carrying over; a successful
            // response fills them again.
            Database.MALL_isCheckedMap = new HashMap<String, HashMap<String, Boolean>>();
            Database.MALL_isCheckedMapID = new HashMap<String, HashMap<String, String>>();
            getMallShopCarGoods("", (ViewGroup) view_shopping_cart, false);
        } else {
            mall_shopcar_editor_btn.setVisibility(View.GONE);
            mall_shopcar_listview.setVisibility(View.GONE);
            mall_shopcar_noshoping.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化 购物车 Pager 数据
     */
    @SuppressLint("HandlerLeak")
    private void InitViewShoppingCartPager() {
        // Clears shared cart state left over from an earlier instance before any list or adapter
        // reads it.
        Database.MALL_SHOPCAR_LIST = null;
        Database.MALL_isCheckedMap = null;
        Database.MALL_isCheckedMapID = null;
        Database.MALL_isCheckedMap = new HashMap<String, HashMap<String, Boolean>>();
        Database.MALL_isCheckedMapID = new HashMap<String, HashMap<String, String>>();

        // Inflated with no parent; onCreateView returns this root.
        view_shopping_cart = getActivity()
                .getLayoutInflater().inflate(
                        R.layout.mall_shopping_cart_page, null);

        // title 栏
        left_return_btn_cart = (RelativeLayout) view_shopping_cart
                .findViewById(R.id.left_return_btn);
        // Title bar setup: the back button and the_title are hidden, and title_name shows the
        // shopping cart string.
        left_return_btn_cart.setVisibility(View.GONE);

        the_title_cart = (TextView) view_shopping_cart
                .findViewById(R.id.the_title);

        the_title_cart.setVisibility(View.GONE);
        title_name_cart = (TextView) view_shopping_cart
                .findViewById(R.id.title_name);
        title_name_cart.setVisibility(View.VISIBLE);
        title_name_cart.setText(getResources().getString(R.string.shopping_cart));
        mall_shopcar_editor_btn = (RelativeLayout) view_shopping_cart.findViewById(R.id.editor_btn);
        mall_shopcar_editor_btn.setVisibility(View.VISIBLE);
        editor_btn_text = (TextView) view_shopping_cart.findViewById(R.id.editor_btn_text);


        mall_shopcar_noshoping = (RelativeLayout) view_shopping_cart.findViewById(R.id.mall_shopcar_noshoping);
        mall_shopcar_go_shopping = (TextView) view_shopping_cart.findViewById(R.id.mall_shopcar_go_shopping);
        mall_shopcar_listview = (ListView) view_shopping_cart.findViewById(R.id.mall_shopcar_listview);

        // 去逛逛
        mall_shopcar_go_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceDialog.ButtonClickZoomInAnimation(mall_shopcar_go_shopping, 0.9f);

                // This fragment always passes index 0 to the listener.
                mallShopCarClickListener.onMallShopCarClick(0);
            }
        });


        // 编辑按钮
        mall_shopcar_editor_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker is present, so this branch leaves edit mode. It sets every item in
                // every group back to checked and asks the handler to recount. Example: groups
                // with 3 and 1 items give MALL_isCheckedMap
                // {"0":{"0":true,"1":true,"2":true},"1":{"0":true}}, and MALL_isCheckedMapID maps
                // each item index to itself.
                if (but_List.contains("but_List")) {
                    editor_btn_text.setText(getResources().getString(R.string.the_editor));
                    but_List.add("no_but_List");
                    but_List.remove("but_List");

                    // The loop condition checks for null itself, so a null cart list skips the
                    // loop instead of throwing.
                    for (int i = 0; Database.MALL_SHOPCAR_LIST != null && i < Database.MALL_SHOPCAR_LIST.size(); i++) { // 外层循环
                        if (Database.MALL_SHOPCAR_LIST != null && Database.MALL_SHOPCAR_LIST.size() != 0) { // 外层
                            // map不为null
                            if (Database.MALL_SHOPCAR_LIST.get(i).get("cartList") != null && !Database.MALL_SHOPCAR_LIST.get(i).get("cartList").equals("") && Database.MALL_SHOPCAR_LIST.get(i).get("cartList").toString().length() != 0) { // 外层
                                // map中的value值有值
                                HashMap<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
                                HashMap<String, String> isCheckedMapID = new HashMap<String, String>();

                                // cartList is cast to an ArrayList of LinkedHashTreeMap; any other
                                // runtime type throws ClassCastException here.
                                for (int k = 0; k < ((ArrayList<LinkedHashTreeMap<String, Object>>) Database.MALL_SHOPCAR_LIST.get(i).get("cartList")).size(); k++) { // 内层循环
                                    isCheckedMap.put(String.valueOf(k), true);
                                    isCheckedMapID.put(String.valueOf(k), String.valueOf(k));
                                }
                                Database.MALL_isCheckedMap.put(String.valueOf(i), isCheckedMap);
                                Database.MALL_isCheckedMapID.put(String.valueOf(i), isCheckedMapID);

                            }
                        }
                    }

                    // Recounts on the main thread and saves the cart quantity.
                    shopCar_handler.sendEmptyMessage(0); // 由handler统计并存储购物车数量
                } else {
                    // Enters edit mode: the button shows the confirm text and the marker is
                    // swapped in.
                    editor_btn_text.setText(getResources().getString(R.string.the_confirm));
                    but_List.add("but_List");
                    but_List.remove("no_but_List");
                }
                // The adapter stays null until the first response with code 1000.
                if (carGoodsAdapter != null) {
                    carGoodsAdapter.notifyDataSetChanged();
                }
            }
        });


        // Created during view creation, so messages are handled on the main thread. Only what == 0
        // is handled; any other value is ignored.
        shopCar_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        int car_num = 0;
                        // count is declared outside both loops. An item whose count is missing or
                        // empty reuses the previous item's value, or 0 if it is the first.
                        // Example: counts 2, missing, 3 give car_num = 2 + 2 + 3 = 7.
                        int count = 0;
                        if (Database.MALL_SHOPCAR_LIST != null && Database.MALL_SHOPCAR_LIST.size() != 0) {
                            for (int i = 0; i < Database.MALL_SHOPCAR_LIST.size(); i++) {
                                ArrayList<LinkedHashTreeMap<String, Object>> cartList = new ArrayList<LinkedHashTreeMap<String, Object>>();
                                if (Database.MALL_SHOPCAR_LIST.get(i).get("cartList") != null && !Database.MALL_SHOPCAR_LIST.get(i).get("cartList").equals("")) {
                                    cartList = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.MALL_SHOPCAR_LIST.get(i).get("cartList");
                                } else {
                                    cartList = null;
                                }

                                if (cartList != null && cartList.size() != 0) {
                                    for (int k = 0; k < cartList.size(); k++) {
                                        if (cartList.get(k).get("count") != null && !cartList.get(k).get("count").equals("") && cartList.get(k).get("count").toString().length() != 0) {
                                            // A count that is not numeric throws
                                            // NumberFormatException here.
                                            count = Integer.valueOf(cartList.get(k).get("count").toString());
                                        }

                                        car_num += count;
                                    }
                                }

                            }
                        }

                        // 存储购物车数量
                        String account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
                        // The preference key is the phone account string, and the value is the
                        // total quantity; an empty cart writes 0.
                        if (car_num != 0) {
                            PreferenceHelper.getMyPreference().getEditor().putInt(account, car_num).commit();
                        } else {
                            PreferenceHelper.getMyPreference().getEditor().putInt(account, 0).commit();
                        }


                        // Only an empty cart changes visibility here; a non-empty cart keeps
                        // whatever the load callback set.
                        if (Database.MALL_SHOPCAR_LIST == null || Database.MALL_SHOPCAR_LIST.equals("") || Database.MALL_SHOPCAR_LIST.size() == 0) {
                            mall_shopcar_editor_btn.setVisibility(View.GONE);
                            mall_shopcar_listview.setVisibility(View.GONE);
                            mall_shopcar_noshoping.setVisibility(View.VISIBLE);
                        }

                        break;
                }
            }
        };


    }

    private Handler shopCar_handler;

    /**
     * 获取购物车商品列表
     */
    public void getMallShopCarGoods(String action, ViewGroup view, final boolean isrefresh) {
        // Builds {"request":"SHOPPINGCAR","param":{"mid":..., "token":...}}. Database.USER_MAP
        // must be non-null here because the token is read without a check.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mid", Constant.MID);
        map.put("token", Database.USER_MAP.get("token"));

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("request", "SHOPPINGCAR");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);

        // The callback reads the task's code field after execution to choose a branch.
        final GetMallShopCarGoodsListTask carGoodsListTask = new GetMallShopCarGoodsListTask
                ("", context, (ViewGroup) view_shopping_cart, json);
        carGoodsListTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
                // Code 1000 means goods exist. This branch reads Database.MALL_SHOPCAR_LIST
                // directly, so the list must be non-null by this point.
                if (carGoodsListTask.code == 1000) { // 存在购物车商品数据
                    mall_shopcar_editor_btn.setVisibility(View.VISIBLE);
                    mall_shopcar_listview.setVisibility(View.VISIBLE);
                    mall_shopcar_noshoping.setVisibility(View.GONE);
                    for (int i = 0; i < Database.MALL_SHOPCAR_LIST.size(); i++) { // 外层循环
                        if (Database.MALL_SHOPCAR_LIST != null && Database.MALL_SHOPCAR_LIST.size() != 0) { // 外层
                            // map不为null
                            if (Database.MALL_SHOPCAR_LIST.get(i).get("cartList") != null && !Database.MALL_SHOPCAR_LIST.get(i).get("cartList").equals("") && Database.MALL_SHOPCAR_LIST.get(i).get("cartList").toString().length() != 0) { // 外层
                                // map中的value值有值
                                HashMap<String, Boolean> isCheckedMap = new HashMap<String, Boolean>();
                                HashMap<String, String> isCheckedMapID = new HashMap<String, String>();

                                for (int k = 0; k < ((ArrayList<LinkedHashTreeMap<String, Object>>) Database.MALL_SHOPCAR_LIST.get(i).get("cartList")).size(); k++) { // 内层循环
                                    isCheckedMap.put(String.valueOf(k), true);
                                    isCheckedMapID.put(String.valueOf(k), String.valueOf(k));
                                }
                                Database.MALL_isCheckedMap.put(String.valueOf(i), isCheckedMap);
                                Database.MALL_isCheckedMapID.put(String.valueOf(i), isCheckedMapID);
                            }
                        }
                    }

                    // A new adapter shares the cart list, the edit marker list and the handler
                    // with this fragment.
                    carGoodsAdapter = new MallShopCarGoodsAdapter(context, Database.MALL_SHOPCAR_LIST, but_List, shopCar_handler);
                    mall_shopcar_listview.setAdapter(carGoodsAdapter);
                } else if (carGoodsListTask.code == 1001) { // 商品列表数据为空
                    mall_shopcar_editor_btn.setVisibility(View.GONE);
                    mall_shopcar_listview.setVisibility(View.GONE);
                    mall_shopcar_noshoping.setVisibility(View.VISIBLE);
                    Database.MALL_SHOPCAR_LIST.removeAll(Database.MALL_SHOPCAR_LIST);
                }
                // Runs for every success code, so the stored quantity is refreshed even when the
                // code is neither 1000 nor 1001.
                shopCar_handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                // Passes the cart page id, the current cart list and mode 1 to UnNetWork, then
                // shows the empty-state layout.
                new UnNetWork().setNetWorkParameter(null, R.id.mall_shop_car_page, Database.MALL_SHOPCAR_LIST, 1);

                mall_shopcar_editor_btn.setVisibility(View.GONE);
                mall_shopcar_listview.setVisibility(View.GONE);
                mall_shopcar_noshoping.setVisibility(View.VISIBLE);
            }
        }});
    }


    /**
     * 购物车点击回调
     */
    public interface MallShopCarClickListener {
        /**
         * Receives the tapped target index; this fragment sends only 0.
         */
        void onMallShopCarClick(int index);
    }

    @Override
    protected void lazyLoad() {
        // This call may come before onCreateView; in that case nothing loads until the fragment
        // becomes visible again after its views exist.
        if (isPrepare) {
            initData();  //加载数据
        }
    }
}
