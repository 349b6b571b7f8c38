/*
 * Shows a paged, pull-to-refresh list of game rounds for the id passed in the launching Intent,
 * filtered by one of three tabs whose code ("1", "2" or "3") is sent as the request type. getData
 * resets the paging state and asks for page 1, while scrolling to the footer or pulling the header
 * calls getGoodsList for further or fresh pages. Each request is a JSON body that
 * GetGameRoundListTask runs, and its callbacks update the shared Database.GameRound_LIST view, the
 * paging fields and the empty-state panels. A Handler ticks once a second, adding to an
 * elapsed-seconds counter and redrawing the adapter so that per-row countdowns shrink. The start
 * flag keeps at most one request in flight from these triggers.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetGameRoundListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own clicks for the back button and the three tab layouts through the single onClick
 * switch below.
 */
public class GameRoundListActivity extends BaseActivity implements OnClickListener{
	private LinearLayout loading_lay;
	private TextView the_title,text_no_data;
	private TextView the_whole,the_hasin,the_has_announced;
	private RelativeLayout left_return_btn,the_whole_lay,the_hasin_lay,the_has_announced_lay,no_data;
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	private TextView the_whole_line,the_hasin_line,the_has_announced_line;
	private GameRoundAdapter adapter;
	private View view_loading,view_panicbuying;
	private String id;
	/**
	 * True while a list request started by scrolling or pulling is pending; both callbacks clear
	 * it, and the scroll and refresh triggers ignore input while it is set.
	 */
	private boolean start=false;
	/**
	 * Cleared when a request fails or returns a non-1000 code, which stops further load-more
	 * requests until getData sets it again.
	 */
	private boolean has_goods = true;
	private TextView noGoods;
	/**
	 * Current tab code, sent as the request type and also read by the adapter to choose which row
	 * controls are shown.
	 */
	private String type="1";
	/**
	 * Next page number to request; getData sets it to 1 and each successful response adds one, so
	 * after the first page loads it is 2.
	 */
	private int page = 1;

	/**
	 * Set in onDestroy; the handler then stops rescheduling its one-second tick.
	 */
	private boolean stopThread=false;
	/**
	 * Seconds elapsed since the current list was loaded, subtracted from each row's "time" value
	 * to get the remaining countdown.
	 */
	private long time=0;
	/**
	 * Allows the tick loop to be started by the first successful load after onStart; either
	 * callback clears it, so later loads only redraw.
	 */
	private boolean starttime=false;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.records_list_layout);
		// Extras that are missing or empty leave id and title null; both are read before InitView
		// so the header text can be set there.
		if(getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals(""))
			this.id = getIntent().getStringExtra("id");
		if(getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals(""))
			this.title = getIntent().getStringExtra("title");
		InitView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads page 1 of the current tab every time the activity becomes visible, and arms the
		// tick start for that load.
		starttime=true;
		getData(type);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler checks this flag on its next tick and does not post another message, which
		// ends the countdown loop.
		stopThread=true;
	}

	@SuppressLint("InflateParams")
	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		view_panicbuying = findViewById(R.id.panicbuying_list);


		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		the_title = (TextView)findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(title);
		no_data = (RelativeLayout)findViewById(R.id.no_data);
		text_no_data = (TextView) findViewById(R.id.text_no_data);
		the_whole = (TextView)findViewById(R.id.the_whole);
		the_hasin = (TextView)findViewById(R.id.the_hasin);
		the_has_announced = (TextView)findViewById(R.id.the_has_announced);
		the_whole_lay = (RelativeLayout)findViewById(R.id.the_whole_lay);
		the_hasin_lay = (RelativeLayout)findViewById(R.id.the_hasin_lay);
		the_has_announced_lay = (RelativeLayout)findViewById(R.id.the_has_announced_lay);
		the_whole_line = (TextView)findViewById(R.id.the_whole_line);
		the_hasin_line = (TextView)findViewById(R.id.the_hasin_line);
		the_has_announced_line = (TextView)findViewById(R.id.the_has_announced_line);
		the_whole.setText(getResources().getString(R.string.the_hasin_text));
		the_hasin.setText(getResources().getString(R.string.not_start));
		the_has_announced.setText(getResources().getString(R.string.has_ended));
		text_no_data.setText(getResources().getString(R.string.temporarily_no_data));

		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView)findViewById(R.id.list_view);
		// The footer holds the load-more spinner and the "no more goods" text; it also adds one to
		// the list's item count.
		listview.addFooterView(view_loading);

		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The last visible position equals getCount() - 1 only when the footer is on
					// screen, which is what starts a load-more.
					if(view.getLastVisiblePosition() == (view.getCount() -1)) {
						// A null list means the first page has not arrived yet, so paging is not
						// started before it.
						if(Database.GameRound_LIST != null && has_goods) {
							if(!start) {
								start = true;
								loading_lay.setVisibility(View.VISIBLE);
								getGoodsList(type,page ,null ,null ,false);
							}
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		left_return_btn.setOnClickListener(this);
		the_whole_lay.setOnClickListener(this);
		the_hasin_lay.setOnClickListener(this);
		the_has_announced_lay.setOnClickListener(this);

		list_PullToRefreshView
		.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(!start) {
					start = true;
					time = 0;
					// A pull-to-refresh always requests page 1. The success callback resets
					// page to 1 only after that request returns.
					getGoodsList(type,1 , "",null,true);

				}
			}
		});
	}

	/*
	 *全部 已开奖
	 */
	private void TextViewChanged(int position) {
		// All three tabs are first reset to grey with hidden underlines, so only the chosen tab
		// ends up highlighted.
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
			type="1";
			getData(type);
			break;
		case 1:
			the_hasin.setTextColor(0xfff82552);
			the_hasin_line.setVisibility(View.VISIBLE);
			type="2";
			getData(type);
			break;
		case 2:
			the_has_announced.setTextColor(0xfff82552);
			the_has_announced_line.setVisibility(View.VISIBLE);
			type="3";
			getData(type);
			break;
		default:
			break;
		}

	}

	/**
	 * Clears the shared list and the adapter before asking for page 1, so the next successful
	 * response builds a new adapter rather than adding to the old one.
	 */
	private void getData(String Page) {
		noGoods.setVisibility(View.GONE);
		listview.setSelection(0);
		// Clears any pending-request lock so a tab switch is never blocked by an earlier scroll or
		// refresh.
		start = false;
		has_goods = true;
		Database.GameRound_LIST=null;
		adapter = null;
		page = 1;
		time=0;
		// Unlike scroll and refresh, this first-page load passes a wait message and the list
		// container to the task.
		getGoodsList(Page,page,getResources().getString(R.string.please_later),(ViewGroup) view_panicbuying,false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void getGoodsList(final String Type,final int Page,final String message,ViewGroup view_loading,final boolean isrefresh) {


		// Request fields are the list id, the user id, the session token, the tab type, the page
		// number ("p") and the app version.
		final Map<String,String> map = new HashMap<String,String>();
		map.put("id", id);
		map.put("mid", Constant.UID);
		map.put("token", (String)Database.USER_MAP.get("token"));
		map.put("type", Type);
		map.put("p", String.valueOf(Page));
		map.put("versioncode", Constant.VERSIONCODE);

		// The parameters are wrapped under "param", with "request" naming the call, and the whole
		// map is serialized to one JSON string.
		final Map<String,Object> hashMap = new HashMap<String,Object>();
		hashMap.put("request", "GAMEROUND");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetGameRoundListTask getListTask = new GetGameRoundListTask(message,GameRoundListActivity.this,view_loading,json,isrefresh);
		getListTask.execute(new TaskCallback[] { new TaskCallback() {
			@Override
			public void onSucceed() {
				// The header spinner is closed on every outcome, even for requests that were not
				// started by a pull.
				list_PullToRefreshView.onHeaderRefreshComplete();
				start = false;
				if(isrefresh) {
					// A refresh reset here means the increment below leaves page at 2, matching a
					// list that now holds just the first page.
					page = 1;
				}
				// Only code 1000 counts as data; any other code is treated as the end of the list.
				if(getListTask.code == 1000) {
					page = page + 1;

					// An empty list in a success response hides the list and shows the no-data
					// panel instead.
					if(Database.GameRound_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// A null adapter means this is the first page since getData, so a new adapter
					// is bound to the list; later pages only notify it.
					if(adapter == null) {
						adapter = new GameRoundAdapter(GameRoundListActivity.this,Database.GameRound_LIST);
						listview.setAdapter(adapter);
						if(starttime)
							if(handler!=null) {
								// Removing pending tick messages before sending one keeps a single
								// loop running, so the countdown does not drop two seconds per
								// second.
								handler.removeMessages(1);
								handler.sendEmptyMessage(1);
							}
					}else {
						adapter.notifyDataSetChanged();
					}
				}else {
					// A page after the first that returns no data keeps the rows already shown and
					// only reveals the end-of-list text.
					if(Page > 1) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					// Blocks further scroll-triggered loads until getData resets this flag.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
				// Only the first load after onStart may start the tick loop.
				starttime=false;
			}

			@Override
			public void onFailed() {
				Toast.makeText(GameRoundListActivity.this, getResources().getString(R.string.failure),Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				// Same panel rule as a non-1000 code: rows that are already loaded stay visible,
				// and a failed first page shows the no-data panel.
				if(Page > 1) {
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				}else {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
				starttime=false;
			}
		}});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick adds one second, which every visible row subtracts from its own "time"
				// value on the next redraw.
				time ++;
				if(stopThread==false){
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					// The loop continues by posting itself again one second later, so it stops
					// only through stopThread.
					handler.sendEmptyMessageDelayed(1, 1000);
				}
				break;
			case 2:
				// Resets elapsed time without redrawing the list or stopping the loop.
				time=0;
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn :
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			finish();
			break;
		case R.id.the_whole_lay :
			ServiceDialog.ButtonClickZoomInAnimation(the_whole_lay,0.95f);
			TextViewChanged(0);
			break;
		case R.id.the_hasin_lay :
			ServiceDialog.ButtonClickZoomInAnimation(the_hasin_lay,0.95f);
			TextViewChanged(1);
			break;
		case R.id.the_has_announced_lay :
			ServiceDialog.ButtonClickZoomInAnimation(the_has_announced_lay,0.95f);
			TextViewChanged(2);
			break;
		default :
			break;
		}
	}

	class GameRoundAdapter extends BaseAdapter{

		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		private LayoutInflater mInflater = null;
		private Context context;
		/**
		 * The adapter keeps the list reference it is given, so later pages added to that list
		 * appear after notifyDataSetChanged.
		 */
		public GameRoundAdapter(Context context,ArrayList<LinkedHashTreeMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return (list != null)?list.size():0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_round_item, null);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.onclick);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.start_time = (TextView)convertView.findViewById(R.id.start_time);
				holder.end_time = (TextView)convertView.findViewById(R.id.end_time);
				holder.the_connect = (TextView)convertView.findViewById(R.id.the_connect);
				holder.get_into = (TextView)convertView.findViewById(R.id.get_into);
				holder.ranking = (TextView)convertView.findViewById(R.id.ranking);
				holder.image = (ImageView)convertView.findViewById(R.id.image);

				holder.lay3 = (LinearLayout)convertView.findViewById(R.id.lay3);
				holder.start_early_time = (LinearLayout)convertView.findViewById(R.id.start_early_time);
				holder.start_early_day = (TextView)convertView.findViewById(R.id.start_early_day);
				holder.start_early_hour = (TextView)convertView.findViewById(R.id.start_early_hour);
				holder.start_early_minute = (TextView)convertView.findViewById(R.id.start_early_minute);
				holder.start_early_second = (TextView)convertView.findViewById(R.id.start_early_second);
				holder.time_title = (TextView)convertView.findViewById(R.id.time_title);
				// The layout's original title text is saved in the tag, so a recycled row whose
				// title was replaced by a status string can restore it.
				holder.time_title.setTag(holder.time_title.getText());
				holder.day_title = (TextView)convertView.findViewById(R.id.day_title);
				holder.hour_title = (TextView)convertView.findViewById(R.id.hour_title);
				holder.minute_title = (TextView)convertView.findViewById(R.id.minute_title);
				holder.second_title = (TextView)convertView.findViewById(R.id.second_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every control is hidden first, so a recycled row never keeps visibility from another
			// tab before the tab rules below run.
			holder.get_into.setVisibility(View.GONE);
			holder.ranking.setVisibility(View.GONE);
			holder.lay3.setVisibility(View.GONE);
			holder.start_early_time.setVisibility(View.GONE);
			// Tab "2" shows only the countdown block, tab "3" shows ranking and lay3, and any
			// other code shows entry, ranking and countdown.
			if(type.equals("2")){
				holder.get_into.setVisibility(View.GONE);
				holder.ranking.setVisibility(View.GONE);
				holder.start_early_time.setVisibility(View.VISIBLE);
				holder.lay3.setVisibility(View.GONE);
			}else if(type.equals("3")){  //已开奖
				holder.get_into.setVisibility(View.GONE);
				holder.ranking.setVisibility(View.VISIBLE);
				holder.start_early_time.setVisibility(View.GONE);
				holder.lay3.setVisibility(View.VISIBLE);
			}else{  //全部
				holder.get_into.setVisibility(View.VISIBLE);
				holder.ranking.setVisibility(View.VISIBLE);
				holder.start_early_time.setVisibility(View.VISIBLE);
				holder.lay3.setVisibility(View.GONE);
			}

			if(list!=null&&list.size()!=0){
				// A missing or empty field leaves the text that the recycled view already had.
				if(list.get(position).get("id")!=null&&!list.get(position).get("id").equals("")){
					holder.name.setText(list.get(position).get("id").toString());
				}
			}

			if(list!=null&&list.size()!=0){
				if(list.get(position).get("stime")!=null&&!list.get(position).get("stime").equals("")){
					holder.start_time.setText(list.get(position).get("stime").toString());
				}
			}

			if(list!=null&&list.size()!=0){
				if(list.get(position).get("etime")!=null&&!list.get(position).get("etime").equals("")){
					holder.end_time.setText(list.get(position).get("etime").toString());
				}
			}

			//开始倒计时
			if(list!=null&&list.size()!=0&&list.get(position).get("time")!=null&&!list.get(position).get("time").equals("")&&Float.parseFloat(list.get(position).get("time").toString())>0){
				// A positive "time" field counts down from that many seconds, less the elapsed
				// ticks, and the title goes back to its layout text.
				holder.time_title.setText((CharSequence) holder.time_title.getTag());
				holder.day_title.setVisibility(View.VISIBLE);  //天
				holder.start_early_day.setVisibility(View.VISIBLE);
				holder.hour_title.setVisibility(View.VISIBLE);   //时
				holder.start_early_hour.setVisibility(View.VISIBLE);
				holder.minute_title.setVisibility(View.VISIBLE);  //分
				holder.start_early_minute.setVisibility(View.VISIBLE);
				holder.second_title.setVisibility(View.VISIBLE);  //秒
				holder.start_early_second.setVisibility(View.VISIBLE);

				String str = list.get(position).get("time").toString();
				String strlong = str.replace(" ", "");
				// Example: "time" = 90061 with time = 0 gives hour = 25, myday = 1, myhour = 1,
				// myminute = 61 / 60 = 1 and mysecond = 1, shown as 1, 01, 01, 01.
				long actual_time = Long.parseLong(strlong)-time;
				long hour = actual_time / 3600 ;
				long myday=(hour/24);
				long myhour=hour-myday*24;
				long myminute=actual_time%3600/60;
				long mysecond=actual_time%60;

				//天
				if(myday>0){
					holder.start_early_day.setText(Long.toString(myday));
				}else{
					// A zero part hides both its number and its unit label; 3600 seconds shows
					// only "01" next to the hour label.
					holder.day_title.setVisibility(View.GONE);
					holder.start_early_day.setVisibility(View.GONE);
				}
				//小时
				if(myhour>0){
					// 判断小时是否小于10，如果小于10就显示两位数，如果大于，就显示2位数
					if (myhour < 10) {
						// A zero is added in front so that values below ten show two digits, such
						// as 5 shown as "05".
						holder.start_early_hour.setText("0" + Long.toString(myhour));
					} else {
						holder.start_early_hour.setText(Long.toString(myhour));
					}
				}else{
					holder.hour_title.setVisibility(View.GONE);
					holder.start_early_hour.setVisibility(View.GONE);
				}
				//分
				if(myminute>0){
					// 判断分钟是否小于10，如果小于10就显示两位数，如果大于，就显示2位数
					if (myminute < 10) {
						holder.start_early_minute.setText("0" + Long.toString(myminute));
					} else {
						holder.start_early_minute.setText(Long.toString(myminute));
					}
				}else{
					holder.minute_title.setVisibility(View.GONE);
					holder.start_early_minute.setVisibility(View.GONE);
				}
				//秒
				if(mysecond>0){
					// 判断秒是否小于10，如果小于10就显示两位数，如果大于，就显示2位数
					if (mysecond < 10) {
						holder.start_early_second.setText("0" + Long.toString(mysecond));
					} else {
						holder.start_early_second.setText(Long.toString(mysecond));
					}
				}else{
					holder.second_title.setVisibility(View.GONE);
					holder.start_early_second.setVisibility(View.GONE);
				}
			}else{
				if(type.equals("2")){  //将开始
					// With no positive countdown, tab "2" shows the in-progress text and tab "1"
					// shows the ended text in place of the timer.
					holder.time_title.setText(getResources().getString(R.string.the_hasin_text));
				}else if(type.equals("1")){  //已结束
					holder.time_title.setText(getResources().getString(R.string.has_ended));
				}
				// All countdown numbers and unit labels are hidden when no countdown value is
				// present.
				holder.day_title.setVisibility(View.GONE);
				holder.start_early_day.setVisibility(View.GONE);
				holder.hour_title.setVisibility(View.GONE);
				holder.start_early_hour.setVisibility(View.GONE);
				holder.minute_title.setVisibility(View.GONE);
				holder.start_early_minute.setVisibility(View.GONE);
				holder.second_title.setVisibility(View.GONE);
				holder.start_early_second.setVisibility(View.GONE);
			}

			// A listener is set again on each getView call, so a recycled row always acts on its
			// current position.
			holder.get_into.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(v,0.8f);
					// Without a non-empty session token the user is sent to LoginActivity;
					// otherwise a row needs both "rid" and "link" before its page opens.
					if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
						if(list!=null&&list.size()!=0&&list.get(position).get("rid")!=null&&!list.get(position).get("rid").equals("")) {
							if(list!=null&&list.size()!=0&&list.get(position).get("link")!=null&&!list.get(position).get("link").equals("")) {
								String linkUrl = list.get(position).get("link").toString();
								Intent intent_graphic = new Intent();
								intent_graphic.setClass(context, HtmlGameDetailsActivity.class);
								// The detail page gets the activity title and the row's "link"
								// value as its URL.
								intent_graphic.putExtra("title",title);
								intent_graphic.putExtra("strUrl",linkUrl);
								startActivity(intent_graphic);
							}
						}
					}else {
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			holder.ranking.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ServiceDialog.ButtonClickZoomInAnimation(v,0.8f);
					// Ranking also needs a login token, and it passes the row's "rid" to
					// GameRankingListActivity.
					if(Database.USER_MAP != null && Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
						if(list!=null&&list.size()!=0&&list.get(position).get("rid")!=null&&!list.get(position).get("rid").equals("")) {
							Intent intent = new Intent();
							intent.setClass(context, GameRankingListActivity.class);
							intent.putExtra("rid",list.get(position).get("rid").toString());
							startActivity(intent);
						}
					}else {
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}
		/**
		 * Caches the row's child views once per inflated layout, so a recycled row skips the
		 * findViewById lookups.
		 */
		class ViewHolder{
			public RelativeLayout layout;
			private TextView time_title,day_title,hour_title,minute_title,second_title;
			public TextView start_time,end_time,the_connect,get_into,name,ranking;
			public LinearLayout lay3,start_early_time;
			public ImageView image;
			private TextView start_early_day,start_early_hour,start_early_minute,start_early_second;
		}

	}

}
