/*
 * Shows a paged list of VIP goods that the user can sort by all, price (either direction) or
 * sales, with pull-to-refresh and load-more on scroll. Each tap on a sort tab or a refresh resets
 * to page one and replaces the list, while scrolling to the footer asks for the next page and
 * appends to it. getVIPProductList builds a JSON request from the current page and sort type and
 * runs it on a background task. Its callbacks update the shared static goods list that the adapter
 * shows, and undo a page step when a load-more returns nothing or fails.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.adapter.VIPProductListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.bean.VIPGoodsVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VIPProductListActivity extends BaseActivity implements View.OnClickListener {

	// 标题栏搜索框
	private RelativeLayout titleSearchRelativeLayout;
	// 标题栏
	private RelativeLayout vipTitleRelativeLayout;
	// 返回按钮
	private ImageView backImageView;
	// 搜索按钮
	private ImageView searchImageView;
	// vip商品顶部布局
	private RelativeLayout getVipGoodsRelativeLayout;
	// vip商品全部
	private TextView allVipGoodsTextView;
	private ImageView allVipGoodsImageView;
	// vip商品价格
	private TextView priceVipGoodsTextView;
	private ImageView priceVipGoodsImageView;
	// vip商品销量
	private TextView sellVipGoodsTextView;
	// 内容显示区域
	private ListView product_listview;
	// 刷新自定义控件
	private NewPullToRefreshView product_PullToRefreshView;

	private VIPProductListAdapter vipProductListAdapter;

	private String from = null;
	private String product_id = null;
	private String product_name = null;

	/**
	 * Being static, this list is shared by every instance of the activity and keeps its items
	 * after one finishes, until a later page-one load clears or replaces it; the adapter reads it
	 * directly.
	 */
	protected static final ArrayList<VIPGoodsVo> VIPGoodsVoLists = new ArrayList<VIPGoodsVo>();
	private String level = null;
	private boolean getListStart = false;
	private boolean has_ListStart = true;
	/**
	 * Sort type sent as "type": 1 for all, 2 or 3 for the two price directions, 4 for sales.
	 */
	private int getDataType = 1;
	/**
	 * Remembers the price direction while another tab is selected: 1 goes with type 2 and 2 goes
	 * with type 3, so reselecting price restores the last direction.
	 */
	private int getPriceDataType = 2;
	private View view_loading;
	private LinearLayout loading_lay;
	/**
	 * Page number sent as "p"; a load-more that brings nothing steps it back.
	 */
	private int currentPage = 1;
	/**
	 * 1 means the next response replaces the list (first load, refresh, tab change); 2 means it is
	 * appended (scroll to the end).
	 */
	private int loadDataType = 1;
	private TextView noGoods;

	private TextView the_title;
	private TextView title_name;
	private View view_lay;
	private RelativeLayout left_return_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_product_list_lay);

		init();

		// The first load asks for page 1 of type 1, matching the "all" tab that init highlights.
		getVIPProductList();

		product_PullToRefreshView
				.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(
							NewPullToRefreshView product_PullToRefreshView) {
						currentPage = 1;
						loadDataType = 1;
						getVIPProductList();
					}
				});

		product_listview.addFooterView(view_loading);

		product_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The loading footer counts as the last row, so with 10 goods getCount() is 11 and
				// the condition holds once row 10, the footer, is visible after scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					currentPage++;
					loadDataType = 2;
					getVIPProductList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	private void init() {

		// 搜索布局
		titleSearchRelativeLayout = (RelativeLayout) findViewById(R.id.titleSearchRelativeLayout);
		titleSearchRelativeLayout.setVisibility(View.GONE);
		// 标题栏
		vipTitleRelativeLayout = (RelativeLayout) findViewById(R.id.vipTitleRelativeLayout);
		vipTitleRelativeLayout.setVisibility(View.VISIBLE);
		// 返回按钮
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(this);
		// 搜索按钮
		searchImageView = (ImageView) findViewById(R.id.searchImageView);
		searchImageView.setOnClickListener(this);

		// vip商品顶部布局
		LinearLayout topLinearLayout = (LinearLayout) findViewById(R.id.topLinearLayout);
		topLinearLayout.setVisibility(View.VISIBLE);
		getVipGoodsRelativeLayout = (RelativeLayout) findViewById(R.id.getVipGoodsRelativeLayout);
		getVipGoodsRelativeLayout.setVisibility(View.VISIBLE);
		// 全部
		allVipGoodsTextView = (TextView) findViewById(R.id.allVipGoodsTextView);
		allVipGoodsTextView.setOnClickListener(this);
		priceVipGoodsTextView = (TextView) findViewById(R.id.priceVipGoodsTextView);
		allVipGoodsImageView = (ImageView) findViewById(R.id.allVipGoodsImageView);
		// 价格
		priceVipGoodsTextView.setOnClickListener(this);
		sellVipGoodsTextView = (TextView) findViewById(R.id.sellVipGoodsTextView);
		priceVipGoodsImageView = (ImageView) findViewById(R.id.priceVipGoodsImageView);
		// 销量
		sellVipGoodsTextView.setOnClickListener(this);

		// 内容显示区域
		product_listview = (ListView) findViewById(R.id.product_listview);
		// 刷新自定义控件
		product_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.product_PullToRefreshView);

		// This view becomes the list footer; its spinner is hidden when a request ends, and its
		// label is shown when no goods come back.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading
				.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

		// 默认选中“全部”
		getPriceDataType = 2;
		// Defaults to direction 2, so the first tap on price selects type 3 with the up arrow.
		allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
		priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
		allVipGoodsTextView.setTextColor(getResources().getColor(
				R.color.vip_text_yellow));

		vipProductListAdapter = new VIPProductListAdapter(this, VIPGoodsVoLists);
		product_listview.setAdapter(vipProductListAdapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回按钮
		case R.id.backImageView:
			ServiceDialog.ButtonClickZoomInAnimation(backImageView, 0.75f);
			finish();
			break;
		// 搜索按钮
		case R.id.searchImageView:
			startActivity(new Intent(this, VIPSearchProductListActivity.class));
			break;
		// 全部
		case R.id.allVipGoodsTextView:

			// Leaving the price tab keeps its arrow pointing the remembered way but in the plain
			// icon instead of the yellow one.
			if (getDataType == 2 || getDataType == 3) {
				if (getPriceDataType == 1) {
					priceVipGoodsImageView
							.setImageResource(R.drawable.down_arrow_icon);
				} else {
					priceVipGoodsImageView
							.setImageResource(R.drawable.up_arrow_icon);
				}
			}

			allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
			getDataType = 1;
			allVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.vip_text_yellow));
			priceVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.white));
			sellVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.white));
			currentPage = 1;
			loadDataType = 1;
			getVIPProductList();
			break;
		// 价格
		case R.id.priceVipGoodsTextView:
			allVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.white));
			priceVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.vip_text_yellow));
			sellVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.white));

			// Trace from the start: type 1 with direction 2 takes the last branch and gives type 3
			// with the up arrow; a second tap gives type 2 with the down arrow; tapping "all" then
			// price again gives type 2 once more.
			if (getDataType == 2) {
				priceVipGoodsImageView
						.setImageResource(R.drawable.up_yellow_arrow);
				getDataType = 3;
				getPriceDataType = 2;

			} else if (getDataType == 3) {
				priceVipGoodsImageView
						.setImageResource(R.drawable.down_yellow_arrow);
				getDataType = 2;
				getPriceDataType = 1;

			} else {

				// 未选中价格时，沿用上次的价格排序方向
				if (getPriceDataType == 1) {
					priceVipGoodsImageView
							.setImageResource(R.drawable.down_yellow_arrow);
					getDataType = 2;
					getPriceDataType = 1;

				} else {
					priceVipGoodsImageView
							.setImageResource(R.drawable.up_yellow_arrow);
					getDataType = 3;
					getPriceDataType = 2;
				}
			}
			allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);

			currentPage = 1;
			loadDataType = 1;
			getVIPProductList();

			break;
		// 销量
		case R.id.sellVipGoodsTextView:

			// Same un-highlighting of the price arrow as for the "all" tab.
			if (getDataType == 2 || getDataType == 3) {
				if (getPriceDataType == 1) {
					priceVipGoodsImageView
							.setImageResource(R.drawable.down_arrow_icon);
				} else {
					priceVipGoodsImageView
							.setImageResource(R.drawable.up_arrow_icon);
				}
			}

			allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);

			allVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.white));
			priceVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.white));
			sellVipGoodsTextView.setTextColor(getResources().getColor(
					R.color.vip_text_yellow));

			// Sales has no direction, so getPriceDataType is left as it was for a later price tap.
			getDataType = 4;
			currentPage = 1;
			loadDataType = 1;
			getVIPProductList();
			break;
		}
	}

	/**
	 * VIP接口---商品列表
	 */
	public void getVIPProductList() {

		// The keyword is always empty here, so the request lists goods instead of searching.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("p", currentPage);
		map.put("type", getDataType);
		map.put("kw", "");

		// The server call is named by "request", with the parameters nested under "param".
		final HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "VIPGLIST");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		// The task is declared final so both callbacks can read its code and result after it
		// finishes.
		final GetQiniuLiveMainTask getMallTypeProductListTask = new GetQiniuLiveMainTask(
				Database.SHOW_PROGRESS_BAR, VIPProductListActivity.this, json,
				HttpURL.HTTP_VIP);
		getMallTypeProductListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Both callbacks first end the pull-to-refresh animation and hide the footer
				// spinner, whatever the response.
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);

				// Code 1000 is the only response that touches the list; any other code besides
				// 1001 leaves the list and empty-state label as they were, and steps a paging
				// request's page counter back.
				if (getMallTypeProductListTask.code == 1000) {
					if (getMallTypeProductListTask.result != null
							&& !getMallTypeProductListTask.result.equals("")) {

						// The result string is parsed as a JSON array of goods; a JSON null yields
						// a null list, handled below.
						ArrayList<VIPGoodsVo> vipGoodsVoList = JsonUtils
								.getGson()
								.fromJson(
										getMallTypeProductListTask.result,
										new TypeToken<ArrayList<VIPGoodsVo>>() {
										}.getType());

						if (vipGoodsVoList != null) {

							if (vipGoodsVoList.size() > 0) {
								// A page-one load replaces all items, and a load-more appends to
								// the end.
								if (loadDataType == 1) {
									VIPGoodsVoLists.clear();
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								} else {
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								}
							} else {

								// An empty page during load-more means no more goods: page 4
								// requested becomes 3 again, so the next scroll asks for page 4
								// once more. An empty page-one load empties the list.
								if (loadDataType == 2) {
									currentPage--;
								} else {
									VIPGoodsVoLists.clear();
								}
							}
						} else {
							if (loadDataType == 2) {
								currentPage--;
							}
						}

						// Runs after every parsed 1000 response, even when the list is unchanged,
						// and hides the "no goods" label.
						vipProductListAdapter.notifyDataSetChanged();
						has_ListStart = true;
						noGoods.setVisibility(View.GONE);

					} else {

						// A 1000 code with an empty body keeps the current items but shows the "no
						// goods" label.
						if (loadDataType == 2) {
							currentPage--;
						}
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}

				} else if (getMallTypeProductListTask.code == 1001) {
					// Code 1001 shows the "no goods" label without clearing the items already
					// loaded.
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
					vipProductListAdapter.notifyDataSetChanged();

					if (loadDataType == 2) {
						currentPage--;
					}
				} else if (loadDataType == 2) {
					currentPage--;
				}
			}

			@Override
			public void onFailed() {
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);

				// A failed request shows a toast but keeps the current list; a paging request's
				// page counter is stepped back.
				if (loadDataType == 2) {
					currentPage--;
				}
				Toast.makeText(VIPProductListActivity.this,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();

			}
		});
	}

}
