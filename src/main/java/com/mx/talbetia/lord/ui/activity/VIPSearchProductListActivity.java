/*
 * Runs a keyword search over VIP goods and shows the results in a pull-to-refresh list with
 * default, price and sales sort tabs. A submitted search, tab click, pull-down or scroll to the
 * bottom sets currentPage, getDataType and loadDataType, then calls getVIPProductList, which posts
 * a VIPGLIST request. Its callback replaces the shared VIPGoodsVoLists when loadDataType is 1 and
 * appends to it when it is 2. A load-more moves the page forward before the request and back when
 * the reply has no goods or the request fails. onCreate calls init first because the listeners it
 * attaches use the views init finds.
 */
package com.mx.talbetia.lord.ui.activity;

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
import com.mx.talbetia.lord.adapter.VIPProductListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.common.util.ToastUtils;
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

/**
 * VIP商品列表搜索
 */
public class VIPSearchProductListActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout vipTitleRelativeLayout,getVipGoodsRelativeLayout,titleSearchRelativeLayout;
	private TextView allVipGoodsTextView,priceVipGoodsTextView,sellVipGoodsTextView,search_btn;
	private ImageView allVipGoodsImageView,priceVipGoodsImageView,backImageView,searchImageView,searchBackImageView;
	
	private String from=null,product_id=null,product_name=null,level=null;
	protected String keyWord;
	private ListView product_listview;
	private NewPullToRefreshView product_PullToRefreshView;
	private VIPProductListAdapter vipProductListAdapter;
	/**
	 * Static, so the goods outlive this activity and are seen by any other instance of it in the
	 * same process; init hands it to the adapter, and each change below is followed by
	 * notifyDataSetChanged.
	 */
	protected static final ArrayList<VIPGoodsVo> VIPGoodsVoLists = new ArrayList<VIPGoodsVo>();
	/**
	 * has_ListStart is set true after a reply with data and false after one with none;
	 * getListStart is reset to false whenever a request ends.
	 */
	private boolean getListStart=false,has_ListStart=true;//上拉 加载更多
	/**
	 * Sent as the "type" parameter; the price tab flips it between 2 and 3, while the default tab,
	 * a new search and clearing set 1 and the sales tab sets 4.
	 */
	private int getDataType = 1;//商品排序查询方式 1默认 2价格 升序 3价格降序 4销量
	/**
	 * Remembers the last price direction so the price arrow can be redrawn after leaving the price
	 * tab: 1 goes with type 2 and a down arrow, 2 with type 3 and an up arrow.
	 */
	private int getPriceDataType = 2;//默认下箭头升序，上箭头降序
	/**
	 * One-based page number sent as "p"; every search, pull-down and tab click resets it to 1.
	 */
	private int currentPage = 1;
	private View view_loading;
	private LinearLayout loading_lay;
	private TextView noGoods;
	/**
	 * Read in the callback to choose between replacing the list (1) and appending to it (2), and
	 * to decide whether an empty reply moves currentPage back.
	 */
	private int loadDataType = 1;//1下拉刷新 停留在第一页 2上拉加载到下一页
	private TextView the_title;
	private EditText search_edit;
	private RelativeLayout left_return_btn;
	private TextView title_name;
	private View view_lay;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_product_list_lay);
		init();
		// A pull-down with an empty box sends nothing and ends the refresh animation at once,
		// since otherwise only the request callbacks end it.
		product_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// The box is read again here, so a pull uses the text currently typed even if it
				// was never submitted.
				keyWord=search_edit.getText().toString();
	    		if (keyWord!=null&&!keyWord.equals("")) {
	    			currentPage=1;
					loadDataType = 1;
					getVIPProductList();
				}else{
					product_PullToRefreshView.onHeaderRefreshComplete();
					ToastUtils.showToast(VIPSearchProductListActivity.this,getResources().getString(R.string.enter_news_keyword));
				}				
			}
		});		
		// The footer is counted by getCount(), so the bottom test below fires when this row is the
		// last one visible; it carries the loading row and the no-goods text.
		product_listview.addFooterView(view_loading);
		product_listview.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE) {//SCROLL_STATE_IDLE表示滚动状态改变停止
					// Example: ten goods plus the footer give a count of 11, so a scroll that
					// stops with position 10 on screen loads the next page; with no goods the
					// footer alone is position 0 and also passes.
					if(view.getLastVisiblePosition() == view.getCount()-1) {
						keyWord=search_edit.getText().toString();
			    		if (keyWord!=null&&!keyWord.equals("")) {
			    			// The page advances before the request; if the reply is empty or
			    			// the request fails, the callback moves it back by one.
			    			currentPage += 1;
							loadDataType = 2;
							getVIPProductList();
						}
					}					
				}
			}				
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
		});
	}
	
	
	private void init() {
		vipTitleRelativeLayout = (RelativeLayout) findViewById(R.id.vipTitleRelativeLayout);
		vipTitleRelativeLayout.setVisibility(View.GONE);//隐藏title 新加搜索title
		titleSearchRelativeLayout=(RelativeLayout) findViewById(R.id.titleSearchRelativeLayout);
		titleSearchRelativeLayout.setVisibility(View.VISIBLE);
		
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(this);
		searchBackImageView = (ImageView) findViewById(R.id.searchBackImageView);
		searchBackImageView.setOnClickListener(this);
		
		searchImageView = (ImageView) findViewById(R.id.searchImageView);
		searchImageView.setVisibility(View.GONE);
		
		search_edit = (EditText) findViewById(R.id.search_edit);
		// Only the keyboard's search action is handled; returning false leaves the action
		// unconsumed, so the system's default handling still runs.
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {				
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					keyWord=search_edit.getText().toString();
					if (keyWord==null||keyWord.equals("")) {
						ToastUtils.showToast(VIPSearchProductListActivity.this,getResources().getString(R.string.enter_news_keyword));
					}else{
						// A new search resets to the default sort, empties the old results right
						// away, restores the tab colours and arrows and starts from page 1;
						// loadDataType keeps whatever value it had.
						getDataType = 1;
						VIPGoodsVoLists.clear();vipProductListAdapter.notifyDataSetChanged();
						getPriceDataType = 2;//默认下箭头升序，上箭头降序
						allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow); 
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
						allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
						priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
						currentPage = 1;
						getVIPProductList();
					}
				}				
				return false;
			}
		});
		ImageView clean_word = (ImageView) findViewById(R.id.clean_word);
		clean_word.setOnClickListener(this);
		search_btn = (TextView) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		
		getVipGoodsRelativeLayout = (RelativeLayout) findViewById(R.id.getVipGoodsRelativeLayout);
		// The sort bar stays hidden until a reply parses to a goods list, which shows it in the
		// callback.
		getVipGoodsRelativeLayout.setVisibility(View.GONE);
		
		allVipGoodsTextView = (TextView) findViewById(R.id.allVipGoodsTextView);
		allVipGoodsTextView.setOnClickListener(this);
		priceVipGoodsTextView = (TextView) findViewById(R.id.priceVipGoodsTextView);
		allVipGoodsImageView = (ImageView) findViewById(R.id.allVipGoodsImageView);
		priceVipGoodsTextView.setOnClickListener(this);
		sellVipGoodsTextView = (TextView) findViewById(R.id.sellVipGoodsTextView);
		priceVipGoodsImageView = (ImageView) findViewById(R.id.priceVipGoodsImageView);
		sellVipGoodsTextView.setOnClickListener(this);
		
		product_listview = (ListView) findViewById(R.id.product_listview);
		product_PullToRefreshView = (NewPullToRefreshView) findViewById(R.id.product_PullToRefreshView);
		// Inflated without a parent because onCreate hands it to the list as a footer.
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout) view_loading.findViewById(R.id.loading_lay);		
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		loading_lay.setVisibility(View.GONE);		
		
		// The starting tab state matches getDataType 1: default tab yellow, price tab white with
		// its up arrow.
		getPriceDataType = 2;//默认下箭头升序，上箭头降序
		allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow); 
		priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
		allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
		priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
		
		vipProductListAdapter = new VIPProductListAdapter(this, VIPGoodsVoLists) ;
		product_listview.setAdapter(vipProductListAdapter);		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			// Both back buttons play the same zoom animation and then close the screen.
			ServiceDialog.ButtonClickZoomInAnimation(backImageView,0.75f);
			finish();
			break;
		case R.id.searchBackImageView:
			ServiceDialog.ButtonClickZoomInAnimation(searchBackImageView,0.75f);
			finish();
			break;
		case R.id.search_btn:
			keyWord=search_edit.getText().toString();
			if (keyWord==null||keyWord.equals("")) {
				ToastUtils.showToast(VIPSearchProductListActivity.this,getResources().getString(R.string.enter_news_keyword));
			}else{
				getDataType = 1;
				VIPGoodsVoLists.clear();vipProductListAdapter.notifyDataSetChanged();
				getPriceDataType = 2;//默认下箭头升序，上箭头降序
				allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow); 
				priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				currentPage = 1;
				getVIPProductList();
			}			
			break;
		case R.id.clean_word://清空搜索内容
			// Clearing resets the text, results, sort state and page and hides the sort bar, but
			// sends no request.
			search_edit.setText("");
			getDataType = 1;
			getVipGoodsRelativeLayout.setVisibility(View.GONE);
			VIPGoodsVoLists.clear();vipProductListAdapter.notifyDataSetChanged();
			getPriceDataType = 2;//默认下箭头升序，上箭头降序
			currentPage = 1;
			allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow); 
			priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
			priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
			break;
		case R.id.allVipGoodsTextView:
			// Leaving the price tab greys its arrow but keeps its direction, taken from
			// getPriceDataType: 1 shows down, 2 shows up.
			if (getDataType==2||getDataType==3) {
				if (getPriceDataType==1) {
					priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon); 
				}else{
					priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon); 
				}
			}
			allVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow); 
			// Tab clicks do not read the edit box; the request carries the keyWord left by the
			// last search, pull or scroll.
			getDataType = 1;
			allVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
			priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			loadDataType = 1;
			// A tab change reloads from the first page, so the new sort starts at its beginning.
			currentPage = 1;
			getVIPProductList();
			break;
		case R.id.priceVipGoodsTextView:
			allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
			sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			// Repeated clicks toggle between types 2 and 3, and coming from another tab resumes
			// the stored direction. Example: on a fresh screen getPriceDataType is 2, so the first
			// click gives type 3 with a yellow up arrow and the next gives type 2 with a down
			// arrow.
			if (getDataType==2) {
				priceVipGoodsImageView.setImageResource(R.drawable.up_yellow_arrow);  
				getDataType = 3;
				getPriceDataType = 2;
			}else if (getDataType==3) {
				priceVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);  
				getDataType = 2;
				getPriceDataType = 1;
			}else{
				if (getPriceDataType==1) {
					priceVipGoodsImageView.setImageResource(R.drawable.down_yellow_arrow);  
					getDataType = 2;
					getPriceDataType = 1;
				}else{
					priceVipGoodsImageView.setImageResource(R.drawable.up_yellow_arrow);  
					getDataType = 3;
					getPriceDataType = 2;
				}
			}
			allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);  
			loadDataType = 1;
			currentPage = 1;
			getVIPProductList();
			break;
		case R.id.sellVipGoodsTextView:
			if (getDataType==2||getDataType==3) {
				if (getPriceDataType==1) {
					priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon); 
				}else{
					priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon); 
				}
			}
			allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon); 
			allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
			sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.vip_text_yellow));
			// Sales sort has no direction, so only type 4 is sent.
			getDataType = 4;
			loadDataType = 1;
			currentPage = 1;
			getVIPProductList();
			break;
		default:
			break;
		}
	}
	
	public void getVIPProductList(){//获取商品列表
		// Builds {"request":"VIPGLIST","param":{mid, token, p, type, kw}} as JSON and runs it
		// through a new task against HTTP_VIP; the task is final so the callback can read its code
		// and result.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("p",currentPage);
		map.put("type", getDataType);//查询方式 1默认 2价格升序 3价格降序 4销量
		map.put("kw", keyWord);
		HashMap<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("request", "VIPGLIST");
		jsonMap.put("param", map);
		final String _req = JsonHelper.toJson(jsonMap);
		final GetQiniuLiveMainTask getMallTypeProductListTask=new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR,VIPSearchProductListActivity.this,_req,HttpURL.HTTP_VIP);
		getMallTypeProductListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// Both outcomes first end the pull animation and hide the loading row, whatever
				// the reply holds.
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// Code 1000 with a non-empty result is parsed as a goods array. If goods come
				// back, a refresh replaces the list and a load-more appends. If the array is
				// empty, a load-more steps back a page and a refresh empties the list. Example: on
				// page 3 a scroll sets page 4, an empty reply returns it to 3, and the list stays
				// as it was.
				if (getMallTypeProductListTask.code==1000) {
					if (getMallTypeProductListTask.result!=null&&!getMallTypeProductListTask.result.equals("")) {
						ArrayList<VIPGoodsVo> vipGoodsVoList = JsonUtils.getGson().fromJson(getMallTypeProductListTask.result,new TypeToken<ArrayList<VIPGoodsVo>>(){}.getType());
						if (vipGoodsVoList!=null) {
							if (vipGoodsVoList.size()>0) {
								if (loadDataType == 1) {
									VIPGoodsVoLists.clear();
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								} else { // 加载更多
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								}
							}else{
								if (loadDataType == 2) {
									currentPage -= 1;
								} else { // 下拉刷新						
									VIPGoodsVoLists.clear();
								}
							}
							// The sort bar shows for any parsed list, empty ones included.
							getVipGoodsRelativeLayout.setVisibility(View.VISIBLE);
						}else{
							// A null parse is handled like no data: a load-more steps back, and a
							// refresh hides the sort bar but leaves the old items in place.
							if (loadDataType == 2) {
								currentPage -= 1;
							} else {
								getVipGoodsRelativeLayout.setVisibility(View.GONE);
							}						
						}						
						vipProductListAdapter.notifyDataSetChanged();
						has_ListStart=true;
						noGoods.setVisibility(View.GONE);
					}else{
						// A blank result gets the same page or sort-bar handling, plus the
						// no-goods text in the footer.
						if (loadDataType == 2) {
							currentPage -= 1;
						} else { // 下拉刷新
							getVipGoodsRelativeLayout.setVisibility(View.GONE);
						}					
						has_ListStart=false;
						noGoods.setVisibility(View.VISIBLE);
					}
				}else if(getMallTypeProductListTask.code==1001){
					has_ListStart=false;
					noGoods.setVisibility(View.VISIBLE);
					vipProductListAdapter.notifyDataSetChanged();
					if (loadDataType == 2) {
						currentPage -= 1;
					} else {
						getVipGoodsRelativeLayout.setVisibility(View.GONE);
					}					
				}
			}
			
			@Override
			public void onFailed() {
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// A failed load-more steps currentPage back, so the next load-more asks for the
				// same page again.
				if (loadDataType == 2) {
					currentPage -= 1;
				}
				// The sort bar is hidden for refresh and load-more failures alike, while the items
				// already shown stay in the list.
				getVipGoodsRelativeLayout.setVisibility(View.GONE);
				Toast.makeText(VIPSearchProductListActivity.this,getResources().getString(R.string.failed_get_data),Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
