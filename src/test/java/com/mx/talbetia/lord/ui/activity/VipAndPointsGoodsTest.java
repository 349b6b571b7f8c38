package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.Steps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.GetUserQMJFTask;
import com.mx.talbetia.lord.ui.activity.integrations.IntegrationProductListActivity;
import com.mx.talbetia.lord.ui.activity.integrations.IntegrationSearchProductListActivity;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My tab: the VIP badge leads to VIP goods, the points total to points goods; goods found by search are bought to an order. */
@RunWith(RobolectricTestRunner.class)
public class VipAndPointsGoodsTest {

	/** From the goods list, searches this word with the list's search screen and returns that screen. */
	private static <T extends Activity> T search(Activity list, Class<T> screen, String word) {
		rows((ListView) list.findViewById(R.id.product_listview), 1);
		list.findViewById(R.id.searchImageView).performClick();
		T found = next(list, screen);
		((EditText) found.findViewById(R.id.search_edit)).setText(word);
		found.findViewById(R.id.search_btn).performClick();
		return found;
	}

	/** Taps the first goods found, buys it now and submits the order cash on delivery; returns the order. */
	private static LinkedHashTreeMap<String, Object> buy(Activity list, String from) {
		ListView goods = (ListView) list.findViewById(R.id.product_listview);
		rows(goods, 1);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.product_list_item_child).performClick();
		final GoodsDetailsActivity details = ShopSteps.loaded(next(list, GoodsDetailsActivity.class));
		assertEquals(from, details.getIntent().getStringExtra("from"));
		// "buy now" goes on (a first tap may ask for the variant)
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				details.findViewById(R.id.buy).performClick();
				return org.robolectric.Shadows.shadowOf(details).peekNextStartedActivity() != null;
			}
		});
		final MyCheckOrderActivity order = next(details, MyCheckOrderActivity.class);
		assertEquals(from + "_GoodsDetails", order.getIntent().getStringExtra("from"));
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((ListView) order.findViewById(R.id.order_ceck_listview)).getAdapter() != null;
			}
		});
		OrderTestSupport.submit(order, R.id.radioGroupButton2);
		return OrderTestSupport.orders().get(0);
	}

	/** The user's points, as the server's QMJF gives them now. */
	private static float points() {
		GetUserQMJFTask task = new GetUserQMJFTask("", RuntimeEnvironment.getApplication(), json("QMJF", "cid", Database.USER_MAP.get("cid")));
		MallTestSupport.run(task);
		return Float.parseFloat(task.user_qmjf.get("qmjifen").toString());
	}

	@Test
	public void vipGoodsAndPointsGoodsToAnOrder() {
		logIn();
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.myCenter_title).performClick();
		final View vip = shop.findViewById(R.id.mall_mycenter_vip_image);
		final View points = shop.findViewById(R.id.my_qmjf);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return vip.getVisibility() == View.VISIBLE && points.getVisibility() == View.VISIBLE;
			}
		});

		vip.performClick();
		LinkedHashTreeMap<String, Object> vipOrder = buy(search(next(shop, VIPProductListActivity.class),
				VIPSearchProductListActivity.class, "phone"), "vip");
		assertEquals("[{name=Pear Phone X, picture=http://img.mall.example/goods/1a.png}]", vipOrder.get("goods").toString());
		assertEquals("2699", vipOrder.get("sum")); // the VIP price

		float before = points();
		points.performClick();
		LinkedHashTreeMap<String, Object> pointsOrder = buy(search(next(shop, IntegrationProductListActivity.class),
				IntegrationSearchProductListActivity.class, "buds"), "integration");
		assertEquals("[{name=Pear Buds, picture=http://img.mall.example/goods/2a.png}]", pointsOrder.get("goods").toString());
		assertEquals(before - 100, points(), 0.001f); // Pear Buds take 100 points
		Database.USER_MAP = null;
	}
}
