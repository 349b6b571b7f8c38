/*
 * Lists the user's saved goods or saved shops, depending on the "from" extra: "GoodsCollection"
 * sets type "1" and "StoreCollection" sets type "2". onCreate sets the type and texts, and onStart
 * then sends a "FAVLIST" request each time the screen starts, so coming back here reloads the
 * list. Code 1000 binds a new CollectionAdapter, code 1001 shows the empty-state button, and a
 * failed request goes to UnNetWork and a toast.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.CollectionAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.collectionTask.GetCollectionListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private ListView collection_listview;
	private Button no_book_goods;
	private CollectionAdapter adapter;
	/**
	 * Stays "0" when the "from" extra matches neither branch in onCreate, and is then sent as the
	 * type in the request.
	 */
	private String type = "0";

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection_layout);

		initview();

		// The launching intent must carry a "from" extra; the same value is read again for the
		// second branch.
		if (this.getIntent().getExtras().get("from").equals("GoodsCollection")) {
			type = "1";
			the_title.setText(getResources().getString(R.string.my_collection));
			no_book_goods.setText(getResources().getString(R.string.havnot_goods_collection));
		} else if (this.getIntent().getExtras().get("from").equals("StoreCollection")) {
			type = "2";
			the_title.setText(getResources().getString(R.string.collection_shops));
			no_book_goods.setText(getResources().getString(R.string.havnot_shop_collection));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and each time the user returns, so every return sends a new
		// request using the type chosen in onCreate.
		getCollection(type);
	}

	private void initview() {
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.my_collection));
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);
		collection_listview = (ListView) findViewById(R.id.colleciton_listview);
		no_book_goods = (Button) findViewById(R.id.no_book_goods);

		left_return_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.left_return_btn:

			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			this.finish();
			break;

		}

	}

	/**
	 * 获取收藏信息
	 * 
	 * @param type
	 *            1：产品 2：商家
	 */
	public void getCollection( final String type) {

		HashMap<String, String> map_p = new HashMap<String, String>();
		map_p.put("mid", Constant.MID);
		// The token is read without a check, so USER_MAP must be set and the user logged in before
		// this screen opens.
		map_p.put("token", Database.USER_MAP.get("token"));
		map_p.put("type", type);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "FAVLIST");
		map.put("param", map_p);

		String data = JsonHelper.toJson(map);

		// The task is given the root layout and the JSON data, and holds the result code and
		// COLLECTION_LIST that the callback reads.
		final GetCollectionListTask collectionListTask = new GetCollectionListTask("", this, (ViewGroup) findViewById(R.id.colleciton_layout), data);
		collectionListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				if (collectionListTask.code == 1000) {
					// Each load builds a new adapter on this task's COLLECTION_LIST, so the
					// list on screen always shows the latest data.
					no_book_goods.setVisibility(View.GONE);
					adapter = new CollectionAdapter(MyCollectionActivity.this, collectionListTask.COLLECTION_LIST, type);
					collection_listview.setAdapter(adapter);
				} else if (collectionListTask.code == 1001) {

					// Code 1001 means no favourites: the empty-state button is shown, and the list
					// already on screen is cleared.
					adapter = null;
					collection_listview.setAdapter(null);
					no_book_goods.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public void onFailed() {
				
				// On failure, the layout id, the task's COLLECTION_LIST and 1 are passed to
				// UnNetWork. The empty-state button and a failure toast are shown as well.
				new UnNetWork().setNetWorkParameter(null, R.id.colleciton_layout, collectionListTask.COLLECTION_LIST, 1);
				no_book_goods.setVisibility(View.VISIBLE);
				Toast.makeText(MyCollectionActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}

		});

	}
}
