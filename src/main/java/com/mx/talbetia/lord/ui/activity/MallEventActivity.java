package com.mx.talbetia.lord.ui.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.ProductListAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventDetailedTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

/**
 * @说明	活动详情：商城活动列表("homeShop")或店铺首页活动图("homeStore")传来活动"id"，
 * 显示活动图片、标题、时间、内容和参加活动的商品，点商品进商品详情
 */
public class MallEventActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private ListView event_goods_list;
	private ImageView event_pic;
	private TextView event_title, event_time, event_content;
	private String id, from;
	private ArrayList<LinkedHashTreeMap<String, Object>> goodsList = new ArrayList<LinkedHashTreeMap<String, Object>>();
	private ProductListAdapter goodsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		id = getIntent().getStringExtra("id");
		from = getIntent().getStringExtra("from");
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		left_return_btn.setOnClickListener(this);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.my_action));
		View head = LayoutInflater.from(this).inflate(R.layout.event_detail_headlan_lay, null);
		event_pic = (ImageView) head.findViewById(R.id.event_pic);
		event_title = (TextView) head.findViewById(R.id.event_title);
		event_time = (TextView) head.findViewById(R.id.event_time);
		event_content = (TextView) head.findViewById(R.id.event_content);
		event_goods_list = (ListView) findViewById(R.id.event_goods_list);
		event_goods_list.addHeaderView(head, null, false);
		goodsAdapter = new ProductListAdapter(this, goodsList, "event");
		event_goods_list.setAdapter(goodsAdapter);
		getEventDetail();
	}

	/**
	 * 请求活动详情 {"request":"ACTINFO","param":{"id":活动id,"mid":商城id}}
	 */
	private void getEventDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("mid", Constant.MID);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("request", "ACTINFO");
		param.put("param", map);
		final GetEventDetailedTask task = new GetEventDetailedTask("", this,
				(ViewGroup) findViewById(R.id.event_detail), JsonHelper.toJson(param), from);
		task.execute(new TaskCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed() {
				if (task.code != 1000 || task.event_detailed == null) {
					ToastUtils.showToast(MallEventActivity.this, getResources().getString(R.string.failed_to_get));
					return;
				}
				LinkedHashTreeMap<String, Object> event = task.event_detailed;
				event_title.setText(text(event.get("title")));
				event_time.setText(text(event.get("addtime")));
				event_content.setText(text(event.get("content")));
				if (event.get("pic") != null && !event.get("pic").equals("")) {
					MyApplication.getInstance().imageLoader.displayImage(event.get("pic").toString(), event_pic, MyApplication.getInstance().options);
				}
				goodsList.clear();
				if (event.get("good") instanceof ArrayList) {
					goodsList.addAll((ArrayList<LinkedHashTreeMap<String, Object>>) event.get("good"));
				}
				goodsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed() {
				ToastUtils.showToast(MallEventActivity.this, getResources().getString(R.string.failed_to_get));
			}
		});
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		}
	}
}
