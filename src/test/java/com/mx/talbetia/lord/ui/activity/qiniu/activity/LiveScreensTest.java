/*
 * Drives the live-room screens under Robolectric as the logged-in seed user: the My tab, the room
 * list, a room's chat and gift dialog, bean packs, buying goods, broadcasting, live orders and the
 * live address book. Each test begins with liveList(), which logs in through LoginTask and walks
 * the launcher. open() then builds whichever activity the previous screen started and records its
 * controller in opened, so closeScreens can tear them down in reverse. Screen state is read from
 * adapters and dialogs polled with MallTestSupport.waitFor. Server-side effects are checked by
 * running the app's own tasks (UBEANS, MONEY, ORDERSLIST, LIVELIST, ADDRLIST) and reading their
 * results.
 */
package com.mx.talbetia.lord.ui.activity.qiniu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.ui.activity.HomeShopActivity;
import com.mx.talbetia.lord.ui.activity.ShopSteps;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveListTask;
import com.mx.talbetia.lord.ui.activity.qiniu.task.GetQiniuLiveMainTask;
import com.mx.talbetia.lord.ui.view.xlistview.XListView;
import com.mx.talbetia.sdk.qiniulive.SWCodecCameraStreamingActivity;
import com.mx.talbetia.sdk.qiniuplay.PLVideoTextureActivity;
import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The live rooms from the launcher on, as the seed user (13800000000): My tab, "live", then the
 * rooms, a room's chat, gifts, beans and goods, broadcasting, live orders and live addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {
	/**
	 * Controllers built by open(), in the order the screens were started; closeScreens walks them
	 * from last to first.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		// Tears down the newest screen first, so a screen is destroyed before the one that started
		// it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		// Idling the main looper runs callbacks posted during pause, stop and destroy before the
		// next test starts.
		ShadowLooper.idleMainLooper();
	}

	/** The screen that this one started next, run through its start. */
	private <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = AppLauncher.nextStarted(from);
		// Fails before any activity is built if the click launched a different screen than the
		// caller expects.
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the returned screen is
		// live; its controller is kept for teardown.
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Logs in, starts the app and opens the live list from the My tab. */
	private QiniuLiveListActivity liveList() {
		// Logs in through the app's LoginTask with the password passed through EncodeUtils.MD5;
		// the run must succeed or the test stops here.
		LoginTask login = new LoginTask(null, RuntimeEnvironment.getApplication(), ShopSteps.json("ULOGIN", "phone", "13800000000",
				"pwd", EncodeUtils.MD5("123456"), "mid", Constant.LOCAL_MID, "code", ""));
		assertTrue(MallTestSupport.run(login));
		HomeShopActivity shop = AppLauncher.start();
		// Selects the My tab before tapping its live entry.
		shop.findViewById(R.id.myCenter_title).performClick();
		shop.findViewById(R.id.mall_mylive).performClick();
		return open(shop, QiniuLiveListActivity.class);
	}

	/** The row of this anchor's room in the live list, once the list has arrived. */
	private static View room(QiniuLiveListActivity list, final String anchor) {
		// The pager holds one page per list; each page has its own XListView, and every page is
		// searched for the anchor.
		final ViewGroup pager = (ViewGroup) list.findViewById(R.id.liveRecordListViewPager);
		// One-element array so the anonymous Condition can hand the found row back out, since
		// captured locals must be final.
		final View[] row = new View[1];
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				for (int p = 0; p < pager.getChildCount(); p++) {
					XListView rooms = (XListView) pager.getChildAt(p).findViewById(R.id.qiuniu_live_list);
					ListAdapter adapter = rooms.getAdapter();
					// A null adapter means that page's list has not loaded; the loop skips it
					// instead of failing, and the next poll tries again.
					for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
						// Inflates a fresh row from the adapter with no convert view, so the match
						// does not depend on the ListView having laid out its rows.
						View view = adapter.getView(i, null, rooms);
						TextView name = (TextView) view.findViewById(R.id.liveShopNameTextView);
						if (name != null && name.getText().toString().equals(anchor)) {
							row[0] = view;
							return true;
						}
					}
				}
				return false;
			}
		});
		// row[0] is set here only because the code relies on waitFor returning after met() found a
		// match; the click target is the row's liveLinearLayout.
		return row[0].findViewById(R.id.liveLinearLayout);
	}

	/**
	 * Inflates every chat position afresh and reads its msg_content text; an empty list means no
	 * message has arrived yet.
	 */
	private static List<String> chat(PLVideoTextureActivity room) {
		ListView chat = (ListView) room.findViewById(R.id.chat_listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			out.add(ShopSteps.text(chat.getAdapter().getView(i, null, chat), R.id.msg_content));
		}
		return out;
	}

	/** Enters Amy's live room from the list and waits until its chat room is joined. */
	private PLVideoTextureActivity enterAmysRoom(QiniuLiveListActivity list) {
		room(list, "Anchor Amy").performClick();
		final PLVideoTextureActivity room = open(list, PLVideoTextureActivity.class);
		// The first chat line is taken as the sign that the chat room was joined; the callers send
		// messages and gifts only after that.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return chat(room).size() > 0;
			}
		});
		return room;
	}

	/** The dialog shown last, once it holds this view. */
	private static Dialog dialogWith(final int id) {
		final Dialog[] dialog = new Dialog[1];
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Re-reads the latest dialog on every poll because it may not exist at the first
				// call; requiring the view id picks the wanted dialog over an earlier one.
				dialog[0] = ShadowDialog.getLatestDialog();
				return dialog[0] != null && dialog[0].isShowing() && dialog[0].findViewById(id) != null;
			}
		});
		return dialog[0];
	}

	private static void toast(final String text) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The logged-in user's beans, as the server's UBEANS request reports them. */
	private static int beans() throws Exception {
		// UBEANS is keyed by the user's cid from Database.USER_MAP; task.result is a JSON object
		// whose beans field is read as an int.
		GetQiniuLiveMainTask task = new GetQiniuLiveMainTask("", RuntimeEnvironment.getApplication(),
				ShopSteps.json("UBEANS", "aid", Database.USER_MAP.get("cid")));
		assertTrue(MallTestSupport.run(task));
		return new JSONObject(task.result).getInt("beans");
	}

	/** The logged-in user's gold, as the server's MONEY request reports it. */
	private static float gold() {
		PBCheckOrderTask task = new PBCheckOrderTask("", RuntimeEnvironment.getApplication(),
				ShopSteps.json("MONEY", "token", Database.USER_MAP.get("token"), "mid", Constant.MID, "filter", "1"));
		assertTrue(MallTestSupport.run(task));
		// total comes back as an object and is parsed as a float, which is why gold comparisons
		// use a 0.001 tolerance.
		return Float.parseFloat(task.CHECK_ORDER_MAP.get("total").toString());
	}

	/** The logged-in user's live orders, newest first, as the server's ORDERSLIST reports them. */
	private static JSONArray liveOrders() throws Exception {
		GetQiniuLiveMainTask task = new GetQiniuLiveMainTask("", RuntimeEnvironment.getApplication(),
				ShopSteps.json("ORDERSLIST", "aid", Database.USER_MAP.get("cid")));
		assertTrue(MallTestSupport.run(task));
		// The result is parsed as a JSON array, and callers take index 0 as the newest order.
		return new JSONArray(task.result);
	}

	@Test
	public void theLiveListOpensOnlyRoomsThatAreLive() {
		QiniuLiveListActivity list = liveList();

		room(list, "Tea Master Bo").performClick();
		// A room that is not live answers the tap with this toast.
		assertEquals("主播休息中，请您稍后再来", ShadowToast.getTextOfLatestToast());
		// No started activity proves the tap on the resting room did not navigate.
		assertNull(shadowOf(list).getNextStartedActivity());

		room(list, "Anchor Amy").performClick();
		Intent watch = shadowOf(list).getNextStartedActivity();
		assertEquals(PLVideoTextureActivity.class.getName(), watch.getComponent().getClassName());
		// The player gets the room's stream path and room id as string extras.
		assertEquals("rtmp://play.live.example/mall/room1", watch.getStringExtra("videoPath"));
		assertEquals("1", watch.getStringExtra("tid"));
	}

	@Test
	public void watchARoomChatAndSendAGift() throws Exception {
		PLVideoTextureActivity room = enterAmysRoom(liveList());

		// Opens the input bar before typing; after send, the test waits until the text comes back
		// as a chat row.
		room.findViewById(R.id.btn_input).performClick();
		((EditText) room.findViewById(R.id.input_editor)).setText("Hello Amy");
		room.findViewById(R.id.input_send).performClick();
		final PLVideoTextureActivity r = room;
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return chat(r).contains("Hello Amy");
			}
		});

		// Beans are read from the server before the gift dialog opens, so both the dialog's label
		// and the later debit can be compared with this number.
		int before = beans();
		room.findViewById(R.id.giftImageBtn).performClick();
		Dialog gifts = dialogWith(R.id.liveGiftListViewPager);
		final TextView balance = (TextView) gifts.findViewById(R.id.liveGiftBeanNumTextView);
		// The expected label is the qm_beans string followed by the count, for example the prefix
		// plus 20 for 20 beans.
		final String shown = room.getString(R.string.qm_beans) + before;
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return balance.getText().toString().equals(shown);
			}
		});
		final ViewPager pages = (ViewPager) gifts.findViewById(R.id.liveGiftListViewPager);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return pages.getChildCount() > 0;
			}
		});
		// Only the first gift page is searched; the Flower cell is selected with its position used
		// as both position and id.
		AdapterView<?> grid = (AdapterView<?>) pages.getChildAt(0).findViewById(R.id.liveGiftGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (ShopSteps.text(cell, R.id.liveGiftNameTextView).equals("Flower")) {
				grid.performItemClick(cell, i, i);
			}
		}
		gifts.findViewById(R.id.liveGiftSendBeanTextView).performClick();
		// The gift shows up in chat as a line naming it; waiting for that line makes sure the send
		// finished before the balances are checked.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return chat(r).contains("为主播送了Flower");
			}
		});
		// Flower costs 5 beans: with 20 before, both the dialog label and the server must read 15.
		assertEquals(room.getString(R.string.qm_beans) + (before - 5), balance.getText().toString());
		assertEquals(before - 5, beans());
	}

	@Test
	public void broadcastFromTheLiveList() throws Exception {
		QiniuLiveListActivity list = liveList();
		final View start = list.findViewById(R.id.bottomLiveLinearLayout);
		// The start-broadcast bar is clicked only once it has become visible.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return start.getVisibility() == View.VISIBLE;
			}
		});
		start.performClick();
		SWCodecCameraStreamingActivity camera = open(list, SWCodecCameraStreamingActivity.class);
		final TextView status = (TextView) camera.findViewById(R.id.streamingStatus);
		final ListView chat = (ListView) camera.findViewById(R.id.chat_listview);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Streaming counts as started once the status label shows the live text and the
				// camera screen's chat has at least one row.
				return status.getText().toString().equals("直播中") && chat.getAdapter().getCount() > 0;
			}
		});

		// the room is live in the list the server hands out now
		GetQiniuLiveListTask rooms = new GetQiniuLiveListTask("", list, ShopSteps.json("LIVELIST", "mid", Constant.MID));
		assertTrue(MallTestSupport.run(rooms));
		String mine = null;
		// Scans every LIVELIST row for the logged-in user's cid. If no row matches, mine stays
		// null and the assertion fails.
		for (LinkedHashTreeMap<String, String> row : rooms.link_map) {
			if (row.get("cid").equals(Database.USER_MAP.get("cid"))) {
				mine = row.get("status");
			}
		}
		assertEquals("1", mine);
	}

	@Test
	public void buyBeansUnpaidAndWithGold() throws Exception {
		// The 10-bean pack is bought twice: first through Alipay, which ends in the failure toast
		// with beans unchanged, then with gold.
		PLVideoTextureActivity room = enterAmysRoom(liveList());
		room.findViewById(R.id.giftImageBtn).performClick();
		dialogWith(R.id.liveGiftBuyBeanTextView).findViewById(R.id.liveGiftBuyBeanTextView).performClick();
		QiniuLiveBeansListActivity packs = open(room, QiniuLiveBeansListActivity.class);
		final ListView list = (ListView) packs.findViewById(R.id.order_listview);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		View tenBeans = list.getAdapter().getView(0, null, list);
		// Row 0 must be the 10-bean pack, since the bean arithmetic below assumes it.
		assertEquals("10", ShopSteps.text(tenBeans, R.id.liveBeansNumTextView));
		int beans = beans();
		// Both balances are read from the server before the first purchase, so every later check
		// is relative to them.
		float gold = gold();

		tenBeans.findViewById(R.id.liveBeansChargeTextView).performClick();
		Dialog pay = dialogWith(R.id.aliPayLinearLayout);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.aliPayLinearLayout).getVisibility());
		pay.findViewById(R.id.aliPayLinearLayout).performClick();
		toast("支付失败");
		assertEquals(beans, beans());

		tenBeans.findViewById(R.id.liveBeansChargeTextView).performClick();
		dialogWith(R.id.goldPayLinearLayout).findViewById(R.id.goldPayLinearLayout).performClick();
		toast(packs.getString(R.string.pay_success));
		// A gold purchase adds the pack's 10 beans and takes 1 gold, for example 3.5 gold becomes
		// 2.5, compared with a float tolerance.
		assertEquals(beans + 10, beans());
		assertEquals(gold - 1, gold(), 0.001f);
	}

	@Test
	public void buyARoomsGoodsWithGold() throws Exception {
		PLVideoTextureActivity room = enterAmysRoom(liveList());
		room.findViewById(R.id.goodsBtn).performClick();
		final AdapterView<?> goods = (AdapterView<?>) dialogWith(R.id.liveGoodsListHorizontalListView)
				.findViewById(R.id.liveGoodsListHorizontalListView);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Waiting for exactly two goods also waits for the list to load.
				return goods.getAdapter() != null && goods.getAdapter().getCount() == 2;
			}
		});
		for (int i = 0; i < goods.getAdapter().getCount(); i++) {
			View item = goods.getAdapter().getView(i, null, goods);
			if (ShopSteps.text(item, R.id.liveGoodsNameTextView).equals("Pear Buds")) {
				// Clicks the buy button inside the matching item view, not the list item itself.
				item.findViewById(R.id.liveGoodsBuyNowTextView).performClick();
			}
		}
		final LiveBuyNowOrderDetailActivity order = open(room, LiveBuyNowOrderDetailActivity.class);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// The receiver name appearing means the order screen has loaded the user's default
				// address.
				return ShopSteps.text(order.getWindow().getDecorView(), R.id.liveOrderReceiverNameTextView).equals("Demo User");
			}
		});
		// 409.00 is the goods price plus freight, for example 399 + 10; the same 409 is later
		// checked as the gold debit.
		assertEquals("总计：409.00", ShopSteps.text(order.getWindow().getDecorView(), R.id.liveOrderTotalPriceTextView)); // freight 10
		float gold = gold();
		// Gold is chosen in the pay-way dialog before confirming, which sets how the order is
		// paid.
		order.findViewById(R.id.pay_way).performClick();
		dialogWith(R.id.goldPayLinearLayout).findViewById(R.id.goldPayLinearLayout).performClick();
		order.findViewById(R.id.liveOrderConfirmTextView).performClick();
		toast(order.getString(R.string.pay_success));

		JSONObject newest = liveOrders().getJSONObject(0);
		assertEquals("Pear Buds", newest.getString("gname"));
		// The newest ORDERSLIST entry must be this purchase, with type 1 expected for the order
		// paid with gold.
		assertEquals("1", newest.getString("type"));
		assertEquals(gold - 409, gold(), 0.001f);
	}

	@Test
	public void liveOrdersAndLiveAddresses() throws Exception {
		QiniuLiveListActivity list = liveList();
		// an order placed in Amy's room and left unpaid (Alipay)
		GetQiniuLiveMainTask place = new GetQiniuLiveMainTask("", list, ShopSteps.json("LIVEORDER", "mid", Constant.MID, "cid", "2",
				"aid", Database.USER_MAP.get("cid"), "uid", "11", "gid", "2", "pid", "", "kd", 10, "count", 1, "price", "399",
				"paytype", 2, "remake", "", "platform", 3, "receiver", "Demo User", "phone", "13800000000", "address", "5 Garden Road"));
		assertTrue(MallTestSupport.run(place));
		// order_code from the LIVEORDER response is what the newest order row must show after the
		// ddbh prefix.
		String code = new JSONObject(place.result).getString("order_code");

		list.findViewById(R.id.title_order).performClick();
		QiniuLiveOrderListActivity orders = open(list, QiniuLiveOrderListActivity.class);
		final ListView rows = (ListView) orders.findViewById(R.id.order_listview);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
			}
		});
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals(orders.getString(R.string.ddbh) + code, ShopSteps.text(newest, R.id.liveOrderNumTextView));
		// Position 0 with id 0 opens the detail screen for the newest order.
		rows.performItemClick(newest, 0, 0);
		final LiveOrderDetailActivity detail = open(orders, LiveOrderDetailActivity.class);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ShopSteps.text(detail.getWindow().getDecorView(), R.id.liveOrderPayStatusTextView)
						.equals(detail.getString(R.string.not_paid));
			}
		});
		View pay = detail.findViewById(R.id.liveOrderRepayTextView);
		// An unpaid order shows the repay button; tapping it goes through Alipay and ends in the
		// failure toast.
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		toast("支付失败");

		// The list screen still answers clicks because open() never finishes the screens it
		// starts.
		list.findViewById(R.id.title_address).performClick();
		QiniuLiveAddressListActivity addresses = open(list, QiniuLiveAddressListActivity.class);
		final ListView book = (ListView) addresses.findViewById(R.id.qiuniu_live_address_list);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return book.getAdapter() != null;
			}
		});
		// Row count before adding; reloaded expects count + 1 after saving and count again after
		// deleting.
		final int count = book.getAdapter().getCount();

		// add one, the region from the picker's three lists
		addresses.findViewById(R.id.title_order).performClick();
		// peekNextStartedActivity reads the intent without removing it, leaving it for open(); the
		// test keeps this intent as the request that reloaded hands back.
		Intent add = shadowOf(addresses).peekNextStartedActivity();
		final LiveEditAddressActivity edit = open(addresses, LiveEditAddressActivity.class);
		((EditText) edit.findViewById(R.id.liveReceiveNameEditText)).setText("Li Lei");
		((EditText) edit.findViewById(R.id.liveReceivePhoneEditText)).setText("13711112222");
		((EditText) edit.findViewById(R.id.liveReceiveDetailAddressEditText)).setText("1 Park Road");
		// shown holds the previous picker dialog, so each step waits for a newer dialog that holds
		// listPlace.
		Dialog shown = null;
		for (int step = 0; step < 3; step++) {
			final Dialog before = shown;
			final Dialog[] next = new Dialog[1];
			MallTestSupport.waitFor(new MallTestSupport.Condition() {
				public boolean met() {
					// Only the first step taps the zone field, retrying on each poll; later steps
					// rely on the previous item click opening the next list.
					if (before == null) {
						edit.findViewById(R.id.liveReceiveZoneEditText).performClick(); // refused until the regions are read
					}
					next[0] = ShadowDialog.getLatestDialog();
					return next[0] != null && next[0] != before && next[0].findViewById(R.id.listPlace) != null;
				}
			});
			shown = next[0];
			ListView places = (ListView) shown.findViewById(R.id.listPlace);
			// Each step picks position 1 of the list shown, and the three picks together give the
			// zone text checked below.
			places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
		}
		assertEquals("浙江省宁波市江北区", ((EditText) edit.findViewById(R.id.liveReceiveZoneEditText)).getText().toString());
		edit.findViewById(R.id.liveReceiveCheckToggleButton).performClick();
		edit.findViewById(R.id.the_operation).performClick();
		// Saving finishes the edit screen; reloaded passes its result back and waits for one more
		// row.
		reloaded(addresses, add, edit, book, count + 1);
		View added = null;
		// Finds the added row by receiver name; its address column must join the picked zone and
		// the typed street.
		for (int i = 0; i < book.getAdapter().getCount(); i++) {
			View row = book.getAdapter().getView(i, null, book);
			if (ShopSteps.text(row, R.id.receiveNameTextView).equals("Li Lei")) {
				added = row;
			}
		}
		assertNotNull(added);
		assertEquals("浙江省宁波市江北区1 Park Road", ShopSteps.text(added, R.id.receiveAddressTextView));

		// and delete it again
		added.findViewById(R.id.receiveInfoEditImageView).performClick();
		// Kept as the request for the second reloaded call, in the same way as add.
		Intent change = shadowOf(addresses).peekNextStartedActivity();
		LiveEditAddressActivity delete = open(addresses, LiveEditAddressActivity.class);
		assertEquals("Li Lei", ((EditText) delete.findViewById(R.id.liveReceiveNameEditText)).getText().toString());
		delete.findViewById(R.id.deleteAddressTextView).performClick();
		// The delete is confirmed in a dialog; only after confirming does the edit screen finish
		// and the count return to its start.
		dialogWith(R.id.confirmTextView).findViewById(R.id.confirmTextView).performClick();
		reloaded(addresses, change, delete, book, count);
	}

	@Test
	public void savingTheDefaultLiveAddressKeepsItDefault() throws Exception {
		QiniuLiveListActivity list = liveList();
		// Creates an address marked isdefault 1 through ADDLIVEADDR, then saves it unchanged from
		// the edit screen.
		GetQiniuLiveMainTask add = new GetQiniuLiveMainTask("", list, ShopSteps.json("ADDLIVEADDR", "uid", Database.USER_MAP.get("cid"),
				"receiver", "Han Mei", "phone", "13722223333", "address", "2 Lake Road", "isdefault", 1));
		assertTrue(MallTestSupport.run(add));

		list.findViewById(R.id.title_address).performClick();
		QiniuLiveAddressListActivity addresses = open(list, QiniuLiveAddressListActivity.class);
		final ListView book = (ListView) addresses.findViewById(R.id.qiuniu_live_address_list);
		final View[] row = new View[1];
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Checks the adapter for null on every pass, because the address list may not have
				// arrived yet.
				for (int i = 0; book.getAdapter() != null && i < book.getAdapter().getCount(); i++) {
					View view = book.getAdapter().getView(i, null, book);
					if (ShopSteps.text(view, R.id.receiveNameTextView).equals("Han Mei")) {
						row[0] = view;
					}
				}
				return row[0] != null;
			}
		});
		row[0].findViewById(R.id.receiveInfoEditImageView).performClick();
		LiveEditAddressActivity edit = open(addresses, LiveEditAddressActivity.class);
		edit.findViewById(R.id.the_operation).performClick();
		// The save toast expected is add_success, even for an edit of an existing address.
		toast(edit.getString(R.string.add_success));

		GetQiniuLiveMainTask saved = new GetQiniuLiveMainTask("", list, ShopSteps.json("ADDRLIST", "uid", Database.USER_MAP.get("cid")));
		assertTrue(MallTestSupport.run(saved));
		JSONArray all = new JSONArray(saved.result);
		String isdefault = null;
		// If several rows match the receiver, the last one's flag is kept.
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("receiver").equals("Han Mei")) {
				isdefault = all.getJSONObject(i).getString("isdefault");
			}
		}
		// Saving unchanged must not clear the default flag.
		assertEquals("1", isdefault);
	}

	/** The edit screen closes; its result reaches the address list, which shows this many rows. */
	private static void reloaded(QiniuLiveAddressListActivity list, Intent request, final Activity edit, final ListView book,
			final int rows) {
		// The edit screen must be finishing before its result code is final.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return edit.isFinishing();
			}
		});
		// The result is handed over by hand: the list screen receives the original request intent,
		// the edit screen's result code and null data.
		shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), null);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Waits for the list to refresh to the expected row count.
				return book.getAdapter().getCount() == rows;
			}
		});
	}
}
