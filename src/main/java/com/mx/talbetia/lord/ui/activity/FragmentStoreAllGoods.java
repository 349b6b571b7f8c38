/*
 * Shows a store's full product list in a ListView with pull-to-refresh and page-by-page loading
 * when the user scrolls to the end. Every load goes through getStoreAllgoodsList, which posts a
 * JSON request through GetStoreAllgoodsListTask; its callbacks then rebind or refresh the adapter
 * over the shared Database.allgoods_list. Two flags coordinate this: one marks a request in
 * flight, the other whether another page may be fetched. The list stays in Database between view
 * creations, so reopening the page reuses it instead of fetching again.
 */
package com.mx.talbetia.lord.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.ProductListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreAllgoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

public class FragmentStoreAllGoods extends Fragment {
	private TextView title_allgood,noGoods_allgood;
	private RelativeLayout mall_category_search_lay,left_return_btn_allgood;
	private LinearLayout loading_lay_allgood;
	private ListView store_allgoods_listview;
	private View view_allgoods,view_loading_allgood;
	private NewPullToRefreshView allgoods_PullToRefreshView;
	/**
	 * True while a list request is running. The first load and each next-page load set it, and
	 * both callbacks clear it; pull-to-refresh neither sets nor checks it once the list exists.
	 */
	private boolean getAllgoodsListStart = false;
	/**
	 * Whether reaching the end of the list may fetch another page. It is cleared after code 1001
	 * or an empty list, and set after code 1000 with items or any refresh answered with 1000.
	 */
	private boolean has_AllgoodsListStart = true;
	private Context context;
	private ProductListAdapter allgoodsAdapter;
	private StoreAllGoodsClickListener storeAllGoodsClickListener;

	/**
	 * Host callback. The back button reports index 0.
	 */
	public interface StoreAllGoodsClickListener {
		void onStoreAllGoodsClick(int index);
	}

	public void setStoreAllGoodsClickListener(
			StoreAllGoodsClickListener storeAllGoodsClickListener) {
		this.storeAllGoodsClickListener = storeAllGoodsClickListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the task, the adapter, the toast and the search intent, all of which run after
		// attach.
		context=getActivity();
	}

	/**
	 * Stores the index under the key "index" in the fragment's arguments bundle.
	 */
	public static FragmentStoreAllGoods newInstance(int index) {
		FragmentStoreAllGoods fragment = new FragmentStoreAllGoods();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		InitViewAllGoodsPager();
		// Both footer children start hidden on each freshly inflated view.
		loading_lay_allgood.setVisibility(View.GONE);
		noGoods_allgood.setVisibility(View.GONE);
		
		
		// 因为共用一个Adapter，如果有数据，再次切换到这个页面，则使用原有数据
		// 为空则再次请求网络
		if (Database.allgoods_list == null && !getAllgoodsListStart) {
			// Set before the call so the scroll listener cannot start a second request while the
			// first load runs.
			getAllgoodsListStart = true;
			// Only the first load hands the task the root view; refresh and next-page calls pass
			// null.
			getStoreAllgoodsList(context,"", "", "GLIST", (ViewGroup) view_allgoods,false);
		} else if (allgoodsAdapter != null) {
			// The adapter field outlives the view, so the existing adapter is attached to the
			// newly inflated ListView.
			store_allgoods_listview.setAdapter(allgoodsAdapter);
		}
		// 下拉刷新数据
		allgoods_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Pull-to-refresh sends an empty id with isrefresh true, so the list restarts from
				// the first page. It is skipped while the first load is still in flight.
				if (Database.allgoods_list != null || !getAllgoodsListStart) {
					getStoreAllgoodsList(context,"", "", "GLIST", null,true);
				}
			}
		});
		return view_allgoods;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Inflates a new view tree on every call, so it must run before onCreateView touches any view
	 * field.
	 */
	private void InitViewAllGoodsPager() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		view_allgoods = inflater.inflate(R.layout.store_all_goods, null);

		left_return_btn_allgood = (RelativeLayout) view_allgoods.findViewById(R.id.left_return_btn);
		left_return_btn_allgood.setVisibility(View.VISIBLE);
		title_allgood = (TextView) view_allgoods.findViewById(R.id.title_name);
		title_allgood.setVisibility(View.VISIBLE);
		title_allgood.setText(getResources().getString(R.string.all_goods));
		left_return_btn_allgood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn_allgood, 0.75f);
				// Tells the host to go back with index 0; the host must have set the listener
				// first.
				storeAllGoodsClickListener.onStoreAllGoodsClick(0);
			}
		});
		//search
		mall_category_search_lay = (RelativeLayout) view_allgoods.findViewById(R.id.mall_category_search_lay);
		mall_category_search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(mall_category_search_lay, 0.95f);
				Intent intent_search = new Intent();
				intent_search.setClass(context, SearchActivity.class);
				intent_search.putExtra("from", "C");
				startActivity(intent_search);
			}
		});
		view_loading_allgood = inflater.inflate(R.layout.loading_lay, null);
		loading_lay_allgood = (LinearLayout) view_loading_allgood.findViewById(R.id.loading_lay);
		noGoods_allgood = (TextView) view_loading_allgood.findViewById(R.id.noGoods);

		allgoods_PullToRefreshView = (NewPullToRefreshView) view_allgoods.findViewById(R.id.allgoods_PullToRefreshView);
		store_allgoods_listview = (ListView) view_allgoods.findViewById(R.id.store_allgoods_listview);
		// The footer is added before any setAdapter call, which older platform versions require
		// for footers.
		store_allgoods_listview.addFooterView(view_loading_allgood);
		store_allgoods_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer counts as an item, so this fires only when the footer is reached.
				// With 20 products the count is 21, and last visible position 20 triggers it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (Database.allgoods_list != null&& has_AllgoodsListStart && !getAllgoodsListStart) {
						getAllgoodsListStart = true;
						loading_lay_allgood.setVisibility(View.VISIBLE);
						noGoods_allgood.setVisibility(View.GONE);
						// Scrolls 90 pixels over 500 ms to bring the now-visible loading row into
						// view.
						store_allgoods_listview.smoothScrollBy(90, 500);
						// The next page is keyed on the last loaded item. Its "id" is sent with
						// action "DOWN", and only when that last map exists, is non-empty and has
						// a non-empty id.
						if (Database.allgoods_list.size() != 0 && Database.allgoods_list.get(Database.allgoods_list.size() - 1) != null&& Database.allgoods_list.get(Database.allgoods_list.size() - 1).size() != 0&& Database.allgoods_list.get(Database.allgoods_list.size() - 1).get("id") != null&& !Database.allgoods_list.get(Database.allgoods_list.size() - 1).get("id").equals("")) {
							getStoreAllgoodsList(context,Database.allgoods_list.get(Database.allgoods_list.size() - 1).get("id").toString(), "DOWN","GLIST", null, false);
						} 
					} else {
						// Shown when there is no list yet, no more pages, or a request is already
						// running.
						noGoods_allgood.setVisibility(View.VISIBLE);
					}

				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});
	}
	
	/**
	 * Loads one page of goods. An empty product_id and sliding_type ask for the first page; a
	 * product id with "DOWN" asks for the page after it. Only request "GLIST" is used here, and
	 * the callbacks update the UI only for that value.
	 */
	public void getStoreAllgoodsList(final Context context,String product_id, String sliding_type, final String request,ViewGroup view, final boolean isrefresh) {
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", Constant.UID);
		map.put("mid", Constant.MID);
		map.put("id", product_id);
		map.put("action", sliding_type);

		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("request", request);
		hashMap.put("param", map);
		// This produces {"request":"GLIST","param":{"uid":…,"mid":…,"id":"","action":""}} for a
		// first-page load.
		String json = JsonHelper.toJson(hashMap);
		final GetStoreAllgoodsListTask getStoreAllgoodsListTask = new GetStoreAllgoodsListTask("", context,view, request, json,isrefresh);

		getStoreAllgoodsListTask.execute(new TaskCallback() {			
			@Override
			public void onSucceed() {
				// Runs on every completion, whatever the code: it ends the refresh header, clears
				// the busy flag, and builds the adapter over the shared list (again when the one
				// built after a failed first load shows nothing) or tells the existing one it changed.
				if (request.equals("GLIST")) {
					allgoods_PullToRefreshView.onHeaderRefreshComplete();
					getAllgoodsListStart = false;
					loading_lay_allgood.setVisibility(View.GONE);
					if (allgoodsAdapter == null || allgoodsAdapter.getCount() == 0) {
						allgoodsAdapter = new ProductListAdapter(context,Database.allgoods_list, "StoreActivity");
						store_allgoods_listview.setAdapter(allgoodsAdapter);
					} else {
						allgoodsAdapter.notifyDataSetChanged();
					}
				}
				// The code checks run after the shared UI reset above, so they only decide the
				// paging flag and the empty-state text.
				if (getStoreAllgoodsListTask.code == 1000) { // 有数据
					if (request.equals("GLIST")) {
						if (isrefresh) {
							has_AllgoodsListStart = true;
							noGoods_allgood.setVisibility(View.GONE);
						}
						// The list content decides the final state. With code 1000 but zero items,
						// paging stops and the no-goods text shows, even after a refresh.
						if (Database.allgoods_list != null && Database.allgoods_list.size() != 0) {
							has_AllgoodsListStart = true;
							noGoods_allgood.setVisibility(View.GONE);
						} else {
							has_AllgoodsListStart = false;
							noGoods_allgood.setVisibility(View.VISIBLE);
						}
					}
				} else if (getStoreAllgoodsListTask.code == 1001) { // 无数据
					if (request.equals("GLIST")) {
						has_AllgoodsListStart = false;
						noGoods_allgood.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailed() {
				// Shown for every failed request, whatever the request name.
				Toast.makeText(context,context.getResources().getString(R.string.failure),Toast.LENGTH_SHORT).show();
				if (request.equals("GLIST")) {
					allgoods_PullToRefreshView.onHeaderRefreshComplete();
					loading_lay_allgood.setVisibility(View.GONE);
					getAllgoodsListStart = false;
					// Unlike the success path, this builds an adapter only when none exists, so an
					// empty one is kept.
					if (allgoodsAdapter == null) {
						allgoodsAdapter = new ProductListAdapter(context,Database.allgoods_list, "StoreActivity");
						store_allgoods_listview.setAdapter(allgoodsAdapter);
					} else {
						allgoodsAdapter.notifyDataSetChanged();
					}
				}
			}
			
		});
		
		
	}
}
