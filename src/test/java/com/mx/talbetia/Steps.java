package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.network.task.LoginTask;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A user's steps through the screens: log in, wait for a list, tap in a row, follow to the started screen. */
public final class Steps {

	/** {"request":name,"param":{mid, kv...}} as the app builds it. */
	public static String json(String name, Object... kv) {
		// The mid is read when the request is built, so a request built after a mall change
		// carries the new mid.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mid", Constant.MID);
		// kv holds name/value pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
		// name that is not a String throws ClassCastException.
		for (int i = 0; i < kv.length; i += 2) param.put((String) kv[i], kv[i + 1]);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", name);
		map.put("param", param);
		// HashMap order is unspecified, so the keys' order in the JSON is not fixed.
		return JsonHelper.toJson(map);
	}

	/** Logs the seed user in (Database.USER_MAP). */
	public static void logIn() {
		logIn("13800000000");
	}

	/** Logs this seed user in (password 123456). */
	public static void logIn(String phone) {
		// The password goes out as its MD5, as the login screen sends it; the empty "code" means
		// no SMS code.
		LoginTask task = new LoginTask(null, RuntimeEnvironment.getApplication(),
				json("ULOGIN", "phone", phone, "pwd", EncodeUtils.MD5("123456"), "code", ""));
		assertTrue(MallTestSupport.run(task));
	}

	/** Waits until the list shows at least n rows besides headers and footers, then returns its adapter. */
	public static ListAdapter rows(final ListView list, final int n) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Rows besides headers and footers; e.g. count 5 with 1 header and 1 footer is 3
				// rows.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
			}
		});
		return list.getAdapter();
	}

	/** Taps the view id in the row at position of the list (headers counted). */
	public static void tap(ListView list, int position, int id) {
		// getView with a null convertView builds a new row rather than the one on screen; the
		// click still runs that row's listeners.
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(id).performClick();
	}

	/** The screen that from started last, checked to be c, brought up. */
	public static <T extends Activity> T next(Activity from, Class<T> c) {
		// This does not wait, and it consumes the intent. If nothing has been started yet, intent
		// is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
