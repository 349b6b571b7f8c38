package com.mx.talbetia.sdk.videorecord;

import static com.mx.talbetia.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.sdk.android.oss.OSSClient;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.obdevel.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Show off a won prize with a video: pick the video, write a line, upload it to OSS and post it. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowOffTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uploadAVideoShowOff() throws Exception {
		MallTestSupport.server();
		logIn();
		File oss = tmp.newFolder("oss");
		System.setProperty(OSSClient.DIR_PROPERTY, oss.getPath());
		File video = tmp.newFile("prize.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();

		Intent start = new Intent().putExtra("cid", "1").putExtra("bid", "3").putExtra("token", Database.USER_MAP.get("token"));
		VideoNewActivity choose = Robolectric.buildActivity(VideoNewActivity.class, start).setup().get();
		choose.findViewById(R.id.video_new_select).performClick();
		Intent pick = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		final VideoActivity send = next(choose, VideoActivity.class);
		assertEquals(video.getPath(), send.getIntent().getStringExtra("path"));

		((EditText) send.findViewById(R.id.edittext)).setText("My new earbuds");
		// the send button works once the OSS keys are in; until then a tap asks for them again
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				Dialog d = ShadowDialog.getLatestDialog();
				if (d == null || !d.isShowing()) send.findViewById(R.id.selectimg_send).performClick();
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return send.isFinishing();
			}
		});
		assertEquals(send.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());

		GetPBGoodsListTask suns = new GetPBGoodsListTask("", RuntimeEnvironment.getApplication(), null,
				json("SUNLIST", "id", "", "action", ""), false, HttpURL.HTTP_SUNORDER);
		assertTrue(MallTestSupport.run(suns));
		String url = suns.PB_GOODS_LIST.get(0).get("video").toString();
		assertEquals("My new earbuds", suns.PB_GOODS_LIST.get(0).get("content"));
		assertTrue(url, url.startsWith("http://oss.mall.example/mall-sun/1/1_") && url.endsWith(".mp4"));
		assertTrue(new File(oss, "mall-sun/" + url.substring("http://oss.mall.example/mall-sun/".length())).isFile());
	}
}
