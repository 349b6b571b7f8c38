/*
 * Logs the seed user in and goes from the home feed's game entry to the game list, then to the
 * rounds of "Fruit Slice". From there it opens the round's play page and its ranking. Steps.next
 * takes each started intent in turn.
 */
package com.mx.talbetia.lord.ui.activity;

import static com.mx.talbetia.Steps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talbetia.AppLauncher;
import com.mx.obdevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the home feed's "game points": pick a game, play its running round, and see that round's ranking. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

	@Test
	public void playARoundAndSeeTheRanking() {
		logIn();
		HomeShopActivity shop = AppLauncher.start();
		shop.findViewById(R.id.quick_game).performClick();
		GameIntegralListActivity games = next(shop, GameIntegralListActivity.class);
		ListView gameList = (ListView) games.findViewById(R.id.list_view);
		rows(gameList, 2);
		tap(gameList, 0, R.id.get_into);
		GameRoundListActivity rounds = next(games, GameRoundListActivity.class);
		assertEquals("Fruit Slice", rounds.getIntent().getStringExtra("title"));

		// the running round of the game: play it, then its ranking
		ListView roundList = (ListView) rounds.findViewById(R.id.list_view);
		// The round's play and ranking buttons are both in row 0. Because next took the play
		// intent off the queue, the ranking intent is the one read after the second tap.
		rows(roundList, 1);
		tap(roundList, 0, R.id.get_into);
		HtmlGameDetailsActivity play = next(rounds, HtmlGameDetailsActivity.class);
		assertEquals("http://games.mall.example/fruit/index.html", play.getIntent().getStringExtra("strUrl"));
		tap(roundList, 0, R.id.ranking);
		GameRankingListActivity ranking = next(rounds, GameRankingListActivity.class);
		// The ranking screen gets round id "2" in its intent, and its first row shows a score of
		// 420.
		assertEquals("2", ranking.getIntent().getStringExtra("rid"));
		ListView scores = (ListView) ranking.findViewById(R.id.list_view);
		rows(scores, 1);
		View first = scores.getAdapter().getView(0, null, scores);
		assertEquals("420", ((TextView) first.findViewById(R.id.the_fraction)).getText().toString());
	}
}
