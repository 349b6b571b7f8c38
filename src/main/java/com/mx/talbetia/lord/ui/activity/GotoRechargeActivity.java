/*
 * Shows a recharge page with six tiers, lets the user pick one tier and a payment method, and then
 * submits the order and starts a payment. In onCreate, the intent extras decide which payment
 * buttons appear, and a "FREE" request replaces the default tier amounts and bonuses with the
 * server's values. The fields status, statusfree and payway hold the current choice, and the
 * confirm dialog reads them when submitOrdersTask sends the "ADDREC" request. A successful order
 * stores oid, then starts Pay with mHandler or WXPay with wxHandler. mHandler saves the returned
 * result in data and calls payWayTask, which reports oid and data, and then the activity finishes.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.network.task.orderTask.RechargeSendMoneyTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.wxpay.WXPay;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * @说明 去充值页面
 */
public class GotoRechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView the_title, title_name;
    private RelativeLayout left_return_btn;
    /**
     * The six tier buttons, in order; entry i of the server's tier list fills the i-th button (0
     * to text5, 5 to text200).
     */
    private TextView text5, text10, text20, text50, text100, text200;
    /**
     * Submit button; it opens the confirm dialog only while status is above zero.
     */
    private TextView rightoff_involved_in;

    /**
     * Passed to PBCheckOrderTask as a ViewGroup when an order is submitted.
     */
    private View view_panicbuying;

    private RadioGroup radioGroup;
    private RadioButton radioGroupButton0, radioGroupButton1;

    /**
     * Amount of the selected tier, sent as "count"; it starts at 5 to match text5, which is
     * preselected, and is overwritten by server entry 0.
     */
    private int status = 5;
    /**
     * Bonus of the selected tier, sent as "free".
     */
    private int statusfree = 0;
    /**
     * Selected payment method: "1" starts Pay, "2" starts WXPay, and "0" starts neither after an
     * order succeeds.
     */
    private String payway = "0";
    /**
     * Raw pay_type extra; InitView tests it only for the characters "2", "3" and "4" using
     * indexOf.
     */
    private String pay_type = "";

    /**
     * Order id from the last successful "ADDREC" response; if a response has no oid, the previous
     * value (first "0") is kept and sent.
     */
    private String oid = "0";

    /**
     * Result string that Pay delivers to mHandler; payWayTask sends it as "data".
     */
    private String data;

    /**
     * Default tier amounts; rechargeSendMoneyTask overwrites each one whose server entry has a
     * usable "recharge".
     */
    private int money5 = 5;
    private int money10 = 10;
    private int money20 = 20;
    private int money50 = 50;
    private int money100 = 100;
    private int money200 = 200;

    /**
     * Default bonuses per tier; they stay 0 unless the server gives a non-empty "free".
     */
    private int free5 = 0;
    private int free10 = 0;
    private int free20 = 0;
    private int free50 = 0;
    private int free100 = 0;
    private int free200 = 0;

    /**
     * Allowed payment codes, set only when intentType is 1 and paywaystr is non-empty; for example
     * "2,3" becomes ["2","3"].
     */
    private String[] paywayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goto_recharge_layout);

        // A non-empty pay_type extra later takes priority over paywayList in InitView.
        if (getIntent().getStringExtra("pay_type") != null && !getIntent().getStringExtra("pay_type").equals("")) {
            pay_type = getIntent().getStringExtra("pay_type");
        }
        Intent intent = getIntent();
        if (intent.getIntExtra("intentType", 0) == 1) {
            String paywaystr = intent.getStringExtra("paywaystr");

            if (paywaystr != null && !paywaystr.equals("")) {
                paywayList = paywaystr.split(",");
            }
        }
        // InitView must run before rechargeSendMoneyTask, because the task's callback writes the
        // tier labels and needs the views bound.
        InitView();

        rechargeSendMoneyTask();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void InitView() {
        view_panicbuying = findViewById(R.id.panicbuying_list);
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        the_title = (TextView) findViewById(R.id.the_title);
        title_name = (TextView) findViewById(R.id.title_name);

        text5 = (TextView) findViewById(R.id.text5);
        text10 = (TextView) findViewById(R.id.text10);
        text20 = (TextView) findViewById(R.id.text20);
        text50 = (TextView) findViewById(R.id.text50);
        text100 = (TextView) findViewById(R.id.text100);
        text200 = (TextView) findViewById(R.id.text200);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroupButton0 = (RadioButton) findViewById(R.id.radioGroupButton0);
        radioGroupButton1 = (RadioButton) findViewById(R.id.radioGroupButton1);
        rightoff_involved_in = (TextView) findViewById(R.id.rightoff_involved_in);

        the_title.setVisibility(View.GONE);
        title_name.setVisibility(View.VISIBLE);

        title_name.setText(getResources().getString(R.string.goto_recharge2));

        left_return_btn.setOnClickListener(this);
        text5.setOnClickListener(this);
        text10.setOnClickListener(this);
        text20.setOnClickListener(this);
        text50.setOnClickListener(this);
        text100.setOnClickListener(this);
        text200.setOnClickListener(this);
        rightoff_involved_in.setOnClickListener(this);

        // Marks text5 as selected. It passes the current status and statusfree (5 and 0), so the
        // selection state is not changed.
        setDrawable(text5, R.drawable.shape_corner_redwhite_background, 0xfff82552, status, statusfree);

        // With pay_type, "2" or "3" enables button0 (payway "1") and "4" enables button1 (payway
        // "2"). For "2,4", button1 is checked last, so payway ends as "2". The listener is
        // registered only further down, so these setChecked calls never reach it, and payway is
        // assigned by hand.
        if (pay_type != null && !pay_type.equals("") && pay_type.length() != 0) {

            rightoff_involved_in.setVisibility(View.VISIBLE);
            if (pay_type.indexOf("2") == -1 && pay_type.indexOf("3") == -1) {
                radioGroupButton0.setVisibility(View.GONE);
            } else {
                radioGroupButton0.setVisibility(View.VISIBLE);
                radioGroupButton0.setChecked(true);
                payway = "1";
            }

            if (pay_type.indexOf("4") != -1) {
                radioGroupButton1.setVisibility(View.VISIBLE);
                radioGroupButton1.setChecked(true);
                payway = "2";
            } else {
                radioGroupButton1.setVisibility(View.GONE);
            }
        } else {
            // In the list case, "2" shows button0 and "3" shows button1, but neither is checked.
            // payway stays "0" until the user picks one, and the submit button keeps its layout
            // visibility.
            if (paywayList != null) {
                int len = paywayList.length;

                for (int i = 0; i < len; i++) {
                    String paytype = paywayList[i];
                    if (paytype.equals("2")) {
                        radioGroupButton0.setVisibility(View.VISIBLE);
                        radioGroupButton0.setChecked(false);
                    } else if (paytype.equals("3")) {
                        radioGroupButton1.setVisibility(View.VISIBLE);
                        radioGroupButton1.setChecked(false);
                    }
                }
            } else {
                // With neither source, no method can be chosen, so the submit button and both
                // radio buttons are hidden.
                rightoff_involved_in.setVisibility(View.GONE);
                radioGroupButton1.setVisibility(View.GONE);
                radioGroupButton0.setVisibility(View.GONE);
                payway = "0";
            }
        }

        // This is the only place user picks reach payway; checking button0 sets "1" and checking
        // button1 sets "2".
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                if (checkedId == R.id.radioGroupButton0) {
                    payway = "1";
                } else if (checkedId == R.id.radioGroupButton1) {
                    payway = "2";
                }
            }
        });
    }

    /**
     * @param textview
     * @param drawable
     * @param color
     * @return void
     * @说明 充值金额状态改变
     */
    private void setDrawable(TextView textview, int drawable, int color, int iStatus, int iStatusfree) {
        // Besides restyling the view, the method always overwrites status and statusfree; callers
        // pass the current values when they only want to repaint.
        textview.setBackgroundResource(drawable);
        textview.setTextColor(color);

        status = iStatus;
        statusfree = iStatusfree;
    }

    /**
     * @return void
     * @说明 显示相关提示对话框方法
     */
    public void showAlertDialog() {
        // The positive button closes this activity; the negative one only dismisses the dialog.
        CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
        builder.setMessage(getResources().getString(R.string.order_dialog_message));
        builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                GotoRechargeActivity.this.finish();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Passed to WXPay; a message with what == 1 finishes the activity, and all other messages are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler wxHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    GotoRechargeActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * Passed to Pay; a message with what == 1 carries the payment result string in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    // Must be stored before payWayTask runs, because payWayTask reads the field
                    // rather than taking an argument.
                    data = (String) msg.obj;
                    PayResult payResult = new PayResult(data);

                    // The result is reported to the server for every status, before the status is
                    // checked.
                    payWayTask();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(GotoRechargeActivity.this,
                                getResources().getString(R.string.order_submitted_successfully), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // "支付结果确认中"
                        Toast.makeText(GotoRechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 支付失败
                        Toast.makeText(GotoRechargeActivity.this,
                                getResources().getString(R.string.payment_failure), Toast.LENGTH_SHORT).show();

                    }
                    // The activity finishes whatever the result status is, after the toast.
                    finish();
                    break;

                }
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn: {
                // 左回退图标的单击事件
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                // Back is not immediate; the activity closes only if the user confirms in the
                // dialog.
                showAlertDialog();
                break;
            }
            case R.id.rightoff_involved_in: {
                ServiceDialog.ButtonClickZoomInAnimation(rightoff_involved_in, 0.95f);
                // A tier whose server "recharge" is 0 sets status to 0 when selected, so submit
                // does nothing.
                if (status > 0) {

                    final CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
                    builder.setMessage(getResources().getString(R.string.sure_to_submit));
                    // The positive button is labelled cancel and only dismisses, while the
                    // negative button, labelled determine, submits.
                    builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // status, statusfree and payway are read when the button is pressed,
                            // so they reflect the selection at confirm time.
                            dialog.dismiss();
                            // 提交订单Task
                            submitOrdersTask(status, statusfree, payway, getResources().getString(R.string.please_later),
                                    (ViewGroup) view_panicbuying);
                        }
                    });

                    builder.create().show();
                }
                break;
            }
            case R.id.text5: {
                // 5元单击事件
                ServiceDialog.ButtonClickZoomInAnimation(text5, 0.95f);
                // The first argument only picks which view to highlight, and the amount and bonus
                // come from the fields that the server may have overwritten.
                TextViewChanged(5, money5, free5);
                break;
            }
            case R.id.text10: {
                // 10元单击事件
                ServiceDialog.ButtonClickZoomInAnimation(text10, 0.95f);
                TextViewChanged(10, money10, free10);
                break;
            }
            case R.id.text20: {

                // 20元单击事件
                ServiceDialog.ButtonClickZoomInAnimation(text20, 0.95f);
                TextViewChanged(20, money20, free20);
                break;
            }
            case R.id.text50: {

                // 50元单击事件
                ServiceDialog.ButtonClickZoomInAnimation(text50, 0.95f);
                TextViewChanged(50, money50, free50);
                break;
            }
            case R.id.text100: {

                // 100元单击事件
                ServiceDialog.ButtonClickZoomInAnimation(text100, 0.95f);
                TextViewChanged(100, money100, free100);
                break;
            }
            case R.id.text200: {

                // 200元单击事件
                ServiceDialog.ButtonClickZoomInAnimation(text200, 0.95f);
                TextViewChanged(200, money200, free200);
                break;
            }
        }
    }

    /**
     * @return void
     * @说明 充值金额被单击后状态改变
     */
    private void TextViewChanged(int position, int money, int free) {
        // First all six tiers are repainted as unselected, passing status and statusfree through
        // so they stay unchanged. Then the chosen tier is highlighted and its money and free
        // become the new selection. For example, if server entry 2 gave recharge 30 and free 5,
        // tapping text20 sets status 30 and statusfree 5. A position outside 5, 10, 20, 50, 100
        // and 200 leaves every tier unselected and keeps the old selection.
        setDrawable(text5, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
        setDrawable(text10, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
        setDrawable(text20, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
        setDrawable(text50, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
        setDrawable(text100, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);
        setDrawable(text200, R.drawable.shape_corner_white_background, 0xff777476, status, statusfree);

        switch (position) {
            case 5: {
                // 设置为选中时的样式
                setDrawable(text5, R.drawable.shape_corner_redwhite_background, 0xfff82552, money, free);
                break;
            }
            case 10: {
                // 设置为选中时的样式
                setDrawable(text10, R.drawable.shape_corner_redwhite_background, 0xfff82552, money, free);
                break;
            }
            case 20: {
                // 设置为选中时的样式
                setDrawable(text20, R.drawable.shape_corner_redwhite_background, 0xfff82552, money, free);
                break;
            }
            case 50: {
                setDrawable(text50, R.drawable.shape_corner_redwhite_background, 0xfff82552, money, free);
                break;
            }
            case 100: {
                setDrawable(text100, R.drawable.shape_corner_redwhite_background, 0xfff82552, money, free);
                break;
            }
            case 200: {
                setDrawable(text200, R.drawable.shape_corner_redwhite_background, 0xfff82552, money, free);
                break;
            }
            default:
                break;
        }
    }

    public void rechargeSendMoneyTask() {

        // Sends {"request":"FREE","param":{"mid":…}}, and the response fills the tier amounts and
        // bonuses.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mid", Constant.MID);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("request", "FREE");
        param.put("param", params);
        String Json_Data = JsonHelper.toJson(param);
        final RechargeSendMoneyTask rechargeSendMoneyTask = new RechargeSendMoneyTask("", this, null, Json_Data);
        rechargeSendMoneyTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
                // Code 1000 applies the list, 1001 shows a failure toast, and any other code
                // changes nothing.
                if (rechargeSendMoneyTask.code == 1000) {
                    if (rechargeSendMoneyTask.RSend_MAP != null && !rechargeSendMoneyTask.RSend_MAP.equals("")
                            && rechargeSendMoneyTask.RSend_MAP.size() != 0) {

                        // Only indexes 0 to 5 map to tiers; extra entries are ignored, and tiers
                        // with no entry keep their defaults.
                        for (int i = 0; i < rechargeSendMoneyTask.RSend_MAP.size(); i++) {

                            // An entry without a "recharge" is skipped, and its tier keeps its
                            // default amount and bonus.
                            if (rechargeSendMoneyTask.RSend_MAP.get(i).get("recharge") == null
                                    || rechargeSendMoneyTask.RSend_MAP.get(i).get("recharge").equals("")) {
                                continue;
                            }

                            // Parsed as a float and then truncated, so "50.00" gives 50 and "9.9"
                            // gives 9.
                            int bal = (int) Float.parseFloat(rechargeSendMoneyTask.RSend_MAP.get(i).get("recharge").toString());
                            int freeBal = 0;

                            if (rechargeSendMoneyTask.RSend_MAP.get(i).get("free") != null
                                    && !rechargeSendMoneyTask.RSend_MAP.get(i).get("free").equals("")) {

                                freeBal = (int) Float.parseFloat(rechargeSendMoneyTask.RSend_MAP.get(i).get("free").toString());
                            }

                            // Entry 0 also updates status and statusfree, because text5 is the
                            // preselected tier.
                            if (i == 0) {
                                money5 = bal;
                                free5 = freeBal;
                                status = bal;
                                statusfree = freeBal;
                                if (freeBal > 0) {
                                    // When there is a bonus, the label uses the the_recharge
                                    // format with the amount and the bonus; otherwise it shows the
                                    // amount alone.
                                    text5.setText(String.format(getResources().getString(R.string.the_recharge), bal, freeBal));
                                } else {
                                    text5.setText(bal + "");
                                }
                            } else if (i == 1) {
                                money10 = bal;
                                free10 = freeBal;
                                if (freeBal > 0) {
                                    text10.setText(String.format(getResources().getString(R.string.the_recharge), bal, freeBal));
                                } else {
                                    text10.setText(bal + "");
                                }
                            } else if (i == 2) {
                                money20 = bal;
                                free20 = freeBal;
                                if (freeBal > 0) {
                                    text20.setText(String.format(getResources().getString(R.string.the_recharge), bal, freeBal));
                                } else {
                                    text20.setText(bal + "");
                                }
                            } else if (i == 3) {
                                money50 = bal;
                                free50 = freeBal;
                                if (freeBal > 0) {
                                    text50.setText(String.format(getResources().getString(R.string.the_recharge), bal, freeBal));
                                } else {
                                    text50.setText(bal + "");
                                }
                            } else if (i == 4) {
                                money100 = bal;
                                free100 = freeBal;
                                if (freeBal > 0) {
                                    text100.setText(String.format(getResources().getString(R.string.the_recharge), bal, freeBal));
                                } else {
                                    text100.setText(bal + "");
                                }
                            } else if (i == 5) {
                                money200 = bal;
                                free200 = freeBal;
                                if (freeBal > 0) {
                                    text200.setText(String.format(getResources().getString(R.string.the_recharge), bal, freeBal));
                                } else {
                                    text200.setText(bal + "");
                                }
                            }
                        }
                    }
                } else if (rechargeSendMoneyTask.code == 1001) {
                    Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.string.failure),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    public void submitOrdersTask(int count, int free, final String payway, String msg, final ViewGroup viewGroup) {

        // Builds the "ADDREC" request with the chosen amount, bonus and payway code, together with
        // the user's token from Database.USER_MAP.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mid", Constant.MID);
        params.put("token", Database.USER_MAP.get("token"));
        params.put("count", count);
        params.put("free", free);
        params.put("paytype", payway);

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("request", "ADDREC");
        param.put("param", params);
        String Json_Data = JsonHelper.toJson(param);

        // msg and viewGroup are handed to PBCheckOrderTask together with the JSON body.
        final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask(msg, GotoRechargeActivity.this, viewGroup, Json_Data);
        checkOrderTask.execute(new TaskCallback() {
            @Override
            public void onSucceed() {

                if (checkOrderTask.code == 1000) {
                    if (checkOrderTask.CHECK_ORDER_MAP != null && !checkOrderTask.CHECK_ORDER_MAP.equals("")) {
                        // The returned "count" must parse as a number above zero; otherwise no
                        // payment starts and the zero-price toast is shown.
                        if (checkOrderTask.CHECK_ORDER_MAP.get("count") != null
                                && !checkOrderTask.CHECK_ORDER_MAP.get("count").equals("")
                                && Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("count").toString()) > 0) {

                            // The charge passed to Pay is the server's "count" string as returned,
                            // not the locally selected status.
                            String total_fee = checkOrderTask.CHECK_ORDER_MAP.get("count").toString();
                            if (checkOrderTask.CHECK_ORDER_MAP.get("oid") != null
                                    && !checkOrderTask.CHECK_ORDER_MAP.get("oid").equals("")) {

                                // Kept in the field so that payWayTask, called later from
                                // mHandler, can send the same order id.
                                oid = checkOrderTask.CHECK_ORDER_MAP.get("oid").toString();
                            }

                            // The same name string is passed as two separate Pay arguments.
                            String name = "零钱充值";

                            String subject = "";
                            // subject stays empty when the response has no "uid".
                            if (checkOrderTask.CHECK_ORDER_MAP.get("uid") != null
                                    && !checkOrderTask.CHECK_ORDER_MAP.get("uid").equals("")) {
                                subject = checkOrderTask.CHECK_ORDER_MAP.get("uid").toString();
                            }

                            // The payway captured at submit time picks the provider: "1" uses Pay
                            // with mHandler, "2" uses WXPay with wxHandler. Any other value, such
                            // as "0", ends here with no payment and no message.
                            if (payway.equals("1")) {
                                Pay pay = new Pay(GotoRechargeActivity.this, mHandler, oid, name, name, total_fee, subject,
                                        HttpURL.HTTP_LOGIN20);

                                pay.toPay();
                            } else if (payway.equals("2")) {

                                WXPay wPay = new WXPay(GotoRechargeActivity.this, oid, wxHandler, "ONEREC",
                                        HttpURL.HTTP_LOGIN17);

                                wPay.toPay();
                            }
                        } else {
                            Toast.makeText(GotoRechargeActivity.this,
                                    getResources().getString(R.string.price_zero_submitted_invalid), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (checkOrderTask.code == 1001) {
                    Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.string.orders_submitted_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(GotoRechargeActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }

        });
    }

    public void payWayTask() {

        // Sends "RECALIPAY" with the current oid and data; it is called only from mHandler after a
        // Pay result.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mid", Constant.MID);
        params.put("token", Database.USER_MAP.get("token"));
        params.put("id", oid);
        params.put("data", data);

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("request", "RECALIPAY");
        param.put("param", params);
        String Json_Data = JsonHelper.toJson(param);

        final PayWayTask payWayTask = new PayWayTask("", GotoRechargeActivity.this, null, Json_Data, HttpURL.HTTP_ONEYUAN);
        // Both callbacks are empty, so neither success nor failure of the report changes the page
        // or tells the user.
        payWayTask.execute(new TaskCallback() {

            @Override
            public void onSucceed() {
            }

            @Override
            public void onFailed() {
            }

        });
    }
}
