/*
 * Shows and submits an order confirmation for an installment purchase. onCreate builds the goods
 * list (gid, count and pid per entry) in one of two ways: from the checked entries of one shop in
 * Database.MALL_SHOPCAR_LIST, or from a single product in Database.GOODS_INFO. It sends that list
 * in an ORDERCHECK request, and the reply fills in the address, the goods rows, freight, the
 * totals and the installment plans. A quantity change in the goods adapter posts to `handler`,
 * which rebuilds the list and runs the check again. Two separate requests set IsInMall and
 * IsBusiness. Those flags, the agreement checkbox, the selected plan and the address must all pass
 * before the AOD submit request goes out with isfq "1" and the plan id.
 */
package com.mx.talbetia.lord.ui.activity.installment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.InstallmentCheckOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetBusinessTask;
import com.mx.talbetia.lord.network.task.GetInMallTask;
import com.mx.talbetia.lord.network.task.orderTask.AddOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.CheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.activity.AddressActivity;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.MyExpandExpandableListView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.obdevel.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单确认
 */
public class InstallmentCheckOrderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout left_return_btn;          // 返回按钮
    private TextView name;
    private TextView phone;
    private TextView address;
    private RelativeLayout edit_btn, free_shipping_title;
    private ListView listView;
    /**
     * Current delivery address with keys receiver, phone, address and aid. onStart sets it from
     * Database.ADDRESS_MAP2. The check reply sets it only while it is still null.
     */
    private LinkedHashTreeMap<String, String> hashTreeMap;
    /**
     * Raw payment result string stored by mHandler and forwarded as "data" in payWayTask.
     */
    private String data;
    private String order_id;
    /**
     * Goods payload for both the check and the submit requests. Each entry is a string map with
     * gid, count and pid, and a missing value is stored as "". The quantity handler replaces it,
     * so submit always sends the list built most recently.
     */
    private List<HashMap<String, String>> list;

    private TextView order_price, to_recharge;
    private TextView freight, free_shipping;
    /**
     * Formats money with two decimals, for example 12.5f becomes "12.50" and 3f becomes "3.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private EditText editText;
    private TextView submit_order;

    /**
     * `from` comes from the "from" extra: "shoppingcar" takes the cart branch, and "installment"
     * adds isfq to the check request and switches the mid used by payWayTask. `aid` is the address
     * id sent on submit. `gid` is the product id from the "id" extra. `payway` is sent as paytype.
     */
    private String from, aid, gid, payway;
    /**
     * Goods rows from the "good" field of the check reply, shared with
     * InstallmentCheckOrderAdapter. The quantity handler writes new counts into these maps before
     * it rebuilds `list`.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> CHECK_ORDER_LIST = null;
    private InstallmentCheckOrderAdapter adapter;
    private KeyboardListenRelativeLayout relativeLayout;
    /**
     * Server total from "sum", sent unchanged on submit. order_price shows this value minus the
     * freight `yf`.
     */
    private float sumPrice = 0;
    /**
     * Freight parsed from the reply field "kd", or 0 when that field is absent or empty.
     */
    private float yf = 0;
    private String input;
    private Handler handler;

    /**
     * Parsed from the reply's "money" field and truncated by the int cast, so "12.9" becomes 12.
     */
    private int money = 0; // 账户余额
    private String ordercode = "0";
    private IWXAPI msgApi;           // 微信
    /**
     * User id from the "uid" extra. It is sent as sid in the SHOPINMALL request and as uid in the
     * BUSINESS request.
     */
    private String uid = "";

    private String pay_type = "";
    /**
     * Both flags start true, so submitting is not blocked before their replies arrive. Only reply
     * code 1001 sets a flag false and code 1000 sets it true again. Any other code or a failed
     * request leaves it as it was.
     */
    private boolean IsBusiness = true;  // 店铺是否营业
    private boolean IsInMall = true;    // 用户是否入住该商城

    // 新增分期相关View
    private TextView installmentTotalAmountTextView;
    private TextView installmentSerivceFeeTextView;
    private MyExpandExpandableListView installmentTypeExpandableListView;
    /**
     * Plans from the reply field "fenqi". Each map is read for id, total, ln, qishu, totalfee,
     * paytime, each and fee.
     */
    private ArrayList<LinkedHashTreeMap<String, Object>> installmentParentList;
    private ImageView installmentCheckImageView;
    /**
     * State of the agreement checkbox. It starts true and initview sets it true again together
     * with the checked image.
     */
    private boolean isInstallmentChecked = true;
    // 选中的分期类型
    protected int selectedGroupPosition = 0;
    /**
     * Sent as fqid on submit. While it is empty, the submit click stops with the
     * select_installment_type message.
     */
    protected String selectedInstallmentTypeId = "";

    @SuppressLint("HandlerLeak")
    Handler wxHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    InstallmentCheckOrderActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    // 支付宝支付结果
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For what 1, the result string in msg.obj is stored in `data` and reported to the
            // server. A status message is then toasted and the screen closes for every status,
            // including failure.
            switch (msg.what) {
                case 1:
                    data = (String) msg.obj;
                    PayResult payResult = new PayResult(data);
                    // The result is reported before the status is checked, so the server receives
                    // it whatever the outcome.
                    payWayTask();
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" shows the success text and "8000" shows the
                    // payment-being-confirmed text. Any other status, including null, shows
                    // payment_failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(InstallmentCheckOrderActivity.this,
                                getResources().getString(R.string.order_submitted_successfully),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(InstallmentCheckOrderActivity.this, "支付结果确认中",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(InstallmentCheckOrderActivity.this,
                                getResources().getString(R.string.payment_failure),
                                Toast.LENGTH_SHORT).show();
                    }
                    InstallmentCheckOrderActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. Extras are read first, then views are bound, then the goods
        // list is built, and only then is the check request sent, because checkOrderTask reads
        // `from` and fills views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_check_order);
        // Clears any address left over from an earlier visit. onStart copies ADDRESS_MAP2 into the
        // fields, so it shows nothing here until that map is set again.
        Database.ADDRESS_MAP2 = null;

        // Creates the WeChat API object with a null app id.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        // Each extra is copied only when present and non-empty, so an empty "uid" leaves uid as ""
        // and an empty "id" leaves gid null.
        if (getIntent().getExtras().get("from") != null
                && !getIntent().getExtras().get("from").equals("")) {
            from = getIntent().getExtras().get("from").toString();
        }
        if (getIntent().getStringExtra("id") != null
                && !getIntent().getStringExtra("id").equals("")) {
            gid = getIntent().getStringExtra("id");
        }

        if (getIntent().getStringExtra("uid") != null
                && !getIntent().getStringExtra("uid").equals("")) {
            uid = getIntent().getStringExtra("uid");
        }

        initview(); // 初始化View
        CHECK_ORDER_LIST = new ArrayList<LinkedHashTreeMap<String, Object>>();
        list = new ArrayList<HashMap<String, String>>();

        if (from.equals("shoppingcar")) {
            // Index of the shop inside Database.MALL_SHOPCAR_LIST, passed as a string extra. A
            // non-numeric value throws NumberFormatException here.
            int position = Integer.valueOf(getIntent().getStringExtra(
                    "position"));
            ArrayList<LinkedHashTreeMap<String, Object>> MALL_SHOPCAR_LIST2 = new ArrayList<LinkedHashTreeMap<String, Object>>();
            // The cart branch adds goods only when the list is non-empty and this shop's cartList
            // is non-null and non-empty. Otherwise `list` stays empty and the check request is
            // sent with no goods.
            if (Database.MALL_SHOPCAR_LIST != null && Database.MALL_SHOPCAR_LIST.size() != 0
                    && Database.MALL_SHOPCAR_LIST.get(position).get("cartList") != null
                    && !Database.MALL_SHOPCAR_LIST.get(position).get("cartList").equals("")
                    && Database.MALL_SHOPCAR_LIST.get(position).get("cartList").toString().length() != 0) {
                MALL_SHOPCAR_LIST2 = (ArrayList<LinkedHashTreeMap<String, Object>>) Database.MALL_SHOPCAR_LIST
                        .get(position).get("cartList");
                for (int i = 0; i < MALL_SHOPCAR_LIST2.size(); i++) {
                    // Item i is included only when this shop's entry in MALL_isCheckedMapID
                    // contains String.valueOf(i) as a value. For example, if the map under key "2"
                    // holds values "0" and "3", items 0 and 3 of shop 2 are ordered.
                    if (Database.MALL_isCheckedMapID != null
                            && Database.MALL_isCheckedMapID.size() != 0
                            && Database.MALL_isCheckedMapID.get(String.valueOf(position)) != null
                            && !Database.MALL_isCheckedMapID.get(String.valueOf(position)).equals("")
                            && ((HashMap) Database.MALL_isCheckedMapID.get(String.valueOf(position))).containsValue(
                            String.valueOf(i))) {
                        // Each selected cart item becomes a string map. gid and count are copied
                        // with toString(), and a missing or empty pid is stored as "".
                        HashMap<String, String> map2 = new HashMap<String, String>();
                        if (MALL_SHOPCAR_LIST2.get(i) != null
                                && !MALL_SHOPCAR_LIST2.get(i).get("id").equals("")) {
                            map2.put("gid", MALL_SHOPCAR_LIST2.get(i).get("id").toString());
                        } else {
                            map2.put("gid", "");
                        }

                        if (MALL_SHOPCAR_LIST2.get(i) != null
                                && !MALL_SHOPCAR_LIST2.get(i).get("count")
                                .equals("")) {
                            map2.put("count", MALL_SHOPCAR_LIST2.get(i).get("count").toString());
                        } else {
                            map2.put("count", "");
                        }

                        if (MALL_SHOPCAR_LIST2.get(i) != null && MALL_SHOPCAR_LIST2.get(i).get("pid") != null
                                && !MALL_SHOPCAR_LIST2.get(i).get("pid").equals("")) {
                            map2.put("pid", MALL_SHOPCAR_LIST2.get(i).get("pid").toString());
                        } else {
                            map2.put("pid", "");
                        }
                        list.add(map2);
                    }
                }
            }

        } else {
            // Single-product path. The count is fixed at "1", and pid is the id of GOODS_INFO's
            // "proM" attributes, or "" when there is no proM or it has no id.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("gid", gid);
            map.put("count", "1");
            if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("proM") != null
                    && !Database.GOODS_INFO.get("proM").equals("")) {
                LinkedHashTreeMap<String, String> attributes = (LinkedHashTreeMap<String, String>) Database.GOODS_INFO
                        .get("proM");
                if (attributes.get("id") != null && !attributes.get("id").equals("")) {
                    map.put("pid", attributes.get("id"));
                } else {
                    map.put("pid", "");
                }
            } else {
                map.put("pid", "");
            }
            list.add(map);
        }

        // Receives quantity changes from InstallmentCheckOrderAdapter, which is built with this
        // handler. The bundle carries "count" and "position" as strings.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 1:
                            Bundle bundle = msg.getData();
                            String sum_count = bundle.getString("count");
                            String str_position = bundle.getString("position");

                            int k = Integer.valueOf(str_position);
                            int i = 0;
                            // Clamps the count: "3" gives 3, while "-1", "0", null and "" all give
                            // 0.
                            if (sum_count != null && !sum_count.equals("")) {
                                if (Integer.valueOf(sum_count) > 0) {
                                    i = Integer.valueOf(sum_count);
                                } else {
                                    i = 0;
                                }
                            } else {
                                i = 0;
                            }
                            // The new count is written into the reply row first, so the rebuilt
                            // list carries it.
                            CHECK_ORDER_LIST.get(k).put("count", i);

                            // The list is rebuilt from every row of CHECK_ORDER_LIST and not only
                            // the changed one. This keeps each count in step with the server's
                            // latest rows.
                            list = new ArrayList<HashMap<String, String>>();
                            for (int j2 = 0; j2 < CHECK_ORDER_LIST.size(); j2++) {
                                HashMap<String, String> map2 = new HashMap<String, String>();
                                if (CHECK_ORDER_LIST != null
                                        && CHECK_ORDER_LIST.get(j2) != null
                                        && !CHECK_ORDER_LIST.get(j2).get("gid")
                                        .equals("")) {
                                    map2.put("gid", String.valueOf(CHECK_ORDER_LIST
                                            .get(j2).get("gid")));
                                } else {
                                    map2.put("gid", "");
                                }
                                if (CHECK_ORDER_LIST != null
                                        && CHECK_ORDER_LIST.get(j2) != null
                                        && !CHECK_ORDER_LIST.get(j2).get("count")
                                        .equals("")) {
                                    map2.put(
                                            "count",
                                            String.valueOf(CHECK_ORDER_LIST.get(j2)
                                                    .get("count")));
                                } else {
                                    map2.put("count", "");
                                }
                                if (CHECK_ORDER_LIST != null
                                        && CHECK_ORDER_LIST.get(j2) != null
                                        && CHECK_ORDER_LIST.get(j2).get("pid") != null && !CHECK_ORDER_LIST
                                        .get(j2).get("pid").equals("")) {
                                    map2.put("pid", String.valueOf(CHECK_ORDER_LIST
                                            .get(j2).get("pid")));
                                } else {
                                    map2.put("pid", "");
                                }
                                list.add(map2);
                            }
                            // Running the check again refreshes freight, the totals and the plans,
                            // and recreates the adapter with the new rows.
                            checkOrderTask(list);

                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The three requests are started one after another. The flags keep their default true
        // until their own replies arrive.
        checkOrderTask(list);
        Isinmall(uid); // 用户是否入住本商城
        Isbusiness(uid); // 店铺是否在营业时间
    }

    /**
     * Shows the plan at selectedGroupPosition and binds the plan list with a fresh adapter. It is
     * called after every check reply, so this requires "fenqi" to hold at least
     * selectedGroupPosition + 1 plans.
     */
    private void getFakeData() {
        final LinkedHashTreeMap<String, Object> installmentParentVo = installmentParentList.get(selectedGroupPosition);
        // Takes the id of the current plan, so a plan is selected without any tap; after the first
        // reply that is plan 0.
        selectedInstallmentTypeId = (String) installmentParentVo.get("id");
        String currentInstallmentAmount = (String) installmentParentVo.get("total");
        String currentInstallmentServiceLn = (String) installmentParentVo.get("ln");
        // 设置显示总金额
        if (currentInstallmentAmount != null && !currentInstallmentAmount.equals("")) {
            installmentTotalAmountTextView.setText(currentInstallmentAmount);
        } else {
            installmentTotalAmountTextView.setText("");
        }
        // 设置服务费率
        if (currentInstallmentServiceLn != null && !currentInstallmentServiceLn.equals("")) {
            // An ln of "1.5" shows "服务费率:1.5%". A null or empty ln shows "服务费率:0%".
            installmentSerivceFeeTextView.setText("服务费率:" + currentInstallmentServiceLn + "%");
        } else {
            installmentSerivceFeeTextView.setText("服务费率:0%");
        }

        // A new adapter is made on each call, so its plan list is always the one from the latest
        // reply.
        final ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(this, installmentParentList);
        installmentTypeExpandableListView.setAdapter(expandableListAdapter);
        // Only one group stays open. Expanding a group collapses every other group and makes the
        // expanded one the selected plan.
        installmentTypeExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        installmentTypeExpandableListView.collapseGroup(i);
                    } else {
                        // Updates the index read by getGroupView, then repeats the same total and
                        // fee-rate display as above for the expanded plan.
                        selectedGroupPosition = i;
                        final LinkedHashTreeMap<String, Object> installmentParentVo = installmentParentList.get
                                (groupPosition);
                        selectedInstallmentTypeId = (String) installmentParentVo.get("id");
                        String currentInstallmentAmount = (String) installmentParentVo.get("total");
                        String currentInstallmentServiceLn = (String) installmentParentVo.get("ln");
                        // 设置显示总金额
                        if (currentInstallmentAmount != null && !currentInstallmentAmount.equals("")) {
                            installmentTotalAmountTextView.setText(currentInstallmentAmount);
                        } else {
                            installmentTotalAmountTextView.setText("");
                        }
                        // 设置服务费率
                        if (currentInstallmentServiceLn != null && !currentInstallmentServiceLn.equals("")) {
                            installmentSerivceFeeTextView.setText("服务费率:" + currentInstallmentServiceLn + "%");
                        } else {
                            installmentSerivceFeeTextView.setText("服务费率:0%");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs each time the screen comes to the front, including the first start after onCreate
        // cleared ADDRESS_MAP2. An address stored there replaces the current one.
        if (Database.ADDRESS_MAP2 != null && !Database.ADDRESS_MAP2.equals("")) {
            hashTreeMap = Database.ADDRESS_MAP2;
            name.setText("\t" + (String) hashTreeMap.get("receiver"));
            phone.setText("\t" + (String) hashTreeMap.get("phone"));
            address.setText(hashTreeMap.get("address"));
            // aid is updated together with the fields, so submit uses the address that was picked
            // last.
            aid = (String) hashTreeMap.get("aid");
        }

        super.onStart();
    }

    // 初始化View
    private void initview() {
        relativeLayout = (KeyboardListenRelativeLayout) this
                .findViewById(R.id.check_order_lay);
        left_return_btn = (RelativeLayout) this.findViewById(R.id.left_return_btn);
        name = (TextView) this.findViewById(R.id.name);
        phone = (TextView) this.findViewById(R.id.phone);
        address = (TextView) this.findViewById(R.id.address);
        edit_btn = (RelativeLayout) this.findViewById(R.id.edit_btn);
        listView = (ListView) this.findViewById(R.id.order_ceck_listview);
        order_price = (TextView) this.findViewById(R.id.order_price_check);
        freight = (TextView) this.findViewById(R.id.freight_check);
        editText = (EditText) this.findViewById(R.id.editText);
        submit_order = (TextView) this.findViewById(R.id.submit_order);
        free_shipping_title = (RelativeLayout) this.findViewById(R.id.free_shipping_title);
        free_shipping = (TextView) this.findViewById(R.id.free_shipping);
        to_recharge = (TextView) this.findViewById(R.id.to_recharge);
        // The recharge link is hidden on this screen.
        to_recharge.setVisibility(View.GONE);

        installmentTotalAmountTextView = (TextView) this.findViewById(R.id.installmentTotalAmountTextView);
        installmentSerivceFeeTextView = (TextView) this.findViewById(R.id.installmentSerivceFeeTextView);
        installmentTypeExpandableListView = (MyExpandExpandableListView) this.findViewById(R.id
                .installmentTypeExpandableListView);

        installmentCheckImageView = (ImageView) this.findViewById(R.id.installmentCheckImageView);
        installmentCheckImageView.setOnClickListener(this);
        // The agreement starts accepted, matching isInstallmentChecked.
        installmentCheckImageView.setImageResource(R.drawable.installment_protocol_checked);
        isInstallmentChecked = true;

        // The goods list gets a fixed height of 180 pixels below content_lay until checkOrderTask
        // measures the real rows.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 180);
        params.addRule(RelativeLayout.BELOW, R.id.content_lay);
        listView.setLayoutParams(params);

        // Hides the bottom bar while the soft keyboard is shown, for example while typing the
        // remark in editText, and shows it again when the keyboard hides.
        relativeLayout
                .setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
                    @Override
                    public void onKeyboardStateChanged(int state) {
                        switch (state) {
                            case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
                                findViewById(R.id.bottom_bar).setVisibility(
                                        View.GONE);
                                break;

                            case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
                                findViewById(R.id.bottom_bar).setVisibility(
                                        View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });

        edit_btn.setOnClickListener(this);
        left_return_btn.setOnClickListener(this);
        submit_order.setOnClickListener(this);
    }

    /**
     * 退出页面时提醒对话框
     */
    public void showAlertDialog() {
        // The positive button only closes the dialog and the user stays on the screen. The
        // negative button closes the dialog and the activity.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(
                this);
        builder.setMessage(getResources().getString(
                R.string.order_dialog_message));
        builder.setPositiveButton(
                getResources().getString(R.string.order_dialog_btn),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); // 关闭dialog
                    }
                });
        builder.setNegativeButton(
                getResources().getString(R.string.order_dialog_btn2),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        InstallmentCheckOrderActivity.this.finish();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:

                // Back asks for confirmation instead of closing at once.
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f); // 点击动画
                showAlertDialog();
                break;
            case R.id.edit_btn:
                ServiceDialog.ButtonClickZoomInAnimation(edit_btn, 0.75f); // 点击动画
                Intent editAddress = new Intent(InstallmentCheckOrderActivity.this,
                        AddressActivity.class);
                // 用来判断 是否在 确认订单页面 跳转到 地址管理页面
                editAddress.putExtra("from", "0");
                // 传递当前选中的收货地址
                if (hashTreeMap != null) {
                    editAddress.putExtra("id", hashTreeMap.get("aid"));
                } else {
                    editAddress.putExtra("id", "hascheckbox");
                }
                startActivity(editAddress);
                break;
            case R.id.installmentCheckImageView:
                // Toggles the image and flag; submitting is refused while isInstallmentChecked is false.
                if (isInstallmentChecked) {
                    installmentCheckImageView.setImageResource(R.drawable.installment_protocol_uncheck);
                    isInstallmentChecked = false;
                } else {
                    installmentCheckImageView.setImageResource(R.drawable.installment_protocol_checked);
                    isInstallmentChecked = true;
                }
                break;
            case R.id.submit_order:// 提交订单
                ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.95f); // 点击动画
                // Checks run in order: installment agreement, mall membership, business hours,
                // installment type, then address; the first one that fails shows its message and stops.
                if (!isInstallmentChecked) {
                    Toast.makeText(InstallmentCheckOrderActivity.this, "请先同意分期协议",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!IsInMall) {
                    Toast.makeText(
                            InstallmentCheckOrderActivity.this,
                            new StringBuilder()
                                    .append(getResources().getString(R.string.did_not_come))
                                    .append(getResources().getString(R.string.app_name))
                                    .toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!IsBusiness) {
                    Toast.makeText(InstallmentCheckOrderActivity.this,
                            getResources().getString(R.string.closing_time), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedInstallmentTypeId == null || selectedInstallmentTypeId.equals("")) {
                    Toast.makeText(InstallmentCheckOrderActivity.this, getResources().getString(R.string
                            .select_installment_type), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The remark is read when submit is pressed, and the confirm dialog sends that
                // stored value.
                input = editText.getText().toString(); // 订单备注

                // Without an address id nothing is sent. Only a toast is shown.
                if (aid == null || aid.equals("")) {
                    Toast.makeText(InstallmentCheckOrderActivity.this,
                            getResources().getString(R.string.address_cant_be_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(InstallmentCheckOrderActivity.this);
                    builder.setMessage(getResources().getString(R.string.sure_to_submit));
                    // In this dialog the positive button carries the cancel label and only closes.
                    // The negative button carries the determine label and submits.
                    builder.setPositiveButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.determine), new android.content
                            .DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Sends the current fields list, aid, sumPrice and payway as they are
                            // when the button is pressed.
                            submitOrdersTask(input, list, aid, sumPrice, payway);
                        }
                    });
                    builder.create().show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单请求 submitOrdersTask 提交订单
     *
     * @param input
     * @param list
     * @param aid
     * @param sum
     * @param payway
     */
    public void submitOrdersTask(String input,
                                 List<HashMap<String, String>> list, String aid, float sum,
                                 String payway) {
        // Builds an AOD request from the order fields, the session token, the version code and the
        // installment markers, then reports the result code.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (Database.MID_UNIONLIST != null) {
            // bmid is added only when Database.MID_UNIONLIST is non-null.
            map.put("bmid", Constant.LOCAL_MID);
        }
        map.put("mid", Constant.MID);
        map.put("token", Database.USER_MAP.get("token"));
        map.put("description", input);
        map.put("goods", list);
        map.put("aid", aid);
        map.put("sum", sum);
        map.put("paytype", payway);
        map.put("versioncode", Constant.VERSIONCODE);
        map.put("isfq", "1"); // 是否是分期
        map.put("fqid", selectedInstallmentTypeId); // 分期信息
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "AOD");
        map2.put("param", map);

        String json = JsonHelper.toJson(map2);// 将java对象转换为json对象
        final AddOrderTask addOrderTask = new AddOrderTask(getResources().getString(R.string.in_order_to_submit),
                InstallmentCheckOrderActivity.this, null, json);
        addOrderTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                // Only code 1000 closes the screen. Codes 1001, 1002, 1005, 1006 and 1007 each
                // toast their own message and keep the screen open. Any other code shows nothing.
                if (addOrderTask.code == 1000) {
                    Toast.makeText(
                            InstallmentCheckOrderActivity.this,
                            getResources().getString(R.string.order_submitted_successfully),
                            Toast.LENGTH_SHORT).show();
                    InstallmentCheckOrderActivity.this.finish();

                } else if (addOrderTask.code == 1002) {
                    Toast.makeText(
                            InstallmentCheckOrderActivity.this,
                            getResources().getString(R.string.not_enough_integral),
                            Toast.LENGTH_LONG).show();
                } else if (addOrderTask.code == 1001) {
                    Toast.makeText(InstallmentCheckOrderActivity.this,
                            getResources()
                                    .getString(R.string.orders_submitted_fail),
                            Toast.LENGTH_SHORT).show();
                } else if (addOrderTask.code == 1005) {
                    // Code 1005 puts the product name from the reply before the stock message, and
                    // uses an empty prefix when there is no name.
                    String nameStr = "";
                    if (null != addOrderTask.name && !addOrderTask.name.equals("")) {
                        nameStr = addOrderTask.name + "";
                    }
                    Toast.makeText(
                            InstallmentCheckOrderActivity.this,
                            new StringBuilder()
                                    .append(nameStr)
                                    .append(getResources()
                                            .getString(R.string.inventory_not_enough))
                                    .toString(), Toast.LENGTH_LONG).show();
                } else if (addOrderTask.code == 1006) {
                    Toast.makeText(
                            InstallmentCheckOrderActivity.this,
                            getResources().getString(R.string.qmjifen_not_enough),
                            Toast.LENGTH_LONG).show();
                } else if (addOrderTask.code == 1007) {
                    Toast.makeText(
                            InstallmentCheckOrderActivity.this,
                            getResources().getString(R.string.price_zero_submitted_invalid2),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed() {
                // A failed request shows the same message as code 1001.
                Toast.makeText(InstallmentCheckOrderActivity.this,
                        getResources().getString(R.string.orders_submitted_fail),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends an ALIPAY request carrying order_code, the stored result `data` and paytype. Both
     * callbacks are empty, so the reply has no effect on the screen. It is called only from
     * mHandler.
     */
    public void payWayTask() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The "installment" source uses LOCAL_MID as mid. Every other source uses MID.
        if (from.equals("installment")) {
            map.put("mid", Constant.LOCAL_MID);
        } else {
            map.put("mid", Constant.MID);
        }
        map.put("token", Database.USER_MAP.get("token"));
        map.put("order_code", ordercode);
        map.put("data", data);
        map.put("paytype", payway);
        map.put("versioncode", Constant.VERSIONCODE);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "ALIPAY");
        map2.put("param", map);

        String json = JsonHelper.toJson(map2);// 将java对象转换为json对象
        final PayWayTask payWayTask = new PayWayTask("",
                InstallmentCheckOrderActivity.this, json);
        payWayTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 请求确认订单信息 checkOrderTask
     *
     * @param list
     */
    public void checkOrderTask(List<HashMap<String, String>> list) {
        // Sends the goods list as an ORDERCHECK request and, on success, fills every part of the
        // screen from CHECK_ORDER_MAP. A failed request leaves the screen as it was.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("token", Database.USER_MAP.get("token"));
        map.put("goods", list);
        map.put("versioncode", Constant.VERSIONCODE);
        // isfq is added only when the screen was opened with from "installment".
        if (from.equals("installment")) {
            map.put("isfq", "1");  // 只有分期才传递
        }
        map.put("mid", Constant.MID);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "ORDERCHECK");
        map2.put("param", map);

        String json = JsonHelper.toJson(map2);// 将java对象转换为json对象
        final CheckOrderTask checkOrderTask = new CheckOrderTask("",
                InstallmentCheckOrderActivity.this,
                (ViewGroup) findViewById(R.id.check_order_lay), json);
        checkOrderTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (checkOrderTask.CHECK_ORDER_MAP != null
                        && !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
                    // 地址
                    if (hashTreeMap == null
                            && checkOrderTask.CHECK_ORDER_MAP.get("address") != null
                            && !checkOrderTask.CHECK_ORDER_MAP.get("address")
                            .equals("")) {
                        hashTreeMap = (LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP
                                .get("address");
                    }
                    // Keeps the previous address if one is already set or the reply has none, so
                    // an address picked earlier stays in place.
                    if (hashTreeMap != null && !hashTreeMap.equals("")) {
                        name.setText("\t"
                                + (String) hashTreeMap.get("receiver"));
                        phone.setText("\t"
                                + (String) hashTreeMap.get("phone"));
                        address.setText((String) hashTreeMap.get("address"));
                        aid = (String) hashTreeMap.get("aid");
                    }
                    // 商品
                    if (checkOrderTask.CHECK_ORDER_MAP.get("good") != null
                            && !checkOrderTask.CHECK_ORDER_MAP.get("good")
                            .equals("")) {
                        // Replaces the rows and recreates the adapter with `handler`, so quantity
                        // edits in the new rows feed back into the check loop.
                        CHECK_ORDER_LIST = (ArrayList<LinkedHashTreeMap<String, Object>>) checkOrderTask.CHECK_ORDER_MAP
                                .get("good");
                        adapter = new InstallmentCheckOrderAdapter(
                                InstallmentCheckOrderActivity.this,
                                CHECK_ORDER_LIST, handler);
                        listView.setAdapter(adapter);
                        // Adds up each row's measured height so the ListView is tall enough to
                        // show all rows at once. For example, three rows of 120 px give a height
                        // of 360 px.
                        int height = 0;
                        for (int i = 0; i < adapter.getCount(); i++) {
                            View listItem = adapter.getView(i, null, listView);
                            listItem.measure(0, 0);
                            height += listItem.getMeasuredHeight();
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT, height);
                        params.addRule(RelativeLayout.BELOW, R.id.content_lay);
                        listView.setLayoutParams(params);

                    }
                    // 邮费
                    if (checkOrderTask.CHECK_ORDER_MAP.get("kd") != null
                            && !checkOrderTask.CHECK_ORDER_MAP.get("kd")
                            .equals("")) {
                        // The freight value is read with toString() and parseFloat, so a numeric
                        // reply value such as 5.0 becomes 5.0f.
                        yf = Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP
                                .get("kd").toString());
                    } else {
                        yf = 0;
                    }
                    freight.setText(getResources().getString(R.string.currency_symbol)
                            + decimalFormat.format(yf));

                    // 包邮
                    if (checkOrderTask.CHECK_ORDER_MAP.get("full") != null
                            && !checkOrderTask.CHECK_ORDER_MAP.get("full")
                            .equals("")) {
                        free_shipping_title.setVisibility(View.VISIBLE);
                        free_shipping.setText(checkOrderTask.CHECK_ORDER_MAP
                                .get("full").toString());
                    } else {
                        free_shipping_title.setVisibility(View.GONE);
                    }

                    // 总价
                    if (checkOrderTask.CHECK_ORDER_MAP.get("sum") != null
                            && !checkOrderTask.CHECK_ORDER_MAP.get("sum")
                            .equals("")) {
                        sumPrice = Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP
                                .get("sum").toString());
                    } else {
                        sumPrice = 0;
                    }
                    // The goods price leaves out freight. With sum 105 and kd 5 it shows the
                    // currency symbol followed by "100.00".
                    order_price.setText(getResources().getString(R.string.currency_symbol)
                            + decimalFormat.format((sumPrice - yf)));
                    // 账户余额（现金）
                    if (checkOrderTask.CHECK_ORDER_MAP.get("money") != null
                            && !checkOrderTask.CHECK_ORDER_MAP.get("money")
                            .equals("")) {
                        // Without a "money" field, the previous balance is kept.
                        money = (int) Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("money").toString());
                    }

                    // 分期信息
                    installmentParentList = (ArrayList<LinkedHashTreeMap<String, Object>>) checkOrderTask
                            .CHECK_ORDER_MAP
                            .get("fenqi");

                    // Refreshes the plan area from the new "fenqi" list, keeping the current
                    // selectedGroupPosition.
                    getFakeData();
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    // 调整图片大小(radiobutton)
    private void setDrawable(RadioButton radioButton, int imgleft, int imgRight) {
        // 调整图片大小
        Drawable drawableLeft = getResources().getDrawable(imgleft);
        // setCompoundDrawables draws a drawable using the bounds it already has, so each one is
        // sized to its minimum width and height first.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        // A right image is added only for a resource id above 0, so passing 0 means a left image
        // only.
        if (imgRight > 0) {
            Drawable drawableRight = getResources().getDrawable(imgRight);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                    drawableRight.getMinimumHeight());
            radioButton.setCompoundDrawables(drawableLeft, null, drawableRight,
                    null);
        } else {
            radioButton.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    /**
     * 判定用户是否入住该商城 Isinmall
     *
     * @param uid
     */
    private void Isinmall(String uid) {
        // Sends SHOPINMALL with sid=uid and mid. Code 1000 sets IsInMall true, code 1001 sets it
        // false, and anything else, including failure, leaves it unchanged.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sid", uid);
        map.put("mid", Constant.MID);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "SHOPINMALL");
        map2.put("param", map);
        String json = JsonHelper.toJson(map2);// 将java对象转换为json对象
        final GetInMallTask inmallTask = new GetInMallTask("",
                InstallmentCheckOrderActivity.this, json);
        inmallTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (inmallTask.code == 1000) {
                    IsInMall = true;
                } else if (inmallTask.code == 1001) {
                    IsInMall = false;
                }

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 判定店铺是否营业 Isbusiness
     *
     * @param uid
     */
    private void Isbusiness(String uid) {
        // Sends BUSINESS with only the uid. Codes 1000 and 1001 set IsBusiness true or false, and
        // other results leave it unchanged.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("request", "BUSINESS");
        map2.put("param", map);
        String json = JsonHelper.toJson(map2);// 将java对象转换为json对象
        final GetBusinessTask businessTask = new GetBusinessTask("",
                InstallmentCheckOrderActivity.this,
                (ViewGroup) findViewById(R.id.check_order_lay), json);
        businessTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {
                if (businessTask.code == 1000) {
                    IsBusiness = true;
                } else if (businessTask.code == 1001) {
                    IsBusiness = false;
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * 分期适配器
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Groups are the plans, and the children of a group are that plan's repayment dates taken
         * from its "paytime" field.
         */
        private Context context;
        private ArrayList<LinkedHashTreeMap<String, Object>> installmentParentList;
        /**
         * Holds the split dates from the most recent getChildrenCount call. getChild and
         * getChildView read this array, so they see the dates of whichever group was counted last.
         */
        private String[] installmentChildList;

        public ExpandableListAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> installmentParentList) {
            super();
            this.context = context;
            this.installmentParentList = installmentParentList;
        }

        @Override
        public int getGroupCount() {
            return installmentParentList == null ? 0 : installmentParentList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // 还款日以逗号分隔
            installmentChildList = ((String) installmentParentList.get(groupPosition).get("paytime")).split(",");
            return installmentChildList == null ? 0 : installmentChildList.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return installmentParentList == null ? null : installmentParentList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return installmentChildList[childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which hasStableIds reports as stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            LinearLayout installmentTypeParentItemLayout = (LinearLayout) LinearLayout.inflate(context, R.layout
                    .installment_type_parent_item, null);
            ImageView installmentCheckImageView = (ImageView) installmentTypeParentItemLayout.findViewById(R.id
                    .installmentCheckImageView);
            TextView installmentTimesTextView = (TextView) installmentTypeParentItemLayout.findViewById(R.id
                    .installmentTimesTextView);
            TextView installmentMoneyTextView = (TextView) installmentTypeParentItemLayout.findViewById(R.id
                    .installmentMoneyTextView);
            TextView installmentServiceFeeTextView = (TextView) installmentTypeParentItemLayout.findViewById(R.id
                    .installmentServiceFeeTextView);
            // Only the selected plan shows the check mark. INVISIBLE keeps the mark's space so the
            // rows stay aligned.
            if (selectedGroupPosition == groupPosition) {
                installmentCheckImageView.setVisibility(View.VISIBLE);
            } else {
                installmentCheckImageView.setVisibility(View.INVISIBLE);
            }

            LinkedHashTreeMap<String, Object> installmentTypeParentMap = installmentParentList.get(groupPosition);
            // For example, a qishu of 6 shows "6期", followed by the plan total and its total fee
            // in parentheses.
            installmentTimesTextView.setText(installmentTypeParentMap.get("qishu") + "期");
            installmentMoneyTextView.setText(installmentTypeParentMap.get("total") + "");
            installmentServiceFeeTextView.setText("(含手续费" + installmentTypeParentMap.get("totalfee") + ")");
            return installmentTypeParentItemLayout;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup
                parent) {

            LinearLayout installmentChildTypeLayout = (LinearLayout) LinearLayout.inflate(context, R.layout
                    .installment_type_child_item, null);
            TextView installmentTypeTitleTextView = (TextView) installmentChildTypeLayout.findViewById(R.id
                    .installmentTypeTitleTextView);
            View lineView = installmentChildTypeLayout.findViewById(R.id.lineView);
            TextView installmentTypeTextView = (TextView) installmentChildTypeLayout.findViewById(R.id
                    .installmentTypeTextView);
            TextView installmentPaymentDateTextView = (TextView) installmentChildTypeLayout.findViewById(R.id
                    .installmentPaymentDateTextView);
            TextView installmentPaymentMoneyTextView = (TextView) installmentChildTypeLayout.findViewById(R.id
                    .installmentPaymentMoneyTextView);
            TextView installmentServiceFeeTextView = (TextView) installmentChildTypeLayout.findViewById(R.id
                    .installmentServiceFeeTextView);
            // The title and the divider line appear only above the first repayment row of a group.
            if (childPosition == 0) {
                installmentTypeTitleTextView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            } else {
                installmentTypeTitleTextView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            // Numbers each instalment against the count of dates. The second of three dates shows
            // "2/3期".
            int maxNum = installmentChildList.length;
            int currentTime = childPosition + 1;
            String s = String.valueOf(currentTime);
            installmentTypeTextView.setText(s + "/" + maxNum + "期");
            installmentPaymentDateTextView.setText("还款日" + installmentChildList[childPosition]);
            // The amount per instalment and the fee come from the group, so every child row of a
            // plan shows the same values.
            installmentPaymentMoneyTextView.setText(installmentParentList.get(groupPosition).get("each") + "");
            installmentServiceFeeTextView.setText("(含每期手续费" + installmentParentList.get(groupPosition).get
                    ("fee") + ")");

            return installmentChildTypeLayout;
        }

    }
}
