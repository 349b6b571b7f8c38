/*
 * Runs a keyword product search. The typed keyword, a 1-based page number and a sort type go out
 * as a VIPGLIST request through GetQiniuLiveMainTask. The JSON array of VIPGoodsVo that comes back
 * fills a list the adapter shares. The keyboard search, the search button, the pull-down header,
 * scrolling to the footer and the three sort tabs each set currentPage, getDataType and
 * loadDataType, then call getVIPProductList. Its callback reads those same fields to decide
 * whether to replace or append rows and whether to step the page back. init must run before any
 * listener is attached, because every handler uses the views it finds.
 */
package com.mx.talbetia.lord.ui.activity.installment;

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
import com.mx.talbetia.lord.adapter.InstallmentProductListAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.common.util.ToastUtils;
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

/**
 * 产品搜索列表页面
 */
public class InstallmentSearchProductListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImageView;
	private ImageView searchImageView;
	private EditText search_edit;
	private TextView search_btn;
	private TextView title_name , the_title;//标题区域名
	private RelativeLayout left_return_btn;//左边返回按钮区域

	private RelativeLayout titleSearchRelativeLayout;
	private RelativeLayout vipTitleRelativeLayout;
	private ImageView searchBackImageView;

	private String from = null;
	private String product_id = null;
	private String product_name = null;
	private String level = null;

	private InstallmentProductListAdapter vipProductListAdapter;
	private ListView product_listview;
	private NewPullToRefreshView product_PullToRefreshView;
	private boolean getListStart = false;
	private boolean has_ListStart = true;
	private TextView noGoods;
	private LinearLayout loading_lay;
	/**
	 * Static, so one list is shared by every instance of this activity and outlives it. The
	 * adapter is built on this same list, so each change here is followed by notifyDataSetChanged.
	 */
	protected static final ArrayList<VIPGoodsVo> VIPGoodsVoLists = new ArrayList<VIPGoodsVo>();
	private View view_loading, view_lay;

	private int getDataType = 1;  	//1综合  2、3按价格排序  4按销量排序
	/**
	 * Keeps the last price direction even while another sort is active. 1 goes with type 2 (down
	 * arrow) and 2 with type 3 (up arrow), so going back to the price tab restores it.
	 */
	private int getPriceDataType = 2;  	//价格排序方向

	protected String keyWord;
	/**
	 * Sent as "p". Load-more raises it before the request, and the callback lowers it again when
	 * that page brings nothing, so it stays on the last page that held rows.
	 */
	private int currentPage = 1;
	/**
	 * 1 makes the callback replace the list with the result; 2 makes it append the result as the
	 * next page.
	 */
	private int loadDataType = 1;

	private RelativeLayout getVipGoodsRelativeLayout;   //哪部分是选择排列
	private TextView allVipGoodsTextView;    //综合
	private ImageView allVipGoodsImageView;
	private TextView priceVipGoodsTextView;   //价格
	private ImageView priceVipGoodsImageView;
	private TextView sellVipGoodsTextView;  //销量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installment_product_list_lay);
		init();

		// Pull-down reloads page 1 with the current sort type and replaces the list. With an empty
		// keyword it ends the header animation at once, since no request will end it.
		product_PullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				keyWord = search_edit.getText().toString();
				if (keyWord != null && !keyWord.equals("")) {
					currentPage = 1;
					loadDataType=1;
					getVIPProductList();
				} else {
					product_PullToRefreshView.onHeaderRefreshComplete();
					ToastUtils.showToast(InstallmentSearchProductListActivity.this,
							getResources().getString(R.string.enter_news_keyword));
				}
			}
		});

		// The footer counts in getCount, so with 10 rows the count is 11, and the load-more check
		// passes when position 10, the footer, is the last one visible.
		product_listview.addFooterView(view_loading);
		product_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when scrolling comes to rest, so one stop at the bottom asks for
				// one next page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					keyWord = search_edit.getText().toString();
					if (keyWord != null && !keyWord.equals("")) {
						currentPage = currentPage + 1;
						loadDataType=2;
						getVIPProductList();
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}
		});
	}

	/**
	 * Starts with the search title shown, the VIP title hidden, the sort bar hidden until a result
	 * arrives, the footer spinner hidden and the price direction at 2. It then binds the adapter
	 * to the shared static list.
	 */
	private void init() {
		vipTitleRelativeLayout = (RelativeLayout)findViewById(R.id.vipTitleRelativeLayout);
		vipTitleRelativeLayout.setVisibility(View.GONE);

		titleSearchRelativeLayout = (RelativeLayout)findViewById(R.id.titleSearchRelativeLayout);
		titleSearchRelativeLayout.setVisibility(View.VISIBLE);

		backImageView = (ImageView)findViewById(R.id.backImageView);
		backImageView.setOnClickListener(this);

		searchBackImageView = (ImageView)findViewById(R.id.searchBackImageView);
		searchBackImageView.setOnClickListener(this);

		searchImageView = (ImageView)findViewById(R.id.searchImageView);
		searchImageView.setVisibility(View.GONE);

		search_edit = (EditText)findViewById(R.id.search_edit);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A new search starts over: the list empties at once, the sort goes back to type 1
				// with price direction 2, and page 1 is requested.
				if (actionId== EditorInfo.IME_ACTION_SEARCH) {
					keyWord = search_edit.getText().toString();
					if (keyWord != null && !keyWord.equals("")) {
						getDataType = 1;
						VIPGoodsVoLists.clear();
						vipProductListAdapter.notifyDataSetChanged();
						getPriceDataType = 2;
						allVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
						allVipGoodsTextView.setTextColor(getResources().getColor(R.color.installment_blue_bg));
						priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
						currentPage = 1;
						getVIPProductList();
					} else {
						ToastUtils.showToast(InstallmentSearchProductListActivity.this,
								getResources().getString(R.string.enter_news_keyword));
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search.
				return false;
			}
		});

		ImageView clean_word = (ImageView)findViewById(R.id.clean_word);
		clean_word.setOnClickListener(this);

		search_btn = (TextView)findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);

		//　vip专区排序
		getVipGoodsRelativeLayout = (RelativeLayout)findViewById(R.id.getVipGoodsRelativeLayout);
		getVipGoodsRelativeLayout.setVisibility(View.GONE);

		allVipGoodsTextView = (TextView)findViewById(R.id.allVipGoodsTextView);
		allVipGoodsTextView.setOnClickListener(this);
		priceVipGoodsTextView = (TextView)findViewById(R.id.priceVipGoodsTextView);
		allVipGoodsImageView = (ImageView)findViewById(R.id.allVipGoodsImageView);
		priceVipGoodsTextView.setOnClickListener(this);
		sellVipGoodsTextView = (TextView)findViewById(R.id.sellVipGoodsTextView);
		priceVipGoodsImageView = (ImageView)findViewById(R.id.priceVipGoodsImageView);
		sellVipGoodsTextView.setOnClickListener(this);


		product_listview = (ListView)findViewById(R.id.product_listview);
		product_PullToRefreshView = (NewPullToRefreshView)findViewById(R.id.product_PullToRefreshView);
		//初始化加载更多的布局
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)  view_loading.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading.findViewById(R.id.noGoods);
		loading_lay.setVisibility(View.GONE);
		getPriceDataType = 2;
		allVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
		priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
		allVipGoodsTextView.setTextColor(getResources().getColor(R.color.black));
		priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));

		vipProductListAdapter = new  InstallmentProductListAdapter(this , VIPGoodsVoLists);
		product_listview.setAdapter(vipProductListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backImageView:
				ServiceDialog.ButtonClickZoomInAnimation(backImageView, 0.75f);
				this.finish();
				break;
			case R.id.searchBackImageView:
				ServiceDialog.ButtonClickZoomInAnimation(searchBackImageView, 0.75f);
				this.finish();
				break;
			case R.id.search_btn:
				// Same reset as the keyboard search action, then page 1 of type 1 for the typed
				// keyword.
				keyWord = search_edit.getText().toString();
				if (keyWord!=null&&!keyWord.equals("")) {
					getDataType = 1;
					VIPGoodsVoLists.clear();
					vipProductListAdapter.notifyDataSetChanged();
					getPriceDataType = 2;
					allVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
					priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
					allVipGoodsTextView.setTextColor(getResources().getColor(R.color.black));
					priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
					currentPage = 1;
					getVIPProductList();
				} else {
					ToastUtils.showToast(this, getResources().getString(R.string.enter_news_keyword));
				}
				break;
			case R.id.clean_word://清除文字
				// Only resets state and empties the list. No request is sent, so the list stays
				// empty until the next search.
				search_edit.setText("");
				getDataType = 1;
				getVipGoodsRelativeLayout.setVisibility(View.GONE);
				VIPGoodsVoLists.clear();
				vipProductListAdapter.notifyDataSetChanged();
				getPriceDataType = 2;
				currentPage=1;
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
				priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.black));
				break;
			case R.id.allVipGoodsTextView:
				// If price was the active sort, its arrow is repainted in the plain style for the
				// remembered direction, so that direction survives for the next price tap.
				if (getDataType == 2 || getDataType == 3) {
					if (getPriceDataType==1) {
						priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
					} else {
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
					}
				}
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
				getDataType = 1;
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.black));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				// Changing the sort order resets currentPage to 1. The result then replaces the
				// list, because loadDataType is 1.
				currentPage = 1;
				loadDataType = 1;
				getVIPProductList();
				break;
			case R.id.priceVipGoodsTextView:
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.black));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				// Tapping price while a price sort is active flips between types 2 and 3. From
				// type 1 or 4 it resumes the remembered getPriceDataType, so starting from 2 the
				// taps give 3, then 2, then 3, and the arrow follows.
				if (getDataType == 2) {
					priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_black);
					getDataType = 3;
					getPriceDataType = 2;
				} else if (getDataType == 3) {
					priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
					getDataType = 2;
					getPriceDataType = 1;
				} else {
					if (getPriceDataType==1) {
						priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_black);
						getDataType = 2;
						getPriceDataType = 1;
					} else {
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_black);
						getDataType = 3;
						getPriceDataType = 2;
					}
				}
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
				currentPage = 1;
				loadDataType = 1;
				getVIPProductList();
				break;
			case R.id.sellVipGoodsTextView:
				if (getDataType == 2 || getDataType == 3) {
					if (getPriceDataType==1) {
						priceVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
					} else {
						priceVipGoodsImageView.setImageResource(R.drawable.up_arrow_icon);
					}
				}
				allVipGoodsImageView.setImageResource(R.drawable.down_arrow_icon);
				allVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				priceVipGoodsTextView.setTextColor(getResources().getColor(R.color.white));
				sellVipGoodsTextView.setTextColor(getResources().getColor(R.color.black));
				// Sales sort is type 4. Like type 1, it leaves getPriceDataType as it is, so a
				// later price tap resumes the same direction.
				getDataType = 4;
				currentPage = 1;
				loadDataType = 1;
				getVIPProductList();
				break;
			default:
				break;
		}
	}

	/**
	 * 按关键字获取VIP商品列表
	 */
	public void getVIPProductList() {
		// Builds {request: VIPGLIST, param: {mid, p, type, kw}} from the current fields, so
		// callers must set currentPage, getDataType, keyWord and loadDataType before calling.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("p", currentPage);
		map.put("type", getDataType);
		map.put("kw", keyWord);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "VIPGLIST");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		// Declared final so the callback can read its code and result fields once it completes.
		final GetQiniuLiveMainTask getMallTypeProductListTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, json , HttpURL.HTTP_VIP);
		getMallTypeProductListTask.execute(new TaskCallback() {
			@SuppressWarnings("unchecked")
			public void onSucceed() {
				// Both callbacks first stop the header animation and hide the footer spinner,
				// whichever path started the request.
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				//获取json数据
				if (getMallTypeProductListTask.code == 1000 ) {
					if (getMallTypeProductListTask.result != null && !getMallTypeProductListTask.result.equals("")) {
						ArrayList<VIPGoodsVo> vipGoodsVoList = JsonUtils.getGson().fromJson(getMallTypeProductListTask.result, new TypeToken<ArrayList<VIPGoodsVo>>() {}.getType());
						if (vipGoodsVoList != null ) {
							// A non-empty page replaces or appends. An empty page either undoes
							// the page step of a load-more (page 3 goes back to 2) or empties the
							// list for a fresh load.
							if (vipGoodsVoList.size() > 0) {
								if (loadDataType == 1 ) {
									VIPGoodsVoLists.clear();
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								} else {
									VIPGoodsVoLists.addAll(vipGoodsVoList);
								}
							} else {
								if (loadDataType == 2 ) {
									currentPage = currentPage -1;
								} else {
									VIPGoodsVoLists.clear();
								}
							}
							// The sort bar shows whenever the array parsed, even if it was empty,
							// so sorting stays reachable after a search with no rows.
							getVipGoodsRelativeLayout.setVisibility(View.VISIBLE);
						} else {
							if (loadDataType == 2 ) {
								currentPage = currentPage -1;
							} else {
								getVipGoodsRelativeLayout.setVisibility(View.GONE);
							}
						}
						// noGoods is hidden on this path even when the list ended up empty.
						vipProductListAdapter.notifyDataSetChanged();
						has_ListStart = true;
						noGoods.setVisibility(View.GONE);

					} else {
						// An empty result string is treated as no goods: noGoods is shown and, for
						// a fresh load, the sort bar is hidden. Rows already in the list are kept.
						if (loadDataType == 2 ) {
							currentPage = currentPage -1;
						} else {
							getVipGoodsRelativeLayout.setVisibility(View.GONE);
						}
						has_ListStart = false;
						noGoods.setVisibility(View.VISIBLE);
					}
				} else if (getMallTypeProductListTask.code == 1001 ) {
					// Code 1001 takes the same no-goods path. The adapter refresh here does not
					// change the list, so earlier rows stay visible.
					has_ListStart = false;
					noGoods.setVisibility(View.VISIBLE);
					vipProductListAdapter.notifyDataSetChanged();
					if (loadDataType == 2 ) {
						currentPage = currentPage -1;
					} else {
						getVipGoodsRelativeLayout.setVisibility(View.GONE);
					}
				}
			}
			public void onFailed() {
				product_PullToRefreshView.onHeaderRefreshComplete();
				getListStart = false;
				loading_lay.setVisibility(View.GONE);
				// On a network failure the sort bar is hidden, and a failed load-more steps
				// currentPage back so the next scroll asks for the same page again.
				getVipGoodsRelativeLayout.setVisibility(View.GONE);
				if (loadDataType == 2 ) {
					currentPage = currentPage -1;
				}
				// A failure keeps whatever rows the list already held and only reports the error.
				Toast.makeText(InstallmentSearchProductListActivity.this, getResources().getString(R.string.failed_get_data), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
