package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.lord.ui.activity.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The brand tab's shops, a shop's own page and following the shop; a shop's logo and business hours. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

	@Test
	public void browseTheBrandsToAShopAndFollowIt() {
		HomeShopActivity shop = startAs("13730000011");
		shop.findViewById(R.id.home_middle_column).performClick();
		// the first six shops fill the recommended slots in the list's header
		final ListView list = (ListView) shop.findViewById(R.id.mall_brand_list_shops);
		until(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null
						&& text(list.getAdapter().getView(0, null, list), R.id.brand_recommended_name3).length() != 0;
			}
		});
		View brands = list.getAdapter().getView(0, null, list);
		assertEquals("Pear Digital", text(brands, R.id.brand_recommended_name1));
		assertEquals("Golden Bakery", text(brands, R.id.brand_recommended_name2));
		assertEquals("Leaf Tea House", text(brands, R.id.brand_recommended_name3));
		brands.findViewById(R.id.brand_recommended_lay1).performClick();

		// the shop's page: its name, fans and newest goods
		HomeStoreActivity store = opened(shop, HomeStoreActivity.class);
		final View page = store.getWindow().getDecorView();
		until(new MallTestSupport.Condition() {
			public boolean met() {
				return text(page, R.id.storehome_header_name).equals("Pear Digital");
			}
		});
		ListView goods = rows(store, R.id.storehome_lay_list);
		assertEquals("Phone Case", text(row(goods, 0), R.id.product_list_item_name));
		final int fans = Integer.parseInt(text(page, R.id.storehome_header_fans));
		assertEquals(store.getString(R.string.focus_on), text(page, R.id.storehome_collection));

		// follow it
		store.findViewById(R.id.storehome_collection).performClick();
		until(new MallTestSupport.Condition() {
			public boolean met() {
				return text(page, R.id.storehome_header_fans).equals(String.valueOf(fans + 1));
			}
		});
		assertEquals(store.getString(R.string.already_collected), text(page, R.id.storehome_collection));
		assertEquals("11", collection("2").get(0).get("uid"));
	}

	@Test
	public void aShopShowsItsBusinessHours() {
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.home_middle_column).performClick();
		final ListView list = (ListView) shop.findViewById(R.id.mall_brand_list_shops);
		until(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null
						&& text(list.getAdapter().getView(0, null, list), R.id.brand_recommended_name2).length() != 0;
			}
		});
		list.getAdapter().getView(0, null, list).findViewById(R.id.brand_recommended_lay2).performClick();

		// the shop's introduction page, loaded after the shop's home page has asked for the hours
		HomeStoreActivity store = opened(shop, HomeStoreActivity.class);
		store.findViewById(R.id.store_title3).performClick();
		final View page = store.getWindow().getDecorView();
		until(new MallTestSupport.Condition() {
			public boolean met() {
				return text(page, R.id.store_contactseller_header_name).equals("Golden Bakery");
			}
		});
		// its logo, the stand-in server's 64x64 picture (the stand-in image shown before is 16x16)
		final ImageView logo = (ImageView) store.findViewById(R.id.store_contactseller_header_log);
		until(new MallTestSupport.Condition() {
			public boolean met() {
				return ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
		store.findViewById(R.id.store_business_hours).performClick();
		assertEquals("\t\t07:00\t\t~\t\t22:00\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
