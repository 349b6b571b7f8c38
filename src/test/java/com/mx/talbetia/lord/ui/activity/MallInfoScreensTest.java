/*
 * Covers three entries of the My tab, each reached through MyTab.tap, which keeps clicking until a
 * screen start is pending. The chat test logs in, finds the seeded question in the message box by
 * its text, and opens its thread. It then sends a new message and reads the appended adapter item.
 * At the end it clears the static Database.USER_MAP so the login does not carry into other tests.
 * The other two tests only read what the about-us screen loads and the URL the services screen
 * gives its WebView.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.Steps;
import com.mx.talbetia.lord.constant.Database;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the My tab: talking with the mall in a message thread of the message box, the mall's "about us" page and the convenience-services page. */
@RunWith(RobolectricTestRunner.class)
public class MallInfoScreensTest {

	@Test
	public void aQuestionSentInTheChatIsListedInTheThread() {
		Steps.logIn();
		MessageBoxActivity box = MyTab.tap(MyTab.open(), R.id.mall_mymessage_box, MessageBoxActivity.class);
		ListView messages = (ListView) box.findViewById(R.id.have_message);
		Steps.rows(messages, 1);
		// the seed user's question, thread 1, is answered in its chat
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			View row = messages.getAdapter().getView(i, null, messages);
			if (((TextView) row.findViewById(R.id.qcontent)).getText().toString().contains("Do you deliver on Sundays?")) {
				row.findViewById(R.id.button).performClick();
			}
		}
		final MyMessageChatActivity chat = Steps.next(box, MyMessageChatActivity.class);
		assertEquals("1", chat.getIntent().getStringExtra("msgid"));
		final ListView list = (ListView) chat.findViewById(R.id.my_message);
		// The chat adapter is set only once the thread has loaded, so getCount cannot be read
		// before this wait.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null;
			}
		});
		// before is the thread's size before sending, so the new message is expected at index
		// before: with 3 existing items it lands at position 3 and the count becomes 4.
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
		// After a send the input box is expected to be empty again.
		assertEquals("", ((EditText) chat.findViewById(R.id.msg_edt)).getText().toString());
		Database.USER_MAP = null;
	}

	@Test
	public void aboutUsShowsTheMallsText() {
		final AboutOurActivity about = MyTab.tap(MyTab.open(), R.id.mall_myabout_our, AboutOurActivity.class);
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

	@Test
	public void convenienceServicesOpenTheServicesPage() {
		HtmlActivity page = MyTab.tap(MyTab.open(), R.id.mall_mythefood, HtmlActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The shadow's getLastLoadedUrl returns the URL passed to loadUrl, so the check needs no
		// page to be fetched.
		assertEquals("http://service.example/webPage/convenientSerMall/index.html", shadowOf(web).getLastLoadedUrl());
	}
}
