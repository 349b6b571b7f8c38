/*
 * Robolectric tests of the main screen. One covers the launcher cycle and switching to the second
 * mall's feed when the server's union setting is on. One drills from the category tab to a product
 * list. One compares the My tab's points and order counts with the same requests made directly.
 * json wraps a request name and a parameter map in the request/param shape the tasks take. texts
 * and hasRows read rows through the adapter and skip header and footer views.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.GetUserQMJFTask;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.orderTask.GetNumberOfSingleBarTask;
import com.mx.talbetia.lord.ui.view.HorizontalListView;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mallstub.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen from the launcher on: switching malls, the category tab, the My tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * For example, "ULOGIN" with a phone/pwd/mid map becomes
	 * {"request":"ULOGIN","param":{"phone":…,"pwd":…,"mid":…}}, serialized by JsonHelper.
	 */
	private static String json(String request, HashMap<String, String> param) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", request);
		map.put("param", param);
		return JsonHelper.toJson(map);
	}

	/** The texts of these views in each row of a list (header and footer rows left out). */
	private static List<String> texts(ListView list, int... ids) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// With 1 header, 1 footer and an adapter count of 5, rows 1 to 3 are read.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			for (int id : ids) {
				String text = ((TextView) row.findViewById(id)).getText().toString();
				// Empty texts are skipped, so a product row with only one of its two names filled
				// adds one entry.
				if (text.length() != 0) {
					out.add(text);
				}
			}
		}
		return out;
	}

	private static boolean hasRows(ListView list) {
		// True only when the adapter exists and has at least one row besides the header and footer
		// views.
		return list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
	}

	@Test
	public void switchMallsInAMallUnion() {
		MallServer server = MallTestSupport.server();
		// Turns the server's union setting on. finally turns it off and clears the union list and
		// MID, because those statics would otherwise carry into later tests.
		server.setting("union", "1");
		try {
			HomeShopActivity first = AppLauncher.start();
			// the union's malls arrive: the main screen goes back to the launcher, which opens it anew
			Intent back = AppLauncher.nextStarted(first);
			assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
			assertTrue(first.isFinishing());
			// Starts the launcher from its intent, giving the new main screen that shows the
			// union's malls.
			HomeShopActivity shop = AppLauncher.launch(back);

			HorizontalListView malls = (HorizontalListView) shop.findViewById(R.id.mallsHorizontalListView);
			assertEquals(View.VISIBLE, malls.getVisibility());
			List<String> tabs = new ArrayList<String>();
			for (int i = 0; i < malls.getAdapter().getCount(); i++) {
				tabs.add(((TextView) malls.getAdapter().getView(i, null, malls).findViewById(R.id.newsTypeNameTextView))
						.getText().toString());
			}
			assertEquals("[Demo Mall, River Mall]", tabs.toString());

			// Position 1 selects the second mall, which sets Constant.MID to "2" and the current
			// mall name.
			malls.performItemClick(null, 1, 1);
			assertEquals("2", Constant.MID);
			assertEquals("River Mall", Database.CURRENT_MALL_NAME);
			// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
			// this finds the second mall's page.
			Fragment page = shop.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.mallsListViewPager + ":1");
			final ListView feed = (ListView) page.getView().findViewById(R.id.mall_home_listview);
			MallTestSupport.waitFor(new MallTestSupport.Condition() {
				public boolean met() {
					return hasRows(feed);
				}
			});
			assertEquals("[Steel Wok, Rice Cooker]", texts(feed, R.id.new_goods_name).toString());
		} finally {
			server.setting("union", "0");
			Database.MID_UNIONLIST = null;
			Constant.MID = Constant.LOCAL_MID;
		}
	}

	@Test
	public void browseACategoryToItsGoods() {
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.category_title).performClick();

		final ListView types = (ListView) shop.findViewById(R.id.category_listview);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// The category list fills asynchronously. The wait ends at three categories, of
				// which position 1 is "Food".
				return types.getAdapter().getCount() == 3;
			}
		});
		assertEquals("Food", types.getAdapter().getItem(1));
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);

		final ListView detail = (ListView) shop.findViewById(R.id.category_detail_listview);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Waits for rows that include "Tea", so the assertion below sees Food's full
				// secondary list.
				return hasRows(detail) && texts(detail, R.id.category_secondary_title).contains("Tea");
			}
		});
		assertEquals("[Snacks, Tea]", texts(detail, R.id.category_secondary_title).toString());
		// The first row after the headers is "Snacks", and tapping its title opens that category's
		// products.
		View snacks = detail.getAdapter().getView(detail.getHeaderViewsCount(), null, detail);
		snacks.findViewById(R.id.category_secondary_title).performClick();

		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), intent.getComponent().getClassName());
		ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
		final ListView list = (ListView) products.findViewById(R.id.product_listview);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return hasRows(list);
			}
		});
		List<String> names = texts(list, R.id.product_list_item_name, R.id.product_list_item_name2);
		// The two names may sit in either column of a row, so only their count and presence are
		// checked.
		assertEquals(2, names.size());
		assertTrue(names.contains("Butter Croissant (6)"));
		assertTrue(names.contains("Chocolate Cookies"));
	}

	@Test
	public void myTabShowsTheLoggedInUsersPointsAndOrderCounts() {
		HomeShopActivity shop = AppLauncher.start();
		HashMap<String, String> param = new HashMap<String, String>();
		// 13800000001: no other test gives this user mall orders, so the counts cannot change meanwhile
		param.put("phone", "13800000001");
		param.put("pwd", EncodeUtils.MD5("123456"));
		param.put("mid", Constant.MID);
		// Logs in after the main screen has started, so the My tab must pick up the user when it
		// opens.
		assertTrue(MallTestSupport.run(new LoginTask(null, RuntimeEnvironment.getApplication(), json("ULOGIN", param))));

		shop.findViewById(R.id.myCenter_title).performClick();
		final TextView points = (TextView) shop.findViewById(R.id.my_qmjf);
		final TextView shipped = (TextView) shop.findViewById(R.id.mycenter_state_nogoods_num);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Waits until the points view is visible and both it and the shipped count have
				// text.
				return points.getVisibility() == View.VISIBLE && points.getText().length() != 0
						&& shipped.getText().length() != 0;
			}
		});

		// what the server says now
		HashMap<String, String> user = new HashMap<String, String>();
		user.put("cid", Database.USER_MAP.get("cid"));
		// Makes the same points and order-count requests directly. The screen's texts must then
		// match: the points are prefixed with the integral_sum string, and the counts come from
		// "road" and "unpay".
		GetUserQMJFTask qmjf = new GetUserQMJFTask("", shop, json("QMJF", user));
		assertTrue(MallTestSupport.run(qmjf));
		HashMap<String, String> token = new HashMap<String, String>();
		token.put("mid", Constant.MID);
		token.put("token", Database.USER_MAP.get("token"));
		GetNumberOfSingleBarTask counts = new GetNumberOfSingleBarTask("", shop, json("ORDERSTATUS", token));
		assertTrue(MallTestSupport.run(counts));

		assertEquals(shop.getString(R.string.integral_sum) + qmjf.user_qmjf.get("qmjifen"), points.getText().toString());
		assertEquals(counts.numSingleBar.get("road").toString(), shipped.getText().toString());
		assertEquals(counts.numSingleBar.get("unpay").toString(),
				((TextView) shop.findViewById(R.id.mycenter_state_nopay_num)).getText().toString());
		// Clears the logged-in user so later tests start without one.
		Database.USER_MAP = null;
	}
}
