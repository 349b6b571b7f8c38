/*
 * Checks that the recharge-record screen lists the same gold records the server returns for a
 * MONEYLOG request. The test first fetches them directly with GetIRListTask. It then opens the
 * screen from the My tab and compares the row count and, in order, each row's type and time texts.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.GetIRListTask;
import com.mx.obdevel.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recharge records the My tab opens list the gold records the server keeps for the user. */
@RunWith(RobolectricTestRunner.class)
public class IRechargeRecordListActivityTest {

	@Test
	public void listsTheServersGoldRecords() {
		OrderTestSupport.login("13800000000");
		GetIRListTask request = new GetIRListTask("", RuntimeEnvironment.getApplication(), ShopSteps.json("MONEYLOG",
				"id", "", "mid", Constant.MID, "token", Database.USER_MAP.get("token"), "action", ""));
		MallTestSupport.run(request);
		ArrayList<LinkedHashTreeMap<String, Object>> records = request.IR_GOODS_LIST;
		// At least one record is required, otherwise the row loop below would compare nothing.
		assertTrue(records.size() > 0);

		IRechargeRecordListActivity activity = MyTab.tap(MyTab.open(), R.id.recharge_record, IRechargeRecordListActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.goods_list);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null;
			}
		});
		ListAdapter rows = list.getAdapter();
		// The adapter's count includes the list's footer views, so they are subtracted before the
		// count is compared with the records.
		assertEquals(records.size(), rows.getCount() - list.getFooterViewsCount());
		for (int i = 0; i < records.size(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position,
			// independent of which rows are laid out.
			View row = rows.getView(i, null, list);
			assertEquals(records.get(i).get("type"), ((TextView) row.findViewById(R.id.the_type)).getText().toString());
			assertEquals(records.get(i).get("addtime"), ((TextView) row.findViewById(R.id.the_time)).getText().toString());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_PullToRefreshView).getVisibility());
	}
}
