/*
 * Handles phone-and-password sign-in. It validates the two fields, builds a JSON login request
 * and, on success, saves the phone number and optionally the password to preferences. It then
 * fetches the user's points, may register a push alias and closes the screen. At creation it also
 * sends a SENDCODE request, and the answer decides whether the forgot-password link is shown. The
 * handler and the two TagAliasCallback fields form a retry loop: a 6002 result re-posts the same
 * alias or tags one minute later while the device is connected. onStart closes the screen whenever
 * Database.USER_MAP already holds a non-empty token.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mx.talbetia.lord.common.util.ActivityUtils;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.constant.MobileParameterData;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetUserQMJFTask;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.PublicGetTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.jpush.ExampleUtil;
import com.mx.talbetia.sdk.jpush.SetTagAlias;
import com.mx.obdevel.R;

import java.util.HashMap;
import java.util.Set;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout left_return_btn;
    private TextView the_title; // 标题
    private EditText account_edit; // 手机号Edit
    private EditText password_edit; // 登陆密码Edit
    private CheckBox login_box; // 记住密码
    private CheckBox show_password; // 显示密码
    private Button login_btn; // 登陆
    private Button register_btn; // 创建新账户
    private TextView forget_password; // 忘记密码
    /**
     * Set to true as soon as any validation toast is shown, and reset at the start of each login
     * click. The password checks run only while it is false, and login runs only if it is still
     * false after them.
     */
    private boolean toast;
    /**
     * Mirrors the remember-password box. It is loaded from the "check_box_login" preference,
     * updated by the box's listener, and read in the login success callback to decide whether the
     * password is stored.
     */
    private boolean isCheck; // 是否选中

    /**
     * Receives the alias and tag messages. For what 1001 the message object is cast to String, and
     * for 1002 it is cast to Set<String>, so any sender must put the matching type in obj or the
     * cast throws.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: // 设置别名
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case 1002:// 设置标签
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };
    /**
     * Only result 6002 is acted on, and only while ExampleUtil reports a connection; any other
     * code, or 6002 while offline, ends the loop with no further attempt.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) { // 设置别名
                case 6002:
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // 1000 * 60 * 1 = 60000 ms, so the retry reuses the alias this callback
                        // received and fires one minute later through message 1001.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1001, alias), 1000 * 60 * 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 6002: // 设置标签
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // Same one-minute delay as the alias retry, re-posting the tag set the
                        // callback got back as message 1002.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1002, tags), 1000 * 60 * 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        initview();
        // Runs on every creation, so the forgot-password link stays hidden until the SENDCODE
        // answer arrives.
        getSMSVerificationCode(); // 获取短信验证码
    }

    /**
     * Returning to this screen after a session already holds a token, for example after the login
     * success path, closes it at once instead of asking again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        /** 如果用户当前已经登陆 */
        if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
                && Database.USER_MAP.get("token").length() != 0) {
            finish();
        }
    }

    /**
     * 初始化基本信息
     */
    private void initview() {
        // 左上角返回图标
        left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
        the_title = (TextView) findViewById(R.id.the_title); // 标题
        the_title.setText(getResources().getString(R.string.the_login));
        account_edit = (EditText) findViewById(R.id.account); // 手机号Edit
        password_edit = (EditText) findViewById(R.id.password); // 登陆密码Edit
        login_box = (CheckBox) findViewById(R.id.check_login); // 记住密码
        show_password = (CheckBox) findViewById(R.id.show_password); // 显示密码
        login_btn = (Button) findViewById(R.id.login); // 登陆
        register_btn = (Button) findViewById(R.id.register); // 创建新账户
        forget_password = (TextView) findViewById(R.id.forget_password); // 忘记密码

        // 记住用户名和密码*******************************************************************
        // 取得记住密码状态
        isCheck = PreferenceHelper.getMyPreference().getSetting().getBoolean("check_box_login", false);
        // Only the stored check state is restored here; no saved phone or password is copied back
        // into the fields.
        if (isCheck) {
            login_box.setChecked(true);
        }
        login_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
                // The choice is written at once, so the next creation of this screen restores it
                // even if no login succeeds.
                PreferenceHelper.getMyPreference().getEditor().putBoolean("check_box_login", isChecked).commit();
            }
        });
        // 显示密码*********************************************************************
        show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 明文
                    password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 暗文
                    password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After switching between plain and hidden text the cursor is moved to the end of
                // the password. The cast is guarded by instanceof.
                password_edit.postInvalidate();
                CharSequence charSequence = password_edit.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        left_return_btn.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        forget_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.left_return_btn: // 左上角返回按钮的点击事件
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
                finish();
                break;
            case R.id.login: // 登陆
                ServiceDialog.ButtonClickZoomInAnimation(login_btn, 0.85f);
                // Cleared on each click so a failed check from an earlier tap does not block this
                // one.
                toast = false;
                String phone = account_edit.getText().toString();
                String pwd = password_edit.getText().toString();
                // 手机号为空
                if (phone.length() == 0) {
                    // The phone checks run in order and only the first failing one shows a toast.
                    // For example, "123 456" has length 7, so the under-11 message appears and the
                    // space check is never reached. There is no upper bound, so a 12-character
                    // number passes the length check.
                    Toast.makeText(this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT).show();
                    toast = true;
                } else if (phone.length() < 11) {// 手机号小于11位
                    Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT).show();
                    toast = true;
                } else if (ActivityUtils.hasKongge(phone)) {// 手机号有空格
                    Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful13), Toast.LENGTH_SHORT).show();
                    toast = true;
                }
                // 手机号无误的情况下
                if (!toast) {
                    // 密码为空
                    if (pwd.length() == 0) {
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful14), Toast.LENGTH_SHORT)
                                .show();
                        toast = true;
                    } else if (pwd.length() < 6 || pwd.length() > 20) {// 密码小于6位或者大于20位
                        // The accepted length range is 6 to 20 inclusive: 5 characters are
                        // rejected, while 6 and 20 are accepted.
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful15), Toast.LENGTH_SHORT)
                                .show();
                        toast = true;
                    } else if (ActivityUtils.hasKongge(pwd)) {// 密码有空格
                        Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful16), Toast.LENGTH_SHORT)
                                .show();
                        toast = true;
                    }
                    // 参数无误情况下，进行登录操作
                    if (!toast) {
                        // Reached only when every phone and password check has passed.
                        login(phone, pwd);
                    }
                }
                break;
            case R.id.register: // 创建新帐户
                ServiceDialog.ButtonClickZoomInAnimation(register_btn, 0.85f);
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.forget_password: // 忘记密码
                ServiceDialog.ButtonClickZoomInAnimation(forget_password, 0.85f);
                intent = new Intent(this, ChangePassWordActivity.class);
                // The "type" extra with value "2" is handed to ChangePassWordActivity as a string,
                // not a number.
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** 登录 **/
    private void login(final String phone, final String pwd) {
        // The password is sent as EncodeUtils.MD5 of the typed text, and phoneInfo is the toString
        // of the device data gathered by MobileParameterData.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("pwd", EncodeUtils.MD5(pwd));
        map.put("phoneInfo", MobileParameterData.getMobileDataInfo(LoginActivity.this).toString());
        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        /** 如果是联合一次的情况 */
        if (Database.MID_UNIONLIST != null) {
            // A non-null Database.MID_UNIONLIST switches to the NEWLOGIN request with
            // Constant.LOCAL_MID as mid.
            map.put("mid", Constant.LOCAL_MID);
            hashMap.put("request", "NEWLOGIN");
        } else {
            // Otherwise mid is Constant.MID, and the request type is QMSGLOGIN when that equals
            // Constant.SuGooMid and ULOGIN for any other value.
            map.put("mid", Constant.MID);

            /** 如果是苏果标识 */
            if (Constant.MID.equals(Constant.SuGooMid)) {
                hashMap.put("request", "QMSGLOGIN");
            } else {
                hashMap.put("request", "ULOGIN");
            }
        }
        // The body has the shape {"request": type, "param": {phone, pwd, phoneInfo, mid}}.
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);
        final LoginTask loginTask = new LoginTask(getResources().getString(R.string.in_the_login), this, null, json);
        loginTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {

                // Success needs both code 1000 and a non-empty "token" in Database.USER_MAP read
                // after the task returns; either missing leads to the same login-failed toast.
                if (loginTask.code == 1000) {

                    // 本地保存登录信息
                    if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
                            && Database.USER_MAP.get("token").length() != 0) {
                        // The stored password is the text as typed, not the MD5 value sent to the
                        // server.
                        if (isCheck) {
                            PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
                            PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", pwd).commit();
                        }

                        /** 从Database中获取会员信息 */
                        if (Database.USER_MAP != null && Database.USER_MAP.get("cid") != null
                                && Database.USER_MAP.get("cid").length() != 0) {
                            // 获取用户积分
                            getUserqmjf(Database.USER_MAP.get("cid"));
                            // The points request and the push setup run only when USER_MAP holds a
                            // non-empty "cid". Without one, login still succeeds and the screen
                            // closes.
                            String appKey = ExampleUtil.getAppKey(getApplicationContext()); // 获得推送AppKey

                            /** 推送服务开关开启 */
                            if (Database.IS_JPUSH.equals("1") && appKey != null) {
                                // The alias is the cid. It is set only when Database.IS_JPUSH is
                                // "1" and a push app key was found, and mHandler is passed so
                                // later alias work can go through its 1001 message.
                                SetTagAlias.setAlias(Database.USER_MAP.get("cid"), mHandler);
                            }
                        }

                        // 记录本次登录的密码
                        PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
                        // The phone is saved on every success whether or not the remember box is
                        // checked; the password only when it is.
                        if (isCheck) {
                            PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", pwd).commit();
                        }
                        // Closing here also means the points request started above may finish
                        // after this screen is gone.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT)
                        .show();
            }
        }});
    }

    /** 获取短信验证码 **/
    public void getSMSVerificationCode() {
        /** 设置发送参数 */
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Despite the method name, the SENDCODE result only sets the visibility of the
        // forgot-password link. Code 1000 makes it visible, while any other code or a failure
        // hides it.
        map.put("uid", Constant.MID);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("request", "SENDCODE");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);

        // Unlike the login request, this one goes to the HttpURL.HTTP_MALL endpoint.
        final PublicGetTask pbRadioDataTask = new PublicGetTask("", this, null, json, HttpURL.HTTP_MALL);
        pbRadioDataTask.execute(new TaskCallback[]{new TaskCallback() {

            @Override
            public void onSucceed() {
                if (pbRadioDataTask.code == 1000) {
                    forget_password.setVisibility(View.VISIBLE);
                } else {
                    forget_password.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                forget_password.setVisibility(View.GONE);
            }
        }});
    }

    /**
     * 获取用户积分
     **/
    private void getUserqmjf(String cid) {
        // Sends a QMJF request with mid and cid. Database.QMJF is overwritten only when the code
        // is 1000 and the "qmjifen" value is present and non-empty; otherwise it keeps its
        // previous value.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mid", Constant.MID);
        map.put("cid", cid);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("request", "QMJF");
        hashMap.put("param", map);
        String json = JsonHelper.toJson(hashMap);

        final GetUserQMJFTask userQMJFTask = new GetUserQMJFTask("", LoginActivity.this,
                (ViewGroup) findViewById(R.id.check_order_lay), json);
        userQMJFTask.execute(new TaskCallback[]{new TaskCallback() {
            @Override
            public void onSucceed() {
                if (userQMJFTask.code == 1000) {
                    if (userQMJFTask.user_qmjf != null && userQMJFTask.user_qmjf.toString().length() != 0
                            && userQMJFTask.user_qmjf.get("qmjifen") != null
                            && userQMJFTask.user_qmjf.get("qmjifen").toString().length() != 0) {
                        Database.QMJF = userQMJFTask.user_qmjf.get("qmjifen").toString();
                    }
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        }});
    }
}
