package com.ixlavik.easymath;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the game as a person does: starts it from the menu, reads the problem off the digit
 * images, types on the keypad. The per-problem timers wait in {@link #timers} until a test runs
 * them.
 */
public abstract class Play {
	static final int[] DIGITS = { R.drawable.c0, R.drawable.c1, R.drawable.c2, R.drawable.c3,
			R.drawable.c4, R.drawable.c5, R.drawable.c6, R.drawable.c7, R.drawable.c8, R.drawable.c9 };
	static final int[] KEYS = { R.id.imgBtn0, R.id.imgBtn1, R.id.imgBtn2, R.id.imgBtn3, R.id.imgBtn4,
			R.id.imgBtn5, R.id.imgBtn6, R.id.imgBtn7, R.id.imgBtn8, R.id.imgBtn9 };
	static final int[] OPERATIONS = { R.drawable.plus, R.drawable.moins, R.drawable.fois, R.drawable.diviser };
	static final int[] CELLS = { R.id.imgBtnR0, R.id.imgBtnR1, R.id.imgBtnR2, R.id.imgBtnR3, R.id.imgBtnR4 };

	final List<Runnable> timers = new ArrayList<>();

	@Before
	public void holdTimers() {
		ShadowPausedAsyncTask.overrideExecutor(timers::add);
	}

	/**
	 * Runs the timers started so far. Each counts its 10 s in steps without waiting; its end
	 * reaches the game when the main looper next runs.
	 */
	void runTimers() {
		List<Runnable> started = new ArrayList<>(timers);
		timers.clear();
		started.forEach(Runnable::run);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("EasyMath", 0);
	}

	/** Touches Endurance in the menu and opens the game with the intent it starts. */
	static ActivityController<GameActivity> endurance(MainActivity menu) {
		click(menu, R.id.imgBtnEndurance);
		return Robolectric.buildActivity(GameActivity.class,
				shadowOf(menu).getNextStartedActivityForResult().intent).setup();
	}

	/** Hands the ended game's result back to the menu. */
	static void endIn(MainActivity menu, GameActivity game) {
		assertTrue(game.isFinishing());
		shadowOf(menu).receiveResult(game.getIntent(), shadowOf(game).getResultCode(),
				shadowOf(game).getResultIntent());
		idle(0);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(0);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int background(Activity a, int id) {
		return resource(a.findViewById(id).getBackground());
	}

	/** The drawable's resource, or 0 for none (a cleared ImageView holds a bitmap of null). */
	static int resource(Drawable d) {
		boolean none = d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null;
		return none ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static int index(int[] ids, int id) {
		return Arrays.stream(ids).boxed().toList().indexOf(id);
	}

	/** The digits that the given cells show. */
	static String number(Activity a, int... cells) {
		StringBuilder s = new StringBuilder();
		for (int id : cells) {
			int r = resource(((ImageView) a.findViewById(id)).getDrawable());
			if (r != 0) {
				s.append(index(DIGITS, r));
			}
		}
		return s.toString();
	}

	/** The problem on screen, such as "88-39". */
	static String problem(GameActivity g) {
		int op = index(OPERATIONS, resource(((ImageView) g.findViewById(R.id.imgOperation)).getDrawable()));
		return number(g, R.id.imgG1, R.id.imgG2, R.id.imgG3, R.id.imgG4) + "+-*/".charAt(op)
				+ number(g, R.id.imgD1, R.id.imgD2, R.id.imgD3, R.id.imgD4);
	}

	/** The problem's left number, operation and right number. */
	static String[] terms(GameActivity g) {
		return problem(g).split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
	}

	static int solution(GameActivity g) {
		String[] p = terms(g);
		int left = Integer.parseInt(p[0]), right = Integer.parseInt(p[2]);
		switch (p[1]) {
		case "+": return left + right;
		case "-": return left - right;
		case "*": return left * right;
		default: return left / right;
		}
	}

	/** The visible answer cells: a digit each, or _ for an empty cell. */
	static String cells(GameActivity g) {
		StringBuilder s = new StringBuilder();
		for (int id : CELLS) {
			ImageView cell = (ImageView) g.findViewById(id);
			if (cell.getVisibility() == View.VISIBLE) {
				int r = resource(cell.getDrawable());
				s.append(r == R.drawable.solution_vide ? "_" : String.valueOf(index(DIGITS, r)));
			}
		}
		return s.toString();
	}

	static void type(GameActivity g, Object digits) {
		for (char c : String.valueOf(digits).toCharArray()) {
			click(g, KEYS[c - '0']);
		}
	}

	static void answer(GameActivity g, int value) {
		type(g, value);
		click(g, R.id.imgBtnValidate);
	}

	/** A wrong answer, then the second that shows the solution. */
	static void miss(GameActivity g) {
		answer(g, solution(g) + 1);
		idle(1000);
	}
}
