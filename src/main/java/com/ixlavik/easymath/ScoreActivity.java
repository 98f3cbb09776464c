/*
 * Shows the saved top-five scores: on creation it reads slots 1 to 5 from the preferences file
 * into a fresh Score and hands that table to a ScoreViewAdapter for the list view. It builds its
 * own Score instead of using the static one in MainActivity, so it shows what was last written to
 * the preferences.
 */
package com.ixlavik.easymath;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;

public class ScoreActivity extends Activity{

	private static final String PREFS = "EasyMath";
	private ListView mListView;
	SharedPreferences prefs;
	Score score = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		// Set orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mListView = (ListView) findViewById(R.id.listView);
		// Retrieve preferences
		prefs = getSharedPreferences(PREFS, 0);
		initScore();

		// The adapter inflates score_item itself in getView, so the activity layout passed here
		// does not shape the rows.
		ScoreViewAdapter listAdapter = new ScoreViewAdapter(this, R.layout.activity_score, R.layout.score_item, score);
		mListView.setAdapter(listAdapter);
		
	}

	/**
	 * Initialiser les scores.
	 */
	private void initScore() {
		score = new Score();

		// score
		score.title = "Score";
		
		// Missing slots fall back to the default name, level 1 and 0 correct, so the list shows
		// five rows even before any game.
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
		score.addEntry(rName, nLevel, nNbOperation);
	}


}
