/*
 * Runs one screen in two modes, picked by the "type" intent extra: "2" sets a password using a
 * phone number and an SMS code, and any other value changes the password using the old one.
 * onClick validates the fields in a fixed order, stops at the first failure, then sends a JSON
 * request through a task. A successful SMS request starts a handler countdown that keeps the code
 * button disabled. The toast flags, the countdown fields and stopThread are shared between
 * onClick, the handler and onDestroy.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.ChangePassWordTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.obdevel.R;

import java.util.HashMap;

/**
 * Listens to its own back, submit and SMS buttons; initview registers this as the listener for all
 * three.
 */
public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {
    private TextView the_title, title_name;
    private RelativeLayout left_return_btn;
    private EditText old_password_edit, new_password_edit, affirm_edit, account, sms_verification;
    private Button sure;
    /**
     * Holds the "type" extra; it is null when the extra is missing, and each mode check tests for
     * null first, so null gives change-password mode.
     */
    private String type = "";
    /**
     * Set when a submit check fails; each later stage runs only while it is still false, so the
     * user sees only the first error.
     */
    private boolean toast;
    private Button sms_verification_btn;
    /**
     * Same first-error flag, but for the SMS request's phone checks.
     */
    private boolean sms_toast = false;
    private RelativeLayout sms_verification_lay;
    /**
     * stopThread stops the countdown from rescheduling after onDestroy; sms_btn_bool is false
     * while the countdown runs and makes SMS taps do nothing.
     */
    private boolean stopThread = false, sms_btn_bool = true;
    /**
     * Seconds left on the countdown; the handler's reset message sets it back to 60 at the end.
     */
    private long time = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        type = getIntent().getStringExtra("type");
        initview();
    }

    private void initview() {
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        left_return_btn.setVisibility(View.VISIBLE);
        the_title = (TextView) findViewById(R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setVisibility(View.GONE);
        old_password_edit = (EditText) findViewById(R.id.old_password);
        new_password_edit = (EditText) findViewById(R.id.new_password);
        affirm_edit = (EditText) findViewById(R.id.affirm_new_password);
        sure = (Button) findViewById(R.id.sure);
        account = (EditText) findViewById(R.id.account);
        sms_verification_lay = (RelativeLayout) findViewById(R.id.sms_verification_lay);
        sms_verification = (EditText) findViewById(R.id.sms_verification);
        sms_verification_btn = (Button) findViewById(R.id.sms_verification_btn);
        // Mode "2" hides the old-password field and shows the account and SMS rows; the else
        // branch does the reverse. onClick repeats this same test, so the visible fields match
        // what is validated.
        if (null != type && type.equals("2")) {
            the_title.setText(getResources().getString(R.string.set_password));
            old_password_edit.setVisibility(View.GONE);
            account.setVisibility(View.VISIBLE);
            sms_verification_lay.setVisibility(View.VISIBLE);
        } else {
            the_title.setText(getResources().getString(R.string.change_password));
            old_password_edit.setVisibility(View.VISIBLE);
            account.setVisibility(View.GONE);
            sms_verification_lay.setVisibility(View.GONE);
        }
        // All three listeners go to onClick, which picks the action from the view id.
        left_return_btn.setOnClickListener(this);
        sure.setOnClickListener(this);
        sms_verification_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_return_btn:
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                // Closes the screen without sending anything.
                finish();
                break;
            case R.id.sms_verification_btn:
                // Taps during a countdown are ignored. The flag only turns false when the
                // handler's first tick runs, so it is still true while the request is in flight.
                if (sms_btn_bool) {
                    ServiceDialog.ButtonClickZoomInAnimation(sms_verification_btn, 0.85f);
                    // Reset on every tap so an error from an earlier tap doesn't block this one.
                    sms_toast = false;
                    String phone = account.getText().toString();
                    // Checks run in order and stop at the first hit: empty, then fewer than 11
                    // characters (for example "12345", length 5), then ActivityUtils.hasKongge.
                    if (phone.length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT).show();
                        sms_toast = true;
                    } else if (phone.length() < 11) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT)
                                .show();
                        sms_toast = true;
                    } else if (ActivityUtils.hasKongge(phone)) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful13), Toast.LENGTH_SHORT)
                                .show();
                        sms_toast = true;
                    }
                    if (!sms_toast) {
                        // The body nests the uid, phone and fixed type "4" under "param", with
                        // "MSGCODE" as the request name.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("uid", Constant.MID);
                        map.put("phone", phone);
                        map.put("type", "4");
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("request", "MSGCODE");
                        hashMap.put("param", map);
                        String json = JsonHelper.toJson(hashMap);
                        final PublicGetTask pbRadioDataTask = new PublicGetTask("", ChangePassWordActivity.this, null,
                                json, HttpURL.HTTP_MALL);
                        pbRadioDataTask.execute(new TaskCallback() {
                            @Override
                            public void onSucceed() {
                                // Only code 1000 starts the countdown, by posting message 1 to the
                                // handler. Other codes and onFailed only show a toast and leave
                                // the button enabled for a retry. A duration of 0 is
                                // Toast.LENGTH_SHORT.
                                if (pbRadioDataTask.code == 1000) {
                                    handler.sendEmptyMessage(1);
                                } else if (pbRadioDataTask.code == 1055) {
                                    Toast.makeText(ChangePassWordActivity.this,
                                            getResources().getString(R.string.verification_code_isno2), 0).show();
                                } else {
                                    Toast.makeText(ChangePassWordActivity.this,
                                            getResources().getString(R.string.verification_code_failed), 0).show();
                                }
                            }

                            @Override
                            public void onFailed() {
                                Toast.makeText(ChangePassWordActivity.this,
                                        getResources().getString(R.string.verification_code_failed), 0).show();
                            }
                        });
                    }
                }

                break;
            case R.id.sure:
                ServiceDialog.ButtonClickZoomInAnimation(sure, 0.9f);
                // Reset on each submit so the earlier attempt's result doesn't carry over.
                toast = false;
                String old_password = old_password_edit.getText().toString();
                String new_password = new_password_edit.getText().toString();
                String affirm = affirm_edit.getText().toString();
                String forget_account = account.getText().toString();
                String sms = sms_verification.getText().toString();

                // The first stage depends on the mode: in mode "2" the account goes through the
                // same three phone checks as the SMS request; otherwise the old password is
                // checked.
                if (null != type && type.equals("2")) {
                    if (forget_account.length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT).show();
                        toast = true;
                    } else if (forget_account.length() < 11) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT)
                                .show();
                        toast = true;
                    } else if (ActivityUtils.hasKongge(forget_account)) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful13), Toast.LENGTH_SHORT)
                                .show();
                        toast = true;
                    }
                } else {
                    if (old_password.length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.old_password_empty), Toast.LENGTH_SHORT).show();
                        toast = true;
                    } else if (ActivityUtils.hasKongge(old_password)) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful16), Toast.LENGTH_SHORT).show();
                        toast = true;
                    } else if (old_password.length() < 6 || old_password.length() > 20) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful15), Toast.LENGTH_SHORT).show();
                        toast = true;
                    }
                }
                if (!toast) {
                    // The new password gets the same empty, hasKongge and 6-to-20 length checks as
                    // the old one, in the same order.
                    if (new_password.length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.new_password_empty), Toast.LENGTH_SHORT).show();
                        toast = true;
                    } else if (ActivityUtils.hasKongge(new_password)) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful16), Toast.LENGTH_SHORT).show();
                        toast = true;
                    } else if (new_password.length() < 6 || new_password.length() > 20) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful15), Toast.LENGTH_SHORT).show();
                        toast = true;
                    }
                }
                if (!toast) {
                    if (affirm.length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful17), Toast.LENGTH_SHORT).show();
                        toast = true;
                    } else {
                        // An exact, case-sensitive match: "abc123" against "ABC123" fails.
                        if (!affirm.equals(new_password)) {
                            Toast.makeText(this, getResources().getString(R.string.password_isnot_consistent), Toast.LENGTH_SHORT).show();
                            toast = true;
                        }
                    }
                }
                if (!toast) {
                    if (null != type && type.equals("2")) {
                        // The SMS code is only checked for being non-empty, and only in mode "2";
                        // its format is not checked.
                        if (sms.length() == 0) {
                            Toast.makeText(this, getResources().getString(R.string.verification_code_isno), Toast.LENGTH_SHORT).show();
                            toast = true;
                        }

                    }
                }
                if (!toast) {
                    // Both passwords go out as EncodeUtils.MD5 digests. opwd is sent in both
                    // modes, including mode "2", where the old-password field is hidden.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("mid", Constant.MID);
                    map.put("opwd", EncodeUtils.MD5(old_password));
                    map.put("npwd", EncodeUtils.MD5(new_password));
                    String request_url = "";
                    // Mode "2" identifies the user by phone and SMS code; the other mode sends the
                    // stored token from Database.USER_MAP.
                    if (null != type && type.equals("2")) {
                        map.put("phone", forget_account);
                        map.put("code", sms);
                    } else {
                        map.put("token", Database.USER_MAP.get("token"));
                    }
                    request_url = HttpURL.HTTP_LOGIN;

                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    // This second mode test sets the final request name and URL: mode "2" sends
                    // "FORGETPWD" to HTTP_MALL, otherwise "UPU" goes to HTTP_LOGIN.
                    if (null != type && type.equals("2")) {
                        hashMap.put("request", "FORGETPWD");
                        request_url = HttpURL.HTTP_MALL;
                    } else {
                        hashMap.put("request", "UPU");
                        request_url = HttpURL.HTTP_LOGIN;
                    }
                    hashMap.put("param", map);
                    String json = JsonHelper.toJson(hashMap);
                    // Unlike the SMS request, this task is given the screen's root ViewGroup,
                    // change_pass_word.
                    final ChangePassWordTask forgetPassWordTask = new ChangePassWordTask("", ChangePassWordActivity.this,
                            (ViewGroup) findViewById(R.id.change_pass_word), json, request_url);
                    forgetPassWordTask.execute(new TaskCallback() {
                        @Override
                        public void onSucceed() {
                            // Only code 1000 closes the screen, after a success toast. Code 1054
                            // shows the wrong-verification-code message. Any other code shows
                            // modify_failure and keeps the fields filled so the user can retry.
                            if (forgetPassWordTask.code == 1000) {
                                Toast.makeText(ChangePassWordActivity.this,
                                        getResources().getString(R.string.modify_success), 0).show();
                                finish();
                            } else if(forgetPassWordTask.code == 1054) {
                                Toast.makeText(ChangePassWordActivity.this,
                                        getResources().getString(R.string.verification_code_iswrong), 0).show();
                            } else {
                                Toast.makeText(ChangePassWordActivity.this,
                                        getResources().getString(R.string.modify_failure), 0).show();

                            }
                        }

                        @Override
                        public void onFailed() {
                            // A failed request shows the same modify_failure message as an unknown
                            // result code.
                            Toast.makeText(ChangePassWordActivity.this,
                                    getResources().getString(R.string.modify_failure), 0).show();
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    // Counts the SMS resend button down once a second, then re-enables it.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Message 1 is one countdown tick and message 2 is the reset. The handler is built with
        // the no-argument constructor during field initialisation, so it uses the looper of the
        // thread that creates the activity.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Tracing from 60: the first tick shows 59, and later ticks count down to 0.
                    // The tick after that finds time at 0 and posts message 2, so the button is
                    // blocked for about 61 seconds in all.
                    if (time > 0) {
                        sms_btn_bool = false;
                        time--;
                        sms_verification_btn.setText(String.format(getResources()
                                .getString(R.string.re_acquisition2), time));
                        // Each tick posts the next one a second later. After onDestroy this stops,
                        // so no further ticks are posted.
                        if (!stopThread) {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }else{
                        // Sent right away instead of delayed, so the reset runs on the tick after
                        // the display shows 0.
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                    // The reset restores the button text, allows taps again and puts time back to
                    // 60, so the next successful SMS request counts from the start.
                    sms_verification_btn.setText(getResources().getString(R.string.re_acquisition3));
                    sms_btn_bool = true;
                    time = 60;
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; a tick that is already queued can still run once, but it
        // won't post another.
        stopThread = true;
    }

}
