/*
 * Shows a paged ranking list for the "rid" passed in the intent, loading more rows when the list
 * is scrolled to its footer and reloading from page one on pull-down. Each load goes through
 * getList, which sends a "GAMESCORE" JSON request via GetGameRankingListTask and updates the page
 * counter, flags and visibility in its callback. The list rows come from
 * Database.GameRanking_LIST, which onCreate clears and GameAdapter reads. The fields start,
 * has_goods and page are shared by the scroll listener, the refresh listener and the callbacks,
 * and they decide whether and which page may be fetched next.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetGameRankingListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GameRankingListActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout no_data;
	
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private ListView listView;
	private NewPullToRefreshView list_PullToRefreshView;
	
	private GameAdapter adapter;
	
	/**
	 * True while a request from scrolling or refreshing is in flight; both listeners check it so
	 * only one request runs at a time, and both callbacks reset it.
	 */
	private boolean start = false;
	/**
	 * Cleared by a failed or non-1000 answer and set again by a 1000 answer; while false,
	 * scrolling to the footer fetches nothing.
	 */
	private boolean has_goods = true;
	/**
	 * Next page to request: it starts at 1 and each 1000 answer adds one, so after the first load
	 * the next scroll asks for page 2.
	 */
	private int page = 1;
	
	/**
	 * Stays empty unless the intent carries a non-empty "rid" extra.
	 */
	private String rid = "";
	
	private TextView noGoods;
	private View layout;
	private View top;
	
	private View view_loading_more;
	private LinearLayout loading_lay;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_list_layout);
		
		// Clearing the shared list means the scroll listener cannot trigger a load until the first
		// answer has arrived.
		Database.GameRanking_LIST = null;
		if (getIntent().getStringExtra("rid") != null && ! getIntent().getStringExtra("rid").equals(""))
		{
			rid = getIntent().getStringExtra("rid");
		}
		initview();
		// The first load runs with page 1 and a wait message, but without setting start.
		getList(rid, page, getResources().getString(R.string.please_later), (ViewGroup) layout,false);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@SuppressLint("InflateParams")
	private void initview()
	{
		// The footer holds both the loading indicator and the no-more-data text, so callbacks
		// toggle them inside the list itself.
		view_loading_more = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods);
		
		layout = findViewById(R.id.public_list);
		top = findViewById(R.id.my_title);
		
		no_data = (RelativeLayout) findViewById(R.id.no_data);
		
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		title_name = (TextView) findViewById(R.id.title_name);
		
		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.string.ranking_list));
		
		left_return_btn.setOnClickListener(this);
		
		// Opaque white in ARGB.
		title_name.setTextColor(0xffffffff);
		noGoods.setTextColor(0xffffffff);
		
		list_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.list_view);
		listView.addFooterView(view_loading_more);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == SCROLL_STATE_IDLE)
				{
					// Load the next page once the footer is reached
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && Database.GameRanking_LIST != null)
					{
						if (has_goods && ! start)
						{
							start = true;
							loading_lay.setVisibility(View.VISIBLE);
							getList(rid, page,null,null,false);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				
			}
		});
		
		list_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view)
			{
				if (! start)
				{
					start = true;
					
					// A refresh always asks for page 1. The page counter is reset to 1 in
					// onSucceed, once the answer has arrived.
					getList(rid, 1, "",null,true);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Only the return button is registered here; it plays the shrink animation and then closes
		// the screen.
		switch (v.getId())
		{
			case R.id.left_return_btn :
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				finish();
				break;
		}
	}
	
	/**
	 * Here action is the page number sent as "p"; message and view are passed on to the task as
	 * given, and isrefresh tells the callback to restart paging.
	 */
	public void getList(String rid, final int action,String message, ViewGroup view, final boolean isrefresh)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("rid", rid);
		map.put("mid", Constant.UID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("p", String.valueOf(action));
		map.put("versioncode", Constant.VERSIONCODE);
		
		HashMap<String, Object> mapaa = new HashMap<String, Object>();
		mapaa.put("request", "GAMESCORE");
		mapaa.put("param", map);
		// The body sent is {"request":"GAMESCORE","param":{...}}, with every parameter held as a
		// string.
		String data = JsonHelper.toJson(mapaa);
		
		final GetGameRankingListTask getListTask = new GetGameRankingListTask(message, this,view, data, isrefresh);
		
		getListTask.execute(new TaskCallback[]{new TaskCallback()
		{
			@Override
			public void onSucceed()
			{
				list_PullToRefreshView.onHeaderRefreshComplete();
				// The counter is reset even when the answer is not 1000, so a refresh that returns
				// no data leaves page at 1.
				if (isrefresh){
					page = 1;
				}
				// After a refresh, page is 1 here and becomes 2. After a scroll load of page 2, it
				// becomes 3.
				if (getListTask.code == 1000)
				{
					page += 1;
					
					// An empty list on a 1000 answer still hides the list and shows the
					// empty-state view.
					if (Database.GameRanking_LIST.size() == 0)
					{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else
					{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					
					// The adapter keeps the list reference it had on the first 1000 answer; later
					// answers only notify it, so it shows whatever that same list object holds.
					if (adapter == null)
					{
						adapter = new GameAdapter(GameRankingListActivity.this,Database.GameRanking_LIST);
						listView.setAdapter(adapter);
					}else
					{
						adapter.notifyDataSetChanged();
					}
				}else
				{
					// A non-1000 answer for a later page means there are no more rows, so the rows
					// already loaded stay visible; on page 1 it means there are no rows at all.
					if (action > 1)
					{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else
					{
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				
				start = false;
				loading_lay.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed()
			{
				// The header is completed here as well, otherwise the pull-down indicator would
				// keep spinning after an error.
				list_PullToRefreshView.onHeaderRefreshComplete();
				
				Toast.makeText(GameRankingListActivity.this, getResources().getString(R.string.failure),Toast.LENGTH_SHORT).show();
				
				has_goods = false;
				
				start = false;
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				// As in onSucceed, failing on page 1 shows the empty state, and failing on a later
				// page keeps the loaded rows.
				if (action > 1)
				{
					no_data.setVisibility(View.GONE);
					list_PullToRefreshView.setVisibility(View.VISIBLE);
				} else
				{
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
			}
		}});
	}
	
	class GameAdapter extends BaseAdapter
	{
		private Context context;
		private LayoutInflater mInflater=null;
		private ArrayList<LinkedHashTreeMap<String, Object>> list;
		
		public GameAdapter(Context context , ArrayList<LinkedHashTreeMap<String, Object>> list)
		{
			this.context = context;
			this.list = list;
			this.mInflater=(LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount()
		{
			// A null list shows as empty rather than throwing.
			return list != null ? list.size() : 0;
		}
		
		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_ranking_item, null);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.onclick);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.around_picture = (RoundImageView) convertView.findViewById(R.id.around_picture);
				holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
				holder.the_fraction = (TextView) convertView.findViewById(R.id.the_fraction);
				holder.the_integral_lay = (RelativeLayout) convertView.findViewById(R.id.the_integral_lay);
				holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
				holder.the_integral = (TextView) convertView.findViewById(R.id.the_integral);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows may still show the rank icon or points from a row they held before, so
			// both are hidden before being set again.
			holder.image.setVisibility(View.GONE);
			holder.the_integral_lay.setVisibility(View.GONE);
			
			String pic = "";
			if (list != null && list.size() != 0 && list.get(position).get("logo") != null && ! list.get(position).get("logo").equals(""))
			{
				pic = list.get(position).get("logo").toString();
			}
			// An empty string is passed when there is no "logo", so the picture slot is still
			// updated on a recycled row.
			ServiceDialog.setPicture(pic, holder.around_picture,ImageView.ScaleType.CENTER_CROP);
			
			// Positions 0, 1 and 2 each get their own drawable; every lower position hides the
			// icon.
			if (position == 0)
			{
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageResource(R.drawable.phb_gj);
			}else if (position == 1)
			{
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageResource(R.drawable.phb_yj);
			}else if (position == 2)
			{
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageResource(R.drawable.phb_jj);
			}else
			{
				holder.image.setVisibility(View.GONE);
			}
			
			if (list != null && list.size() != 0 && list.get(position).get("phone") != null && ! list.get(position).get("phone").equals(""))
			{
				holder.name.setText(list.get(position).get("phone").toString());
			}
			
			if (list != null && list.size() != 0 && list.get(position).get("score") != null && ! list.get(position).get("score").equals(""))
			{
				// The score is parsed as a float and then truncated, so "1234.9" shows as 1234.
				long score = (long) Float.parseFloat(list.get(position).get("score").toString());
				holder.the_fraction.setText(score + "");
			}
			
			// Points appear only when "jifen" parses above zero: "0" or "" hides the row, and
			// "15.6" shows 15.
			if (list != null && list.size() != 0 && list.get(position).get("jifen") != null && ! list.get(position).get("jifen").equals("") && Float.parseFloat(list.get(position).get("jifen").toString()) > 0)
			{
				holder.the_integral_lay.setVisibility(View.VISIBLE);
				long jifen = (long) Float.parseFloat(list.get(position).get("jifen").toString());
				holder.the_integral.setText(jifen + "");
			}else
			{
				holder.the_integral_lay.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		/**
		 * Caches each row's child views in the row's tag so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder
		{
			public RelativeLayout layout;
			public RoundImageView around_picture;
			public ImageView image;
			public ImageView image2;
			public TextView name;
			public TextView the_fraction;
			public RelativeLayout the_integral_lay;
			public ImageView image3;
			public TextView the_integral;

		}
	}
}
