package com.mx.talbetia.lord.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.Steps;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.obdevel.R;

/** From the launcher to the main screen's tabs, and on through their entries as a user taps them. */
public final class MyTab {
	/**
	 * Only static steps; no instances.
	 */
	private MyTab() {}

	/** Starts the app from its launcher and shows the My tab. */
	public static HomeShopActivity open() {
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.myCenter_title).performClick();
		return shop;
	}

	/**
	 * Starts the app with the one-yuan draw tab in the middle and shows it: the mall's features come with a
	 * first visit to the My tab, and the next start shows the draw tab when they hold feature 28.
	 */
	public static HomeShopActivity drawTab() {
		open();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// The commas on both sides keep 128 or 281 from matching; a 28 first or last in
				// the list matches only if the stored list has commas at its ends.
				return PreferenceHelper.getMyPreference().getSetting().getString("Openfunction", "").contains(",28,");
			}
		});
		// A second start is needed: the features stored by the first visit decide which tab sits
		// in the middle.
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.home_middle_column).performClick();
		return shop;
	}

	/** Taps the view until it starts a screen (an entry may wait for its page's data), then brings that screen up. */
	public static <T extends Activity> T tap(final Activity from, final int id, Class<T> screen) {
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// The tap is repeated on each check; peek leaves the recorded start in place for
				// Steps.next to take.
				from.findViewById(id).performClick();
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return Steps.next(from, screen);
	}
}
