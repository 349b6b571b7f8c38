package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.addressTask.AddAddresstTask;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** "My draw records" from the My tab: the draws the server holds for the user, by tab, and claiming a won prize. */
@RunWith(RobolectricTestRunner.class)
public class IndianaRecordsListActivityTest {

	/** The My tab of user 13800000001, who won the seed's announced draw. */
	private static HomeShopActivity winner() {
		OrderTestSupport.login("13800000001");
		return MyTab.open();
	}

	/** Opens the user's draw records from the My tab and returns their first row. */
	private static View firstRow(HomeShopActivity shop) {
		IndianaRecordsListActivity activity = MyTab.tap(shop, R.id.my_indiana_records, IndianaRecordsListActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void listsTheUsersDrawsByTab() {
		View row = firstRow(winner());
		assertEquals("Dragon Well Green Tea", ((TextView) row.findViewById(R.id.goods_content)).getText().toString());
		assertEquals("10000007", ((TextView) row.findViewById(R.id.lucky_number)).getText().toString());
		assertEquals("30", ((TextView) row.findViewById(R.id.the_participate_in)).getText().toString());
		row.findViewById(R.id.my_numb).performClick();
		assertEquals("30", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.the_participate_in)).getText().toString());

		final IndianaRecordsListActivity activity = (IndianaRecordsListActivity) Database.currentActivity;
		activity.findViewById(R.id.the_hasin_lay).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void aWinnerSubmitsTheAddressAndThenSeesIt() {
		HomeShopActivity shop = winner();
		View row = firstRow(shop);
		AddAddresstTask add = new AddAddresstTask("", RuntimeEnvironment.getApplication(), OrderTestSupport.json("UAA",
				"phone", "13800000001", "address", "Demo City, 7 Lake Road", "mid", Constant.MID, "receiver", "Amy",
				"token", Database.USER_MAP.get("token"), "isdefault", "1"));
		MallTestSupport.run(add);

		row.findViewById(R.id.submit_address_title).performClick();
		Intent claim = shadowOf(Database.currentActivity).getNextStartedActivity();
		assertEquals("PBCOrderAddress", claim.getStringExtra("from"));
		final MyPBCheckOrderActivity activity = Robolectric.buildActivity(MyPBCheckOrderActivity.class, claim).setup().get();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return ((TextView) activity.findViewById(R.id.address)).getText().length() > 0;
			}
		});
		activity.findViewById(R.id.submit_address).performClick();
		OrderTestSupport.clickInLatestDialog(R.id.negativeButton);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return activity.isFinishing();
			}
		});

		row = firstRow(shop);
		assertEquals(View.GONE, row.findViewById(R.id.submit_address_title).getVisibility());
		row.findViewById(R.id.check_address).performClick();
		TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.address);
		assertEquals("Demo City, 7 Lake Road", shown.getText().toString());
	}
}
