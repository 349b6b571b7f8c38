/*
 * Tests the Alipay gold recharge. recharge() walks from the My tab through tier and pay-way choice
 * to submission, then waits for the screen to close. The test runs it once with PayTask answering
 * unpaid and once answering paid, and compares the user's gold from OrderTestSupport before and
 * after. PayTask's paid answer outlives the test, so the @After hook sets it back to unpaid.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recharging gold with Alipay on the recharge screen the My tab opens. */
@RunWith(RobolectricTestRunner.class)
public class GotoRechargeActivityTest {

	@After
	public void unpaidAgain() {
		// Runs even when an assertion fails, so a failed paid half never leaves later tests paying
		// successfully.
		PayTask.answerPaidForTests(false);
	}

	/**
	 * Taps "recharge" on the My tab once it shows the user's gold, picks the second tier and Alipay, submits, and
	 * waits until the Alipay result closes the screen.
	 */
	private static void recharge(HomeShopActivity shop) {
		final TextView gold = (TextView) shop.findViewById(R.id.the_gold);
		// Waits until the My tab has filled in the user's gold before tapping recharge.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return gold.getText().length() != 0;
			}
		});
		final GotoRechargeActivity activity = MyTab.tap(shop, R.id.goto_recharge, GotoRechargeActivity.class);
		assertEquals("24", activity.getIntent().getStringExtra("pay_type")); // the mall's recharge pay ways
		final TextView tier = (TextView) activity.findViewById(R.id.text10);
		// The tier texts arrive asynchronously. text10 stays empty until they do, so the click
		// waits for it.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return !tier.getText().toString().isEmpty();
			}
		});
		tier.performClick();
		activity.findViewById(R.id.radioGroupButton0).performClick();
		activity.findViewById(R.id.rightoff_involved_in).performClick();
		// Answers the dialog the submission opens. The wait then lasts until the Alipay result
		// finishes the screen.
		ShopSteps.inDialog(R.id.negativeButton);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void goldIsAddedOnlyForAPaidRecharge() {
		OrderTestSupport.login("13800000000");
		float gold = OrderTestSupport.gold();
		HomeShopActivity shop = MyTab.open();

		recharge(shop);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failure), ShadowToast.getTextOfLatestToast());
		// An unpaid recharge must leave the gold unchanged, within a 0.001 float tolerance.
		assertEquals(gold, OrderTestSupport.gold(), 0.001f);

		PayTask.answerPaidForTests(true);
		recharge(shop);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_submitted_successfully),
				ShadowToast.getTextOfLatestToast());
		// The paid recharge raises the gold by exactly 11 over the starting value.
		assertEquals(gold + 10 + 1, OrderTestSupport.gold(), 0.001f);
	}
}
