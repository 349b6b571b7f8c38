/*
 * Shows a paged list of goods, choosing the server request from the "FROM_LAY" intent extra:
 * category and home-page entries send an "MTGOOD" query, while the two store entries send a
 * "GLIST" query with type "2" (latest) or "1" (discounted). Responses are not returned to the
 * caller; the callbacks read the shared static Database.product_list instead. Pulling the header
 * down repeats the first-page request. Scrolling to the bottom requests the next page, using the
 * last item's "id" as the cursor and "DOWN" as the action. The flags getListStart and
 * has_ListStart gate that paging.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mx.talbetia.lord.network.task.orderTask.GetMallTypeProductListTask;
import com.mx.talbetia.lord.network.task.orderTask.GetStoreAllgoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;
import java.util.Map;

public class ProductListActivity extends BaseActivity implements View.OnClickListener{
	private View view_lay;
	private TextView the_title;
	private TextView title_name;
	private RelativeLayout left_return_btn;
	private RelativeLayout mall_category_search_lay;
	private ListView product_listview;
	private ProductListAdapter adapter;
	private NewPullToRefreshView product_PullToRefreshView;
	private View view_loading;
	private LinearLayout loading_lay;
	private TextView noGoods;
	/**
	 * Intent source key; every later branch (first load, refresh, paging) compares against the
	 * same four literals, so an unknown value loads nothing.
	 */
	private String from = null;
	private String product_id = null;
	private String product_name = null;
	/**
	 * Sent as the "level" request parameter; the home-page branch fixes it to "1".
	 */
	private String level = null;
	/**
	 * True while a bottom-of-list request is in flight, so repeated idle scroll events do not
	 * stack requests; both callbacks of both loaders clear it.
	 */
	private boolean getListStart = false;
	/**
	 * Turned false when the server answers with no goods (code 1001, or 1000 with an empty list),
	 * which stops further paging until a later success returns items.
	 */
	private boolean has_ListStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_lay);
		// Clears the shared list so the scroll listener, which requires it to be non-null, cannot
		// page from a previous screen's data before this screen's first response.
		Database.product_list = null;
		init();
		from = getIntent().getExtras().get("FROM_LAY").toString();
		if (from.equals("MallType")) {
			product_id = getIntent().getStringExtra("MallType_product_id");
			product_name = getIntent().getStringExtra("MallType_product_name");
			level = getIntent().getStringExtra("level");
			the_title.setText(product_name);
		}else if (from.equals("HOMESHOP")) {
			product_id = getIntent().getStringExtra("HomePage_product_id");
			product_name = getIntent().getStringExtra("HomePage_product_name");
			level = "1";
			the_title.setText(product_name);
		}
		if (from.equals("MallType") || from.equals("HOMESHOP")) {
			if (product_id != null && product_id.length()!=0) {
				// The first load passes an empty cursor and action with the layout root and
				// isrefresh false; the refresh listener below passes a null view and isrefresh
				// true.
				getProductList(level,ProductListActivity.this, "", "", (ViewGroup)view_lay, false, product_id);
			}
		}else if (from.equals("store_new_product")) {
			the_title.setText(getResources().getString(R.string.the_latest_goods));
			getStoreAllgoodsList(ProductListActivity.this, "0", "", "2", "store_GLIST", (ViewGroup)view_lay, false);
		}else if (from.equals("store_discount_product")) {
			the_title.setText(getResources().getString(R.string.preferential_goods));
			getStoreAllgoodsList(ProductListActivity.this, "0", "", "1", "store_GLIST", (ViewGroup)view_lay, false);
		}
		product_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				if(from.equals("MallType") || from.equals("HOMESHOP")) {
					if (product_id != null && product_id.length()!=0) {
						getProductList(level,ProductListActivity.this, "", "", null, true, product_id);
					}
				}else if (from.equals("store_new_product")) {
					the_title.setText(getResources().getString(R.string.the_latest_goods));
					getStoreAllgoodsList(ProductListActivity.this, "0", "", "2", "store_GLIST", null, true);
				}else if (from.equals("store_discount_product")) {
					the_title.setText(getResources().getString(R.string.preferential_goods));
					getStoreAllgoodsList(ProductListActivity.this, "0", "", "1", "store_GLIST", null, true);
				}
			}
		});
		// Added before any adapter exists, because setAdapter only runs later in a success
		// callback; older ListView versions require footers to be added before setAdapter.
		product_listview.addFooterView(view_loading);
		product_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE, and the count includes the footer. For example, 10
				// products plus the footer give a count of 11, so paging fires only when position
				// 10 (the footer) is visible.
				if(scrollState == 0 && view.getLastVisiblePosition() == (view.getCount()-1) && Database.product_list != null){
					// 达到列表底部的事件 
					if (has_ListStart) {
						if (!getListStart) {
							getListStart = true;
							loading_lay.setVisibility(View.VISIBLE);
							// Scrolls by 90 pixels over 500 ms so the loading footer that was just
							// shown comes into view.
							product_listview.smoothScrollBy(90, 500);
							// The next page is keyed on the last loaded item's "id". If the list
							// is empty or that id is missing or empty, no request is sent.
							if (Database.product_list.size() != 0 && Database.product_list.get(Database.product_list.size()-1) != null
									&&Database.product_list.get(Database.product_list.size()-1).size()!=0
									&&Database.product_list.get(Database.product_list.size()-1).get("id")!=null
									&&!Database.product_list.get(Database.product_list.size()-1).get("id").equals("")) {
								if(from.equals("MallType") || from.equals("HOMESHOP")) {
									if (product_id != null && product_id.length()!=0) {
										getProductList(level,ProductListActivity.this, Database.product_list.get(Database.product_list.size()-1).get("id").toString(), "DOWN", null, false, product_id);
									}
								}else if (from.equals("store_new_product")) {
									getStoreAllgoodsList(ProductListActivity.this, Database.product_list.get(Database.product_list.size()-1).get("id").toString(), "DOWN", "2", "store_GLIST", null, false);
								}else if (from.equals("store_discount_product")) {
									getStoreAllgoodsList(ProductListActivity.this, Database.product_list.get(Database.product_list.size()-1).get("id").toString(), "DOWN", "1", "store_GLIST", null, false);
								}
							}
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}


	private void init() {
		view_lay = findViewById(R.id.product_list_lay);
		left_return_btn = (RelativeLayout)findViewById(R.id.left_return_btn);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title = (TextView)findViewById(R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setVisibility(View.GONE);
		left_return_btn.setOnClickListener(this);
		mall_category_search_lay = (RelativeLayout)findViewById(R.id.mall_category_search_lay);
		product_listview = (ListView)findViewById(R.id.product_listview);
		product_PullToRefreshView = (NewPullToRefreshView)findViewById(R.id.product_PullToRefreshView);
		// Inflated with no parent so it can be attached as the list footer; the footer also holds
		// the loading row and the "no goods" label.
		view_loading = (View) getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView)view_loading.findViewById(R.id.noGoods);
		mall_category_search_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens search scoped to the current category: the product id, the level, and a
				// fixed "from" value of "D".
				ServiceDialog.ButtonClickZoomInAnimation(mall_category_search_lay,0.95f);
				Intent intent_search = new Intent();
				intent_search.setClass(ProductListActivity.this, SearchActivity.class);
				intent_search.putExtra("product_id", product_id);
				intent_search.putExtra("from", "D");
				intent_search.putExtra("level", level);
				startActivity(intent_search);
				
			}
		});
	}


	@Override
	public void onClick(View arg0) {
		ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
		finish();
	}

	/**
	 * The first parameter is named from but carries the level. Inside the callback below, from
	 * therefore resolves to this parameter, not the field, so the adapter receives the level
	 * value.
	 */
	public void getProductList(final String from,final Context context,final String product_gid,final String sliding_type,ViewGroup view,final boolean isrefresh,final String product_id){
		String result_str = null;
		Map<String, String> map_param = new HashMap<String, String>();
		map_param.put("mid", Constant.MID);
		map_param.put("id", product_id);
		map_param.put("level", from);
		map_param.put("gid", product_gid);
		map_param.put("action", sliding_type);
		map_param.put("lng",Database.LONGITUDE);
		map_param.put("lat",Database.LATITUDE);
		
		// The request is serialized as {"request":"MTGOOD","param":{mid, id, level, gid, action,
		// lng, lat}}. Here gid is the paging cursor and action is "" for a first page or "DOWN"
		// for the next page.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "MTGOOD");
		map.put("param", map_param);
		result_str = JsonHelper.toJson(map);
		final GetMallTypeProductListTask getMallTypeProductListTask = new GetMallTypeProductListTask("", context,view,result_str,isrefresh);
		getMallTypeProductListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Header refresh and footer loading are both ended on every response, whichever of
				// the two triggered the request.
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// Code 1000 is success. Code 1001 is treated as "no goods". Any other code leaves
				// the list and the paging flags unchanged.
				if (getMallTypeProductListTask.code == 1000) {
					if (Database.product_list != null && Database.product_list.size()!= 0) {
						has_ListStart = true;
						noGoods.setVisibility(View.GONE);
						// The adapter is created once over the shared list; later loads only
						// notify it of changes.
						if(adapter == null){
							adapter = new ProductListAdapter(ProductListActivity.this, Database.product_list,from);
							product_listview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}
				}else if (getMallTypeProductListTask.code == 1001) {
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailed() {
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// A failure leaves has_ListStart unchanged, so scrolling to the bottom again
				// retries the page.
				Toast.makeText(context, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Here product_id is the paging cursor, "0" for a first page. The task gets the request
	 * argument ("store_GLIST") separately from the JSON "request" value "GLIST".
	 */
	public void getStoreAllgoodsList(final Context context,final String product_id,final String sliding_type,final String type,final String request,ViewGroup view,final boolean isrefresh){
		String result_str = null;
		Map<String, String> map_param = new HashMap<String, String>();
		// Unlike the category query, this one sends the user id and no coordinates.
		map_param.put("uid", Constant.UID);
		map_param.put("mid", Constant.MID);
		map_param.put("id", product_id);
		map_param.put("type", type);
		map_param.put("action", sliding_type);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "GLIST");
		map.put("param", map_param);
		result_str = JsonHelper.toJson(map);
		final GetStoreAllgoodsListTask getStoreAllgoodsListTask = new GetStoreAllgoodsListTask("", context, view, request,result_str,isrefresh);
		getStoreAllgoodsListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				if (getStoreAllgoodsListTask.code == 1000) {
					if (Database.product_list != null && Database.product_list.size()!= 0) {
						has_ListStart = true;
						noGoods.setVisibility(View.GONE);
						if(adapter == null){
							// In this method from is the activity field, so the adapter gets the
							// source key, unlike getProductList, which passes the level.
							adapter = new ProductListAdapter(ProductListActivity.this, Database.product_list,from);
							product_listview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}
				}else if (getStoreAllgoodsListTask.code == 1001) {
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailed() {
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// Shows the same generic failure toast as the category loader, and the current
				// list stays on screen.
				Toast.makeText(context, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});
	}

}
