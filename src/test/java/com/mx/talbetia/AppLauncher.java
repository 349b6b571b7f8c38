package com.mx.talbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.HomeShopActivity;
import com.mx.obdevel.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does: the launcher (HomeActivity, MAIN/LAUNCHER) against the stand-in server,
 * then the main screen it opens, with the home feed loaded.
 */
public final class AppLauncher {
	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private AppLauncher() {}

	/**
	 * Starts the stand-in server, launches HomeActivity from the launcher and returns the HomeShopActivity
	 * it opened, once the home feed has loaded. Like a new process, the app starts in its own mall
	 * (Constant.MID = LOCAL_MID, no union list yet); a login in Database.USER_MAP is kept. Its settings are
	 * this test's (PreferenceHelper keeps the ones of the first test's Application otherwise).
	 */
	public static HomeShopActivity start() {
		MallTestSupport.server();
		PreferenceHelper.create(RuntimeEnvironment.getApplication());
		// These statics keep their values from one test to the next, so each is reset here.
		// Otherwise the app would start in the mall or area that an earlier test left behind.
		Constant.MID = Constant.LOCAL_MID;
		Constant.SuGooMid = "";
		Constant.UID = "";
		Constant.IS_CATEGORY_CHANGED = false;
		Constant.IS_BRAND_CHANGED = false;
		Database.MID_UNIONLIST = null;
		Database.MID_SHOWLIST = null;
		Database.STR_AREA = "";
		Database.CURRENT_MALL_NAME = "";
		Database.MALL_SERVICE_MAP = null;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
		return launch(launcher);
	}

	/**
	 * Runs HomeActivity with this intent (the launcher's, or the one the main screen started to come back
	 * to it), then the HomeShopActivity it opens, until the home feed has loaded.
	 */
	public static HomeShopActivity launch(Intent homeIntent) {
		// Called again here because tests may call launch directly with a return intent, without
		// going through start; server() starts the server only once.
		MallTestSupport.server();
		Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		Intent next = nextStarted(home);
		// The launcher may open some other screen first; failing here names that intent instead of
		// failing later on a missing view.
		if (!HomeShopActivity.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("the launcher opened " + next);
		}
		final HomeShopActivity shop = Robolectric.buildActivity(HomeShopActivity.class, next).setup().get();
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return feedLoaded(shop);
			}
		});
		return shop;
	}

	/** The next activity this one starts, idling (and letting time pass) until there is one. */
	public static Intent nextStarted(Activity activity) {
		// A one-element array, because the anonymous Condition can only capture final locals and
		// still has to hand back the intent it found.
		final Intent[] next = new Intent[1];
		final Activity a = activity;
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// getNextStartedActivity takes the intent off the queue, so a later call returns
				// the one started after it.
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The shown mall's feed has goods rows, or says it has none. */
	static boolean feedLoaded(Activity shop) {
		ListView feed = (ListView) shop.findViewById(R.id.mall_home_listview);
		View none = shop.findViewById(R.id.home_no_goods);
		// getCount includes header views, so a feed with only headers counts as not loaded unless
		// the "no goods" view shows.
		return feed != null && feed.getAdapter() != null
				&& (feed.getAdapter().getCount() > feed.getHeaderViewsCount() || none.getVisibility() == View.VISIBLE);
	}
}
