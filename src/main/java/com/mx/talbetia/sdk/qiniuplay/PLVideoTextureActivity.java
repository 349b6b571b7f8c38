/*
 * Plays a live or recorded video stream full screen and layers a chat room, gift sending, a viewer
 * strip, a streamer gift history and a goods shop over the player. onCreate reads the intent
 * extras, starts playback through initVideo, reports the viewer joining and builds the overlay.
 * The join report waits for a one-shot location fix when no coordinates are stored. In watch mode
 * (intentType 1) it also loads the gift list and logs in to the RongIM chat. Server requests are
 * JSON maps handed to task classes; callbacks read the task's code and use results only when it is
 * 1000. liveGiftList, selectedLiveGiftVo, beansNum, isRongYunConnected and the page counters are
 * shared by click listeners, task callbacks and the myHandler message switch, which also drives
 * viewer polling, chat reconnection and gift animations.
 */
package com.mx.talbetia.sdk.qiniuplay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.GetBitmapByUrlUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.common.util.LogUtil;
import com.mx.talbetia.lord.common.util.PhoneUtil;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.common.util.ToastUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.qiniu.activity.LiveBuyNowOrderDetailActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.activity.QiniuLiveBeansListActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.adapter.LiveReceivedGiftListAdapter;
import com.mx.talbetia.lord.ui.activity.qiniu.adapter.LiveUserInfoListAdapter;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveGiftVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveReceivedGiftVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveSelectedGoodsAttributeVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveUserInfoVo;
import com.mx.talbetia.lord.ui.activity.qiniu.liverefreshgift.GiftShowManager;
import com.mx.talbetia.lord.ui.activity.qiniu.liverefreshgift.GiftVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveHashTask;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveListTask;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.ColumnHorizontalScrollView;
import com.mx.talbetia.lord.ui.view.FlowLayout;
import com.mx.talbetia.lord.ui.view.HorizontalListView1;
import com.mx.talbetia.lord.ui.view.MyExpandGirdView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.RoundedImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.XCRoundRectImageView;
import com.mx.talbetia.lord.ui.view.heartlayout.HeartLayout;
import com.mx.talbetia.lord.ui.view.xlistview.XListView;
import com.mx.talbetia.sdk.qiniuplay.widget.MediaController;
import com.mx.talbetia.sdk.rongyunim.LiveKit;
import com.mx.talbetia.sdk.rongyunim.controller.ChatListAdapter;
import com.mx.talbetia.sdk.rongyunim.ui.fragment.BottomPanelFragment;
import com.mx.talbetia.sdk.rongyunim.ui.message.GiftMessage;
import com.mx.talbetia.sdk.rongyunim.ui.widget.ChatListView;
import com.mx.talbetia.sdk.rongyunim.ui.widget.InputPanel;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.obdevel.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PLVideoTextureActivity extends FragmentActivity {
	/**
	 * The player view. initVideo configures and starts it, onPause pauses it, onResume restarts it
	 * and onDestroy stops playback for good.
	 */
	private PLVideoTextureView mVideoView;
	private TextView liveNumTextView,liveGiftBeanNumTextView;
	/**
	 * The last toast shown by showToastTips, kept so that each new tip cancels the one before it
	 * instead of queueing behind it; onPause drops the reference.
	 */
	private Toast mToast = null;
	/**
	 * Filled from the "videoPath" extra in onCreate and read again in initVideo, so a rebuild of
	 * the player replays the same address.
	 */
	private String mVideoPath = null;
	private String logo;
	/**
	 * cid comes from the "cid" extra and is the room id sent with goods, gift, bean-purchase and
	 * share requests. userNameNew is the stored "phone_account" value passed through
	 * PhoneUtil.getNewNum, or "" when none is stored.
	 */
	private String cid,userNameNew;//融云聊天中显示的用户名
	/**
	 * From the "tid" extra; identifies the live for the viewer requests (AUDIUID, AUDILONU,
	 * AUDINFO) and is also the chat room id passed to joinChatRoom.
	 */
	private String tid;
	/**
	 * Display rotation in degrees; onClickRotate steps it 0, 90, 180, 270 and back to 0.
	 */
	private int mRotation = 0;
	//视频比例 0 原始比例 1 适应 2 铺满 3 16:9 4 4:3
	private int mDisplayAspectRatio = PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT;
	private MediaController mMediaController;
	private ImageButton backBtn,giftImageBtn,praiseImageBtn;
	/**
	 * Content view of the received-gift dialog, replaced each time showReceivedGiftListDialog
	 * opens.
	 */
	private View customReceivedDialogView;
	/**
	 * Content view of the current gift dialog. initCirclePoint looks up the page indicator inside
	 * it, so showGiftListDialog must have set it before setGiftListData runs.
	 */
	private View customDialogView;
	protected RoundedImageView liveLogoRoundedImageView;
	/**
	 * liveUserInfoListAlertDialog is kept so that each reload of the viewer list can dismiss the
	 * dialog it is about to replace.
	 */
	private AlertDialog showGiftListAlertDialog,liveUserInfoListAlertDialog;
	private ListView liveReceivedGiftListview;
	private ViewPager liveGiftListViewPager;
	/**
	 * One indicator dot per gift page, created by initCirclePoint and recoloured by
	 * OnAdverViewPagerChangeListener.
	 */
	private ImageView[] imageViews;
	private ImageView imageView2;
	private NewPullToRefreshView main_pull_refresh_view;

	/**
	 * Receives the coloured hearts posted by handler_bubble and the downloaded gift bitmaps drawn
	 * by message 444.
	 */
	private HeartLayout heartLayout;
	private Random random = new Random();

	private String token;
	private ChatListView chatListView;
	private ChatListAdapter chatListAdapter;
	/**
	 * Set true only in the quitChatRoom callbacks of onDestroy. Once true, DISCONNECTED and
	 * CONNECTION_LOST no longer call LoginRongYunIM and handler_bubble stops rescheduling itself.
	 */
	private boolean isRongYunLogout=false;
	/**
	 * True only after joinChatRoom succeeds; reset to false on any connection loss or connect
	 * error. Message 222 broadcasts a sent gift only while it is true, and message 333 retries
	 * only while it is false.
	 */
	public boolean isRongYunConnected = false;
	/**
	 * Looked up from R.id.bottom_bar in both intent modes; joinChatRoom gives it the listener that
	 * turns typed text into chat messages.
	 */
	private BottomPanelFragment bottomPanel;

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private ImageView shade_left;
	private ImageView shade_right;
	private RelativeLayout rl_column;
	private int SCREEN_HEIGHT;
	private int SCREEN_WITH;
	/**
	 * Animates GiftVo entries inside giftCon; fed by gifts this user sends (message 222) and by
	 * GiftMessages arriving from the room.
	 */
	private GiftShowManager giftManger;
	private LinearLayout giftCon;
	private String name;
	private String userName;
	/**
	 * From the "intentType" extra, default 1. Mode 1 shows gift, praise and heart controls and
	 * logs in to the chat; mode 2 hides those controls and only shows the input button.
	 */
	private int intentType;

	/**
	 * Created only by initLocation, when no usable coordinates are stored; stopped after the first
	 * fix, in onStop and in onDestroy, where it is also nulled.
	 */
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;
	/**
	 * Sent as "lat" and "lng" by addOrRedusLiveUser. They start as the stored
	 * "latitude"/"longitude" preferences and are overwritten by MyLocationListener when a fix is
	 * requested.
	 */
	private String latitudeStr, longitudeStr;
	private AlertDialog alertDialog;
	private HorizontalListView1 liveGoodsListHorizontalListView;
	private LiveGoodsListAdapter liveGoodsListAdapter;
	private XListView liveUserInfoListview;
	/**
	 * The goods list drawn by LiveGoodsListAdapter; showGoodsListDialog points it at the same list
	 * object as goods_link_map.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> liveGooodsList;
	/**
	 * Parallel to liveGooodsList: entry i holds the chosen attribute, price, image and quantity
	 * for goods i. It is rebuilt with defaults each time the goods dialog opens, so earlier
	 * choices are discarded.
	 */
	private ArrayList<LiveSelectedGoodsAttributeVo> liveSelectedGoodsAttributeList;
	/**
	 * One-shot listener for the Baidu location client started by initLocation; its single callback
	 * records coordinates, stops the client and sends the join report.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only result type 161 updates the coordinates; any other type leaves the previous
			// values, which start at 0, so the report then carries "0.0".
			if (location.getLocType() == 161) {// 网络定位结果
				latitude = location.getLatitude(); // 纬度
				longitude = location.getLongitude(); // 经度
			}
			latitudeStr = String.valueOf(latitude);
			longitudeStr = String.valueOf(longitude);
			// Stopping here keeps this listener to one callback, so the join report (type 1) is
			// sent once per fix.
			mLocationClient.stop();
			addOrRedusLiveUser(1);
		}
	}
	/**
	 * Raw coordinates written by MyLocationListener; they stay 0 until a type-161 result arrives.
	 */
	public double latitude = 0;
	public double longitude = 0;
	/**
	 * 1 until the first onTokenIncorrect; from then on it stays 2 for the life of the activity, so
	 * later incorrect-token callbacks do not request another token.
	 */
	protected int reset = 1;
	protected boolean isRefresh;
	protected int mCurrentCounter;
	protected int TOTAL_COUNTER = 10000;
	/**
	 * Number of gift pages, recomputed by setGiftListData and used to size the indicator dots.
	 */
	public int mMaxpage;
	/**
	 * Gifts per pager page; setGiftListData splits liveGiftList into chunks of this size.
	 */
	public int pageSize = 10;
	/**
	 * Bean balance from the UBEANS request; sendBeansGift subtracts the gift price locally after
	 * each successful send rather than asking the server again.
	 */
	protected int beansNum = 0;//用户米豆初始为0
	protected ArrayList<LiveUserInfoVo> liveUserInfoList = new ArrayList<LiveUserInfoVo>();
	/**
	 * currentUserListPage is the page index sent as "p" in AUDINFO, starting at 0. getUserInfoType
	 * is 1 for a refresh and 2 for load-more, and decides which XListView indicator is stopped.
	 */
	protected int currentUserListPage = 0;
	protected int getUserInfoType = 1;

	protected boolean isShowInputPanel = false;
	/**
	 * Replaced wholesale by each GIFTLIST response. Besides filling the gift pager, it maps the
	 * gift id carried by an incoming GiftMessage to a local name and image.
	 */
	protected ArrayList<LiveGiftVo> liveGiftList = new ArrayList<LiveGiftVo>();
	/**
	 * The gift the next send uses. The praise button sets it to the first gift; tapping a cell in
	 * the gift grid sets it to that gift.
	 */
	protected LiveGiftVo selectedLiveGiftVo;
	/**
	 * Cache of the LIVEGOODS result. Once it holds entries, the goods button reopens the dialog
	 * from it without a new request.
	 */
	protected ArrayList<LinkedHashTreeMap<String, String>> goods_link_map = new ArrayList<LinkedHashTreeMap<String, String>>();
	/**
	 * Written on a worker thread by getReceivedGiftBitmap, drawn on the main thread by message 444
	 * and recycled in onDestroy.
	 */
	protected Bitmap receivedGiftBitmap = null;
	/**
	 * Counts the delayed reconnect checks (message 333) that have fired. New checks are scheduled
	 * only while it is below 3, and a successful room join sets it back to 0.
	 */
	private int getRongTimes = 0;
	/**
	 * Startup order matters: intentType is read before initView, which uses it to choose the
	 * controls. initVideo starts playback before any network request. The join report goes out
	 * here only when stored coordinates exist; otherwise MyLocationListener sends it after the
	 * fix.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window is shown, so the screen does not dim
		// during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_pl_video_texture);

		userName = PreferenceHelper
				.getMyPreference()
				.getSetting()
				.getString(
						"phone_account",
						"");
		// With no stored phone account the chat name is empty, and the entry notice in
		// joinChatRoom then starts with no name.
		if(userName!=null&&!userName.equals("")){
			userNameNew= PhoneUtil.getNewNum(userName);
		}else{
			userNameNew="";
		}

		mVideoPath = getIntent().getStringExtra("videoPath");
		backBtn= (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showStopWatchLiveDialog(backBtn);
			}
		});

		tid=getIntent().getStringExtra("tid");
		logo = getIntent().getStringExtra("logo");
		cid=getIntent().getStringExtra("cid");
		name = getIntent().getStringExtra("user");
		// A missing extra falls back to 1, so callers that pass nothing get the full watch-mode
		// overlay and the chat login.
		intentType = getIntent().getIntExtra("intentType", 1);
		initVideo();
		latitudeStr = PreferenceHelper.getMyPreference().getSetting()
				.getString("latitude", "");
		longitudeStr = PreferenceHelper.getMyPreference().getSetting()
				.getString("longitude", "");
		// An empty value or the literal "0" counts as missing. For example, a stored latitude of
		// "0" starts a fresh location fix instead of reporting the user at 0,0 right away.
		if (latitudeStr == null || latitudeStr.equals("")
				|| latitudeStr.equals("0")) {
			initLocation();
		} else {// 如果本地获取到了经纬度，则直接加入
			addOrRedusLiveUser(1);
		}
		initView();
		// Only watch mode loads gifts with type 0, which just stores the list, and logs in to the
		// chat; mode 2 never connects to RongIM here.
		if (intentType == 1) {//看直播
			getGiftListData(0);
			checkRongyunStatus();
		}

		initGiftView();
	}

	/**
	 * Records the screen size and starts the GiftShowManager on the gift_con container that the
	 * gift animations are drawn into.
	 */
	private void initGiftView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_WITH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;

		giftCon = (LinearLayout) findViewById(R.id.gift_con);
		giftManger = new GiftShowManager(this, giftCon);
		giftManger.showGift();
	}

	/**
	 * Builds the player options from intent extras and starts playback. It is also called by the
	 * reconnect dialog, by unknown player errors and by handler message -3, each time creating
	 * fresh options and a new MediaController for the same path.
	 */
	private void initVideo() {
		mVideoView = (PLVideoTextureView) findViewById(R.id.VideoView);
		View loadingView = findViewById(R.id.LoadingView);

		mVideoView.setBufferingIndicator(loadingView);
		mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);

		// 设置播放URL
		mVideoPath = getIntent().getStringExtra("videoPath");

		AVOptions options = new AVOptions();

		// Defaults to 1 (live). The same value switches the "live-streaming" option, the delay
		// optimisation and the live flag of the MediaController.
		int isLiveStreaming = getIntent().getIntExtra("liveStreaming", 1);

		// the unit of timeout is ms
		options.setInteger("timeout", 10 * 1000);
		// Both the connection timeout and the frame timeout are 10 000 ms, so a silent stream
		// reports an error after ten seconds.
		options.setInteger("get-av-frame-timeout", 10 * 1000);

		// Some optimization with buffering mechanism when be set to 1
		options.setInteger("live-streaming", isLiveStreaming);
		// Delay optimisation is only added for live streams; recorded playback keeps the default
		// buffering.
		if (isLiveStreaming == 1) {
			options.setInteger("delay-optimization", 1);
		}

		// 1 -> hw codec enable, 0 -> disable
		int codec = getIntent().getIntExtra("mediaCodec", 0);
		// The "mediaCodec" extra defaults to 0 when absent.
		options.setInteger("mediacodec", codec);
		options.setInteger("start-on-prepared", 0);
		mVideoView.setAVOptions(options);

		// The third argument is true only for live streams, matching the options set above.
		mMediaController = new MediaController(this, false, isLiveStreaming == 1);
		mVideoView.setMediaController(mMediaController);

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Audio focus is requested for the music stream with no change listener; onDestroy
		// abandons it with the same null listener.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		mVideoView.setOnCompletionListener(mOnCompletionListener);
		mVideoView.setOnErrorListener(mOnErrorListener);

		// The path is set before start(), and the completion and error listeners are attached
		// before either call, so early failures still reach them.
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mToast = null;
		mVideoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		handler_bubble.sendEmptyMessageDelayed(1,1000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(null);

		// Type 2 is the leave counterpart of the type 1 join report sent from onCreate or the
		// location listener.
		addOrRedusLiveUser(2);
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}

		if(receivedGiftBitmap!=null){
			receivedGiftBitmap.recycle();
			receivedGiftBitmap=null;
		}

		// Both outcomes unhook the event handler and connection listener, log out and set
		// isRongYunLogout, so leaving the room never triggers the reconnect paths.
		LiveKit.quitChatRoom(new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				if (myHandler != null) {
					LiveKit.removeEventHandler(myHandler);
				}
				RongIMClient.setConnectionStatusListener(null);
				LiveKit.logout();
				isRongYunLogout = true;
				if (myHandler != null) {
					// Clearing pending messages cancels the 15-second viewer poll (111) and any
					// reconnect check (333); nulling myHandler makes every later null-checked post
					// a no-op.
					myHandler.removeCallbacksAndMessages(null);
					myHandler = null;
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				if (myHandler != null) {
					LiveKit.removeEventHandler(myHandler);
				}
				LiveKit.logout();
				RongIMClient.setConnectionStatusListener(null);
				isRongYunLogout = true;
				if (myHandler != null) {
					myHandler.removeCallbacksAndMessages(null);
					myHandler = null;
				}
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler. Each call adds 90 degrees modulo 360, for
	 * example 270 becomes 0.
	 */
	public void onClickRotate(View v) {
		mRotation = (mRotation + 90) % 360;
		mVideoView.setDisplayOrientation(mRotation);
	}

	/**
	 * Cycles the aspect mode by adding 1 modulo 5, so after the fifth mode it wraps to the first.
	 * The toast names the mode the view reports after the change, not the computed index.
	 */
	public void onClickSwitchScreen(View v) {
		mDisplayAspectRatio = (mDisplayAspectRatio + 1) % 5;
		mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
		switch (mVideoView.getDisplayAspectRatio()) {
			case PLVideoTextureView.ASPECT_RATIO_ORIGIN:
				showToastTips("Origin mode");
				break;
			case PLVideoTextureView.ASPECT_RATIO_FIT_PARENT:
				showToastTips("Fit parent !");
				break;
			case PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT:
				showToastTips("Paved parent !");
				break;
			case PLVideoTextureView.ASPECT_RATIO_16_9:
				showToastTips("16 : 9 !");
				break;
			case PLVideoTextureView.ASPECT_RATIO_4_3:
				showToastTips("4 : 3 !");
				break;
			default:
				break;
		}
	}

	/**
	 * Posts to the UI thread so it can be called from player callbacks as well as from clicks.
	 * Cancelling the previous toast first means rapid calls show only the latest tip.
	 */
	private void showToastTips(final String tips) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(PLVideoTextureActivity.this, tips, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	/**
	 * Each listed error code leads either to the reconnect dialog with a matching message or to a
	 * toast. Any other code shows a generic toast and rebuilds the player at once without asking.
	 */
	private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(PLMediaPlayer mp, int errorCode) {
			switch (errorCode) {
				case -875574520:
					showReconnectLiveDialog("未找到直播资源");
					break;
				case -825242872:
					showToastTips("Unauthorized Error !");
					break;
				case -541478725:
					showToastTips("Empty playlist !");
					break;
				case -2002:
					showReconnectLiveDialog("获取直播信息超时，直播可能已结束");
					break;
				case -2001:
					showReconnectLiveDialog("加载失败");
					break;
				case -111:
					showReconnectLiveDialog("被拒绝连接");
					break;
				case -110:
					showReconnectLiveDialog("连接超时");
					break;
				case -11:
					showReconnectLiveDialog("连接失败");
					break;
				case -5:
					showReconnectLiveDialog("当前网络不能访问，请您检查网络设置");
					break;
				case -2:
					showReconnectLiveDialog("获取直播地址失败");
					break;
				default:
					showToastTips("未知错误");
					// An unlisted error re-runs initVideo immediately, so an error that repeats
					// causes a rebuild on each occurrence.
					initVideo();
					break;
			}
			// Return true means the error has been handled
			// If return false, then `onCompletion` will be called
			return true;
		}
	};

	/**
	 * In watch mode the end of the stream only produces a toast; in the other mode the user is
	 * offered replay or exit.
	 */
	private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(PLMediaPlayer plMediaPlayer) {
			if (intentType == 1) {
				showToastTips("直播结束");
			} else {
				showConfirmDialog();
			}
		}
	};

	/**
	 * Builds a fresh centred dialog on each call; nothing tracks earlier ones, so each error
	 * produces its own dialog. Confirm rebuilds the player through initVideo; cancel finishes the
	 * activity.
	 */
	protected void showReconnectLiveDialog(String hintStr) {
		View customDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog)
				.create();
		alertDialog.show();
		// The window content is set after show(), since the AlertDialog builds its own layout when
		// first shown and would otherwise replace this view.
		alertDialog.getWindow().setContentView(customDialogView);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		TextView msgTextView = (TextView) customDialogView.findViewById(R.id.msgTextView);
		final TextView confirmTextView = (TextView) customDialogView
				.findViewById(R.id.confirmTextView);
		TextView cancelTextView = (TextView) customDialogView.findViewById(R.id.cancelTextView);
		msgTextView.setText(hintStr);
		cancelTextView.setText(getResources().getString(R.string.exit));
		confirmTextView.setText(getResources().getString(R.string.reconnect));
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initVideo();
				alertDialog.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * 播放结束对话框，重新播放或退出
	 */
	protected void showConfirmDialog() {
		// Replay calls start() on the existing view with its current options, unlike the reconnect
		// dialog, which rebuilds the player.
		View customDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog)
				.create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(customDialogView);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		TextView msgTextView = (TextView) customDialogView.findViewById(R.id.msgTextView);
		final TextView confirmTextView = (TextView) customDialogView
				.findViewById(R.id.confirmTextView);
		TextView cancelTextView = (TextView) customDialogView.findViewById(R.id.cancelTextView);
		msgTextView.setText(getResources().getString(R.string.stop_play));
		cancelTextView.setText(getResources().getString(R.string.exit));
		confirmTextView.setText(getResources().getString(R.string.replay));
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoView.start();
				alertDialog.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Shared by the back button and the hardware back key. The confirm and cancel labels keep
	 * their layout defaults; only the message is set here.
	 */
	protected void showStopWatchLiveDialog(View view) {
		ServiceDialog.ButtonClickZoomInAnimation(view, 0.75F);

		View customDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog)
				.create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(customDialogView);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		TextView msgTextView = (TextView) customDialogView.findViewById(R.id.msgTextView);
		TextView confirmTextView = (TextView) customDialogView.findViewById(R.id.confirmTextView);
		TextView cancelTextView = (TextView) customDialogView.findViewById(R.id.cancelTextView);
		msgTextView.setText(getResources().getString(R.string.stop_watch_live_hint));
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				finish();
			}
		});
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * Posts an AUDIUID request with the coordinates, live id, user id and type. Both callbacks are
	 * empty, so the outcome is ignored. Type 1 is sent on joining and type 2 from onDestroy.
	 */
	private void addOrRedusLiveUser(int type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("lng", longitudeStr);
		map.put("lat", latitudeStr);
		map.put("tid", tid);
		// aid is the logged-in user's "cid" from Database.USER_MAP, which is separate from the
		// room's cid field.
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("type", type);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "AUDIUID");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask("", this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
			}

			@Override
			public void onFailed() {
			}
		});
	}
	/**
	 * Binds the overlay controls, picks the controls for the intent mode, starts the viewer-list
	 * poll and requests the gift list. It must run after intentType and logo are read in onCreate.
	 */
	private void initView() {
		LinearLayout liveUserInfoLinearLayout=(LinearLayout) findViewById(R.id.liveUserInfoLinearLayout);
		liveUserInfoLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showReceivedGiftListDialog(v);
			}
		});

		ImageButton goodsBtn = (ImageButton) findViewById(R.id.goodsBtn);
		goodsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A cached, non-empty goods list reopens the dialog directly. An empty or null
				// cache fetches the list, and GetLiveGoodsList opens the dialog once entries
				// arrive.
				if (goods_link_map != null) {
					if (goods_link_map.size() > 0) {
						showGoodsListDialog(goods_link_map);
					} else {
						GetLiveGoodsList();
					}
				} else {
					GetLiveGoodsList();
				}
			}
		});

		chatListView = (ChatListView) findViewById(R.id.chat_listview);
		chatListAdapter = new ChatListAdapter();
		chatListView.setAdapter(chatListAdapter);
		liveLogoRoundedImageView=(RoundedImageView) findViewById(R.id.liveLogoCircleImageView);
		// An empty or null streamer logo shows the default avatar instead of requesting an image.
		if (TextUtils.isEmpty(logo)) {
			liveLogoRoundedImageView.setImageResource(R.drawable.default_avatar);
		} else {
			SetPictureUtil.setPicture(logo, liveLogoRoundedImageView,
					ScaleType.CENTER_CROP);
		}
		giftImageBtn = (ImageButton) findViewById(R.id.giftImageBtn);
		praiseImageBtn = (ImageButton) findViewById(R.id.praiseImageBtn);
		ImageButton shareImageBtn = (ImageButton) findViewById(R.id.shareImageBtn);
		shareImageBtn.setOnClickListener(new OnClickListener() {
			private String share_url = "http://d.example/index.php/Mall/Live/sharelive/cid/";
			@Override
			public void onClick(View v) {
				// The share title is the streamer name from the "user" extra plus a fixed suffix,
				// and the link is the listener's base address with the room cid appended.
				ShareUtil.initOnekeyShare(PLVideoTextureActivity.this, name + "正在直播", logo, share_url + cid, false, null);
			}
		});
		liveNumTextView=(TextView) findViewById(R.id.liveNumTextView);
		mColumnHorizontalScrollView= (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);

		heartLayout = (HeartLayout) findViewById(R.id.heart_layout);
		// In watch mode a tap anywhere on the video frame is forwarded to the bottom panel's
		// onBackAction.
		if (intentType == 1) {//1 看直播
			giftImageBtn.setVisibility(View.VISIBLE);
			praiseImageBtn.setVisibility(View.VISIBLE);
			heartLayout.setVisibility(View.VISIBLE);

			bottomPanel = (BottomPanelFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_bar);

			FrameLayout plVideoFrameLayout = (FrameLayout) findViewById(R.id.plVideoFrameLayout);
			plVideoFrameLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					bottomPanel.onBackAction();
				}
			});
		} else if (intentType == 2){
			// Mode 2 hides every gift and heart control and only exposes the bottom panel's input
			// button. Any other value leaves bottomPanel null and the controls as laid out.
			giftImageBtn.setVisibility(View.GONE);
			praiseImageBtn.setVisibility(View.GONE);
			heartLayout.setVisibility(View.GONE);

			bottomPanel = (BottomPanelFragment) getSupportFragmentManager().findFragmentById(R.id.bottom_bar);
			bottomPanel.showInputBtn();
		}
		// Praise sends the first gift in the list straight away. With no list loaded it fetches
		// with type 1, and that callback then sends the first gift itself.
		praiseImageBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (liveGiftList != null) {
					if (liveGiftList.size() > 0) {
						// The list may hold a null first element; that case reports send_failed
						// instead of sending.
						selectedLiveGiftVo = liveGiftList.get(0);
						if (selectedLiveGiftVo == null) {
							ToastUtils
									.showToast(
											getApplicationContext(),
											getResources().getString(R.string.send_failed));
						} else {
							sendBeansGift();
						}
					} else {
						getGiftListData(1);
					}
				} else {
					getGiftListData(1);
				}
			}
		});
		giftImageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiftListDialog(v);
			}
		});
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);

		// Opening the viewer list always starts again from page 0 as a refresh.
		rl_column.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentUserListPage = 0;
				getUserInfoType = 1;
				getLiveUserInfoListData();
			}
		});

		// Screen width in pixels, passed with the strip, its shades and the column container to
		// ColumnHorizontalScrollView.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		mColumnHorizontalScrollView
				.setParam(
						this,
						mScreenWidth,
						mRadioGroup_content, shade_left, shade_right, rl_column);
		// Message 111 calls GetLiveUserList and posts itself again, so the viewer strip refreshes
		// every 15 seconds, starting 15 seconds after launch.
		if (myHandler != null) {
			myHandler.sendEmptyMessageDelayed(111, 15 * 1000);
		}
		// Type 0 only stores the list; it neither sends a gift nor touches the gift pager.
		getGiftListData(0);
	}
	/**
	 * 获取直播间观众头像列表和人数
	 */
	private void GetLiveUserList() {
		// Fetches the viewer count and avatar list with AUDILONU. On 1000 the count is read from
		// "num" and the avatars from "logo"; on 1001 the strip is cleared to zero viewers. A
		// failure leaves the strip as it was.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tid", tid);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "AUDILONU");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveHashTask getQiniuLiveMainTask = new GetQiniuLiveHashTask("", this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				int code = getQiniuLiveMainTask.code;
				if (code == 1000) {
					LinkedHashTreeMap<String, Object> resultMap = (LinkedHashTreeMap<String, Object>) getQiniuLiveMainTask.result_map;
					int numInt;
					if (resultMap.get("num") != null
							&& !resultMap.get("num").equals("")) {
						Object num = resultMap.get("num");
						String numStr = String.valueOf(num);
						// "num" may arrive as a number or a string, so it goes through String and
						// Float before truncation; for example 12.0 becomes "12.0", then 12.0f,
						// then 12.
						float numFloat = Float.valueOf(numStr);
						numInt = (int) numFloat;
					} else {
						numInt = 0;
					}

					ArrayList<String> logoList;
					if (resultMap.get("logo") != null
							&& !resultMap.get("logo").equals("")) {
						// A non-empty "logo" value is used as a list of avatar addresses.
						logoList = (ArrayList<String>) resultMap.get("logo");
					} else {
						logoList = new ArrayList<String>();
					}
					initColums(numInt, logoList);
				} else if (code == 1001) {
					ArrayList<String> logoList = new ArrayList<String>();
					int numInt = 0;
					initColums(numInt, logoList);
				}
			}
			@Override
			public void onFailed() {
			}
		});
	}
	/**
	 * 获取直播间商品列表
	 */
	private void GetLiveGoodsList() {
		// Requests the goods for this room with mid, cid and pid "0". On 1000 with entries, the
		// list is cached in goods_link_map and the dialog opens; on 1001 a "no goods yet" toast is
		// shown. Failure does nothing.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", Constant.MID);
		map.put("cid", cid);
		map.put("pid", "0");
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "LIVEGOODS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveListTask getQiniuLiveListTask = new GetQiniuLiveListTask("", this, json);
		getQiniuLiveListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				int code = getQiniuLiveListTask.code;
				if (code == 1000) {
					if (getQiniuLiveListTask.link_map != null
							&& !getQiniuLiveListTask.link_map.equals("") &&
							getQiniuLiveListTask.link_map.size() != 0) {
						goods_link_map = getQiniuLiveListTask.link_map;
						showGoodsListDialog(goods_link_map);
					}
				} else if (code == 1001) {
					ToastUtils.showToast(PLVideoTextureActivity.this, "暂未上架商品");
				}

			}
			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * Sets the viewer count text and rebuilds the avatar strip from scratch. Avatars with an
	 * address are clickable. An empty address gets the default image and is added only when the
	 * list has more than one entry, so [""] gives an empty strip while ["a", ""] shows two
	 * avatars.
	 */
	private void initColums(int numInt, ArrayList<String> logoList) {
		liveNumTextView.setText(numInt+"");
		int count=logoList.size();
		mRadioGroup_content.removeAllViews();
		for (int i = 0; i < count; i++) {
			View liveUserListView=getLayoutInflater().inflate(R.layout.live_user_list_item, null);
			RoundedImageView liveUserLogoRoundedImageView=(RoundedImageView) liveUserListView.findViewById(R.id.liveUserLogoRoundedImageView);

			String userLogo=logoList.get(i);
			if (userLogo != null && !userLogo.equals("")) {
				SetPictureUtil.setPicture(userLogo, liveUserLogoRoundedImageView, ScaleType.CENTER_CROP);
				// Tapping any avatar closes an open viewer dialog and reloads the viewer list from
				// page 0.
				liveUserLogoRoundedImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (liveUserInfoListAlertDialog != null) {
							liveUserInfoListAlertDialog.dismiss();
						}
						currentUserListPage = 0;
						getUserInfoType = 1;
						getLiveUserInfoListData();
					}
				});
				mRadioGroup_content.addView(liveUserListView, i);
			} else {
				liveUserLogoRoundedImageView.setImageResource(R.drawable.default_avatar);
				if (count > 1) {
					mRadioGroup_content.addView(liveUserListView, i);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_DOWN) {
			showStopWatchLiveDialog(backBtn);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 弹出购买直播货物的对话框
	 *
	 * @param link_map 关联商品
	 */
	private void showGoodsListDialog(final ArrayList<LinkedHashTreeMap<String, String>> link_map) {
		// Opens a full-width dialog at the bottom and resets the per-goods selection state before
		// the adapter draws. The adapter reads that state by position, so the selection list must
		// match link_map in size.
		View qiniuGoodsListView = LayoutInflater.from(this).inflate(
				R.layout.qiniu_live_goods_list, null);
		// Stored in a field but not dismissed before replacing, so each call opens a new dialog.
		alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog).create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(qiniuGoodsListView);
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = this.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = d.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		liveSelectedGoodsAttributeList = new ArrayList<LiveSelectedGoodsAttributeVo>();
		int goodsNum = link_map.size();
		for (int i = 0; i < goodsNum; i++) {
			LiveSelectedGoodsAttributeVo liveSelectedGoodsAttributeVo = new LiveSelectedGoodsAttributeVo();
			// A price of "-1" and a position of -1 mean "no attribute chosen"; the adapter then
			// shows the goods' own price and image and highlights no chip. The quantity starts at
			// 1.
			liveSelectedGoodsAttributeVo.setGoodsPrice("-1");
			liveSelectedGoodsAttributeVo.setGoodsPosition(-1);
			liveSelectedGoodsAttributeVo.setGoodsLogo("");
			liveSelectedGoodsAttributeVo.setGoodsHasNum(1);
			liveSelectedGoodsAttributeVo.setGoodsNum(1);
			liveSelectedGoodsAttributeVo.setGoodsAttributeId("");
			liveSelectedGoodsAttributeVo.setGoodsAttributeName("");
			liveSelectedGoodsAttributeList.add(liveSelectedGoodsAttributeVo);
		}
		liveGoodsListHorizontalListView = (HorizontalListView1) qiniuGoodsListView.findViewById(R.id.liveGoodsListHorizontalListView);
		liveGooodsList = link_map;
		liveGoodsListAdapter = new LiveGoodsListAdapter();
		liveGoodsListHorizontalListView.setAdapter(liveGoodsListAdapter);
	}
	/**
	 * 展示礼物列表
	 */
	protected void showGiftListDialog(View view) {
		// Opens the gift dialog at full width along the bottom, requests the bean balance and
		// builds the gift pages. With no cached list it fetches with type 2, whose callback builds
		// the pages once the list arrives.
		ServiceDialog.ButtonClickZoomInAnimation(view, 0.75F);
		customDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_live_gift_list, null);
		showGiftListAlertDialog=new AlertDialog.Builder(this, R.style.noBorderDialog).create();
		showGiftListAlertDialog.show();
		showGiftListAlertDialog.getWindow().setContentView(customDialogView);
		Window window = showGiftListAlertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = this.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		lp.width = d.widthPixels;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		liveGiftListViewPager = (ViewPager) customDialogView.findViewById(R.id.liveGiftListViewPager);
		liveGiftBeanNumTextView = (TextView) customDialogView.findViewById(R.id.liveGiftBeanNumTextView);
		TextView liveGiftBuyBeanTextView = (TextView) customDialogView.findViewById(R.id.liveGiftBuyBeanTextView);
		TextView liveGiftSendBeanTextView = (TextView) customDialogView.findViewById(R.id.liveGiftSendBeanTextView);
		// The balance label is filled asynchronously; liveGiftBeanNumTextView now points at this
		// dialog's label, so the response updates the newest dialog.
		getGiftBeanNumData();

		if (liveGiftList != null) {
			if (liveGiftList.size() > 0) {
				setGiftListData();
			} else {
				getGiftListData(2);
			}
		} else {
			getGiftListData(2);
		}

		liveGiftBuyBeanTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PLVideoTextureActivity.this, QiniuLiveBeansListActivity.class);
				intent.putExtra("cid", cid);
				startActivity(intent);
				showGiftListAlertDialog.dismiss();
			}
		});
		liveGiftSendBeanTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectedLiveGiftVo can also have been set earlier by the praise button, so
				// sending works without a tap in this grid.
				if (selectedLiveGiftVo != null) {
					sendBeansGift();
				}
			}
		});
	}
	/**
	 * Splits liveGiftList into pages of pageSize gifts. The page count is ceil(size / pageSize)
	 * with a floor of 1; for example 23 gifts give 2.3, so 3 pages of 10, 10 and 3, while 0 gifts
	 * give one empty page.
	 */
	private void setGiftListData() {
		int size=liveGiftList.size();
		double mNumPage = (double) size / pageSize;
		if (mNumPage <= 1) {
			mMaxpage = 1;
		} else {
			mMaxpage = (int) Math.ceil(mNumPage);
		}
		ArrayList<ArrayList<LiveGiftVo>> myViewPagerList = new ArrayList<ArrayList<LiveGiftVo>>();
		for (int currentpage = 0; currentpage < mMaxpage; currentpage++) {
			final ArrayList<LiveGiftVo> myLiveGiftList = new ArrayList<LiveGiftVo>();
			for (int i = pageSize * (0 + currentpage); i < pageSize
					* (currentpage + 1); i++) {
				if (i < size) {
					myLiveGiftList.add(liveGiftList.get(i));
				}
			}
			myViewPagerList.add(myLiveGiftList);
		}

		LifeGiftViewPagerAdapter lifeGiftViewPagerAdapter = new LifeGiftViewPagerAdapter(myViewPagerList);
		// The dots are created before the adapter is set so that page-change callbacks find one
		// dot per page.
		initCirclePoint(mMaxpage);
		liveGiftListViewPager.setAdapter(lifeGiftViewPagerAdapter);
		liveGiftListViewPager.setCurrentItem(0);
		liveGiftListViewPager.setOnPageChangeListener(new OnAdverViewPagerChangeListener());
	}
	/**
	 * 发送米豆礼物
	 */
	private void sendBeansGift() {
		// Sends the selected gift with ADDGIFT. On 1000 the price is subtracted from the local
		// balance and, when the gift has an image, message 222 animates and broadcasts it. 1001
		// opens the recharge dialog and 1002 shows a "cannot send" toast. Failure does nothing.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cid", cid);
		map.put("aid", Database.USER_MAP.get("cid"));
		map.put("mid", Constant.MID);
		map.put("gid", selectedLiveGiftVo.getId());
		map.put("beans", selectedLiveGiftVo.getGift_beans());
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ADDGIFT");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask("", this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				int code = getQiniuLiveMainTask.code;
				if (code == 1000) {
					String beansNumStr = selectedLiveGiftVo.getGift_beans();
					int num;
					if (beansNumStr != null && !beansNumStr.equals("")) {
						// An empty or missing price counts as 0. For example, a balance of 100 and
						// a price of 30 leave 70 on the label.
						num = Integer.valueOf(beansNumStr);
					} else {
						num = 0;
					}
					beansNum = beansNum - Integer.valueOf(num);
					if (liveGiftBeanNumTextView != null) {
						liveGiftBeanNumTextView
								.setText(getResources().getString(R.string.qm_beans)
										+ beansNum);
					}
					String imageUrl = selectedLiveGiftVo.getGift_img();
					if (imageUrl != null && !imageUrl.equals("")) {
						if (myHandler != null) {
							// Message 222 runs on the main thread and only acts while the chat
							// room is joined.
							myHandler.sendEmptyMessage(222);
						}
					} else {
						ToastUtils.showToast(getApplicationContext(), getResources()
								.getString(R.string.send_failed));
					}
				} else if (code == 1001) {
					showRechargeDialog();
				} else if (code == 1002) {
					ToastUtils.showToast(getApplicationContext(), getResources()
							.getString(R.string.qm_beans_no_send));
				}
			}
			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * 弹出充值提示对话框
	 */
	protected void showRechargeDialog() {
		// Confirm opens the bean purchase screen for this room and closes the dialog; cancel only
		// closes it.
		View customDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog)
				.create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(customDialogView);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		TextView msgTextView = (TextView) customDialogView.findViewById(R.id.msgTextView);
		TextView confirmTextView = (TextView) customDialogView.findViewById(R.id.confirmTextView);
		TextView cancelTextView = (TextView) customDialogView.findViewById(R.id.cancelTextView);
		msgTextView.setText(getResources().getString(R.string.qm_beans_not_enough));
		confirmTextView.setText(getResources().getString(R.string.goto_recharge));
		confirmTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(PLVideoTextureActivity.this, QiniuLiveBeansListActivity.class);
				intent.putExtra("cid", cid);
				startActivity(intent);

				alertDialog.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Loads all gifts with GIFTLIST. type 0 only stores the list, type 1 sends the first gift at
	 * once, and type 2 rebuilds the gift pager. On an empty result or 1001, only type 1 tells the
	 * user, with send_failed.
	 */
	private void getGiftListData(final int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "GIFTLIST");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask("", this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				int code = getQiniuLiveMainTask.code;
				if (code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					if (resultString != null && !resultString.equals("")) {
						// Gson replaces the whole list; if the result parses to null, liveGiftList
						// becomes null, which the null checks elsewhere treat as "not loaded".
						liveGiftList = JsonUtils.getGson().fromJson(resultString,
								new TypeToken<ArrayList<LiveGiftVo>>() {
								}.getType());
						if (liveGiftList != null) {
							// With type 1, an empty list or a null first gift reports send_failed
							// instead of sending.
							if (type == 1) {// 直接赠送第一个礼物
								selectedLiveGiftVo = liveGiftList.isEmpty() ? null : liveGiftList.get(0);
								if (selectedLiveGiftVo == null) {
									ToastUtils
											.showToast(
													getApplicationContext(),
													getResources().getString(R.string.send_failed));
								} else {
									sendBeansGift();
								}
							} else if (type == 2) {
								setGiftListData();
							}
						}
					} else {
						if (type == 1) {
							ToastUtils.showToast(getApplicationContext(), getResources()
									.getString(R.string.send_failed));
						}
					}
				} else if (code == 1001) {
					if (type == 1) {
						ToastUtils.showToast(getApplicationContext(), getResources()
								.getString(R.string.send_failed));
					}
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * Reads the user's bean balance with UBEANS into beansNum and the dialog label. Every path
	 * other than a readable "beans" value shows 0, including a JSON error, an empty result, 1001
	 * and a failed request.
	 */
	private void getGiftBeanNumData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("aid", Database.USER_MAP.get("cid"));
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "UBEANS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask("", this, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				int code = getQiniuLiveMainTask.code;
				if (code == 1000) {
					String resultString = getQiniuLiveMainTask.result;
					if (resultString != null && !resultString.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							String beans = jsonObject.optString("beans");
							// optString returns "" for a missing key, which is stored as a balance
							// of 0.
							beansNum = TextUtils.isEmpty(beans) ? 0 : Integer.valueOf(beans);

							if (beans != null && !beans.equals("")) {
								liveGiftBeanNumTextView.setText(getResources().getString(R.string.qm_beans) + beans);
							} else {
								liveGiftBeanNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
							}
						} catch (JSONException e) {
							liveGiftBeanNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
							e.printStackTrace();
						}
					} else {
						liveGiftBeanNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
					}
				} else if (code == 1001) {
					liveGiftBeanNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
				}
			}

			@Override
			public void onFailed() {
				liveGiftBeanNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
			}
		});
	}
	/**
	 * Creates one indicator dot per page inside the current gift dialog, with the first marked as
	 * checked.
	 */
	@SuppressLint("NewApi")
	private void initCirclePoint(int size) {
		ViewGroup viewGroupIndicator = (ViewGroup) customDialogView.findViewById(R.id.viewGroupIndicator);
		imageViews=new ImageView[size];
		for (int i = 0; i < size; i++) {
			imageView2 =new ImageView(PLVideoTextureActivity.this);
			// Each dot is 15 by 15 pixels with 5 pixels of margin on either side.
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(15, 15));//设置圆点宽高
			layoutParams.setMargins(5, 0, 5, 0);
			imageView2.setLayoutParams(layoutParams);
			imageViews[i]=imageView2;
			if (i==0) {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_checked);
			}else {
				imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal);
			}
			viewGroupIndicator.addView(imageViews[i]);
		}
	}
	/**
	 * Each pager page is a grid over one chunk of the gift list, with its own adapter and its own
	 * selection flags.
	 */
	private class LifeGiftViewPagerAdapter extends PagerAdapter {
		private ArrayList<ArrayList<LiveGiftVo>> myViewPagerList;
		@Override
		public int getCount() {
			return myViewPagerList == null ? 0 : myViewPagerList.size();
		}
		public LifeGiftViewPagerAdapter(
				ArrayList<ArrayList<LiveGiftVo>> myViewPagerList) {
			this.myViewPagerList = myViewPagerList;
		}
		/**
		 * Builds a page's grid with every cell unselected and adds the page to the container
		 * before returning it, as PagerAdapter requires; isViewFromObject matches the returned
		 * view.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = View.inflate(
					PLVideoTextureActivity.this,
					R.layout.live_gift_view_pager_item, null);
			final MyExpandGirdView liveGiftGridView = (MyExpandGirdView) view.findViewById(R.id.liveGiftGridView);
			if (myViewPagerList != null) {
				final ArrayList<LiveGiftVo> liveGiftList = myViewPagerList.get(position);
				final int giftSize = liveGiftList.size();
				ArrayList<Boolean> giftSelectedList = new ArrayList<Boolean>();
				for (int i = 0; i < giftSize; i++) {
					giftSelectedList.add(false);
				}
				final LiveGiftAdapter liveGiftAdapter = new LiveGiftAdapter(liveGiftList, giftSelectedList);
				liveGiftGridView.setAdapter(liveGiftAdapter);
				container.addView(view);
				// A tap builds a new flag list with only the tapped cell true, records that gift
				// as selectedLiveGiftVo and sets a new adapter so the highlight redraws. Here
				// position is the index within this page, not the page number.
				liveGiftGridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ArrayList<Boolean> giftSelectedList = new ArrayList<Boolean>();
						for (int i = 0; i < giftSize; i++) {
							if (i == position) {
								giftSelectedList.add(true);
							} else {
								giftSelectedList.add(false);
							}
						}
						selectedLiveGiftVo = liveGiftList.get(position);
						LiveGiftAdapter liveGiftAdapter = new LiveGiftAdapter(liveGiftList, giftSelectedList);
						liveGiftGridView.setAdapter(liveGiftAdapter);
					}
				});
				return view;
			} else {
				return null;
			}
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	/**
	 * Draws one gift cell per entry; giftSelectedList must be at least as long as liveGiftList,
	 * since getView reads the flag at the same position.
	 */
	private class LiveGiftAdapter extends BaseAdapter{
		public ArrayList<LiveGiftVo> liveGiftList;
		private ArrayList<Boolean> giftSelectedList;
		public LiveGiftAdapter(ArrayList<LiveGiftVo> liveGiftList,ArrayList<Boolean> giftSelectedList){

			this.liveGiftList=liveGiftList;
			this.giftSelectedList=giftSelectedList;
		}
		@Override
		public int getCount() {
			return liveGiftList == null ? 0 : liveGiftList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses the recycled cell and its ViewHolder when one is given, so every field is set on
		 * each call to avoid stale content.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView = LayoutInflater.from(PLVideoTextureActivity.this.getApplicationContext()).inflate(R.layout.live_gift_grid_view_item, null);
				viewHolder.liveGiftLogoImageView=(ImageView) convertView.findViewById(R.id.liveGiftLogoImageView);
				viewHolder.liveGiftNameTextView=(TextView) convertView.findViewById(R.id.liveGiftNameTextView);
				viewHolder.liveGiftPriceTextView=(TextView) convertView.findViewById(R.id.liveGiftPriceTextView);
				viewHolder.liveGiftItemLinearLayout=(LinearLayout) convertView.findViewById(R.id.liveGiftItemLinearLayout);

				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			LiveGiftVo liveGiftVo=liveGiftList.get(position);

			String pic = liveGiftVo.getGift_img();
			if (TextUtils.isEmpty(pic)) {
				viewHolder.liveGiftLogoImageView.setImageResource(R.drawable.default_avatar);
			} else {
				SetPictureUtil.setPicture(pic, viewHolder.liveGiftLogoImageView, ScaleType.CENTER_CROP);
			}
			String giftName=liveGiftVo.getGift_name();
			if(giftName!=null&&!giftName.equals("")){
				viewHolder.liveGiftNameTextView.setText(giftName);
			}else {
				viewHolder.liveGiftNameTextView.setText("");
			}
			String giftPrice=liveGiftVo.getGift_beans();
			if(giftPrice!=null&&!giftPrice.equals("")){
				viewHolder.liveGiftPriceTextView.setText(giftPrice);
			}else {
				viewHolder.liveGiftPriceTextView.setText("");
			}

			// The selected cell gets a grey rounded background; passing 0 removes the background
			// from recycled cells.
			if(giftSelectedList.get(position)){
				viewHolder.liveGiftItemLinearLayout.setBackgroundResource(R.drawable.rectangle_radius_transparent_gray1);
			}else {
				viewHolder.liveGiftItemLinearLayout.setBackgroundResource(0);
			}
			return convertView;
		}

		public class ViewHolder{
			public ImageView liveGiftLogoImageView;
			public TextView liveGiftNameTextView;
			public TextView liveGiftPriceTextView;
			public LinearLayout liveGiftItemLinearLayout;
		}
	}
	/**
	 * 展示主播收到的礼物
	 */
	protected void showReceivedGiftListDialog(View view) {
		// Shows the streamer's logo and name in a centred dialog two-thirds of the screen wide and
		// loads the gifts the room has received. Pulling down the list reloads it.
		ServiceDialog.ButtonClickZoomInAnimation(view, 0.75F);
		customReceivedDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_live_received_gift_list, null);
		AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog)
				.create();
		alertDialog.show();
		alertDialog.getWindow().setContentView(customReceivedDialogView);
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = this.getResources().getDisplayMetrics();

		lp.width = d.widthPixels * 2 / 3;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		TextView liveNameTextView=(TextView) customReceivedDialogView.findViewById(R.id.liveNameTextView);
		TextView liveBeansNumTextView=(TextView) customReceivedDialogView.findViewById(R.id.liveBeansNumTextView);
		// The bean total row is hidden in this dialog.
		liveBeansNumTextView.setVisibility(View.GONE);
		liveReceivedGiftListview=(ListView) customReceivedDialogView.findViewById(R.id.liveReceivedGiftListview);
		main_pull_refresh_view=(NewPullToRefreshView) customReceivedDialogView.findViewById(R.id.main_pull_refresh_view);
		XCRoundRectImageView liveLogoImageView=(XCRoundRectImageView) customReceivedDialogView.findViewById(R.id.liveLogoImageView);
		main_pull_refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(NewPullToRefreshView view) {
				getReceivedGiftListData();
			}
		});
		if(logo!=null&&!logo.equals("")){
			SetPictureUtil.setPicture(logo, liveLogoImageView, ScaleType.CENTER_CROP);
		}else {
			liveLogoImageView.setImageResource(R.drawable.default_avatar);
		}
		if(name!=null&&!name.equals("")){
			liveNameTextView.setText(name);
		}else {
			liveNameTextView.setText("");
		}

		getReceivedGiftListData();
	}

	/**
	 * Loads the room's received gifts with GLIST and replaces the list adapter on 1000. The
	 * pull-refresh header is completed on any successful callback, but not when the request fails.
	 */
	private void getReceivedGiftListData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cid", cid);
		map.put("mid", Constant.MID);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "GLIST");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask orderListTask = new GetQiniuLiveMainTask("", this, json);
		orderListTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				int code = orderListTask.code;
				if (code == 1000) {
					String resultStr = orderListTask.result;
					ArrayList<LiveReceivedGiftVo> liveOrderList = JsonUtils.getGson()
							.fromJson(
									resultStr,
									new TypeToken<ArrayList<LiveReceivedGiftVo>>() {
									}.getType());
					LiveReceivedGiftListAdapter liveReceivedGiftListAdapter = new LiveReceivedGiftListAdapter(liveOrderList, PLVideoTextureActivity.this);
					liveReceivedGiftListview.setAdapter(liveReceivedGiftListAdapter);
				}
				main_pull_refresh_view.onHeaderRefreshComplete();
			}
			@Override
			public void onFailed() {

			}
		});
	}
	/**
	 * 用户信息列表
	 */
	protected void showLiveUserInfoDialog(ArrayList<LiveUserInfoVo> myliveUserInfoList) {
		// Each call creates a new dialog, stored in the field so the next load can dismiss it.
		// Pull-down resets to page 0 as a refresh; pull-up moves to the next page as load-more.
		View customUserinfoListDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_live_user_info_list, null);
		liveUserInfoListAlertDialog = new AlertDialog.Builder(
				this, R.style.noBorderDialog).create();
		liveUserInfoListAlertDialog.show();
		liveUserInfoListAlertDialog.getWindow().setContentView(customUserinfoListDialogView);
		Window window = liveUserInfoListAlertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = this.getResources().getDisplayMetrics();
		lp.width = d.widthPixels * 2 / 3;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		liveUserInfoListview = (XListView) customUserinfoListDialogView
				.findViewById(R.id.liveUserInfoListview);
		// Both gestures are enabled; their callbacks set currentUserListPage and getUserInfoType
		// before reloading.
		liveUserInfoListview.setPullLoadEnable(true);
		liveUserInfoListview.setPullRefreshEnable(true);

		liveUserInfoListview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				currentUserListPage = 0;
				getUserInfoType = 1;
				getLiveUserInfoListData();
			}
			@Override
			public void onLoadMore() {
				currentUserListPage = currentUserListPage + 1;
				getUserInfoType = 2;
				getLiveUserInfoListData();
			}
		});
		LiveUserInfoListAdapter liveReceivedGiftListAdapter = new LiveUserInfoListAdapter(myliveUserInfoList, this);
		liveUserInfoListview.setAdapter(liveReceivedGiftListAdapter);
	}

	/**
	 * Page p starts at 0. Page 0 results replace liveUserInfoList, later pages are appended, and
	 * the dialog is rebuilt around the combined list. On 1001 (no more data) the page counter steps back so the next
	 * load-more asks for the same page. getUserInfoType decides whether refresh or load-more is
	 * stopped.
	 */
	private void getLiveUserInfoListData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("tid", tid);
		map.put("p", currentUserListPage);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "AUDINFO");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveMainTask orderListTask = new GetQiniuLiveMainTask("", this, json);
		orderListTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				int code = orderListTask.code;
				if (code == 1000) {
					String resultStr = orderListTask.result;
					ArrayList<LiveUserInfoVo> myLiveUserInfoList = JsonUtils.getGson().fromJson(
							resultStr,
							new TypeToken<ArrayList<LiveUserInfoVo>>() {
							}.getType());
					// Page 0 is a refresh, so older entries are cleared before the new ones are
					// appended.
					if (currentUserListPage == 0) {
						liveUserInfoList.clear();
					}
					if (myLiveUserInfoList != null
							&& myLiveUserInfoList.size() > 0) {
						liveUserInfoList.addAll(myLiveUserInfoList);
					}
					// Closing the old dialog and opening a new one also reassigns
					// liveUserInfoListview, so the refresh or load-more stop below acts on the
					// newly shown list.
					if (liveUserInfoListAlertDialog != null) {
						liveUserInfoListAlertDialog.dismiss();
					}
					showLiveUserInfoDialog(liveUserInfoList);
				} else if (code == 1001) {
					if (liveUserInfoListAlertDialog != null) {
						liveUserInfoListAlertDialog.dismiss();
					}
					showLiveUserInfoDialog(liveUserInfoList);
					if (currentUserListPage > 0) {
						currentUserListPage--;
					}
				}

				if (getUserInfoType == 1) {
					liveUserInfoListview.stopRefresh();
				} else {
					liveUserInfoListview.stopLoadMore();
				}
			}
			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	/**
	 * Sets up a single high-accuracy fix in the gcj02 coordinate system without an address, and
	 * registers MyLocationListener, which stops the client after the first result.
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(this);// 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系

		option.setScanSpan(0);// 仅定位一次
		option.setIsNeedAddress(false);// 不需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		mLocationClient.setLocOption(option);
		// Stopping before starting resets any earlier run of the client.
		mLocationClient.stop();
		mLocationClient.start();
	}

	/**
	 * Reads the saved chat token and logs in only when the RongIMClient instance is available.
	 */
	private void checkRongyunStatus () {
		token = PreferenceHelper.getMyPreference().getSetting().getString("rongyun_token", "");
		if (RongIMClient.getInstance() != null){
			LoginRongYunIM();
		}
	}
	/**
	 * Without a token it first fetches one with reset 1, and that callback calls back here. With a
	 * token it schedules a reconnect check 15 seconds ahead (only while not connected and below
	 * three tries) and then connects.
	 */
	private void LoginRongYunIM() {
		if (token == null || token.equals("")) {
			getToken(this, 1);
		} else {
			if (myHandler != null) {
				if (!isRongYunConnected) {
					if (getRongTimes < 3) {
						myHandler.sendEmptyMessageDelayed(333, 15 * 1000);
					}
				}
			}
			LiveKit.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					// The first incorrect token requests a new one with reset 2; after that reset
					// stays 2, so later incorrect tokens are left to the delayed reconnect check.
					if (reset == 1) {
						getToken(PLVideoTextureActivity.this,2);
					}
					reset = 2;
				}
				@Override
				public void onSuccess(String userId) {
					// The chat identity uses the user's cid, the masked name and the stored logo;
					// the event handler and connection listener are attached before joining so
					// room messages reach myHandler.
					String userid=Database.USER_MAP.get("cid");
					String picture=Database.USER_MAP.get("logo");
					UserInfo user=new UserInfo(userid, userNameNew,Uri.parse(picture));
					LiveKit.setCurrentUser(user);
					if (myHandler != null) {
						LiveKit.addEventHandler(myHandler);
					}
					RongIMClient.setConnectionStatusListener(new MyConnectionStatusListener());
					joinChatRoom(tid);
				}

				// A connect error leaves the retry to the delayed reconnect check (333), which
				// runs at most three times.
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					// The check skips scheduling when a 333 message is already pending, so a
					// connect error does not add a second timer next to the one set before
					// connecting.
					isRongYunConnected = false;
					if (myHandler != null && !myHandler.hasMessages(333) && getRongTimes < 3) {
						myHandler.sendEmptyMessageDelayed(333, 15 * 1000);
					}
				}
			});
		}
	}

	/**
	 * Requests a chat token with RYTOKEN for the user's cid, with reset 1 for a first request and
	 * 2 for a replacement. On 1000 the token is stored in preferences (missing becomes "") and
	 * LoginRongYunIM runs again; other outcomes do nothing.
	 */
	public void getToken(Context context,final int reset ) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cid", Database.USER_MAP.get("cid"));
		map.put("reset", reset);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "RYTOKEN");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		final GetQiniuLiveHashTask getQiniuLiveMainTask = new GetQiniuLiveHashTask("", context, json);
		getQiniuLiveMainTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				int code = getQiniuLiveMainTask.code;
				if (code == 1000) {
					LinkedHashTreeMap<String, Object> resultMap = (LinkedHashTreeMap<String, Object>) getQiniuLiveMainTask.result_map;
					token = (String) resultMap.get("token");
					if (token == null || token.equals("")) {
						token = "";
					}
					PreferenceHelper.getMyPreference().getEditor()
							.putString("rongyun_token", token)
							.commit();
					LoginRongYunIM();
				}
			}
			@Override
			public void onFailed() {

			}
		});
	}

	/**
	 * Joins the chat room named by tid. Success wires the bottom panel's send button, announces
	 * the user, marks the chat as connected and resets the retry count; failure marks it
	 * disconnected and logs in again immediately.
	 */
	private void joinChatRoom(String roomId) {
		LiveKit.joinChatRoom(roomId, 1, new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				bottomPanel.setInputPanelListener(new InputPanel.InputPanelListener() {
					@Override
					public void onSendClick(String text) {
						// Each text typed in the bottom panel is sent as a plain TextMessage; the
						// sent copy comes back through MESSAGE_SENT into the chat list.
						final TextMessage content = TextMessage.obtain(text);
						LiveKit.sendMessage(content, PLVideoTextureActivity.this);
					}
				});
				InformationNotificationMessage content = InformationNotificationMessage.obtain(userNameNew + "进入了直播室");
				LiveKit.sendMessage(content);
				// Gifts are broadcast only from this point on, since message 222 checks this flag.
				isRongYunConnected = true;
				// Each new loss of the connection gets its three delayed retries again.
				getRongTimes = 0;
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				isRongYunConnected = false;
				LoginRongYunIM();
			}
		});
	}
	/**
	 * On every ACTION_DOWN, a focused EditText hides the soft keyboard when the touch is outside
	 * it; the event is then dispatched as usual either way.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	//如果获取焦点的控件是EditText了就判断touch事件是否发生在EditText之外。
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		// Only the vertical position is compared. For example, with the field spanning y 800 to
		// 900 in the window, a touch at y 500 hides the keyboard, while a touch at y 850 beside
		// the field does not.
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (!(event.getY() > top && event.getY() < bottom)) {
				return true;
			}
		}
		return false;
	}
	//获取InputMethodManager，隐藏软键盘
	private void hideKeyboard(IBinder token) {
		// A null window token means there is no focused view to close the keyboard for, so nothing
		// is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Created in a field initializer, so it exists before onCreate and uses the looper of the
	 * thread that builds the activity, its main thread. It is nulled only in the onDestroy chat
	 * callbacks, after which null-checked posts are skipped. Each case is keyed by the message's
	 * what value.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -3:
					initVideo();
					break;
				// A lost chat connection also pauses the video and offers reconnect or exit; after
				// leaving the room, isRongYunLogout stops the login retry.
				case LiveKit.CONNECTION_LOST:
					mVideoView.pause();
					showReconnectLiveDialog("当前网络不能访问，请您检查网络设置");
					isRongYunConnected = false;
					if (!isRongYunLogout) {
						LoginRongYunIM();
					}
					break;
				case 111:
					// Re-posting itself keeps the 15-second viewer poll going until onDestroy
					// clears the handler's messages.
					GetLiveUserList();
					if (myHandler != null) {
						myHandler.sendEmptyMessageDelayed(111, 15 * 1000);
					}
					break;
				case 222:
					// The gift is animated locally and broadcast as a GiftMessage whose type is
					// the gift id; receivers look that id up in their own gift list. While the
					// chat is not connected, nothing is shown.
					if (isRongYunConnected) {
						String giftName;
						if (selectedLiveGiftVo != null) {
							giftName = selectedLiveGiftVo.getGift_name();
						} else {
							giftName = "礼物";
						}
						GiftVo vo = new GiftVo();
						vo.setUserId(userNameNew);
						vo.setUserlogo(Database.USER_MAP.get("logo"));
						vo.setName(userNameNew);
						vo.setGift_img(selectedLiveGiftVo.getGift_img());
						vo.setNum(1);
						vo.setGift_name(selectedLiveGiftVo.getGift_name());
						vo.setGift_id(selectedLiveGiftVo.getId());
						giftManger.addGift(vo);

						String id = selectedLiveGiftVo.getId();
						GiftMessage giftMsg = new GiftMessage(id, "为主播送了" + giftName);
						LiveKit.sendMessage(giftMsg);
					}

					break;
				case LiveKit.MESSAGE_ARRIVED://融云图文消息
					MessageContent content = (MessageContent) msg.obj;
					// Only exact GiftMessage instances are matched. A gift id found in
					// liveGiftList rewrites the text with the local gift name and starts the
					// animation; an unknown id keeps the original text. Every message, matched or
					// not, is added to the chat list below.
					if (content.getClass().equals(GiftMessage.class)) {
						GiftMessage giftMsg = (GiftMessage) content;
						String type = giftMsg.getType();
						if (type != null && !type.equals("") && liveGiftList != null) {
							int size = liveGiftList.size();
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									LiveGiftVo liveGiftVo = liveGiftList.get(i);
									if (type.equals(liveGiftVo.getId())) {
										giftMsg.setContent("为主播送了" + liveGiftVo.getGift_name());
										content = giftMsg;

										GiftVo vo = new GiftVo();
										vo.setUserId(giftMsg.getUserInfo().getUserId());
										vo.setUserlogo(giftMsg.getUserInfo().getPortraitUri() + "");
										vo.setName(giftMsg.getUserInfo().getName());
										vo.setGift_img(liveGiftVo.getGift_img());
										vo.setNum(1);
										vo.setGift_name(liveGiftVo.getGift_name());
										vo.setGift_id(liveGiftVo.getId());
										giftManger.addGift(vo);
										break;
									}
								}
							}
						}
					}
					chatListAdapter.addMessage(content);
					chatListAdapter.notifyDataSetChanged();
					break;
				case LiveKit.MESSAGE_SENT://融云图文消息
					MessageContent content1 = (MessageContent) msg.obj;
					chatListAdapter.addMessage(content1);
					chatListAdapter.notifyDataSetChanged();
					break;
				case 333:
					// While still disconnected, each check fetches a replacement token (reset 2),
					// which leads back to LoginRongYunIM, and counts one try. After three tries no
					// new check is scheduled until a successful join resets the count.
					if (!isRongYunConnected) {//重连机制
						getToken(PLVideoTextureActivity.this, 2);
						getRongTimes++;
					}
					break;
				case 444://展示收到的礼物图片
					// Draws the downloaded gift image into the heart layout; it is skipped when
					// the download produced no bitmap.
					if (receivedGiftBitmap != null) {
						heartLayout.addFavor(receivedGiftBitmap);
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Only DISCONNECTED is acted on: it marks the chat as down and, unless the activity is
	 * leaving, logs in again. All other states are ignored.
	 */
	private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
		@Override
		public void onChanged(ConnectionStatus connectionStatus) {
			switch (connectionStatus) {
				case DISCONNECTED:
					isRongYunConnected = false;
					// 退出直播间造成的断开不再重连
					if (!isRongYunLogout) {
						LoginRongYunIM();
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Downloads the gift image on a new thread, stores it in receivedGiftBitmap and posts 444 so
	 * the drawing happens on the main thread. A gift without an image address starts nothing.
	 */
	protected void getReceivedGiftBitmap(LiveGiftVo liveGiftVo) {
		final String imageUrl = liveGiftVo.getGift_img();
		if (imageUrl != null && !imageUrl.equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					receivedGiftBitmap = GetBitmapByUrlUtil.getBitmap(imageUrl);
					if (myHandler != null) {
						myHandler.sendEmptyMessage(444);
					}
				}
			}).start();
		}
	}
	/**
	 * Draws one card per goods map with name, price, image, attribute chips, quantity buttons and
	 * a buy button. Each card reads and writes the selection entry at the same index in
	 * liveSelectedGoodsAttributeList and redraws through notifyDataSetChanged.
	 */
	public class LiveGoodsListAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Scratch value shared by all cards; getView writes the item's "amount" into it and chip
		 * clicks write the attribute's "inventory".
		 */
		private Integer totalGoodsNum;
		@Override
		public int getCount() {
			return liveGooodsList != null ? liveGooodsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return liveGooodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Every click listener is rebuilt on each call and captures this position, its goods map
		 * and its selection entry, so recycled views act on the item currently shown.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(PLVideoTextureActivity.this);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.live_goods_list_item,
						 null);
				holder.liveGoodsLogoImageView=(ImageView) convertView.findViewById(R.id.liveGoodsLogoImageView);
				holder.liveGoodsNameTextView=(TextView) convertView.findViewById(R.id.liveGoodsNameTextView);
				holder.liveGoodsPriceTextView=(TextView) convertView.findViewById(R.id.liveGoodsPriceTextView);
				holder.liveGoodsMinusNumTextView=(TextView) convertView.findViewById(R.id.liveGoodsMinusNumTextView);
				holder.liveGoodsNumTextView=(TextView) convertView.findViewById(R.id.liveGoodsNumTextView);
				holder.liveGoodsPlusNumTextView=(TextView) convertView.findViewById(R.id.liveGoodsPlusNumTextView);
				holder.liveGoodsBuyNowTextView=(TextView) convertView.findViewById(R.id.liveGoodsBuyNowTextView);
				holder.id_flowlayout=(FlowLayout) convertView.findViewById(R.id.id_flowlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (liveGooodsList != null) {
				final LinkedHashTreeMap<String, String> liveGoodsMap = liveGooodsList
						.get(position);
				final LiveSelectedGoodsAttributeVo liveSelectedGoodsAttributeVo = liveSelectedGoodsAttributeList.get(position);
				final String goodsName = liveGoodsMap.get("name");
				if (goodsName != null && !goodsName.equals("")) {
					holder.liveGoodsNameTextView.setText(goodsName);
				} else {
					holder.liveGoodsNameTextView.setText("");
				}
				String goodsPrice = liveSelectedGoodsAttributeVo.getGoodsPrice();
				// A chosen attribute's price wins. "-1" or an empty value falls back to the goods
				// map's "price", and then to an empty label.
				if (goodsPrice != null && !goodsPrice.equals("-1") && !goodsPrice.equals("")) {
					holder.liveGoodsPriceTextView.setText(goodsPrice);
				} else {
					String goodsPrice1 = liveGoodsMap.get("price");
					if (goodsPrice1 != null && !goodsPrice1.equals("")) {
						holder.liveGoodsPriceTextView.setText(goodsPrice1);
					} else {
						holder.liveGoodsPriceTextView.setText("");
					}
				}
				final int liveGoodsNum = liveSelectedGoodsAttributeVo.getGoodsNum();
				// A stored quantity of -1 is shown as 1.
				if (liveGoodsNum == -1) {
					holder.liveGoodsNumTextView.setText("1");
				} else {
					holder.liveGoodsNumTextView.setText(liveGoodsNum + "");
				}
				// The image falls back from the chosen attribute to the goods' "goods_img" and
				// then to the default avatar.
				String logo = liveSelectedGoodsAttributeVo.getGoodsLogo();
				if (logo != null && !logo.equals("")) {
					SetPictureUtil.setPicture(logo, holder.liveGoodsLogoImageView,
							ScaleType.CENTER_CROP);
				} else {
					String logo1 = liveGoodsMap.get("goods_img");
					if (logo1 != null && !logo1.equals("")) {
						SetPictureUtil.setPicture(logo1, holder.liveGoodsLogoImageView,
								ScaleType.CENTER_CROP);
					} else {
						holder.liveGoodsLogoImageView.setImageResource(R.drawable.default_avatar);
					}
				}
				// "pro" holds the attribute list. When present, the chips are removed and rebuilt
				// on each draw; without it the chip row is hidden but keeps its space.
				Object proObject = liveGoodsMap.get("pro");
				if (proObject != null && !proObject.equals("")) {
					holder.id_flowlayout.setVisibility(View.VISIBLE);
					final ArrayList<LinkedHashTreeMap<String, String>> proList = (ArrayList<LinkedHashTreeMap<String, String>>) proObject;
					holder.id_flowlayout.removeAllViews();
					int width =holder.id_flowlayout.getWidth();
					LogUtil.showInfoLog("aaa",width+"");
					int size = proList.size();
					LayoutInflater mLayoutInflater = LayoutInflater
							.from(PLVideoTextureActivity.this);
					for (int i = 0; i < size; i++) {
						View itemView = mLayoutInflater.inflate(R.layout.live_goods_attribute_grid_item, holder.id_flowlayout, false);
						final ViewHolder holder1 = holder;
						final TextView liveGoodsAttributeTextView = (TextView) itemView.findViewById(R.id.liveGoodsAttributeTextView);
						String goodsAttributeName = proList.get(i).get("value");
						if (TextUtils.isEmpty(goodsAttributeName)) {
							liveGoodsAttributeTextView.setText("");
						} else {
							liveGoodsAttributeTextView.setText(goodsAttributeName);
						}

						// The chip whose index equals the stored position is drawn red; with the
						// default -1, no chip is highlighted.
						if (i == liveSelectedGoodsAttributeVo.getGoodsPosition()) {
							liveGoodsAttributeTextView.setTextColor(getResources().getColor(R.color.text_color_red));
							liveGoodsAttributeTextView.setBackgroundResource(R.drawable.rectangle_radius_transparent_red_outline);
						} else {
							liveGoodsAttributeTextView.setTextColor(getResources().getColor(R.color.text_color_white));
							liveGoodsAttributeTextView.setBackgroundResource(R.drawable.rectangle_radius_transparent_white_outline);
						}

						// The chip's index is kept in its tag and read back on click to find the
						// chosen attribute.
						liveGoodsAttributeTextView.setTag(i);
						liveGoodsAttributeTextView
								.setOnClickListener(new OnClickListener() {
									// Records the chosen attribute's index, image, price,
									// inventory, id and value in this item's selection entry, puts
									// the entry back at the same index and redraws the list.
									@Override
									public void onClick(View v) {
										int goodsAttributePosition = (Integer) liveGoodsAttributeTextView.getTag();
										LiveSelectedGoodsAttributeVo liveSelectedGoodsAttributeVo1 = liveSelectedGoodsAttributeVo;
										liveSelectedGoodsAttributeVo1.setGoodsPosition(goodsAttributePosition);

										LinkedHashTreeMap<String, String> proMap = proList.get(goodsAttributePosition);
										String goodsAttributeLogo = proMap.get("img");
										if (goodsAttributeLogo != null && !goodsAttributeLogo.equals("")) {
											SetPictureUtil.setPicture(goodsAttributeLogo, holder1.liveGoodsLogoImageView,
													ScaleType.CENTER_CROP);
										} else {
											holder1.liveGoodsLogoImageView.setImageResource(R.drawable.default_avatar);
										}
										liveSelectedGoodsAttributeVo1.setGoodsLogo(goodsAttributeLogo);

										String goodsAttributePrice = proMap.get("price");
										if (goodsAttributePrice != null && !goodsAttributePrice.equals("")) {
											holder1.liveGoodsPriceTextView.setText(goodsAttributePrice);
										} else {
											holder1.liveGoodsPriceTextView.setText("");
										}
										liveSelectedGoodsAttributeVo1.setGoodsPrice(goodsAttributePrice);

										String totalGoodsNumStr = proMap.get("inventory");
										// An empty inventory counts as 0.
										if (TextUtils.isEmpty(totalGoodsNumStr)) {
											totalGoodsNum = 0;
										} else {
											totalGoodsNum = Integer.valueOf(totalGoodsNumStr);
										}
										liveSelectedGoodsAttributeVo1.setGoodsHasNum(totalGoodsNum);
										// A quantity above the attribute's stock is reset to 1;
										// for example, quantity 5 with inventory 3 becomes 1 on
										// the next redraw.
										if (liveGoodsNum > totalGoodsNum) {
											liveSelectedGoodsAttributeVo1.setGoodsNum(1);
											holder1.liveGoodsNumTextView.setText(liveGoodsNum + "");
										}

										String goodsAttributeId = proMap.get("id");
										liveSelectedGoodsAttributeVo1.setGoodsAttributeId(goodsAttributeId);
										String goodsAttributeName = proMap.get("value");
										liveSelectedGoodsAttributeVo1.setGoodsAttributeName(goodsAttributeName);
										// Removing and re-adding at the same index keeps the list
										// the same size and in the same order as the goods.
										liveSelectedGoodsAttributeList.remove(position);
										liveSelectedGoodsAttributeList.add(position, liveSelectedGoodsAttributeVo1);
										liveGoodsListAdapter.notifyDataSetChanged();
									}
								});
						holder.id_flowlayout.addView(itemView);
					}
				} else {
					holder.id_flowlayout.setVisibility(View.INVISIBLE);
				}
				// The item-level stock limit for the plus button comes from "amount". It is stored
				// in the adapter-wide totalGoodsNum and copied to a per-item value that the plus
				// button reads.
				String totalGoodsNumStr = liveGooodsList.get(position).get("amount");
				if (TextUtils.isEmpty(totalGoodsNumStr)) {
					totalGoodsNum = 0;
				} else {
					totalGoodsNum = Integer.valueOf(totalGoodsNumStr);
				}
				final int itemTotalGoodsNum = totalGoodsNum;
				final ViewHolder holder1 = holder;
				holder.liveGoodsMinusNumTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The quantity never goes below 1; for example 3 becomes 2 and the redraw
						// shows the stored value.
						if (liveGoodsNum > 1) {
							int liveGoodsNum1 = liveGoodsNum - 1;
							holder1.liveGoodsNumTextView.setText(liveGoodsNum + "");
							LiveSelectedGoodsAttributeVo liveSelectedGoodsAttributeVo2 = liveSelectedGoodsAttributeVo;
							liveSelectedGoodsAttributeVo2.setGoodsNum(liveGoodsNum1);
							liveSelectedGoodsAttributeList.remove(position);
							liveSelectedGoodsAttributeList.add(position, liveSelectedGoodsAttributeVo2);
							liveGoodsListAdapter.notifyDataSetChanged();
						}
					}
				});
				// The quantity can rise only while it is below this item's stock limit.
				holder.liveGoodsPlusNumTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// For example, with a stock limit of 5, a quantity of 4 becomes 5, while a
						// quantity of 5 stays unchanged; an empty "amount" gives a limit of 0, so
						// the quantity cannot rise.
						if (itemTotalGoodsNum > liveGoodsNum) {
							int liveGoodsNum1 = liveGoodsNum + 1;
							holder1.liveGoodsNumTextView.setText(liveGoodsNum + "");
							LiveSelectedGoodsAttributeVo liveSelectedGoodsAttributeVo2 = liveSelectedGoodsAttributeVo;
							liveSelectedGoodsAttributeVo2.setGoodsNum(liveGoodsNum1);
							liveSelectedGoodsAttributeList.remove(position);
							liveSelectedGoodsAttributeList.add(position, liveSelectedGoodsAttributeVo2);
							liveGoodsListAdapter.notifyDataSetChanged();
						}
					}
				});
				// Collects the image and price with the same fallbacks as the card display, plus
				// the seller, shipping and goods ids from the goods map, and opens the order
				// screen with them and the selection entry.
				holder.liveGoodsBuyNowTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String logo = liveSelectedGoodsAttributeVo.getGoodsLogo();
						if (logo == null || logo.equals("")) {
							logo = liveGoodsMap.get("goods_img");
						}
						String goodsPrice = liveSelectedGoodsAttributeVo.getGoodsPrice();
						if (goodsPrice == null || goodsPrice.equals("-1") || goodsPrice.equals("")) {
							goodsPrice = liveGoodsMap.get("price");
						}
						String uid = liveGoodsMap.get("uid");
						String kd = liveGoodsMap.get("kd");
						String gid = liveGoodsMap.get("id");
						// The entry is read from the list at click time, so the latest chip and
						// quantity choices go to the order screen.
						LiveSelectedGoodsAttributeVo liveSelectedGoodsAttributeVo2 = liveSelectedGoodsAttributeList.get(position);
						Intent intent = new Intent(PLVideoTextureActivity.this, LiveBuyNowOrderDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("uid", uid);
						bundle.putString("price", goodsPrice);
						bundle.putString("name", goodsName);
						bundle.putString("kd", kd);
						bundle.putString("cid", cid);
						bundle.putString("gid", gid);
						bundle.putString("goods_img", logo);
						intent.putExtra("live_goods_info", bundle);
						intent.putExtra("live_goods_attribute_vo", liveSelectedGoodsAttributeVo2);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView liveGoodsLogoImageView;
			public TextView liveGoodsBuyNowTextView;
			public TextView liveGoodsNumTextView;
			public TextView liveGoodsPriceTextView;
			public TextView liveGoodsNameTextView;
			public TextView liveGoodsPlusNumTextView;
			public TextView liveGoodsMinusNumTextView;
			public FlowLayout id_flowlayout;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler_bubble = new Handler() {
		// Message 1 adds one randomly coloured heart and re-posts itself, so hearts rise every 300
		// ms until isRongYunLogout turns true.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (!isRongYunLogout) {
						heartLayout.post(new Runnable() {
							@Override
							public void run() {
								// nextInt(255) returns 0 to 254, so each channel stays below full
								// intensity.
								int rgb = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
								heartLayout.addHeart(rgb);
							}
						});
						handler_bubble.sendEmptyMessageDelayed(1, 300);
					}

					break;
			}
		}
	};
	// 礼物列表翻页时更新指示圆点
	class OnAdverViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks the dot for the selected page as checked and resets every other dot. The array
		 * holds one dot per page from initCirclePoint; for example, with 3 pages, selecting page 1
		 * checks dot 1 and clears dots 0 and 2.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.ad_radio_checked);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.ad_radio_normal);
				}
			}
		}
	}
}
