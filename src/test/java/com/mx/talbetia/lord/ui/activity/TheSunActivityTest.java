package com.mx.talbetia.lord.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.MallTestSupport;
import com.mx.obdevel.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Winners' "sun" posts from the draw tab: the screen lists the server's posts and a picture opens the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class TheSunActivityTest {

	@Test
	public void listsThePostsAndOpensTheirPictures() {
		TheSunActivity activity = MyTab.tap(MyTab.drawTab(), R.id.the_sun, TheSunActivity.class);
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return list.getAdapter() != null;
			}
		});
		assertTrue(list.getAdapter().getCount() - list.getFooterViewsCount() >= 1);
		int last = list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
		View post = list.getAdapter().getView(last, null, list);
		assertEquals("Won the tea on my first try!", ((TextView) post.findViewById(R.id.the_content)).getText().toString());

		post.findViewById(R.id.child_lay).performClick();
		Intent pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		assertEquals(((ArrayList<?>) pager.getSerializableExtra("pictureList")).size(),
				((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
	}
}
