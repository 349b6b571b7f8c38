/*
 * Shows a list of goods matching a typed keyword, fetched page by page from a remote JSON
 * endpoint, with three tabs that change the sort type sent to the server. The search key, the
 * search button, pull-down refresh, the tabs and scrolling to the footer each set currentPage,
 * getDataType and loadDataType and then call getVIPProductList. Its callback replaces or extends
 * the shared static goods list depending on loadDataType, and steps currentPage back when a
 * next-page request brings nothing. getVipGoodsRelativeLayout is hidden until a response parses
 * into a list, and the footer's noGoods text appears when the server returns a blank result.
 */
package com.mx.talbetia.lord.ui.activity.integrations;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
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
import com.mx.talbetia.lord.common.util.ToastUtils;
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

/**
 * Implements OnClickListener itself, so every view that init registers with
 * setOnClickListener(this) is handled by the single onClick switch.
 */
public class IntegrationSearchProductListActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Backing list given to the adapter in init; the adapter is notified after most changes to it.
	 * Being static, it is one list shared by every instance of this class and its subclasses, and
	 * it keeps its items after the activity finishes until a search, clear or page-1 reload
	 * empties or replaces it.
	 */
	protected static final ArrayList<IntegrationGoodsVo> VIPGoodsVoLists = new ArrayList<IntegrationGoodsVo>();
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	private RelativeLayout vipTitleRelativeLayout;
	private RelativeLayout titleSearchRelativeLayout;
	private ImageView backImageView;
	private ImageView searchBackImageView;
	private ImageView searchImageView;
	private EditText search_edit;
	/**
	 * Last text read from search_edit. The tab handlers send this stored value without reading the
	 * box again, so a tab tap searches the previous keyword even if the box has since been edited.
	 */
	protected String keyWord;
	private TextView search_btn;
	private RelativeLayout getVipGoodsRelativeLayout;
	private TextView allVipGoodsTextView;
	private ImageView allVipGoodsImageView;
	private TextView priceVipGoodsTextView;
	private ImageView priceVipGoodsImageView;
	private TextView sellVipGoodsTextView;
	private ListView product_listview;
	private NewPullToRefreshView product_PullToRefreshView;
	private View view_loading;
	private String from = null;
	private String product_id = null;
	private String product_name = null;
	private String level = null;
	private LinearLayout loading_lay;
	private TextView noGoods;
	private boolean getListStart = false;
	private boolean has_ListStart = true;
	private IntegrationProductListAdapter vipProductListAdapter;
	private int getDataType =1;  //1所有商品 2价格降序 3 价格升序  4 销量
	/**
	 * Remembers the last price direction so that coming back to the price tab from another tab
	 * restores it instead of flipping it; it pairs with getDataType as 1 with 2 and 2 with 3.
	 */
	private int getPriceDataType = 2;  //1 降序  2 升序
	/**
	 * Page number sent as "p", starting at 1. Load-more raises it before the request, and the
	 * callback lowers it again when that page comes back empty or fails, so the next scroll asks
	 * for the same page.
	 */
	private int currentPage = 1;
	private int loadDataType = 1;  //1 刷新   2加载更多
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_product_list_lay);
		init();
		// Pull-down reloads page 1 in replace mode for the text now in the box; with an empty box
		// the header still has to be closed, or its spinner would stay visible.
		product_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(NewPullToRefreshView view) {
						keyWord = search_edit.getText().toString();
						 if (keyWord!=null &&!keyWord.equals("")) {
							 currentPage =1;
							 loadDataType =1;
							 getVIPProductList();
						 }else{
							 product_PullToRefreshView.onHeaderRefreshComplete();
							 ToastUtils.showToast(IntegrationSearchProductListActivity.this, getResources().getString(R.string.enter_news_keyword));
						 }
					}
				});

		product_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checking only at SCROLL_STATE_IDLE gives one request each time scrolling stops
				// at the bottom rather than one per scroll frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount()- 1) {
						// The count includes the loading footer added in init, so this fires when
						// the footer row is the last visible one. An empty keyword skips paging
						// without a message.
						keyWord = search_edit.getText().toString();
						if (keyWord!=null &&!keyWord.equals("")) {
							// Worked example: with page 1 shown, stopping at the bottom sets
							// currentPage to 2 and loadDataType to 2, so the callback appends; if
							// page 2 comes back empty, the callback sets currentPage back to 1.
							currentPage =currentPage+1;
							loadDataType =2;
							getVIPProductList();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	private void init(){
		// The plain title bar is hidden and the search title bar shown; getVipGoodsRelativeLayout
		// is also hidden here until a response parses into a list.
		vipTitleRelativeLayout = (RelativeLayout) findViewById(R.id.vipTitleRelativeLayout);
		vipTitleRelativeLayout.setVisibility(View.GONE);
		titleSearchRelativeLayout = (RelativeLayout) findViewById(R.id.titleSearchRelativeLayout);
		titleSearchRelativeLayout.setVisibility(View.VISIBLE);
		ImageView titleImageView = (ImageView) findViewById(R.id.titleImageView);
		titleImageView.setImageResource(R.drawable.jifen_title_icon);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(this);
		searchBackImageView = (ImageView) findViewById(R.id.searchBackImageView);
		searchBackImageView.setOnClickListener(this);
		searchImageView = (ImageView) findViewById(R.id.searchImageView);
		searchImageView.setVisibility(View.GONE);
		search_edit = (EditText)this.findViewById(R.id.search_edit);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action is handled, and returning false in every case
			// leaves the editor's default handling of the action in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				keyWord = search_edit.getText().toString();
				 // Same reset as the search button in onClick: the "all" tab is highlighted, the
				 // remembered price direction goes back to 2, the list is emptied and page 1 is
				 // requested.
				 if (keyWord!=null &&!keyWord.equals("")) {
				getDataType =1;
				VIPGoodsVoLists.clear();
				vipProductListAdapter.notifyDataSetChanged();
				getPriceDataType =2;
				allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
				priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				currentPage =1;
				getVIPProductList();
				 }else{
                     ToastUtils.showToast(IntegrationSearchProductListActivity.this, getResources().getString(R.string.enter_news_keyword));
				 }
			}
			return false;
			}
	 });
		ImageView clean_word = (ImageView)this.findViewById(R.id.clean_word);
		clean_word.setOnClickListener(this);
		search_btn = (TextView)this.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		
		getVipGoodsRelativeLayout = (RelativeLayout) findViewById(R.id.getVipGoodsRelativeLayout);
		getVipGoodsRelativeLayout.setVisibility(View.GONE);
		allVipGoodsTextView = (TextView) findViewById(R.id.allVipGoodsTextView);
		allVipGoodsTextView.setOnClickListener(this);
		priceVipGoodsTextView = (TextView) findViewById(R.id.priceVipGoodsTextView);
		allVipGoodsImageView = (ImageView) findViewById(R.id.allVipGoodsImageView);
		priceVipGoodsTextView.setOnClickListener(this);
		sellVipGoodsTextView = (TextView) findViewById(R.id.sellVipGoodsTextView);
		priceVipGoodsImageView = (ImageView) findViewById(R.id.priceVipGoodsImageView);
		sellVipGoodsTextView.setOnClickListener(this);
		
		product_listview = (ListView)this.findViewById(R.id.product_listview);
		product_PullToRefreshView=(NewPullToRefreshView)this.findViewById(R.id.product_PullToRefreshView);
		// Footer row that holds the loading spinner and the noGoods text; loading_lay starts
		// hidden and the request callback toggles noGoods.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null); 
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		loading_lay.setVisibility(View.GONE);
		
		// Initial tab state matches what each new search resets to: "all" highlighted and the
		// price arrow pointing up for the remembered direction 2.
		getPriceDataType = 2;
		allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
		priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
		allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
		priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
		vipProductListAdapter = new IntegrationProductListAdapter(this, VIPGoodsVoLists);
		// The footer must be added before the adapter is set on older platform versions.
		product_listview.addFooterView(view_loading);
		product_listview.setAdapter(vipProductListAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
				// Both back icons play the button animation with factor 0.75f and then finish the
				// activity.
				ServiceDialog.ButtonClickZoomInAnimation(backImageView,0.75f);
			 finish();
			break;
			
			case R.id.searchBackImageView:
					ServiceDialog.ButtonClickZoomInAnimation(searchBackImageView,0.75f);
				 finish();
				break;
			case R.id.search_btn:
				 keyWord = search_edit.getText().toString();
				 if (keyWord!=null &&!keyWord.equals("")) {
					getDataType =1;
					VIPGoodsVoLists.clear();
					vipProductListAdapter.notifyDataSetChanged();
					getPriceDataType =2;
					allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
					priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
					allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
					priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
					currentPage =1;
					getVIPProductList();
					 }else{
                         ToastUtils.showToast(IntegrationSearchProductListActivity.this, getResources().getString(R.string.enter_news_keyword));
					 }
				break;
			case R.id.clean_word:
				// Clearing the box resets state locally without a request: the list is emptied,
				// the tab bar hidden, and page 1 and the "all" tab restored. keyWord keeps its old
				// value until the next search reads the box.
				search_edit.setText("");
				getDataType =1;
				getVipGoodsRelativeLayout.setVisibility(View.GONE);
				VIPGoodsVoLists.clear();
				vipProductListAdapter.notifyDataSetChanged();
				getPriceDataType =2;
				currentPage =1;
				allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
				priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
			   break;
			case R.id.allVipGoodsTextView:
				// Leaving the price tab switches its arrow back to the plain icon while keeping
				// the remembered direction; the sales tab below does the same.
				if (getDataType==2||getDataType==3) {
					if (getPriceDataType == 1) {
						priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
					}else {
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
					}
				}
				allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
				getDataType =1;
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				currentPage =1;
				loadDataType =1;
				getVIPProductList();
				break;
			case R.id.priceVipGoodsTextView:
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				// While price is already active, a tap flips between type 3 and type 2; coming
				// from another tab, it restores getPriceDataType. Example from a fresh search:
				// getPriceDataType is 2, so the first tap gives type 3 with an up arrow. A second
				// tap gives type 2 with a down arrow and getPriceDataType 1. Tapping sales and
				// then price again returns to type 2.
				if (getDataType == 2) {
					priceVipGoodsImageView.setImageResource(R.drawable.up_yellow_arrow);
					getDataType =3;
					getPriceDataType = 2;
				}else if(getDataType==3) {
					priceVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
					getDataType =2;
					getPriceDataType = 1;
				} else {
					if (getPriceDataType == 1) {
						priceVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);
						getDataType =2;
						getPriceDataType = 1;
					}else {
						priceVipGoodsImageView.setImageResource(R.drawable.up_yellow_arrow);
						getDataType =3;
						getPriceDataType = 2;
					}
				}
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
				currentPage =1;
				loadDataType =1;
				getVIPProductList();
				break;
			case R.id.sellVipGoodsTextView:
				if (getDataType==2||getDataType==3) {
					if (getPriceDataType == 1) {
						priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
					}else {
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
					}
				}
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
				// Sales sort has no direction, so only getDataType changes; getPriceDataType is
				// kept for a later return to the price tab.
				getDataType =4;
				currentPage =1;
				loadDataType =1;
				getVIPProductList();
				break;
				
			default:
				break;
		}
	}
	/* 获取专享商品列表 */
	public void getVIPProductList() {
		// Builds {"request":"QMJIFENGLIST","param":{mid, token, p, type, kw}} and sends it as JSON
		// to HttpURL.HTTP_JIFEN. currentPage, getDataType and keyWord are read at call time, so
		// callers set them first; loadDataType is read later in the callback and decides whether
		// results replace or extend the list.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token",Database.USER_MAP.get("token"));
		map.put("p", currentPage);
		map.put("type", getDataType);
		map.put("kw", keyWord);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "QMJIFENGLIST");
		hashMap.put("param", map);
		final String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getMallTypeProductListTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json, HttpURL.HTTP_JIFEN);
		getMallTypeProductListTask.execute(new TaskCallback[]{new TaskCallback() {
			@Override
			public void onSucceed() {
				// Runs for every response code: the refresh header and footer spinner are closed
				// before the code is checked, so codes other than 1000 and 1001 change nothing
				// more.
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				if (getMallTypeProductListTask.code == 1000) {
					if (getMallTypeProductListTask.result!=null &&!getMallTypeProductListTask.result.equals("")) {
						// The result is parsed as a JSON array of goods. A non-empty page replaces
						// the list on a refresh and is appended on load-more.
						ArrayList<IntegrationGoodsVo> vipGoodsVoList = JsonUtils.getGson().fromJson(getMallTypeProductListTask.result,
								new TypeToken<ArrayList<IntegrationGoodsVo>>() {}.getType());
						if (vipGoodsVoList!=null) {
							if (vipGoodsVoList.size()>0) {
								if (loadDataType==1) {
									VIPGoodsVoLists.clear();
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								}else {
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								}
							} else {
								// An empty array on load-more means there is no further page, so
								// currentPage is stepped back; on a refresh the list is emptied.
								// The tab bar is shown whenever parsing gives a list, even an
								// empty one.
								if (loadDataType==2) {
									currentPage = currentPage-1;
								}else {
									VIPGoodsVoLists.clear();
								}
							}
							getVipGoodsRelativeLayout.setVisibility(View.VISIBLE);
						} else {
							// When parsing gives null, load-more steps the page back, while a
							// refresh hides the tab bar but leaves the current items in the list.
							if (loadDataType==2) {
								currentPage = currentPage-1;
							}else {
								getVipGoodsRelativeLayout.setVisibility(View.GONE);
							}
						}
						
						vipProductListAdapter.notifyDataSetChanged();
						has_ListStart = true;
						noGoods.setVisibility(View.GONE);
						
					}else {
						// A blank result string is handled as no data: noGoods in the footer is
						// shown, and the list is neither cleared nor re-notified here.
						if (loadDataType==2) {
							currentPage = currentPage-1;
						}else {
							getVipGoodsRelativeLayout.setVisibility(View.GONE);
						}
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}
				} else if (getMallTypeProductListTask.code == 1001) {
					// Code 1001 gets the same handling as a blank result, plus an adapter
					// notification.
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
					vipProductListAdapter.notifyDataSetChanged();
					if (loadDataType==2) {
						currentPage = currentPage-1;
					}else {
						getVipGoodsRelativeLayout.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onFailed() {
				// On failure the header refresh and the footer spinner are still closed, and a
				// failed load-more steps currentPage back so the same page is asked for again.
				if (loadDataType==2) {
					currentPage = currentPage-1;
				}
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// A failure also hides the tab bar, even when a load-more fails while items are
				// already listed.
				getVipGoodsRelativeLayout.setVisibility(View.GONE);
				Toast.makeText(IntegrationSearchProductListActivity.this,getResources().getString(R.string.failed_get_data), Toast.LENGTH_SHORT)
						.show();
			}
		}});
	}

}
