package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.lord.ui.activity.ShopSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's search box: goods by a word, then shops by a word, then the word in its history. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

	@Test
	public void searchGoodsThenShops() {
		Database.USER_MAP = null;
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.home_shops_search_edit).performClick();
		SearchActivity search = opened(shop, SearchActivity.class);

		((EditText) search.findViewById(R.id.search_edit)).setText("Pear");
		search.findViewById(R.id.search_btn).performClick();
		CommonGoodsListActivity goods = opened(search, CommonGoodsListActivity.class);
		ListView list = rows(goods, R.id.common_goods_listview);
		assertEquals(1, count(list));
		assertEquals("Pear Phone X", text(row(list, 0), R.id.product_list_item_name));
		assertEquals("Pear Buds", text(row(list, 0), R.id.product_list_item_name2));
		row(list, 0).findViewById(R.id.product_list_item_child2).performClick();
		assertEquals("2", opened(goods, GoodsDetailsActivity.class).getIntent().getStringExtra("gid"));

		// the same word, searching shops
		((Spinner) search.findViewById(R.id.spinner_type)).setSelection(1);
		search.findViewById(R.id.search_btn).performClick();
		CommonGoodsListActivity shops = opened(search, CommonGoodsListActivity.class);
		list = rows(shops, R.id.common_goods_listview);
		assertEquals(1, count(list));
		assertEquals("Pear Digital", text(row(list, 0), R.id.mall_brand_item_name));
		row(list, 0).findViewById(R.id.mall_brand_item_lay).performClick();
		opened(shops, HomeStoreActivity.class);
		assertEquals("11", Constant.UID);

		// searching again: the search screen lists the word searched before
		shop.findViewById(R.id.home_shops_search_edit).performClick();
		list = rows(opened(shop, SearchActivity.class), R.id.search_listview);
		assertEquals("Pear", text(list.getChildAt(0), R.id.type_name));
	}
}
