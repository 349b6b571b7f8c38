/*
 * Shows two swipeable lists in a ViewPager: rooms that are live now, and replays. Each list
 * supports pull-to-refresh, and the replay list also loads more pages. Each time the activity
 * starts it fetches the live list and asks the server whether this account may broadcast, which
 * shows or hides the bottom "start live" entry. A location client started in onCreate writes
 * latitude and longitude through its listener. GetLiveNewLiveInfoLink sends those coordinates when
 * starting a broadcast and hands the returned push data to the streaming activity. The replay
 * callbacks share currentRecordPage, getRecordType and recordList, so paging depends on those
 * three fields staying consistent.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.adapter.MyLiveListAdapter;
import com.mx.talbetia.lord.ui.activity.qiniu.adapter.MyRecordLiveListAdapter;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveIsEnableTask;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveListTask;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveTask;
import com.mx.talbetia.lord.ui.dialog.CustomProgressDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.xlistview.XListView;
import com.mx.talbetia.sdk.qiniulive.SWCodecCameraStreamingActivity;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛直播列表
 */
public class QiniuLiveListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout live_list_layout;
    private View top;
    private RelativeLayout left_return_btn;

    private TextView the_title;
    private XListView qiuniu_live_list;
    private TextView title_order;
    //最上面的直播记录和回放记录
    private TextView liveListTextView;
    private TextView recordListTextView;
    /**
     * Null until the first live-list response arrives; after that each successful fetch replaces
     * it wholesale and builds a new adapter around it.
     */
    private ArrayList<LinkedHashTreeMap<String, String>> liveList = null;
    //viewpager  分别装着 直播和回放的listview  +  viewpager的适配器
    private View liveListView, recordListView;
    /**
     * Index 0 holds the live page and index 1 the replay page; MyOnClickListener indices and the
     * onPageSelected cases rely on this order.
     */
    private ArrayList<View> viewList;
    private TextView line1, line2;
    private ViewPager liveRecordListViewPager;
    private XListView qiuniu_record_list;
    /**
     * Load-more increments this before the request, and the callback decrements it again on
     * failure or a non-1000 code, so the next pull retries the same page.
     */
    private int currentRecordPage = 1;//记录七牛回放列表列表当前的页数
    protected ArrayList<LinkedHashTreeMap<String, String>> recordList = new ArrayList<LinkedHashTreeMap<String, String>>();
    /**
     * The callback reads this field when the response arrives, not the value it had when the
     * request was sent, so a refresh started before an earlier load-more finishes changes how that
     * earlier response is merged.
     */
    private int getRecordType = 1;//1.默认刷新数据或第一次加载 ,2.获取更多
    //开启直播的入口--最下面的一条
    private LinearLayout bottomLiveLinearLayout;

    //定位
    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    /**
     * Forwarded to the streaming activity as the "liveType" extra. It starts at 1 because page 0
     * is shown first, and onPageSelected updates it.
     */
    public int liveType = 1;//1:直播页 2:回放页
    /**
     * Both coordinates stay 0 until the listener gets a fix whose getLocType() is 161, so a
     * broadcast started before then sends 0 for lat and lng.
     */
    public double latitude = 0;//记录定位获得的纬度
    public double longitude = 0;//记录定位获得的经度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiniu_live_list);


        live_list_layout = (LinearLayout) findViewById(R.id.live_list_layout);
        top = findViewById(R.id.top);
        top.setBackgroundColor(0xccf2f2f2);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) findViewById(R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(R.string.back));

        title_order = (TextView) findViewById(R.id.title_order);
        title_order.setText(getResources().getString(R.string.live_order));
        title_order.setVisibility(View.VISIBLE);
        title_order.setOnClickListener(this);
        findViewById(R.id.title_address).setOnClickListener(this);

        // The location request starts here, once per creation, so coordinates are usually in place
        // by the time the user taps the bottom entry.
        initview();

        initLocation();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, for example after the streaming or order
        // activities close. Both requests are therefore repeated each time, while the replay list
        // loads only when page 1 is selected.
        GetLiveListLink();
        GetLiveIsAvaliableLink();
    }

    @SuppressLint("HandlerLeak")
    private void initview() {

        bottomLiveLinearLayout = (LinearLayout) findViewById(R.id.bottomLiveLinearLayout);
        bottomLiveLinearLayout.setOnClickListener(this);

        liveRecordListViewPager = (ViewPager) findViewById(R.id.liveRecordListViewPager);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        liveListTextView = (TextView) findViewById(R.id.liveListTextView);
        recordListTextView = (TextView) findViewById(R.id.recordListTextView);
        // The indices passed here are ViewPager positions and must match the order of viewList.
        liveListTextView.setOnClickListener(new MyOnClickListener(0));
        recordListTextView.setOnClickListener(new MyOnClickListener(1));
        line1.setBackgroundColor(getResources().getColor(R.color.attence_orange));
        line2.setBackgroundColor(getResources().getColor(R.color.text_color_black));

        LayoutInflater mInflater = getLayoutInflater();
        //直播和回放两页
        liveListView = mInflater.inflate(R.layout.qiniu_live_list_view, null);
        recordListView = mInflater.inflate(R.layout.qiniu_live_list_view, null);
        viewList = new ArrayList<View>();
        //加入组
        viewList.add(liveListView);
        viewList.add(recordListView);

        liveRecordListViewPager.setAdapter(new LiveListVPagerAdapter());
        // Page 0 is the initial item, and its data comes from onStart rather than from
        // onPageSelected.
        liveRecordListViewPager.setCurrentItem(0);
        liveRecordListViewPager.setOnPageChangeListener(new LiveListPageChangeListener());

        qiuniu_live_list = (XListView) liveListView.findViewById(R.id.qiuniu_live_list);
        qiuniu_record_list = (XListView) recordListView.findViewById(R.id.qiuniu_live_list);

        // The live list is fetched as a whole with no page parameter, so only pull-to-refresh is
        // enabled.
        qiuniu_live_list.setPullLoadEnable(false);
        qiuniu_live_list.setPullRefreshEnable(true);

        qiuniu_live_list.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                GetLiveListLink();
            }

            @Override
            public void onLoadMore() {
            }
        });

        qiuniu_record_list.setPullLoadEnable(true);
        qiuniu_record_list.setPullRefreshEnable(true);
        qiuniu_record_list.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh resets paging to page 1 and mode 1, so the response replaces
                // recordList instead of being appended to it.
                currentRecordPage = 1;
                getRecordType = 1;
                GetRecordListLink();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request. For example, on page 2 a pull asks for
                // p=3, and if that fails the callback sets the page back to 2.
                currentRecordPage++;
                getRecordType = 2;
                GetRecordListLink();
            }
        });

        left_return_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_return_btn:
                // The button plays its press animation, then the activity closes.
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.95f);
                finish();
                break;

            case R.id.bottomLiveLinearLayout://开启直播
                GetLiveNewLiveInfoLink();
                break;

            case R.id.title_order://我的预约
                Intent intent = new Intent(QiniuLiveListActivity.this, QiniuLiveOrderListActivity.class);
                startActivity(intent);
                break;

            case R.id.title_address://直播收货地址
                Intent addressIntent = new Intent(QiniuLiveListActivity.this, QiniuLiveAddressListActivity.class);
                // The user's "cid" from USER_MAP is passed under the extra name "uid".
                addressIntent.putExtra("uid", Database.USER_MAP.get("cid"));
                startActivity(addressIntent);
                break;

        }
    }

    /**
     * 获取主播开启的直播列表
     */
    private void GetLiveListLink() {
        // The request body has the form {"request":"LIVELIST","param":{"mid":…}} and is serialized
        // by JsonHelper, the same envelope the other requests here use.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mid", Constant.MID);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "LIVELIST");
        map2.put("param", map);
        String json = JsonHelper.toJson(map2);
        final GetQiniuLiveListTask getQiniuLiveListTask = new GetQiniuLiveListTask(
                Database.SHOW_PROGRESS_BAR, QiniuLiveListActivity.this, null,
                json);
        getQiniuLiveListTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Codes 1000 and 1001 go through the same branch. Which branch inside is taken
                // depends only on whether link_map has rows, not on which of the two codes came
                // back.
                if (getQiniuLiveListTask.code == 1000 || getQiniuLiveListTask.code == 1001) {
                    // An empty or missing result, or 1001 (no rooms at all), clears the list.
                    if (getQiniuLiveListTask.link_map != null && !getQiniuLiveListTask.link_map.equals("") && getQiniuLiveListTask.link_map.size() != 0) {
                        liveList = getQiniuLiveListTask.link_map;
                        MyLiveListAdapter mAdapter = new MyLiveListAdapter(
                                QiniuLiveListActivity.this, liveList, 1);
                        qiuniu_live_list.setAdapter(mAdapter);
                        Log.i("resultString", "shareLinkTask.link_map == "
                                + getQiniuLiveListTask.link_map);
                    } else {
                        // A fresh empty list and adapter are installed so rows from a previous
                        // fetch disappear.
                        liveList = new ArrayList<LinkedHashTreeMap<String, String>>();
                        qiuniu_live_list.setAdapter(new MyLiveListAdapter(
                                QiniuLiveListActivity.this, liveList, 1));
                    }
                } else {
                    switch (getQiniuLiveListTask.code) {


                    }
                }
                // Both outcomes end the refresh gesture so the pull header does not keep spinning.
                qiuniu_live_list.stopRefresh();
            }

            @Override
            public void onFailed() {
                qiuniu_live_list.stopRefresh();
            }
        });
    }

    //直播回放列表
    private void GetRecordListLink() {
        // The map holds Objects because "p" is an int page number, unlike the String-only map used
        // for the live list.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mid", Constant.MID);
        map.put("p", currentRecordPage);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "LVIDEOLIST");
        map2.put("param", map);
        String json = JsonHelper.toJson(map2);
        final GetQiniuLiveListTask getQiniuLiveListTask = new GetQiniuLiveListTask(
                Database.SHOW_PROGRESS_BAR, QiniuLiveListActivity.this,
                json);
        getQiniuLiveListTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Unlike the live list, only 1000 counts as success here.
                if (getQiniuLiveListTask.code == 1000) {
                    if (getQiniuLiveListTask.link_map != null && !getQiniuLiveListTask.link_map.equals("") && getQiniuLiveListTask.link_map.size() != 0) {

                        ArrayList<LinkedHashTreeMap<String, String>> my_record_link_map = getQiniuLiveListTask.link_map;
                        // Mode 1 (refresh or first load) replaces the list, and mode 2 (load more)
                        // appends the new page to the rows already held.
                        if (getRecordType == 1) {
                            recordList = my_record_link_map;
                        } else {
                            if (my_record_link_map != null) {
                                if (my_record_link_map.size() > 0) {
                                    recordList.addAll(my_record_link_map);
                                } else {
                                    currentRecordPage -= 1;
                                }
                            } else {
                                currentRecordPage -= 1;
                            }
                        }

                        // A new adapter is built over the whole recordList, so an appended page
                        // shows below the earlier rows.
                        MyRecordLiveListAdapter recordLiveAdapter = new MyRecordLiveListAdapter(
                                QiniuLiveListActivity.this, recordList, 2);
                        qiuniu_record_list.setAdapter(recordLiveAdapter);
                        Log.i("resultString", "shareLinkTask.link_map == "
                                + getQiniuLiveListTask.link_map);
                    }
                } else {
                    // Any non-1000 code during load-more undoes the page increment made in
                    // onLoadMore.
                    if (getRecordType != 1) {
                        currentRecordPage -= 1;
                    }
                    switch (getQiniuLiveListTask.code) {

                    }
                }
                // The stop call matches the gesture that started the request: stopRefresh for mode
                // 1 and stopLoadMore for mode 2.
                if (getRecordType == 1) {
                    qiuniu_record_list.stopRefresh();
                } else {
                    qiuniu_record_list.stopLoadMore();
                }
            }

            @Override
            public void onFailed() {
                if (getRecordType == 1) {
                    qiuniu_record_list.stopRefresh();
                } else {
                    // A failed load-more rolls the page back so the next pull asks for the same
                    // page again.
                    currentRecordPage -= 1;
                    qiuniu_record_list.stopLoadMore();
                }
            }
        });
    }

    /**
     * 这里只处理 当前账号能否开启直播,1000,可以直播 、 1001,无直播权限 1002，当前账号正在直播中
     */
    private void GetLiveIsAvaliableLink() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The server checks permission for the logged-in user identified by this token.
        map.put("token", Database.USER_MAP.get("token"));
        map.put("mid", Constant.MID);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "ISANCHOR");
        map2.put("param", map);
        String json = JsonHelper.toJson(map2);
        final GetQiniuLiveIsEnableTask getQiniuLiveIsAvaliableTask = new GetQiniuLiveIsEnableTask(
                "", QiniuLiveListActivity.this,
                json);
        getQiniuLiveIsAvaliableTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Code 1000 shows the entry and codes 1001 and 1002 hide it. Any other code leaves
                // the visibility as it was.
                if (getQiniuLiveIsAvaliableTask.code == 1000) {
                    //可以直播就显示出来
                    bottomLiveLinearLayout.setVisibility(View.VISIBLE);
                } else if (getQiniuLiveIsAvaliableTask.code == 1001
                        || getQiniuLiveIsAvaliableTask.code == 1002) {
                    bottomLiveLinearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                //失败就隐藏自己
                bottomLiveLinearLayout.setVisibility(View.GONE);
            }
        });
    }


    //开始直播
    private void GetLiveNewLiveInfoLink() {
        // The dialog is shown before the request and dismissed in both callbacks, so it cannot
        // outlive the call.
        final CustomProgressDialog dialog = new CustomProgressDialog(QiniuLiveListActivity.this, 1);
        dialog.show();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("mid", Constant.MID);
        map.put("token", Database.USER_MAP.get("token"));
        // These are whatever MyLocationListener stored, which is 0 if no qualifying fix has
        // arrived yet.
        map.put("lng", longitude);
        map.put("lat", latitude);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "CSTREM");
        map2.put("param", map);
        String json = JsonHelper.toJson(map2);
        final GetQiniuLiveTask getLiveNewLiveInfoTask = new GetQiniuLiveTask(
                Database.SHOW_PROGRESS_BAR, QiniuLiveListActivity.this, json);
        getLiveNewLiveInfoTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // On code 1000 the raw result is expected to be a JSON object carrying pushurl,
                // liveurl, name and tid.
                String resultStr = getLiveNewLiveInfoTask.result;
                if (getLiveNewLiveInfoTask.code == 1000) {
                    if (resultStr != null && !resultStr.equals("")) {
                        JSONObject liveJson = null;
                        try {
                            liveJson = new JSONObject(resultStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // org.json's optString returns an empty string for a missing key, so
                        // absent fields become "" rather than null.
                        String pubUrl = liveJson.optString("pushurl");
                        String liveUrl = liveJson.optString("liveurl");//直播的地址
                        String name = liveJson.optString("name");//直播的name
                        String tid = liveJson.optString("tid");//七牛的id

                        // The push URL is forwarded with a "URL:" prefix under the extra name
                        // "pub_url".
                        pubUrl = "URL:" + pubUrl;
                        Intent intent = new Intent(QiniuLiveListActivity.this, SWCodecCameraStreamingActivity.class);
                        intent.putExtra("pub_url", pubUrl);
                        intent.putExtra("tid", tid);
                        intent.putExtra("name", name);
                        // The current page type goes to the streaming activity along with the room
                        // data.
                        intent.putExtra("liveType", liveType);
                        startActivity(intent);
                    } else {
                        // A 1000 code with an empty result still counts as a failure to start.
                        ToastUtils.showToast(QiniuLiveListActivity.this, "开启直播失败");
                    }
                } else if (getLiveNewLiveInfoTask.code == 1002) {
                    ToastUtils.showToast(QiniuLiveListActivity.this, "当前账户正在直播中");
                } else if (getLiveNewLiveInfoTask.code == 1001) {
                    ToastUtils.showToast(QiniuLiveListActivity.this, "没有直播权限");
                }
                // Codes other than 1000, 1001 and 1002 show no message and only close the dialog.
                dialog.dismiss();
            }

            @Override
            public void onFailed() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The client is started only in initLocation, so after this stop the coordinates keep
        // their last values for the rest of the activity's life.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field releases the client, and the null checks in onStop and here then skip
        // it.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    //初始化定位
    private void initLocation() {
        // The listener must be registered before start so the first fix reaches latitude and
        // longitude.
        mLocationClient = new LocationClient(this);
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        LocationClientOption option = new LocationClientOption();
        //设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置坐标类型
        option.setCoorType("gcj02");
        //设置发起定位请求的间隔时间
        option.setScanSpan(0);
        //返回的定位结果不包含地址信息
        option.setIsNeedAddress(false);
        //设置是否打开GPS
        option.setOpenGps(true);
        // Combined with the listener stopping the client after its first callback, each start
        // yields at most one coordinate update.
        option.setLocationNotify(true);

        option.setIgnoreKillProcess(true);
        mLocationClient.setLocOption(option);
        //停止定位
        mLocationClient.stop();
        //开始定位
        mLocationClient.start();

    }

    public class LiveListPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Every page switch recolors the two indicator lines and refetches that page's list
            // from scratch.
            switch (arg0) {
                case 0:
                    line1.setBackgroundColor(getResources().getColor(R.color.attence_orange));
                    line2.setBackgroundColor(getResources().getColor(R.color.white));
                    liveType = 1;
                    //刷新列表
                    GetLiveListLink();
                    break;
                case 1:
                    //刷新列表
                    line1.setBackgroundColor(getResources().getColor(R.color.white));
                    line2.setBackgroundColor(getResources().getColor(R.color.attence_orange));
                    liveType = 2;
                    // The replay list restarts at page 1 and replaces the rows already shown.
                    currentRecordPage = 1;
                    getRecordType = 1;
                    GetRecordListLink();
                    break;
            }
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        /**
         * The ViewPager position this tab jumps to when clicked.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            liveRecordListViewPager.setCurrentItem(index);
        }

    }

    /**
     * 直播和回放的适配器
     */
    public class LiveListVPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Always 2, the live page and the replay page held in viewList.
            return viewList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewList.get(position), 0);
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * 实现BDLocationListener接口,定位回调函数。
     *
     * @ClassName: MyLocationListener
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only a result whose type is 161 updates the coordinates; any other callback leaves
            // them unchanged.
            if (location.getLocType() == 161) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            // Any callback, whatever its result, stops the client, so this activity receives at
            // most one location update per start.
            mLocationClient.stop(); //定位后关闭定位
        }
    }
}
