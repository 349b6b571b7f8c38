/*
 * Lists the user's live-stream orders in a ListView inside a pull-to-refresh container. initview
 * loads the list once, and each header pull reloads it in full. The server returns a JSON array
 * that Gson parses into liveOrderList. That same list feeds the adapter and the row-click lookup,
 * which passes the chosen order to the detail activity.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.adapter.LiveOrderListAdapter;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveOrderListVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 七牛我的预约列表
 */
public class QiniuLiveOrderListActivity extends BaseActivity {

    private NewPullToRefreshView PullToRefreshView;
    private ListView my_order_listview;
    /**
     * Null until the first successful response. Each load replaces it, and row clicks index into
     * it by position.
     */
    protected ArrayList<LiveOrderListVo> liveOrderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_order_list);

        initview();
    }

    // 初始化界面
    @SuppressLint("NewApi")
    public void initview() {
        TextView title_text = (TextView) findViewById(R.id.title);
        title_text.setText(getResources().getString(R.string.live_order));
        my_order_listview = (ListView) findViewById(R.id.order_listview);
        PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        // The list has no paging, so a header pull simply repeats the full request.
        PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                getOrderList();
            }
        });
        my_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                Intent intent = new Intent(QiniuLiveOrderListActivity.this, LiveOrderDetailActivity.class);
                // The adapter is built from this same list, so the clicked position refers to the
                // same order shown in that row.
                intent.putExtra("liveOrderListVo", liveOrderList.get(arg2));
                QiniuLiveOrderListActivity.this.startActivity(intent);
            }
        });
        getOrderList();
    }

    /**
     * @Description: 获取订单列表
     */
    public void getOrderList() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The user's "cid" from USER_MAP identifies whose orders are requested, sent under the key
        // "aid".
        map.put("aid", Database.USER_MAP.get("cid"));
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "ORDERSLIST");
        map2.put("param", map);
        String json = JsonHelper.toJson(map2);
        final GetQiniuLiveMainTask orderListTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR,
                QiniuLiveOrderListActivity.this, json);
        orderListTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (orderListTask.code == 1000) {
                    String resultString = orderListTask.result;
                    // A TypeToken is needed because Gson cannot see the generic element type of
                    // ArrayList at runtime. The result is expected to be a JSON array of orders.
                    liveOrderList = JsonUtils.getGson().fromJson(resultString,
                            new TypeToken<ArrayList<LiveOrderListVo>>() {
                            }.getType());

                    LiveOrderListAdapter liveOrderListAdapter = new LiveOrderListAdapter(liveOrderList,
                            QiniuLiveOrderListActivity.this);
                    my_order_listview.setAdapter(liveOrderListAdapter);
                } else {
                    switch (orderListTask.code) {

                    }
                }
                // The header refresh is completed on every outcome so the pull indicator closes.
                PullToRefreshView.onHeaderRefreshComplete();
            }

            @Override
            public void onFailed() {
                PullToRefreshView.onHeaderRefreshComplete();
            }
        });
    }

    /**
     * The public View parameter gives this the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void back(View v) {
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
