/*
 * Logs the seed user in, opens the flash sale from the home feed and snaps up the goods in row 1.
 * It then submits cash on delivery through OrderTestSupport and checks the placed order's goods
 * and sum.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.Steps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Database;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the home feed's "flash sale": snap up discounted goods while their time runs, to an order. */
@RunWith(RobolectricTestRunner.class)
public class FlashSaleTest {

	@Test
	public void snapUpGoodsToAnOrder() {
		logIn();
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.quick_snapup).performClick();
		StartSnapUpActivity sale = next(shop, StartSnapUpActivity.class);
		ListView list = (ListView) sale.findViewById(R.id.list_start_snapup_lay);
		// Waits for at least three rows besides headers. getView(1, …) counts any header, so it is
		// the list's second view.
		rows(list, 3);
		View cases = list.getAdapter().getView(1, null, list);
		assertEquals("Phone Case", ((TextView) cases.findViewById(R.id.start_snapup_item_describe)).getText().toString());
		cases.findViewById(R.id.start_Snapped).performClick();

		final MyCheckOrderActivity order = next(sale, MyCheckOrderActivity.class);
		assertEquals("StartSnapUp", order.getIntent().getStringExtra("from"));
		// The order list must have an adapter before submitting, or the order could go out before
		// its goods have loaded.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((ListView) order.findViewById(R.id.order_ceck_listview)).getAdapter() != null;
			}
		});
		OrderTestSupport.submit(order, R.id.radioGroupButton2);
		LinkedHashTreeMap<String, Object> placed = OrderTestSupport.orders().get(0);
		assertEquals("[{name=Phone Case, picture=http://img.mall.example/goods/3a.png}]", placed.get("goods").toString());
		assertEquals("49", placed.get("sum")); // the sale price 39 and 10 delivery
		// Clears the static session so a later test does not start logged in.
		Database.USER_MAP = null;
	}
}
