/*
 * Shows a paged list of goods fetched from an HTTP endpoint and lets the user re-sort it through
 * three header tabs: all goods, price in either direction, and sold. Each tab click, pull-down
 * refresh or scroll to the footer sets currentPage, loadDataType and getDataType, then calls
 * getVIPProductList. The callback of that method either replaces or appends to the shared static
 * list behind the adapter. A paged load that yields nothing or fails steps currentPage back, so
 * the same page is asked for again. init must run before any load, because the callbacks use the
 * footer views it inflates.
 */
package com.mx.talbetia.lord.ui.activity.integrations;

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
import com.mx.talbetia.lord.adapter.IntegrationProductListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.bean.IntegrationGoodsVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IntegrationProductListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImageView, searchImageView, allVipGoodsImageView, priceVipGoodsImageView;
	/**
	 * Static, so its contents outlive any one activity instance and are shared with every instance
	 * and subclass; the adapter holds this same list object, so changes reach the screen only
	 * after notifyDataSetChanged.
	 */
	protected static final ArrayList<IntegrationGoodsVo> VIPGoodsVoLists = new ArrayList<IntegrationGoodsVo>();
	private RelativeLayout titleSearchRelativeLayout, vipTitleRelativeLayout,getVipGoodsRelativeLayout;
	private TextView the_title, title_name,  allVipGoodsTextView, priceVipGoodsTextView, sellVipGoodsTextView,  noGoods;
	private NewPullToRefreshView product_PullToRefreshView;
	private ListView product_listview;
	private IntegrationProductListAdapter vipProductListAdapter;
	private View view_loading, view_lay;
	private String from = null, product_id = null, product_name = null, level=null;
	private LinearLayout  loading_lay;
	private boolean getListStart = false, has_ListStart = true;
	private RelativeLayout left_return_btn;
	/**
	 * getPriceDataType remembers the last price direction while another tab is active: 1 pairs
	 * with getDataType 2 and a down arrow, 2 pairs with getDataType 3 and an up arrow. It starts
	 * at 2, so the first price click sorts with type 3.
	 */
	private int getDataType = 1, getPriceDataType=2;// 1 is All goods; 2 is a positive sequence of prices; 3 is the reverse price sequence; 4 is
												// sold sequence
	private int currentPage = 1, loadDataType = 1;// 1 is to get new goods data;
													// 2 is to continue to
													// acquire new data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_product_list_lay);
		init();
		// The first page loads at once with the defaults: page 1, type 1, replace mode.
		getVIPProductList();

		product_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			// on the refresh data
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// Both values must be reset, or a refresh after scrolling would fetch a later page
				// and append it to the old list.
				currentPage = 1;
				loadDataType = 1;
				getVIPProductList();
			}
		});

		// The footer is added in init, before the adapter. The count includes the footer, so the
		// last position is the loading view.
		product_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// load the next page once scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					// The page moves forward before the request, and onSucceed and onFailed undo
					// this when nothing new arrives. Example: on page 2 the footer comes to rest
					// in view, the page becomes 3 and the mode becomes 2, so the results are
					// appended.
					currentPage += 1;
					loadDataType = 2;
					getVIPProductList();
				}
			}

			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

	}

	/**
	 * Binds the header, tab and list views and hides the search title bar in favour of the VIP
	 * title bar. It sets the initial tab look: all goods highlighted, price arrow pointing up.
	 * view_loading is inflated once and holds both the loading layout and the no-goods text that
	 * the load callbacks toggle.
	 */
	private void init() {
		titleSearchRelativeLayout = (RelativeLayout) findViewById(R.id.titleSearchRelativeLayout);
		titleSearchRelativeLayout.setVisibility(View.GONE);

		vipTitleRelativeLayout = (RelativeLayout) findViewById(R.id.vipTitleRelativeLayout);
		vipTitleRelativeLayout.setVisibility(View.VISIBLE);
		
		backImageView = (ImageView) findViewById(R.id.backImageView);
		ImageView titleImageView=(ImageView)findViewById(R.id.titleImageView);
		titleImageView.setImageResource(R.drawable.jifen_title_icon);
		ImageView vipZoneImageView=(ImageView)findViewById(R.id.vipZoneImageView);
		vipZoneImageView.setImageResource(R.drawable.jifen_zone_icon);
		backImageView.setOnClickListener(this);
		
		searchImageView = (ImageView) findViewById(R.id.searchImageView);
		searchImageView.setOnClickListener(this);
		LinearLayout  topLinearLayout = (LinearLayout) findViewById(R.id.topLinearLayout);
		topLinearLayout.setVisibility(View.VISIBLE);

		getVipGoodsRelativeLayout = (RelativeLayout) findViewById(R.id.getVipGoodsRelativeLayout);
		getVipGoodsRelativeLayout.setVisibility(View.VISIBLE);
		
		allVipGoodsTextView = (TextView) findViewById(R.id.allVipGoodsTextView);
		allVipGoodsTextView.setOnClickListener(this);
		priceVipGoodsTextView = (TextView) findViewById(R.id.priceVipGoodsTextView);
		allVipGoodsImageView= (ImageView) findViewById(R.id.allVipGoodsImageView);
		priceVipGoodsTextView.setOnClickListener(this);
		sellVipGoodsTextView = (TextView) findViewById(R.id.sellVipGoodsTextView);
		priceVipGoodsImageView= (ImageView) findViewById(R.id.priceVipGoodsImageView);
		sellVipGoodsTextView.setOnClickListener(this);
		
		product_listview = (ListView) findViewById(R.id.product_listview);
		product_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.product_PullToRefreshView);
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		// Must agree with the up arrow set on priceVipGoodsImageView below, since onClick reads
		// this value to choose the direction of the next price sort.
		getPriceDataType=2;
		allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
		priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
		allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
		vipProductListAdapter = new IntegrationProductListAdapter(this, VIPGoodsVoLists);
		// The footer must be added before the adapter is set on older platform versions.
		product_listview.addFooterView(view_loading);
		product_listview.setAdapter(vipProductListAdapter);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			ServiceDialog.ButtonClickZoomInAnimation(backImageView, 0.75f);
			finish();
			break;
		case R.id.searchImageView:
			
			startActivity(new Intent(this, IntegrationSearchProductListActivity.class));
			break;
		case R.id.allVipGoodsTextView:
			// Leaving the price tab greys its arrow but keeps its direction, so returning to the
			// price tab restores that direction.
			if(getDataType==2||getDataType==3){
			if(getPriceDataType==1){
				priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
			}else{
				priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
			}
			}
			allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
			getDataType = 1;
			allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
			priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			// A tab change reloads from scratch, starting again at page 1.
			currentPage = 1;
			loadDataType = 1;
			getVIPProductList();
			break;
		case R.id.priceVipGoodsTextView:
			allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
			sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			// Clicking price while it is active flips the direction; clicking it from another tab
			// restores the direction stored in getPriceDataType. Example: from all goods with
			// getPriceDataType 2, the last branch picks type 3 and the up arrow; a second click
			// then finds type 3 and switches to type 2.
			if (getDataType == 2) {
				priceVipGoodsImageView.setImageResource(R.drawable.up_yellow_arrow);
				getDataType = 3;
				getPriceDataType=2;
			} else if(getDataType == 3) {
				priceVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
				getDataType = 2;
				getPriceDataType=1;
			}
			else if(getPriceDataType==1){
				priceVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
				getDataType = 2;
				getPriceDataType=1;
			}
			else {
				priceVipGoodsImageView.setImageResource(R.drawable.up_yellow_arrow);
				getDataType = 3;
				getPriceDataType=2;
			}
			allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
			currentPage = 1;
			loadDataType = 1;
			getVIPProductList();
			break;
		case R.id.sellVipGoodsTextView:
			// Same arrow greying as the all-goods case, so the price direction survives a visit to
			// the sold tab.
			if(getDataType==2||getDataType==3){
			if(getPriceDataType==1){
				priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
			}else{
				priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
			}
			}
			allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
			allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
			getDataType = 4;
			currentPage = 1;
			loadDataType = 1;
			getVIPProductList();
			
			
			break;

		}

	}

	/**
	 * Sends one request for page currentPage, sorted by getDataType, with an empty keyword,
	 * wrapped as request and param JSON. Results arrive later in the TaskCallback, which reads
	 * loadDataType at that time, not when the request was made.
	 */
	public void getVIPProductList() {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("p", currentPage);
		map.put("type", getDataType);
		map.put("kw", ""); 
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "QMJIFENGLIST");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);

		// The task is final so the callback can read its code and result once it completes.
		final GetQiniuLiveMainTask getMallTypeProductListTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json, HttpURL.HTTP_JIFEN);
		getMallTypeProductListTask.execute(new TaskCallback() {

			public void onSucceed() {

				// Runs for every response code, including codes other than 1000 and 1001, which
				// otherwise leave the list and page untouched.
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);

				if (getMallTypeProductListTask.code == 1000) {
					if (getMallTypeProductListTask.result != null && !getMallTypeProductListTask.result.equals("")) {
						
						// Parses the result as a JSON array of goods. A null parse counts as an
						// empty page for paging, but in replace mode it leaves the list as it was.
						ArrayList<IntegrationGoodsVo> vipGoodsVoList = JsonUtils.getGson().fromJson(getMallTypeProductListTask.result, new TypeToken<ArrayList<IntegrationGoodsVo>>(){}.getType());
						if (vipGoodsVoList != null) {
							if (vipGoodsVoList.size() > 0) {
								// Replace mode clears first, so a refresh or tab change never
								// shows old rows ahead of the new ones.
								if (loadDataType == 1) {
									VIPGoodsVoLists.clear();
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								} else {
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								}
							} else {
								// An empty page in append mode means no more data, so the page
								// steps back and the next scroll asks for the same page again. In
								// replace mode the list is emptied, because the chosen sort
								// returned no goods.
								if (loadDataType == 2) {
									currentPage = currentPage - 1;
								} else {
									VIPGoodsVoLists.clear();
								}
							}
						} else {
							if (loadDataType == 2) {
								currentPage = currentPage - 1;
							}
						}

						vipProductListAdapter.notifyDataSetChanged();
						has_ListStart = true;
						// The no-goods text is hidden whenever a result string was present, even
						// if it held an empty array.
						noGoods.setVisibility(View.GONE);
					} else {
						// A blank result rolls a paged load back as above and shows the no-goods
						// text in the footer, leaving the list as it was.
						if (loadDataType == 2) {
							currentPage = currentPage - 1;
						}
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}

				} else if (getMallTypeProductListTask.code == 1001) {
					// Code 1001 shows the no-goods text without clearing the list, so in replace
					// mode the old rows stay visible above it.
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
					vipProductListAdapter.notifyDataSetChanged();
					if (loadDataType == 2) {
						currentPage = currentPage - 1;
					}

				}

			}

			// On failure a paged load rolls currentPage back, so the page it asked for is
			// requested again on the next scroll.
			public void onFailed() {
				
				if (loadDataType == 2) {
					currentPage = currentPage - 1;
				}
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// A failed replace-mode load keeps the current list and page; only this toast
				// reports it.
				Toast.makeText(IntegrationProductListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}

		});

	}

}
