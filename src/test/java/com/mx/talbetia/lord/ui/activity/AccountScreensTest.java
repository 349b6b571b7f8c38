/*
 * Drives the account screens the way a user would, through Robolectric. Each test reaches
 * LoginActivity as a guest from the My tab, types into EditTexts and taps buttons. It then waits
 * for a sign before asserting: a toast's text, the screen finishing, or an SMS code the server
 * holds. What the server keeps is checked with LoginTask requests built by request, whose code is
 * compared: 1000 when accepted and 1001 for a rejected password in these tests. newUser registers
 * accounts directly, without the screens. Database.USER_MAP is the session state the tests share
 * and inspect.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.Steps;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.RegisterTask;
import com.mx.obdevel.R;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, reset a forgotten password and change the password, from the My tab of the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Runs before every test: it starts the server and nulls Database.USER_MAP, so each test
	 * begins logged out and the My tab's editor button leads to the login screen rather than the
	 * logged-in set-up menu.
	 */
	@Before
	public void loggedOut() {
		MallTestSupport.server();
		Database.USER_MAP = null;
	}

	/**
	 * Builds the request body {"request":name,"param":{...}} with the MD5 of the plain password
	 * and an empty SMS code; login and newUser both send it.
	 */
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
		// Registers straight through RegisterTask with an empty SMS code; the assertions below
		// require the run to succeed and the server to answer 1000, so every later step starts
		// from an existing account.
		RegisterTask task = new RegisterTask(null, RuntimeEnvironment.getApplication(), null,
				request("UREG", phone, pwd), HttpURL.HTTP_MALL);
		assertTrue(MallTestSupport.run(task));
		assertEquals(1000, task.code);
	}

	@Test
	public void aPhoneCannotRegisterTwice() {
		// The phone is taken before the screen is used, so the screen's attempt with the same
		// number must end in the user_already_exists toast with RegisterActivity left open.
		newUser("13900000001", "abcdef");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register).performClick();
		RegisterActivity reg = Steps.next(login, RegisterActivity.class);
		type(reg, R.id.account, "13900000001");
		type(reg, R.id.password, "abcdef");
		type(reg, R.id.affirm_password, "abcdef");
		type(reg, R.id.sms_verification, "000000");
		reg.findViewById(R.id.register).performClick();
		toast(reg.getString(R.string.user_already_exists));
		assertFalse(reg.isFinishing());
	}

	/** The server's answer to a login with these credentials (it also sets Database.USER_MAP). */
	private static int login(String phone, String pwd) {
		// Returns the server's answer code rather than failing. run must still report true, so a
		// wrong password shows up as 1001 and a right one as 1000 in the tests below.
		LoginTask task = new LoginTask(null, RuntimeEnvironment.getApplication(), request("ULOGIN", phone, pwd));
		assertTrue(MallTestSupport.run(task));
		return task.code;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Blocks in MallTestSupport.waitFor until the activity finishes; the screens here finish only
	 * after the server's answer arrives, so this is the point after which server state can be
	 * checked.
	 */
	private static void finished(final Activity a) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Compares against the latest toast only, so an earlier toast with other text does not satisfy
	 * the wait.
	 */
	private static void toast(final String text) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Waits until the server holds a code for this phone; the tests then read it back with smsCode
	 * and type it, so its value never has to be known beforehand.
	 */
	private static void smsSent(final String phone) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return MallTestSupport.server().smsCode(phone) != null;
			}
		});
	}

	/** A guest's tap on the My tab's login button. */
	private static LoginActivity loginScreen() {
		return MyTab.tap(MyTab.open(), R.id.mycenter_editor_btn, LoginActivity.class);
	}

	@Test
	public void logInAndAWrongPassword() {
		// Seed user 13800000000 with a wrong password first: a login_failed toast, no session in
		// USER_MAP, and the screen stays open. The retry with 123456 finishes the screen and fills
		// USER_MAP with cid "1" and a non-empty token.
		LoginActivity login = loginScreen();
		type(login, R.id.account, "13800000000");
		type(login, R.id.password, "654321");
		login.findViewById(R.id.login).performClick();
		toast(login.getString(R.string.login_failed));
		assertTrue(Database.USER_MAP == null || Database.USER_MAP.isEmpty());
		assertFalse(login.isFinishing());

		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		finished(login);
		assertEquals("1", Database.USER_MAP.get("cid"));
		assertFalse(Database.USER_MAP.get("token").isEmpty());
	}

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserIn() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.register).performClick();
		RegisterActivity reg = Steps.next(login, RegisterActivity.class);
		type(reg, R.id.account, "13710000001");
		// Tapping the SMS button asks the server for a code; smsSent waits for it before the code
		// is typed, or the field could be filled with null.
		reg.findViewById(R.id.sms_verification_btn).performClick();
		smsSent("13710000001");
		type(reg, R.id.password, "abc123");
		type(reg, R.id.affirm_password, "abc123");
		type(reg, R.id.sms_verification, MallTestSupport.server().smsCode("13710000001"));
		reg.findViewById(R.id.register).performClick();
		finished(reg);
		assertEquals("13710000001", Database.USER_MAP.get("phone"));
		// USER_MAP holding the new phone shows that registering also logged the user in; the
		// separate login confirms the password "abc123" was stored.
		assertEquals(1000, login("13710000001", "abc123"));
	}

	@Test
	public void resetAForgottenPasswordWithTheSmsCode() {
		newUser("13710000002", "old111");
		LoginActivity login = loginScreen();
		login.findViewById(R.id.forget_password).performClick();
		ChangePassWordActivity reset = Steps.next(login, ChangePassWordActivity.class);
		type(reset, R.id.account, "13710000002");
		reset.findViewById(R.id.sms_verification_btn).performClick();
		smsSent("13710000002");
		type(reset, R.id.sms_verification, MallTestSupport.server().smsCode("13710000002"));
		type(reset, R.id.new_password, "new222");
		type(reset, R.id.affirm_new_password, "new222");
		reset.findViewById(R.id.sure).performClick();
		finished(reset);
		// After the reset the old password is refused with 1001 and only the new one answers 1000.
		assertEquals(1001, login("13710000002", "old111"));
		assertEquals(1000, login("13710000002", "new222"));
	}

	@Test
	public void changeThePasswordFromTheMyMenu() {
		newUser("13710000003", "old333");
		// Logging in first makes the My tab's editor button open the set-up popup instead of the
		// login screen.
		assertEquals(1000, login("13710000003", "old333"));
		HomeShopActivity shop = MyTab.open();
		shop.findViewById(R.id.mycenter_editor_btn).performClick(); // a logged-in user's "set up" menu
		// The menu is a PopupWindow, not an activity, so it is found through the application's
		// shadow and its content view is searched for change_password.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.change_password).performClick();
		ChangePassWordActivity change = Steps.next(shop, ChangePassWordActivity.class);
		type(change, R.id.old_password, "old333");
		type(change, R.id.new_password, "new444");
		type(change, R.id.affirm_new_password, "new444");
		change.findViewById(R.id.sure).performClick();
		finished(change);
		assertEquals(1001, login("13710000003", "old333"));
		assertEquals(1000, login("13710000003", "new444"));
	}
}
