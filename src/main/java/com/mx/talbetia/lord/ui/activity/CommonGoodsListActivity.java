/*
 * Shows one of four kinds of search result in a single ListView, picked by the "from" intent
 * extra: 1 goods (HUNTGOOD), 2 shops (SHOP), 3 current-mall goods (SERCHUID), 4 category products
 * (MTGOOD). Each fetch wraps its fields in a JSON envelope {request, param} and runs a network
 * task. The task's callback reads the task's code and either builds an adapter over a shared
 * static list (Database.SEARCH_LIST or Database.product_list) or refreshes the existing one. The
 * task_start and has_goods fields gate scroll-to-end paging, which runs only for from == 1 and
 * sends the last loaded item's id with action "DOWN".
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.adapter.CurrentMallProductListAdapter;
import com.mx.talbetia.lord.adapter.ProductListAdapter;
import com.mx.talbetia.lord.adapter.SearchStoreAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetCurrentMallSearchListTask;
import com.mx.talbetia.lord.network.task.GetSearchListTask;
import com.mx.talbetia.lord.network.task.orderTask.GetMallTypeProductListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * 搜索页面
 * 
 */
public class CommonGoodsListActivity extends BaseActivity implements
		View.OnClickListener {
	/** 返回键 */
	private RelativeLayout left_return_btn;
	/**
	 * Hosts whichever adapter the current search type binds; the loading footer is attached in
	 * initview.
	 */
	private ListView goods_listView;
	/**
	 * Created on the first successful HUNTGOOD or SHOP-less goods response; later pages only call
	 * notifyDataSetChanged on it.
	 */
	private ProductListAdapter goodsAdapter;
	/**
	 * Adapter for the category product list (from == 4), built over Database.product_list.
	 */
	protected ProductListAdapter productListAdapter;
	/** 没有商品页面 */
	private Button no_goods;
	/** 标题 */
	private TextView the_title, title_name;
	/** 是否有商品 */
	private boolean has_goods;
	/** 搜索类型：1 商品，2 店铺，3 当前商城商品，4 分类商品 */
	private int from;
	/** 搜索商品列表 */
	private CurrentMallProductListAdapter currentMallGoodsAdapter;
	/** 搜索商店列表 */
	private SearchStoreAdapter storeAdapter;
	/**
	 * Footer inflated without a parent; it contains both the paging spinner (loading_lay) and the
	 * "no more" text (noGoods).
	 */
	private View view_loading;
	private LinearLayout loading_lay;
	private TextView noGoods;
	/**
	 * Search keyword from the intent, sent as "keyword", "wd" or "name" depending on the request
	 * type.
	 */
	private String wd;
	/** 是否进行了滑动加载的任务 */
	private boolean task_start;

	/**
	 * Read from the intent only when from == 4.
	 */
	private String product_id;
	private String level;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_goods_lay);
		// A missing extra gives 0, which matches no branch below, so no request is made and the
		// list stays empty.
		from = getIntent().getIntExtra("from", 0);
		wd = getIntent().getStringExtra("wd");
		// Clears the shared static list so earlier results are not shown or paged from; the
		// callbacks treat null as "nothing loaded yet".
		Database.SEARCH_LIST = null;
		has_goods = true;
		task_start = false;
		// Must run before the scroll listener is set, because it assigns goods_listView.
		initview();

		goods_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// if the last position is loading, forbid loading again.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this is true when the footer is reached;
					// with 20 rows plus the footer, count is 21 and the last visible position must
					// be 20.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

						// Pages only for goods search, when no load is running, more data may
						// exist, and the last loaded entry is non-null and non-empty so it can
						// supply an id.
						if (Database.SEARCH_LIST != null && has_goods
								&& !task_start && from == 1
								&& Database.SEARCH_LIST.size() != 0
								&& Database.SEARCH_LIST.get(Database.SEARCH_LIST.size() - 1) != null
								&& Database.SEARCH_LIST.get(Database.SEARCH_LIST.size() - 1).size() != 0
								&& !Database.SEARCH_LIST.get(Database.SEARCH_LIST.size() - 1).equals("")) {
							// Shows the spinner and scrolls 90 px over 500 ms to reveal it;
							// task_start then blocks repeat triggers until a callback clears it.
							loading_lay.setVisibility(View.VISIBLE);
							goods_listView.smoothScrollBy(90, 500);
							task_start = true;
							// The last item's "id" is the paging cursor; message and viewgroup are
							// null here, unlike the first request.
							getSearchGoodsList(
									Database.SEARCH_LIST.get(Database.SEARCH_LIST.size() - 1).get("id").toString(),
									wd, "DOWN", null, null);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

		if (from == 1) {

			// Set before the first page returns so a scroll to the end cannot start a second
			// request meanwhile.
			task_start = true;
			getSearchGoodsList("0", wd, "", "", (ViewGroup) findViewById(R.id.type_search_lay));
		} else if (from == 2) {
			task_start = true;
			getSearchStoreList(wd, "", "",
					(ViewGroup) findViewById(R.id.type_search_lay));
		} else if (from == 3) {
			// Does not set task_start; paging is limited to from == 1, so this has no effect on
			// scrolling.
			getSearchCurrentMallGoodsList("", wd, "", "",
					(ViewGroup) findViewById(R.id.type_search_lay));
		} else if (from == 4) {
			task_start = true;
			product_id = getIntent().getStringExtra("product_id");
			level = getIntent().getStringExtra("level");
			// The level extra is passed as the first argument, which becomes both the request's
			// "level" and the adapter's third argument.
			getProductList(level, CommonGoodsListActivity.this, "", "",
					(ViewGroup) findViewById(R.id.type_search_lay), true,
					product_id);

		}
	}

	private void initview() {

		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(R.string.search));
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);

		goods_listView = (ListView) findViewById(R.id.common_goods_listview);
		no_goods = (Button) findViewById(R.id.no_goods);
		view_loading = CommonGoodsListActivity.this.getLayoutInflater().inflate(
				R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		// Added before any setAdapter call, which older Android versions require for footer views.
		goods_listView.addFooterView(view_loading);

		left_return_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.left_return_btn:
				// Plays the zoom animation on the button, then closes the screen.
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 获取搜索商品列表
	 */
	public void getSearchGoodsList(String id, String keyword, String action, String message, ViewGroup viewgroup) {
		HashMap<String, String> bodyparams = new HashMap<String, String>();
		bodyparams.put("mid", Constant.MID);// MID
		bodyparams.put("keyword", keyword);
		bodyparams.put("id", id);
		bodyparams.put("action", action);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("request", "HUNTGOOD");
		params.put("param", bodyparams);

		String requestInfo = JsonHelper.toJson(params);
		// message and viewgroup are handed to the task; the first load passes "" and the search
		// layout, paging passes nulls.
		final GetSearchListTask getGoodsListTask = new GetSearchListTask(message, this, viewgroup, requestInfo);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Cleared on every response so the scroll listener can page again.
				task_start = false;
				loading_lay.setVisibility(View.GONE);

				// Code 1000 means data was returned and 1001 means no more data; any other code
				// only hides the spinner.
				if (getGoodsListTask.code == 1000) {

					// The first page creates the adapter over Database.SEARCH_LIST; later pages
					// just notify, so the adapter redraws the list it was built with.
					if (goodsAdapter == null) {
						goodsAdapter = new ProductListAdapter(
								CommonGoodsListActivity.this, Database.SEARCH_LIST, "SearchActivity");
						goods_listView.setAdapter(goodsAdapter);
					} else {
						goodsAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				} else if (getGoodsListTask.code == 1001) { // 没有更多数据
					// Stops all further paging for this screen.
					has_goods = false;
					Toast.makeText(CommonGoodsListActivity.this,
							getResources().getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
					// The full-screen no_goods button appears only when nothing was ever loaded;
					// the footer text appears in every 1001 case.
					if (Database.SEARCH_LIST == null) {
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				// On failure the no_goods button is shown only if no page has loaded yet.
				if (Database.SEARCH_LIST == null) {
					no_goods.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void getSearchCurrentMallGoodsList(String id, String keyword,
											  String action, String message, ViewGroup viewgroup) {
		// The request body carries only mid, uid and the keyword as "wd".
		HashMap<String, String> bodyparams = new HashMap<String, String>();
		bodyparams.put("mid", Constant.MID);// MID
		bodyparams.put("uid", Constant.UID);
		bodyparams.put("wd", keyword);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("request", "SERCHUID");
		params.put("param", bodyparams);

		String requestInfo = JsonHelper.toJson(params);
		final GetCurrentMallSearchListTask getGoodsListTask = new GetCurrentMallSearchListTask(
				message, this, viewgroup, requestInfo);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);

				if (getGoodsListTask.code == 1000) {

					// Same create-or-notify pattern as the goods search, with the current-mall
					// adapter.
					if (currentMallGoodsAdapter == null) {
						currentMallGoodsAdapter = new CurrentMallProductListAdapter(
								CommonGoodsListActivity.this,
								Database.SEARCH_LIST, "SearchActivity");
						goods_listView.setAdapter(currentMallGoodsAdapter);
					} else {
						currentMallGoodsAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				} else if (getGoodsListTask.code == 1001) { // 没有更多数据
					has_goods = false;
					Toast.makeText(CommonGoodsListActivity.this,
							getResources().getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
					if (Database.SEARCH_LIST == null) {
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				if (Database.SEARCH_LIST == null) {
					no_goods.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 获取搜索店铺列表
	 */
	public void getSearchStoreList(String keyword, String action,
								   String message, ViewGroup viewgroup) {
		// Shop search sends the keyword under "name" with the SHOP request.
		HashMap<String, String> bodyparams = new HashMap<String, String>();
		bodyparams.put("mid", Constant.MID);// MID
		bodyparams.put("name", keyword);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("request", "SHOP");
		params.put("param", bodyparams);

		String requestInfo = JsonHelper.toJson(params);
		final GetSearchListTask getGoodsListTask = new GetSearchListTask(
				message, this, viewgroup, requestInfo);
		getGoodsListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);

				if (getGoodsListTask.code == 1000) {

					// Store results are bound through SearchStoreAdapter over the same shared
					// list.
					if (storeAdapter == null) {
						storeAdapter = new SearchStoreAdapter(
								CommonGoodsListActivity.this,
								Database.SEARCH_LIST);
						goods_listView.setAdapter(storeAdapter);
					} else {
						storeAdapter.notifyDataSetChanged();
						goods_listView.smoothScrollBy(90, 500);
					}
				} else if (getGoodsListTask.code == 1001) { // 没有更多数据
					has_goods = false;
					Toast.makeText(CommonGoodsListActivity.this,
							getResources().getString(R.string.no_more_data),
							Toast.LENGTH_SHORT).show();
					if (Database.SEARCH_LIST == null) {
						no_goods.setVisibility(View.VISIBLE);
					}
					noGoods.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed() {
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(CommonGoodsListActivity.this,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				if (Database.SEARCH_LIST == null) {
					no_goods.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 获取商品列表
	 * 
	 * @param from
	 * @param context
	 */
	public void getProductList(String from, final Context context,
							   String product_gid, String sliding_type, ViewGroup viewGroup,
							   boolean isrefresh, String product_id) {
		// Adds the stored longitude and latitude and the screen's keyword to the category request.
		HashMap<String, String> bodyparams = new HashMap<String, String>();
		bodyparams.put("mid", Constant.MID);// MID
		bodyparams.put("id", product_id);
		bodyparams.put("level", from);
		bodyparams.put("gid", product_gid);
		bodyparams.put("action", sliding_type);
		bodyparams.put("lng", Database.LONGITUDE);
		bodyparams.put("lat", Database.LATITUDE);
		bodyparams.put("wd", wd);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("request", "MTGOOD");
		params.put("param", bodyparams);
		String requestInfo = JsonHelper.toJson(params);

		final GetMallTypeProductListTask getMallTypeProductListTask = new GetMallTypeProductListTask(
				"", context, viewGroup, requestInfo, isrefresh);
		getMallTypeProductListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				task_start = false;
				loading_lay.setVisibility(View.GONE);
				if (getMallTypeProductListTask.code == 1000) {

					// A 1000 code with an empty or null product_list is treated the same as no
					// goods.
					if (Database.product_list != null
							&& Database.product_list.size() != 0) {

						// Leaves task_start true after a non-empty result, which the scroll
						// listener reads as a load in progress.
						task_start = true;
						noGoods.setVisibility(View.GONE);
						if (productListAdapter == null) {
							productListAdapter = new ProductListAdapter(
									CommonGoodsListActivity.this,
									Database.product_list, from);
							goods_listView.setAdapter(productListAdapter);
						} else {
							productListAdapter.notifyDataSetChanged();
						}
					} else {// 没有商品

						// Empty result: shows the footer's "no goods" text instead of a list.
						task_start = false;
						noGoods.setVisibility(View.VISIBLE);
					}

				} else if (getMallTypeProductListTask.code == 1001) {// 没有更多产品

					// No more products: task_start is cleared and the footer text shown.
					task_start = false;
					noGoods.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailed() {

				// Failure shows a toast through the passed context; unlike the other fetches, the
				// no_goods button is never shown here.
				task_start = false;
				loading_lay.setVisibility(View.GONE);
				Toast.makeText(context,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();

			}
		});
	}
}
