/*
 * Shows a paged list of upcoming flash-sale goods, each row with a live countdown to its sale
 * start. Pages come from GetSnapUpListTask and are kept in the shared Database.snapUpList, which
 * onCreate clears and the adapter then reads. Reaching the list bottom while idle requests the
 * next page, using the last item's gid as the cursor. A Handler ticks the counter `time` once per
 * second and redraws the list. Each row subtracts the ticks passed since its item arrived from the
 * server's seconds-left value.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetSnapUpListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * 
 *<p>标题：抢购</p> 
 */
public class StartSnapUpActivity extends BaseActivity implements View.OnClickListener {
	private ListView list_start_snapup_lay;
	private StartSnapUpListAdapter adapter;
	private LinearLayout loading_lay;
	private View view_loading;
	private TextView noGoods;  
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private boolean stopThread = false;
	private long time = 0;  //计时
	/**
	 * Tick value of `time` at which each item arrived. Keys are compared by identity, so two
	 * equal-looking items from different pages keep separate load ticks.
	 */
	private IdentityHashMap<Object, Long> loadTicks = new IdentityHashMap<Object, Long>();
	private View start_snapup_lay;
	/**
	 * Set before a page request and cleared in both onSucceed and onFailed, so only one page
	 * request runs at a time.
	 */
	private boolean getListStart = false; //判断是否在滑动上拉时加载数据(不通知状态)
	/**
	 * Becomes false once the server answers code 1001 or an empty 1000 page, which stops any
	 * further bottom-of-list requests.
	 */
	private boolean has_ListStart = true; //判断是否还能继续上拉加载
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 定时时间的使用
			switch (msg.what) 
			{
			// Each tick advances `time` and redraws every visible row, which shortens each
			// countdown by one second.
			case 1:
				time++;
				adapter.notifyDataSetChanged();
				if (!stopThread) 
				{
					handler.sendEmptyMessageDelayed(1, 1000);  //延时1秒后发送空消息
				}
				break;
			// Resets the tick counter; no code in this class sends this message.
			case 2:
				time = 0;
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_snapup_lay);
		// Clears any list kept from an earlier visit, so the first successful response installs a
		// fresh list instead of appending.
		Database.snapUpList = null;
		init();
		
		list_start_snapup_lay.addFooterView(view_loading);  //由于只初始化一次，所以这一步只能在getList方法前
		// ListView's count includes the footer, so the last visible position equals count - 1 only
		// when the loading footer is on screen.
		list_start_snapup_lay.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { //从下向上滑动，不断返回下面,该方法内有当前scrollState状态值，没有滑动前和滑动后的位置
				// 判断滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) 
				{
					//判断是否有数据返回
					if(Database.snapUpList != null && has_ListStart && !getListStart)
					{
						// Raised before the request so further idle events at the bottom do not
						// start a second request.
						getListStart = true;
						loading_lay.setVisibility(View.VISIBLE);
						// Scrolls down 10 pixels at once, after the footer's loading row is made
						// visible.
						list_start_snapup_lay.smoothScrollBy(10, 0);
						// Paging needs a non-empty last item to take its gid from; otherwise no
						// request is sent.
						if(Database.snapUpList.size() != 0 && Database.snapUpList.get(Database.snapUpList.size() - 1) != null && Database.snapUpList.get(Database.snapUpList.size() - 1).size() != 0 && !Database.snapUpList.get(Database.snapUpList.size() - 1).equals(""))
						{
							getSnapUpList(Database.snapUpList.get(Database.snapUpList.size() - 1).get("gid").toString(),"DOWN",null,false);
						}
					}
				}
			}
	
			@Override //当前可视界面第一条的下标,总共绑定了多少条Item
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	    });
		//获取抢购列表
		getSnapUpList("","",(ViewGroup)start_snapup_lay,false);
	}

	
	private void init()
	{
		LayoutInflater inflater = this.getLayoutInflater();
		start_snapup_lay = findViewById(R.id.start_snapup_lay);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView)findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.to_start_early) + "（" + getResources().getString(R.string.snapping_up) + "）");
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);
		left_return_btn.setOnClickListener(this);
		
		list_start_snapup_lay = (ListView)findViewById(R.id.list_start_snapup_lay);
		view_loading = inflater.inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView)view_loading.findViewById(R.id.noGoods);
	}

	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopThread = true;
	}
	
	/**
	 * 获取抢购列表
	 * @param product_gid 产品id
	 * @param sliding_type 上拉或下拉
	 */	
	public void getSnapUpList(String product_gid,String sliding_type,ViewGroup view,boolean isrefresh)
	{
		//请求参数
		HashMap<String,Object> hashMap = new HashMap<String, Object>();
		// Request body is {"request":"BUYEARLY","param":{"mid":...,"gid":...,"action":...}}. The
		// first load sends empty gid and action, and paging sends the last gid with "DOWN".
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("mid",Constant.MID);
		map.put("gid", product_gid);
		map.put("action", sliding_type);
		hashMap.put("request", "BUYEARLY");
		hashMap.put("param", map);
		final String json = JsonHelper.toJson(hashMap);
		final GetSnapUpListTask getSnapUpListTask = new GetSnapUpListTask("",this,view,json,isrefresh);
		getSnapUpListTask.execute(new TaskCallback(){

			@Override
			public void onSucceed()
			{
				// Cleared on success and on failure alike, so a new bottom scroll can retry after
				// any outcome.
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				if(getSnapUpListTask.code == 1000)
				{
					//有数据且不等于0
					if (getSnapUpListTask.snapUpList != null && getSnapUpListTask.snapUpList.size() != 0) 
					{
						// Stamps each new item with the current tick, so its countdown starts from
						// the server value as of arrival.
						for (Object item : getSnapUpListTask.snapUpList) loadTicks.put(item, time);
						if(Database.snapUpList == null)
						{
							// The shared list becomes the task's own list object. The adapter made
							// below holds that same reference, so later addAll calls show up after
							// notifyDataSetChanged.
							Database.snapUpList = getSnapUpListTask.snapUpList;
						}else
						{
							//刷新状态清空数据
							if(isrefresh)
							{
								// A refresh replaces the contents in place rather than swapping
								// the reference, which keeps the adapter's list current.
								if(Database.snapUpList != null)
									Database.snapUpList.clear();
								Database.snapUpList.addAll(getSnapUpListTask.snapUpList);
							}else  //非刷新状态直接添加
							{
								Database.snapUpList.addAll(getSnapUpListTask.snapUpList);
							}
						}
						has_ListStart = true;
						noGoods.setVisibility(View.GONE);
						// The adapter and the tick chain are started only once. Later pages just
						// notify, so one timer chain runs at most.
						if(adapter == null)
						{
							adapter = new StartSnapUpListAdapter(StartSnapUpActivity.this,Database.snapUpList);
							list_start_snapup_lay.setAdapter(adapter);
							handler.sendEmptyMessage(1);  //第一次进入启用倒计时
						}else
						{
							adapter.notifyDataSetChanged();
						}
					}else
					{
						// A 1000 response with no items is treated like 1001: paging stops and the
						// "no goods" text in the footer shows.
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}
					//1001：没有抢购商品
				}else if(getSnapUpListTask.code == 1001)
				{
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed()
			{
				// Failure hides the footer spinner but keeps has_ListStart, so scrolling to the
				// bottom again retries the same page.
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(StartSnapUpActivity.this, getResources().getString(R.string.failure) , Toast.LENGTH_SHORT).show();
			}
	
		});
	}
	
	@Override
	public void onClick(View v)
	{
		// Back button: plays the zoom animation, then closes the screen.
		ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
		finish();
	}
	/**
	 * Binds each sale item's map, with keys such as name, price, dprice, store_name, picture,
	 * time, gid and uid, to one row. It draws the countdown from the outer activity's tick
	 * counter.
	 */
	class StartSnapUpListAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Same list object as Database.snapUpList, so changes to the shared list appear here.
		 */
		private ArrayList<LinkedHashTreeMap<String,Object>> list;
		private LayoutInflater mInflater = null;
		public StartSnapUpListAdapter(Context context, ArrayList<LinkedHashTreeMap<String,Object>> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// A null list shows as empty.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressWarnings("static-access")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// New rows are inflated once and their child views cached in a ViewHolder tag.
			// Recycled rows reuse the tag, so every field below is reset on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.start_snapup_item, null);
				holder.start_snapup_item_lay = (RelativeLayout) convertView.findViewById(R.id.start_snapup_item_lay);
				holder.start_snapup_item_pic = (ImageView) convertView.findViewById(R.id.start_snapup_item_pic);
				holder.start_snapup_item_describe = (TextView) convertView.findViewById(R.id.start_snapup_item_describe);
				holder.start_snapup_item_original_price = (TextView) convertView.findViewById(R.id.start_snapup_item_original_price); //原价
				holder.start_snapup_item_discount_price = (TextView) convertView.findViewById(R.id.start_snapup_item_discount_price);//折扣价
				holder.start_Snapped = (TextView) convertView.findViewById(R.id.start_Snapped);
				holder.start_snapup_item_storename = (TextView) convertView.findViewById(R.id.start_snapup_item_storename);
				holder.start_early_day = (TextView) convertView.findViewById(R.id.start_early_day);
				holder.start_early_hour = (TextView) convertView.findViewById(R.id.start_early_hour);
				holder.start_early_minute = (TextView) convertView.findViewById(R.id.start_early_minute);
				holder.start_early_second = (TextView) convertView.findViewById(R.id.start_early_second);
				
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			//名称
			if(list != null && list.size() != 0 && list.get(position).get("name") != null && !list.get(position).get("name").equals(""))
			{
				// Blank or missing values clear the text so a recycled row does not show an
				// earlier item's name.
				holder.start_snapup_item_describe.setText(list.get(position).get("name").toString());
			}else
			{
				holder.start_snapup_item_describe.setText("");
			}
			//原价（划线）
			holder.start_snapup_item_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //划线
			if(list != null && list.size() != 0 && list.get(position).get("price") != null && !list.get(position).get("price").equals(""))
			{
				holder.start_snapup_item_original_price.setText(getResources().getString(R.string.the_original_price) + getResources().getString(R.string.currency_symbol) + list.get(position).get("price").toString());
			}else
			{
				// With no original price, a separate placeholder string is shown in place of the
				// labelled amount.
				holder.start_snapup_item_original_price.setText(getResources().getString(R.string.currency_symbol2));
			}
			//折扣价
			if(list != null && list.size() != 0 && list.get(position).get("dprice") != null && !list.get(position).get("dprice").equals(""))
			{
				holder.start_snapup_item_discount_price.setText(getResources().getString(R.string.currency_symbol) + list.get(position).get("dprice").toString());
			}else
			{
				holder.start_snapup_item_discount_price.setText(getResources().getString(R.string.currency_symbol2));
			}
			//店铺名称
			if(list != null && list.size() != 0 && list.get(position).get("store_name") != null && !list.get(position).get("store_name").equals(""))
			{
				holder.start_snapup_item_storename.setText(list.get(position).get("store_name").toString());
			}else
			{
				holder.start_snapup_item_storename.setText("");
			}
			//产品图片
			String pic = "";
			if(list != null && list.size() != 0 && list.get(position).get("picture") != null && !list.get(position).get("picture").equals(""))
			{
				pic = list.get(position).get("picture").toString();
			}
			// Passing a null scale type makes every loader callback in setPicture skip its layout
			// changes for these rows.
			setPicture(pic,holder.start_snapup_item_pic,null);
			
			// 时间是否大于0
			if (list != null && list.size() != 0 && list.get(position).get("time") != null && !list.get(position).get("time").equals("") && Float.parseFloat(list.get(position).get("time").toString()) > 0) 
			{
				//首先去除字符串中所有空格，之后截取小数点之前的时间
				String timeText = list.get(position).get("time").toString().replace(" ", "");
				// The countdown uses only the whole-second part before the dot. The Float check
				// above already rejected zero, negative or non-numeric values.
				int index = timeText.indexOf(".");
				// Server "time" is whole seconds left; the ticks counted since the item was loaded
				// are subtracted, stopping at zero, then it is turned into milliseconds. Example: "3725.0" read 5
				// ticks after loading gives (3725 - 5) * 1000 = 3720000 ms. The part before the
				// first "." is parsed, so the value must contain a dot, or substring(0, -1)
				// throws.
				Long loadTick = loadTicks.get(list.get(position));
				long actual_time = Math.max(0, Long.parseLong(timeText.substring(0,index)) - (time - (loadTick != null ? loadTick : 0))) * 1000;  //转化为毫秒
				
				// Splits the milliseconds into days, hours, minutes and seconds. Example: 93784000
				// ms is 93784 s, so hour = 26, myday = 1, myhour = 2, myminute = (93784 - 93600) /
				// 60 = 3, mysecond = 93784 - 93600 - 180 = 4, shown as 1 / 02 / 03 / 04.
				long hour = actual_time / 1000 / 3600;  //小时数
				long myday = hour / 24;
				long myhour = hour - myday * 24;
				long myminute = (actual_time / 1000 - hour * 3600) / 60;
				long mysecond = (actual_time / 1000) - (hour * 3600) - (myminute * 60);
							
				holder.start_early_day.setText(Long.toString(myday));
				
				// Hours, minutes and seconds are padded to two digits; the day count is not.
				if (myhour < 10) 
				{
					holder.start_early_hour.setText("0" + Long.toString(myhour));
				}else
				{
					holder.start_early_hour.setText(Long.toString(myhour));
				}
				
				if (myminute < 10) 
				{
					holder.start_early_minute.setText("0"+ Long.toString(myminute));
				}else
				{
					holder.start_early_minute.setText(Long.toString(myminute));
				}
				
				//判断秒
				if (mysecond < 10) 
				{
					holder.start_early_second.setText("0"+ Long.toString(mysecond));
				}else
				{
					holder.start_early_second.setText(Long.toString(mysecond));
				}
			}else
			{
				// A missing or non-positive time shows single zeros, without the two-digit padding
				// used above.
				holder.start_early_day.setText("0");
				holder.start_early_hour.setText("0");
				holder.start_early_minute.setText("0");
				holder.start_early_second.setText("0");
			}
			//抢购按钮
			final TextView start_Snapped = holder.start_Snapped;
			// Listeners are set again on every bind, so a recycled row's buttons act on the item
			// at its current position.
			holder.start_Snapped.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					ServiceDialog.ButtonClickZoomInAnimation(start_Snapped, 0.9f);
					//判断登录状态
					if(list != null && list.size() != 0 && list.get(position).get("gid") != null && list.get(position).get("gid").toString().length() != 0 && Database.USER_MAP != null  && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0)
					{							
						// Checkout needs a non-zero discount price. A zero or empty dprice shows a
						// reminder toast instead.
						if(list.get(position).get("dprice") != null && !list.get(position).get("dprice").toString().equals("") && Float.parseFloat(list.get(position).get("dprice").toString()) != 0)
						{
							// The selected item is handed to the checkout screen through a shared
							// static rather than through the intent.
							Database.GOODS_INFO = list.get(position);
							
							Intent intent = new Intent(context,MyCheckOrderActivity.class);
							intent.putExtra("from", "StartSnapUp");
							intent.putExtra("id", list.get(position).get("gid").toString());
							// An absent or empty uid is sent as an empty string, so the extra is
							// always present.
							if(list.get(position).get("uid") != null && !list.get(position).get("uid").equals(""))
								intent.putExtra("uid", list.get(position).get("uid").toString());
							else
								intent.putExtra("uid","");
							context.startActivity(intent);
						}else
						{
							Toast.makeText(context, getResources().getString(R.string.toast_reminder_colourful10), Toast.LENGTH_LONG).show();  
						}
					}else  //未登录跳转到登录界面
					{
						// Reached when the item has no gid or no login token is stored.
						Intent intent = new Intent();
						intent.setClass(context,LoginActivity.class);
						startActivity(intent);
					}
					
				}
			});
			//item
			final RelativeLayout item_lay = holder.start_snapup_item_lay;
			// Opening the detail page needs no login. It passes the gid and an empty pid.
			holder.start_snapup_item_lay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ServiceDialog.ButtonClickZoomInAnimation(item_lay, 0.95f);
					//判断登录状态--不判断
					Intent intent = new Intent();
					intent.setClass(context, GoodsDetailsActivity.class);
					intent.putExtra("gid", list.get(position).get("gid").toString());
					intent.putExtra("from", "StartSnapUp");
					intent.putExtra("pid","");
					context.startActivity(intent);
				}
			});
		
			return convertView;
		}

		/**
		 * Cached child views of one row, stored as the row view's tag.
		 */
		class ViewHolder {
			public RelativeLayout start_snapup_item_lay; //主布局
			public ImageView start_snapup_item_pic; // 图片
			public TextView start_snapup_item_describe; //款式描述
			public TextView start_snapup_item_original_price; //原价
			public TextView start_snapup_item_discount_price; //折扣价
			public TextView start_Snapped; //抢购按钮
			private TextView start_snapup_item_storename;
			private TextView start_early_day;
			private TextView start_early_hour;
			private TextView start_early_minute;
			private TextView start_early_second;
		}
	}
	
	
	/**
	 * 加载图片
	 * @param pic
	 * @param view
	 */
	private void setPicture(String pic,ImageView view,final ImageView.ScaleType scaleType)
	{
		// Loads the picture through the app-wide image loader and shared display options. The
		// listener changes the view only when a scale type is given.
		MyApplication.getInstance().imageLoader.displayImage(pic, (ImageView)view, MyApplication.getInstance().options,new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String arg0, View view)
			{
				// Cancelled loads apply the scale type and make the view fill a RelativeLayout
				// parent.
				ImageView iv = (ImageView) view;
				if(scaleType != null && iv != null)
				{
					iv.setScaleType(scaleType);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
					iv.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void onLoadingComplete(String arg0, View view,Bitmap arg2)
			{
				// A finished load only resizes the view to fill its parent and leaves its scale
				// type as it is.
				ImageView iv = (ImageView) view;
				if(scaleType != null && iv != null)
				{
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
					iv.setLayoutParams(layoutParams); 
				}
			}

			@Override
			public void onLoadingFailed(String arg0, View view, FailReason arg2)
			{
				// Failed loads get the same scale type and full-size layout as cancelled ones.
				ImageView iv = (ImageView) view;
				if(scaleType != null && iv != null)
				{
					iv.setScaleType(scaleType);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
					iv.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void onLoadingStarted(String arg0, View view)
			{
				// The scale type and fill-parent layout are also applied when loading starts,
				// before any bitmap arrives.
				ImageView iv = (ImageView) view;
				if(scaleType != null && iv != null)
				{
					iv.setScaleType(scaleType);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
					iv.setLayoutParams(layoutParams); 
				}
			}
			
		});
	}
}
