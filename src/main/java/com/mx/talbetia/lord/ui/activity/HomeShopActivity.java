/*
 * Runs the shop's main screen: a five-page fragment pager switched by a row of bottom tab labels,
 * plus an optional full-screen advertisement overlay that the user drags upward to dismiss.
 * onCreate clears cached lists in the shared static Database, may auto-login from saved
 * preferences, and sets up the overlay, the tabs and the pager in that order. It then sends
 * several JSON requests whose results end up in Database fields: the service map, the mall lists,
 * the logo, and the share and push flags. Selecting a page redraws every tab icon through
 * TextViewChanged, which keeps the highlight matched to the pager position. The middle page
 * depends on whether the saved feature string contains ",28,", a successful HINT request opens a
 * popup with a falling-flake animation, and a second back press within two seconds ends the
 * process.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.flake.FlakeView;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetCheckWXShareTask;
import com.mx.talbetia.lord.network.task.GetMallLogTask;
import com.mx.talbetia.lord.network.task.GetMallMidListTask;
import com.mx.talbetia.lord.network.task.GetMallServiceListTask;
import com.mx.talbetia.lord.network.task.GetMallUnionMidListTask;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.NoScrollViewPager;
import com.mx.talbetia.lord.ui.view.PullDoorView;
import com.mx.talbetia.sdk.jpush.ExampleUtil;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the child-fragment click interfaces so the home and cart fragments can ask this
 * activity to switch pages.
 */
@SuppressLint("ResourceAsColor")
public class HomeShopActivity extends FragmentActivity implements OnClickListener,
		FragmentHomeShopChild.HomeShopClickListener, FragmentMallShopCar.MallShopCarClickListener {
	/**
	 * Page order in fragmentList is home, category, brand or panic buying, cart, my center.
	 * MyOnClickListener indices and the TextViewChanged cases depend on that order.
	 */
	private NoScrollViewPager viewPager;
	/**
	 * Bottom tab labels whose top compound drawable and text colour show the selection; btn_hint
	 * is the link button on the ad overlay.
	 */
	private TextView home_page_title, category_title, home_middle_column, shopping_cart_title, myCenter_title, btn_hint;
	private List<Fragment> fragmentList;

	private FragmentCategory mCategory;
	private FragmentBrand mBrand;
	private FragmentUnionHomeShopParent mHome;
	private FragmentMallShopCar mMallShopCar;
	private FragmentMyCenter mMyCenter;
	private FragmentPanicBuying mPanicBuying;
	/**
	 * Response map from the share check; public, and assigned only after that request succeeds, so
	 * it stays null until then.
	 */
	public LinkedHashTreeMap<String, String> wx_data = null;
	/**
	 * Intent extra "from", compared with "home" (auto-login) and "welcome" (show the ad overlay).
	 */
	private String from = "";
	/**
	 * Comma-delimited feature string from the "Openfunction" preference. Every tab and pager
	 * decision tests it for the substring ",28,".
	 */
	private String function = "";
	private PullDoorView pdView;
	private PopupWindow pop;
	/**
	 * Drag state for the ad overlay: mDelY is current Y minus the Y at finger-down, so a negative
	 * value means the finger moved up.
	 */
	private int mLastDownY = 0;
	private int mCurryY;
	private int mDelY;
	/**
	 * Screen height in pixels, filled in initAdverUpgrade; a quarter of it is the drag distance
	 * that dismisses the overlay.
	 */
	private int mScreenHeigh = 0;
	/**
	 * Created only when the popup is shown; onPause pauses it together with pop.
	 */
	private FlakeView flakeView;
	private TextView tvHint;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_shop);
		// Read before initAdverUpgrade and the auto-login checks, which both call equals on it.
		from = getIntent().getStringExtra("from");

		// Cleared on every creation so these lists are fetched fresh rather than reused from a
		// previous session.
		Database.latestGoodsList = null;
		Database.storeList = null;
		Database.snapUpList = null;
		// Must be loaded before InitTextView and InitViewAddPager, because both choose the middle
		// tab from it.
		function = PreferenceHelper.getMyPreference().getSetting().getString("Openfunction", "");

		// The two blocks are independent checks, and both call autoLogin with the same saved
		// preference values.
		if (Constant.MID.equals(Constant.SuGooMid) && from.equals("home")) {
			boolean auto_login = PreferenceHelper.getMyPreference().getSetting().getBoolean("check_box_login", false);
			String phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
			String pwd = PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
			autoLogin(auto_login, phone, pwd);
		}
		
		
		if (Database.MID_UNIONLIST!=null&& from.equals("home")) {
			boolean auto_login = PreferenceHelper.getMyPreference().getSetting().getBoolean("check_box_login", false);
			String phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
			String pwd = PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
			autoLogin(auto_login, phone, pwd);
		}

		// Sets up the overlay and its touch handling, and may already send the HINT request when
		// the user is logged in.
		initAdverUpgrade();

		// Starting at 0 makes the first back press always more than 2000 ms after ExitTime, so it
		// only shows the exit toast.
		ExitTime = 0;

		registerMessageReceiver(); // Used to receive JPush message

		// InitTextView assigns viewPager, which InitViewAddPager uses next, so these two calls
		// must keep this order.
		InitTextView();

		InitViewAddPager();

		// Each request below runs only when its Database cache is missing or empty, except the
		// logo and share checks, which always run.
		if (Database.MALL_SERVICE_MAP == null) {
			getMallServiceList(null, null);
		}
		if (Constant.MID.equals(Constant.SuGooMid)) {
			if (Database.MID_SHOWLIST == null || Database.MID_SHOWLIST.size() == 0) {
				getMidList("");
			}
		}
		
		// If this succeeds with code 1000, the activity restarts into HomeActivity and finishes.
		if (Database.MID_UNIONLIST == null) {
			getMallUnionMidList();
		}

		getMallLog();

		checkWXShare();

	}

	@Override
	protected void onResume() {
		// Static flag that other classes can read to know whether this screen is visible.
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		// Both fields are set only after showPopWindows has run, so the check skips screens where
		// no popup was ever shown.
		if (flakeView != null && pop != null) {
			flakeView.pause();
			pop.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cart icon variant depends on an int saved under the phone account's key and on a
		// non-empty login token. The same test is repeated in TextViewChanged.
		String account2 = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		int num = PreferenceHelper.getMyPreference().getSetting().getInt(account2, 0);
		if (num == 0 || Database.USER_MAP == null || Database.USER_MAP.get("token") == null
				|| Database.USER_MAP.get("token").length() == 0) {
			setDrawable(shopping_cart_title, R.drawable.shopping_cart_log, -1);
		} else {
			setDrawable(shopping_cart_title, R.drawable.shopping_cart_log3, -1);
		}
		// Refreshes the pager each time the activity becomes visible again.
		viewPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * 获取商城服务列表
	 */
	public void getMallServiceList(String content, ViewGroup group) {
		// Builds {"request":"MALLSERVICE","param":{mid[,token]}}; the token is added only when a
		// non-empty one is stored.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			map.put("token", Database.USER_MAP.get("token"));
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "MALLSERVICE");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		// content and group are passed to the task as given; onCreate passes null for both.
		final GetMallServiceListTask getMallServiceListTask = new GetMallServiceListTask(content, this, group, json);
		getMallServiceListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {

			}

			@Override
			public void onFailed() {
				Toast.makeText(HomeShopActivity.this, "", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取商城地址列表
	 */
	public void getMidList(String address) {
		// The address goes in under the key "string"; onCreate sends an empty string.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("string", address);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "LOCATION");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetMallMidListTask getMallMidListTask = new GetMallMidListTask("", this, json);
		getMallMidListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				int code = getMallMidListTask.code;
			}

			@Override
			public void onFailed() {
				Toast.makeText(HomeShopActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 获取联盟地址*/
	public void getMallUnionMidList() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses Constant.LOCAL_MID rather than Constant.MID as the mall id.
		map.put("mid", Constant.LOCAL_MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "NEWLOCATION");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetMallUnionMidListTask getMallMidListTask = new GetMallUnionMidListTask("", this, json);
		getMallMidListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				int code = getMallMidListTask.code;
				// 第一次拿到联盟商城列表：回启动页重建首页，显示各商城
				if (code == 1000 && Database.MID_UNIONLIST != null) {
					initmalldata();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(HomeShopActivity.this, R.string.failure, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 广告升级*/
	private void initAdverUpgrade() {
		// Looks up the overlay views; the pulse animation below runs on tvHint even when the
		// overlay is hidden.
		pdView = (PullDoorView) findViewById(R.id.myImage);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		btn_hint = (TextView) findViewById(R.id.btn_hint);

		// Fades alpha from 0.2 to 1 over 1500 ms and back, repeating forever, so one full pulse
		// takes 3000 ms.
		Animation ani = new AlphaAnimation(0.2f, 1f);
		ani.setDuration(1500);
		ani.setRepeatMode(Animation.REVERSE);
		ani.setRepeatCount(Animation.INFINITE);
		tvHint.startAnimation(ani);
		
		// Ad list JSON saved in preferences under "guang_gao"; it must hold a "result" list of
		// maps with "picture" and "link".
		String guangaojson = PreferenceHelper.getMyPreference().getSetting().getString("guang_gao", "");
		
		// The overlay is shown only on launch from the welcome screen. With no stored ads, and on
		// every other launch, the HINT request is sent at once when a token exists; with ads, it
		// waits until the overlay is swiped away.
		if (from.equals("welcome")) {			
			if (guangaojson == null || guangaojson.equals("") || guangaojson.length() == 0) {
				pdView.setVisibility(View.GONE);
				btn_hint.setVisibility(View.GONE);
				if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
						&& Database.USER_MAP.get("token").length() != 0) {
					getPayWayData(pdView);
				}
			} else {
				HashMap<String, ArrayList<LinkedHashTreeMap<String, String>>> map = JsonHelper.fromJson(guangaojson,
						new TypeToken<HashMap<String, Object>>() {
				});
				ArrayList<LinkedHashTreeMap<String, String>> list = map.get("result");
				// Picks a random ad: n = 1 + (int)(random * size) lies in 1..size. For example,
				// with size 3 and random 0.7, 1 + 2.1 truncates to 3, so entry 2 is used.
				int n = (int) (1 + Math.random() * list.size());
				Bitmap bitmap = ImageUtil.getImg(list.get(n - 1).get("picture"), this);
				if (bitmap != null) {
					pdView.setBgImage(bitmap);
					pdView.setVisibility(View.VISIBLE);
				} else {
					pdView.setVisibility(View.GONE);
				}
				// Final so the click listener can capture it; the button is shown only for a
				// non-empty link.
				final String link = list.get(n - 1).get("link");
				if (link == null || link.equals("") || link.length() == 0) {
					btn_hint.setVisibility(View.GONE);
				} else {
					btn_hint.setVisibility(View.VISIBLE);
					btn_hint.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (link == null || link.length() == 0) {

							} else {
								Uri uri = Uri.parse(link);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								// Opens the link with a view intent, started from
								// Database.currentActivity rather than from this activity.
								Database.currentActivity.startActivity(it);
							}
						}
					});
				}
			}
		} else {
			pdView.setVisibility(View.GONE);
			btn_hint.setVisibility(View.GONE);
			if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
					&& Database.USER_MAP.get("token").length() != 0) {
				getPayWayData(pdView);
			}
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenHeigh = dm.heightPixels;

		Interpolator polator = new BounceInterpolator();
		// Scroller with a bounce interpolator that computes the overlay's scroll-back motion.
		final Scroller mScroller = new Scroller(this, polator);

		pdView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Returning true on finger-down is what makes the view receive the following
					// move and up events.
					mLastDownY = (int) event.getY();
					return true;
				case MotionEvent.ACTION_MOVE:// moveTo
					mCurryY = (int) event.getY();
					// Follows the finger upward only. For example, down at 800 and move to 600
					// gives mDelY -200, so the content scrolls to 200.
					mDelY = (mCurryY - mLastDownY);
					if (mDelY < 0)// if scroll advertisement picture ,only float
							// up .|
						pdView.scrollTo(0, -mDelY);
					break;
				case MotionEvent.ACTION_UP:
					mCurryY = (int) event.getY();
					mDelY = (mCurryY - mLastDownY);
					if (mDelY < 0) {// scroll advertisement picture up return
									// y_buffer
						if (Math.abs(mDelY) > mScreenHeigh / 4) {// if msg moving
																	// distance
																	// >
																	// screenHeight
																	// /4 ,then
																	// immediately
																	// disappear!
							mScroller.startScroll(0, pdView.getScrollY(), // OutofScreen
									0, mScreenHeigh, 450);
							// The overlay is hidden right after the scroll starts, so it vanishes
							// at once; then the popup request is sent if the user is logged in.
							pdView.setVisibility(View.GONE);
							if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
									&& Database.USER_MAP.get("token").length() != 0) {
								getPayWayData(pdView);
							}
						} else {
							// For a shorter upward drag, the scroll runs from the current offset
							// back toward 0 over 2000 ms, and the view is asked to redraw.
							mScroller.startScroll(0, pdView.getScrollY(), // return
									0, -pdView.getScrollY(), 2000);
							pdView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
							pdView.postInvalidate();
						}
					}
					Log.i("onTouchEvent", "ACTION_UP");
					break;
				}
				// Move and up events are also given to the overlay's own handler, and its result
				// is returned.
				return pdView.onTouchEvent(event);
			}
		});
	}

	public void autoLogin(boolean auto_login, String phone, String pwd) {
		// Nothing is sent unless the auto-login box was checked and both the phone and the
		// password are non-empty.
		if (!auto_login || pwd.length() == 0 || phone.length() == 0) {

		} else {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("phone", phone);
			// The password is sent as an MD5 hash, never as the stored plain value.
			map.put("pwd", EncodeUtils.MD5(pwd));
			map.put("mid", Constant.MID);
			map.put("phoneInfo", MobileParameterData.getMobileDataInfo(this).toString());
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The request name depends on whether this build's mid is SuGooMid.
			if (Constant.MID.equals(Constant.SuGooMid)) {
				hashMap.put("request", "QMSGLOGIN");
			} else {
				hashMap.put("request", "ULOGIN");
			}
			hashMap.put("param", map);
			String json = JsonHelper.toJson(hashMap);
			final LoginTask loginTask = new LoginTask("", this, null, json);
			loginTask.execute(new TaskCallback() {
				@Override
				public void onSucceed() {

				}

				@Override
				public void onFailed() {

				}
			});
		}

	}

	public void getPayWayData(final View view) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		// Reads the token without a null check; each caller in this class first confirms a
		// non-empty token.
		map.put("token", Database.USER_MAP.get("token"));
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "HINT");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		// Sent to HttpURL.HTTP_ONEYUAN instead of the default endpoint. Only code 1000 opens the
		// popup, anchored on the given view.
		final PayWayTask payWayTask = new PayWayTask("", this, null, json, HttpURL.HTTP_ONEYUAN);
		payWayTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (payWayTask.code == 1000) {
					showPopWindows(view, true);
				} else {

				}
			}

			@Override
			public void onFailed() {

			}
		});

	}

	@SuppressLint("NewApi")
	private PopupWindow showPopWindows(View v, boolean show) {
		// Each call builds a new flake view and popup and replaces the flakeView and pop fields.
		flakeView = new FlakeView(this);
		View view = getLayoutInflater().inflate(R.layout.view_drop_gold_animation, null);
		final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		container.addView(flakeView);

		getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));// 将窗口背景设黑,
		// Starts the animation with 16 flakes and rendering without a hardware or software layer.
		flakeView.addFlakes(16);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		// -1 for width and height is MATCH_PARENT, so the popup covers the whole window.
		pop = new PopupWindow(view, -1, -1);
		final ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
		pop.setBackgroundDrawable(dw);
		// Outside touches plus focus, with a background set, let a touch outside or the back key
		// dismiss the popup.
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
		view.findViewById(R.id.btn_ikow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the container's children detaches the flake view before dismissing.
				// This button then opens IndianaRecordsListActivity, while positiveButton only
				// closes the popup.
				if (container != null) {
					container.removeAllViews();
				}
				pop.dismiss();
				Intent intent3 = new Intent(HomeShopActivity.this, IndianaRecordsListActivity.class);
				startActivity(intent3);
			}
		});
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

	private void InitTextView() {

		viewPager = (NoScrollViewPager) findViewById(R.id.pager);

		home_page_title = (TextView) findViewById(R.id.home_page_title);
		category_title = (TextView) findViewById(R.id.category_title);
		home_middle_column = (TextView) findViewById(R.id.home_middle_column);
		shopping_cart_title = (TextView) findViewById(R.id.shopping_cart_title);
		myCenter_title = (TextView) findViewById(R.id.myCenter_title);
		// The same ",28," test appears in TextViewChanged and InitViewAddPager and must stay
		// identical, or the middle label would not match its fragment.
		if (function == null || function.equals("") || function.indexOf(",28,") == -1) {
			home_middle_column.setText(getResources().getString(R.string.brand));
			setDrawable(home_middle_column, R.drawable.brand_log, -1);
		} else {
			home_middle_column.setText(getResources().getString(R.string.oneyuan));
			setDrawable(home_middle_column, R.drawable.home_middle_column_log, -1);
		}

		// Home starts highlighted to match setCurrentItem(0) in InitViewAddPager; the same colour
		// value marks the selected tab in TextViewChanged.
		setDrawable(home_page_title, R.drawable.home_page_log2, -10037794);

		home_page_title.setFocusable(true);

		// Indices 0 to 4 are page positions and must follow the fragmentList order.
		home_page_title.setOnClickListener(new MyOnClickListener(0));
		category_title.setOnClickListener(new MyOnClickListener(1));
		home_middle_column.setOnClickListener(new MyOnClickListener(2));
		shopping_cart_title.setOnClickListener(new MyOnClickListener(3));
		myCenter_title.setOnClickListener(new MyOnClickListener(4));
	}

	private void TextViewChanged(int position) {
		// Resets every tab to its normal icon with text colour -1, which is opaque white as an
		// ARGB int, and then highlights only the selected position.
		home_page_title.setBackgroundDrawable(null);
		category_title.setBackgroundDrawable(null);
		home_middle_column.setBackgroundDrawable(null);
		shopping_cart_title.setBackgroundDrawable(null);
		myCenter_title.setBackgroundDrawable(null);

		setDrawable(home_page_title, R.drawable.home_page_log, -1);

		setDrawable(category_title, R.drawable.category_log, -1);
		if (function == null || function.equals("") || function.indexOf(",28,") == -1) {
			setDrawable(home_middle_column, R.drawable.brand_log, -1);
		} else {
			setDrawable(home_middle_column, R.drawable.home_middle_column_log, -1);
		}

		String account = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		int num = PreferenceHelper.getMyPreference().getSetting().getInt(account, 0);
		if (num == 0 || Database.USER_MAP == null || Database.USER_MAP.get("token") == null
				|| Database.USER_MAP.get("token").length() == 0) {
			setDrawable(shopping_cart_title, R.drawable.shopping_cart_log, -1);
		} else {
			setDrawable(shopping_cart_title, R.drawable.shopping_cart_log3, -1);
		}

		setDrawable(myCenter_title, R.drawable.mycenter_log, -1);

		// Positions outside 0 to 4 leave all tabs unhighlighted.
		switch (position) {
		case 0:
			setDrawable(home_page_title, R.drawable.home_page_log2, -10037794);
			break;
		case 1:
			setDrawable(category_title, R.drawable.category_log2, -10037794);
			break;
		case 2:
			if (function == null || function.equals("") || function.indexOf(",28,") == -1) {
				setDrawable(home_middle_column, R.drawable.brand_log2, -10037794);
			} else {
				setDrawable(home_middle_column, R.drawable.home_middle_column_log2, -10037794);
			}
			break;
		case 3:
			setDrawable(shopping_cart_title, R.drawable.shopping_cart_log2, -10037794);
			break;
		case 4:
			setDrawable(myCenter_title, R.drawable.mycenter_log2, -10037794);
			break;
		}

	}

	/********************************************************************
	 * textViewTest_Drawable
	 ********************************************************************/
	private void setDrawable(TextView textview, int picture, int color) {
		// android定义了Drawable类，它是能够被绘制的可绘制对象的常规抽象。通常使用下面的子类：
		Drawable drawable = getResources().getDrawable(picture);
		/**
		 * 设置Drawable的边界
		 * Drawble在实例化以后，实际上是没有大小范围的，也就无法绘制任何东西。在制定Drawble的大小后才可以使用，否则无法实现效果。
		 * 例如位图的Srawable来说，只能通过setBounds方法才能显示，否则不显示。
		 **/
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// 图片会根据边界自动缩放大小
		textview.setCompoundDrawables(null, drawable, null, null);
		textview.setTextColor(color);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate; the receiver stays registered for the
		// activity's whole life.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void InitViewAddPager() {
		mHome = new FragmentUnionHomeShopParent();
		mCategory = new FragmentCategory();
		mBrand = new FragmentBrand();
		mMallShopCar = new FragmentMallShopCar();
		mMyCenter = new FragmentMyCenter();
		mPanicBuying = new FragmentPanicBuying();

		// Lets the cart fragment call onMallShopCarClick to jump back to the home page.
		mMallShopCar.setMallShopCarClickListener(this);

		fragmentList = new ArrayList<>();
		fragmentList.add(mHome);
		fragmentList.add(mCategory);
		// Exactly one of mBrand and mPanicBuying is added, so the list always has five pages.
		if (function == null || function.equals("") || function.indexOf(",28,") == -1) {
			fragmentList.add(mBrand);
		} else {
			fragmentList.add(mPanicBuying);
		}
		fragmentList.add(mMallShopCar);
		fragmentList.add(mMyCenter);

		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragmentList));
		// A limit of 4 with five pages keeps every fragment alive; switching tabs never destroys a
		// page's view.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setCurrentItem(0, true);

		// Page changes, whether from a tab tap or from code, update the tab highlight through
		// onPageSelected.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void checkWXShare() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// Response code 1000 sets ISWX_PAY to "WX" and 1001 clears it; any other code leaves its
		// previous value.
		hashMap.put("request", "WX");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetCheckWXShareTask checkWXShareTask = new GetCheckWXShareTask("", this,
				(ViewGroup) findViewById(R.id.check_order_lay), json);
		checkWXShareTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (checkWXShareTask.code == 1000) {
					Database.ISWX_PAY = "WX";
				} else if (checkWXShareTask.code == 1001) {
					Database.ISWX_PAY = "";
				}
				// The share id and secret are copied into Database only when present, non-empty
				// and not "0". IS_JPUSH is set only for "1" and is never cleared here.
				wx_data = checkWXShareTask.wx_data;
				if (wx_data == null || wx_data.equals("") || wx_data.equals("0")) {

				} else {
					if (wx_data.get("wechatshareid") == null || wx_data.get("wechatshareid").equals("")
							|| wx_data.get("wechatshareid").equals("0")) {

					} else {
						Database.WX_APP_ID = wx_data.get("wechatshareid").toString();
					}
					if (wx_data.get("wechatsharesecret") == null || wx_data.get("wechatsharesecret").equals("")
							|| wx_data.get("wechatsharesecret").equals("0")) {

					} else {
						Database.WX_APP_SECRETS = wx_data.get("wechatsharesecret").toString();
					}

					if (wx_data.get("jpush") == null || wx_data.get("jpush").equals("")) {

					} else if (wx_data.get("jpush").equals("1")) {
						Database.IS_JPUSH = "1";
					}
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(HomeShopActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Written in onResume and onPause; static, so it holds one value shared by all instances.
	 */
	public static boolean isForeground = false;
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";

	/**
	 * The only broadcast action MessageReceiver handles.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	private MessageReceiver mMessageReceiver;

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered with priority 1000 for the message action only.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents with other actions are ignored. For a message, the extras line is added only
			// when extras is non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");

				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// The activity-level handler has no cases; the tabs use their own MyOnClickListener
		// instances.
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Time of the last back press that showed the exit toast, in milliseconds.
	 */
	private long ExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back key down with more than 2000 ms since ExitTime shows the toast and records the
		// time; otherwise the process exits. For example, presses at 10000 and 11500 are 1500 ms
		// apart, so the second exits. Returning true consumes the key, so the back press never
		// finishes the activity the normal way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - ExitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.again_to_exit) + "《"
						+ getResources().getString(R.string.app_name) + "》", Toast.LENGTH_LONG).show();
				ExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void getMallLog() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "LOGO");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetMallLogTask mallLogTask = new GetMallLogTask("", this,
				(ViewGroup) findViewById(R.id.check_order_lay), json);
		mallLogTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				// The logo URL is stored in Database.MYLOG only for code 1000 with a non-empty
				// "pic" entry.
				if (mallLogTask.code == 1000) {
					if (mallLogTask.mall_log != null && mallLogTask.mall_log.toString().length() != 0
							&& mallLogTask.mall_log.get("pic") != null
							&& mallLogTask.mall_log.get("pic").length() != 0) {
						Database.MYLOG = mallLogTask.mall_log.get("pic");
					}
				} else {
					int code = mallLogTask.code;
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(HomeShopActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onMallShopCarClick(int position) {
		// Only position 0 is handled, moving the pager to the home page and redrawing the tabs.
		switch (position) {
		case 0:
			viewPager.setCurrentItem(0);
			TextViewChanged(0);
			break;
		}

	}

	private void initmalldata() {
		// Starts HomeActivity and finishes this activity, so the shop screen is rebuilt from
		// there.
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onHomeShopClick(int position) {
			// Position 0 from the home fragment opens the category page, index 1.
			switch (position) {
			case 0:
			viewPager.setCurrentItem(1);
			TextViewChanged(1);// changed buy-car image
			break;
		}

	}

	private class MyOnClickListener implements OnClickListener {

		/**
		 * Fixed page index for one tab. The tap only moves the pager; the highlight follows from
		 * onPageSelected.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {

			viewPager.setCurrentItem(index);
		}

	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The same list instance the activity built. The one-argument constructor leaves it null.
		 */
		private List<Fragment> fragmentList;

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		/**
		 * Returns the prebuilt fragment. FragmentPagerAdapter calls this only when its
		 * FragmentManager has no fragment stored for that position.
		 */
		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab highlight in step with the pager for every selection.
			TextViewChanged(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

}
