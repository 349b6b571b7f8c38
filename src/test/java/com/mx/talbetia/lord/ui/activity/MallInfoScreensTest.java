package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.obdevel.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Talking with the mall in a message thread, and the mall's "about us" page. */
@RunWith(RobolectricTestRunner.class)
public class MallInfoScreensTest {

	@Test
	public void aQuestionSentInTheChatIsListedInTheThread() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", "13800000000");
		param.put("pwd", EncodeUtils.MD5("123456"));
		param.put("mid", Constant.MID);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ULOGIN");
		map.put("param", param);
		assertTrue(MallTestSupport.run(new LoginTask(null, RuntimeEnvironment.getApplication(), JsonHelper.toJson(map))));

		// thread 1 of the seed data is the seed user's question
		final MyMessageChatActivity chat = Robolectric.buildActivity(MyMessageChatActivity.class,
				new Intent().putExtra("msgid", "1")).setup().get();
		final ListView list = (ListView) chat.findViewById(R.id.my_message);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null;
			}
		});
		final int before = list.getAdapter().getCount();
		((EditText) chat.findViewById(R.id.msg_edt)).setText("Can I pick up my order at the desk?");
		chat.findViewById(R.id.send_btn).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() == before + 1;
			}
		});
		@SuppressWarnings("unchecked")
		LinkedHashTreeMap<String, String> last = (LinkedHashTreeMap<String, String>) list.getAdapter().getItem(before);
		assertEquals("Can I pick up my order at the desk?", last.get("content"));
		assertEquals("", ((EditText) chat.findViewById(R.id.msg_edt)).getText().toString());
	}

	@Test
	public void aboutUsShowsTheMallsText() {
		MallTestSupport.server();
		final AboutOurActivity about = Robolectric.buildActivity(AboutOurActivity.class).setup().get();
		final TextView title = (TextView) about.findViewById(R.id.about_our_title);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return title.getText().length() > 0;
			}
		});
		assertEquals("About Demo Mall", title.getText().toString());
		assertEquals("Demo Mall is a neighbourhood shopping mall.\nPhone: 400-000-0001\nWeb: http://www.mall.example",
				((TextView) about.findViewById(R.id.about_our_content)).getText().toString());
	}
}
