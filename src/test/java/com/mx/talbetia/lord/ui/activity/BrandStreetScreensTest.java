/*
 * Follows the brand path from the home feed with Steps.next, which checks each started intent's
 * class and builds that screen. Text the server fills in is waited for before it is asserted. The
 * store's brand picture and event picture only act once the store has loaded, so those taps are
 * retried inside the wait conditions.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.Steps.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the home feed's "brand": the brand street's shops, a brand's store, its brand story and its event. */
@RunWith(RobolectricTestRunner.class)
public class BrandStreetScreensTest {

	@Test
	public void brandStreetToABrandsStoreAndItsStory() {
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.quick_brand).performClick();
		BrandStreetActivity street = next(shop, BrandStreetActivity.class);
		final TextView first = (TextView) street.findViewById(R.id.brand_recommended_name1);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return first.getText().length() != 0;
			}
		});
		// The first recommended brand slot shows "Pear Digital" from the server's brand street
		// answer.
		assertEquals("Pear Digital", first.getText().toString());

		street.findViewById(R.id.brand_recommended_lay1).performClick();
		final HomeStoreActivity store = next(street, HomeStoreActivity.class);
		// Opening the brand's store leaves Constant.UID set to "11", the static store id the later
		// store requests go by.
		assertEquals("11", Constant.UID);
		assertEquals("Pear Digital", store.getIntent().getStringExtra("store_name"));

		// the store's brand picture tells the brand's story, once the store has loaded
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			// The tap is repeated on every poll because it starts nothing until the store has
			// loaded. peekNextStartedActivity does not take the intent off the queue, so next can
			// still read it.
			public boolean met() {
				store.findViewById(R.id.storehome_header_imag).performClick();
				return org.robolectric.Shadows.shadowOf(store).peekNextStartedActivity() != null;
			}
		});
		BrandActivity brand = next(store, BrandActivity.class);
		assertEquals("Pear Digital", ((TextView) brand.findViewById(R.id.service_title)).getText().toString());
		assertEquals("Phones, earphones and accessories.", ((TextView) brand.findViewById(R.id.service_info)).getText().toString());

		// the store's event picture opens the event, asked of the store's server
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			// Same retry pattern for the event picture; the event screen is told it came from
			// "homeStore" and then loads its title from the server.
			public boolean met() {
				store.findViewById(R.id.event_pic).performClick();
				return org.robolectric.Shadows.shadowOf(store).peekNextStartedActivity() != null;
			}
		});
		MallEventActivity event = next(store, MallEventActivity.class);
		assertEquals("homeStore", event.getIntent().getStringExtra("from"));
		final TextView title = (TextView) event.findViewById(R.id.event_title);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return title.getText().length() != 0;
			}
		});
		assertEquals("Spring Digital Week", title.getText().toString());
	}
}
