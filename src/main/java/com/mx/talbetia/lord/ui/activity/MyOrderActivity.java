/*
 * Lists the user's orders in a swipe-menu list and lets each row open its detail screen or delete
 * the order. Every onStart resets the list and adapter and sends an "OLIST" request, filtered by
 * the intent's "from" extra. Tapping a row opens MyOrderDetailActivity with that row's order_code.
 * A swipe-menu click either sends a "DELORD" request or opens the detail screen, depending on the
 * row's mstatus. ORDER_LIST is shared state: the fetch sets it, open and delete read it by
 * position, and a successful delete removes the row from it.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.MyOrderAdapter;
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
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单页面
 *
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout left_return_btn;
	private TextView the_title;
	private SwipeMenuListView my_order_listview;
	/**
	 * The same list object is given to MyOrderAdapter, so removing a row from it and calling
	 * notifyDataSetChanged updates the list on screen.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> ORDER_LIST = null;
	private MyOrderAdapter adapter;
	/**
	 * Made visible only when the order request returns code 1001.
	 */
	private Button no_order;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_layout);
		initview();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing both fields here means that each return to this screen, such as coming back
		// from the detail screen, fetches again and takes the adapter == null branch in onSucceed.
		ORDER_LIST =null;
		adapter=null;
		getOrderList();
	}
	
	private void initview(){
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.my_orders));
		no_order=(Button) findViewById(R.id.no_order);
		left_return_btn.setOnClickListener(this);
		
		my_order_listview = (SwipeMenuListView) findViewById(R.id.my_order_listview);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

             @Override
             public void create(SwipeMenu menu) {
                 // The menu depends on the row's view type: type 0 gets a red delete item with an
                 // icon, type 1 gets a grey "Open" text item, and any other type gets no item.
                 switch (menu.getViewType()) {
                 case 0:
                     createMenu2(menu);
                     break;
                 case 1:
                     createMenu1(menu);
                     break;
                 }
             }
             
             private void createMenu1(SwipeMenu menu) {
                 SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                 openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,0xC9,0xCE)));
                 // 90 dp converted to pixels, for example 180 px at a display density of 2.0.
                 openItem.setWidth(dp2px(90));
                 openItem.setTitle("Open");
                 openItem.setTitleSize(18);
                 openItem.setTitleColor(Color.WHITE);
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
				//多种状态下的处理
				if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("mstatus") != null && ORDER_LIST.get(position).get("mstatus").equals("0")) {//未支付
					delete(position);
				}else if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("mstatus") != null && ORDER_LIST.get(position).get("mstatus").equals("1")) {//已支付，待发货
					open(position);
				}else if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("mstatus") != null && ORDER_LIST.get(position).get("mstatus").equals("2")) {//已发货
					open(position);
				}else {
					delete(position);
				}
			}

         });
         my_order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ServiceDialog.ButtonClickZoomInAnimation(view, 0.95f);
				open(position);
			}
		});
	}

	/**
	 * applyDimension multiplies by the display density and the cast truncates, so 90 dp at a
	 * density of 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 打开这个订单
	 */
	private void open(int position) {
		// Opens the detail screen only when the row has a non-empty order_code; otherwise the tap
		// does nothing.
		if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("order_code") != null && !ORDER_LIST.get(position).get("order_code").equals("")) {
			Intent intent =new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
			intent.putExtra("order_code", ORDER_LIST.get(position).get("order_code").toString());
			startActivity(intent);
		}
	}

	/**
	 * 删除这个订单
	 */
	private void delete(final int position) {
		Map<String, String> MBOX = new HashMap<String, String>();
		MBOX.put("token", Database.USER_MAP.get("token"));
		MBOX.put("mid", Constant.MID);
		// A missing or empty uid, and below it a missing or empty order_code, is sent as an empty
		// string rather than left out of the request.
		if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("uid") != null && !ORDER_LIST.get(position).get("uid").equals("")) {
			MBOX.put("uid", ORDER_LIST.get(position).get("uid").toString());
		}else {
			MBOX.put("uid", "");
		}
		if (ORDER_LIST != null && ORDER_LIST.size() != 0 && ORDER_LIST.get(position).get("order_code") != null && !ORDER_LIST.get(position).get("order_code").equals("")) {
			MBOX.put("order_code", ORDER_LIST.get(position).get("order_code").toString());
		}else {
			MBOX.put("order_code", "");
		}
		MBOX.put("versioncode",Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "DELORD");
		map.put("param", MBOX);
		String jsonRequest =  JsonHelper.toJson(map);
		
		final CancelOrderTask deleteOrderTask = new CancelOrderTask(getResources().getString(R.string.the_delete_order), this, null, jsonRequest,"3");
		deleteOrderTask.execute(new TaskCallback() {
			
			@Override
			public void onSucceed() {
				if (deleteOrderTask.code == 1000) {
					// Removes the position captured when delete was called; the list is changed in
					// place, so the adapter that shares it shows the change after the notify call.
					ORDER_LIST.remove(position);
					adapter.notifyDataSetChanged();
					Toast.makeText(MyOrderActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MyOrderActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailed() {
				// 删除失败
				Toast.makeText(MyOrderActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.95f);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取订单列表
	 */
	public void getOrderList() {
		Map<String, String> MBOX = new HashMap<String, String>();
		MBOX.put("token", Database.USER_MAP.get("token"));
		MBOX.put("mid", Constant.MID);
		// Requires a "from" extra. "home_unpay" adds pay=0, "home_wait" adds status=1, and
		// "home_road" adds status=2; any other value sends no filter.
		if (getIntent().getExtras().get("from").equals("home_unpay")) {//未支付处理
			MBOX.put("pay", "0");
		}else if (getIntent().getExtras().get("from").equals("home_wait")) {//待发货
			MBOX.put("status", "1");
		}else if (getIntent().getExtras().get("from").equals("home_road")) {//已发货
			MBOX.put("status", "2");
		}
		MBOX.put("versioncode",Constant.VERSIONCODE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "OLIST");		
		map.put("param", MBOX);
		String jsonRequest =  JsonHelper.toJson(map);
		final GetOrderListTask addressListTask = new GetOrderListTask("", MyOrderActivity.this, (ViewGroup) findViewById(R.id.my_order_layout), jsonRequest);
		addressListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Assigned before the code is checked, so ORDER_LIST follows the task's list for
				// every response code.
				ORDER_LIST = addressListTask.ORDER_LIST;
				if (addressListTask.code == 1000) {
					//默认可见，并正常请求的数据
					if (adapter ==null) {//此为第一次加载并成功的情况
						adapter = new MyOrderAdapter(MyOrderActivity.this, ORDER_LIST);
						my_order_listview.setAdapter(adapter);
					}else {//重新加载成功的情况
						adapter.notifyDataSetChanged();
					}
				}else if (addressListTask.code == 1001) {
					//无数据，显示无订单提示
					ORDER_LIST = new ArrayList<LinkedHashTreeMap<String, Object>>();
					adapter = new MyOrderAdapter(MyOrderActivity.this, ORDER_LIST);
					my_order_listview.setAdapter(adapter);
					no_order.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onFailed() {
				new UnNetWork().setNetWorkParameter(null, R.id.my_order_layout, ORDER_LIST, 1);
				Toast.makeText(MyOrderActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
}
