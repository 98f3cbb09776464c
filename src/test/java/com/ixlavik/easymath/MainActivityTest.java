/*
 * Tests the menu screen: it restores the saved difficulty, operation mask and score table from the
 * "EasyMath" preferences, saves the changes the player makes, passes the chosen level and mask to
 * the game, and lists scores. Games are started with endurance, and their results are handed back
 * with endIn, which lets the tests reach the name prompt that follows a high score. The last test
 * tears both activities down with ads and analytics in place.
 */
package com.ixlavik.easymath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Play {

	/**
	 * The operation buttons are tested through touch only, so a single ACTION_DOWN at time 0 and
	 * position 0,0 is enough to flip one.
	 */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void menuShowsTheSavedChoicesAndScores() {
		// Each score slot n is stored as S<n> for the name, L<n> for the level and O<n> for the
		// count of operations. Here only slot 3 is filled.
		prefs().edit().putInt("DIFFICULTY", 40).putInt("OPERATIONS", 5).putString("S3", "Bob")
				.putInt("L3", 2).putInt("O3", 12).commit();
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertNotNull(a.getSupportActionBar());
		assertTrue(a.findViewById(R.id.adView) instanceof AdView);
		assertEquals("(c) Sample Dev", text(a, R.id.tvcompany));
		assertEquals(40, ((SeekBar) a.findViewById(R.id.seekBar)).getProgress());
		// Mask 5 is 1 (plus) plus 4 (times), so those two show pushed and the other two show
		// empty.
		assertEquals(R.drawable.red_button_pushed, background(a, R.id.btnOperationPlus));
		assertEquals(R.drawable.empty, background(a, R.id.btnOperationMoins));
		assertEquals(R.drawable.red_button_pushed, background(a, R.id.btnOperationFois));
		assertEquals(R.drawable.empty, background(a, R.id.btnOperationDiviser));
		// The table always holds five rows. Bob comes first although he was saved in slot 3, since
		// the other slots hold no count.
		assertEquals(5, MainActivity.score.table.size());
		assertEquals("Bob", MainActivity.score.table.get(0).Name);
		assertEquals(12, MainActivity.score.table.get(0).nbOperation);
	}

	@Test
	public void touchFlipsAnOperationAndSavesTheMask() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// The default mask is 1. Touching divide adds 8, making 9, and touching plus then takes
		// away 1, making 8.
		touch(a.findViewById(R.id.btnOperationDiviser));
		assertEquals(R.drawable.red_button_pushed, background(a, R.id.btnOperationDiviser));
		assertEquals(9, a.prefs.getInt("OPERATIONS", 0));
		touch(a.findViewById(R.id.btnOperationPlus));
		assertEquals(R.drawable.empty, background(a, R.id.btnOperationPlus));
		assertEquals(8, a.prefs.getInt("OPERATIONS", 0));
	}

	@Test
	public void difficultyBarIsSavedAndGivesTheLevel() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
		// A maximum of 66 gives three levels, at 0, 33 and 66.
		assertEquals(66, bar.getMax());
		for (int level = 1; level <= 3; level++) {
			// A progress set in code is saved just as a drag would be.
			bar.setProgress((level - 1) * 33);
			assertEquals((level - 1) * 33, a.prefs.getInt("DIFFICULTY", -1));
			click(a, R.id.imgBtnEndurance);
			Intent game = shadowOf(a).getNextStartedActivityForResult().intent;
			// The level is the progress divided by 33, plus 1; for example, 33 gives level 2.
			assertEquals(level, game.getIntExtra(a.getString(R.string.P_DIFFICULTE), 0));
			assertEquals(1, game.getIntExtra(a.getString(R.string.P_OPERATIONS_CHOISIES), 0));
		}
	}

	@Test
	public void scoreButtonListsTheBestFirst() {
		// Ann has 4 operations and no level, and Bob has level 3 and 9 operations.
		prefs().edit().putString("S1", "Ann").putInt("O1", 4).putString("S2", "Bob").putInt("L2", 3)
				.putInt("O2", 9).commit();
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		click(a, R.id.imgBtnScore);
		ScoreActivity s = Robolectric.buildActivity(ScoreActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		ListView list = (ListView) s.findViewById(R.id.listView);
		assertEquals(5, list.getAdapter().getCount());
		// Bob's 9 ranks above Ann's 4, although Ann sits in the lower slot.
		View best = list.getAdapter().getView(0, null, list);
		assertEquals("Bob", text(best, R.id.name));
		assertEquals("3", text(best, R.id.difficulty));
		assertEquals("9", text(best, R.id.score));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Ann", text(second, R.id.name));
	}

	@Test
	public void newHighScoreAsksForTheNameAndKeepsIt() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		((SeekBar) a.findViewById(R.id.seekBar)).setProgress(33);
		// At level 2, two right answers and three misses end the game with a count of 2.
		GameActivity g = endurance(a).get();
		answer(g, solution(g));
		answer(g, solution(g));
		miss(g);
		miss(g);
		miss(g);
		// The menu only asks for a name once the game's result reaches it.
		endIn(a, g);

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(prompt).getView();
		// With no USERNAME saved, the prompt offers "Player".
		assertEquals("Player", name.getText().toString());
		name.setText("Zoe");
		// The new best entry goes into slot 1 with level 2 and count 2, and the name is kept as
		// USERNAME for the next prompt.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("Zoe", MainActivity.score.table.get(0).Name);
		assertEquals("Zoe", a.prefs.getString("S1", ""));
		assertEquals(2, a.prefs.getInt("L1", 0));
		assertEquals(2, a.prefs.getInt("O1", 0));
		assertEquals("Zoe", a.prefs.getString("USERNAME", ""));
	}

	@Test
	public void quitFromThePauseAsksNoName() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		GameActivity g = endurance(a).get();
		answer(g, solution(g));
		g.onBackPressed();
		idle(0);
		// Quitting with No ends the game, but even with one right answer the menu asks for no
		// name.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		idle(0);
		endIn(a, g);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void adsAndAnalyticsLastTheActivities() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<GameActivity> game = endurance(menu.get());
		assertEquals(View.VISIBLE, game.get().findViewById(R.id.adView).getVisibility());
		// The game is torn down before the menu, as the back stack would do it, and both must end
		// up destroyed.
		game.pause().stop().destroy();
		menu.pause().stop().destroy();
		assertTrue(game.get().isDestroyed() && menu.get().isDestroyed());
	}
}
