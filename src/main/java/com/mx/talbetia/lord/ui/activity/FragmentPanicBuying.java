/*
 * Drives a paged goods list whose header holds an auto-advancing ad banner with page dots,
 * shortcut buttons and a rotating headline, and whose footer is a loading row. onCreateView
 * inflates and wires the views, then starts the ad request and the banner thread. The first
 * visible onStart goes through lazyLoad to initData, which loads the first goods page and the
 * headline list. Scrolling to the bottom fetches further pages, and a pull on the header reloads
 * both lists. The start, has_goods and isContinue flags are shared between these callbacks and
 * decide which requests and timers may run.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.PanicBuyingAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.flake.FlakeView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.network.task.PanicBuyDataRadioTask;
import com.mx.talbetia.lord.network.task.PanicBuyDataTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.AutoTextView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 夺宝
 */
public class FragmentPanicBuying extends BaseFragment implements OnClickListener{
	private View view_panicbuying;
	private LinearLayout loading_lay;
	private TextView noGoods;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private TextView title_name;
	/**
	 * True while a goods list request is in flight. The scroll listener and the pull-to-refresh
	 * listener both check it, so only one request runs at a time, and both result callbacks in
	 * getGoodsList clear it.
	 */
	private boolean start = false;
	/**
	 * Turns false when a list request fails or returns a code other than 1000. That stops the
	 * scroll listener from asking for more pages until initData or a later successful response
	 * sets it back.
	 */
	private boolean has_goods = true;
	// 蓝色文字
	private ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
	/**
	 * Index into Winning_LIST of the headline shown. The handler increments it before each
	 * display, so with more than one entry the first headline shown is index 1.
	 */
	private int sCount = 0; // 通告计数

	/**
	 * Set in onStop to end the headline chain, since the handler only re-posts its message while
	 * this is false. getPanicBuyData resets it before starting a new chain.
	 */
	private boolean stopThread = false;

	// 放置滚动的文字内容
	private ArrayList<Object> Winning_LIST = null;
	// 图片广告数据
	private ArrayList<LinkedHashTreeMap<String, String>> radio_data = null;
	/**
	 * Filled from the "url" field of the ADURL response. While it is empty, the play introduction
	 * button shows a toast instead of opening a page.
	 */
	private String messageURL = "";
	// 轮播的图片
	private ViewPager viewpager_imag;
	private List<View> pageViews = null;
	private AdPageAdapter adapter;
	// 放置轮播的小圈圈 （点点）
	private ViewGroup group;
	private ImageView imageViews[], imageView2;
	/**
	 * Banner page the background thread posts next. It is written both by that thread and by
	 * onPageSelected on the UI thread, which is why it is an AtomicInteger.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	/**
	 * Gates the banner thread. It is set only after the ad pages and dots are built, so
	 * atomicOption never reads imageViews before they exist.
	 */
	private boolean isContinue = false;

	// 参与玩法，五元专区，十元专区，最新公告，晒单
	private TextView play_introduction, five_yuan, ten_yuan, latest_announcement, the_sun;

	private PopupWindow pop;
	private FlakeView flakeView;
	private NewPullToRefreshView list_PullToRefreshView;
	private ListView listview;
	// 取得轮播图片的适合高度
	private int screenWidth;
	/**
	 * The same list instance the PanicBuyingAdapter was built on. Callbacks change it in place so
	 * notifyDataSetChanged picks the changes up. initData replaces the list and nulls PBAdapter
	 * together, so a new adapter binds the new list.
	 */
	public ArrayList<LinkedHashTreeMap<String, Object>> PB_GOODS_LIST = new ArrayList<>();
	private PanicBuyingAdapter PBAdapter;
	private RelativeLayout no_data;
	private View headlan_lay;
	private View view_loading_more;
	private AutoTextView the_headlines;
	/**
	 * Set in onCreateView; lazyLoad does nothing until the views exist.
	 */
	private boolean isPrepare=false;
	private Context context;
	private Handler handler;
	private Thread bannerThread;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The context is later cast to Activity for its window manager, inflater, window and
		// runOnUiThread, so it is taken from the host activity here.
		context = getActivity();
	}

	/**
	 * 设置碎片
	 */
	public static FragmentPanicBuying newInstance(int index) {
		FragmentPanicBuying fragment = new FragmentPanicBuying();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isPrepare=true;
		WindowManager wm = (WindowManager) ((Activity)context).getWindowManager();
		Display display = wm.getDefaultDisplay();
		// InitVipGoodsPager sizes the banner from this width, so the width must be read before
		// that call.
		screenWidth = display.getWidth();
		view_panicbuying = inflater.inflate(R.layout.home_panicbuying_lay, null);
		headlan_lay = inflater.inflate(R.layout.panicbuy_headlan_lay, null);
		view_loading_more = inflater.inflate(R.layout.loading_lay, null);
		// InitVipGoodsPager has to run first, because the ad request started by initViewPager
		// writes into viewpager_imag and group, which are looked up there.
		InitVipGoodsPager();
		initViewPager();
		list_PullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				// A pull is ignored while a page request is running. A refresh reloads the first
				// page (empty bid, empty action) and the headline list, both with isrefresh true.
				if (!start) {
					start = true;
					getGoodsList("", Constant.MID, "", "", null, true);
					getPanicBuyData(true);
				}
			}
		});
		return view_panicbuying;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// lazyLoad itself decides whether anything is loaded, through isPrepare and
		// Constant.IS_PANIC_BUYING_CHANGED.
		if (isVisible) {
			lazyLoad();
		}
	}
	
	/**
	 * 这里进行页面数据的初始加载
	 */
	private void initData() {
		noGoods.setVisibility(View.GONE);
		start = false;
		has_goods = true;
		// The list is replaced and the adapter dropped, so the successful getGoodsList callback
		// builds a new adapter bound to the new list.
		PB_GOODS_LIST = null;
		PB_GOODS_LIST = new ArrayList<>();
		PBAdapter = null;
		// First page: empty bid and empty action, with the please-later text and the root view
		// passed to the task, and isrefresh false.
		getGoodsList("", Constant.MID, "", getResources().getString(R.string.please_later), (ViewGroup) view_panicbuying,false);
		getPanicBuyData(false);
		// A gold popup left open from an earlier load is paused and closed before any new one can
		// be requested.
		if (flakeView != null) {
			if (pop != null) {
				flakeView.pause();
				pop.dismiss();
			}
		}
		// On the first run the flag is false and is only stored as true. Every later initData
		// finds it true and, when a non-empty token is present, asks the server whether to show
		// the popup.
		boolean isCheck = PreferenceHelper.getMyPreference().getSetting().getBoolean("goto_indiana", false);
		if (isCheck) {
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
			if (Database.USER_MAP != null) {
				if (Database.USER_MAP.get("token") != null && Database.USER_MAP.get("token").length() != 0) {
					getPayWayData(view_panicbuying);
				}
			}
		} else {
			PreferenceHelper.getMyPreference().getEditor().putBoolean("goto_indiana", true).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		if (flakeView != null) {
			if (pop != null) {
				flakeView.pause();
				pop.dismiss();
			}
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		stopThread = true;
		super.onStop();
	}

	/**
	 * 初始化VipGoods布局
	 */
	@SuppressLint("HandlerLeak")
	private void InitVipGoodsPager() {
		loading_lay = (LinearLayout) view_loading_more.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods);
		left_return_btn = (RelativeLayout) view_panicbuying.findViewById(R.id.left_return_btn);
		the_title = (TextView) view_panicbuying.findViewById(R.id.the_title);
		title_name = (TextView) view_panicbuying.findViewById(R.id.title_name);
		left_return_btn.setVisibility(View.GONE);
		the_title.setVisibility(View.GONE);
		title_name.setVisibility(View.VISIBLE);
		title_name.setText(getResources().getString(R.string.home_panicbuying_text));

		viewpager_imag = (ViewPager) headlan_lay.findViewById(R.id.viewpager_imag);
		group = (ViewGroup) headlan_lay.findViewById(R.id.viewGroup_imag);
		play_introduction = (TextView) headlan_lay.findViewById(R.id.play_introduction);
		five_yuan = (TextView) headlan_lay.findViewById(R.id.five_yuan);
		ten_yuan = (TextView) headlan_lay.findViewById(R.id.ten_yuan);
		latest_announcement = (TextView) headlan_lay.findViewById(R.id.latest_announcement);
		the_sun = (TextView) headlan_lay.findViewById(R.id.the_sun);
		the_headlines = (AutoTextView) headlan_lay.findViewById(R.id.the_headlines);
		
		LayoutParams para = viewpager_imag.getLayoutParams();
		// The banner height is two fifths of the screen width; for example a width of 1080 gives
		// 432 pixels.
		para.height = screenWidth * 2 / 5;
		viewpager_imag.setLayoutParams(para);
		no_data = (RelativeLayout) view_panicbuying.findViewById(R.id.no_data);
		list_PullToRefreshView = (NewPullToRefreshView) view_panicbuying.findViewById(R.id.list_PullToRefreshView);
		listview = (ListView) view_panicbuying.findViewById(R.id.goods_list);

		play_introduction.setOnClickListener(this);
		five_yuan.setOnClickListener(this);
		ten_yuan.setOnClickListener(this);
		latest_announcement.setOnClickListener(this);
		the_sun.setOnClickListener(this);
		// ListView counts the header and footer rows in getCount, which the scroll listener below
		// relies on.
		listview.addHeaderView(headlan_lay);
		listview.addFooterView(view_loading_more);
		// 为ListView添加监听事件，用来实现翻页，上滑下滑动
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (PB_GOODS_LIST != null) {
							if (has_goods == true && start == false) {
								// The next page is keyed by the bid of the last loaded item with
								// action "DOWN", so an empty or missing bid on that item stops
								// paging.
								if (PB_GOODS_LIST.size() != 0 && PB_GOODS_LIST.get(PB_GOODS_LIST.size() - 1).get("bid") != null && !PB_GOODS_LIST.get(PB_GOODS_LIST.size() - 1).get("bid").equals("")) {
									start = true;
									loading_lay.setVisibility(View.VISIBLE);
									getGoodsList(PB_GOODS_LIST.get(PB_GOODS_LIST.size() - 1).get("bid")
											.toString(), Constant.MID, "DOWN", null, null,false);
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (Winning_LIST == null || Winning_LIST.equals("")) {
						return;
					}
					// Example with 3 entries: sCount goes 0→1 (shows index 1), then 2, then 3
					// equals the size and resets to 0 (shows index 0).
					sCount++;
					// 如果滚动到与内容列表条数相等时候就将计数置为0
					// 如果滚动数大于内容列表条数则跳出当前方法
					// 防止出现滚动ArrayIndexOutOfBoundsException
					// 出现数组越界异常
					if (sCount == Winning_LIST.size()) {
						sCount = 0;
					} else if (sCount > Winning_LIST.size()) {
						break;
					}
					the_headlines.next();
					String Winning_information = Winning_LIST.get(sCount).toString();
					// 将要处理的文本内容和匹配条件写入SpannableStringBuilder
					SpannableStringBuilder builder = new SpannableStringBuilder(Winning_information);
					// 参数(指定位置开始标记,...)
					builder.setSpan(blueSpan, 2, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					the_headlines.setText(builder);
					builder.clear();
					// 不停的发送空消息
					// 实现不间断的滚动效果
					if (!stopThread)
						handler.sendEmptyMessageDelayed(1, 3000);
					break;
				}
			};
		};
	}

	/**
	 * 获取抽奖信息
	 */
	public void getPayWayData(final View view) {
		// Request body is {"request":"HINT","param":{"mid","token"}}. The caller must make sure
		// Database.USER_MAP and its token are non-null, as initData does.
		HashMap<String, Object> param_tiem = new HashMap<String, Object>();
		param_tiem.put("mid", Constant.MID);
		param_tiem.put("token", Database.USER_MAP.get("token"));
		// 最外层的Map
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "HINT");
		map.put("param", param_tiem);
		String mapInfo = JsonHelper.toJson(map);
		// 访问接口
		final PayWayTask payWayTask = new PayWayTask("", context, null, mapInfo,HttpURL.HTTP_ONEYUAN);
		payWayTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// The popup opens only on code 1000; failures and other codes are ignored.
				if (payWayTask.code == 1000) {
					showPopWindows(view, true);
				}
			}

			@Override
			public void onFailed() {
			}
		});
	}

	@SuppressLint("NewApi")
	private PopupWindow showPopWindows(View v, boolean show) {
		// Every call creates a new FlakeView and PopupWindow. They are kept in fields so that
		// onPause and initData can pause and dismiss them.
		flakeView = new FlakeView(context);
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.view_drop_gold_animation, null);
		final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		container.addView(flakeView);
		((Activity) context).getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
		// Starts the animation with 16 flakes.
		flakeView.addFlakes(16);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 实例化一个ColorDrawable颜色
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
		pop.setBackgroundDrawable(dw);

		// 点击外部关闭
		pop.setOutsideTouchable(true);
		// 设置可以获取焦点
		pop.setFocusable(true);
		// 显示窗口
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);

		/** 按钮我知道了 */
		// 前往
		view.findViewById(R.id.btn_ikow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons clear the container before dismissing, which removes the flake view
				// from the popup.
				if (container != null) {
					container.removeAllViews();
				}
				pop.dismiss();
				Intent intent3 = new Intent(context, IndianaRecordsListActivity.class);
				startActivity(intent3);
			}
		});
		// 取消
		view.findViewById(R.id.positiveButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (container != null) {
					container.removeAllViews();
				}
				pop.dismiss();
			}
		});
		return pop;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.the_sun:
			ServiceDialog.ButtonClickZoomInAnimation(the_sun, 0.95f);
			Intent thesun = new Intent(context, TheSunActivity.class);
			startActivity(thesun);
			break;
		case R.id.play_introduction:
			ServiceDialog.ButtonClickZoomInAnimation(play_introduction, 0.95f);
			// messageURL is set only after the ADURL response arrives, so a tap before that shows
			// the toast.
			if (messageURL != null && !messageURL.equals("")) {
				String title = getResources().getString(R.string.play_introduction);
				Intent intent_graphic = new Intent();
				intent_graphic.setClass(context, HtmlGraphicDetailsActivity.class);
				intent_graphic.putExtra("title", title);
				intent_graphic.putExtra("strUrl", messageURL);
				startActivity(intent_graphic);
			} else {
				Toast.makeText(context, getResources().getString(R.string.decoration_upgrade), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.five_yuan:
			ServiceDialog.ButtonClickZoomInAnimation(five_yuan, 0.95f);
			Intent five_yuan = new Intent(context, PanicBuyingActivity2.class);
			// The five and ten yuan buttons open the same activity and differ only in the "type"
			// extra, "5" or "10".
			five_yuan.putExtra("type", "5");
			startActivity(five_yuan);
			break;
		case R.id.ten_yuan:
			ServiceDialog.ButtonClickZoomInAnimation(ten_yuan, 0.95f);
			Intent ten_yuan = new Intent(context, PanicBuyingActivity2.class);
			ten_yuan.putExtra("type", "10");
			startActivity(ten_yuan);
			break;
		case R.id.latest_announcement:
			ServiceDialog.ButtonClickZoomInAnimation(latest_announcement, 0.95f);
			Intent intent3 = new Intent(context, IRecordsAnnouncedListActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Interrupting the banner thread ends its loop. Clearing viewHandler drops any page switch
		// already queued for the destroyed pager.
		if (bannerThread != null) {
			bannerThread.interrupt();
			bannerThread = null;
		}
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * 获取夺宝商品列表
	 */
	public void getGoodsList(String id, String mid, final String action,String message, final ViewGroup group, final boolean isrefresh) {

		// 用于存放header参数的Map
		HashMap<String, String> param_tiem = new HashMap<String, String>();
		// bid is empty for the first page, or the bid of the last loaded item when paging down.
		param_tiem.put("bid", id);
		param_tiem.put("mid", mid);
		param_tiem.put("action", action);
		param_tiem.put("status", "1");
		// 最外层的Map
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ONELIST");
		map.put("param", param_tiem);
		String mapInfo = JsonHelper.toJson(map);
		Log.i("resultString", "ONELIST == " + map);
		// 访问接口
		final GetPBGoodsListTask getListTask = new GetPBGoodsListTask(message,context, group, mapInfo, isrefresh,HttpURL.HTTP_ONEYUAN);
		getListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				list_PullToRefreshView.onHeaderRefreshComplete();
				// start is cleared before the code is checked, so the next scroll or pull can
				// request again even after an error code.
				start = false;
				// 判断接口访问码
				if (getListTask.code == 1000) {

					// On refresh the list contents are replaced in place, so the existing
					// PBAdapter keeps pointing at the same list. Paging appends in place.
					if (isrefresh) {
						PB_GOODS_LIST.clear();
						if (getListTask.PB_GOODS_LIST != null) {
							PB_GOODS_LIST.addAll(getListTask.PB_GOODS_LIST);
						}
					} else {
						if (getListTask.PB_GOODS_LIST != null && PB_GOODS_LIST != null) {
							PB_GOODS_LIST.addAll(getListTask.PB_GOODS_LIST);
						}
					}
					// An empty list swaps the whole list area for the no_data view; a non-empty
					// one shows it again.
					if (PB_GOODS_LIST.size() == 0) {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}else{
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					}
					has_goods = true;
					noGoods.setVisibility(View.GONE);
					// PBAdapter is null after initData, so the first success binds a new adapter.
					// Later pages and refreshes only notify it.
					if (PBAdapter == null) {
						PBAdapter = new PanicBuyingAdapter(context, PB_GOODS_LIST);
						listview.setAdapter(PBAdapter);
					} else {
						PBAdapter.notifyDataSetChanged();
					}
				} else {
					// When a later page gets an error code, the goods already shown stay visible.
					// Only a first-page or refresh error shows no_data.
					if (action.equals("DOWN")) {
						no_data.setVisibility(View.GONE);
						list_PullToRefreshView.setVisibility(View.VISIBLE);
					} else {
						no_data.setVisibility(View.VISIBLE);
						list_PullToRefreshView.setVisibility(View.GONE);
					}
					// Stops further paging until a later success, and shows the no-more-goods text
					// in the footer.
					has_goods = false;
					noGoods.setVisibility(View.VISIBLE);
				}
				loading_lay.setVisibility(View.GONE);
			}

			@Override
			public void onFailed() {
				Toast.makeText(context, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				list_PullToRefreshView.onHeaderRefreshComplete();
				if (!action.equals("DOWN")) {
					no_data.setVisibility(View.VISIBLE);
					list_PullToRefreshView.setVisibility(View.GONE);
				}
				loading_lay.setVisibility(View.GONE);
				noGoods.setVisibility(View.VISIBLE);
				has_goods = false;
				start = false;
				// While this stays true, lazyLoad returns without loading.
				Constant.IS_PANIC_BUYING_CHANGED = true;
			}
		});
	}

	/**
	 * 获取获奖公告内容
	 */
	public void getPanicBuyData(boolean isrefresh) {

		// 用于存放header参数的Map
		HashMap<String, Object> param_tiem = new HashMap<String, Object>();
		param_tiem.put("mid", Constant.MID);
		// 最外层的Map
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "TOPNEW");
		map.put("param", param_tiem);
		String mapInfo = JsonHelper.toJson(map);
		// 访问接口
		final PanicBuyDataTask pbDataTask = new PanicBuyDataTask("", context, null, mapInfo);
		pbDataTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (pbDataTask.code == 1000) {
					if (pbDataTask.PBData_LIST != null && !pbDataTask.PBData_LIST.equals("")) {
						Winning_LIST = pbDataTask.PBData_LIST;
						// Only the first load starts the message chain. On refresh the running
						// chain reads the new Winning_LIST on its next tick, and another
						// sendEmptyMessage would start a second chain running alongside it.
						if (!isrefresh) {
							stopThread = false;
							// 发送空消息
							handler.sendEmptyMessage(1);
						}
					}
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * 获取夺宝图片左右广告
	 */
	public void getPanicBuyRadioData(boolean isrefresh) {

		// 用于存放header参数的Map
		HashMap<String, Object> param_tiem = new HashMap<String, Object>();
		param_tiem.put("mid", Constant.MID);
		// 最外层的Map
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ADURL");
		map.put("param", param_tiem);
		String mapInfo = JsonHelper.toJson(map);
		// 访问接口
		final PanicBuyDataRadioTask pbRadioDataTask = new PanicBuyDataRadioTask("", context, null, mapInfo);
		pbRadioDataTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (pbRadioDataTask.code == 1000) {
					if (pbRadioDataTask.RadioData_LIST != null&& !pbRadioDataTask.RadioData_LIST.equals("")) {
						// 提取玩法介绍地址
						if (pbRadioDataTask.RadioData_LIST.get("url") != null && !pbRadioDataTask.RadioData_LIST.get("url").equals("")) {
							messageURL = pbRadioDataTask.RadioData_LIST.get("url").toString();
						}
						if (pbRadioDataTask.RadioData_LIST.get("ad") != null && !pbRadioDataTask.RadioData_LIST.get("ad").equals("")) {
							radio_data = (ArrayList<LinkedHashTreeMap<String, String>>) pbRadioDataTask.RadioData_LIST.get("ad");
						}
						// Order matters: pages first, then one dot per page from pageViews, then
						// the adapter, and last isContinue, which lets the banner thread start
						// posting.
						initPageAdapter();
						initCirclePoint();
						viewpager_imag.setAdapter(adapter);
						viewpager_imag.setOnPageChangeListener(new AdPageChangeListener());
						isContinue = true;
					}
				}
			}

			@Override
			public void onFailed() {
				Constant.IS_PANIC_BUYING_CHANGED = true;
			}
		});
	}

	/**
	 * 广告图片的单独线程显示 【单独展示一个线程】
	 */
	private synchronized void initViewPager() {
		// This thread only hands the ad request back to the UI thread.
		new Thread() {
			public void run() {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getPanicBuyRadioData(false);
					}
				});
			}
		}.start();
		// 实现自动切换图片
		bannerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Until isContinue turns true it spins without sleeping, and after that it posts
				// the current index and sleeps 2000 ms in atomicOption. The thread is
				// interrupted in onDestroyView.
				while (!Thread.currentThread().isInterrupted()) {
					if (isContinue) {
						// The page index travels to viewHandler as the message's what value.
						viewHandler.sendEmptyMessage(atomicInteger.get());
						atomicOption();
					}
				}
			}
		});
		bannerThread.start();
	}

	/**
	 * 每隔2秒切换当前显示的广告图片
	 */
	private void atomicOption() {
		// Wraps the index: with 3 pages, index 2 becomes 3, which is greater than 2, so 3 is
		// subtracted and it returns to 0.
		atomicInteger.incrementAndGet();
		if (atomicInteger.get() > imageViews.length - 1) {
			atomicInteger.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag cleared by sleep, so the while loop in bannerThread sees
			// it and exits.
			Thread.currentThread().interrupt();

		}
	}

	/**
	 * 使用Handler切换图片
	 */
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the page index posted by the banner thread.
			viewpager_imag.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * ViewPager适配器
	 */
	private final class AdPageAdapter extends PagerAdapter {
		/**
		 * Pages built by initPageAdapter, one ImageView per ad.
		 */
		private List<View> views = null;

		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			// Never zero, because initPageAdapter adds a default image when no ads arrive.
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// 取得图片动态设置监听事件
			views.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (position) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						break;
					default:
						break;
					}
				}
			});
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
	}

	// 初始化广告显示
	private void initPageAdapter() {
		if (pageViews != null) {
			pageViews = null;
		}
		// Rebuilt from scratch on each ADURL response, so old pages are not kept.
		pageViews = new ArrayList<View>();
		// 如果没有获取到图片地址，就使用默认的
		if (radio_data == null || radio_data.size() == 0) {
			ImageView imageView;
			imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setBackgroundResource(R.drawable.pb_imag);
			pageViews.add(imageView);
		} else {
			ImageView imageView;
			for (int i = 0; i < radio_data.size(); i++) {
				imageView = new ImageView(context);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				if (radio_data.get(i).get("picture") != null && !radio_data.get(i).get("picture").equals("")) {
					// Ads with a picture load it through setPicture with CENTER_CROP; ads without
					// one fall back to the default drawable.
					setPicture(radio_data.get(i).get("picture"), imageView, ScaleType.CENTER_CROP);
				} else {
					imageView.setBackgroundResource(R.drawable.pb_imag);
				}
				pageViews.add(imageView);
			}
		}
		adapter = new AdPageAdapter(pageViews);
	}

	private void initCirclePoint() {
		if (group != null) {
			group.removeAllViews();
		}
		if (imageViews != null) {
			imageViews = null;
		}
		// One dot for each page; this array's length also bounds atomicOption and onPageSelected.
		imageViews = new ImageView[pageViews.size()];
		// 循环注入点点
		for (int i = 0; i < pageViews.size(); i++) {
			imageView2 = new ImageView(context);
			// Each dot is 10×10 pixels with 5-pixel side margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10));
			layoutParams.setMargins(5, 0, 5, 0);
			imageView2.setLayoutParams(layoutParams);
			imageViews[i] = imageView2;
			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
			}
			group.addView(imageViews[i]);
		}
	}

	/**
	 * 广告图片切换监听事件
	 */
	private final class AdPageChangeListener implements OnPageChangeListener {
		int state;

		@Override
		public void onPageScrollStateChanged(int scrollState) {
			// The scroll state is only stored.
			state = scrollState;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position == imageViews.length - 1 && position != 0) {

			} else {

			}
		}

		@Override
		public void onPageSelected(int position) {
			// Moves the auto-advance index to the page the user swiped to, so the timer continues
			// from there.
			atomicInteger.getAndSet(position);
			for (int i = 0; i < imageViews.length; i++) {
				// 选中状态
				imageViews[position].setBackgroundResource(R.drawable.ad_radio_checked);
				if (position != i) {
					// 未选中状态
					imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal2);
				}
			}
		}
	}

	/**
	 * 设置轮播图片地址
	 */
	private void setPicture(final String pic, ImageView imageView, final ScaleType scaleType) {
		// Every loader callback reapplies the requested scale type. Only a completed load turns on
		// adjustViewBounds, and a cancelled load turns it off.
		MyApplication.getInstance().imageLoader.displayImage(pic, imageView, MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ImageView imageView = ((ImageView) view);
				if (imageView != null) {
					imageView.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ImageView imageView = ((ImageView) view);
				if (imageView != null) {
					imageView.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView imageView = ((ImageView) view);
				if (imageView != null) {
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ImageView imageView = ((ImageView) view);
				if (imageView != null) {
					imageView.setAdjustViewBounds(false);
					imageView.setScaleType(scaleType);
				}
			}
		});
	}

	@Override
	protected void lazyLoad() {
		// Nothing loads before onCreateView, or while the shared flag is already true.
		if (!isPrepare || Constant.IS_PANIC_BUYING_CHANGED) {
			return;
		}
		// The flag is set before initData, so repeated onStart calls do not reload until other
		// code clears it.
		Constant.IS_PANIC_BUYING_CHANGED = true;
		initData();
	}
	
}
