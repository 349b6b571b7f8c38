package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;

import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.RegisterTask;
import com.mx.talbetia.lord.ui.dialog.MyPicPopupWindow;
import com.mx.obdevel.R;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset a forgotten password and change the password, each on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Before
	public void loggedOut() {
		MallTestSupport.server();
		Database.USER_MAP = null;
	}

	private static String request(String name, String phone, String pwd) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phone);
		param.put("pwd", EncodeUtils.MD5(pwd));
		param.put("mid", Constant.MID);
		param.put("code", "");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", name);
		map.put("param", param);
		return JsonHelper.toJson(map);
	}

	/** A new user of the server, made through the app's UREG request. */
	private static void newUser(String phone, String pwd) {
		RegisterTask task = new RegisterTask(null, RuntimeEnvironment.getApplication(), null,
				request("UREG", phone, pwd), HttpURL.HTTP_MALL);
		assertTrue(MallTestSupport.run(task));
		assertEquals(1000, task.code);
	}

	/** The server's answer to a login with these credentials (it also sets Database.USER_MAP). */
	private static int login(String phone, String pwd) {
		LoginTask task = new LoginTask(null, RuntimeEnvironment.getApplication(), request("ULOGIN", phone, pwd));
		assertTrue(MallTestSupport.run(task));
		return task.code;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void finished(final Activity a) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return a.isFinishing();
			}
		});
	}

	private static void toast(final String text) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void smsSent(final String phone) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return MallTestSupport.server().smsCode(phone) != null;
			}
		});
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	@Test
	public void logInAndAWrongPassword() {
		LoginActivity wrong = open(LoginActivity.class, null);
		type(wrong, R.id.account, "13800000000");
		type(wrong, R.id.password, "654321");
		wrong.findViewById(R.id.login).performClick();
		toast(wrong.getString(R.string.login_failed));
		assertTrue(Database.USER_MAP == null || Database.USER_MAP.isEmpty());
		assertFalse(wrong.isFinishing());

		LoginActivity right = open(LoginActivity.class, null);
		type(right, R.id.account, "13800000000");
		type(right, R.id.password, "123456");
		right.findViewById(R.id.login).performClick();
		finished(right);
		assertEquals("1", Database.USER_MAP.get("cid"));
		assertFalse(Database.USER_MAP.get("token").isEmpty());
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserIn() {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.register).performClick();
		RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
		type(reg, R.id.account, "13710000001");
		reg.findViewById(R.id.sms_verification_btn).performClick();
		smsSent("13710000001");
		type(reg, R.id.password, "abc123");
		type(reg, R.id.affirm_password, "abc123");
		type(reg, R.id.sms_verification, MallTestSupport.server().smsCode("13710000001"));
		reg.findViewById(R.id.register).performClick();
		finished(reg);
		assertEquals("13710000001", Database.USER_MAP.get("phone"));
		assertEquals(1000, login("13710000001", "abc123"));
	}

	@Test
	public void resetAForgottenPasswordWithTheSmsCode() {
		newUser("13710000002", "old111");
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.forget_password).performClick();
		ChangePassWordActivity reset = open(ChangePassWordActivity.class, shadowOf(login).getNextStartedActivity());
		type(reset, R.id.account, "13710000002");
		reset.findViewById(R.id.sms_verification_btn).performClick();
		smsSent("13710000002");
		type(reset, R.id.sms_verification, MallTestSupport.server().smsCode("13710000002"));
		type(reset, R.id.new_password, "new222");
		type(reset, R.id.affirm_new_password, "new222");
		reset.findViewById(R.id.sure).performClick();
		finished(reset);
		assertEquals(1001, login("13710000002", "old111"));
		assertEquals(1000, login("13710000002", "new222"));
	}

	@Test
	public void changeThePasswordFromTheMyMenu() {
		newUser("13710000003", "old333");
		assertEquals(1000, login("13710000003", "old333"));
		Activity host = open(BaseActivity.class, null); // the My tab's page (FragmentMyCenter) is not in the build
		MyPicPopupWindow menu = new MyPicPopupWindow(host, new Handler());
		menu.getContentView().findViewById(R.id.change_password).performClick();
		ChangePassWordActivity change = open(ChangePassWordActivity.class, shadowOf(host).getNextStartedActivity());
		type(change, R.id.old_password, "old333");
		type(change, R.id.new_password, "new444");
		type(change, R.id.affirm_new_password, "new444");
		change.findViewById(R.id.sure).performClick();
		finished(change);
		assertEquals(1001, login("13710000003", "old333"));
		assertEquals(1000, login("13710000003", "new444"));
	}
}
