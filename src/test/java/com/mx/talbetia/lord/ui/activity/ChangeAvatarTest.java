/*
 * Changes the avatar from the My tab for the seed user and follows the picture all the way to the
 * server. OSSClient.DIR_PROPERTY points uploads at a temporary folder, so an uploaded object
 * becomes a file. changeAvatar chooses album or camera in the dialog, answers
 * ShearPicturesActivity's picker intent and saves. It then logs in again to read the new logo
 * address. It fetches that address over HTTP and requires the served bytes to equal the stored
 * file. Each test checks the picture's width survived.
 */
package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.sdk.android.oss.OSSClient;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.Steps;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.obdevel.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My tab: change the avatar with a picture from the album or the camera; it goes to OSS and the server keeps its address. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Taps the avatar, picks the dialog's button, answers the picker and saves; returns what the server serves at the new avatar address. */
	private byte[] changeAvatar(int button, String action, Intent answer) throws Exception {
		// A new folder per call, set as a system property before anything is uploaded.
		File oss = tmp.newFolder("oss");
		System.setProperty(OSSClient.DIR_PROPERTY, oss.getPath());
		Steps.logIn();
		HomeShopActivity shop = MyTab.open();
		shop.findViewById(R.id.mall_mycenter_head_image).performClick();
		// Idling the main looper lets the dialog show before its button is taken, and lets the
		// click's effects run before the next screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ShearPicturesActivity shear = Steps.next(shop, ShearPicturesActivity.class);
		Intent pick = shadowOf(shear).getNextStartedActivity();
		assertEquals(action, pick.getAction());
		// Feeds the picker's answer back as RESULT_OK, as the album or camera app would.
		shadowOf(shear).receiveResult(pick, Activity.RESULT_OK, answer);
		shear.findViewById(R.id.save_btn).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return shear.isFinishing();
			}
		});

		// Logging in again refreshes USER_MAP with the user's new logo address.
		Steps.logIn(); // the server's user now has the uploaded address, and serves its bytes
		String logo = Database.USER_MAP.get("logo");
		assertTrue(logo, logo.startsWith("http://oss.mall.example/mall-sun/1/1_") && logo.endsWith(".jpg"));
		// Fetches the logo with the app's own HTTP client, with 15000 timeouts for both arguments.
		byte[] served = EntityUtils.toByteArray(new MyHttpclient().getHttpClient(15000, 15000).execute(new HttpGet(logo)).getEntity());
		// The part after the host is the file's path in the folder. For example,
		// …/mall-sun/1/1_x.jpg is read from oss/mall-sun/1/1_x.jpg.
		assertArrayEquals(Files.readAllBytes(new File(oss, logo.substring("http://oss.mall.example/".length())).toPath()), served);
		return served;
	}

	@Test
	public void fromTheAlbum() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 120 × 90 PNG. The supplier hands out a new stream on each call, so the picture can be
		// read more than once.
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picture, new Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(png.toByteArray());
			}
		});
		// The dialog's positive button is the album, which sends ACTION_GET_CONTENT and is
		// answered with the content URI.
		byte[] served = changeAvatar(DialogInterface.BUTTON_POSITIVE, Intent.ACTION_GET_CONTENT, new Intent().setData(picture));
		assertEquals(120, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
	}

	@Test
	public void fromTheCamera() throws Exception {
		// The negative button is the camera, answered with a 48 × 36 bitmap in the "data" extra.
		byte[] served = changeAvatar(DialogInterface.BUTTON_NEGATIVE, MediaStore.ACTION_IMAGE_CAPTURE,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888)));
		assertEquals(48, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
	}
}
