/*
 * Shows one store's profile page: a header with picture, name, fan count, per-section counts and a
 * follow button, then the introduction, address, shopkeeper, phone and QR entry. onCreateView
 * inflates and wires the views, then either paints from StoreInformationData kept from an earlier
 * fetch or requests it through GetStoreInformationDataTask, whose success callback fills the same
 * views. Every click goes through one listener class keyed by an integer index: sections 1–4 and
 * the back button are passed to the host's StoreContactsellerClickListener, and the rest open the
 * dialer, the QR screen or dialogs. setViewStoreInformationData writes collection_bool, and the
 * follow click reads it to decide whether an AFAV request is sent; a successful follow triggers a
 * refetch.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.DateUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.AddCollectionTask;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreInformationDataTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.qrcode.activity.BarCodeTestActivity;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentStoreContactseller extends Fragment {

    private View view_contactseller;//联系卖家的View
    private TextView title_introduce;//顶部标题显示，店铺介绍
    private RelativeLayout left_return_btn;//返回按钮
    private ImageView store_contactseller_header_log;//店面头像图片
    private TextView store_contactseller_header_name,//店面名称
                     store_header_fans_num,//店面粉丝数
                     store_collection,//是否收藏店铺关注
                     store_contactseller_allbaby,//全部宝贝显示
                     store_contactseller_new,//新品显示
                     store_contactseller_discount,//优惠显示
                     store_contactseller_broadcast;//广播显示
    private RelativeLayout  store_contactseller_allbaby_lay,//全部宝贝布局
                            store_contactseller_new_lay,//新品布局
                            store_contactseller_discount_lay,//优惠布局
                            store_contactseller_broadcast_lay;//广播布局
    private TextView store_introduce_content, //店铺介绍内容
            store_introduce_address_content;//店铺介绍内容地址
    private TextView store_shopkeeper,//掌柜
                     store_service_telephone,//客服电话
                     store_business_hours;//营业时间
    private ImageView    store_shopkeeper_log,//掌柜掌柜 图片
                         store_service_telephone_log,//客服电话图片
                         store_qrcode_log;//二维码图片
    /**
     * Filled only when the business-hours row is clicked, copied from the global
     * Database.BUSINESS_LIST. Each entry's "start" and "end" strings are parsed as integers and
     * passed to DateUtil.secToTime.
     */
    private ArrayList<LinkedHashTreeMap<String, String>> business_list;//营业时间段
    /**
     * Null until the first fetch succeeds with a non-empty map. It lives on the fragment rather
     * than on the view, so when onCreateView runs again it can repaint without another request.
     */
    private LinkedHashTreeMap<String, Object> StoreInformationData = null;//保存的店铺信息
    /**
     * True only when the last painted data had "collect" equal to "Y". It is passed to
     * setClickFocusOn, which sends a follow request only when it is false.
     */
    private boolean collection_bool = false;//是否收藏
    /**
     * Host callback for section and back clicks. The listener cases call it without a null check,
     * so it must be set before any of those views can be clicked.
     */
    private StoreContactsellerClickListener storeContactsellerClickListener;
    public void setStoreContactsellerClickListener( StoreContactsellerClickListener tcl){
               storeContactsellerClickListener = tcl;
    }
    /**
     * Captured in onAttach and used for the tasks, dialogs, drawables and intents, including
     * inside asynchronous callbacks.
     */
    private Context context;//当前Activity

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the activity being attached, so this matches
        // the argument.
        context =getActivity();
    }

    public FragmentStoreContactseller() {
        // Required empty public constructor
    }

    /**
     * Stores the index under "index" in the fragment arguments; none of the code in this class
     * reads it back.
     */
    public static FragmentStoreContactseller newInstance(int index) {
        FragmentStoreContactseller fragment = new FragmentStoreContactseller();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        InitViewContactSellerPager();
        // Three paths: no cached data fetches with the inflated root and isrefresh false, a
        // non-empty cache repaints without a request, and an empty cached map falls to the final
        // else and fetches again.
        if (StoreInformationData == null){
            getStoreInformationData(context,(ViewGroup) view_contactseller,false);
        }else if (StoreInformationData != null && StoreInformationData.size() != 0){
            // Same painting steps as the success callback in getStoreInformationData; a change to
            // which keys are shown has to be made in both places.
            setViewStoreInformationData(store_contactseller_header_log,store_contactseller_header_name,store_header_fans_num,
                    store_contactseller_allbaby, store_contactseller_new, store_contactseller_discount, store_contactseller_broadcast,
                    store_collection ,
                    StoreInformationData);
            // Each of these four texts is set only when its key is present and not the empty
            // string, so a missing value leaves the layout's own text in place. Values are
            // Objects, hence toString.
            if (StoreInformationData != null && StoreInformationData.size() != 0 &&
                    StoreInformationData.get("info") != null && !StoreInformationData.get("info").equals("")){store_introduce_content.setText(StoreInformationData.get("info").toString());}
            if (StoreInformationData != null && StoreInformationData.size() != 0 &&
                    StoreInformationData.get("address") != null && !StoreInformationData.get("address").equals("")){store_introduce_address_content.setText(StoreInformationData.get("address").toString());}
            if (StoreInformationData != null && StoreInformationData.size() != 0 &&
                    StoreInformationData.get("phone") != null && !StoreInformationData.get("phone").equals("")){store_service_telephone.setText(StoreInformationData.get("phone").toString());}
            if (StoreInformationData != null && StoreInformationData.size() != 0 &&
                    StoreInformationData.get("app_name") != null && !StoreInformationData.get("app_name").equals("")){store_shopkeeper.setText(StoreInformationData.get("app_name").toString());}
        }else
        {getStoreInformationData(context,(ViewGroup) view_contactseller,false);}
        // Returns the view built in InitViewContactSellerPager; the container argument is not used
        // for inflation.
        return view_contactseller;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 初始化views
     */
    private void InitViewContactSellerPager() {
        //联系卖家的view
        view_contactseller = getActivity().getLayoutInflater().inflate(R.layout.store_contactseller, null);
        //左侧 返回按钮布局
        left_return_btn=(RelativeLayout)view_contactseller.findViewById(R.id.left_return_btn);
        // The shared title bar's back button and title are shown here, and the title is set to the
        // shop-introduction string resource.
        left_return_btn.setVisibility(View.VISIBLE);
        //顶部显示的标题，店铺介绍
        title_introduce = (TextView) view_contactseller.findViewById(R.id.title_name);
        title_introduce.setVisibility(View.VISIBLE);
        title_introduce.setText(getResources().getString(R.string.shop_introduction));

        store_contactseller_header_log=(ImageView)view_contactseller.findViewById(R.id.store_contactseller_header_log);//店面头像
        store_contactseller_header_name=(TextView)view_contactseller.findViewById(R.id.store_contactseller_header_name);//店面名称
        store_collection=(TextView)view_contactseller.findViewById(R.id.store_collection);//是否收藏关注店铺
        store_header_fans_num=(TextView)view_contactseller.findViewById(R.id.store_header_fans_num);//店面粉丝数
        store_business_hours =(TextView)view_contactseller.findViewById(R.id.store_business_hours);
        store_contactseller_allbaby=(TextView)view_contactseller.findViewById(R.id.store_contactseller_allbaby);//全部宝贝显示
        store_contactseller_new=(TextView)view_contactseller.findViewById(R.id.store_contactseller_new);//新品显示
        store_contactseller_discount=(TextView)view_contactseller.findViewById(R.id.store_contactseller_discount);//优惠显示
        store_contactseller_broadcast=(TextView)view_contactseller.findViewById(R.id.store_contactseller_broadcast);//广播显示

        store_contactseller_allbaby_lay=(RelativeLayout)view_contactseller.findViewById(R.id.store_contactseller_allbaby_lay);//全部宝贝布局
        store_contactseller_new_lay=(RelativeLayout)view_contactseller.findViewById(R.id.store_contactseller_new_lay);//新品布局
        store_contactseller_discount_lay=(RelativeLayout)view_contactseller.findViewById(R.id.store_contactseller_discount_lay);//优惠布局
        store_contactseller_broadcast_lay=(RelativeLayout)view_contactseller.findViewById(R.id.store_contactseller_broadcast_lay);//广播布局

        store_introduce_content = (TextView)view_contactseller.findViewById(R.id.store_introduce_content); //店铺介绍内容
        store_introduce_address_content =(TextView)view_contactseller.findViewById(R.id.store_introduce_address_content);//店铺介绍内容地址
        store_shopkeeper =(TextView)view_contactseller.findViewById(R.id.store_shopkeeper);////掌柜
        store_shopkeeper_log=(ImageView) view_contactseller.findViewById(R.id.store_shopkeeper_log);//掌柜 图片
        store_service_telephone =(TextView)view_contactseller.findViewById(R.id.store_service_telephone);//客服电话
        store_service_telephone_log =(ImageView)view_contactseller.findViewById(R.id.store_service_telephone_log);//客服电话 图片
        store_qrcode_log =(ImageView) view_contactseller.findViewById(R.id.store_qrcode_log);//二维码

        //末尾的参数 index用来判断Button
        store_collection.setOnClickListener(new StoreContactSellerOnClickListener(0));//是否收藏
        // Each listener instance carries the index its onClick switch dispatches on; 1 to 4 are
        // the four section rows and reach the host with the same number.
        store_contactseller_allbaby_lay.setOnClickListener(new StoreContactSellerOnClickListener(1));//全部商品 商品点击跳转
        store_contactseller_new_lay.setOnClickListener(new StoreContactSellerOnClickListener(2));//新品 商品点击跳转
        store_contactseller_discount_lay.setOnClickListener(new StoreContactSellerOnClickListener(3));//优惠 商品点击跳转
        store_contactseller_broadcast_lay.setOnClickListener(new StoreContactSellerOnClickListener(4));//广播 商品点击跳转
        store_shopkeeper_log.setOnClickListener(new StoreContactSellerOnClickListener(5));
        // Index 6 dials the number currently shown in store_service_telephone, and index 7 opens
        // the QR screen.
        store_service_telephone_log.setOnClickListener(new StoreContactSellerOnClickListener(6));//客服电话 拨打 电话
        store_qrcode_log.setOnClickListener(new StoreContactSellerOnClickListener(7));//二维码界面
        // Index 8 is forwarded to the host as position 0.
        left_return_btn.setOnClickListener(new StoreContactSellerOnClickListener(8));//返回按钮
        // Index 9 opens the business-hours dialog, and index 10 opens the address and map dialog.
        store_business_hours.setOnClickListener(new StoreContactSellerOnClickListener(9));
        store_introduce_address_content.setOnClickListener(new StoreContactSellerOnClickListener(10));


    }
    /**
     *  关注店铺
     */
    public void setClickFocusOn(boolean bool){
        // Acts only when the store is not yet followed; with bool true the click has no effect.
        if (!bool){
            // A non-empty token in Database.USER_MAP counts as logged in. Without one the user is
            // sent to LoginActivity instead of the request being made.
            if (Database.USER_MAP != null &&
                    Database.USER_MAP.get("token") != null &&
                    Database.USER_MAP.get("token").length() != 0) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The parameters are wrapped as {"request":"AFAV","param":{mid, oid, type, token}}
                // before serialising; oid carries Constant.UID and type is the literal "2".
                map.put("mid", Constant.MID);
                map.put("oid", Constant.UID);
                map.put("type", "2");
                map.put("token", Database.USER_MAP.get("token"));
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("request", "AFAV");
                hashMap.put("param", map);
                String json = JsonHelper.toJson(hashMap);
                AddCollectionTask addCollectionTask = new AddCollectionTask("", context, null, json);
                addCollectionTask.execute(new TaskCallback() {
                    @Override
                    public void onSucceed() {
                        // Refetches with a null view and isrefresh true. The repaint then turns
                        // the button grey and sets collection_bool to true if the server now
                        // reports "collect" as "Y".
                        getStoreInformationData(context,null , true);
                    }

                    // A failed follow request shows nothing and leaves the button as it was.
                    @Override
                    public void onFailed() {

                    }
                });
            } else {
                // 输入登录界面
                Intent intent = new Intent(context, LoginActivity.class);
                // Tells LoginActivity where the user came from.
                intent.putExtra("from", "HomeStoreActivity");
                startActivity(intent);
            }
        }
    }
    /**
     * 获取店铺信息数据
     */
    public void getStoreInformationData(Context context, final ViewGroup view, boolean isrefresh) {
        // Builds {"request":"STOREINFO","param":{mid, uid, token}}. When not logged in the token
        // is sent as an empty string, so the store data is still requested.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mid", Constant.MID);
        map.put("uid", Constant.UID);
        if (Database.USER_MAP != null &&
                Database.USER_MAP.get("token") != null &&
                Database.USER_MAP.get("token").length() != 0) {
            map.put("token", Database.USER_MAP.get("token"));
        } else {
            map.put("token","");
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("request", "STOREINFO");
        hashMap.put("param", map);
        String json= JsonHelper.toJson(hashMap);
        final GetStoreInformationDataTask getStoreInformationDataTask =
                new GetStoreInformationDataTask("",context, view,json, isrefresh);
        // The context parameter shadows the field, so the failure toast below uses the context the
        // caller passed in.
        getStoreInformationDataTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {

                // Only code 1000 with a non-null, non-empty map updates anything. Any other code,
                // or empty data, leaves the views and the cache untouched.
                if (getStoreInformationDataTask.code == 1000) {
                    if (getStoreInformationDataTask.StoreInformationData != null  && getStoreInformationDataTask.StoreInformationData.size() != 0){
                        //设置数据源
                        StoreInformationData = getStoreInformationDataTask.StoreInformationData;
                        //更新视图
                        setViewStoreInformationData(store_contactseller_header_log,store_contactseller_header_name,store_header_fans_num,
                                store_contactseller_allbaby, store_contactseller_new, store_contactseller_discount, store_contactseller_broadcast,
                                store_collection ,StoreInformationData);
                       // Same per-key guards as in onCreateView: intro, address, phone and
                       // shopkeeper text change only for present, non-empty values.
                       if (StoreInformationData != null && StoreInformationData.size() != 0 &&
                               StoreInformationData.get("info") != null && !StoreInformationData.get("info").equals("")){store_introduce_content.setText(StoreInformationData.get("info").toString());}
                        if (StoreInformationData != null && StoreInformationData.size() != 0 &&
                                StoreInformationData.get("address") != null && !StoreInformationData.get("address").equals("")){store_introduce_address_content.setText(StoreInformationData.get("address").toString());}
                        if (StoreInformationData != null && StoreInformationData.size() != 0 &&
                                StoreInformationData.get("phone") != null && !StoreInformationData.get("phone").equals("")){store_service_telephone.setText(StoreInformationData.get("phone").toString());}
                        if (StoreInformationData != null && StoreInformationData.size() != 0 &&
                                StoreInformationData.get("app_name") != null && !StoreInformationData.get("app_name").equals("")){store_shopkeeper.setText(StoreInformationData.get("app_name").toString());}
                    }
                }
                else {
                    int code = getStoreInformationDataTask.code;
                }
            }

            @Override
            public void onFailed() {
                // Reached when the task reports failure; a short toast with the failure string
                // resource is the only feedback.
                Toast.makeText(context, context.getResources().getString(R.string.failure),Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * 全部更新 店铺信息
     */
    public void setViewStoreInformationData(ImageView pic, TextView name,TextView fans, TextView goods, TextView newIn,
                                            TextView discount, TextView news, TextView collection ,
                                            LinkedHashTreeMap<String, Object> maplist) {
        //解析店铺
        if (maplist != null && maplist.size() != 0 && !maplist.equals("")) {
            // Each header key (pic, app_name, fans, goods, newIn, discount, news) goes to the view
            // passed for it only when non-null, not "" and of non-zero length. For example, fans =
            // 12 sets the fan view to "12", while a missing "goods" keeps that view's previous
            // text.
            if (maplist.get("pic") != null
                    && !maplist.get("pic").equals("")
                    && maplist.get("pic").toString().length() != 0)
                ServiceDialog.setPicture(maplist.get("pic").toString(), pic, ImageView.ScaleType.FIT_XY);
            if (maplist.get("app_name") != null
                    && !maplist.get("app_name").equals("")
                    && maplist.get("app_name").toString().length() != 0)
                name.setText(maplist.get("app_name").toString());
            if (maplist.get("fans") != null
                    && !maplist.get("fans").equals("")
                    && maplist.get("fans").toString().length() != 0)
                fans.setText(maplist.get("fans").toString());
            if (maplist.get("goods") != null
                    && !maplist.get("goods").equals("")
                    && maplist.get("goods").toString().length() != 0)
                goods.setText(maplist.get("goods").toString());
            if (maplist.get("newIn") != null
                    && !maplist.get("newIn").equals("")
                    && maplist.get("newIn").toString().length() != 0)
                newIn.setText(maplist.get("newIn").toString());
            if (maplist.get("discount") != null
                    && !maplist.get("discount").equals("")
                    && maplist.get("discount").toString().length() != 0)
                discount.setText(maplist.get("discount").toString());
            if (maplist.get("news") != null
                    && !maplist.get("news").equals("")
                    && maplist.get("news").toString().length() != 0)
                news.setText(maplist.get("news").toString());
            // Only the exact string "Y" counts as followed. "N", "y", an empty value or a missing
            // key all fall into the else branch, which shows the red, clickable follow style and
            // clears collection_bool.
            if (maplist.get("collect") != null
                    && !maplist.get("collect").equals("")
                    && maplist.get("collect").toString().length() != 0
                    && maplist.get("collect").toString().equals("Y")) {//已经关注不可以点击
                 collection_bool = true;
                //入驻 不可点击
                Drawable drawable=context.getResources().getDrawable(R.drawable.haveyes);
                // setCompoundDrawables draws the icon using the drawable's own bounds, so they are
                // set to its minimum size first; without bounds the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collection.setCompoundDrawables(drawable, null, null, null);
                collection.setText(context.getResources().getString(R.string.already_collected));
                // Opaque grey text for the followed state; the background drawable resource
                // changes with it.
                collection.setTextColor(0xff838281);
                collection.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_corner4));

            }else {//需要设置
                // Resets the flag as well, so a store reported as unfollowed after being followed
                // becomes clickable again.
                collection_bool = false;
                //入驻 可点击
                Drawable drawable=context.getResources().getDrawable(R.drawable.focuson);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collection.setCompoundDrawables(drawable, null, null, null);
                collection.setText(context.getResources().getString(R.string.focus_on));
                // Opaque white text on the red background for the clickable follow state.
                collection.setTextColor(0xffffffff);
                collection.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ellipse_red_background_bg2));
            }
        }
    }

    /**
     * 监听类
     */
    private class StoreContactSellerOnClickListener implements View.OnClickListener{
        /**
         * The default 100 matches no case; every listener created in InitViewContactSellerPager
         * replaces it with a value from 0 to 10.
         */
        private int index =100;
        public StoreContactSellerOnClickListener(int i){
            this.index =i;
        }
        public void onClick(View v) {

            // Each case first runs ServiceDialog.ButtonClickZoomInAnimation on the clicked view
            // with its own factor, then performs the action.
            switch (index){
                case 0://关注按钮
                    ServiceDialog.ButtonClickZoomInAnimation(store_collection, 0.9f);
                    // Passes the state from the last repaint; if data has not arrived yet the flag
                    // is false, so a logged-in user's click still sends the follow request.
                    setClickFocusOn(collection_bool);
                    break;
                case 1://全部商品 商品点击跳转
                    ServiceDialog.ButtonClickZoomInAnimation(store_contactseller_allbaby_lay, 0.9f);
                    // The host receives the same number as the index, 1 to 4, and decides what to
                    // open.
                    storeContactsellerClickListener.onStoreContactsellerClick(1);
                    break;
                case 2://新品 商品点击跳转
                    ServiceDialog.ButtonClickZoomInAnimation(store_contactseller_new_lay, 0.9f);
                    storeContactsellerClickListener.onStoreContactsellerClick(2);
                    break;
                case 3://优惠 商品点击跳转
                    ServiceDialog.ButtonClickZoomInAnimation(store_contactseller_discount_lay, 0.9f);
                    storeContactsellerClickListener.onStoreContactsellerClick(3);
                    break;
                case 4://广播 商品点击跳转
                    ServiceDialog.ButtonClickZoomInAnimation(store_contactseller_broadcast_lay, 0.9f);
                    storeContactsellerClickListener.onStoreContactsellerClick(4);
                    break;
                case 6://客服电话 拨打 电话
                    ServiceDialog.ButtonClickZoomInAnimation(store_service_telephone_log, 0.9f);
                    // The number is whatever text the phone view shows, normally the "phone" value
                    // from the last fetch; if that text is empty nothing happens. For example,
                    // text 12345 becomes the URI tel:12345.
                    String str= store_service_telephone.getText().toString();
                    if (str!= null && !str.equals("") && str.length() != 0){
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + str));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                case 7://二维码界面 传递数据
                    ServiceDialog.ButtonClickZoomInAnimation(store_qrcode_log, 0.8f);
                    // Sends uid plus app_name and app_log, the latter taken from "pic". Each extra
                    // falls back to an empty string when the data is absent, for example when the
                    // fetch has not finished yet.
                    Intent qrcode = new Intent(context, BarCodeTestActivity.class);
                    qrcode.putExtra("uid", Constant.UID);
                    //商户信息
                    if (StoreInformationData != null && StoreInformationData.get("app_name") != null
                            && !StoreInformationData.get("app_name").equals("")){ qrcode.putExtra("app_name", StoreInformationData.get("app_name").toString());}
                    else { qrcode.putExtra("app_name","");}
                    if (StoreInformationData != null && StoreInformationData.get("pic") != null
                            && !StoreInformationData.get("pic").equals("")){ qrcode.putExtra("app_log", StoreInformationData.get("pic").toString());}
                    else { qrcode.putExtra("app_log","");}
                    startActivity(qrcode);
                    break;
                case 8://返回按钮
                    ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                    // The back button is reported to the host as position 0 rather than being
                    // handled by the fragment.
                    storeContactsellerClickListener.onStoreContactsellerClick(0);
                    break;
                case 9://营业时间 仅仅显示
                    ServiceDialog.ButtonClickZoomInAnimation(store_business_hours, 0.95f);
                    // Read at click time from the global list, not from the store fetch, so it
                    // reflects whatever Database.BUSINESS_LIST holds at that moment.
                    business_list = Database.BUSINESS_LIST;
                    StringBuffer sb_businesshours = new StringBuffer();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getResources().getString(R.string.business_hours));
                     if (business_list != null && !business_list.equals("") && business_list.size() != 0) {
                          for (int i=0;i<business_list.size();i++){
                              // Integer.parseInt throws NumberFormatException for a missing or
                              // non-numeric "start" or "end", so every entry needs both as digit
                              // strings. Each entry adds one tab-indented "start ~ end" line.
                              int start_time = Integer.parseInt((String) business_list.get(i).get("start"));
                              int end_time =Integer.parseInt((String) business_list.get(i).get("end"));
                              sb_businesshours.append("\t\t");
                              sb_businesshours.append( DateUtil.secToTime(start_time));
                              sb_businesshours.append("\t\t~\t\t");
                              sb_businesshours.append(DateUtil.secToTime(end_time));
                              sb_businesshours.append("\n");}
                         builder. setMessage(sb_businesshours.toString());
                     }else {
                         // A null or empty list is shown as open 24 hours.
                         builder. setMessage("\t\t24小时营业");
                     }
                    // The confirm button only closes the dialog.
                    builder.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    });
                    builder.create().show();
                    break;
                case 10://店铺地址点击
                    ServiceDialog.ButtonClickZoomInAnimation(store_introduce_address_content, 0.95f);
                    // The address comes from the text view, so it is whatever the last successful
                    // fetch wrote there, or the layout's text.
                    final String address= store_introduce_address_content.getText().toString();
                    AlertDialog.Builder builder_address = new AlertDialog.Builder(context);
                    builder_address.setTitle(getResources().getString(R.string.warm_prompt));
                    Log.i("resultString","address== "+address);
                    // An empty address gets a message saying the store gave no address. Otherwise
                    // the message shows the address and asks whether to navigate with a map.
                    if (address.equals("") || address == null || address.length() == 0){
                        builder_address.setMessage("\t\t店铺没有标明所在地址!");
                    }else {
                        builder_address.setMessage("\t\t店铺地址:\n\t\t\t\t"+ address+"\n\n\t\t\t是否使用地图导航?");
                    }

                    builder_address.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Confirming passes the shown address string to ServiceDialog.CallMap.
                            ServiceDialog.CallMap(context,address);
                        }
                    });
                    // Cancel only dismisses.
                    builder_address.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    builder_address.create().show();
                    break;
            }
        }
    }

    /**
     * Implemented by the host to receive clicks: 0 for the back button and 1 to 4 for all items,
     * new items, discounts and broadcasts.
     */
    public interface StoreContactsellerClickListener {
        void onStoreContactsellerClick(int position);
    }

}
