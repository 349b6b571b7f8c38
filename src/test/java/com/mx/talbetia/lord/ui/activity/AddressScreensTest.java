/*
 * Drives the address list and edit screens against the server for a freshly registered user whose
 * password is 123456. The list is held as an ActivityController so the test can take it away and
 * back. Going back reloads the list, and back waits until the new answer is on screen. Each edit
 * or delete opens AddressEditActivity from the intent the list started. The test waits for that
 * screen to finish before the list is checked again.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.RegisterTask;
import com.mx.obdevel.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shipping addresses: add one, edit it and delete it, from the address list the My tab opens. */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {

	/**
	 * Same body shape as in the account tests but without a code entry; the password is fixed to
	 * the MD5 of "123456".
	 */
	private static String request(String name, String phone) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("phone", phone);
		param.put("pwd", EncodeUtils.MD5("123456"));
		param.put("mid", Constant.MID);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", name);
		map.put("param", param);
		return JsonHelper.toJson(map);
	}

	/**
	 * Asserts the intent targets AddressEditActivity before building it, so a tap that started
	 * some other screen fails here rather than later.
	 */
	private static AddressEditActivity openEdit(Intent intent) {
		assertEquals(AddressEditActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
	}

	/**
	 * Types the three fields and taps save, then waits for the edit screen to finish, so the save
	 * has been answered before the list reloads.
	 */
	private static void save(final AddressEditActivity edit, String name, String phone, String address) {
		((EditText) edit.findViewById(R.id.name)).setText(name);
		((EditText) edit.findViewById(R.id.mobile_phone)).setText(phone);
		((EditText) edit.findViewById(R.id.address)).setText(address);
		edit.findViewById(R.id.save).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return edit.isFinishing();
			}
		});
	}

	/** Back on the list (it reloads in onStart); waits for the server's answer to be shown. */
	private static ListView back(ActivityController<AddressActivity> list, final int rows) {
		// Keeps the current adapter so the wait below can tell a fresh answer from the rows
		// already shown.
		final ListView view = (ListView) list.get().findViewById(R.id.adress_listview);
		final Object before = view.getAdapter();
		// The pause, stop, restart and resume cycle runs the list's onStart again, which sends a
		// new load.
		list.pause().stop().restart().resume();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// For zero rows the app hides the list, so GONE is the sign. Otherwise the adapter
				// must be a new object holding exactly rows items, with as many child views laid
				// out. For example, after one add, back(list, 1) waits for a new adapter of one
				// item and one child. The child count is what lets row and getChildAt(0) read the
				// first row.
				return rows == 0 ? view.getVisibility() == View.GONE
						: view.getAdapter() != before && view.getAdapter().getCount() == rows && view.getChildCount() == rows;
			}
		});
		return view;
	}

	private static String row(ListView view, int id) {
		// Reads from the first laid-out child, which back has already waited for.
		return ((TextView) view.getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void addEditAndDeleteAnAddress() {
		// The server is started before the tasks below; this class has no @Before doing it.
		MallTestSupport.server();
		RegisterTask reg = new RegisterTask(null, RuntimeEnvironment.getApplication(), null,
				request("UREG", "13710000004"), HttpURL.HTTP_MALL);
		assertTrue(MallTestSupport.run(reg));
		assertTrue(MallTestSupport.run(new LoginTask(null, RuntimeEnvironment.getApplication(),
				request("ULOGIN", "13710000004"))));

		HomeShopActivity shop = MyTab.open();
		shop.findViewById(R.id.mall_myaddress).performClick();
		Intent addresses = AppLauncher.nextStarted(shop);
		assertEquals(AddressActivity.class.getName(), addresses.getComponent().getClassName());
		ActivityController<AddressActivity> list = Robolectric.buildActivity(AddressActivity.class, addresses).setup();
		// A new user has no addresses, so the list first has to end up hidden.
		back(list, 0);

		// add
		list.get().findViewById(R.id.add_address).performClick();
		save(openEdit(shadowOf(list.get()).getNextStartedActivity()), "Li Lei", "13710000004", "1 Park Road");
		ListView view = back(list, 1);
		assertEquals("Li Lei", row(view, R.id.name));
		assertEquals("1 Park Road", row(view, R.id.address));

		// edit: the form comes filled from the server
		view.getChildAt(0).findViewById(R.id.edit_btn).performClick();
		// The edit form is filled from the server's answer, so the test waits until the old name
		// shows before overwriting it. A load answering after the new text was typed could
		// otherwise put the old values back.
		final AddressEditActivity edit = openEdit(shadowOf(list.get()).getNextStartedActivity());
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((EditText) edit.findViewById(R.id.name)).getText().toString().equals("Li Lei");
			}
		});
		save(edit, "Han Meimei", "13710000005", "2 Lake Street");
		view = back(list, 1);
		assertEquals("Han Meimei", row(view, R.id.name));
		assertEquals("13710000005", row(view, R.id.phone));
		assertEquals("2 Lake Street", row(view, R.id.address));

		// delete, after confirming
		view.getChildAt(0).findViewById(R.id.item_layout).performClick();
		// A tap on the row itself also opens AddressEditActivity. There the delete button raises
		// an AlertDialog whose positive button confirms, and the screen finishes once the delete
		// is answered.
		final AddressEditActivity del = openEdit(shadowOf(list.get()).getNextStartedActivity());
		del.findViewById(R.id.right_delete_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return del.isFinishing();
			}
		});
		// Zero rows again means the list view is GONE after the reload.
		back(list, 0);
	}

	@Test
	public void typedChangesStayWhenTheEditScreenComesBack() {
		MallTestSupport.server();
		assertTrue(MallTestSupport.run(new RegisterTask(null, RuntimeEnvironment.getApplication(), null,
				request("UREG", "13710000006"), HttpURL.HTTP_MALL)));
		assertTrue(MallTestSupport.run(new LoginTask(null, RuntimeEnvironment.getApplication(),
				request("ULOGIN", "13710000006"))));
		HomeShopActivity shop = MyTab.open();
		shop.findViewById(R.id.mall_myaddress).performClick();
		ActivityController<AddressActivity> list = Robolectric.buildActivity(AddressActivity.class,
				AppLauncher.nextStarted(shop)).setup();
		back(list, 0);
		list.get().findViewById(R.id.add_address).performClick();
		save(openEdit(shadowOf(list.get()).getNextStartedActivity()), "Li Lei", "13710000006", "1 Park Road");
		back(list, 1).getChildAt(0).findViewById(R.id.edit_btn).performClick();

		// Kept as a controller, unlike in the first test, so the edit screen itself can go through
		// a stop and restart.
		ActivityController<AddressEditActivity> edit = Robolectric.buildActivity(AddressEditActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup();
		final EditText name = (EditText) edit.get().findViewById(R.id.name);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return name.getText().toString().equals("Li Lei");
			}
		});
		name.setText("Han Meimei");
		// away and back; the app's tasks run one after another, so any reload has answered by the
		// time this one has
		edit.pause().stop().restart().resume();
		assertTrue(MallTestSupport.run(new LoginTask(null, RuntimeEnvironment.getApplication(),
				request("ULOGIN", "13710000006"))));
		// Fails if a reload on restart wrote the server's "Li Lei" back over the typed name.
		assertEquals("Han Meimei", name.getText().toString());
	}
}
