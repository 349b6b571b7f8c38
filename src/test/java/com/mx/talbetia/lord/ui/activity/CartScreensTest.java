/*
 * Tests the cart through ShopSteps helpers: startAs starts the app for a phone, and openFeedGoods,
 * opened, inDialog, rows, row, text, addAddress and orders come from there too. What the cart
 * screen shows is compared with what the server keeps by reopened, a fresh ShoppingCartActivity
 * that loads the cart again. Each change waits until the screen shows the new value before the
 * server's copy is checked.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.lord.ui.activity.ShopSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shopping cart: goods put in from their details, quantities changed, deleted; checking out to an order. */
@RunWith(RobolectricTestRunner.class)
public class CartScreensTest {

	/** From the feed: the goods' details, "add to cart", then "go to the cart" in the dialog. */
	static ShoppingCartActivity addToCart(HomeShopActivity shop, String goods) {
		// Opens the goods from the feed, taps add to cart, and waits for the dialog to be showing
		// before choosing its negative button, "go to the cart"; opened then checks that the cart
		// screen started.
		GoodsDetailsActivity details = openFeedGoods(shop, goods);
		details.findViewById(R.id.addto_cart).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		inDialog(R.id.negativeButton);
		return opened(details, ShoppingCartActivity.class);
	}

	/** The cart's first shop row, once the cart has loaded (a new SHOPPINGCAR answer). */
	static View firstShop(ShoppingCartActivity cart) {
		// rows waits for the cart list to load, and the first shop row holds that shop's goods.
		ListView shops = rows(cart, R.id.mall_shopcar_listview);
		return row(shops, 0);
	}

	static View firstGoods(View shopRow) {
		// Goods rows are the children of a shop row's item_layout, so child 0 is the first goods
		// item of that shop.
		return ((ViewGroup) shopRow.findViewById(R.id.item_layout)).getChildAt(0);
	}

	/** The cart as the server keeps it now: the screen opened anew. */
	static ShoppingCartActivity reopened() {
		// Built with no intent, so it shows only what a fresh load from the server returns.
		return Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
	}

	@Test
	public void addToTheCartChangeTheQuantityAndDelete() {
		HomeShopActivity shop = startAs("13730000021");
		final ShoppingCartActivity cart = addToCart(shop, "Pear Buds");
		View store = firstShop(cart);
		assertEquals("Pear Digital", text(store, R.id.store_name));
		assertEquals("Pear Buds", text(firstGoods(store), R.id.name));
		assertEquals("1", text(firstGoods(store), R.id.numb));
		// One "Pear Buds" at 399 makes the shop's sum ￥399.00; after the add, 2 × 399 gives
		// ￥798.00.
		assertEquals("￥399.00", text(store, R.id.sum_price));

		// one more, then the server's cart holds two
		firstGoods(store).findViewById(R.id.add).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(firstGoods(firstShop(cart)), R.id.numb).equals("2");
			}
		});
		assertEquals("￥798.00", text(firstShop(cart), R.id.sum_price));
		// The reopened screen reading "2" shows the add reached the server, not just the screen.
		assertEquals("2", text(firstGoods(firstShop(reopened())), R.id.numb));

		// one less
		firstGoods(firstShop(cart)).findViewById(R.id.decrease).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(firstGoods(firstShop(cart)), R.id.numb).equals("1");
			}
		});
		assertEquals("1", text(firstGoods(firstShop(reopened())), R.id.numb));

		// edit, delete: the cart is empty, here and on the server
		cart.findViewById(R.id.editor_btn).performClick();
		// The delete buttons only matter after editor_btn has switched the cart into edit mode; an
		// empty cart shows mall_shopcar_noshoping.
		firstGoods(firstShop(cart)).findViewById(R.id.delete_btn).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return cart.findViewById(R.id.mall_shopcar_noshoping).getVisibility() == View.VISIBLE;
			}
		});
		final ShoppingCartActivity again = reopened();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return again.findViewById(R.id.mall_shopcar_noshoping).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void checkOutFromTheCartToAnOrder() {
		HomeShopActivity shop = startAs("13730000022");
		// The address is added before checkout so the order screen can fill it from the server;
		// the wait below depends on it.
		addAddress("13730000022", "Wang Wu", "9 Bridge Street");
		ShoppingCartActivity cart = addToCart(shop, "Clay Teapot");
		firstShop(cart).findViewById(R.id.to_buy).performClick();

		final MyCheckOrderActivity check = opened(cart, MyCheckOrderActivity.class);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(check.getWindow().getDecorView(), R.id.address).equals("9 Bridge Street");
			}
		});
		((RadioButton) check.findViewById(R.id.radioGroupButton2)).setChecked(true); // cash on delivery
		check.findViewById(R.id.submit_order).performClick();
		// Submitting raises a confirm dialog whose negative button goes on; the screen finishes
		// with the order_submitted_successfully toast.
		inDialog(R.id.negativeButton);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return check.isFinishing();
			}
		});
		assertEquals(check.getString(R.string.order_submitted_successfully), ShadowToast.getTextOfLatestToast());

		// One order, with paytype "1" for the cash-on-delivery button, and afterwards a freshly
		// loaded cart is empty.
		ArrayList<LinkedHashTreeMap<String, Object>> orders = orders();
		assertEquals(1, orders.size());
		assertEquals("1", orders.get(0).get("paytype"));
		final ShoppingCartActivity empty = reopened();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return empty.findViewById(R.id.mall_shopcar_noshoping).getVisibility() == View.VISIBLE;
			}
		});
	}
}
