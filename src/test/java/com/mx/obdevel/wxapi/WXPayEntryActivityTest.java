/*
 * Robolectric tests that drive a purchase through the app's real screens against the test mall
 * server and check WeChat Pay's result screen. payWithWeChat runs the shared path, from adding an
 * address to submitting with the WeChat option, and returns the result activity. One test leaves
 * the test WeChat answer unset and expects a cancelled, still unpaid order. The other switches the
 * answer to paid and checks My orders. Each test uses its own phone number.
 */
package com.mx.obdevel.wxapi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.activity.HomeShopActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.activity.MyOrderActivity;
import com.mx.talbetia.lord.ui.activity.ShopSteps;
import com.mx.obdevel.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying an order with WeChat: WeChat's answer on the app's result screen, and the order in My orders. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	/** A new user buys Pear Buds from the feed and pays with WeChat; the result screen it comes to. */
	private static WXPayEntryActivity payWithWeChat(HomeShopActivity shop, String phone) {
		ShopSteps.addAddress(phone, "Sun Qi", "12 Lake Road");
		GoodsDetailsActivity details = ShopSteps.openFeedGoods(shop, "Pear Buds");
		details.findViewById(R.id.buy).performClick();
		final MyCheckOrderActivity check = ShopSteps.opened(details, MyCheckOrderActivity.class);
		// The check screen fills in the address asynchronously, so the test waits until the field
		// shows text before choosing WeChat and submitting.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((TextView) check.findViewById(R.id.address)).getText().length() != 0;
			}
		});
		((RadioButton) check.findViewById(R.id.radioGroupButton1)).setChecked(true); // WeChat
		check.findViewById(R.id.submit_order).performClick();
		// Answers the dialog that follows submit with its negative button, which leads on to
		// payment.
		ShopSteps.inDialog(R.id.negativeButton);

		// the order is made, WeChat opens and hands back its answer to the result screen
		return ShopSteps.opened(check, WXPayEntryActivity.class);
	}

	@Test
	public void weChatPayLeftUnpaidShowsCancelledAndTheOrderStaysUnpaid() {
		WXPayEntryActivity result = payWithWeChat(ShopSteps.startAs("13730000041"), "13730000041");
		LinkedHashTreeMap<String, Object> order = ShopSteps.orders().get(0);
		assertEquals(result.getString(R.string.pay_cancel), text(result, R.id.payStatusTextView));
		assertEquals(result.getString(R.string.pay_cancel2), text(result, R.id.payCurrentStatusTextView));
		// The result screen must name the same order code that the stored order carries.
		assertEquals(order.get("order_code"), text(result, R.id.payOrderNumTextView));
		assertEquals("Pear Buds", text(result, R.id.payGoodsNameTextView));
		assertEquals(View.VISIBLE, result.findViewById(R.id.payAgainTextView).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.tv_order_review).getVisibility());
		assertEquals("0", order.get("type")); // unpaid
	}

	@Test
	public void weChatPayPaidShowsTheOrderPaidInMyOrders() {
		// Makes the test WeChat answer paid for this test only. The finally block resets it, so
		// the other test, which relies on the unset answer, does not depend on run order.
		WXAPIFactory.answerPaidForTests(true);
		try {
			HomeShopActivity shop = ShopSteps.startAs("13730000042");
			WXPayEntryActivity result = payWithWeChat(shop, "13730000042");
			assertEquals(result.getString(R.string.pay_success), text(result, R.id.payStatusTextView));
			// Goes through the shop screen's My center tab to the orders list, to see the status
			// the app now shows for the paid order.
			shop.findViewById(R.id.myCenter_title).performClick();
			shop.findViewById(R.id.mall_myorder).performClick();
			ListView orders = ShopSteps.rows(ShopSteps.opened(shop, MyOrderActivity.class), R.id.my_order_listview);
			// The new paid order is expected in the first row with the send_the_goods status.
			assertEquals(result.getString(R.string.send_the_goods), ShopSteps.text(ShopSteps.row(orders, 0), R.id.order_status));
		} finally {
			WXAPIFactory.answerPaidForTests(false);
		}
	}

	private static String text(WXPayEntryActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
