package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Life services: a partner app's package is downloaded into the app's files and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UniversalServiceListActivtiyTest {

	@Test
	public void downloadAServiceAppAndInstallIt() {
		MallTestSupport.server();
		final UniversalServiceListActivtiy screen = Robolectric.buildActivity(UniversalServiceListActivtiy.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list_game);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getChildCount() == 2;
			}
		});
		assertEquals("Utility bills", ((TextView) list.getChildAt(0).findViewById(R.id.game_name)).getText().toString());
		File apk = new File(screen.getFilesDir(), "bills.apk");
		apk.delete();

		list.getChildAt(0).findViewById(R.id.download).performClick();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
	}
}
