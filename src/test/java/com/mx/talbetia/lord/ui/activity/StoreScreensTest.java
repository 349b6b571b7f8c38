package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.lord.ui.activity.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.sdk.qrcode.activity.BarCodeTestActivity;
import com.mx.talbetia.sdk.qrcode.activity.CaptureActivity;
import com.mx.obdevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The brand tab's shops, a shop's own page, following the shop, its category lists, its QR code, its logo and business hours. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The brand tab's recommended shops, once the list's header shows them. */
	private static View brands(HomeShopActivity shop) {
		shop.findViewById(R.id.home_middle_column).performClick();
		// the first six shops fill the recommended slots in the list's header
		final ListView list = (ListView) shop.findViewById(R.id.mall_brand_list_shops);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null
						&& text(list.getAdapter().getView(0, null, list), R.id.brand_recommended_name3).length() != 0;
			}
		});
		return list.getAdapter().getView(0, null, list);
	}

	/** Taps the shop's slot among the brands and waits for the shop's page to show its name. */
	private static HomeStoreActivity openShop(HomeShopActivity shop, View brands, int slot, final String name) {
		brands.findViewById(slot).performClick();
		HomeStoreActivity store = opened(shop, HomeStoreActivity.class);
		final View page = store.getWindow().getDecorView();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(page, R.id.storehome_header_name).equals(name);
			}
		});
		return store;
	}

	@Test
	public void browseTheBrandsToAShopAndFollowIt() {
		HomeShopActivity shop = startAs("13730000011");
		View brands = brands(shop);
		assertEquals("Pear Digital", text(brands, R.id.brand_recommended_name1));
		assertEquals("Golden Bakery", text(brands, R.id.brand_recommended_name2));
		assertEquals("Leaf Tea House", text(brands, R.id.brand_recommended_name3));

		// the shop's page: its name, fans and newest goods
		HomeStoreActivity store = openShop(shop, brands, R.id.brand_recommended_lay1, "Pear Digital");
		final View page = store.getWindow().getDecorView();
		ListView goods = rows(store, R.id.storehome_lay_list);
		assertEquals("Phone Case", text(row(goods, 0), R.id.product_list_item_name));
		final int fans = Integer.parseInt(text(page, R.id.storehome_header_fans));
		assertEquals(store.getString(R.string.focus_on), text(page, R.id.storehome_collection));

		// follow it
		store.findViewById(R.id.storehome_collection).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(page, R.id.storehome_header_fans).equals(String.valueOf(fans + 1));
			}
		});
		assertEquals(store.getString(R.string.already_collected), text(page, R.id.storehome_collection));
		assertEquals("11", collection("2").get(0).get("uid"));
	}

	@Test
	public void aShopsCategoryListsItsGoods() {
		HomeShopActivity shop = AppLauncher.start();
		HomeStoreActivity store = openShop(shop, brands(shop), R.id.brand_recommended_lay3, "Leaf Tea House");
		// the shop's categories in the page's header: Tea, Teaware
		final ViewGroup categories = (ViewGroup) store.findViewById(R.id.storehome_category_gallery);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return categories.getChildCount() == 2;
			}
		});
		View teaware = categories.getChildAt(1);
		assertEquals("Teaware", text(teaware, R.id.storehome_category_gallery_text));
		teaware.findViewById(R.id.storehome_category_scroll_item_lay).performClick();

		StoreBabyCategoryListActivity category = opened(store, StoreBabyCategoryListActivity.class);
		assertEquals("Teaware", text(category.getWindow().getDecorView(), R.id.the_title));
		ListView goods = rows(category, R.id.product_listview);
		assertEquals(1, count(goods));
		assertEquals("Clay Teapot", text(row(goods, 0), R.id.product_list_item_name));
	}

	@Test
	public void aShopsQrCodeIsShownSharedAndScanned() throws Exception {
		HomeShopActivity shop = AppLauncher.start();
		HomeStoreActivity store = openShop(shop, brands(shop), R.id.brand_recommended_lay2, "Golden Bakery");
		store.findViewById(R.id.store_title3).performClick(); // the shop's contact page
		final View contact = store.getWindow().getDecorView();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(contact, R.id.store_contactseller_header_name).equals("Golden Bakery");
			}
		});
		store.findViewById(R.id.store_qrcode_log).performClick();
		BarCodeTestActivity qr = opened(store, BarCodeTestActivity.class);
		View screen = qr.getWindow().getDecorView();
		assertEquals("《Golden Bakery》", text(screen, R.id.qr_theme));
		String link = "http://vip.qrcode.example/index2.php/Open/twoCode/type/s/uid/12";

		qr.findViewById(R.id.qr_code_share).performClick();
		assertTrue(shared().contains(link));

		// scanning a photo of the shown code reads the shop's link
		File photo = tmp.newFile("code.png");
		FileOutputStream out = new FileOutputStream(photo);
		((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		qr.findViewById(R.id.btn_scan_barcode).performClick();
		Intent scan = shadowOf(qr).peekNextStartedActivityForResult().intent;
		CaptureActivity capture = opened(qr, CaptureActivity.class);
		Intent pick = shadowOf(capture).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals(View.VISIBLE, qr.findViewById(R.id.Scan_results_view).getVisibility());
		assertEquals(link, text(screen, R.id.tv_scan_result));
	}

	@Test
	public void aShopShowsItsBusinessHours() {
		HomeShopActivity shop = AppLauncher.start();
		HomeStoreActivity store = openShop(shop, brands(shop), R.id.brand_recommended_lay2, "Golden Bakery");
		// the shop's introduction page, loaded after the shop's home page has asked for the hours
		store.findViewById(R.id.store_title3).performClick();
		final View page = store.getWindow().getDecorView();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(page, R.id.store_contactseller_header_name).equals("Golden Bakery");
			}
		});
		// its logo, the stand-in server's 64x64 picture (the stand-in image shown before is 16x16)
		final ImageView logo = (ImageView) store.findViewById(R.id.store_contactseller_header_log);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64;
			}
		});
		store.findViewById(R.id.store_business_hours).performClick();
		assertEquals("\t\t07:00\t\t~\t\t22:00\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A slow pull on the brand tab's list refreshes it; a refresh that fails keeps the shops shown. */
	@Test
	public void aSlowPullRefreshesTheBrandsAndAFailedOneKeepsThem() {
		HomeShopActivity shop = AppLauncher.start();
		View brands = brands(shop);
		final ListView list = (ListView) shop.findViewById(R.id.mall_brand_list_shops);
		final ListAdapter shown = list.getAdapter();
		View pull = shop.findViewById(R.id.mallbrand_PullToRefreshView);
		slowPull(pull);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != shown;
			}
		});

		// the network is down for the next refresh; the shops shown still open
		String server = System.getProperty(MyHttpclient.SERVER_PROPERTY);
		System.setProperty(MyHttpclient.SERVER_PROPERTY, "127.0.0.1:1");
		final int toasts = ShadowToast.shownToastCount();
		try {
			slowPull(pull);
			MallTestSupport.waitFor(new MallTestSupport.Condition() {
				public boolean met() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
		} finally {
			System.setProperty(MyHttpclient.SERVER_PROPERTY, server);
		}
		assertEquals(shop.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
		openShop(shop, brands, R.id.brand_recommended_lay1, "Pear Digital");
	}

	/** A shop followed on its contact page or its home page, whose page is closed before the shop's details come back. */
	@Test
	public void leavingAShopBeforeItsDetailsArrive() {
		HomeShopActivity shop = startAs("13730000012");
		View brands = brands(shop);
		followAndLeave(shop, brands, R.id.brand_recommended_lay2, "Golden Bakery", R.id.store_collection);
		followAndLeave(shop, brands, R.id.brand_recommended_lay3, "Leaf Tea House", R.id.storehome_collection);
	}

	private static void followAndLeave(HomeShopActivity shop, View brands, int slot, final String name, int followId) {
		brands.findViewById(slot).performClick();
		ActivityController<HomeStoreActivity> store = Robolectric.buildActivity(HomeStoreActivity.class,
				AppLauncher.nextStarted(shop)).setup();
		final TextView follow = (TextView) store.get().findViewById(followId);
		final String followed = store.get().getString(R.string.already_collected);
		final TextView shown = (TextView) store.get().findViewById(R.id.store_contactseller_header_name);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return shown.getText().toString().equals(name);
			}
		});
		follow.performClick();
		store.pause().stop().destroy();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return follow.getText().toString().equals(followed);
			}
		});
	}

	/** Drags the view down slowly, 4 pixels a move, and lets go. */
	private static void slowPull(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 14; y <= 410; y += 4) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 10, 410, 0));
	}

	/** What the share stand-in was handed last. */
	private static String shared() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OnekeyShare");
		return logs.get(logs.size() - 1).msg;
	}
}
