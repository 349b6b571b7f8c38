/*
 * Has no layout of its own. It fetches the article named by the "id" extra with NEWINFO, then
 * opens NewsDetailsActivity with that id and an add_type. It closes itself whether the request
 * succeeds or fails.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.getNewsDetalsDataTask;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 推荐文章的中转页：推荐列表只带文章id，文章详情页还要add_type（内容是链接还是html）。
 * 先取文章(NEWINFO)，内容是链接时add_type为"2"，再打开文章详情页并关闭自己。
 */
public class NewsDetailsMiddleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String id = getIntent().getStringExtra("id");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("id", id);
		// Sends an empty token when no user is logged in.
		map.put("token", Database.USER_MAP != null && Database.USER_MAP.get("token") != null ? Database.USER_MAP.get("token") : "");
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "NEWINFO");
		hashMap.put("param", map);
		final getNewsDetalsDataTask newsTask = new getNewsDetalsDataTask("", this, null, JsonHelper.toJson(hashMap));
		newsTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				Object content = newsTask.newsDetalsList == null ? null : newsTask.newsDetalsList.get("content");
				Intent intent = new Intent(NewsDetailsMiddleActivity.this, NewsDetailsActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("add_type", content != null && content.toString().trim().startsWith("http") ? "2" : "1");
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailed() {
				Toast.makeText(NewsDetailsMiddleActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				// Closing here means a failed request does not leave the user on an empty screen.
				finish();
			}
		} });
	}
}
