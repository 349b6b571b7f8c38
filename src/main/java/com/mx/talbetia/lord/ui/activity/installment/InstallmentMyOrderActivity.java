/*
 * Lists the user's installment orders in a swipe-menu list. onStart drops the old list and adapter
 * and calls getOrderList, which posts an OLIST request with isfq "1". On code 1000 it builds a new
 * adapter over the returned list; on code 1001 it shows the no_order button. Swiping a row shows a
 * menu chosen by the row's view type, and tapping a menu item deletes or opens the order depending
 * on the row's "mstatus". Tapping the row itself opens the detail screen with its order_code.
 * delete posts a DELORD request and, on success, removes the row from the list in memory.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.InstallmentMyOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenu;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuCreator;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuItem;
import com.mx.talbetia.lord.common.util.swipemenulistview.SwipeMenuListView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.CancelOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderListTask;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的分期订单列表
 * */
public class InstallmentMyOrderActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView return_btn_title;// 返回
	/**
	 * Shown when the order list request returns 1001 and hidden when it returns 1000.
	 */
	private Button no_order;
	private SwipeMenuListView my_order_listview;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_my_order_layout);
		initview();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Clears the old rows and notifies the adapter before the references are dropped, so the
		// list view does not keep showing stale rows while the new request runs.
		if (adapter != null && ORDER_LIST != null) {
			ORDER_LIST.clear();
			adapter.notifyDataSetChanged();
		}
		ORDER_LIST = null;
		// With the adapter null, the next successful load creates and sets a fresh adapter. A
		// pending delete callback will then see a different list and skip its local removal.
		adapter = null;
		getOrderList();
	}

	private void initview() {
		return_btn_title = (TextView) findViewById(R.id.return_btn_title);
		
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getString(R.string.my_orders));
		no_order = (Button) findViewById(R.id.no_order);
		return_btn_title.setOnClickListener(this);

		my_order_listview = (SwipeMenuListView) findViewById(R.id.my_order_listview);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Rows of view type 0 get a delete icon item and rows of type 1 get an "Open" text
				// item; any other view type gets an empty menu.
				switch (menu.getViewType()) {
				case 0:
					createMenu2(menu);
					break;
				case 1:
					createMenu1(menu);
					break;
				default:
						break;
				}
			}

			private void createMenu1(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				openItem.setWidth(dp2px(90));
				openItem.setTitle("Open");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}

			private void createMenu2(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		my_order_listview.setMenuCreator(creator);

		my_order_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The choice ignores which menu item was tapped and depends only on mstatus: "0"
				// deletes, "1" and "2" open, and any other or missing status deletes.
				if (ORDER_LIST != null && ORDER_LIST.size() != 0
						&& ORDER_LIST.get(position).get("mstatus") != null
						&& ORDER_LIST.get(position).get("mstatus").equals("0")) {
					delete(position);
				} else if (ORDER_LIST != null && ORDER_LIST.size() != 0
						&& ORDER_LIST.get(position).get("mstatus") != null
						&& ORDER_LIST.get(position).get("mstatus").equals("1")) {
					open(position);
				} else if (ORDER_LIST != null && ORDER_LIST.size() != 0
						&& ORDER_LIST.get(position).get("mstatus") != null
						&& ORDER_LIST.get(position).get("mstatus").equals("2")) {
					open(position);
				} else {
					delete(position);
				}
				
			}
		});
		
		my_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Plays the shared zoom animation on the tapped row before opening it.
				ServiceDialog.ButtonClickZoomInAnimation(view, 0.95f);
				open(position);
			}
		});

	}
	private int dp2px(int dp) {
		// Converts dp to pixels using the screen density, truncating the result; at density 2.0,
		// 90 dp becomes 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * 打开
	 * */
	private void open(int position) {
		// Does nothing unless the row has a non-empty order_code, which is passed to the detail
		// screen as the "order_code" extra.
		if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("order_code") != null
				&& !ORDER_LIST.get(position).get("order_code").equals("")) {
			Intent intent = new Intent(this, InstallmentMyOrderDetailActivity.class);
			intent.putExtra("order_code", ORDER_LIST.get(position).get("order_code").toString());
			startActivity(intent);
		}
	}
	
	/**
	 * 删除订单
	 * */
	private void delete(final int position) {
		
		// Builds the DELORD parameters from the row at position; a missing or empty uid or
		// order_code is sent as an empty string.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", Database.USER_MAP.get("token"));
		paramsMap.put("mid", Constant.MID);
		if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("uid") != null
				&& !ORDER_LIST.get(position).get("uid").equals("")) {
			paramsMap.put("uid", ORDER_LIST.get(position).get("uid").toString());
		} else {
			paramsMap.put("uid", "");
		}
		if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("order_code") != null
				&& !ORDER_LIST.get(position).get("order_code").equals("")) {
			paramsMap.put("order_code", ORDER_LIST.get(position).get("order_code").toString());
		} else {
			paramsMap.put("order_code", "");
		}
		paramsMap.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "DELORD");
		map.put("param", paramsMap);
		String json = JsonHelper.toJson(map);

		// Captures the list the delete started from so the callback can tell whether onStart has
		// since replaced it.
		final ArrayList<LinkedHashTreeMap<String, Object>> list = ORDER_LIST;
		final CancelOrderTask deleteOrderTask = new CancelOrderTask(getResources().getString(R.string.the_delete_order), this, null, json, "3");
		deleteOrderTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// On success the row is removed by its captured position, only while the list
				// shown is still the one the delete was started from.
				if (deleteOrderTask.code == 1000) {
					if (list != null && list == ORDER_LIST && adapter != null) {
						ORDER_LIST.remove(position);
						adapter.notifyDataSetChanged();
					}
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(InstallmentMyOrderActivity.this, getResources().getString(R.string.delete_success),0).show();
				} else {
					Toast.makeText(InstallmentMyOrderActivity.this, getResources().getString(R.string.delete_failed),0).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(InstallmentMyOrderActivity.this, getResources().getString(R.string.delete_failed),0).show();
			}
		});
	}

	public void onClick(View v){
		switch (v.getId()) {
			case R.id.return_btn_title:
				ServiceDialog.ButtonClickZoomInAnimation(return_btn_title, 0.95f);
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Recreated after each onStart by the first successful load; reused only if getOrderList runs
	 * again without an intervening onStart.
	 */
	private InstallmentMyOrderAdapter adapter;
	/**
	 * Rows of the list, each a map keyed by fields such as uid, order_code and mstatus; null until
	 * the first load completes.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> ORDER_LIST = null;
	public void getOrderList() {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", Database.USER_MAP.get("token"));
		paramsMap.put("mid", Constant.MID);
		paramsMap.put("isfq", "1");
		paramsMap.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "OLIST");
		map.put("param", paramsMap);
		String json = JsonHelper.toJson(map);
		final GetOrderListTask addressListTask = new GetOrderListTask("",InstallmentMyOrderActivity.this, (ViewGroup)findViewById(R.id.my_order_layout), json);
		addressListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Assigned before the code is checked, so ORDER_LIST takes whatever list the task
				// holds, even when the code is not 1000.
				ORDER_LIST = addressListTask.ORDER_LIST;
				if (addressListTask.code == 1000) {
					no_order.setVisibility(View.GONE);

					// Right after onStart the adapter is null, so this branch creates it over the
					// new list; the else branch only refreshes the existing one.
					if (adapter == null) {
						adapter = new InstallmentMyOrderAdapter(InstallmentMyOrderActivity.this, ORDER_LIST);
						my_order_listview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (addressListTask.code == 1001) {
					no_order.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				// Hands the layout id and the current list to UnNetWork before showing the generic
				// failure toast.
				new UnNetWork().setNetWorkParameter(null,
						R.id.my_order_layout, ORDER_LIST, 1);
				Toast.makeText(InstallmentMyOrderActivity.this, getResources().getString(R.string.failure),0).show();
			}
		});
		return;
	}
}
