/*
 * Places two cash-on-delivery orders for a fresh user, then works on each from My orders. It
 * cancels the older, unshipped order. For the order shipped at once, it opens the tracking popup
 * and confirms receipt. The server's shipdelay_s setting is "0" only for the second purchase and
 * is put back to "30" in a finally block, so a failure there does not leave instant shipping for
 * other tests. Server state is read through orders(), newest first, so index 1 is the first order
 * bought and index 0 the second.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.lord.ui.activity.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.ui.dialog.PopupWindowOrderTracking;
import com.mx.obdevel.R;

import mallstub.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My orders: the list and an order's detail; cancelling one, tracking and receiving another. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

	/** "Buy now" on these goods from the feed, paying cash on delivery. */
	static void buyCashOnDelivery(HomeShopActivity shop, String goods) {
		GoodsDetailsActivity details = openFeedGoods(shop, goods);
		details.findViewById(R.id.buy).performClick();
		final MyCheckOrderActivity check = opened(details, MyCheckOrderActivity.class);
		// Waits until the address is filled, which shows the order check has loaded, before
		// choosing the pay way and submitting.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(check.getWindow().getDecorView(), R.id.address).length() != 0;
			}
		});
		((RadioButton) check.findViewById(R.id.radioGroupButton2)).setChecked(true);
		check.findViewById(R.id.submit_order).performClick();
		inDialog(R.id.negativeButton);
		// The check screen finishing is taken as the sign that the order went through, so the next
		// purchase starts from a settled state.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return check.isFinishing();
			}
		});
	}

	/** My tab, "my orders", then order i of the list opened, until it offers this button. */
	static MyOrderDetailActivity openOrder(HomeShopActivity shop, int i, final int button) {
		shop.findViewById(R.id.myCenter_title).performClick();
		shop.findViewById(R.id.mall_myorder).performClick();
		MyOrderActivity list = opened(shop, MyOrderActivity.class);
		ListView orders = rows(list, R.id.my_order_listview);
		// Exactly the two orders this test placed must be listed; any other order would shift the
		// indexes callers pass.
		assertEquals(2, count(orders));
		// Rows are newest first, so i of 1 opens the older order.
		shadowOf(orders).performItemClick(i);
		final MyOrderDetailActivity detail = opened(list, MyOrderDetailActivity.class);
		// The detail screen shows its actions only after the order's status loads, so waiting for
		// the given button also checks that the order is in the state that offers it.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return detail.findViewById(button).getVisibility() == View.VISIBLE;
			}
		});
		return detail;
	}

	/**
	 * Taps an action on the order detail, confirms its dialog and waits for the screen to close;
	 * cancel and receipt both finish this way.
	 */
	static void confirmIn(final MyOrderDetailActivity detail, int button) {
		detail.findViewById(button).performClick();
		inDialog(R.id.negativeButton);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return detail.isFinishing();
			}
		});
	}

	@Test
	public void cancelAnOrderTrackAnotherAndConfirmItsReceipt() {
		MallServer server = MallTestSupport.server();
		HomeShopActivity shop = startAs("13730000031");
		addAddress("13730000031", "Zhao Liu", "3 Hill Road");
		buyCashOnDelivery(shop, "Pear Buds"); // waits to be shipped
		server.setting("shipdelay_s", "0");
		try {
			buyCashOnDelivery(shop, "Clay Teapot"); // shipped at once
		} finally {
			server.setting("shipdelay_s", "30");
		}

		// the older order, not shipped yet: cancel it
		MyOrderDetailActivity waiting = openOrder(shop, 1, R.id.cancel_order);
		confirmIn(waiting, R.id.cancel_order);
		assertEquals(waiting.getString(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
		// orders().get(1) is the older order; "0" is the mstatus the server reports after the
		// cancel.
		assertEquals("0", orders().get(1).get("mstatus"));

		// the shipped one: its tracking, then its receipt
		MyOrderDetailActivity shipped = openOrder(shop, 0, R.id.confirm_receipt);
		// A final copy lets the anonymous Condition below use the shipped order's screen.
		final MyOrderDetailActivity detail = shipped;
		MallTestSupport.waitFor(new MallTestSupport.Condition() { // the button opens tracking once the order's id has come back
			public boolean met() {
				detail.findViewById(R.id.right_order_tracking).performClick();
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PopupWindowOrderTracking;
			}
		});
		final PopupWindow tracking = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Tracking entries fill the popup after it opens; exactly two are expected, with the
		// latest first.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((ViewGroup) tracking.getContentView().findViewById(R.id.logistics_lay)).getChildCount() == 2;
			}
		});
		View latest = ((ViewGroup) tracking.getContentView().findViewById(R.id.logistics_lay)).getChildAt(0);
		assertTrue(text(latest, R.id.the_content).startsWith("Parcel collected by "));
		assertTrue(text(tracking.getContentView(), R.id.wayto_express).endsWith("Express"));
		tracking.dismiss();
		confirmIn(shipped, R.id.confirm_receipt);
		// Index 0 is the shipped order, and "3" is the mstatus expected once its receipt is
		// confirmed.
		assertEquals("3", orders().get(0).get("mstatus"));
	}
}
