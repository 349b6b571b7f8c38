/*
 * Drives the app from its launched home screen through the mall's event list and one event's page
 * to the start of a goods-details screen, all inside Robolectric. Each screen is reached with
 * Steps.next from the screen before it, so the steps must run in this order. Text that the event
 * page loads after it starts is polled with MallTestSupport.waitFor before it is asserted.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the home feed's "mall events": the mall's events, one event's page and its goods. */
@RunWith(RobolectricTestRunner.class)
public class MallEventScreensTest {

	@Test
	public void browseTheMallsEventsToTheirGoods() {
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.quick_event).performClick();
		MallEventListActivity events = next(shop, MallEventListActivity.class);
		ListView list = (ListView) events.findViewById(R.id.list_mall_event);
		rows(list, 2);
		// getView(0, null, list) builds a fresh row from the adapter instead of reading a laid-out
		// child, so the check does not depend on Robolectric having laid out the list.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Spring Digital Week", ((TextView) first.findViewById(R.id.event_title)).getText().toString().trim());
		first.findViewById(R.id.onclick).performClick();

		final MallEventActivity event = next(events, MallEventActivity.class);
		assertEquals("homeShop", event.getIntent().getStringExtra("from"));
		final TextView content = (TextView) event.findViewById(R.id.event_content);
		// The event content arrives after the screen starts, so the test polls until the TextView
		// is non-empty; asserting at once could compare against an empty string.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return content.getText().length() != 0;
			}
		});
		assertEquals("Phones, tablets and headsets at event prices all week.", content.getText().toString());
		assertEquals("Spring Digital Week", ((TextView) event.findViewById(R.id.event_title)).getText().toString());

		// its three goods, two to a row; a tap opens the goods
		ListView goods = (ListView) event.findViewById(R.id.list_event_goods);
		rows(goods, 2);
		// The ListView's adapter counts header views too, so position getHeaderViewsCount() is the
		// first real row, which holds the first goods.
		View row = goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods);
		assertEquals("Pear Phone X", ((TextView) row.findViewById(R.id.product_list_item_name)).getText().toString());
		row.findViewById(R.id.product_list_item_child).performClick();
		// getNextStartedActivity takes the pending intent off the queue, so the tap is checked
		// without creating the details screen.
		Intent details = shadowOf(event).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("gid"));
	}
}
