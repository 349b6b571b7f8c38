/*
 * A brand page fragment: a pull-to-refresh list of stores whose header shows one featured image
 * and six recommended-store slots, with a loading footer used for paging. onCreateView inflates
 * the views once and sets isPrepare. lazyLoad runs initData only while Constant.IS_BRAND_CHANGED
 * is false; initData requests the featured data on a worker thread and the first store page
 * through GetStoreBrandListTask. Each store request, whether from the first load, a pull-down
 * refresh or scrolling to the footer, is answered in the callback passed to the task. That
 * callback replaces or extends storeBrandLists, rebinds the adapter and copies the first six
 * stores into the header slots. getListStart and has_ListStart are shared by the scroll listener
 * and the callback: they keep one page request in flight and stop paging once the server reports
 * no more stores.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreBrandListTask;
import com.mx.talbetia.lord.ui.view.ActivityJump;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 名品街(品牌)
 * 1.getNewStoreBrandData() 获取新品牌图片数据请求
 * 2.getStoreList() 获取品牌列表数据
 * */
@SuppressLint("NewApi")
public class FragmentBrand extends BaseFragment {

    /**
     * view_brand is the page root returned to the host; view_brand_head_lan becomes the list
     * header and view_loading_brand the list footer, all inflated in InitViewBrandPager.
     */
    private View view_brand, view_brand_head_lan, view_loading_brand;
    private Context context;

    /**
     * Six image, container and name slots in the header, filled by position from the first six
     * entries of storeBrandLists; slot n opens the store at position n-1.
     */
    private ImageView brand_recommended_imag1, brand_recommended_imag2,
            brand_recommended_imag3, brand_recommended_imag4,
            brand_recommended_imag5, brand_recommended_imag6;
    private RelativeLayout brand_recommended_lay1, brand_recommended_lay2,
            brand_recommended_lay3, brand_recommended_lay4,
            brand_recommended_lay5, brand_recommended_lay6, left_return_btn_brand;
    private TextView brand_recommended_name1, brand_recommended_name2,
            brand_recommended_name3, brand_recommended_name4,
            brand_recommended_name5, brand_recommended_name6,
            the_title_brand, title_name_brand, noGoods_brand;
    /**
     * Featured image at the top of the header, loaded from the "pic" of the featured data and
     * tapped to open that data.
     */
    private ImageView mall_brand_recommended_imag;
    private ListView mall_brand_list_shops;
    private NewPullToRefreshView mallbrand_PullToRefreshView;

    /**
     * True while a store page request is running; the scroll listener sends no new page until a
     * callback clears it.
     */
    private boolean getListStart = false;
    /**
     * Built once over the current storeBrandLists reference and afterwards only notified, unless a
     * refresh drops it.
     */
    private MyShopListAdapter myAdapter;

    //秀街
    private LinkedHashTreeMap<String, Object> newSBrandData = null;
    /**
     * Set true once the featured request returns a non-empty result; while true, initData does not
     * ask for the featured data again. newSBrandData above holds that result and is passed on when
     * the featured image is tapped.
     */
    private boolean newSBrandPictureStart = false;
    private LinearLayout loading_lay_brand;
    /**
     * Set only after the views are inflated, because initData and its callbacks use them; lazyLoad
     * does nothing before that.
     */
    private boolean isPrepare = false;

    //结果集
    private boolean has_ListStart = true;
    /**
     * Raw featured response, written by the request thread and read by the parse runnable after
     * the post hands it to the main thread.
     */
    private String resultString = null; // 服务器请求结果
    /**
     * Store list shared by the adapter, the header slots and the click listener; the callback
     * replaces it on refresh and appends to it when paging, and the last entry's "uid" is the
     * cursor for the next page.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> storeBrandLists = null; // 数据

    public FragmentBrand() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the task, the adapter and the toasts created later.
        context = getActivity();
    }

    /**
     * 初始化
     *
     * @param index 顺序
     * @return fragment 页
     */
    public static FragmentBrand newInstance(int index) {
        // Bundles the position under the "index" key of the fragment arguments.
        FragmentBrand fragmentBrand = new FragmentBrand();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragmentBrand.setArguments(bundle);
        return fragmentBrand;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isPrepare is set only after the views exist, since lazyLoad's initData works on them.
        InitViewBrandPager();
        isPrepare = true;
        mallbrand_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // isrefresh makes onSucceed replace the list and build a new adapter over it, so a
                // failed refresh keeps the stores shown. getListStart = true keeps the scroll
                // listener from paging while the refresh runs.
                getListStart = true;
                getStoreList("0", "", "", null, true);
            }
        });

        return view_brand;
    }

    @Override
    public void onStart() {
        super.onStart();
        // isVisible comes from the base fragment; when true, lazyLoad loads the page unless it was
        // loaded already.
        if (isVisible) {
            lazyLoad();
        }
    }

    /**
     * Clears the previous lists and adapter so the first page starts from nothing, then requests
     * the featured data and the first store page.
     */
    private void initData() {
        storeBrandLists = null;
        newSBrandData = null;
        myAdapter = null;
        // The featured request goes out only while newSBrandPictureStart is false. newSBrandData
        // was just cleared, and the parse that sets it runs later on the main thread, so the first
        // getNewStoreBrandData() call returns null and the OR stops there, sending one request per
        // load.
        if (!newSBrandPictureStart && (getNewStoreBrandData() == null || getNewStoreBrandData().size() <= 0 || newSBrandData == null)) {
            newSBrandPictureStart = false;
        }

        // Type "0" with empty uid and action asks for the first page; isrefresh true makes the
        // callback replace the list, and the page root is handed to the task.
        getStoreList("0", "", "", (ViewGroup) view_brand, true);
    }

    /**
     * 初始化视图
     */
    @SuppressLint("InflateParams")
    private void InitViewBrandPager() {

        // Views are inflated without a parent so they can be attached as the page root, the list
        // header and the list footer.
        LayoutInflater listContainer = getActivity().getLayoutInflater();

        view_brand = listContainer.inflate(R.layout.mall_brand_page, null);
        view_brand_head_lan = listContainer.inflate(R.layout.view_brand_head_lan, null);
        view_loading_brand = listContainer.inflate(R.layout.loading_lay, null);
        loading_lay_brand = (LinearLayout) view_loading_brand.findViewById(R.id.loading_lay);
        // The "no goods" text sits in the footer, so it shows below the stores when the server
        // reports none or no more.
        noGoods_brand = (TextView) view_loading_brand.findViewById(R.id.noGoods);

        /* 标题设置 */
        left_return_btn_brand = (RelativeLayout) view_brand.findViewById(R.id.left_return_btn);
        // Only the brand title is shown in the title bar; the back button and the other title view
        // are hidden.
        the_title_brand = (TextView) view_brand.findViewById(R.id.the_title);
        the_title_brand.setVisibility(View.GONE);
        title_name_brand = (TextView) view_brand.findViewById(R.id.title_name);
        left_return_btn_brand.setVisibility(View.GONE);
        title_name_brand.setVisibility(View.VISIBLE);
        title_name_brand.setText(getResources().getString(R.string.brand));

        /* 数据设置 */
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


        // Each listener's flag picks its action: 3 opens the featured data, and 4 to 9 open stores
        // 0 to 5.
        mall_brand_recommended_imag.setOnClickListener(new BrandStreetOnClickListener(3));
        brand_recommended_lay1.setOnClickListener(new BrandStreetOnClickListener(4));
        brand_recommended_lay2.setOnClickListener(new BrandStreetOnClickListener(5));
        brand_recommended_lay3.setOnClickListener(new BrandStreetOnClickListener(6));
        brand_recommended_lay4.setOnClickListener(new BrandStreetOnClickListener(7));
        brand_recommended_lay5.setOnClickListener(new BrandStreetOnClickListener(8));
        brand_recommended_lay6.setOnClickListener(new BrandStreetOnClickListener(9));

        /* 下拉刷新实例化 */
        mall_brand_list_shops = (ListView) view_brand.findViewById(R.id.mall_brand_list_shops);
        // The header and footer are added before any adapter is set, which leaves the footer at
        // the list's last position; the scroll listener uses that position to detect the end.
        mall_brand_list_shops.addHeaderView(view_brand_head_lan);
        mallbrand_PullToRefreshView = (NewPullToRefreshView) view_brand.findViewById(R.id.mallbrand_PullToRefreshView);
        mall_brand_list_shops.addFooterView(view_loading_brand);// 添加底部视图
        mall_brand_list_shops.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only when scrolling stops. The count includes the header and
                // footer, so with 10 stores the count is 12 and the last position 11 is the
                // footer; reaching it asks for the next page.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Nothing has loaded yet, or the fragment was destroyed, so there is no
                        // last entry to page from.
                        if (storeBrandLists == null) {
                            return;
                        }

                        /*
                         * 最后一个item，并有数据
                         */
                        if (has_ListStart && !getListStart) {
                            // Taking the flag before the request keeps a second idle event from
                            // sending the same page again.
                            getListStart = true;
                            loading_lay_brand.setVisibility(View.VISIBLE);
                            // Scrolls 90 pixels over 500 milliseconds so the loading footer just
                            // shown comes into view.
                            mall_brand_list_shops.smoothScrollBy(90, 500);

                            // The next page is requested only when the last store has a non-empty
                            // "uid"; that uid, with action "DOWN", tells the server where to
                            // continue. In every other case no request is sent.
                            if (storeBrandLists.size() == 0) {
                            } else if (storeBrandLists.get(storeBrandLists.size() - 1) == null) {
                            } else if (storeBrandLists.get(storeBrandLists.size() - 1).size() == 0) {
                            } else if (storeBrandLists.get(storeBrandLists.size() - 1).get("uid") == null) {
                            } else if (storeBrandLists.get(storeBrandLists.size() - 1).get("uid").equals("")) {
                            } else {
                                getStoreList("0", storeBrandLists.get(storeBrandLists.size() - 1).get("uid").toString(), "DOWN", null, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /*
     * 推荐品牌
     * 获取 秀街 标签数据
     */
    public LinkedHashTreeMap<String, Object> getNewStoreBrandData() {
        // The parse runs on the main thread once the request thread has its answer.
        final Handler handler = new Handler();
        final Runnable parse = new Runnable() {

            @Override
            public void run() {
                // An empty or missing answer leaves the featured data and image as they were.
                if (resultString == null || resultString.equals("")) {
                } else {
                    HashMap<String, Object> maps = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
                    });
                    if (maps == null || maps.equals("")) {
                    } else if (maps.get("code") == null || maps.get("code").equals("")) {
                    } else if (Double.valueOf(maps.get("code").toString()).intValue() == 1000) {
                        newSBrandData = (LinkedHashTreeMap<String, Object>) maps.get("result");
                        if (newSBrandData == null || newSBrandData.size() == 0) {
                            // An empty result keeps the flag false, so the next initData asks
                            // again.
                            newSBrandPictureStart = false;
                        } else {
                            if (newSBrandData.get("pic") == null || newSBrandData.get("pic").toString().length() == 0) {
                            } else {
                                ServiceDialog.setPicture(newSBrandData.get("pic").toString(), mall_brand_recommended_imag, null);
                            }
                            // The flag is set even when "pic" is missing, so initData does not
                            // request the featured data again.
                            newSBrandPictureStart = true;
                        }
                    }

                }
            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 后台请求推荐品牌数据
                resultString = HttpRequest.getNewStoreBrandData();
                handler.post(parse);
            }
        }).start();

        // Returns whatever newSBrandData held before this request. The new result appears only
        // after the posted parse has run, so callers see the previous load's data or null.
        return newSBrandData;
    }


    /**
     * 获取品牌列表
     *
     * @param type
     * @param uid
     * @param sliding_type
     * @param view
     * @param isrefresh
     */
    public void getStoreList(final String type, String uid, String sliding_type, ViewGroup view, final boolean isrefresh) {
        // The body is a JSON object with "request" set to "SHOPLIST" and a "param" object. Paging
        // after a store whose uid is "42" sends uid "42" and action "DOWN"; a first page or a
        // refresh sends both empty.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("mid", Constant.MID);
        param.put("type", type);
        param.put("uid", uid);
        param.put("action", sliding_type);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("request", "SHOPLIST");
        data.put("param", param);

        // Holds the JSON request text that is handed to the task.
        String url = JsonHelper.toJson(data);

        // Final so that both callbacks can read the task's storeBrandList and code after it
        // finishes.
        final GetStoreBrandListTask getStoreListTask = new GetStoreBrandListTask("", context, view, url, type, isrefresh);
        getStoreListTask.execute(new TaskCallback() {

            public void onSucceed() {

                // Every success first ends the pull-down spinner, frees getListStart and hides the
                // footer's loading view, whichever of the three paths sent the request.
                mallbrand_PullToRefreshView.onHeaderRefreshComplete();
                getListStart = false;
                loading_lay_brand.setVisibility(View.GONE);
                // A refresh takes the task's list as it is, even null; a page append adds to the
                // current list and ignores a null page.
                if (isrefresh) {
                    storeBrandLists = null;
                    myAdapter = null;
                    storeBrandLists = getStoreListTask.storeBrandList;
                } else {
                    if (getStoreListTask.storeBrandList != null) {
                        if (storeBrandLists == null) {
                            storeBrandLists = getStoreListTask.storeBrandList;
                        } else {
                            storeBrandLists.addAll(getStoreListTask.storeBrandList);
                        }
                    }
                }

                // The adapter is built over whatever list reference exists at that point. After a
                // later refresh replaces storeBrandLists, an adapter that still exists would keep
                // the old list. That is why a refresh sets myAdapter to null above.
                if (myAdapter == null) {
                    myAdapter = new MyShopListAdapter(context, storeBrandLists);
                    mall_brand_list_shops.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }

                // Code 1000 while the whole list is still empty, or code 1001, clears
                // has_ListStart, so the scroll listener stops asking for pages and the "no goods"
                // text shows. Any other code leaves paging as it was.
                if (getStoreListTask.code == 1000) {
                    if (storeBrandLists == null || storeBrandLists.size() == 0) {
                        getListStart = false;
                        has_ListStart = false;
                        noGoods_brand.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        has_ListStart = true;
                        noGoods_brand.setVisibility(View.GONE);
                    }

                    // Fills the header slots from the first six stores on every success, paging
                    // included. With 4 stores, k runs 0 to 3 and fills slots 1 to 4, leaving slots
                    // 5 and 6 as they were.
                    for (int k = 0; k < storeBrandLists.size(); k++) {
                        if (k == 6) {
                            break;
                        } else {
                            if (k == 0) {
                                setBrandTheData(k, brand_recommended_imag1, brand_recommended_name1, storeBrandLists);
                            } else if (k == 1) {
                                setBrandTheData(k, brand_recommended_imag2, brand_recommended_name2, storeBrandLists);
                            } else if (k == 2) {
                                setBrandTheData(k, brand_recommended_imag3, brand_recommended_name3, storeBrandLists);
                            } else if (k == 3) {
                                setBrandTheData(k, brand_recommended_imag4, brand_recommended_name4, storeBrandLists);
                            } else if (k == 4) {
                                setBrandTheData(k, brand_recommended_imag5, brand_recommended_name5, storeBrandLists);
                            } else if (k == 5) {
                                setBrandTheData(k, brand_recommended_imag6, brand_recommended_name6, storeBrandLists);
                            }
                        }
                    }
                } else if (getStoreListTask.code == 1001) {
                    getListStart = false;
                    has_ListStart = false;
                    noGoods_brand.setVisibility(View.VISIBLE);
                    return;
                }
            }

            public void onFailed() {
                // A failure keeps the current list. The flags and spinner are reset so the user
                // can pull or scroll to try again, and an adapter is still set up if none exists.
                Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT).show();
                mallbrand_PullToRefreshView.onHeaderRefreshComplete();
                getListStart = false;
                loading_lay_brand.setVisibility(View.GONE);

                if (myAdapter == null) {
                    myAdapter = new MyShopListAdapter(context, storeBrandLists);
                    mall_brand_list_shops.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 推荐品牌切换
     *
     * @param index     位置
     * @param pic       组件
     * @param name      名称组件
     * @param brandList 集合
     */
    public void setBrandTheData(int index, ImageView pic, TextView name, ArrayList<LinkedHashTreeMap<String, Object>> brandList) {

        // Picks the slot image in this order: the first "threegood" entry's "picture", then the
        // store's "pic", then the no_picture drawable. index must be below brandList.size(), which
        // the caller's loop ensures.
        if (brandList == null || brandList.equals("")) {
        } else if (brandList.get(index) == null) {
        } else {
            if (brandList.get(index).get("threegood") == null || brandList.get(index).get("threegood").equals("")) {
                /* 如果店铺中三件商品为空，则使用店铺图片 */
                if (brandList.get(index).get("pic") == null || brandList.get(index).get("pic").equals("")) {
                    // 显示无图片
                    pic.setImageDrawable(getResources().getDrawable(R.drawable.no_picture));
                } else {
                    ServiceDialog.setPicture(brandList.get(index).get("pic").toString(), pic, null);

                }
            } else {
                // threegood is read as a list of maps; an empty list, or a first entry without
                // "picture", falls back to the store's "pic".
                ArrayList<LinkedHashTreeMap<String, Object>> cardArrayList = (ArrayList<LinkedHashTreeMap<String, Object>>) brandList.get(index).get("threegood");
                if (cardArrayList == null || cardArrayList.size() == 0
                        || cardArrayList.get(0).get("picture") == null || cardArrayList.get(0).get("picture").equals("")) {
                    if (brandList.get(index).get("pic") == null || brandList.get(index).get("pic").equals("")) {
                        // 显示无图片
                        pic.setImageDrawable(getResources().getDrawable(R.drawable.no_picture));
                    } else {
                        ServiceDialog.setPicture(brandList.get(index).get("pic").toString(), pic, null);
                    }
                } else {
                    ServiceDialog.setPicture(cardArrayList.get(0).get("picture").toString(), pic, null);
                }
            }
            // With no "app_name", the name view keeps its previous text.
            if (brandList.get(index).get("app_name") == null || brandList.get(index).get("app_name").equals("")) {
            } else {
                name.setText(brandList.get(index).get("app_name").toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the list gone, the scroll listener returns early instead of paging from the old
        // list.
        storeBrandLists = null;
    }

    @Override
    protected void lazyLoad() {
        // Constant.IS_BRAND_CHANGED is shared static state; once it is set here, later calls skip
        // initData while it stays true.
        if (isPrepare && !Constant.IS_BRAND_CHANGED) {
            initData();
            Constant.IS_BRAND_CHANGED = true;
        }
    }


    /**
     * Turns a fixed flag into a header tap action.
     */
    private class BrandStreetOnClickListener implements View.OnClickListener {

        /**
         * The default 100 is replaced by the constructor's flag; a flag outside 3 to 9 makes a tap
         * do nothing.
         */
        private int index = 100;

        public BrandStreetOnClickListener(int flag) {
            index = flag;
        }

        @Override
        public void onClick(View v) {
            // Flag 3 passes the featured data. Flags 4 to 9 pass the whole store list with
            // position flag - 4, so flag 6 opens the store at index 2. The featured image pulses
            // to 0.98 and the store slots to 0.95.
            switch (index) {
                case 3:
                    // 秀街
                    ServiceDialog.ButtonClickZoomInAnimation(mall_brand_recommended_imag, 0.98f);
                    ActivityJump.startIntent(0, context, HomeStoreActivity.class, "HOMESHOP", null, newSBrandData);
                    break;
                case 4:
                    // 推荐品牌一
                    ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay1, 0.95f);
                    ActivityJump.startIntent(0, context, HomeStoreActivity.class, "HOMESHOP", storeBrandLists, null);
                    break;
                case 5:
                    // 推荐品牌二
                    ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay2, 0.95f);
                    ActivityJump.startIntent(1, context, HomeStoreActivity.class, "HOMESHOP", storeBrandLists, null);
                    break;
                case 6:
                    // 推荐品牌三
                    ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay3, 0.95f);
                    ActivityJump.startIntent(2, context, HomeStoreActivity.class, "HOMESHOP", storeBrandLists, null);
                    break;
                case 7:
                    // 推荐品牌四
                    ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay4, 0.95f);
                    ActivityJump.startIntent(3, context, HomeStoreActivity.class, "HOMESHOP", storeBrandLists, null);
                    break;
                case 8:
                    // 推荐品牌五
                    ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay5, 0.95f);
                    ActivityJump.startIntent(4, context, HomeStoreActivity.class, "HOMESHOP", storeBrandLists, null);
                    break;
                case 9:
                    // 推荐品牌六
                    ServiceDialog.ButtonClickZoomInAnimation(brand_recommended_lay6, 0.95f);
                    ActivityJump.startIntent(5, context, HomeStoreActivity.class, "HOMESHOP", storeBrandLists, null);
                    break;
            }

        }
    }
}
