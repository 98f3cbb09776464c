/*
 * Serves as the game's menu screen: it loads the stored difficulty, the chosen operations and a
 * five-row score table from one preferences file, and lets the player change these. The chosen
 * operations live in a bit mask where 1 is plus, 2 minus, 4 times and 8 divide; each touch on an
 * operation button flips one bit, redraws all four buttons and stores the mask. Starting a game
 * sends the difficulty level and the mask to the game screen. When that screen returns a high
 * enough score, a dialog asks for a name, adds the entry and writes the table back.
 */
package com.ixlavik.easymath;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class MainActivity extends ActionBarActivity implements View.OnClickListener,
		View.OnTouchListener {
	private static final String PREFS = "EasyMath";
	private static final String LOG_TAG = "EASY_MATH'";
	/**
	 * Static bit mask of chosen operations, so its value is shared across instances of this
	 * activity; loaded from "OPERATIONS" with a default of 1, addition only.
	 */
	private static int operationsChoisies;

	private ImageButton imgBtnScore;
	private ImageButton imgBtnEndurance;
	private ImageButton btnOperation;
	private SeekBar difficultyBar;
	/**
	 * Raw seek bar position from 0 to 66; converted to a level only when a game starts.
	 */
	private int difficulty = 0;

	private AdView adView;
	SharedPreferences prefs;
	String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// Set orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Initialisation pour publicité
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
		
		TextView tv = (TextView) findViewById(R.id.tvcompany);
	    Spanned sp = Html.fromHtml("<a href=\"https://play.google.com/store/search?q=sampledev\">(c) Sample Dev</a>");
	    tv.setText(sp);
	    
	 // Make the TextView clickable.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		// Retrieve preferences
		prefs = getSharedPreferences(PREFS, 0);
		// init boutons

		imgBtnScore = (ImageButton) findViewById(R.id.imgBtnScore);
		// Score and Endurance are handled by onClick, while the four operation buttons use onTouch
		// instead.
		imgBtnScore.setOnClickListener(this);

		imgBtnEndurance = (ImageButton) findViewById(R.id.imgBtnEndurance);
		imgBtnEndurance.setOnClickListener(this);

		// données préférences

		// Chargement préférences
		loadPreferences();
		// Must follow loadPreferences, because the button states are drawn from the mask read
		// there.
		setAllPressButtonState();

		// Seekbar de difficulté
		difficultyBar = (SeekBar) findViewById(R.id.seekBar);
		// Progress is set before the maximum becomes 66, so a stored value above 66 is first
		// clamped to the bar's default maximum and then to 66.
		difficultyBar.setProgress(difficulty);
		difficultyBar.setMax(66);

		difficultyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// This also runs for programmatic changes, so any clamp on the bar is saved back
				// to "DIFFICULTY".
				difficulty = progress;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("DIFFICULTY", difficulty);
				editor.commit();
			}
		});

		initScore();
	} // onCreate

	@Override
	protected void onResume() {
		super.onResume();
	}

	

	/**
	 * Draws each operation button as pushed when its bit is set; for example a mask of 5 shows
	 * plus and times pushed.
	 */
	private void setAllPressButtonState() {
		setPressButton(R.id.btnOperationPlus, 1,
				(operationsChoisies & 1) == 1);
		setPressButton(R.id.btnOperationMoins, 2,
				(operationsChoisies & 2) == 2);
		setPressButton(R.id.btnOperationFois, 4,
				(operationsChoisies & 4) == 4);
		setPressButton(R.id.btnOperationDiviser, 8,
				(operationsChoisies & 8) == 8);
	}

	private void loadPreferences() {
		difficulty = prefs.getInt("DIFFICULTY", 1);
		operationsChoisies = prefs.getInt("OPERATIONS", 1);
		userName = prefs.getString("USERNAME", getResources().getString(R.string.DefaultUserName));
	}

	/**
	 * Also attaches the touch listener and stores the operation's bit in the tag each time, so
	 * onTouch can read the bit from the view; btnOperation only keeps the last button handled.
	 */
	private void setPressButton(int parImgBtn, int parSelectedOp, boolean parState) {
		btnOperation = (ImageButton) findViewById(parImgBtn);
		btnOperation.setOnTouchListener(this);
		btnOperation.setTag(R.string.signe, parSelectedOp);

		if (parState) {
			btnOperation.setBackgroundResource(R.drawable.red_button_pushed);
		} else {
			btnOperation.setBackgroundResource(R.drawable.empty);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Initialiser les scores.
	 */
	private void initScore() {
		// Replaces the static table with five stored rows; a missing row defaults to the default
		// user name, level 1 and 0 operations.
		score = new Score();

		// score
		score.title = "Score";
		
		String rName = prefs.getString("S1", getResources().getString(R.string.DefaultUserName));
		int nLevel = prefs.getInt("L1", 1);
		int nNbOperation = prefs.getInt("O1", 0);
		score.addEntry(rName, nLevel, nNbOperation);

		rName = prefs.getString("S2", getResources().getString(R.string.DefaultUserName));
		nLevel = prefs.getInt("L2", 1);
		nNbOperation = prefs.getInt("O2", 0);
		score.addEntry(rName, nLevel, nNbOperation);

		rName = prefs.getString("S3", getResources().getString(R.string.DefaultUserName));
		nLevel = prefs.getInt("L3", 1);
		nNbOperation = prefs.getInt("O3", 0);
		score.addEntry(rName, nLevel, nNbOperation);

		rName = prefs.getString("S4", getResources().getString(R.string.DefaultUserName));
		nLevel = prefs.getInt("L4", 1);
		nNbOperation = prefs.getInt("O4", 0);
		score.addEntry(rName, nLevel, nNbOperation);

		rName = prefs.getString("S5", getResources().getString(R.string.DefaultUserName));
		nLevel = prefs.getInt("L5", 1);
		nNbOperation = prefs.getInt("O5", 0);
		score.addEntry(rName, nLevel, nNbOperation);	}

	/**
	 * Sauver les scores.
	 */
	private void saveScore() {
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Writes at most five rows under keys S1..S5, L1..L5 and O1..O5, the same keys initScore
		// reads, and commits after each row.
		for(int n=0; n<5 & n<score.table.size(); n++){
			editor.putString("S"+(n+1), score.table.get(n).Name);
			editor.putInt("L"+(n+1), score.table.get(n).level);
			editor.putInt("O"+(n+1), score.table.get(n).nbOperation);
			editor.commit();
		}
	}
	
	/**
	 * Public and static so the table can be reached without an instance of this activity.
	 */
	static public Score score;
	static public final int END_GAME = 1;

	public void onClick(View parView) {
		if (parView.getId() == R.id.imgBtnScore) {
			Intent intent = new Intent(this, ScoreActivity.class);
			startActivity(intent);
		} else if (parView.getId() == R.id.imgBtnEndurance) {
			// With no operation chosen, addition is used; this change is not written to
			// preferences.
			if (operationsChoisies == 0) {
				// A minima, la somme est proposée par défaut
				operationsChoisies = 1;
			}
			Intent intent = new Intent(this, GameActivity.class);
			// Maps the bar's 0..66 to levels 1..3: 0 to 32 give 1, 33 to 65 give 2, and 66 gives
			// 3.
			intent.putExtra(getString(R.string.P_DIFFICULTE), (difficulty / 33) + 1);
			intent.putExtra(getString(R.string.P_OPERATIONS_CHOISIES),
					operationsChoisies);

			startActivityForResult(intent, MainActivity.END_GAME);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch tests the result code, not the request code, so the dialog depends on the
		// game screen returning END_GAME.
		switch (resultCode) {
		case END_GAME:
			// show user name input at end of game
			if (data.getBooleanExtra("CANCEL", false) == false && score.isInTableScore(data.getIntExtra("CORRECT", 0))>=0) {
				inputUserName(data.getIntExtra("CORRECT", 0), data.getIntExtra("DIFFICULTY", 0));
			}
			// Redraws the buttons, since onClick may have set the mask to 1.
			setAllPressButtonState();
			break;
		default:
			break;
		}
	}


	/**
	 * The difficulty parameter hides the field of the same name; it is the level reported by the
	 * game, not the bar position.
	 */
	private void inputUserName(final int nNbCorrect, final int difficulty) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
		
		alert.setTitle(getResources().getString(R.string.Congratulation));
		alert.setMessage(getResources().getString(R.string.HighScoreAchieve));

        final EditText input = new EditText(MainActivity.this);
        // Pre-fills the last name entered, or the default from loadPreferences.
        input.setText(userName);
        alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

        // On OK the name is stored for the next prompt first, then the entry is added and the
        // whole table is saved.
        userName = input.getText().toString();
  		  SharedPreferences.Editor editor = prefs.edit();
  		  editor.putString("USERNAME", userName);
  		  editor.commit();
		  
		  score.addEntry(userName, difficulty, nNbCorrect);
		  saveScore();
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		// Canceled.
		dialog.cancel();
		}
		});

		alert.show();	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Acting on the press rather than the release means one toggle per touch.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
				|| motionEvent.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
			// Basculer la valeur de l'opération et mettre à jour les préférences
			if (view.getId() == R.id.btnOperationPlus
					|| view.getId() == R.id.btnOperationMoins
					|| view.getId() == R.id.btnOperationFois
					|| view.getId() == R.id.btnOperationDiviser) {
				// XOR with the tagged bit flips just that operation; for example a mask of 3
				// touched on times (4) becomes 7.
				operationsChoisies = operationsChoisies
						^ (Integer) view.getTag(R.string.signe);
			}
			setAllPressButtonState();
			// mettre à jour les préférences
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("OPERATIONS", operationsChoisies);
			editor.commit();

		}
		// Returning true consumes every touch event, including on views that are not operation
		// buttons.
		return true;
	}
}
