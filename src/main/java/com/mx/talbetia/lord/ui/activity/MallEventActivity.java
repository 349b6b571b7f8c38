package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetEventDetailedTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 活动详情："id"为活动号，"from"为homeShop（商城活动列表）或homeStore（店铺首页活动图）
 */
public class MallEventActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail);
		findViewById(R.id.return_btn_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", getIntent().getStringExtra("id"));
		map.put("mid", Constant.MID);
		map.put("uid", Constant.UID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ACTINFO");
		hashMap.put("param", map);
		final GetEventDetailedTask task = new GetEventDetailedTask("", this, null, JsonHelper.toJson(hashMap),
				getIntent().getStringExtra("from"));
		task.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (task.code == 1000 && task.event_detailed != null) {
					Object title = task.event_detailed.get("title");
					Object pic = task.event_detailed.get("pic");
					((TextView) findViewById(R.id.the_title)).setText(title == null ? "" : title.toString());
					if (pic != null) {
						ServiceDialog.setPicture(pic.toString(), (ImageView) findViewById(R.id.event_detail_pic), null);
					}
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(MallEventActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
