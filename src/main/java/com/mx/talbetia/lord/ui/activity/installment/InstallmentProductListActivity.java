/*
 * Shows a paged list of installment products, fetched from the installment endpoint, under three
 * tab buttons; the price tab flips between an up-arrow and a down-arrow order each time it is
 * tapped. Pull-to-refresh and every tab tap reset to page 1 and replace the list. Scrolling to the
 * footer asks for the next page and appends it. Every path calls getVIPProductList, which sends
 * currentPage and getDataType. Its callback uses loadDataType to choose between replacing and
 * appending on VIPGoodsVoLists, which the adapter displays, and steps currentPage back when a
 * next-page answer brings nothing new.
 */
package com.mx.talbetia.lord.ui.activity.installment;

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
import com.mx.talbetia.lord.adapter.InstallmentProductListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.bean.VIPGoodsVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InstallmentProductListActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout left_return_btn,titleSearchRelativeLayout,vipTitleRelativeLayout;
	private ImageView backImageView,searchImageView;
	private TextView the_title,title_name,allVipGoodsTextView,priceVipGoodsTextView,sellVipGoodsTextView,noGoods;
	private NewPullToRefreshView product_PullToRefreshView;
	private ListView product_listview;
	private InstallmentProductListAdapter vipProductListAdapter;
	private View view_loading,view_lay;
	private LinearLayout loading_lay;

	private String from = null,product_id = null,product_name = null,level = null;
	private boolean getListStart = false,has_ListStart = true;
	/**
	 * getDataType is sent as "type": 1 for the first tab, 2 or 3 for the price tab (down or up
	 * arrow), 4 for the third tab. getPriceDataType remembers the last price arrow (1 pairs with
	 * type 2, 2 with type 3). currentPage is the 1-based "p" value. loadDataType 1 replaces the
	 * list and 2 appends to it.
	 */
	private int getDataType = 1,getPriceDataType = 2,currentPage = 1,loadDataType = 1;
	private ImageView allVipGoodsImageView,priceVipGoodsImageView;
	private RelativeLayout getVipGoodsRelativeLayout;

	/**
	 * Being static, the list belongs to the class rather than to one screen, so every instance of
	 * this activity and its adapter share the same items until a replace-mode load clears them.
	 */
	protected static final ArrayList<VIPGoodsVo> VIPGoodsVoLists = new ArrayList<VIPGoodsVo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_product_list_lay);
		init();
		// The first load uses the field defaults: page 1, type 1, replace mode.
		getVIPProductList();

		product_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// A refresh always reloads page 1 in replace mode, whatever page the scroll had
				// reached.
				currentPage = 1;
				loadDataType = 1;
				getVIPProductList();
			}
		});

		// The footer holds the loading row and the no-goods text, and it counts in getCount(). So
		// the "last position" checked below is the footer itself.
		product_listview.addFooterView(view_loading);
		product_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading fires only when scrolling stops with the footer in view. For example,
				// with 10 products plus the footer, getCount() is 11 and position 10 must be the
				// last visible one; currentPage then goes from 1 to 2 in append mode.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					currentPage++;
					loadDataType = 2;
					getVIPProductList();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void init(){
		titleSearchRelativeLayout = (RelativeLayout) findViewById(R.id.titleSearchRelativeLayout);
		titleSearchRelativeLayout.setVisibility(View.GONE);
		vipTitleRelativeLayout = (RelativeLayout) findViewById(R.id.vipTitleRelativeLayout);
		vipTitleRelativeLayout.setVisibility(View.VISIBLE);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(InstallmentProductListActivity.this);
		searchImageView = (ImageView) findViewById(R.id.searchImageView);
		searchImageView.setOnClickListener(InstallmentProductListActivity.this);
		getVipGoodsRelativeLayout = (RelativeLayout) findViewById(R.id.getVipGoodsRelativeLayout);
		getVipGoodsRelativeLayout.setVisibility(View.VISIBLE);
		allVipGoodsTextView = (TextView) findViewById(R.id.allVipGoodsTextView);
		allVipGoodsTextView.setOnClickListener(InstallmentProductListActivity.this);
		priceVipGoodsTextView = (TextView) findViewById(R.id.priceVipGoodsTextView);
		allVipGoodsImageView = (ImageView) findViewById(R.id.allVipGoodsImageView);
		priceVipGoodsTextView.setOnClickListener(InstallmentProductListActivity.this);
		sellVipGoodsTextView = (TextView) findViewById(R.id.sellVipGoodsTextView);
		priceVipGoodsImageView = (ImageView) findViewById(R.id.priceVipGoodsImageView);
		sellVipGoodsTextView.setOnClickListener(InstallmentProductListActivity.this);
		product_listview = (ListView) findViewById(R.id.product_listview);
		product_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.product_PullToRefreshView);
		// Inflated without a parent; loading_lay and noGoods are looked up inside this footer
		// view, not in the activity layout.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay,null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);

		// Start state: the first tab is highlighted and the price arrow shows "up" in its grey
		// form, matching getPriceDataType 2, which makes the first price tap request type 3.
		getPriceDataType = 2;
		allVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
		priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
		allVipGoodsTextView.setTextColor(getResources().getColor(R.color.installment_text_black));
		// The adapter is given the shared static list itself. Later clear/addAll calls followed by
		// notifyDataSetChanged() are what refresh the rows.
		vipProductListAdapter = new InstallmentProductListAdapter(this,VIPGoodsVoLists);
		product_listview.setAdapter(vipProductListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.backImageView:
				ServiceDialog.ButtonClickZoomInAnimation(backImageView, 0.75F);
				finish();
				break;
			case R.id.searchImageView:
				Intent searchProductListIntent = new Intent(InstallmentProductListActivity.this,InstallmentSearchProductListActivity.class);
				startActivity(searchProductListIntent);
				break;
			case R.id.allVipGoodsTextView:
				// When leaving the price tab, its arrow keeps its direction but switches to the
				// non-black icon to show the tab is inactive.
				if(getDataType == 2 || getDataType == 3){
					if(getPriceDataType == 1){
						priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
					}else{
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
					}
				}
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
				getDataType = 1;
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.installment_text_black));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				// A tab switch restarts at page 1, here and on the other tabs, and replaces the
				// list with that first page.
				currentPage = 1;
				loadDataType = 1;
				getVIPProductList();
				break;
			case R.id.priceVipGoodsTextView:
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.installment_text_black));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				// Repeated taps on the active price tab flip the order: type 2 (down arrow)
				// becomes 3 (up arrow), and 3 becomes 2. getPriceDataType is kept in step for the
				// next time the tab is entered.
				if(getDataType == 2){
					priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_black);
					getDataType = 3;
					getPriceDataType = 2;
				}else if(getDataType == 3){
					priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
					getDataType = 2;
					getPriceDataType = 1;
				}else{
					// Coming from another tab, the last price direction is restored instead of
					// flipped. After init this gives type 3 with an up arrow, because
					// getPriceDataType starts at 2.
					if(getPriceDataType == 1){
						priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
						getDataType = 2;
						getPriceDataType = 1;
					}else{
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_black);
						getDataType = 3;
						getPriceDataType = 2;
					}
				}
				// The first tab's arrow is greyed on both the price and the third tab. Only the
				// first tab's handler sets it black.
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
				currentPage = 1;
				loadDataType = 1;
				getVIPProductList();
				break;
			case R.id.sellVipGoodsTextView:
				if(getDataType == 2 || getDataType == 3){
					if(getPriceDataType == 1){
						priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
					}else{
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
					}
				}
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.installment_text_black));
				// The third tab has no direction toggle; it always sends type 4.
				getDataType = 4;
				currentPage = 1;
				loadDataType = 1;
				getVIPProductList();
				break;
			default:
				break;
		}
	}

	public void getVIPProductList(){
		// Request body is {"request":"FENQIGLIST","param":{"mid","p","type","kw"}}, serialized by
		// JsonHelper. Because the map is rebuilt on every call, it carries the page and type
		// current at call time.
		HashMap<String, Object> param_map = new HashMap<String, Object>();
		param_map.put("mid",Constant.MID);
		param_map.put("p",currentPage);
		param_map.put("type",getDataType);
		// The keyword is sent empty on this screen.
		param_map.put("kw","");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request","FENQIGLIST");
		map.put("param",param_map);
		final String postBody = JsonHelper.toJson(map);

		final GetQiniuLiveMainTask getMallTypeProductListTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, InstallmentProductListActivity.this, postBody,HttpURL.HTTP_INSTALLMENT);
		getMallTypeProductListTask.execute(new TaskCallback[] { new TaskCallback() {
			public void onSucceed() {
				// The refresh spinner and loading row are closed on every answer, before the code
				// is checked, so they never stay open on an unexpected code.
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// Only codes 1000 and 1001 change the list or the no-goods text. Any other code
				// leaves both as they were.
				if(getMallTypeProductListTask.code == 1000) {
					if (getMallTypeProductListTask.result != null && !getMallTypeProductListTask.result.equals("")) {
						// The result string is parsed by Gson as a JSON array of VIPGoodsVo.
						ArrayList<VIPGoodsVo> vipGoodsVoList = JsonUtils.getGson().fromJson(getMallTypeProductListTask.result, new TypeToken<ArrayList<VIPGoodsVo>>() {
						}.getType());
						if (vipGoodsVoList != null) {
							if (vipGoodsVoList.size() > 0) {
								// Replace mode clears before adding, so a refresh or tab switch
								// never shows items from the previous order or type.
								if (loadDataType == 1) {
									VIPGoodsVoLists.clear();
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								} else {
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								}
							}else{
								// An empty page in append mode means there is no further page, so
								// currentPage goes back. For example, a scroll from page 3 asks
								// for 4, and on [] it returns to 3. In replace mode the list is
								// emptied instead.
								if(loadDataType == 2)
									currentPage--;
								else
									VIPGoodsVoLists.clear();
							}
						}else{
							// Gson gave null for the body, so the list is left untouched and only
							// the page counter is rolled back.
							if(loadDataType == 2)
								currentPage--;
						}
						// Reached for every non-empty result string, including empty arrays, so
						// the rows and the hidden no-goods text always match the list just
						// updated.
						vipProductListAdapter.notifyDataSetChanged();
						has_ListStart = true;
						noGoods.setVisibility(View.GONE);
					}else{
						// Unlike an empty array, an empty result string leaves the list as it was
						// and shows the no-goods text under it.
						if(loadDataType == 2)
							currentPage--;
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}
				}else if(getMallTypeProductListTask.code == 1001){
					// Code 1001 shows the no-goods text without touching the list, and also rolls
					// a next-page request back.
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
					vipProductListAdapter.notifyDataSetChanged();
					if(loadDataType == 2)
						currentPage--;
				}
			}
			// A failed next-page load steps currentPage back, so the following scroll asks for
			// the same page again.
			public void onFailed() {
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				if(loadDataType == 2)
					currentPage--;
				// The toast is shown in both modes, but only append mode changes the page counter.
				Toast.makeText(InstallmentProductListActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		} });
	}
}
