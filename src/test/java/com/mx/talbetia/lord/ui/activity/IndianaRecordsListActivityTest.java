/*
 * Robolectric tests of the draw-records screen opened from the My tab. winner() and firstRow() log
 * in a seeded user and open the screen, and firstRow asserts that the list holds exactly one
 * record. The tests cover the row texts and the participation dialog, the switch to the has-in
 * tab, claiming a won prize with a saved address, and posting a photo. For the photo test, the OSS
 * client is pointed at a temporary folder through a system property before anything uploads, and
 * the stored object is then checked on disk.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.Steps;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.network.task.addressTask.AddAddresstTask;
import com.mx.talbetia.sdk.photoselector.activity.SelectorActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "My draw records" from the My tab: the draws the server holds for the user, by tab, claiming a won prize and showing it off with a photo. */
@RunWith(RobolectricTestRunner.class)
public class IndianaRecordsListActivityTest {
	/**
	 * Gives each test its own folders and files, which are removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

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
		// Each user logged in by these tests has exactly one draw record, not counting the footer.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		// getView with a null convertView builds a detached row from the current data. That is why
		// tests call firstRow again to see changes.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void listsTheUsersDrawsByTab() {
		View row = firstRow(winner());
		assertEquals("Dragon Well Green Tea", ((TextView) row.findViewById(R.id.goods_content)).getText().toString());
		assertEquals("10000007", ((TextView) row.findViewById(R.id.lucky_number)).getText().toString());
		assertEquals("30", ((TextView) row.findViewById(R.id.the_participate_in)).getText().toString());
		row.findViewById(R.id.my_numb).performClick();
		// The my_numb dialog shows the same participation count, 30, as the row.
		assertEquals("30", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.the_participate_in)).getText().toString());

		// firstRow does not return the screen, so it is taken from Database.currentActivity.
		final IndianaRecordsListActivity activity = (IndianaRecordsListActivity) Database.currentActivity;
		activity.findViewById(R.id.the_hasin_lay).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// After switching to the has-in tab, this user's list is empty and no_data shows.
				return activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void aWinnerSubmitsTheAddressAndThenSeesIt() {
		HomeShopActivity shop = winner();
		View row = firstRow(shop);
		// Saves a default address for the user directly, which gives the claim screen an address
		// to fill in.
		AddAddresstTask add = new AddAddresstTask("", RuntimeEnvironment.getApplication(), ShopSteps.json("UAA",
				"phone", "13800000001", "address", "Demo City, 7 Lake Road", "mid", Constant.MID, "receiver", "Amy",
				"token", Database.USER_MAP.get("token"), "isdefault", "1"));
		MallTestSupport.run(add);

		row.findViewById(R.id.submit_address_title).performClick();
		// The claim screen is built from the started intent, which carries "from" =
		// "PBCOrderAddress".
		Intent claim = shadowOf(Database.currentActivity).getNextStartedActivity();
		assertEquals("PBCOrderAddress", claim.getStringExtra("from"));
		final MyPBCheckOrderActivity activity = Robolectric.buildActivity(MyPBCheckOrderActivity.class, claim).setup().get();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// The address view fills in asynchronously once the saved address has loaded.
				return ((TextView) activity.findViewById(R.id.address)).getText().length() > 0;
			}
		});
		activity.findViewById(R.id.submit_address).performClick();
		ShopSteps.inDialog(R.id.negativeButton);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return activity.isFinishing();
			}
		});

		// A fresh first row reflects the submitted address. The submit entry is hidden and
		// check_address shows the saved text in a dialog.
		row = firstRow(shop);
		assertEquals(View.GONE, row.findViewById(R.id.submit_address_title).getVisibility());
		row.findViewById(R.id.check_address).performClick();
		TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.address);
		assertEquals("Demo City, 7 Lake Road", shown.getText().toString());
	}

	@Test
	public void aWinnerShowsOffThePrizeWithAPhoto() throws Exception {
		File oss = tmp.newFolder("oss");
		// Must be set before the send, so that the upload lands in the temporary folder checked at
		// the end.
		System.setProperty(OSSClient.DIR_PROPERTY, oss.getPath());
		File photo = tmp.newFile("cookies.png");
		FileOutputStream out = new FileOutputStream(photo);
		// Writes a real 8x8 PNG, so the picked file is a decodable image.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// user 13800000002 won the cookies and has not shown them off yet
		OrderTestSupport.login("13800000002");
		View row = firstRow(MyTab.open());
		assertEquals("Chocolate Cookies", ((TextView) row.findViewById(R.id.goods_content)).getText().toString());
		row.findViewById(R.id.the_sun).performClick();
		// Runs the posted work so the choice dialog exists before its button is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // photos
		shadowOf(Looper.getMainLooper()).idle();
		final SelectorActivity post = Steps.next(Database.currentActivity, SelectorActivity.class);
		post.findViewById(R.id.selectimg_add).performClick();
		Intent pick = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeds the picker's result back as if the user had chosen the PNG. The selector then
		// shows one thumbnail.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(1, ((ViewGroup) post.findViewById(R.id.selectimg_pictures)).getChildCount());
		((EditText) post.findViewById(R.id.edittext)).setText("A box of cookies for the whole office");
		post.findViewById(R.id.selectimg_send).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return post.isFinishing();
			}
		});
		assertEquals(post.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());

		// the newest post shows the photo, stored in OSS
		GetPBGoodsListTask suns = new GetPBGoodsListTask("", RuntimeEnvironment.getApplication(), null,
				ShopSteps.json("SUNLIST", "mid", Constant.MID, "id", "", "action", ""), false, HttpURL.HTTP_SUNORDER);
		MallTestSupport.run(suns);
		assertEquals("A box of cookies for the whole office", suns.PB_GOODS_LIST.get(0).get("content"));
		String url = ((List<?>) suns.PB_GOODS_LIST.get(0).get("picture")).get(0).toString();
		// Only the start and end of the URL are fixed, so only those are asserted.
		assertTrue(url, url.startsWith("http://oss.mall.example/mall-sun/1/3_") && url.endsWith("_0.jpg"));
		// Removing the host leaves the object key, which must exist as a file under the OSS
		// folder.
		assertTrue(new File(oss, url.substring("http://oss.mall.example/".length())).isFile());
		// Once the post is made, the row's the_sun entry is hidden.
		assertEquals(View.GONE, firstRow(MyTab.open()).findViewById(R.id.the_sun).getVisibility());
	}
}
