/*
 * Shows the user's recharge record as a paged list, reading its rows from the shared
 * Database.IR_GOODS_LIST after each request. onCreate clears that list, binds views and requests
 * the first page. Pulling down the header requests the first page again, and scrolling to the
 * footer while idle requests the next page, sending the last loaded record's id with action DOWN.
 * Every request goes through getGoodsList, which wraps the parameters as a MONEYLOG JSON request
 * for GetIRListTask; its callbacks choose between the list and the empty view and update the
 * footer. The start flag stops a second paging or refresh request while one is running, and
 * has_goods stops paging after a page returns without the success code.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.IRRecordListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * @说明	充值记录
 */
public class IRechargeRecordListActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout no_data,left_return_btn;
	private ListView listview;
	private LinearLayout loading_lay;
	private TextView noGoods,the_title,title_name;
	private View view_panicbuying,view_loading_more;
	private IRRecordListAdapter PBLAdapter;
	private NewPullToRefreshView list_PullToRefreshView;
	private boolean start = false,has_goods = true;
	
	/**
	 * 初始化界面
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_panicbuying_lay);
		// Nulled before the first request, so the scroll listener's null check blocks paging until
		// a response has arrived.
		Database.IR_GOODS_LIST = null;//清空充值记录列表
		InitView();
		// The first load passes a waiting message and view_panicbuying as the group to
		// GetIRListTask; the paging and refresh calls pass null and an empty message.
		getGoodsList("",Constant.MID,"",getResources().getString(R.string.please_later),(ViewGroup) view_panicbuying,false);
	}
	
	
    /**
     * 当activity界面已经开始加载执行的方法
     */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化控件
	 */
	private void InitView () {
		// The footer is inflated separately and added under the list; its loading_lay shows during
		// a next-page load and noGoods once no more records come back.
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods);
		view_panicbuying = findViewById(R.id.home_panicbuying);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		title_name = (TextView) findViewById(R.id.title_name);
		no_data = (RelativeLayout)findViewById(R.id.no_data);
		list_PullToRefreshView = (NewPullToRefreshView)findViewById(R.id.list_PullToRefreshView);
		listview = (ListView) findViewById(R.id.goods_list);
		view_panicbuying.setBackgroundResource(R.color.base_of_color);//设置背景色
		
		title_name.setVisibility(View.GONE);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.recharge_record));//设置标题
		listview.addFooterView(view_loading_more);
		
		//绑定滑动监听，实现加载更多
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every condition must hold: scrolling idle, last visible position equal to the
				// last row, a non-empty loaded list, more records expected, no request running,
				// and a non-empty id on the last record. Example: 20 records plus the footer give
				// a count of 21, so position 20, the footer, must be visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() -1)
						&& Database.IR_GOODS_LIST != null && has_goods && !start && Database.IR_GOODS_LIST.size() != 0
						 && Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size() - 1).get("id") != null 
						 && !Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size() - 1).get("id").equals("")) {
					// Set before the request so later scroll events cannot start another; both
					// callbacks reset it.
					start = true;
					loading_lay.setVisibility(View.VISIBLE);
					getGoodsList(Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size() - 1).get("id").toString(), 
						Constant.MID, "DOWN", null, null,false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		//绑定监听
		left_return_btn.setOnClickListener(this);
		
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// A pull while a request is running is ignored; isrefresh true marks this call to
				// GetIRListTask as a pull-down refresh.
				if (!start) {
					start = true;
					getGoodsList("",Constant.MID,"","",null,true);
				}
			}
		});
	}

	/**
	 * 充值记录列表请求
	 * @param id	参数
	 * @param mid	参数
	 * @param action 参数
	 * @param message	提示信息
	 * @param group
	 * @param isrefresh 刷新标识 true：下拉刷新  false：其他情况
	 */
	public void getGoodsList(String id,String mid,final String action,String message,
			ViewGroup group,final boolean isrefresh) {
		
		// Empty id and action request the first page; the paging call sends the last record's id
		// with DOWN. The token is read from Database.USER_MAP.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("id", id);
		map.put("mid", mid);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("action", action);
		
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		hashMap.put("request", "MONEYLOG");
		hashMap.put("param", map);
		// Example: id "", the mid, and action "" become JSON whose request is MONEYLOG and whose
		// param holds id, mid, token and action.
		String querString = JsonHelper.toJson(hashMap);
		final GetIRListTask getIRListTask = new GetIRListTask(message, IRechargeRecordListActivity.this, group,querString,isrefresh);
		getIRListTask.execute(new TaskCallback() { 

			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				// 1000 is the only code treated as success; any other code takes the no-data
				// branch.
				if (getIRListTask.code == 1000) {
					// An empty result replaces the list area with no_data.
					if (Database.IR_GOODS_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// The adapter is created once over Database.IR_GOODS_LIST; later results are
					// shown through notifyDataSetChanged on it.
					if (PBLAdapter == null) {
						PBLAdapter = new IRRecordListAdapter(IRechargeRecordListActivity.this, Database.IR_GOODS_LIST);
						listview.setAdapter(PBLAdapter);
					}else{
						PBLAdapter.notifyDataSetChanged();
					}
				}else{							//无产品或上拉加载更多查询无数据(有产品防止频繁滚动加载出错)
					// After a next-page request the loaded rows stay visible and only the footer
					// reports no more; after a first-page or refresh request no_data replaces the
					// list.
					if (action.equals("DOWN")) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					// False stops the scroll listener from paging until a later successful
					// response sets it back to true.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				// Failure follows the no-data rules: a DOWN request keeps the loaded rows, other
				// requests show no_data, and paging stops.
				Toast.makeText(IRechargeRecordListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if (action.equals("DOWN")) {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
			}
		});
	}

	/*
	 * 页面按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			// Press animation at scale 0.75, then the screen closes.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		}
		
	}

}
