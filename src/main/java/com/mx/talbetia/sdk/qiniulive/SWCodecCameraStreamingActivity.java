/*
 * Runs a live broadcast screen: it streams the camera through MediaStreamingManager with software
 * video and audio codecs, joins an IM chat room through LiveKit and RongIMClient, and polls a
 * backend for the audience, the gift catalogue, received gifts and the bean total. onCreate reads
 * the user's identity, builds the preview, the views and the gift display, loads the catalogue and
 * only then starts the IM login. Chat events, the 15-second audience refresh (111), the reconnect
 * watchdog (333) and gift-bitmap hearts (444) all pass through myHandler. The fields token,
 * isRongYunConnected, getRongTimes and isRongYunLogout steer reconnection. Each backend call sends
 * {"request": name, "param": map} as JSON, parses results on code 1000 and treats code 1001 as an
 * empty result.
 */
package com.mx.talbetia.sdk.qiniulive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.GetBitmapByUrlUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.common.util.PhoneUtil;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.SetPictureUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.qiniu.adapter.LiveReceivedGiftListAdapter;
import com.mx.talbetia.lord.ui.activity.qiniu.adapter.LiveUserInfoListAdapter;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveGiftVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveReceivedGiftVo;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveUserInfoVo;
import com.mx.talbetia.lord.ui.activity.qiniu.liverefreshgift.GiftShowManager;
import com.mx.talbetia.lord.ui.activity.qiniu.liverefreshgift.GiftVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveHashTask;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.ColumnHorizontalScrollView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.RoundedImageView;
import com.mx.talbetia.lord.ui.view.XCRoundRectImageView;
import com.mx.talbetia.lord.ui.view.heartlayout.HeartLayout;
import com.mx.talbetia.lord.ui.view.xlistview.XListView;
import com.mx.talbetia.sdk.rongyunim.LiveKit;
import com.mx.talbetia.sdk.rongyunim.controller.ChatListAdapter;
import com.mx.talbetia.sdk.rongyunim.ui.message.GiftMessage;
import com.mx.talbetia.sdk.rongyunim.ui.widget.ChatListView;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.obdevel.R;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SWCodecCameraStreamingActivity extends StreamingBaseActivity {
    private static final String TAG = "SWCodecCameraStreaming";
    /**
     * Being static, this value outlives the activity and is shared by every instance in the
     * process. Once onTokenIncorrect sets it to 2, that callback never requests a new token again
     * in this process.
     */
    protected static int reset = 1;

    protected RoundedImageView liveLogoRoundedImageView;
    /**
     * Only getGiftBeanNumData assigns this, so it stays null until a bean request succeeds with
     * code 1000.
     */
    protected Integer beansNum;
    private TextView liveBeansNumTextView;
    private ListView liveReceivedGiftListview;
    private XListView liveUserInfoListview;
    private NewPullToRefreshView main_pull_refresh_view;
    private TextView liveNumTextView;
    private NetworkStateBroadcastReceiver networkStateBroadcastReceiver;
    /**
     * Only the quit-room callbacks in onDestroy set this to true. After that, lost connections are
     * not re-logged in and the bubble loop in handler_bubble stops rescheduling.
     */
    public boolean isRongYunLogout = false;
    private Random random = new Random();
    private AlertDialog liveUserInfoListAlertDialog;
    private ChatListAdapter chatListAdapter;
    private ChatListView chatListView;
    private HeartLayout heart_layout;
    private String userName;
    private String userNameNew;
    private String userLogo;
    private String token;
    private String cid;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mRadioGroup_content;
    private RelativeLayout rl_column;
    private ImageView shade_left;
    private ImageView shade_right;
    /**
     * Bound to the main looper, so every case below runs on the UI thread, even when the message
     * is sent from the download thread in getReceivedGiftBitmap. LiveKit delivers chat events here
     * only after a successful connect registers it. onDestroy sets it to null, and the null checks
     * elsewhere rely on that.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LiveKit.MESSAGE_ARRIVED:
                case LiveKit.MESSAGE_SENT:
                    // Both the arrived and the sent events are expected to carry the
                    // MessageContent in msg.obj.
                    MessageContent myMessage = (MessageContent) msg.obj;
                    if(msg.what == LiveKit.MESSAGE_ARRIVED) {
                        // Only incoming messages whose exact class is GiftMessage are enriched,
                        // because getClass().equals does not match subclasses. The gift type is
                        // compared with catalogue ids, and the loop breaks at the first match. For
                        // example, type "3" against ids "1" and "3" uses the second entry. If the
                        // catalogue has not loaded yet, the list is empty and the message is shown
                        // unchanged.
                        if (myMessage.getClass().equals(GiftMessage.class)) {
                            GiftMessage giftMessage = (GiftMessage) myMessage;
                            String typeStr = giftMessage.getType();
                            if (typeStr != null && !typeStr.equals("") && liveGiftList != null) {
                                int giftSizes = liveGiftList.size();
                                if (giftSizes > 0) {
                                    for(int i = 0; i < giftSizes; i++) {
                                        LiveGiftVo liveGiftVo = liveGiftList.get(i);
                                        if (typeStr.equals(liveGiftVo.getId())) {
                                            giftMessage.setContent("为主播送了" + liveGiftVo.getGift_name());
                                            myMessage = giftMessage;
                                            //添加到礼物展示
                                            GiftVo giftVo = new GiftVo();
                                            giftVo.setUserId(giftMessage.getUserInfo().getUserId());
                                            // Concatenating with "" turns a null portrait Uri into
                                            // the text "null".
                                            giftVo.setUserlogo(giftMessage.getUserInfo().getPortraitUri() + "");
                                            giftVo.setName(giftMessage.getUserInfo().getName());
                                            giftVo.setGift_img(liveGiftVo.getGift_img());
                                            // Each gift message counts as one gift, so the show
                                            // manager receives a count of 1 per message.
                                            giftVo.setNum(1);
                                            giftVo.setGift_name(liveGiftVo.getGift_name());
                                            giftVo.setGift_id(liveGiftVo.getId());
                                            giftManger.addGift(giftVo);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Every arrived or sent message reaches the chat list, gift or not, in the
                    // order the handler receives it.
                    chatListAdapter.addMessage(myMessage);
                    chatListAdapter.notifyDataSetChanged();
                    break;
                // The connection is marked as down. A new login starts unless onDestroy has
                // already logged out.
                case LiveKit.CONNECTION_LOST: {
                    isRongYunConnected = false;
                    if (!isRongYunLogout) {
                        LoginRongYunIM();
                    }
                    break;
                }
                // This case reschedules itself, so once onStart sends the first one, the audience
                // row refreshes every 15 s until myHandler is nulled.
                case 111: {
                    GetLiveUserList();
                    if (myHandler != null) {
                        myHandler.sendEmptyMessageDelayed(111, 1000 * 15);
                    }
                    break;
                }
                // Watchdog armed by LoginRongYunIM. If 15 s later the room is still not joined, a
                // token is requested with reset 2, and that request's success calls LoginRongYunIM
                // again. getRongTimes counts these rounds.
                case 333: {
                    if (!isRongYunConnected) {
                        getToken(SWCodecCameraStreamingActivity.this, 2);
                        getRongTimes++;
                    }
                    break;
                }
                // Sent by the download thread once receivedGiftBitmap has been assigned. The null
                // check also covers a bitmap that onDestroy has already recycled and cleared.
                case 444: {
                    if(receivedGiftBitmap != null) {
                        heart_layout.addFavor(receivedGiftBitmap);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Zero-based page of the audience detail list. Load-more raises it, refresh resets it to 0,
     * and a 1001 reply on a later page steps it back.
     */
    private int currentUserListPage = 0;
    protected ArrayList<LiveUserInfoVo> liveUserInfoList = new ArrayList<>();
    /**
     * Records whether the pending audience request came from a refresh (1) or a load-more (2), so
     * the callback stops the matching spinner.
     */
    protected int getUserInfoType = 1;
    public boolean isRongYunConnected = false;
    /**
     * Replaced as a whole by getGiftListData. The gift matching in myHandler reads it.
     */
    protected ArrayList<LiveGiftVo> liveGiftList = new ArrayList<>();
    protected Bitmap receivedGiftBitmap = null;
    /**
     * Counts watchdog rounds since the last successful room join, which resets it to 0. At 3, no
     * more watchdogs are armed.
     */
    private int getRongTimes = 0;
    private GiftShowManager giftManger;
    private LinearLayout giftCon;
    private int SCREEN_WITH;
    private int SCREEN_HEIGHT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The raw phone account is shown in the gift dialog. The value derived from it by
        // PhoneUtil.getNewNum becomes the display name in chat and in the IM user info.
        userName = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
        if(userName != null && !userName.equals("")) {
            userNameNew = PhoneUtil.getNewNum(userName);
        } else {
            userNameNew = "";
        }
        // A missing logo becomes an empty string, so later code never passes a null logo to
        // Uri.parse or SetPictureUtil.
        if(Database.USER_MAP.get("logo") != null && !Database.USER_MAP.get("logo").equals("")) {
            userLogo = Database.USER_MAP.get("logo");
        } else {
            userLogo = "";
        }
        // cid identifies this user in the backend requests (as cid or aid) and as the IM user id.
        // It is null when USER_MAP has no "cid" entry.
        cid = Database.USER_MAP.get("cid");
        initLiveVideo();
        initView();
        // The gift manager must exist before any chat message can reach giftManger.addGift.
        // Starting the IM login last, in checkRongyunStatus, keeps that order.
        initGiftView();
        getGiftListData();
        checkRongyunStatus();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return null;
    }

    /**
     * Connects the preview layout and surface to a MediaStreamingManager using software codecs for
     * both video and audio. prepare receives the inherited camera and microphone settings and
     * profile. The activity then registers itself for every streaming callback, so the base class
     * must implement those listener interfaces.
     */
    private void initLiveVideo() {
        AspectFrameLayout afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        // FULL show mode is set before the manager is built around this layout.
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        CameraPreviewFrameView cameraPreviewFrameView =
                (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        cameraPreviewFrameView.setListener(this);

        mMediaStreamingManager = new MediaStreamingManager(this, afl, cameraPreviewFrameView,
                AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);

        mMediaStreamingManager.prepare(mCameraStreamingSetting, mMicrophoneStreamingSetting, null, mProfile);
        mMediaStreamingManager.setStreamingStateListener(this);
        mMediaStreamingManager.setSurfaceTextureCallback(this);
        mMediaStreamingManager.setStreamingSessionListener(this);
        mMediaStreamingManager.setStreamStatusCallback(this);
        mMediaStreamingManager.setAudioSourceCallback(this);
        setFocusAreaIndicator();
    }

    /**
     * Looks up the overlay views, wires the header tap to the received-gift dialog, wires the
     * share button and sets up the audience avatar row. It then starts the first audience fetch.
     */
    private void initView() {
        LinearLayout liveUserInfoLinearLayout = (LinearLayout) findViewById(R.id.liveUserInfoLinearLayout);
        liveUserInfoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getReceivedGiftListData();
            }
        });
        chatListView = (ChatListView) findViewById(R.id.chat_listview);
        chatListAdapter = new ChatListAdapter();
        chatListView.setAdapter(chatListAdapter);

        heart_layout = (HeartLayout)findViewById(R.id.heart_layout);
        ImageButton shareImageBtn = (ImageButton) findViewById(R.id.shareImageBtn);
        shareImageBtn.setOnClickListener(new View.OnClickListener() {
            private String share_url = "http://share.example/index.php/Mall/Live/sharelive/cid/";
            @Override
            public void onClick(View v) {
                // The share text combines the inherited realName with a fixed suffix. The link is
                // the fixed share address followed by this user's cid.
                ShareUtil.initOnekeyShare(SWCodecCameraStreamingActivity.this, realName + "正在直播", userLogo, share_url + cid, false, null);
            }
        });
        liveLogoRoundedImageView = (RoundedImageView) findViewById(R.id.liveLogoRoundedImageView);
        SetPictureUtil.setPicture(userLogo, liveLogoRoundedImageView, ImageView.ScaleType.CENTER_CROP);
        liveNumTextView = (TextView) findViewById(R.id.liveNumTextView);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        shade_left = (ImageView)findViewById(R.id.shade_left);
        shade_right = (ImageView)findViewById(R.id.shade_right);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        // The screen width in pixels is handed to the scroll view, together with the row container
        // and both edge shades, so it can lay out the avatar row.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, rl_column);
        // The first audience fetch runs at once. Later fetches come from message 111, every 15 s.
        GetLiveUserList();
    }

    /**
     * Sends AUDILONU with the inherited tid and fills the audience count and avatar row. Code 1001
     * clears both to zero and empty. Failures and other codes leave the row as it was.
     */
    private void GetLiveUserList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", tid);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request", "AUDILONU");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        final GetQiniuLiveHashTask getQiniuLiveMainTask = new GetQiniuLiveHashTask("", this, json);
        getQiniuLiveMainTask.execute(new TaskCallback(){
            @Override
            public void onSucceed() {
                if (getQiniuLiveMainTask.code == 1000) {
                    LinkedHashTreeMap<String, Object> resultMap = getQiniuLiveMainTask.result_map;
                    int numInt = 0;
                    ArrayList<String> logoList;
                    if (resultMap.get("num") != null && !resultMap.get("num").equals("")) {
                        Object num = resultMap.get("num");
                        // The count may arrive as a number or as a string, so it is converted to
                        // text first. Parsing it as a float accepts both "12" and "12.0", which
                        // Integer.valueOf would reject. The cast then truncates, so 12.0 becomes
                        // 12.
                        String numStr = String.valueOf(num);
                        float numFloat = Float.valueOf(numStr);
                        numInt = (int)numFloat;
                    }
                    if (resultMap.get("logo") != null && !resultMap.get("logo").equals("")) {
                        // The cast assumes the parsed JSON array arrives as an ArrayList of URL
                        // strings.
                        logoList = (ArrayList<String>) resultMap.get("logo");
                    } else {
                        logoList = new ArrayList<>();
                    }
                    initColums(numInt, logoList);
                } else if(getQiniuLiveMainTask.code == 1001) {
                    int numInt = 0;
                    ArrayList<String> logoList = new ArrayList<>();
                    initColums(numInt, logoList);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Sets the audience count text and rebuilds the avatar row from scratch, so no avatars from an
     * earlier refresh remain. An avatar with a logo opens the audience detail dialog from page 0
     * when tapped. An empty logo gets the default image and is added only when the list has more
     * than one entry. For example, [""] shows nothing, while ["", "a"] shows both entries.
     */
    private void initColums(int numInt, ArrayList<String> liveUserList) {
        liveNumTextView.setText(numInt + "");
        int count = liveUserList.size();
        mRadioGroup_content.removeAllViews();
        for(int i = 0; i < count; i++) {
            View liveUserListView = getLayoutInflater().inflate(R.layout.live_user_list_item, null);
            RoundedImageView liveUserLogoRoundedImageView = (RoundedImageView) liveUserListView.findViewById(R.id.liveUserLogoRoundedImageView);
            // This local variable hides the field of the same name. Here it is an audience
            // member's avatar, not the broadcaster's.
            String userLogo = liveUserList.get(i);
            if(userLogo != null && !userLogo.equals("")) {
                SetPictureUtil.setPicture(userLogo, liveUserLogoRoundedImageView, ImageView.ScaleType.CENTER_CROP);
                liveUserLogoRoundedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(liveUserInfoListAlertDialog != null) {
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
                if(count > 1) {
                    mRadioGroup_content.addView(liveUserListView, i);
                }
            }
        }
    }

    /**
     * Builds a new received-gift dialog sized to two thirds of the screen width (1080 px gives 720
     * px). It also stores that dialog's bean label, list and pull view in fields, so later
     * callbacks update the newest dialog. Pulling down calls getReceivedGiftListData, whose
     * success shows another dialog with the fresh list. The call ends by fetching the bean total
     * into the new label.
     */
    protected void showReceivedGiftListDialog(ArrayList<LiveReceivedGiftVo> liveOrderList) {
        View customReceivedDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_live_received_gift_list, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog).create();
        alertDialog.show();
        // The content view is set after show(), because the dialog installs its own layout when it
        // is first shown and would otherwise replace the custom view.
        alertDialog.getWindow().setContentView(customReceivedDialogView);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = d.widthPixels * 2 / 3;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        TextView liveNameTextView = (TextView) customReceivedDialogView.findViewById(R.id.liveNameTextView);
        liveBeansNumTextView = (TextView) customReceivedDialogView.findViewById(R.id.liveBeansNumTextView);
        liveBeansNumTextView.setVisibility(View.VISIBLE);
        liveReceivedGiftListview = (ListView) customReceivedDialogView.findViewById(R.id.liveReceivedGiftListview);
        main_pull_refresh_view = (NewPullToRefreshView) customReceivedDialogView.findViewById(R.id.main_pull_refresh_view);
        XCRoundRectImageView liveLogoImageView = (XCRoundRectImageView) customReceivedDialogView.findViewById(R.id.liveLogoImageView);
        main_pull_refresh_view.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                getReceivedGiftListData();
            }
        });
        if (userLogo != null && !userLogo.equals("")) {
            SetPictureUtil.setPicture(userLogo, liveLogoImageView, ImageView.ScaleType.CENTER_CROP);
        } else {
            liveLogoImageView.setImageResource(R.drawable.default_avatar);
        }
        // Unlike the chat, which uses the derived name in userNameNew, this dialog shows the raw
        // phone account.
        if(userName != null && !userName.equals("")) {
            liveNameTextView.setText(userName);
        } else {
            liveNameTextView.setText("");
        }
        LiveReceivedGiftListAdapter liveReceivedGiftListAdapter = new LiveReceivedGiftListAdapter(liveOrderList, this);
        liveReceivedGiftListview.setAdapter(liveReceivedGiftListAdapter);
        getGiftBeanNumData();
    }

    /**
     * Sends GLIST with cid and Constant.MID. On code 1000, Gson turns the result into gift rows;
     * on code 1001, an empty list is used. Either way the received-gift dialog opens. Failures
     * show nothing.
     */
    private void getReceivedGiftListData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("cid", cid);
        map.put("mid", Constant.MID);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request", "GLIST");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        final GetQiniuLiveMainTask orderListTask = new GetQiniuLiveMainTask("", this, json);
        orderListTask.execute(new TaskCallback(){
            @Override
            public void onSucceed() {
                if (orderListTask.code == 1000) {
                    String resultStr = orderListTask.result;
                    ArrayList<LiveReceivedGiftVo> liveOrderList = JsonUtils.getGson().fromJson(resultStr,
                            new TypeToken<ArrayList<LiveReceivedGiftVo>>() {}.getType());
                    showReceivedGiftListDialog(liveOrderList);
                } else if(orderListTask.code == 1001) {
                    ArrayList<LiveReceivedGiftVo> liveOrderList = new ArrayList<>();
                    showReceivedGiftListDialog(liveOrderList);
                }
                // Runs after any code, but stays null until a dialog has been shown once. If the
                // first request returns neither 1000 nor 1001, the call is skipped.
                if (main_pull_refresh_view != null) {
                    main_pull_refresh_view.onHeaderRefreshComplete();
                }
            }
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Sends UBEANS with this user's cid as aid and writes the total into the label of the newest
     * received-gift dialog. That is why it is called only at the end of
     * showReceivedGiftListDialog. The label reads zero when the result is empty, on a JSON error,
     * on code 1001 and on failure. beansNum is set only on the code-1000 paths that reach the
     * beans value.
     */
    private void getGiftBeanNumData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("aid", cid);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request", "UBEANS");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask("", this, json);
        getQiniuLiveMainTask.execute(new TaskCallback () {
            @Override
            public void onSucceed() {
                if (getQiniuLiveMainTask.code == 1000) {
                    String resultString = getQiniuLiveMainTask.result;
                    if (resultString != null && !resultString.equals("")) {
                        try {
                            JSONObject object = new JSONObject(resultString);
                            // optString returns an empty string when the key is missing, which the
                            // next branch treats as zero.
                            String beans = object.optString("beans");
                            if(beans != null && !beans.equals("")) {
                                liveBeansNumTextView.setText(getResources().getString(R.string.qm_beans) + beans);
                                beansNum = Integer.valueOf(beans);
                            } else {
                                beansNum = 0;
                                liveBeansNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
                            }
                        } catch (JSONException e) {
                            liveBeansNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
                            e.printStackTrace();
                        }
                    } else {
                        liveBeansNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
                    }
                } else if (getQiniuLiveMainTask.code == 1001) {
                    liveBeansNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
                }
            }

            @Override
            public void onFailed() {
                liveBeansNumTextView.setText(getResources().getString(R.string.qm_beans) + "0");
            }
        });
    }

    /**
     * Shows a new audience detail dialog at two thirds of the screen width and keeps it in a
     * field, so the next load can dismiss it. Pulling down reloads from page 0; pulling up asks
     * for the next page. Callers pass the shared liveUserInfoList, so the adapter shows every page
     * loaded so far.
     */
    protected void showLiveUserInfoDialog(ArrayList<LiveUserInfoVo> myliveUserInfoList) {
        View customUserinfoListDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_live_user_info_list, null);
        liveUserInfoListAlertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog).create();
        liveUserInfoListAlertDialog.show();
        liveUserInfoListAlertDialog.getWindow().setContentView(customUserinfoListDialogView);
        Window window = liveUserInfoListAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = d.widthPixels * 2 / 3;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        liveUserInfoListview = (XListView) customUserinfoListDialogView.findViewById(R.id.liveUserInfoListview);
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
                currentUserListPage++;
                getUserInfoType = 2;
                getLiveUserInfoListData();
            }
        });
        LiveUserInfoListAdapter liveReceivedGiftListAdapter = new LiveUserInfoListAdapter(myliveUserInfoList, this);
        liveUserInfoListview.setAdapter(liveReceivedGiftListAdapter);
    }

    /**
     * Sends AUDINFO with tid and the current page. On code 1000, page 0 clears the shared list,
     * the new rows are appended, and the old dialog is replaced by a new one showing the whole
     * list. For example, page 0 with 10 rows and then page 1 with 5 rows shows 15. On code 1001,
     * the list is shown as it is, and the page steps back, so the next load-more asks for the same
     * page again.
     */
    private void getLiveUserInfoListData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", tid);
        map.put("p", currentUserListPage);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request", "AUDINFO");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        final GetQiniuLiveMainTask orderListTask = new GetQiniuLiveMainTask("", this, json);
        orderListTask.execute(new TaskCallback(){
            @Override
            public void onSucceed() {
                if (orderListTask.code == 1000) {
                    String resultStr = orderListTask.result;
                    ArrayList<LiveUserInfoVo> myLiveUserInfoList = JsonUtils.getGson().fromJson(resultStr,
                            new TypeToken<ArrayList<LiveUserInfoVo>>() {}.getType());
                    // 第一页时重新加载列表
                    if (currentUserListPage == 0) {
                        liveUserInfoList.clear();
                    }
                    // Gson can return null for an empty result, so only a non-empty list is
                    // appended.
                    if(myLiveUserInfoList != null && myLiveUserInfoList.size() > 0) {
                        liveUserInfoList.addAll(myLiveUserInfoList);
                    }
                    if(liveUserInfoListAlertDialog != null) {
                        liveUserInfoListAlertDialog.dismiss();
                    }
                    showLiveUserInfoDialog(liveUserInfoList);
                } else if(orderListTask.code == 1001) {
                    if(liveUserInfoListAlertDialog != null) {
                        liveUserInfoListAlertDialog.dismiss();
                    }
                    showLiveUserInfoDialog(liveUserInfoList);
                    if (currentUserListPage > 0) {
                        currentUserListPage--;
                    }
                }
                // liveUserInfoListview belongs to the dialog just shown, so the spinner stopped is
                // on the new view. It stays null until a list dialog has been shown once.
                if (liveUserInfoListview != null) {
                    if(getUserInfoType == 1) {
                        liveUserInfoListview.stopRefresh();
                    } else {
                        liveUserInfoListview.stopLoadMore();
                    }
                }
            }
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Stops the stream, frees the gift bitmap and unregisters the network receiver, then leaves
     * the chat room. Both quit callbacks do the same teardown, because the IM session must be
     * closed whether or not the quit succeeds. Until a callback runs, myHandler still exists and
     * can receive messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMediaStreamingManager != null) {
            mMediaStreamingManager.destroy();
        }
        if(receivedGiftBitmap != null) {
            // The field is cleared after recycling, so a later 444 message skips the recycled
            // bitmap.
            receivedGiftBitmap.recycle();
            receivedGiftBitmap = null;
        }
        if(networkStateBroadcastReceiver != null) {
            // The receiver is created and registered once, on the first onStart.
            unregisterReceiver(networkStateBroadcastReceiver);
        }
        LiveKit.quitChatRoom(new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (myHandler != null) {
                    LiveKit.removeEventHandler(myHandler);
                }
                // The connection listener is cleared before logout, so the disconnect caused by
                // logout does not start a new login.
                RongIMClient.setConnectionStatusListener(null);
                LiveKit.logout();
                isRongYunLogout = true;
                if (myHandler != null) {
                    // Removing all pending messages cancels any queued 111, 333 or 444. Setting
                    // the handler to null stops the self-rescheduling cases and later download
                    // callbacks from posting again.
                    myHandler.removeCallbacksAndMessages(null);
                    myHandler = null;
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (myHandler != null) {
                    LiveKit.removeEventHandler(myHandler);
                }
                RongIMClient.setConnectionStatusListener(null);
                LiveKit.logout();
                isRongYunLogout = true;
                if (myHandler != null) {
                    myHandler.removeCallbacksAndMessages(null);
                    myHandler = null;
                }
            }
        });
    }

    /**
     * The IM login starts only when RongIMClient has an instance.
     */
    private void checkRongyunStatus() {
        if (RongIMClient.getInstance() != null) {
            LoginRongYunIM();
        }
    }

    /**
     * Because token starts as null, the first call goes through getToken(this, 1), whose success
     * stores the token and calls this method again. With a token, it arms the 333 watchdog and
     * connects. On success, it sets the IM user, registers myHandler for chat events, installs the
     * status listener and joins the room named by tid.
     */
    private void LoginRongYunIM() {
        if (token != null && !token.equals("")) {
            // At most one watchdog is armed per attempt. After three watchdog rounds (getRongTimes
            // reaches 3), no more are armed, and connect errors no longer retry.
            if (myHandler != null && !isRongYunConnected && getRongTimes < 3) {
                myHandler.sendEmptyMessageDelayed(333, 15000);
            }
            LiveKit.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    // This reads the static reset field, not a parameter, so an incorrect token
                    // leads to at most one token request per process.
                    if (reset == 1) {
                        getToken(SWCodecCameraStreamingActivity.this, 2);
                    }
                    reset = 2;
                }

                @Override
                public void onSuccess(String s) {
                    // userLogo is never null here, because onCreate turns a missing logo into an
                    // empty string.
                    UserInfo user = new UserInfo(cid, userNameNew, Uri.parse(userLogo));
                    LiveKit.setCurrentUser(user);
                    if (myHandler != null) {
                        LiveKit.addEventHandler(myHandler);
                    }
                    // The listener is installed only after a successful connect, so disconnects
                    // are watched only for a session that actually came up.
                    RongIMClient.setConnectionStatusListener(new MyConnectionStatusListener());
                    joinChatRoom(tid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    isRongYunConnected = false;
                    // Connect errors leave the retry to the 333 watchdog, which waits 15 s and
                    // stops after three rounds.
                    if (myHandler != null && !isRongYunLogout && !myHandler.hasMessages(333) && getRongTimes < 3) {
                        myHandler.sendEmptyMessageDelayed(333, 15000);
                    }
                }
            });
        } else {
            getToken(this, 1);
        }
    }

    /**
     * Sends RYTOKEN with cid and the given reset value. Callers pass 1 for the first fetch and 2
     * from the watchdog or after an incorrect token. The parameter hides the static reset field,
     * so it is sent exactly as given. On code 1000, the token is saved under rongyun_token and the
     * login runs again. Other codes and failures stop the chain there.
     */
    public void getToken(Context context, int reset) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cid", cid);
        map.put("reset", reset);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request", "RYTOKEN");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        final GetQiniuLiveHashTask getQiniuLiveMainTask = new GetQiniuLiveHashTask("", context, json);
        getQiniuLiveMainTask.execute(new TaskCallback(){
            @Override
            public void onSucceed() {
                if(getQiniuLiveMainTask.code == 1000) {
                    LinkedHashTreeMap<String, Object>  resultMap = getQiniuLiveMainTask.result_map;
                    token = (String) resultMap.get("token");
                    // A missing token is normalised to an empty string before it is saved and
                    // before LoginRongYunIM checks it.
                    token = (token == null) || (token.equals("")) ? "" : token;
                    PreferenceHelper.getMyPreference().getEditor()
                            .putString("rongyun_token", token).commit();
                    LoginRongYunIM();
                }else {
                    int code = getQiniuLiveMainTask.code;
                }
            }
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Joins the room through LiveKit. On success, it announces the user with an information
     * message carrying the display name and marks the connection as up, which makes any pending
     * 333 watchdog do nothing. On error, it reruns the whole login, including a new connect.
     */
    private void joinChatRoom(String roomId) {
        LiveKit.joinChatRoom(roomId, 1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                InformationNotificationMessage content = InformationNotificationMessage.obtain(userNameNew + "进入了直播");
                LiveKit.sendMessage(content);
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

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is created and registered only once, however many times onStart runs.
        if (networkStateBroadcastReceiver == null) {
            networkStateBroadcastReceiver = new NetworkStateBroadcastReceiver(this);
            networkStateBroadcastReceiver.registerBroadcastReceiver("com.cbin.sendMsg");
        }
        // Starts the floating-heart loop one second after the screen starts.
        handler_bubble.sendEmptyMessageDelayed(1, 1000);
        if (myHandler != null) {
            // Arms the first audience refresh 15 s from now. Message 111 then reschedules itself.
            myHandler.sendEmptyMessageDelayed(111, 1000 * 15);
        }
    }

    /**
     * Created while the activity is constructed, so this handler uses the looper of the thread
     * that builds the activity. It carries one self-repeating message. Each run posts a heart of
     * random colour and sends itself again after 300 ms until onDestroy sets isRongYunLogout.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_bubble = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isRongYunLogout) {
                        heart_layout.post(new Runnable() {
                            @Override
                            public void run() {
                                // nextInt(255) yields 0 to 254, so no colour channel ever reaches
                                // 255.
                                int rgb = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                                heart_layout.addHeart(rgb);
                            }
                        });
                        handler_bubble.sendEmptyMessageDelayed(1, 300);
                    }
                    break;
            }
        }
    };

    /**
     * Sends GIFTLIST with no parameters. On code 1000 with a non-empty result, it replaces
     * liveGiftList with the parsed catalogue. Until that happens, incoming gift messages find no
     * match and keep their original text.
     */
    private void getGiftListData() {
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("request", "GIFTLIST");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask("", this, json);
        getQiniuLiveMainTask.execute(new TaskCallback () {
            @Override
            public void onSucceed() {
                if (getQiniuLiveMainTask.code == 1000) {
                    String resultString = getQiniuLiveMainTask.result;
                    if(resultString != null && !resultString.equals("")) {
                      liveGiftList = JsonUtils.getGson().fromJson(resultString,
                              new TypeToken<ArrayList<LiveGiftVo>>() {}.getType());
                    }
                }else {
                    int code = getQiniuLiveMainTask.code;
                }
            }
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Downloads the gift image on a new thread, keeping the network call off the UI thread. It
     * stores the result in receivedGiftBitmap and then sends 444, so the UI thread adds it to the
     * heart layout. Each call overwrites the field, and an empty image URL does nothing.
     */
    protected void getReceivedGiftBitmap(final LiveGiftVo liveGiftVo) {
        final String imageUrl = liveGiftVo.getGift_img();
        if(imageUrl != null && !imageUrl.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receivedGiftBitmap = GetBitmapByUrlUtil.getBitmap(imageUrl);
                    if(myHandler != null) {
                        myHandler.sendEmptyMessage(444);
                    }
                }
            }).start();
        }
    }

    /**
     * Reacts to IM connection changes after a successful connect. DISCONNECTED clears the
     * connected flag and logs in again unless onDestroy has logged out. NETWORK_UNAVAILABLE opens
     * the reconnect dialog. Every other status is ignored.
     */
    private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

        @Override
        public void onChanged(ConnectionStatus connectionStatus) {

            switch (connectionStatus) {
                case DISCONNECTED:
                    isRongYunConnected = false;
                    if (!isRongYunLogout) {
                        LoginRongYunIM();
                    }
                    break;
                case NETWORK_UNAVAILABLE:
                    showReconnectLiveDialog("网络异常");
                    break;
            }
        }
    }

    /**
     * Opens a new reconnect prompt with the given text. Confirm calls the inherited startStreaming
     * and then closes the prompt. Cancel finishes the activity. Each call creates a separate
     * dialog.
     */
    protected void showReconnectLiveDialog(String hintStr) {
        View customDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.noBorderDialog).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(customDialogView);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        TextView msgTextView = (TextView) customDialogView.findViewById(R.id.msgTextView);
        TextView confirmTextView = (TextView) customDialogView.findViewById(R.id.confirmTextView);
        TextView cancelTextView = (TextView) customDialogView.findViewById(R.id.cancelTextView);
        msgTextView.setText(hintStr);
        cancelTextView.setText(getResources().getString(R.string.exit));
        confirmTextView.setText(getResources().getString(R.string.reconnect));
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStreaming();
                alertDialog.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Back opens the stop-live dialog on key down. The event is passed on to super in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK){
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                showStopLiveDialog();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the gift show manager over the gift_con container and starts it, before the IM login
     * can deliver any gift. Gifts reach it later through addGift in myHandler. The screen size is
     * recorded here.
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
     * An inner receiver, so it can open the activity's reconnect dialog and read its resources. It
     * listens for the single custom action it is registered with. When it fires, it asks
     * ConnectivityManager about mobile and Wi-Fi and prompts only when neither is connected. A
     * null NetworkInfo counts as not connected.
     */
    public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

        private NetworkStateBroadcastReceiver receiver;

        private Context mcontext;

        public NetworkStateBroadcastReceiver(Context context) {
            mcontext = context;
        }

        public void registerBroadcastReceiver(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // Registration goes through the context given to the constructor. onStart passes the
            // activity itself, so unregisterReceiver in onDestroy matches this registration.
            receiver = this;
            mcontext.registerReceiver(receiver, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The reconnect prompt appears only when both checks fail. For example, mobile down
            // with Wi-Fi up shows nothing.
            if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
                showReconnectLiveDialog(getResources().getString(R.string.reconnect_live));
            }
        }
    }
}
