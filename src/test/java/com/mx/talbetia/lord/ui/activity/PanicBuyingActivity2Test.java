/*
 * Logs in a user with gold, opens the one-yuan draw tab through MyTab.drawTab and then its 5-yuan
 * area. It buys two shares of the first listed draw and pays with gold. The order screen is built
 * by Robolectric from the intent the list started, and the balance read through OrderTestSupport
 * must fall by exactly the ￥10 total.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Buying shares of a one-yuan draw from the draw tab: the 5-yuan area lists the draws, a tap opens the order screen, gold pays. */
@RunWith(RobolectricTestRunner.class)
public class PanicBuyingActivity2Test {

	@Test
	public void sharesBoughtWithGold() {
		OrderTestSupport.login("13800000000");
		float gold = OrderTestSupport.gold();

		PanicBuyingActivity2 list = MyTab.tap(MyTab.drawTab(), R.id.five_yuan, PanicBuyingActivity2.class);
		// The 5-yuan entry tells the list which area to load through its "type" extra.
		assertEquals("5", list.getIntent().getStringExtra("type"));
		final ListView goods = (ListView) list.findViewById(R.id.goods_list);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return goods.getAdapter() != null;
			}
		});
		View row = goods.getAdapter().getView(0, null, goods);
		row.findViewById(R.id.rightoff_involved_in).performClick();
		// The intent is taken off the queue so it can be passed to the build below.
		Intent order = shadowOf(list).getNextStartedActivity();
		assertEquals("PBCOrder", order.getStringExtra("from"));

		// setup() runs the screen's lifecycle through resume, so it starts loading as if opened
		// normally.
		final MyPBCheckOrderActivity activity = Robolectric.buildActivity(MyPBCheckOrderActivity.class, order).setup().get();
		final TextView count = (TextView) activity.findViewById(R.id.goods_num);
		// The quantity shows "1" once the order data has loaded; adding before that could race the
		// load.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return count.getText().toString().equals("1");
			}
		});
		activity.findViewById(R.id.goods_add).performClick();
		// After one add, two shares in the 5-yuan area give the ￥10 total, with no wait for the
		// server here.
		assertEquals("￥10", ((TextView) activity.findViewById(R.id.total_sum_check)).getText().toString());
		activity.findViewById(R.id.radioGroupButton2).performClick();
		activity.findViewById(R.id.submit_order).performClick();
		ShopSteps.inDialog(R.id.negativeButton);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return activity.isFinishing();
			}
		});
		assertEquals(activity.getString(R.string.order_submitted_successfully), ShadowToast.getTextOfLatestToast());
		// Two shares paid in gold lower the balance from the start by 10.
		assertEquals(gold - 10, OrderTestSupport.gold(), 0.001f);
	}
}
