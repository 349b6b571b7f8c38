/*
 * Posts a show-off with a video for a won one-yuan draw. The order tasks first win draw 2; the
 * records screen then leads to VideoNewActivity, a picked file leads to VideoActivity, and sending
 * uploads into the directory named by the OSSClient.DIR_PROPERTY system property. newestPost reads
 * SUNLIST to check what was posted. Each test points that property at its own temporary folder
 * before sending.
 */
package com.mx.talbetia.sdk.videorecord;

import static com.mx.talbetia.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.ui.activity.HomeShopActivity;
import com.mx.talbetia.lord.ui.activity.IndianaRecordsListActivity;
import com.mx.talbetia.lord.ui.activity.VideoPlayerTwoActivity;
import com.mx.obdevel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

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

/** My tab, draw records: the winner of a one-yuan draw shows off the prize with a video, uploaded to OSS and posted. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowOffTest {
	/**
	 * Gives each test its own OSS directory and video file, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The logged-in user buys every share left of the 5-yuan croissant draw with gold, so the draw is announced and won. */
	private static void winTheCroissantDraw() {
		String token = Database.USER_MAP.get("token");
		// CHECHORDER reports the shares left as surplus. Ordering exactly that count with paytype
		// 3 and paying through PAYBYM sells the draw out; 1000 is the code expected on success.
		PBCheckOrderTask check = new PBCheckOrderTask("", RuntimeEnvironment.getApplication(), json("CHECHORDER", "bid", "2", "token", token));
		assertTrue(MallTestSupport.run(check));
		PBCheckOrderTask order = new PBCheckOrderTask("", RuntimeEnvironment.getApplication(), json("ADDORDER", "bid", "2",
				"count", check.CHECK_ORDER_MAP.get("surplus").toString(), "paytype", "3", "token", token));
		assertTrue(MallTestSupport.run(order));
		PBCheckOrderTask pay = new PBCheckOrderTask("", RuntimeEnvironment.getApplication(), json("PAYBYM",
				"ordercode", order.CHECK_ORDER_MAP.get("order_code").toString(), "token", token));
		assertTrue(MallTestSupport.run(pay));
		assertEquals(1000, pay.code);
	}

	@Test
	public void uploadAVideoShowOff() throws Exception {
		File oss = tmp.newFolder("oss");
		System.setProperty(OSSClient.DIR_PROPERTY, oss.getPath());
		File video = tmp.newFile("prize.mp4");
		FileOutputStream out = new FileOutputStream(video);
		// A small file is written so the picked path exists on disk.
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();

		logIn();
		winTheCroissantDraw();
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.myCenter_title).performClick();
		shop.findViewById(R.id.my_indiana_records).performClick();
		IndianaRecordsListActivity records = next(shop, IndianaRecordsListActivity.class);
		ListView list = (ListView) records.findViewById(R.id.list_view);
		rows(list, 1);
		int row = 0;
		while (!"2".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("bid"))) row++;
		View won = list.getAdapter().getView(row, null, list);
		assertEquals(View.VISIBLE, won.findViewById(R.id.the_sun).getVisibility());
		won.findViewById(R.id.the_sun).performClick();
		// Idles the main looper so the dialog posted by the click exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog how = ShadowAlertDialog.getLatestAlertDialog();
		how.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // video
		shadowOf(Looper.getMainLooper()).idle();

		VideoNewActivity choose = next(records, VideoNewActivity.class);
		assertEquals("2", choose.getIntent().getStringExtra("bid"));
		choose.findViewById(R.id.video_new_select).performClick();
		Intent pick = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered by hand with the file's Uri, and VideoNewActivity then starts
		// VideoActivity with that path.
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		final VideoActivity send = next(choose, VideoActivity.class);
		assertEquals(video.getPath(), send.getIntent().getStringExtra("path"));

		send.findViewById(R.id.btn_video).performClick(); // plays it back first
		Intent play = shadowOf(send).getNextStartedActivity();
		assertEquals(VideoPlayerTwoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(video.getPath(), play.getStringExtra("video_url"));

		((EditText) send.findViewById(R.id.edittext)).setText("Fresh croissants, all mine");
		assertEquals(send.getString(R.string.send_success), send(send));

		// the post is the newest, with the video stored in OSS
		Map<String, Object> post = newestPost();
		assertEquals("Fresh croissants, all mine", post.get("content"));
		String url = post.get("video").toString();
		// The stored name must carry the expected prefix and end in .mp4, and the same relative
		// path must exist as a file inside the OSS folder.
		assertTrue(url, url.startsWith("http://oss.mall.example/mall-sun/1/1_") && url.endsWith(".mp4"));
		assertTrue(new File(oss, "mall-sun/" + url.substring("http://oss.mall.example/mall-sun/".length())).isFile());
	}

	/** A video is posted without words; when the storage refuses the video, the words alone are not posted as sent. */
	@Test
	public void aVideoAloneIsPostedAndARefusedOneIsNot() throws Exception {
		System.setProperty(OSSClient.DIR_PROPERTY, tmp.newFolder("oss").getPath());
		File video = tmp.newFile("prize.mp4");
		logIn();
		AppLauncher.start();
		// Nothing is typed into the text field, so the post must come back with empty content.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send_success), send(sendScreen(video)));
		Map<String, Object> post = newestPost();
		assertEquals("", post.get("content"));
		assertTrue(post.get("video").toString().endsWith(".mp4"));

		System.setProperty(OSSClient.DIR_PROPERTY, tmp.newFile("full").getPath()); // no folder to store in
		VideoActivity send = sendScreen(video);
		((EditText) send.findViewById(R.id.edittext)).setText("Second look");
		// A file instead of a folder makes the upload fail; the screen closes with send_fail, and
		// the newest post must still be the earlier one.
		assertEquals(send.getString(R.string.send_fail), send(send));
		assertEquals(post.get("id"), newestPost().get("id"));
	}

	/** The send screen for this video, as the draw records open it for the logged-in user's draw 2. */
	private static VideoActivity sendScreen(File video) {
		// Builds VideoNewActivity directly with the extras for draw 2, skipping the records list.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoNewActivity.class).putExtra("bid", "2")
				.putExtra("cid", Database.USER_MAP.get("cid")).putExtra("token", Database.USER_MAP.get("token"));
		VideoNewActivity choose = Robolectric.buildActivity(VideoNewActivity.class, open).setup().get();
		choose.findViewById(R.id.video_new_select).performClick();
		shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(video)));
		return next(choose, VideoActivity.class);
	}

	/** Taps send until it goes (it works once the OSS keys are in; until then a tap asks for them again) and returns the toast shown when the screen closes. */
	private static String send(final VideoActivity send) {
		// Taps send on each poll while no dialog is showing, and stops once one is up.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				Dialog d = ShadowDialog.getLatestDialog();
				if (d == null || !d.isShowing()) send.findViewById(R.id.selectimg_send).performClick();
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The toast read after the screen finishes is the one shown as it closed.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return send.isFinishing();
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private static Map<String, Object> newestPost() {
		// SUNLIST is sent with an empty id and action, and index 0 of PB_GOODS_LIST is taken as
		// the newest post.
		GetPBGoodsListTask suns = new GetPBGoodsListTask("", RuntimeEnvironment.getApplication(), null,
				json("SUNLIST", "id", "", "action", ""), false, HttpURL.HTTP_SUNORDER);
		assertTrue(MallTestSupport.run(suns));
		return suns.PB_GOODS_LIST.get(0);
	}
}
