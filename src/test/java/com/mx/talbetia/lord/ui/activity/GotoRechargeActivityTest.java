package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recharging gold with Alipay on the recharge screen, opened as My Center opens it. */
@RunWith(RobolectricTestRunner.class)
public class GotoRechargeActivityTest {

	@After
	public void unpaidAgain() {
		PayTask.answerPaidForTests(false);
	}

	/** Picks the second tier and Alipay, submits, and waits until the Alipay result closes the screen. */
	private static void recharge() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GotoRechargeActivity.class);
		intent.putExtra("pay_type", "24");
		final GotoRechargeActivity activity = Robolectric.buildActivity(GotoRechargeActivity.class, intent).setup().get();
		final TextView tier = (TextView) activity.findViewById(R.id.text10);
		OrderTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return !tier.getText().toString().isEmpty();
			}
		});
		tier.performClick();
		activity.findViewById(R.id.radioGroupButton0).performClick();
		activity.findViewById(R.id.rightoff_involved_in).performClick();
		OrderTestSupport.clickInLatestDialog(R.id.negativeButton);
		OrderTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void goldIsAddedOnlyForAPaidRecharge() {
		OrderTestSupport.login("13800000000");
		float gold = OrderTestSupport.gold();

		recharge();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(gold, OrderTestSupport.gold(), 0.001f);

		PayTask.answerPaidForTests(true);
		recharge();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_submitted_successfully),
				ShadowToast.getTextOfLatestToast());
		assertEquals(gold + 10 + 1, OrderTestSupport.gold(), 0.001f);
	}
}
