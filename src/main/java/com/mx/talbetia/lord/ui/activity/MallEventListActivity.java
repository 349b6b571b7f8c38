/*
 * Shows a list of mall events. After the title bar is set up, an ACTIVITY request carrying
 * Constant.MID is sent. Code 1000 with a non-empty list binds a MallEventListAdapter to the
 * ListView, while an empty list or code 1001 hides the ListView. A network failure shows a toast.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.MallEventListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetMallEventListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 活动列表
 */
public class MallEventListActivity extends BaseActivity implements View.OnClickListener {

    private ListView list_mall_event; // 活动列表详情
    /**
     * Given to the list task as its ViewGroup.
     */
    private View mall_event_page;
    private RelativeLayout left_return_btn; // 左上角返回按钮
    private TextView the_title; // 标题
    private TextView title_name; // 一级标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_event_page);
        init();
        getMallEventList();
    }

    private void init() {
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn); // 左上角返回按钮
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) findViewById(R.id.the_title); // 标题
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(R.string.my_action));
        title_name = (TextView) findViewById(R.id.title_name); // 一级标题
        // The first-level title is hidden so only the_title is shown in the bar.
        title_name.setVisibility(View.GONE);
        mall_event_page = findViewById(R.id.mall_event_page); // 列表布局
        list_mall_event = (ListView) findViewById(R.id.list_mall_event); // 活动列表详情

        left_return_btn.setOnClickListener(this);

    }

    /**
     * 获取活动列表
     */
    public void getMallEventList() {
        // The body has the shape {"request": "ACTIVITY", "param": {"mid": Constant.MID}}.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mid", Constant.MID);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("request", "ACTIVITY");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        final GetMallEventListTask getMallEventListTask = new GetMallEventListTask("", this, (ViewGroup) mall_event_page,
                json);
        getMallEventListTask.execute(new TaskCallback[]{new TaskCallback() {

            @Override
            public void onSucceed() {
                // Codes other than 1000 and 1001 change nothing, leaving the ListView visible with
                // no adapter.
                if (getMallEventListTask.code == 1000) {
                    if (getMallEventListTask.mallEventList != null && getMallEventListTask.mallEventList.size() != 0) {
                        MallEventListAdapter adapter = new MallEventListAdapter(MallEventListActivity.this,
                                getMallEventListTask.mallEventList);
                        list_mall_event.setAdapter(adapter);
                    } else {
                        list_mall_event.setVisibility(View.GONE);
                    }
                } else if (getMallEventListTask.code == 1001) {
                    list_mall_event.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailed() {
                Toast.makeText(MallEventListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT)
                        .show();
            }
        }});
    }
    @Override
    public void onClick(View v) {
        // Only the return button is registered with this listener, so every click animates it at
        // 0.75 scale and closes the screen without checking the view id.
        ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
        finish();
    }


}
