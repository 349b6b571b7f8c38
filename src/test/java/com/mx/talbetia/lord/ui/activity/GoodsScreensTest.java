/*
 * Robolectric scenarios for goods opened from the home feed. They check the details screen's
 * texts, its picture pager and its web page, then collect the goods and remove them again from the
 * My tab's collection list. Every step goes through ShopSteps helpers and polls with
 * MallTestSupport.waitFor, because lists, toasts and requests finish asynchronously. Each
 * collection test logs in under its own phone number, which keeps their collections apart.
 * collectPearPhone is the two-tap collect flow that all three collection tests share.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.lord.ui.activity.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.collectionTask.DeleteCollectionTask;
import com.mx.obdevel.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Goods from the home feed: their details and pictures; collecting them and removing them again. */
@RunWith(RobolectricTestRunner.class)
public class GoodsScreensTest {

	@Test
	public void goodsDetailsShowTheGoodsTheirPicturesAndTheirPage() {
		// Clears any user map a previous test left set, so the details screen starts with no
		// logged-in user.
		Database.USER_MAP = null;
		HomeShopActivity shop = AppLauncher.start();
		GoodsDetailsActivity goods = openFeedGoods(shop, "Pear Phone X");
		View page = goods.getWindow().getDecorView();
		assertEquals("Pear Phone X", text(page, R.id.detail_goods_name));
		assertEquals("￥2799.00", text(page, R.id.detail_price));
		assertEquals("Pear Digital", text(page, R.id.store_name));
		assertEquals("6.1-inch phone, 128 GB", text(page, R.id.detail_info));

		// the pictures: tapping one opens them full screen
		ViewPager pictures = (ViewPager) goods.findViewById(R.id.viewpager2);
		assertEquals(2, pictures.getAdapter().getCount());
		pictures.getChildAt(0).performClick();
		ImagePagerActivity pager = opened(goods, ImagePagerActivity.class);
		// The full-screen pager gets the same two pictures through its "pictureList" extra as the
		// details pager shows.
		assertEquals(2, ((ArrayList<?>) pager.getIntent().getSerializableExtra("pictureList")).size());

		// the goods' own page, from the shop's site
		goods.findViewById(R.id.graphic_details).performClick();
		HtmlGraphicDetailsActivity html = opened(goods, HtmlGraphicDetailsActivity.class);
		// The web view must have loaded the goods' page, built from HTTP_LOGIN10 plus the path for
		// goods id 1, the same id the next test reads back as gid.
		assertEquals(HttpURL.HTTP_LOGIN10 + "11/id/1",
				shadowOf((WebView) html.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void collectGoodsAndRemoveThem() {
		final HomeShopActivity shop = startAs("13730000001");
		collectPearPhone(shop);
		// After collecting, the first entry the server returns for this user is goods 1.
		assertEquals("1", collection("1").get(0).get("gid"));

		// My tab, collected goods: the row shows them; delete it
		shop.findViewById(R.id.myCenter_title).performClick();
		shop.findViewById(R.id.mall_myproduct).performClick();
		final MyCollectionActivity collected = opened(shop, MyCollectionActivity.class);
		final ListView list = rows(collected, R.id.colleciton_listview);
		View goodsRow = row(list, 0);
		assertEquals("Pear Phone X", text(goodsRow, R.id.name));
		// delete_btn slides the row open, as the arrow test below shows, and pic_delete then
		// removes it. The removal is asynchronous, so the test waits for the list to empty before
		// it checks the toast and the server.
		goodsRow.findViewById(R.id.delete_btn).performClick();
		goodsRow.findViewById(R.id.pic_delete).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return count(list) == 0;
			}
		});
		assertEquals(collected.getString(R.string.deleted_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(collection("1").isEmpty());
	}

	@Test
	public void theBackArrowSlidesACollectedRowBackToRest() {
		// Uses a user separate from the deleting test, so this row is still there to slide.
		final HomeShopActivity shop = startAs("13730000003");
		collectPearPhone(shop);
		shop.findViewById(R.id.myCenter_title).performClick();
		shop.findViewById(R.id.mall_myproduct).performClick();
		final ListView list = rows(opened(shop, MyCollectionActivity.class), R.id.colleciton_listview);
		// getChildAt(0) is null until the rows have loaded and been laid out.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getChildCount() > 0;
			}
		});
		// "delete" slides the row open; the arrow slides it back to rest
		View row = list.getChildAt(0);
		View content = row.findViewById(R.id.content_area);
		row.findViewById(R.id.delete_btn).performClick();
		// Advances the main looper clock by one second so the slide animation reaches its end
		// before translationX is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(content.getTranslationX() > 0);
		row.findViewById(R.id.delete_pic).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The 0.5 delta allows for float rounding when the animation ends at rest.
		assertEquals(0f, content.getTranslationX(), 0.5f);
	}

	@Test
	public void theCollectionShowsItsChangesOnComingBack() {
		final HomeShopActivity shop = startAs("13730000002");
		shop.findViewById(R.id.myCenter_title).performClick();
		shop.findViewById(R.id.mall_myproduct).performClick();
		// Builds the collection screen from its own start intent through an ActivityController,
		// which lets the test drive it away and back later.
		ActivityController<MyCollectionActivity> screen = Robolectric.buildActivity(MyCollectionActivity.class, AppLauncher.nextStarted(shop)).setup();
		final View none = screen.get().findViewById(R.id.no_book_goods);
		final ListView list = (ListView) screen.get().findViewById(R.id.colleciton_listview);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// A user with nothing collected sees the no_book_goods hint.
				return none.getVisibility() == View.VISIBLE;
			}
		});

		// goods collected from their details: back on the collection, they are listed and the hint is gone
		collectPearPhone(shop);
		// Takes the collection screen through leaving and returning. The assertions that follow
		// expect it to reload its list on return.
		screen.pause().stop().restart().start().resume();
		assertEquals("Pear Phone X", text(row(rows(screen.get(), R.id.colleciton_listview), 0), R.id.name));
		assertEquals(View.GONE, none.getVisibility());

		// removed elsewhere: back on the collection, the row is gone
		assertTrue(MallTestSupport.run(new DeleteCollectionTask("", RuntimeEnvironment.getApplication(), json("FAVDEL",
				"mid", Constant.MID, "token", Database.USER_MAP.get("token"), "type", "1", "oid", "1"))));
		screen.pause().stop().restart().start().resume();
		// After the second return the list empties and the hint shows again.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, count(list));
	}

	/** Collects Pear Phone X from its details page: the first tap asks for the variant, the second collects it. */
	private static void collectPearPhone(final HomeShopActivity shop) {
		GoodsDetailsActivity goods = openFeedGoods(shop, "Pear Phone X");
		goods.findViewById(R.id.collection).performClick();
		confirmAttribute();
		loaded(goods).findViewById(R.id.collection).performClick();
		// Polls until the latest toast is has_the_collection, so callers can read the collection
		// right after this returns.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return shop.getString(R.string.has_the_collection).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
