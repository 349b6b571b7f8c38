/*
 * Walks the news section as a guest: an article from the first tab's list, a search, and a related
 * article reached through NewsDetailsMiddleActivity. Last comes a like that first asks for a
 * login. Database.USER_MAP is cleared first so no user left by another test is logged in. The like
 * is checked twice: by the icon switching to the liked drawable, and by fetching the article again
 * from the server with the same token.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.talbetia.AppLauncher;
import com.mx.talbetia.MallTestSupport;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.getNewsDetalsDataTask;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the home feed's "hot news": read news by tab, search it, open a related article and like one. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

	@Test
	public void readSearchAndLike() {
		Database.USER_MAP = null;
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.quick_news).performClick();
		NewsActivity news = next(shop, NewsActivity.class);
		// the pager puts each page it adds first, so the first tab's list is the one that loads
		final android.view.ViewGroup pager = (android.view.ViewGroup) news.findViewById(R.id.liveRecordListViewPager);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// The last child is the first tab's page, as noted above; the test waits until
				// that page's list has an adapter.
				return pager.getChildCount() > 0 && ((ListView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.news_lv)).getAdapter() != null;
			}
		});
		ListView tab = (ListView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.news_lv);
		rows(tab, 2);
		tap(tab, 1, R.id.news_layout); // newest of "Mall news" first
		// peekNextStartedActivity reads the article intent and leaves it queued.
		Intent article = shadowOf(news).peekNextStartedActivity();
		assertEquals("2", article.getStringExtra("id"));
		assertEquals("1", article.getStringExtra("add_type"));
		// The article intent is dropped here; otherwise next(news, NewsSearchActivity.class) below
		// would find it first in the news screen's queue.
		shadowOf(news).getNextStartedActivity();

		news.findViewById(R.id.newsSearchRelativeLayout).performClick();
		NewsSearchActivity search = next(news, NewsSearchActivity.class);
		((EditText) search.findViewById(R.id.search_edit)).setText("tea");
		search.findViewById(R.id.search_btn).performClick();
		ListView found = (ListView) search.findViewById(R.id.search_listview);
		rows(found, 1);
		tap(found, 1, R.id.news_layout);
		NewsDetailsActivity tea = next(search, NewsDetailsActivity.class);
		assertEquals("3", tea.getIntent().getStringExtra("id"));

		// a related article carries only its id: the middle screen learns add_type from the article
		ListView related = (ListView) tea.findViewById(R.id.listview_recommend);
		rows(related, 1);
		// getHeaderViewsCount skips the details page's header views, so the position is the first
		// related article.
		tap(related, related.getHeaderViewsCount(), R.id.news_layout);
		NewsDetailsMiddleActivity middle = next(tea, NewsDetailsMiddleActivity.class);
		// The middle screen starts the details screen only after it has fetched the article, so
		// the test waits for that start to be pending.
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				return shadowOf(middle).peekNextStartedActivity() != null;
			}
		});
		NewsDetailsActivity offer = next(middle, NewsDetailsActivity.class);
		assertEquals("4", offer.getIntent().getStringExtra("id"));
		assertEquals("1", offer.getIntent().getStringExtra("add_type"));

		// a guest's like asks for a login; once logged in the like reaches the server
		rows((ListView) offer.findViewById(R.id.listview_recommend), 1);
		offer.findViewById(R.id.iv_likes).performClick();
		// A guest's tap starts LoginActivity; that intent is taken off the queue unopened, and
		// logIn then logs the user in directly.
		assertEquals(LoginActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
		logIn();
		offer.findViewById(R.id.iv_likes).performClick();
		final android.widget.ImageView like = (android.widget.ImageView) offer.findViewById(R.id.iv_likes);
		MallTestSupport.waitFor(new MallTestSupport.Condition() {
			public boolean met() {
				// getCreatedFromResId shows which drawable resource the icon holds, and it
				// switches to scxw_dz_2 once the like reply arrives.
				return shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.scxw_dz_2;
			}
		});
		// Runs the app's NEWINFO task for article 4 with the user's token, so "zan" is the value
		// the server reports for this user after the like.
		getNewsDetalsDataTask check = new getNewsDetalsDataTask("", RuntimeEnvironment.getApplication(), null,
				json("NEWINFO", "id", "4", "token", Database.USER_MAP.get("token")));
		assertTrue(MallTestSupport.run(check));
		assertEquals("0", check.newsDetalsList.get("zan"));
	}
}
