/*
 * Logs in as a seeded user through ShopSteps.startAs, opens the message box from the My tab and
 * checks its two notices. It then asks a question through the editor dialog. The send finishes
 * later, so the test waits for the list to grow from 2 to 3 rows before it checks the toast and
 * the new third row.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.lord.ui.activity.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message box from the My tab: the mall's notices, and a question put to the mall. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxScreensTest {

	@Test
	public void readTheMallsNoticesAndAskAQuestion() {
		HomeShopActivity shop = startAs("13730000051");
		shop.findViewById(R.id.myCenter_title).performClick();
		shop.findViewById(R.id.mall_mymessage_box).performClick();
		final MessageBoxActivity box = opened(shop, MessageBoxActivity.class);
		final ListView messages = rows(box, R.id.have_message);
		assertEquals(2, count(messages));
		assertTrue(text(row(messages, 0), R.id.qcontent).startsWith("Lift B is under maintenance on May 20."));

		// consult: the question goes to the mall and comes back in the list
		box.findViewById(R.id.editor_btn).performClick();
		// getLatestDialog returns the dialog the editor button has just shown, so the message
		// field and positive button are looked up in that dialog.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.message)).setText("Is parking free on Sundays?");
		ask.findViewById(R.id.positiveButton).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return count(messages) == 3;
			}
		});
		// The toast is read only after the wait, so it is the one shown for the finished send.
		assertEquals(box.getString(R.string.toast_reminder_colourful9), ShadowToast.getTextOfLatestToast());
		assertTrue(text(row(messages, 2), R.id.qcontent).contains("Is parking free on Sundays?"));
	}
}
