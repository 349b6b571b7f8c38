package com.mx.talbetia.lord.network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.net.http.HttpURL;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {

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

	@Test
	public void aPhoneCannotRegisterTwice() {
		RegisterTask first = new RegisterTask(null, RuntimeEnvironment.getApplication(), null,
				request("UREG", "13900000001", "abcdef"), HttpURL.HTTP_MALL);
		assertTrue(MallTestSupport.run(first));
		assertEquals(1000, first.code);

		RegisterTask again = new RegisterTask(null, RuntimeEnvironment.getApplication(), null,
				request("UREG", "13900000001", "abcdef"), HttpURL.HTTP_MALL);
		assertTrue(MallTestSupport.run(again));
		assertTrue(again.code == 1001 || again.code == 1002);
	}
}
