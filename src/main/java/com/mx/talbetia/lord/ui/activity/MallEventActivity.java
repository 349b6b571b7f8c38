/*
 * Fetches one event by the "id" extra with an ACTINFO request and shows it as a list header above
 * the event's goods. The "from" extra goes unchanged to GetEventDetailedTask. The header is filled
 * and the goods adapter is set only after the task succeeds with code 1000 and returns an event.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.ProductListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventDetailedTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 活动详情：商城活动列表(from="homeShop")或店铺首页的活动图(from="homeStore")打开，
 * 头部是活动图片、标题、时间和说明，下面是参加活动的商品
 */
public class MallEventActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout left_return_btn; // 左上角返回按钮
	private TextView the_title; // 标题
	private ListView list_event_goods; // 活动商品
	/**
	 * Inflated once and kept in a field so the success callback can fill its text and image views.
	 */
	private View header;
	/**
	 * Both values come from the launching intent: id selects the event, and from is only passed
	 * along to the task.
	 */
	private String id, from;

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		id = getIntent().getStringExtra("id");
		from = getIntent().getStringExtra("from");

		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		left_return_btn.setOnClickListener(this);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.my_action));
		findViewById(R.id.title_name).setVisibility(View.GONE);
		list_event_goods = (ListView) findViewById(R.id.list_event_goods);
		header = getLayoutInflater().inflate(R.layout.event_detail_headlan_lay, null);
		// The header is added before any adapter is set, as older ListView versions require; the
		// adapter arrives later, in the success callback.
		list_event_goods.addHeaderView(header);
		getEventDetailed();
	}

	/**
	 * 获取活动详情
	 */
	private void getEventDetailed() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("id", id);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ACTINFO");
		hashMap.put("param", map);
		// The task gets the page's root view group and the JSON body {request: ACTINFO, param:
		// {mid, id}}.
		final GetEventDetailedTask task = new GetEventDetailedTask("", this,
				(ViewGroup) findViewById(R.id.event_detail_page), JsonHelper.toJson(hashMap), from);
		task.execute(new TaskCallback[] { new TaskCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed() {
				LinkedHashTreeMap<String, Object> event = task.event_detailed;
				// A reply that carries another code, or no event, is shown as a failure. The
				// header then stays empty and no adapter is set.
				if (task.code != 1000 || event == null) {
					Toast.makeText(MallEventActivity.this, getResources().getString(R.string.failed_to_get), Toast.LENGTH_SHORT).show();
					return;
				}
				((TextView) header.findViewById(R.id.event_title)).setText(TextViewUtil.StringFilter(String.valueOf(event.get("title"))));
				((TextView) header.findViewById(R.id.event_time)).setText(String.valueOf(event.get("addtime")));
				((TextView) header.findViewById(R.id.event_content)).setText(event.get("content") == null ? "" : event.get("content").toString());
				// A missing picture becomes an empty address.
				ServiceDialog.setPicture(event.get("pic") == null ? "" : event.get("pic").toString(),
						(ImageView) header.findViewById(R.id.event_image), null);
				// If "good" is missing or is not a list, an empty list is used, so the header
				// still shows with no goods below it.
				ArrayList<LinkedHashTreeMap<String, Object>> goods = event.get("good") instanceof ArrayList
						? (ArrayList<LinkedHashTreeMap<String, Object>>) event.get("good") : new ArrayList<LinkedHashTreeMap<String, Object>>();
				list_event_goods.setAdapter(new ProductListAdapter(MallEventActivity.this, goods, "MallEvent"));
			}

			@Override
			public void onFailed() {
				Toast.makeText(MallEventActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		} });
	}

	@Override
	public void onClick(View v) {
		// Only the return button uses this listener: it plays the press animation and then closes
		// the screen.
		ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
		finish();
	}
}
