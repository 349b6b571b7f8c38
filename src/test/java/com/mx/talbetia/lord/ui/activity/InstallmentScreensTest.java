/*
 * Robolectric scenarios in the installment area. A user with approved credit sees the amounts,
 * opens the goods list and a goods' details, and shares and closes them. Another user pays the
 * first instalment of an order with Alipay and sees it marked paid. A new user reads the
 * agreement, fills in the form and is afterwards routed to the waiting-review screen. Two tests
 * log in through LoginTask with the local mall id, and the Alipay test sets PayTask to answer paid
 * and resets it in a finally block.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.lord.ui.activity.ShopSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentAmountActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentEditPersonalInfoActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentGoodsDetailsActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentMyOrderActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentMyOrderDetailActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentProductListActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentProtocolActivity;
import com.mx.talbetia.lord.ui.activity.installment.InstallmentWaitingReviewActivity;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The installment area: a user whose credit is approved sees the credit, the installment goods and their details, shares them and repays an instalment; a new user applies for credit. */
@RunWith(RobolectricTestRunner.class)
public class InstallmentScreensTest {

	/** Taps the My tab's installment entry until it opens a screen: it shows for this mall, and a tap before the user's status has come asks to wait. */
	private static void tapInstallment(final HomeShopActivity shop) {
		shop.findViewById(R.id.myCenter_title).performClick();
		final View entry = shop.findViewById(R.id.mall_myinstallment);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// Taps only while no activity is pending, so once a tap starts a screen no second
				// one is queued. peekNextStartedActivity does not consume the intent, which leaves
				// it for opened().
				if (entry.getVisibility() == View.VISIBLE && shadowOf(shop).peekNextStartedActivity() == null) {
					entry.performClick();
				}
				return shadowOf(shop).peekNextStartedActivity() != null;
			}
		});
	}

	@Test
	public void openTheInstallmentAreaToItsGoods() {
		MallTestSupport.server();
		// Constant.MID is static and the mall-switching test changes it, so the local mall id is
		// set again before login.
		Constant.MID = Constant.LOCAL_MID;
		// The password goes to ULOGIN as the MD5 hash of the plain text.
		assertTrue(MallTestSupport.run(new LoginTask(null, RuntimeEnvironment.getApplication(),
				json("ULOGIN", "phone", "13800000000", "pwd", EncodeUtils.MD5("123456"), "mid", Constant.MID))));
		HomeShopActivity shop = AppLauncher.start();
		tapInstallment(shop);
		final InstallmentAmountActivity amount = opened(shop, InstallmentAmountActivity.class);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(amount.getWindow().getDecorView(), R.id.installmentMaxAmountTextView).equals("￥5000");
			}
		});
		// The two amounts are formatted differently: the maximum shows "￥5000" and the available
		// amount "￥5000.0".
		assertEquals("￥5000.0", text(amount.getWindow().getDecorView(), R.id.installmentAvailableAmountTextView));

		amount.findViewById(R.id.installmentGoodsLinearLayout).performClick();
		InstallmentProductListActivity list = opened(amount, InstallmentProductListActivity.class);
		ListView goods = rows(list, R.id.product_listview);
		View first = row(goods, 0);
		// Keeps the first goods' name so the details screen can be matched against it.
		String name = text(first, R.id.product_list_item_name);
		first.findViewById(R.id.product_list_item_child).performClick();
		final InstallmentGoodsDetailsActivity details = opened(list, InstallmentGoodsDetailsActivity.class);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return text(details.getWindow().getDecorView(), R.id.detail_goods_name).length() != 0;
			}
		});
		assertEquals(name, text(details.getWindow().getDecorView(), R.id.detail_goods_name));

		// sharing them hands the goods to the share sheet
		details.findViewById(R.id.right_share_btn).performClick();
		// The share sheet logs under the tag "OnekeyShare", and its first message carries the
		// goods name.
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains(name));

		// its back button closes the details
		details.findViewById(R.id.return_btn_title).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void repayAnInstalmentWithAlipayAndSeeItPaidAfterTheReload() {
		// Set before any request and undone in finally, so later tests see unpaid even if this one
		// fails.
		PayTask.answerPaidForTests(true);
		try {
			MallTestSupport.server();
			Constant.MID = Constant.LOCAL_MID;
			assertTrue(MallTestSupport.run(new LoginTask(null, RuntimeEnvironment.getApplication(),
					json("ULOGIN", "phone", "13800000003", "pwd", EncodeUtils.MD5("123456"), "mid", Constant.MID))));
			InstallmentAmountActivity amount = MyTab.tap(MyTab.open(), R.id.mall_myinstallment, InstallmentAmountActivity.class);
			InstallmentMyOrderActivity orders = MyTab.tap(amount, R.id.installmentMyOrderLinearLayout, InstallmentMyOrderActivity.class);
			shadowOf(rows(orders, R.id.my_order_listview)).performItemClick(0);
			final InstallmentMyOrderDetailActivity detail = opened(orders, InstallmentMyOrderDetailActivity.class);
			final ListView periods = rows(detail, R.id.installmentTypeListView);
			row(periods, 0).findViewById(R.id.installmentPayNowTextView).performClick();
			MallTestSupport.waitFor(new MallTestSupport.Condition() { // the pay ways come from the server
				public boolean met() {
					// The dialog may exist before its pay ways have arrived, so the Alipay entry
					// must be present too.
					return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.aliPayLinearLayout) != null;
				}
			});
			ShadowDialog.getLatestDialog().findViewById(R.id.aliPayLinearLayout).performClick();
			// paid: the screen reloads the order, whose first instalment the server now has as paid
			MallTestSupport.waitFor(new MallTestSupport.Condition() {
				public boolean met() {
					return text(row(periods, 0), R.id.installmentPayNowTextView).equals(detail.getString(R.string.paid_installment));
				}
			});
			// Only the first instalment is paid. The second still offers payment_now.
			assertEquals(detail.getString(R.string.payment_now), text(row(periods, 1), R.id.installmentPayNowTextView));
		} finally {
			PayTask.answerPaidForTests(false);
		}
	}

	@Test
	public void applyForCreditThenWaitForTheReview() {
		// A user with no credit yet, so the entry leads to the agreement.
		HomeShopActivity shop = startAs("13730000061");
		tapInstallment(shop);
		final InstallmentProtocolActivity agreement = opened(shop, InstallmentProtocolActivity.class);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return agreement.findViewById(R.id.applyInstallmentTextView).getVisibility() == View.VISIBLE;
			}
		});
		WebView page = (WebView) agreement.findViewById(R.id.webView_content);
		// The agreement is loaded as data with a base URL, not from a URL, so its content is read
		// from getLastLoadDataWithBaseURL.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Installment agreement"));

		agreement.findViewById(R.id.applyInstallmentTextView).performClick();
		InstallmentEditPersonalInfoActivity form = opened(agreement, InstallmentEditPersonalInfoActivity.class);
		((EditText) form.findViewById(R.id.nameEditText)).setText("Lin Wei");
		((EditText) form.findViewById(R.id.idCardEditText)).setText("110101199003070011");
		((EditText) form.findViewById(R.id.telEditText)).setText("13730000061");
		form.findViewById(R.id.sure).performClick();
		// Submitting the form goes straight to the waiting-review screen.
		opened(form, InstallmentWaitingReviewActivity.class);

		// from now on the entry opens the waiting-review screen
		tapInstallment(shop = AppLauncher.start());
		opened(shop, InstallmentWaitingReviewActivity.class);
	}
}
