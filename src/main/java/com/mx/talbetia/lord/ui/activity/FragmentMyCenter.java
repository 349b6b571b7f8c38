/*
 * Builds and runs an account page: a header with login state, avatar and points, badges counting
 * orders by status, a gold balance with recharge links, and rows that each open another screen.
 * InitViewMyCenterPager inflates and wires the views once. initData then fills them from the
 * shared Database.USER_MAP and stored preferences, and starts the network tasks. Each task sends a
 * JSON body of the form {request, param} built with JsonHelper and updates views from its
 * TaskCallback. The fields numSingleBar, pay_type and installStatus keep reply data that later
 * taps read. A login is taken to be a non-empty "token" in USER_MAP.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetUniversalServiceListTask;
import com.mx.talbetia.lord.network.task.GetUserQMJFTask;
import com.mx.talbetia.lord.network.task.orderTask.GetNumberOfSingleBarTask;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentAmountActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentProtocolActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentWaitingReviewActivity;
import com.mx.talbetia.lord.ui.activity.integrations.IntegrationProductListActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.activity.QiniuLiveListActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.dialog.MyPicPopupWindow;
import com.mx.talbetia.lord.ui.view.DampView;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class FragmentMyCenter extends BaseFragment {
	private Context context;
	private MyPicPopupWindow myPicPopupWindow;
	private View view_myCenter;
	private RoundImageView mImageView ;
	private TextView mycenter_editor_btn,mall_myaccount_num,my_qmjf,mall_myaddress,mall_myorder,my_indiana_records,mall_mystore, 
	mall_myproduct,mall_myinstallment,mall_mymessage_box,mall_mythefood,mall_myafter_service,mall_myabout_our,recharge_record,goto_recharge,the_gold;
	private TextView   mycenter_state_nopay_num,mycenter_state_nodelivery_num,mycenter_state_nogoods_num,mycenter_state_noevaluation_num,mycenter_state_norefund_num;
	private ImageView  mall_mycenter_vip_image;
	private RelativeLayout mall_mycenter_head,mycenter_state_nopay,mycenter_state_nodelivery,mycenter_state_nogoods,mycenter_state_noevaluation,mycenter_state_norefund;
	private MyCenterClickListener myCenterClickListener;
	private Handler handler;
	/**
	 * Order counts from the last ORDERSTATUS reply with code 1000. It stays null until then, and
	 * the handler sets it back to null when it finds no login. Tap cases 1 to 3 read the "unpay",
	 * "wait" and "road" keys here to decide between opening orders and showing a toast.
	 */
	private LinkedHashTreeMap<String, Object> numSingleBar = null;
	/**
	 * Guard so that the first-load branches in initData and the handler start one ORDERSTATUS
	 * request, not one per call. It is set before the request. It goes back to false only on reply
	 * code 1001 or on failure, so the next pass can try again.
	 */
	private boolean numSingleBarStart = false;
	/**
	 * Payment type from the MONEY reply, handed to GotoRechargeActivity on tap 16. It is "" until
	 * a reply carrying "paytype" arrives.
	 */
	private String pay_type = "";
	/**
	 * Pattern "0.00" always prints two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private LinearLayout the_gold_lay;
	/**
	 * 1010 means no installment status is known yet. getInstallStatus replaces it with 1000, 1003,
	 * 1005 or 1007. Any other reply code leaves it as it is, and tap case 20 branches on this
	 * value.
	 */
	protected int installStatus=1010;
	private TextView mall_universal_service,line7;
	private TextView line3a;
	/**
	 * Set only after onCreateView has built the views. lazyLoad checks it so initData never
	 * touches view fields that are still null.
	 */
	private boolean isPrepare=false;
	
	public interface MyCenterClickListener {
		void onMyCenterClick(int position);
	}
	
	public void setMyCenterClickListener(MyCenterClickListener myCenterClickListener) {
		this.myCenterClickListener = myCenterClickListener;
	}

	/**
	 * Keeps the host activity as context for intents, toasts and tasks. Because onAttach runs
	 * before onCreateView, context is already set when InitViewMyCenterPager passes it to
	 * MyPicPopupWindow.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context=getActivity();
	}

	/**
	 * Factory that stores the given index in the arguments bundle under the key "index".
	 */
	public static FragmentMyCenter newInstance(int index) {
		FragmentMyCenter myFragment = new FragmentMyCenter();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		myFragment.setArguments(bundle);
		return myFragment;
	}
	
	/**
	 * Ignores the supplied inflater and container because InitViewMyCenterPager inflates its own
	 * layout. isPrepare is raised only after every view field has been assigned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		
		InitViewMyCenterPager();
		isPrepare=true;
		return view_myCenter;
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Loads data on start only when the inherited isVisible flag is set. Otherwise lazyLoad
		// does the load.
		if (isVisible) {
			initData();
		}
	}
	/**
	 * Brings the page up to date with the current login. A logged-in user gets the account name
	 * from the "phone_account" preference, the avatar from USER_MAP "logo", order counts, points
	 * (only with a non-empty "cid") and the gold balance. A guest gets the login label, the
	 * default head image, and the gold row hidden. After that, VIP and installment availability
	 * are set, and the service-list row is checked whether or not anyone is logged in.
	 */
	private void initData() {
		if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
			// The first pass starts the counts under the numSingleBarStart guard. The calls below
			// run on every pass, so counts and points are asked for again each time.
			if (numSingleBar==null&&!numSingleBarStart) {
				numSingleBarStart=true;
			    getNumberOfSingleBar((ViewGroup)view_myCenter,false);
			    if (Database.USER_MAP.get("cid")!=null&&Database.USER_MAP.get("cid").length()!=0) {
					getUserqmjf(Database.USER_MAP.get("cid"));
				}
			}
			mycenter_editor_btn.setText(getResources().getString(R.string.set_up));
			String account=PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
			mall_myaccount_num.setText(account);
			if (Database.USER_MAP.get("logo")!=null&&!Database.USER_MAP.get("logo").equals("")) {
				ServiceDialog.setPicture(Database.USER_MAP.get("logo"), mImageView, ImageView.ScaleType.CENTER_CROP);
			}
			getNumberOfSingleBar((ViewGroup)view_myCenter,false);
			if (Database.USER_MAP.get("cid")!=null&&Database.USER_MAP.get("cid").length()!=0) {
				getUserqmjf(Database.USER_MAP.get("cid"));
			}
			// Shows the gold row before the reply arrives. getGoldRechargeList fills in the amount
			// and the recharge button later.
			the_gold_lay.setVisibility(View.VISIBLE);
			getGoldRechargeList();
		}else {
			mycenter_editor_btn.setText(getResources().getString(R.string.the_login));
			mall_myaccount_num.setText(getResources().getString(R.string.tourists));
			mImageView.setImageDrawable(getResources().getDrawable(R.drawable.head));
			the_gold_lay.setVisibility(View.GONE);
		}
		// The VIP and installment checks run only when LOCAL_MID equals MID. A cached
		// "Openfunction" string avoids a request; if none is cached, getIsVIPAvailable fetches
		// one. With any other MID, both features are hidden straight away.
		if (Constant.LOCAL_MID.equals(Constant.MID)) {
			String function=PreferenceHelper.getMyPreference().getSetting().getString("Openfunction", "");
			if (function==null||function.equals("")) {
				getIsVIPAvailable();
			}else {
				isVIP(function);
				isInstallmentAvailable(function);
			}
		}else {
			mall_mycenter_vip_image.setVisibility(View.INVISIBLE);
			mall_myinstallment.setVisibility(View.GONE);
			line3a.setVisibility(View.GONE);
		}
		// Runs on every pass, logged in or not. Its reply alone decides whether the service row
		// and its line7 divider show.
		getList(null, null, true);
	}
	
	/**
	 * The anonymous Handler holds a reference to this fragment, and the annotation silences the
	 * lint warning about that.
	 */
	@SuppressLint("HandlerLeak")
	private void InitViewMyCenterPager() {
		// Inflated with a null parent, so the root layout's own params apply until the fragment
		// container attaches it.
		view_myCenter = getActivity().getLayoutInflater().inflate(R.layout.mall_my_center_page, null);
		// Message what 0 redoes the header from USER_MAP; every other what is ignored. When logged
		// out, it also resets all five badges to "0" and hides the points and VIP image. It nulls
		// numSingleBar so that taps on the count tiles show a toast until new counts arrive.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
						mycenter_editor_btn.setText(getResources().getString(R.string.set_up));
						String account=PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
						mall_myaccount_num.setText(account);
						if (Database.USER_MAP.get("logo")!=null&&!Database.USER_MAP.get("logo").equals("")) {
							ServiceDialog.setPicture(Database.USER_MAP.get("logo"), mImageView, ImageView.ScaleType.CENTER_CROP);
						}
						// Unlike initData, this branch asks for order counts only through the
						// guard, so an earlier successful load is not repeated here.
						if (numSingleBar==null&&!numSingleBarStart) {
							numSingleBarStart=true;
							getNumberOfSingleBar((ViewGroup)view_myCenter,false);
						}
						if (Database.USER_MAP.get("cid")!=null&&Database.USER_MAP.get("cid").length()!=0) {
							getUserqmjf(Database.USER_MAP.get("cid"));
						}
						the_gold_lay.setVisibility(View.VISIBLE);
						getGoldRechargeList();
					}else {
						mycenter_editor_btn.setText(getResources().getString(R.string.the_login));
						mall_myaccount_num.setText(getResources().getString(R.string.tourists));
						mImageView.setImageDrawable(getResources().getDrawable(R.drawable.head));
						my_qmjf.setVisibility(View.INVISIBLE);
						mall_mycenter_vip_image.setVisibility(View.INVISIBLE);
						numSingleBar=null;
						mycenter_state_nopay_num.setText("0");
						mycenter_state_nodelivery_num.setText("0");
						mycenter_state_nogoods_num.setText("0");
						mycenter_state_noevaluation_num.setText("0");
						mycenter_state_norefund_num.setText("0");
						the_gold_lay.setVisibility(View.GONE);
					}
					break;

				default:
					break;
				}
				
			}
		};
		// Receives both the context and the handler. This line depends on context having been set
		// in onAttach.
		myPicPopupWindow=new MyPicPopupWindow(context, handler);
		
		mycenter_editor_btn=(TextView) view_myCenter.findViewById(R.id.mycenter_editor_btn);
		mycenter_editor_btn.setText(getResources().getString(R.string.set_up));
		mall_myaccount_num=(TextView) view_myCenter.findViewById(R.id.mall_myaccount_num);
		my_qmjf=(TextView) view_myCenter.findViewById(R.id.my_qmjf);
		mall_mycenter_head=(RelativeLayout) view_myCenter.findViewById(R.id.mall_mycenter_head);
		DampView mScrollView=(DampView) view_myCenter.findViewById(R.id.mall_mycenter_scrollview);
		// Gives the scroll view the header layout it works with.
		mScrollView.setView(mall_mycenter_head);
		mImageView = (RoundImageView) view_myCenter.findViewById(R.id.mall_mycenter_head_image);
		mall_mycenter_vip_image=(ImageView) view_myCenter.findViewById(R.id.mall_mycenter_vip_image);
		
		mycenter_state_nopay=(RelativeLayout) view_myCenter.findViewById(R.id.mycenter_state_nopay);
		mycenter_state_nodelivery=(RelativeLayout) view_myCenter.findViewById(R.id.mycenter_state_nodelivery);
		mycenter_state_nogoods=(RelativeLayout) view_myCenter.findViewById(R.id.mycenter_state_nogoods);
		mycenter_state_noevaluation=(RelativeLayout) view_myCenter.findViewById(R.id.mycenter_state_noevaluation);
		mycenter_state_norefund=(RelativeLayout) view_myCenter.findViewById(R.id.mycenter_state_norefund);
		
		mycenter_state_nopay_num=(TextView) view_myCenter.findViewById(R.id.mycenter_state_nopay_num);
		mycenter_state_nodelivery_num=(TextView) view_myCenter.findViewById(R.id.mycenter_state_nodelivery_num);
		mycenter_state_nogoods_num=(TextView) view_myCenter.findViewById(R.id.mycenter_state_nogoods_num);
		mycenter_state_noevaluation_num=(TextView) view_myCenter.findViewById(R.id.mycenter_state_noevaluation_num);
		mycenter_state_norefund_num=(TextView) view_myCenter.findViewById(R.id.mycenter_state_norefund_num);
		
		the_gold_lay=(LinearLayout) view_myCenter.findViewById(R.id.the_gold_lay);
		the_gold=(TextView) view_myCenter.findViewById(R.id.the_gold);
		goto_recharge=(TextView) view_myCenter.findViewById(R.id.goto_recharge);
		recharge_record=(TextView) view_myCenter.findViewById(R.id.recharge_record);
		
		mall_myaddress=(TextView) view_myCenter.findViewById(R.id.mall_myaddress);
		mall_myorder=(TextView) view_myCenter.findViewById(R.id.mall_myorder);
		
		my_indiana_records=(TextView) view_myCenter.findViewById(R.id.my_indiana_records);
		mall_mystore=(TextView) view_myCenter.findViewById(R.id.mall_mystore);
		mall_myproduct=(TextView) view_myCenter.findViewById(R.id.mall_myproduct);
		mall_myinstallment=(TextView) view_myCenter.findViewById(R.id.mall_myinstallment);
		// The leading two tabs indent the row label. The other rows below use the same prefix.
		mall_myinstallment.setText("\t\t"+getResources().getString(R.string.my_installment));//我的分期
		line3a=(TextView) view_myCenter.findViewById(R.id.line3a);
		mall_mymessage_box=(TextView) view_myCenter.findViewById(R.id.mall_mymessage_box);
		mall_mythefood=(TextView) view_myCenter.findViewById(R.id.mall_mythefood);
		mall_myafter_service=(TextView) view_myCenter.findViewById(R.id.mall_myafter_service);
		line7=(TextView) view_myCenter.findViewById(R.id.line7);
		mall_universal_service=(TextView) view_myCenter.findViewById(R.id.mall_universal_service);
		
		mall_myabout_our=(TextView) view_myCenter.findViewById(R.id.mall_myabout_our);
		
		// 我的所有指点的设置
		mall_myaddress.setText("\t\t"+getResources().getString(R.string.shipping_address));//收货地址
		mall_myorder.setText("\t\t"+getResources().getString(R.string.my_orders));//我的订单
		my_indiana_records.setText("\t\t"+getResources().getString(R.string.indiana_records));//一元购记录
		mall_mystore.setText("\t\t"+getResources().getString(R.string.collection_shops));//收藏店铺
		mall_myproduct.setText("\t\t"+getResources().getString(R.string.my_collection));//我的收藏
		
		mall_mymessage_box.setText("\t\t"+getResources().getString(R.string.the_message_box));//消息盒子
		mall_mythefood.setText("\t\t"+getResources().getString(R.string.convenience_services));//便民服务
		mall_myafter_service.setText("\t\t"+getResources().getString(R.string.after_sales_service));//售后服务
		mall_universal_service.setText("\t\t"+getResources().getString(R.string.universal_service));//生活服务
		mall_myabout_our.setText("\t\t"+getResources().getString(R.string.about_us));//关于我们

		// Every tappable view gets its own listener carrying a fixed index, and onClick picks its
		// branch by that index. The numbers follow no layout order: the records row is 18 and the
		// installment row is 20.
		mycenter_editor_btn.setOnClickListener(new MycenterOnClickListener(0));
		mycenter_state_nopay.setOnClickListener(new MycenterOnClickListener(1));
		mycenter_state_nodelivery.setOnClickListener(new MycenterOnClickListener(2));
		mycenter_state_nogoods.setOnClickListener(new MycenterOnClickListener(3));
		mycenter_state_noevaluation.setOnClickListener(new MycenterOnClickListener(4));
		mycenter_state_norefund.setOnClickListener(new MycenterOnClickListener(5));
		
		mall_myaddress.setOnClickListener(new MycenterOnClickListener(6));
		mall_myorder.setOnClickListener(new MycenterOnClickListener(7));
		
		mall_mystore.setOnClickListener(new MycenterOnClickListener(8));
		mall_myproduct.setOnClickListener(new MycenterOnClickListener(9));
		
		mall_mymessage_box.setOnClickListener(new MycenterOnClickListener(10));
		mall_mythefood.setOnClickListener(new MycenterOnClickListener(11));
		// The live row is looked up and wired here directly and is not kept in a field.
		view_myCenter.findViewById(R.id.mall_mylive).setOnClickListener(new MycenterOnClickListener(12));
		mall_myafter_service.setOnClickListener(new MycenterOnClickListener(13));
		mall_myabout_our.setOnClickListener(new MycenterOnClickListener(14));
		
		mImageView.setOnClickListener(new MycenterOnClickListener(15));
		goto_recharge.setOnClickListener(new MycenterOnClickListener(16));
		recharge_record.setOnClickListener(new MycenterOnClickListener(17));
		my_indiana_records.setOnClickListener(new MycenterOnClickListener(18));
		mall_universal_service.setOnClickListener(new MycenterOnClickListener(19));
		mall_myinstallment.setOnClickListener(new MycenterOnClickListener(20));
		mall_mycenter_vip_image.setOnClickListener(new MycenterOnClickListener(21));
		my_qmjf.setOnClickListener(new MycenterOnClickListener(22));
	}
	
	/**
	 * Routes a tap by the index given at construction. The default of 100 is always replaced by
	 * the constructor, so the default branch runs only for an index with no case.
	 */
	private class MycenterOnClickListener implements View.OnClickListener{
		private int index=100;
 		public MycenterOnClickListener(int position) {
			this.index=position;
		}
		@Override
		public void onClick(View v) {
			// Most branches first check for a non-empty token and send guests to LoginActivity
			// instead. Some of those login intents also carry "from"="home".
			switch (index) {
			case 0: // 个人信息
				ServiceDialog.ButtonClickZoomInAnimation(mycenter_editor_btn, 0.80f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					// Logged in, the tap opens the popup below the button, shifted 90 pixels to
					// the right. As a guest, it opens the login screen.
					myPicPopupWindow.showAsDropDown(mycenter_editor_btn, 90, 0);
				} else {
					Intent intent_login=new Intent();
					intent_login.setClass(context, LoginActivity.class);
					startActivity(intent_login);
				}
				break;
			case 1: // 未付款
				ServiceDialog.ButtonClickZoomInAnimation(mycenter_state_nopay, 0.95f);
				// A count tile opens orders only once numSingleBar has loaded and holds a
				// non-empty "unpay". Before the ORDERSTATUS reply arrives, a tap only shows the
				// toast. Tiles 2 and 3 repeat this with "wait"/status "2" and "road"/status "3".
				if (numSingleBar!=null&&numSingleBar.size()!=0) {
					if (numSingleBar.get("unpay")!=null&&numSingleBar.get("unpay").toString().length()!=0&&!numSingleBar.get("unpay").toString().equals("")) {
						if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
							Intent intent3=new Intent(context,MyOrderActivity.class);
							intent3.putExtra("from", "home_unpay");
							intent3.putExtra("status", "1");
							startActivity(intent3);
						} else {
							Intent intent4=new Intent();
							intent4.putExtra("from", "home");
							intent4.setClass(context, LoginActivity.class);
							startActivity(intent4);
						}
					}else {
						Toast.makeText(context, R.string.toast_reminder_colourful8,Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, R.string.toast_reminder_colourful8,Toast.LENGTH_SHORT).show();
				}
				break;
			case 2: // 待发货
				ServiceDialog.ButtonClickZoomInAnimation(mycenter_state_nodelivery, 0.95f);
				if (numSingleBar!=null&&numSingleBar.size()!=0) {
					if (numSingleBar.get("wait")!=null&&numSingleBar.get("wait").toString().length()!=0&&!numSingleBar.get("wait").toString().equals("")) {
						if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
							Intent intent3=new Intent(context,MyOrderActivity.class);
							intent3.putExtra("from", "home_wait");
							intent3.putExtra("status", "2");
							startActivity(intent3);
						} else {
							Intent intent4=new Intent();
							intent4.putExtra("from", "home");
							intent4.setClass(context, LoginActivity.class);
							startActivity(intent4);
						}
					}else {
						Toast.makeText(context, R.string.toast_reminder_colourful8,Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, R.string.toast_reminder_colourful8,Toast.LENGTH_SHORT).show();
				}
				break;
			case 3: // 待收货
				ServiceDialog.ButtonClickZoomInAnimation(mycenter_state_nogoods, 0.95f);
				if (numSingleBar!=null&&numSingleBar.size()!=0) {
					if (numSingleBar.get("road")!=null&&numSingleBar.get("road").toString().length()!=0&&!numSingleBar.get("road").toString().equals("")) {
						if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
							Intent intent3=new Intent(context,MyOrderActivity.class);
							intent3.putExtra("from", "home_road");
							intent3.putExtra("status", "3");
							startActivity(intent3);
						} else {
							Intent intent4=new Intent();
							intent4.putExtra("from", "home");
							intent4.setClass(context, LoginActivity.class);
							startActivity(intent4);
						}
					}else {
						Toast.makeText(context, R.string.toast_reminder_colourful8,Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(context, R.string.toast_reminder_colourful8,Toast.LENGTH_SHORT).show();
				}
				break;
			// The evaluation and refund tiles always show the same toast and open nothing.
			case 4: // 待评价
				ServiceDialog.ButtonClickZoomInAnimation(mycenter_state_noevaluation, 0.95f);
				Toast.makeText(context, R.string.toast_reminder_colourful8,Toast.LENGTH_SHORT).show();
				break;
			case 5: // 退款
				ServiceDialog.ButtonClickZoomInAnimation(mycenter_state_norefund, 0.95f);
				Toast.makeText(context, R.string.toast_reminder_colourful8,Toast.LENGTH_SHORT).show();
				break;
			case 6: // 个人地址
				ServiceDialog.ButtonClickZoomInAnimation(mall_myaddress, 0.95f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					Intent intent=new Intent(context, AddressActivity.class);
					startActivity(intent);
				} else {
					Intent intent4=new Intent();
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 7: // 个人订单
				ServiceDialog.ButtonClickZoomInAnimation(mall_myorder, 0.95f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					Intent intent3=new Intent(context,MyOrderActivity.class);
					intent3.putExtra("from", "home_alllist");
					startActivity(intent3);
				} else {
					Intent intent4=new Intent();
					intent4.putExtra("from", "home");
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 8: // 收藏店铺
				ServiceDialog.ButtonClickZoomInAnimation(mall_mystore, 0.95f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					Intent intent4=new Intent(context,MyCollectionActivity.class);
					intent4.putExtra("from", "StoreCollection");
					startActivity(intent4);
				} else {
					Intent intent4=new Intent();
					intent4.putExtra("from", "home");
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 9: // 收藏商品
				ServiceDialog.ButtonClickZoomInAnimation(mall_myproduct, 0.95f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					Intent intent4=new Intent(context,MyCollectionActivity.class);
					intent4.putExtra("from", "GoodsCollection");
					startActivity(intent4);
				} else {
					Intent intent4=new Intent();
					intent4.putExtra("from", "home");
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 10: // 消息列表
				ServiceDialog.ButtonClickZoomInAnimation(mall_mymessage_box, 0.95f);
				Intent intent5=new Intent(context,MessageBoxActivity.class);
				intent5.putExtra("FROM_LAY", "shop_message");
				startActivity(intent5);
				break;
			case 11: // 便民服务
				ServiceDialog.ButtonClickZoomInAnimation(mall_mythefood, 0.95f);
				// A fixed web address is passed to HtmlActivity under the "addressUrl" extra, and
				// no login is required.
				String url="http://service.example/webPage/convenientSerMall/index.html";
				Intent intent_food=new Intent(context, HtmlActivity.class);
				intent_food.putExtra("addressUrl", url);
				startActivity(intent_food);
				break;
			// Unlike the other rows, the live entry makes no ServiceDialog animation call before
			// its login check.
			case 12: // 直播
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					startActivity(new Intent(context, QiniuLiveListActivity.class));
				} else {
					Intent intent4=new Intent();
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 13: // 售后服务
				ServiceDialog.ButtonClickZoomInAnimation(mall_myafter_service, 0.95f);
				Intent intent_After=new Intent(context, AfterServiceActivity.class);
				startActivity(intent_After);
				break;
			case 14: // 关于
				ServiceDialog.ButtonClickZoomInAnimation(mall_myabout_our, 0.95f);
				Intent intent9=new Intent(context, AboutOurActivity.class);
				startActivity(intent9);
				break;
			case 15: // 更换头像
				ServiceDialog.ButtonClickZoomInAnimation(mImageView, 0.95f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					// A two-button dialog: the negative button opens ShearPicturesActivity with
					// type "Camera", and the positive one opens it with type "Photo". Each button
					// dismisses the dialog first.
					new AlertDialog.Builder(context)
					.setTitle(getResources().getString(R.string.modify_the_picture)+"...")
					.setNegativeButton(getResources().getString(R.string.camera_picture), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent4=new Intent(context, ShearPicturesActivity.class);
							intent4.putExtra("type", "Camera");
							startActivity(intent4);
						}
					}).setPositiveButton(getResources().getString(R.string.photo_picture), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							Intent intent4=new Intent(context, ShearPicturesActivity.class);
							intent4.putExtra("type", "Photo");
							startActivity(intent4);
						}
					}).show();
				} else {
					Intent intent4=new Intent();
					intent4.putExtra("from", "home");
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 16: // 前往充值
				ServiceDialog.ButtonClickZoomInAnimation(goto_recharge, 0.85f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					Intent intent3=new Intent(context,GotoRechargeActivity.class);
					// Passes whatever pay_type currently holds, which is "" if the MONEY reply has
					// not arrived yet.
					intent3.putExtra("pay_type", pay_type);
					startActivity(intent3);
				} else {
					Intent intent4=new Intent();
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 17: // 充值记录列表
				ServiceDialog.ButtonClickZoomInAnimation(recharge_record, 0.85f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					Intent intent3=new Intent(context,IRechargeRecordListActivity.class);
					startActivity(intent3);
				} else {
					Intent intent4=new Intent();
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 18: // 一元夺宝记录
				ServiceDialog.ButtonClickZoomInAnimation(my_indiana_records, 0.95f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					Intent intent3=new Intent(context,IndianaRecordsListActivity.class);
					startActivity(intent3);
				} else {
					Intent intent4=new Intent();
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 19:
				ServiceDialog.ButtonClickZoomInAnimation(mall_universal_service, 0.95f);
				Intent universal_service=new Intent(context, UniversalServiceListActivtiy.class);
				startActivity(universal_service);
				break;
			case 20:
				ServiceDialog.ButtonClickZoomInAnimation(mall_myinstallment, 0.95f);
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					// With no status yet (1010), the tap shows a wait toast and starts
					// getInstallStatus, and the user has to tap again once the reply lands. 1000
					// opens the amount screen and 1003 the waiting-review screen. 1005 and 1007
					// both open the protocol screen, and 1005 also shows the refusal toast.
					if (installStatus==1010) {
						ToastUtils.showToast(getActivity(),getResources().getString(R.string.wait_please));
						getInstallStatus();
					} else if(installStatus==1000){ 
						Intent installment=new Intent(context, InstallmentAmountActivity.class);
						startActivity(installment);
					}else if(installStatus==1003){ 
						Intent installment=new Intent(context, InstallmentWaitingReviewActivity.class);
						startActivity(installment);
					}else if(installStatus==1005){ 
						Intent installment=new Intent(context, InstallmentProtocolActivity.class);
						startActivity(installment);
						ToastUtils.showToast(getActivity(),getResources().getString(R.string.refuse_apply_installment));//拒绝申请分期
					}else if(installStatus==1007){ 
						Intent installment=new Intent(context, InstallmentProtocolActivity.class);
						startActivity(installment);
					}
				} else {
					Intent intent4=new Intent();
					intent4.setClass(context, LoginActivity.class);
					startActivity(intent4);
				}
				break;
			case 21: // VIP商品（会员标志）
				// Cases 21 and 22 open their lists with no login check.
				startActivity(new Intent(context, VIPProductListActivity.class));
				break;
			case 22: // 积分商品（积分总数）
				startActivity(new Intent(context, IntegrationProductListActivity.class));
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Sends ORDERSTATUS with MID and the user's token. Database.USER_MAP must be non-null here
	 * because the token is read without a check. The task is always given view_myCenter, whatever
	 * view is passed in.
	 */
	public void getNumberOfSingleBar(ViewGroup view,boolean isrefresh){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid",Constant.MID);
		map.put("token",Database.USER_MAP.get("token"));
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ORDERSTATUS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetNumberOfSingleBarTask numberOfSingleBarTask = new GetNumberOfSingleBarTask("", context, (ViewGroup) view_myCenter, json);
		numberOfSingleBarTask.execute(new TaskCallback(){
			@Override
			public void onSucceed() {
				// Counts arrive as strings and are parsed as floats, then cast to int, so "2.0"
				// shows as "2" and "7" as "7". They must be numeric strings. A missing or empty
				// count leaves its badge as it was.
				if (numberOfSingleBarTask.code == 1000) {
					numSingleBar=numberOfSingleBarTask.numSingleBar;
					if (numSingleBar!=null&&numSingleBar.size()!=0) {
						// A missing or empty count leaves its badge as it was.
						if (numSingleBar.get("unpay")!=null&&numSingleBar.get("unpay").toString().length()!=0&&!numSingleBar.get("unpay").toString().equals("")) {
							String nopay_num=numSingleBar.get("unpay").toString();
							mycenter_state_nopay_num.setText(new StringBuilder().append((int)Float.parseFloat(nopay_num)).toString());
						}
						if (numSingleBar.get("wait")!=null&&numSingleBar.get("wait").toString().length()!=0&&!numSingleBar.get("wait").toString().equals("")) {
							String nodelivery_num=numSingleBar.get("wait").toString();
							mycenter_state_nodelivery_num.setText(new StringBuilder().append((int)Float.parseFloat(nodelivery_num)).toString());
						}
						if (numSingleBar.get("road")!=null&&numSingleBar.get("road").toString().length()!=0&&!numSingleBar.get("road").toString().equals("")) {
							String nogoods_num=numSingleBar.get("road").toString();
							mycenter_state_nogoods_num.setText(new StringBuilder().append((int)Float.parseFloat(nogoods_num)).toString());
						}
						// The evaluation and refund badges are always set to "0" after a good
						// reply, since the reply has no keys for them.
						mycenter_state_noevaluation_num.setText("0");
						mycenter_state_norefund_num.setText("0");
					}
				} else if (numberOfSingleBarTask.code == 1001) {
					numSingleBarStart=false;
				}
			}
			@Override
			public void onFailed() {
				numSingleBarStart=false;
			}
		});
	}
	/**
	 * 查询用户签名加积分
	 */
	private void getUserqmjf(String cid){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.LOCAL_MID);
		map.put("cid", cid);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "QMJF");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetUserQMJFTask userQMJFTask = new GetUserQMJFTask("", context, (ViewGroup) view_myCenter, json);
		userQMJFTask.execute(new TaskCallback(){
			@Override
			public void onSucceed() {
				if (userQMJFTask.code == 1000) {
					if (userQMJFTask.user_qmjf != null && userQMJFTask.user_qmjf.toString().length() != 0) {
						if (userQMJFTask.user_qmjf.get("qmjifen") != null && userQMJFTask.user_qmjf.get("qmjifen").toString().length() != 0) {
							Database.QMJF=userQMJFTask.user_qmjf.get("qmjifen").toString();
						}
						my_qmjf.setVisibility(View.VISIBLE);
						my_qmjf.setText(getResources().getString(R.string.integral_sum)+Database.QMJF);//积分总数
					}
				}
			}
			@Override
			public void onFailed() {
				// Any task failure only shows a toast, and the label keeps its old state.
				Toast.makeText(context, getResources().getString(R.string.failure),Toast.LENGTH_SHORT).show();//失败
			}
		});
	}
	
	/**
	 * Sends MONEY with token, MID and filter "1". The task gets no view. The reply sets pay_type,
	 * the recharge button and the gold amount. USER_MAP must be non-null, because the token is
	 * read without a check.
	 */
	public void getGoldRechargeList(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", Database.USER_MAP.get("token"));
		map.put("mid", Constant.MID);
		map.put("filter", "1");
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "MONEY");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		// 启动异步任务
		final PBCheckOrderTask getGoldRecharge = new PBCheckOrderTask("", context, null, json);
		getGoldRecharge.execute(new TaskCallback(){
			@Override
			public void onSucceed() {
				if (getGoldRecharge.code == 1000) {
					if (getGoldRecharge.CHECK_ORDER_MAP!=null&&!getGoldRecharge.CHECK_ORDER_MAP.equals("")) {
						if (getGoldRecharge.CHECK_ORDER_MAP.get("paytype") != null && !getGoldRecharge.CHECK_ORDER_MAP.get("paytype").equals("")) {
							pay_type=getGoldRecharge.CHECK_ORDER_MAP.get("paytype").toString();
							// Any non-empty paytype other than "1" shows the recharge button. "1"
							// makes it INVISIBLE, which keeps its space in the layout. If the
							// reply has no "paytype", both pay_type and the button stay as they
							// were.
							if (pay_type!=null&&!pay_type.equals("")&&pay_type.length()!=0&&!pay_type.equals("1")) {
								goto_recharge.setVisibility(View.VISIBLE);
							} else {
								goto_recharge.setVisibility(View.INVISIBLE);
							}
						}
						if (getGoldRecharge.CHECK_ORDER_MAP.get("total") != null && !getGoldRecharge.CHECK_ORDER_MAP.get("total").equals("")) {
							// A negative total leaves the old text in place. For example, "8" is
							// shown as "8.00", while "-1" changes nothing.
							if (Float.parseFloat(getGoldRecharge.CHECK_ORDER_MAP.get("total").toString())>=0) {
								float total=Float.parseFloat(getGoldRecharge.CHECK_ORDER_MAP.get("total").toString());
								the_gold.setText(new StringBuilder().append(decimalFormat.format(total)).toString());
							}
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
	 * 获取通宇信息列表
	 */
	public void getList(String message, ViewGroup view, boolean isrefresh) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("type", "1");

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "JUMP");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		//启动异步任务
		final GetUniversalServiceListTask getListTask = new GetUniversalServiceListTask(message, getActivity(), view, json, isrefresh);
		getListTask.execute(new TaskCallback(){

			@Override
			public void onSucceed() {
				if (getListTask.code == 1000) {// 请求成功
					if (Database.UniversalService_LIST != null && !Database.UniversalService_LIST.equals("") && Database.UniversalService_LIST.size() != 0) {
						line7.setVisibility(View.VISIBLE);
						mall_universal_service.setVisibility(View.VISIBLE);
						
					}else {
						mall_universal_service.setVisibility(View.GONE);
						line7.setVisibility(View.GONE);
					}
				} else {//隐藏起来
					mall_universal_service.setVisibility(View.GONE);
					line7.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailed() {
				mall_universal_service.setVisibility(View.GONE);
				line7.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Sends USERSTATUS to HttpURL.HTTP_INSTALLMENT and copies a reply code of 1000, 1003, 1005 or
	 * 1007 into installStatus. Other codes and failures leave installStatus unchanged, so a status
	 * of 1010 makes the next tap on the row ask again.
	 */
	private void getInstallStatus(){
		  HashMap<String, Object> map = new HashMap<String, Object>();
		  map.put("mid", Constant.MID);
		  map.put("token", Database.USER_MAP.get("token"));
		  HashMap<String, Object> hashMap = new HashMap<String, Object>();
		  hashMap.put("request", "USERSTATUS");
		  hashMap.put("param", map);
		  String json = JsonHelper.toJson(hashMap);
		  final GetQiniuLiveMainTask getInstallmentStatusTask = new GetQiniuLiveMainTask("",getActivity(), json, HttpURL.HTTP_INSTALLMENT);
		  getInstallmentStatusTask.execute(new TaskCallback(){
		   @Override
		   public void onSucceed() {
		    if (getInstallmentStatusTask.code == 1000) {
		     installStatus=1000;
		    } else if(getInstallmentStatusTask.code == 1003) {
		     installStatus=1003;// 待审核
		    } else if(getInstallmentStatusTask.code == 1005) {
		     installStatus=1005; // 认证失败
		    } else if(getInstallmentStatusTask.code == 1007) {
		     installStatus=1007;
		    }
		   }
		   @Override
		   public void onFailed() {
		   }
		  });
		 }
	/**
	 * Sends FUNCTION with MID, passing Database.SHOW_PROGRESS_BAR as the task's first argument. On
	 * code 1000, the result string is stored in the "Openfunction" preference, which lets initData
	 * skip this request next time, and is passed to both checks. Other codes and failures pass "",
	 * and both checks do nothing with an empty string.
	 */
	public void getIsVIPAvailable() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "FUNCTION");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getMallTypeProductListTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR,getActivity(), json, HttpURL.HTTP_LOGIN_FUNCTION);
		getMallTypeProductListTask.execute(new TaskCallback(){
			@Override
			public void onSucceed() {
				if (getMallTypeProductListTask.code == 1000) {
					String function=getMallTypeProductListTask.result;
					PreferenceHelper.getMyPreference().getEditor().putString("Openfunction",function).commit();
					isVIP(function);
					isInstallmentAvailable(function);
				} else {
					isVIP("");
					isInstallmentAvailable("");
				}
			}
			@Override
			public void onFailed() {
				isVIP("");
				isInstallmentAvailable("");
			}
		});
		
	}
	/**
	 * 检测是否有VIP权限
	 */
	private void isVIP(String function){
		if(function!=null&&!function.equals("")){
			if (function.contains("49")) {
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					if (Database.USER_MAP.get("vip_level")!=null&&!Database.USER_MAP.get("vip_level").equals("")) {
						if (Database.USER_MAP.get("vip_level").equals("0")) {
							mall_mycenter_vip_image.setVisibility(View.INVISIBLE);
						} else {
							mall_mycenter_vip_image.setVisibility(View.VISIBLE);
							ServiceDialog.setPicture(Database.VIP_LEVEL_LOGO+Database.USER_MAP.get("vip_level")+".png", mall_mycenter_vip_image, ImageView.ScaleType.CENTER_CROP);
						}
					}else {
						mall_mycenter_vip_image.setVisibility(View.INVISIBLE);
					}
				}else {
					mall_mycenter_vip_image.setVisibility(View.INVISIBLE);
				}
			}else {
				mall_mycenter_vip_image.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * 检测是否申请分期
	 */
	private void isInstallmentAvailable(String function){
		if (function!=null&&!function.equals("")) {
			if (function.contains("52")) {
				if (Database.USER_MAP!=null&&Database.USER_MAP.get("token")!=null&&Database.USER_MAP.get("token").length()!=0) {
					getInstallStatus();
				}
				mall_myinstallment.setVisibility(View.VISIBLE);
				line3a.setVisibility(View.VISIBLE);
			}else {
				mall_myinstallment.setVisibility(View.GONE);
				line3a.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void lazyLoad() {
		if (isPrepare) {
			initData();
		}
	}
}
