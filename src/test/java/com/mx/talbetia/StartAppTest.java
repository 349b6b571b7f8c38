package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.lord.ui.activity.HomeShopActivity;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from the launcher and prints what its first screen shows: the README's command
 * (mvn -q -B test -Dtest=StartAppTest). The test: the app starts and shows the mall's home feed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	/** The goods names the feed's rows show, in order. */
	static List<String> feedNames(ListView feed) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = feed.getAdapter();
		// Starts after the header rows because the adapter's positions count the headers.
		for (int i = feed.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, whatever is laid out on
			// screen.
			View row = adapter.getView(i, null, feed);
			names.add(((TextView) row.findViewById(R.id.new_goods_name)).getText().toString());
		}
		return names;
	}

	private static String text(HomeShopActivity shop, int id) {
		return ((TextView) shop.findViewById(id)).getText().toString();
	}

	@Test
	public void appStartsAndShowsTheMallsHomeFeed() {
		HomeShopActivity shop = AppLauncher.start();

		// The five tab titles, joined with " | ", only for the printout.
		String tabs = text(shop, R.id.home_page_title) + " | " + text(shop, R.id.category_title) + " | "
				+ text(shop, R.id.home_middle_column) + " | " + text(shop, R.id.shopping_cart_title) + " | "
				+ text(shop, R.id.myCenter_title);
		List<String> feed = feedNames((ListView) shop.findViewById(R.id.mall_home_listview));
		System.out.println("Main screen tabs: " + tabs);
		System.out.println("Home feed, newest goods:");
		for (String name : feed) {
			System.out.println("  " + name);
		}

		// the feed shows the mall's newest goods first, one page of them
		assertEquals("Clay Teapot", feed.get(0));
		assertEquals(6, feed.size());
		assertTrue(feed.contains("Pear Phone X"));
	}
}
