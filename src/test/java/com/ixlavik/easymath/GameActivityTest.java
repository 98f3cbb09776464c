/*
 * Tests the endurance game screen by playing it as a person would, through the shared Play
 * helpers. Each test writes the operations mask and the difficulty bar to preferences, opens the
 * game from the menu, types on the keypad and reads the answer back off the digit images. Timers
 * are held until runTimers, and idle moves the main looper on, so each test chooses when a
 * problem's time runs out and when the one-second display of the solution ends. The checks cover
 * the counts, timeouts, the pause dialog, recreation and the problems that are generated.
 */
package com.ixlavik.easymath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest extends Play {

	/** A game from the menu, with the operations mask and the difficulty bar set first. */
	static ActivityController<GameActivity> game(int operations, int bar) {
		// The mask takes one bit per operation, as the menu tests show: 1 for plus, 2 for minus, 4
		// for times and 8 for divide. Bar 0 gives level 1, 33 gives level 2 and 66 gives level 3.
		prefs().edit().putInt("OPERATIONS", operations).putInt("DIFFICULTY", bar).commit();
		return endurance(Robolectric.setupActivity(MainActivity.class));
	}

	@Test
	public void enduranceGameCountsAnswersUntilTheThirdError() {
		GameActivity g = game(1, 0).get();
		// With addition only at level 1, both terms are a single digit.
		assertTrue(problem(g).matches("\\d\\+\\d"));
		// There is one empty cell for each digit of the solution. For example, 3+4 shows "_" and
		// 8+5 shows "__".
		assertEquals(String.valueOf(solution(g)).replaceAll(".", "_"), cells(g));

		answer(g, solution(g));
		assertEquals("1", text(g, R.id.lblCorrect));
		assertTrue(cells(g).matches("_+"));

		int solution = solution(g);
		answer(g, solution + 1);
		assertEquals("1", text(g, R.id.lblErreur));
		// An error turns the panel red and fills the cells with the right solution for one second.
		assertEquals(R.drawable.border_red, background(g, R.id.panelSolution));
		assertEquals(String.valueOf(solution), cells(g));
		idle(1000);
		assertEquals(R.drawable.border, background(g, R.id.panelSolution));
		assertTrue(cells(g).matches("_+"));

		// The third error ends the game with result code 1, and CORRECT carries the single right
		// answer.
		miss(g);
		assertFalse(g.isFinishing());
		miss(g);
		assertTrue(g.isFinishing());
		assertEquals(1, shadowOf(g).getResultCode());
		assertEquals(1, shadowOf(g).getResultIntent().getIntExtra("CORRECT", -1));
	}

	@Test
	public void fullTimeBarCountsAnError() {
		GameActivity g = game(1, 0).get();
		ProgressBar bar = (ProgressBar) g.findViewById(R.id.progressBar);
		// This runs the whole count. idle(0) then delivers its progress and its end, so the bar
		// stops at 99, the last step shown, and one error is counted.
		runTimers();
		idle(0);
		assertEquals(99, bar.getProgress());
		assertEquals("1", text(g, R.id.lblErreur));
		assertEquals(R.drawable.border_red, background(g, R.id.panelSolution));
		// After the one-second error display the next problem starts, with its bar back at 0.
		idle(1000);
		assertEquals(0, bar.getProgress());
		assertEquals(R.drawable.border, background(g, R.id.panelSolution));
	}

	@Test
	public void backPausesTheTimerUntilYes() {
		GameActivity g = game(1, 0).get();
		// The problem's time runs out on the timer's thread as Back stops it, before its end
		// reaches the game.
		runTimers();
		g.onBackPressed();
		idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogReprise && dialog.isShowing());
		// While the pause dialog is open, even 30 s on the looper counts no error.
		idle(30000);
		assertEquals("", text(g, R.id.lblErreur));

		// Yes restarts the timer. The end of the held run is only counted once the new timer is
		// run.
		dialog.findViewById(R.id.btn_yes).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		runTimers();
		idle(0);
		assertEquals("1", text(g, R.id.lblErreur));
	}

	@Test
	public void turnKeepsProblemCountsAndTimeLeft() {
		// Mask 15 turns on all four operations, and bar 33 gives level 2.
		ActivityController<GameActivity> c = game(15, 33);
		GameActivity g = c.get();
		answer(g, solution(g));
		miss(g);
		String problem = problem(g);
		// No idle follows, so the end of this timer is not delivered before recreate, and each
		// count stays at one below.
		runTimers();
		c.recreate();
		g = c.get();
		assertEquals(problem, problem(g));
		assertEquals("1", text(g, R.id.lblCorrect));
		assertEquals("1", text(g, R.id.lblErreur));
		// All 10 s had passed at the turn: the restored timer has none left, so its bar never
		// moves before the error.
		runTimers();
		idle(0);
		assertEquals(0, ((ProgressBar) g.findViewById(R.id.progressBar)).getProgress());
		assertEquals("2", text(g, R.id.lblErreur));
	}

	@Test
	public void turnKeepsTypedDigits() {
		ActivityController<GameActivity> c = game(1, 66);
		GameActivity g = c.get();
		int solution = solution(g);
		// The digits are typed but not validated, so they are held only in the cells across the
		// recreate.
		type(g, solution);
		String cells = cells(g);
		// Saving needs the timer to have begun, as it has at once on a device.
		runTimers();
		c.recreate();
		g = c.get();
		assertEquals(cells, cells(g));
		// Validating the restored digits counts a right answer.
		click(g, R.id.imgBtnValidate);
		assertEquals("1", text(g, R.id.lblCorrect));
	}

	@Test
	public void problemsUseOnlyTheChosenOperationsAndWholeResults() {
		// Minus, times and divide at level 3, with no addition.
		GameActivity g = game(2 | 4 | 8, 66).get();
		// The factors grow every 20 correct answers; a product stays within the five answer cells.
		for (int n = 0; n < 1000; n++) {
			String[] p = terms(g);
			int left = Integer.parseInt(p[0]), right = Integer.parseInt(p[2]);
			// Subtraction never goes negative, a divisor is never zero and always divides exactly,
			// and a product never needs more than five cells.
			assertTrue(problem(g), p[1].equals("-") && left >= right
					|| p[1].equals("*") && left * right < 100000
					|| p[1].equals("/") && right > 0 && left % right == 0);
			answer(g, solution(g));
		}
		assertEquals("1000", text(g, R.id.lblCorrect));
	}

	@Test
	public void typingStaysInTheAnswerCells() {
		GameActivity g = game(1, 66).get();
		String solution = String.valueOf(solution(g));
		// Typing past the visible cells is ignored. For example, with solution 42 the keys
		// "4212345" leave "42".
		type(g, solution + "12345");
		assertEquals(solution, cells(g));
		click(g, R.id.panelSolution);
		for (int n = 0; n < solution.length(); n++) {
			click(g, R.id.imgBtnCancel);
		}
		assertTrue(cells(g).matches("_+"));
		// Validating with every cell empty counts neither a right answer nor an error.
		click(g, R.id.imgBtnValidate);
		assertEquals("", text(g, R.id.lblCorrect) + text(g, R.id.lblErreur));
		answer(g, Integer.parseInt(solution));
		assertEquals("1", text(g, R.id.lblCorrect));
	}
}
