/*
 * Tests the check-order screen reached by "buy now" on home-feed goods, checking totals, pay
 * choices and the address. Orders and gold are read back through OrderTestSupport, which runs the
 * app's own network tasks with the logged-in token, so login must come first. One test places a
 * cash-on-delivery order, then a gold order, and compares the gold balance before and after each.
 * Another checks that gold is refused when the balance is short. The third checks that a picked
 * address survives a return to the screen and a quantity change.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Placing an order on the check-order screen: goods from the home feed, their "buy now". */
@RunWith(RobolectricTestRunner.class)
public class MyCheckOrderActivityTest {

	/** Opens these goods from the home feed, buys them now and waits for the server's order check. */
	private static MyCheckOrderActivity open(String goods) {
		// The helper returns only once the order list has an adapter, which is when the server's
		// order check has come back, so callers can read totals at once.
		GoodsDetailsActivity details = ShopSteps.openFeedGoods(AppLauncher.start(), goods);
		// a first tap may ask for the variant
		final MyCheckOrderActivity activity = MyTab.tap(details, R.id.buy, MyCheckOrderActivity.class);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((ListView) activity.findViewById(R.id.order_ceck_listview)).getAdapter() != null;
			}
		});
		return activity;
	}

	@Test
	public void cashOnDeliveryAndGoldOrdersReachTheServer() {
		OrderTestSupport.login("13800000000");
		float gold = OrderTestSupport.gold();

		MyCheckOrderActivity activity = open("Phone Case");
		final TextView total = (TextView) activity.findViewById(R.id.total_sum_check);
		// One Phone Case totals ￥49.00 as first loaded.
		assertEquals("￥49.00", total.getText().toString());
		ListView goods = (ListView) activity.findViewById(R.id.order_ceck_listview);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.goods_add).performClick();
		// Adding a unit makes the screen re-check the order, so the new total appears later. The
		// expected ￥88.00 is what that re-check returns, not twice ￥49.00.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return total.getText().toString().equals("￥88.00");
			}
		});
		// Cash on delivery (radioGroupButton2) must reach the server as paytype "1" and type "0"
		// and leave the gold balance untouched.
		OrderTestSupport.submit(activity, R.id.radioGroupButton2);
		// orders() lists newest first, so index 0 is the order just placed.
		LinkedHashTreeMap<String, Object> order = OrderTestSupport.orders().get(0);
		assertEquals("1", order.get("paytype"));
		assertEquals("0", order.get("type"));
		assertEquals(88f, Float.parseFloat(order.get("sum").toString()), 0.001f);
		assertEquals(gold, OrderTestSupport.gold(), 0.001f);

		activity = open("Phone Case");
		// A fresh screen for one Phone Case is expected to open with gold already chosen.
		assertTrue(((RadioButton) activity.findViewById(R.id.radioGroupButton3)).isChecked());
		OrderTestSupport.submit(activity, R.id.radioGroupButton3);
		order = OrderTestSupport.orders().get(0);
		assertEquals("5", order.get("paytype"));
		assertEquals("1", order.get("type"));
		// The first order took no gold, so the balance read at the start still holds: one case at
		// 49 paid in gold leaves gold - 49.
		assertEquals(gold - 49, OrderTestSupport.gold(), 0.001f);
	}

	@Test
	public void goldIsRefusedWhenTheBalanceIsShort() {
		OrderTestSupport.login("13800000000");
		MyCheckOrderActivity activity = open("Pear Phone X");
		RadioButton goldButton = (RadioButton) activity.findViewById(R.id.radioGroupButton3);
		// With too little gold for Pear Phone X, the click must not select gold, the first pay
		// option stays checked, and the recharge link is shown.
		goldButton.performClick();
		assertFalse(goldButton.isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.radioGroupButton1)).isChecked());

		View toRecharge = activity.findViewById(R.id.to_recharge);
		assertEquals(View.VISIBLE, toRecharge.getVisibility());
		toRecharge.performClick();
		assertEquals(GotoRechargeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPickedAddressStaysWhenTheQuantityChanges() {
		HomeShopActivity shop = ShopSteps.startAs("13730000071");
		ShopSteps.addAddress("13730000071", "Zhao Liu", "1 Hill Road");
		ShopSteps.addAddress("13730000071", "Qian Qi", "2 River Road"); // the default
		final GoodsDetailsActivity details = ShopSteps.openFeedGoods(shop, "Phone Case");
		// The buy button is clicked inside the wait because it may start nothing until the details
		// data has loaded; peekNextStartedActivity leaves the intent queued for the build below.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				details.findViewById(R.id.buy).performClick();
				return shadowOf(details).peekNextStartedActivity() != null;
			}
		});
		// The screen is built from the captured intent with an ActivityController so the test can
		// drive its lifecycle after the address pick.
		ActivityController<MyCheckOrderActivity> screen = Robolectric.buildActivity(MyCheckOrderActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		MyCheckOrderActivity activity = screen.get();
		final TextView address = (TextView) activity.findViewById(R.id.address);
		// The second address added is the default, so it is shown first once the order check
		// loads.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return address.getText().toString().equals("2 River Road");
			}
		});

		// the other address, picked on the address list
		activity.findViewById(R.id.edit_btn).performClick();
		AddressActivity addresses = ShopSteps.opened(activity, AddressActivity.class);
		ListView rows = ShopSteps.rows(addresses, R.id.adress_listview);
		for (int i = 0; i < ShopSteps.count(rows); i++) {
			View row = ShopSteps.row(rows, i);
			if (ShopSteps.text(row, R.id.address).equals("1 Hill Road")) {
				row.findViewById(R.id.item_layout).performClick();
			}
		}
		// The pick happens on the address screen; running pause, stop, restart, start and resume
		// takes the check-order screen through a return to the front, where the chosen address is
		// expected to appear.
		screen.pause().stop().restart().start().resume();
		assertEquals("1 Hill Road", address.getText().toString());

		// one more: the order is checked again, for the picked address
		final TextView total = (TextView) activity.findViewById(R.id.total_sum_check);
		ListView goods = (ListView) activity.findViewById(R.id.order_ceck_listview);
		// Adding a unit triggers a new order check; the assertion after the wait shows that its
		// reply keeps the picked address instead of restoring the default.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.goods_add).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return total.getText().toString().equals("￥88.00");
			}
		});
		assertEquals("1 Hill Road", address.getText().toString());
	}
}
