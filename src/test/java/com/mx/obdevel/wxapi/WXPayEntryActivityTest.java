package com.mx.obdevel.wxapi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.ui.activity.GoodsDetailsActivity;
import com.mx.talbetia.lord.ui.activity.HomeShopActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.activity.ShopSteps;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying an order with WeChat, which the user leaves unpaid: WeChat's answer on the app's result screen. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	@Test
	public void weChatPayLeftUnpaidShowsCancelledAndTheOrderStaysUnpaid() {
		HomeShopActivity shop = ShopSteps.startAs("13730000041");
		ShopSteps.addAddress("13730000041", "Sun Qi", "12 Lake Road");
		GoodsDetailsActivity details = ShopSteps.openFeedGoods(shop, "Pear Buds");
		details.findViewById(R.id.buy).performClick();
		final MyCheckOrderActivity check = ShopSteps.opened(details, MyCheckOrderActivity.class);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((TextView) check.findViewById(R.id.address)).getText().length() != 0;
			}
		});
		((RadioButton) check.findViewById(R.id.radioGroupButton1)).setChecked(true); // WeChat
		check.findViewById(R.id.submit_order).performClick();
		ShopSteps.inDialog(R.id.negativeButton);

		// the order is made, WeChat opens and hands back its answer to the result screen
		WXPayEntryActivity result = ShopSteps.opened(check, WXPayEntryActivity.class);
		LinkedHashTreeMap<String, Object> order = ShopSteps.orders().get(0);
		assertEquals(result.getString(R.string.pay_cancel), text(result, R.id.payStatusTextView));
		assertEquals(result.getString(R.string.pay_cancel2), text(result, R.id.payCurrentStatusTextView));
		assertEquals(order.get("order_code"), text(result, R.id.payOrderNumTextView));
		assertEquals("Pear Buds", text(result, R.id.payGoodsNameTextView));
		assertEquals(View.VISIBLE, result.findViewById(R.id.payAgainTextView).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.tv_order_review).getVisibility());
		assertEquals("0", order.get("type")); // unpaid
	}

	private static String text(WXPayEntryActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
