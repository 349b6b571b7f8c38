/*
 * Runs a phone-number registration screen. On creation it asks the server whether SMS verification
 * is on, shows or hides the code field, and keeps that answer in sms_toast_code, which later picks
 * the register request and whether a code is required. Requesting a code starts a one-second
 * countdown on handler that blocks further requests until it ends. Pressing register validates the
 * inputs in a fixed order, sends the MD5 of the password, and on success logs straight in with the
 * same credentials. A successful login saves the account, loads member points, optionally sets a
 * push alias, and closes the screen.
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
import com.mx.talbetia.lord.network.task.RegisterTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.jpush.ExampleUtil;
import com.mx.talbetia.sdk.jpush.SetTagAlias;
import com.mx.obdevel.R;

import java.util.HashMap;
import java.util.Set;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private View register_lay;
	private RelativeLayout left_return_btn;
	private TextView the_title;
	private EditText account_edit, password_edit, affirm_edit;
	private Button register_btn;
	private RelativeLayout sms_verification_lay;
	private TextView sms_verification_title;
	private EditText sms_verification;
	private Button sms_verification_btn;

	private boolean sms_toast = false;// 判断有没有输入判断
	private boolean sms_toast_code = false;// 判断是否获取验证码
	private boolean stopThread = false; // 停止计时器
	/**
	 * sms_btn_bool is false while the countdown runs, so a second code request is ignored. toast
	 * marks that a register check has already shown a message, so later checks are skipped.
	 */
	private boolean sms_btn_bool = true, toast;
	/**
	 * Seconds left in the countdown; it is set back to 60 when the countdown ends.
	 */
	private long time = 60;

	// 计时器
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each what-1 message lowers time by one and re-posts itself a second later, so
				// from 60 the button shows 59, 58, ... 0. The message that finds time at 0 posts
				// what 2 instead. Re-posting stops once stopThread is set in onDestroy.
				if (time > 0) {
					sms_btn_bool = false;
					time--;
					sms_verification_btn.setText(String.format(getResources().getString(R.string.re_acquisition2),
							time));

					if (!stopThread) {
						handler.sendEmptyMessageDelayed(1, 1000);
					}

				} else {
					handler.sendEmptyMessage(2);
				}
				break;
			// Ends the countdown: it restores the button text, asks again whether SMS verification
			// is on, re-enables the button and resets time to 60 for the next request.
			case 2:
				sms_verification_btn.setText(getResources().getString(R.string.re_acquisition3));
				getSMSVerificationCode();
				sms_btn_bool = true;
				time = 60;
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initview();
		getSMSVerificationCode();
	}

	private void initview() {
		// Cleared here as well; each register press resets it again before validating.
		toast = false;
		register_lay = findViewById(R.id.register_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);

		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.registered));

		account_edit = (EditText) findViewById(R.id.account);
		password_edit = (EditText) findViewById(R.id.password);
		affirm_edit = (EditText) findViewById(R.id.affirm_password);
		register_btn = (Button) findViewById(R.id.register);

		sms_verification_lay = (RelativeLayout) findViewById(R.id.sms_verification_lay);
		sms_verification_title = (TextView) findViewById(R.id.sms_verification_title);
		sms_verification = (EditText) findViewById(R.id.sms_verification);
		sms_verification_btn = (Button) findViewById(R.id.sms_verification_btn);

		left_return_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		sms_verification_btn.setOnClickListener(this);

	}

	// 返回、获取验证码、注册
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.id.sms_verification_btn:
			// Ignored while a countdown is running, so a code cannot be requested again until time
			// runs out.
			if (sms_btn_bool) {
				ServiceDialog.ButtonClickZoomInAnimation(sms_verification_btn, 0.85f);
				sms_toast = false;
				String account = account_edit.getText().toString();
				// Phone checks run in order (empty, fewer than 11 characters, then
				// ActivityUtils.hasKongge), and only the first failure is shown. A number longer
				// than 11 characters passes the length check.
				if (account.length() == 0) {
					Toast.makeText(this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT)
					.show();
					sms_toast = true;
				} else if (account.length() < 11) {
					Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT)
					.show();
					sms_toast = true;
				} else if (ActivityUtils.hasKongge(account)) {
					Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful13), Toast.LENGTH_SHORT)
					.show();
					sms_toast = true;
				}
				// The parameters are wrapped as request MSGCODE with a param map of uid, phone and
				// type "1", and are sent as JSON to HttpURL.HTTP_MALL.
				if (!sms_toast) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("uid", Constant.MID);
					param.put("phone", account);
					param.put("type", "1");

					HashMap<String, Object> param2 = new HashMap<String, Object>();
					param2.put("request", "MSGCODE");
					param2.put("param", param);
					final PublicGetTask pbRadioDataTask = new PublicGetTask("", this, null,JsonHelper.toJson(param2),HttpURL.HTTP_MALL);
					pbRadioDataTask.execute(new TaskCallback() {
						public void onSucceed() {
							// Only code 1000 starts the countdown. Any other result leaves the
							// button enabled so the user can try again.
							if (pbRadioDataTask.code == 1000) {
								// 点击验证码后，重新开始计时
								handler.sendEmptyMessage(1);

							} else if (pbRadioDataTask.code == 1055) {
								Toast.makeText(RegisterActivity.this,
										getResources().getString(R.string.verification_code_isno2), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(RegisterActivity.this,
										getResources().getString(R.string.verification_code_failed),
										Toast.LENGTH_SHORT).show();
							}
						}

						public void onFailed() {
							Toast.makeText(RegisterActivity.this, getResources().getString(R.string.verification_code_failed),
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
			break;
		case R.id.register:
			ServiceDialog.ButtonClickZoomInAnimation(register_btn, 0.9f);
			// Each block below runs only if no earlier block has failed, so at most one message is
			// shown. For example, an empty phone hides all password and code messages.
			toast = false;
			final String phone = account_edit.getText().toString();
			final String pwd1 = password_edit.getText().toString();
			String pwd2 = affirm_edit.getText().toString();
			String code = sms_verification.getText().toString();
			if (phone.length() == 0) {
				Toast.makeText(this, getResources().getString(R.string.account_cannot_empty), Toast.LENGTH_SHORT)
				.show();
				toast = true;
			} else if (phone.length() < 11) {
				Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful12), Toast.LENGTH_SHORT)
				.show();
				toast = true;
			} else if (ActivityUtils.hasKongge(phone)) {
				Toast.makeText(this, getResources().getString(R.string.toast_reminder_colourful13), Toast.LENGTH_SHORT)
				.show();
				toast = true;
			}

			if (!toast) {
				if (pwd1.length() == 0) {
					Toast.makeText(RegisterActivity.this,
							RegisterActivity.this.getResources().getString(R.string.toast_reminder_colourful14), Toast.LENGTH_SHORT)
							.show();
					toast = true;
				} else if (ActivityUtils.hasKongge(pwd1)) {
					Toast.makeText(RegisterActivity.this,
							RegisterActivity.this.getResources().getString(R.string.toast_reminder_colourful16), Toast.LENGTH_SHORT)
							.show();
					toast = true;
				} else if (pwd1.length() < 6 || pwd1.length() > 20) {
					Toast.makeText(RegisterActivity.this,
							RegisterActivity.this.getResources().getString(R.string.toast_reminder_colourful15), Toast.LENGTH_SHORT)
							.show();
					toast = true;
				}
			}

			if (!toast) {

				if (pwd2.length() == 0) {
					Toast.makeText(RegisterActivity.this,
							RegisterActivity.this.getResources().getString(R.string.toast_reminder_colourful17), Toast.LENGTH_SHORT)
							.show();
					toast = true;
				} else if (!pwd2.equals(pwd1)) {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.password_isnot_consistent), Toast.LENGTH_SHORT)
					.show();
					toast = true;
				}
			}
			// The code field is required only when the server reported SMS verification on.
			// Otherwise an empty code is sent as it is.
			if (!toast && sms_toast_code) {
				if (code.length() == 0) {
					Toast.makeText(this, getResources().getString(R.string.verification_code_isno), Toast.LENGTH_SHORT)
					.show();
					toast = true;
				}
			}

			if (!toast) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("phone", phone);
				// The password goes out as the MD5 from EncodeUtils. The raw pwd1 is kept for the
				// login that follows.
				param.put("pwd", EncodeUtils.MD5(pwd1));
				param.put("mid", Constant.MID);
				param.put("code", code);

				String url = HttpURL.HTTP_MALL;
				RegisterTask registerTask;
				HashMap<String, Object> param2 = new HashMap<String, Object>();
				// 判断是否开启验证码验证
				if (sms_toast_code) {
					param2.put("request", "NEWREG");
					url = HttpURL.HTTP_MALL;
				} else {
					param2.put("request", "UREG");
					url = HttpURL.HTTP_MALL;
				}
				param2.put("param", param);
				registerTask = new RegisterTask(getResources().getString(R.string.in_registered),
						this, null, JsonHelper.toJson(param2), url);

				registerTask.execute(new TaskCallback() {
					public void onSucceed() {
						// 判断注册是否成功
						if (registerTask.code == 1000) {
							RegisterActivity.this.getLogin(phone, pwd1);

						} else if (registerTask.code == 1001 || registerTask.code == 1002) {
							Toast.makeText(RegisterActivity.this, getResources().getString(R.string.user_already_exists),
									Toast.LENGTH_SHORT).show();
						} else if (registerTask.code == 1054) {
							Toast.makeText(RegisterActivity.this,
									getResources().getString(R.string.verification_code_iswrong), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(RegisterActivity.this,
									getResources().getString(R.string.registration_failed), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailed() {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.registration_failed),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the flag stops the countdown from re-posting. A what-1 message already queued
		// still runs once and updates the button.
		stopThread = true;
	}

	// 登陆
	public void getLogin(final String phone, final String pwd1) {
		// Builds the login request from the same phone and password. The mid put first is always
		// overwritten by one of the branches below.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		param.put("pwd", EncodeUtils.MD5(pwd1));
		param.put("mid", Constant.MID);
		param.put("phoneInfo", MobileParameterData.getMobileDataInfo(this).toString());
		HashMap<String, Object> param2 = new HashMap<String, Object>();

		// Request choice: when Database.MID_UNIONLIST is set, NEWLOGIN with Constant.LOCAL_MID.
		// Otherwise Constant.MID, with QMSGLOGIN when it equals Constant.SuGooMid and ULOGIN when
		// it does not.
		if(Database.MID_UNIONLIST != null){
			param.put("mid", Constant.LOCAL_MID);
			param2.put("request", "NEWLOGIN");
		}else{
			param.put("mid", Constant.MID);

			if(Constant.MID.equals(Constant.SuGooMid)){
				param2.put("request", "QMSGLOGIN");
			}else{
				param2.put("request", "ULOGIN");
			}
		}
		param2.put("param", param);

		LoginTask loginTask = new LoginTask(
				getResources().getString(R.string.registration_successful), this, null, JsonHelper.toJson(param2));
		loginTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {
				if (loginTask.code == 1000) {// 判断是否登录成功
					// Login counts as done only with code 1000 and a non-empty token in
					// Database.USER_MAP. A 1000 reply without a token shows login_failed2 and
					// keeps the screen open.
					if (Database.USER_MAP != null && Database.USER_MAP.get("token") != null
							&& Database.USER_MAP.get("token").length() != 0) {

						// The phone is always remembered. The raw password is stored only when the
						// check_box_login preference is true.
						PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
						if (PreferenceHelper.getMyPreference().getSetting().getBoolean("check_box_login", false)) {
							PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", pwd1).commit();
						}
						// 当用户登录成功获取user_id后，初始化会员积分
						if (Database.USER_MAP != null && Database.USER_MAP.get("cid") != null
								&& Database.USER_MAP.get("cid").length() != 0) {
							getUserqmjf(Database.USER_MAP.get("cid"));		//登陆完成获取趣米积分

							// 判断手机appkey
							String appKey = ExampleUtil.getAppKey(getApplicationContext());
							if (appKey == null) {
								Toast.makeText(RegisterActivity.this, "极光推送appkey异常", Toast.LENGTH_SHORT).show();
							}

							// 极光推送
							if (Database.IS_JPUSH.equals("1")) {
								if (appKey != null) {
									SetTagAlias.setAlias(Database.USER_MAP.get("cid"), mHandler);
								}
							}

						}

						// The screen finishes only after a confirmed login with a token. Every
						// failure path leaves the user on this screen.
						RegisterActivity.this.finish();
					} else {
						Toast.makeText(RegisterActivity.this, getResources().getString(R.string.login_failed2), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, getResources().getString(R.string.login_failed2), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 是否获取验证码
	public void getSMSVerificationCode() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.MID);

		HashMap<String, Object> param2 = new HashMap<String, Object>();
		param2.put("request", "SENDCODE");
		param2.put("param", param);
		final PublicGetTask pbRadioDataTask = new PublicGetTask("", this, null,JsonHelper.toJson(param2),HttpURL.HTTP_MALL);

		pbRadioDataTask.execute(new TaskCallback() {
			public void onSucceed() {
				if (pbRadioDataTask.code == 1000) {
					sms_verification_lay.setVisibility(View.VISIBLE);
					sms_verification_title.setVisibility(View.VISIBLE);
					sms_toast_code = true;
				} else {
					sms_verification_lay.setVisibility(View.GONE);
					sms_verification_title.setVisibility(View.GONE);
					sms_toast_code = false;
				}
			}

			public void onFailed() {
				sms_verification_lay.setVisibility(View.GONE);
				sms_verification_title.setVisibility(View.GONE);
				sms_toast_code = false;
			}
		});

	}

	/**
	 * 极光推送别名/标签设置
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Hands results back to JPushInterface: what 1001 sets the alias from msg.obj as a
			// String, and what 1002 sets tags from msg.obj as a Set. Other values are ignored.
			switch (msg.what) {
			case 1001:
				// 别名设置
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			case 1002:
				// 标签设置
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set) msg.obj, mTagsCallback);
				break;
			}
		}
	};

	// 设置失败(6002)且网络可用时，60秒后重试
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// The retry goes back through mHandler as what 1001 with the same alias, after 1000 *
			// 60 = 60000 ms. It can repeat for as long as 6002 keeps coming back while connected;
			// other codes end the attempt.
			switch (code) {
			case 6002:
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(1001, alias),1000 * 60);
				}
				break;
			}
		}

	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Same retry as the alias callback, but re-posts the tag set as what 1002.
			switch (code) {
			case 6002:
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(1002, tags), 1000 * 60);
				}
				break;
			}
		}
	};

	/********* 初始化趣米积分 *********/
	private void getUserqmjf(String userid) {

		// Requests QMJF for the given cid under Constant.MID.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mid", Constant.MID);
		param.put("cid", userid);

		HashMap<String, Object> param2 = new HashMap<String, Object>();
		param2.put("request", "QMJF");
		param2.put("param", param);

		final GetUserQMJFTask userQMJFTask = new GetUserQMJFTask("", RegisterActivity.this, (ViewGroup) findViewById(R.id.check_order_lay),
				JsonHelper.toJson(param2));
		userQMJFTask.execute(new TaskCallback() {
			public void onSucceed() {
				// Database.QMJF is updated only on code 1000 with a non-empty qmjifen value,
				// stored through toString. Otherwise the previous value stays, and a failed
				// request shows the generic failure toast.
				if (userQMJFTask.code == 1000) {
					if (userQMJFTask.user_qmjf != null && userQMJFTask.user_qmjf.toString().length() != 0) {
						if (userQMJFTask.user_qmjf.get("qmjifen") != null
								&& userQMJFTask.user_qmjf.get("qmjifen").toString().length() != 0) {
							Database.QMJF = userQMJFTask.user_qmjf.get("qmjifen").toString();
						}
					}
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}
		});
	}

}
