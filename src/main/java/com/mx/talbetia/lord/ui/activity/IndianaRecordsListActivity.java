/*
 * Activity that lists the signed-in user's purchase records under three status tabs and lets the
 * user share a record by video or photo. Each load goes through getData, which resets paging state
 * and the shared Database.IR_GOODS_LIST, then getGoodsList, which sends an "ORDERLIST" JSON
 * request through GetIRListTask and builds or refreshes the adapter from that shared list in the
 * callback. Scrolling to the footer asks for the next page with action "DOWN" and the last item's
 * id, and pulling down reloads from an empty id. The start flag stops overlapping requests, and
 * has_goods stops paging after a reply whose code is not 1000.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.PBuyingListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.photoselector.activity.SelectorActivity;
import com.mx.talbetia.sdk.videorecord.VideoNewActivity;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 我的夺宝记录列表
 */
public class IndianaRecordsListActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn;//返回键
	private TextView the_title,title_name;//顶部标题
	private TextView the_whole,the_hasin,the_has_announced;//全部、进行中、已公示
	private RelativeLayout the_whole_lay,the_hasin_lay,the_has_announced_lay;//各分类布局
	private TextView the_whole_line,the_hasin_line,the_has_announced_line;//各分类品牌线
	private RelativeLayout no_data;//没数据时要显示的布局

	private PBuyingListAdapter PBLAdapter;//列表适配器

	private String token;//用户token
	/**
	 * Filter sent as the "status" parameter: "" for all, "1" for in progress, "2" for announced,
	 * set only by TextViewChanged.
	 */
	private String status = "";//状态
	private NewPullToRefreshView list_PullToRefreshView;//刷新加载控件
	private ListView listview;//列表
	private View view_loading,view_panicbuying;//加载布局View
	private LinearLayout loading_lay;//加载布局
	private TextView noGoods;//加载提示
	/**
	 * True while a request is running; paging and pull-to-refresh do nothing until a callback
	 * clears it.
	 */
	private boolean start = false;//加载状态,防止重复加载
	/**
	 * Cleared by any reply whose code is not 1000 or by a failure, which stops paging until
	 * getData sets it again.
	 */
	private boolean has_goods = true;//商品列表中是否有商品

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout);

		// The token is kept only when it is non-empty; otherwise it stays null and is sent that
		// way in every request.
		if(Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0){
			token = Database.USER_MAP.get("token");
		}

		// Clearing the shared list here means the scroll listener cannot page from stale data
		// before the first reply comes in.
		Database.IR_GOODS_LIST = null;

		InitView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so coming back from a share screen reloads
		// the current tab from the top.
		getData(status);
	}

	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView)view_loading.findViewById(R.id.noGoods);
		view_panicbuying = findViewById(R.id.panicbuying_list);

		left_return_btn =(RelativeLayout)findViewById(R.id.left_return_btn);
		the_title =(TextView)findViewById(R.id.the_title);
		the_title.setVisibility(View.GONE);
		title_name =(TextView)findViewById(R.id.title_name);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.string.indiana_records));
		no_data =(RelativeLayout)findViewById(R.id.no_data);

		the_whole = (TextView)findViewById(R.id.the_whole);
		the_hasin = (TextView)findViewById(R.id.the_hasin);
		the_has_announced = (TextView)findViewById(R.id.the_has_announced);

		the_whole_lay =(RelativeLayout)findViewById(R.id.the_whole_lay);
		the_hasin_lay =(RelativeLayout)findViewById(R.id.the_hasin_lay);
		the_has_announced_lay =(RelativeLayout)findViewById(R.id.the_has_announced_lay);

		the_whole_line =(TextView)findViewById(R.id.the_whole_line);
		the_hasin_line =(TextView)findViewById(R.id.the_hasin_line);
		the_has_announced_line =(TextView)findViewById(R.id.the_has_announced_line);

		list_PullToRefreshView =(NewPullToRefreshView)findViewById(R.id.refresh_view);
		listview = (ListView)findViewById(R.id.list_view);
		// The footer holds the paging spinner and the no-more text; it is added before any adapter
		// is set, which older ListView versions require.
		listview.addFooterView(view_loading);

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			/**
			 * state    1 SCROLL_STATE_TOUCH_SCROLL(手指拖动滚动)，2 SCROLL_STATE_FLING(靠惯性滚动)， 0 SCROLL_STATE_IDLE(滚动停止)
			 */
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state==0) {
					// The count includes the footer, so with 20 records the count is 21 and this
					// matches once position 20, the footer, is visible.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (Database.IR_GOODS_LIST != null && has_goods && !start) {
							if (Database.IR_GOODS_LIST.size() != 0) {
								// The last record's id is the paging cursor; a missing or empty id
								// means no next-page request is sent.
								if (Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id")!=null&&!Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id").equals("")) {
									start = true;
									loading_lay.setVisibility(View.VISIBLE);
									// No wait message or container is passed, so only the footer
									// spinner shows while the next page loads.
									getGoodsList(Database.IR_GOODS_LIST.get(Database.IR_GOODS_LIST.size()-1).get("id").toString(), Constant.MID, token, status, "DOWN",null,null,false);
								}
							}
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisiblItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		left_return_btn.setOnClickListener(this);
		the_whole_lay.setOnClickListener(this);
		the_hasin_lay.setOnClickListener(this);
		the_has_announced_lay.setOnClickListener(this);

		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if (!start) {
					start = true;
					// The refresh starts from an empty id with isrefresh true and keeps the
					// current adapter, so the reply is shown through notifyDataSetChanged.
					getGoodsList("",Constant.MID,token,status,"","",null,true);
				}
			}
		});

	}

	/**
	 * Sets every tab to the unselected color with its underline hidden, then marks the chosen tab
	 * and reloads with its status; any other position only clears the tabs.
	 */
	private void TextViewChanged(int position){
		the_whole.setTextColor(0xff777476);
		the_hasin.setTextColor(0xff777476);
		the_has_announced.setTextColor(0xff777476);
		the_whole_line.setVisibility(View.INVISIBLE);
		the_hasin_line.setVisibility(View.INVISIBLE);
		the_has_announced_line.setVisibility(View.INVISIBLE);
		switch (position) {
		case 0:
			the_whole.setTextColor(0xfff82552);
			the_whole_line.setVisibility(View.VISIBLE);

			status ="";
			getData(status);
			break;
		case 1:
			the_hasin.setTextColor(0xfff82552);
			the_hasin_line.setVisibility(View.VISIBLE);

			status ="1";
			getData(status);
			break;
		case 2:
			the_has_announced.setTextColor(0xfff82552);
			the_has_announced_line.setVisibility(View.VISIBLE);

			status ="2";
			getData(status);
			break;
		default:
			break;
		}
	}

	private void getData(String status){
		noGoods.setVisibility(View.GONE);
		
		// Jumps back to the top so the new list does not open at the old scroll position.
		listview.setSelection(0);

		//需初始化的重新初始化变量
		start = false;
		has_goods = true;

		Database.IR_GOODS_LIST = null;
		// A null adapter makes the success callback build a new one over the fresh list instead of
		// notifying the old one.
		PBLAdapter = null;
		// Only a first-page load passes the please-wait text and the list container to the task.
		getGoodsList("",Constant.MID,token,status,"",getResources().getString(R.string.please_later),(ViewGroup)view_panicbuying,false);
	}

	/**
	 * 获取夺宝记录列表
	 */
	public void getGoodsList(String id,String mid,String token,String status,final String action,String message,ViewGroup group,boolean isrefresh){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("mid", mid);
		map.put("token", token);
		map.put("status", status);
		map.put("action", action);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ORDERLIST");
		hashMap.put("param", map);
		String resultJson=JsonHelper.toJson(hashMap);

		// Declared final so the callback can read its result code.
		final GetIRListTask getIRListTask = new GetIRListTask(message,this,group,resultJson,isrefresh);

		getIRListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Ends the pull-down animation whatever the result, since a refresh may have
				// started it.
				list_PullToRefreshView.onHeaderRefreshComplete();

				//允许加载
				start = false;

				// Code 1000 counts as success; an empty list then shows the no-data layout instead
				// of the list.
				if(getIRListTask.code==1000){
					if (Database.IR_GOODS_LIST.size()==0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);

					if (PBLAdapter==null) {
						PBLAdapter=new PBuyingListAdapter(IndianaRecordsListActivity.this,Database.IR_GOODS_LIST,handler);
						listview.setAdapter(PBLAdapter);
					}else {
						PBLAdapter.notifyDataSetChanged();
					}
				}else {
					// For a next-page request the loaded records stay visible and only the footer
					// text shows; a first or refresh load shows the no-data layout.
					if (action.equals("DOWN")) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {//请求失败
				Toast.makeText(IndianaRecordsListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();

				// A failed next-page request keeps the loaded records on screen.
				if (!action.equals("DOWN")) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			// Gives the button a brief zoom before closing; the tabs use a smaller effect of 0.95.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.id.the_whole_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_whole_lay, 0.95f);
			TextViewChanged(0);
			break;
		case R.id.the_hasin_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_hasin_lay, 0.95f);
			TextViewChanged(1);
			break;
		case R.id.the_has_announced_lay:
			ServiceDialog.ButtonClickZoomInAnimation(the_has_announced_lay, 0.95f);
			TextViewChanged(2);
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter gets this handler and sends message 1 with cid, bid and token in its Bundle to
	 * start sharing a record.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 晒单
				Bundle bundle = msg.getData();
				final String cid = bundle.getString("cid");
				final String bid = bundle.getString("bid");
				// This token comes from the message and hides the field of the same name inside
				// this case.
				final String token = bundle.getString("token");

				// The negative button opens video recording and the positive one the photo picker;
				// both pass the same cid, bid and token extras.
				AlertDialog.Builder sun_builder = new AlertDialog.Builder(IndianaRecordsListActivity.this)
				.setTitle(getResources().getString(R.string.the_sun2)+"...")
				.setNegativeButton(getResources().getString(R.string.the_video), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent_sun = new Intent(IndianaRecordsListActivity.this,VideoNewActivity.class);
						intent_sun.putExtra("cid", cid);
						intent_sun.putExtra("bid", bid);
						intent_sun.putExtra("token", token);
						startActivity(intent_sun);
					}
				}).setPositiveButton(getResources().getString(R.string.photo_picture), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent_sun = new Intent(IndianaRecordsListActivity.this,SelectorActivity.class);
						intent_sun.putExtra("cid", cid);
						intent_sun.putExtra("bid", bid);
						intent_sun.putExtra("token", token);
						startActivity(intent_sun);
					}
				});

				sun_builder.show();

				break;
			}
			// Messages with any other what value go to the base handler.
			super.handleMessage(msg);
		}
	};
}
