/*
 * Shows a pull-to-refresh list of receive addresses for the user id passed in the launching
 * intent. onCreate wires the views and sends the first ADDRLIST request. Pulling the header, or
 * returning from the edit screen with result code 11, reruns the same request. A response with
 * code 1000 replaces the shared liveReceiveAddressList and installs a fresh LiveAddressAdapter,
 * which reads that field directly for its count and rows. Both the title-bar button and each row's
 * edit icon open LiveEditAddressActivity for a result; they differ in the intentType extra and in
 * whether an address object is attached.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.JsonUtils;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.activity.qiniu.bean.LiveReceiveAddressVo;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收货地址
 */
public class QiniuLiveAddressListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout left_return_btn;
    private TextView the_title;
    private TextView title_order;
    private NewPullToRefreshView pullToRefreshView;
    private ListView qiuniu_live_address_list;
    /**
     * Stays null until the first successful load. It is reassigned only in the success callback,
     * just before a new adapter is set, and the adapter reads it on every count and bind.
     */
    protected ArrayList<LiveReceiveAddressVo> liveReceiveAddressList;
    /**
     * Comes from the launching intent's "uid" extra. If the extra is missing this is null, and
     * that null is sent unchanged in every request and edit intent.
     */
    private String uid;
    private View top;
    /**
     * Serves as the request code when starting the edit screen and as the result code that
     * triggers a reload in onActivityResult.
     */
    private final int LIVE_ADDRESS_CODE = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiniu_live_address_list);
        // initview runs before the request because it reads uid and finds the list and refresh
        // views that the request callback uses.
        initview();
        GetLiveAddressListLink();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @SuppressLint({"HandlerLeak", "NewApi"})
    private void initview() {
        uid = getIntent().getStringExtra("uid");
        top = findViewById(R.id.top);
        top.setBackgroundColor(0xccf2f2f2);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) findViewById(R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(getResources().getString(R.string.back));
        title_order = (TextView) findViewById(R.id.title_order);
        title_order.setText("");
        // title_order acts as the add button: its text is cleared and the add drawable becomes its
        // background.
        title_order.setBackground(getResources().getDrawable(R.drawable.add));
        title_order.setVisibility(View.VISIBLE);
        title_order.setOnClickListener(this);
        pullToRefreshView = (NewPullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        qiuniu_live_address_list = (ListView) findViewById(R.id.qiuniu_live_address_list);
        left_return_btn.setOnClickListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(new NewPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(NewPullToRefreshView view) {
                // A header pull repeats the full list request and replaces the list rather than
                // appending to it.
                GetLiveAddressListLink();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:
                // The click animation is started and then the activity finishes straight away.
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.95F);
                finish();
                break;
            case R.id.title_order:
                Intent intentEdit = new Intent(this, LiveEditAddressActivity.class);
                // This path sends intentType 1 with no address object, while a row's edit icon
                // sends 2 plus that row's address.
                intentEdit.putExtra("intentType", 1);
                intentEdit.putExtra("uid", uid);
                startActivityForResult(intentEdit, LIVE_ADDRESS_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 获取收货地址列表
     */
    private void GetLiveAddressListLink() {
        // Builds a request body of the form {"request":"ADDRLIST","param":{"uid":...}} from two
        // HashMaps and serializes it with JsonHelper.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("request", "ADDRLIST");
        map.put("param", param);
        String content = JsonHelper.toJson(map);
        final GetQiniuLiveMainTask getQiniuLiveMainTask = new GetQiniuLiveMainTask(Database.SHOW_PROGRESS_BAR, this, content);
        getQiniuLiveMainTask.execute(new TaskCallback() {
            public void onSucceed() {
                // The task's code and result fields are read inside the success callback. Only
                // code 1000 updates the list; any other code leaves the current list and adapter
                // as they were.
                int code = getQiniuLiveMainTask.code;
                if (code == 1000) {
                    String result = getQiniuLiveMainTask.result;
                    // Gson parses the result as a JSON array of LiveReceiveAddressVo, and the
                    // anonymous TypeToken keeps the generic element type. If parsing yields null,
                    // getCount returns 0 and the list shows empty.
                    liveReceiveAddressList =JsonUtils.getGson().fromJson(result,new TypeToken<ArrayList<LiveReceiveAddressVo>>()
                            {}.getType());

                    // A new adapter is set after every successful load instead of notifying the
                    // old one, so rows always bind against the newly assigned field.
                    LiveAddressAdapter liveAddressAdapter = new LiveAddressAdapter();
                    qiuniu_live_address_list.setAdapter(liveAddressAdapter);
                }
                // Also called in onFailed, so the header stops refreshing whether the response
                // code was 1000 or not.
                pullToRefreshView.onHeaderRefreshComplete();
            }

            public void onFailed() {
                pullToRefreshView.onHeaderRefreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode: the list reloads only when the edit screen
        // returns a result code of 11 (its LIVE_ADDRESS_CODE), whichever request started it.
        switch (resultCode) {
            case LIVE_ADDRESS_CODE:
                GetLiveAddressListLink();
                break;
            default:
                break;
        }
    }

    public class LiveAddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while the list is still null, such as before the first load finishes.
            return liveReceiveAddressList == null ? 0 : liveReceiveAddressList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflator = LayoutInflater.from(QiniuLiveAddressListActivity.this);
            int layoutId = R.layout.live_address_list_item;
            // Inflates and caches child lookups only when no recycled view is passed in; otherwise
            // it reuses the ViewHolder stored in the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflator.inflate(layoutId, null);
                holder.receiveNameTextView = (TextView) view.findViewById(R.id.receiveNameTextView);
                holder.receivePhoneTextView = (TextView) view.findViewById(R.id.receivePhoneTextView);
                holder.receiveInfoEditImageView = (ImageView) view.findViewById(R.id.receiveInfoEditImageView);
                holder.receiveAddressTextView = (TextView) view.findViewById(R.id.receiveAddressTextView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (liveReceiveAddressList != null) {
                final LiveReceiveAddressVo liveReceiveAddressVo = liveReceiveAddressList.get(position);

                String receiveName = liveReceiveAddressVo.getReceiver();
                // Empty or null values still call setText(""), so a recycled row cannot keep the
                // previous row's name. The phone and address fields below follow the same rule.
                if (TextUtils.isEmpty(receiveName)) {
                    holder.receiveNameTextView.setText("");
                } else {
                    holder.receiveNameTextView.setText(receiveName);
                }

                String receivePhone = liveReceiveAddressVo.getPhone();
                if (TextUtils.isEmpty(receivePhone)) {
                    holder.receivePhoneTextView.setText("");
                } else {
                    holder.receivePhoneTextView.setText(receivePhone);
                }

                String receiveAddress = liveReceiveAddressVo.getAddress();
                if (TextUtils.isEmpty(receiveAddress)) {
                    holder.receiveAddressTextView.setText("");
                } else {
                    holder.receiveAddressTextView.setText(receiveAddress);
                }

                // The listener is reassigned on every bind because recycled views keep their old
                // listeners. The captured final liveReceiveAddressVo belongs to this position, so
                // a click edits the row currently shown.
                holder.receiveInfoEditImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentEdit = new Intent(QiniuLiveAddressListActivity.this, LiveEditAddressActivity.class);
                        intentEdit.putExtra("intentType", 2);
                        intentEdit.putExtra("uid", uid);
                        // putExtra accepts an object only as Serializable or Parcelable, so
                        // LiveReceiveAddressVo must be one of those for this line to compile.
                        intentEdit.putExtra("liveReceiveAddressVo", liveReceiveAddressVo);
                        startActivityForResult(intentEdit, LIVE_ADDRESS_CODE);
                    }
                });
            }
            return view;
        }

        /**
         * Holds the four child views found once per inflated row and is attached with setTag, so
         * rebinding skips findViewById.
         */
        private class ViewHolder {
            public TextView receiveNameTextView;//收件人
            public TextView receivePhoneTextView;//收件人的电话号码
            public ImageView receiveInfoEditImageView;//编辑收件人的信息
            public TextView receiveAddressTextView;//收件人的地址
        }
    }
}
