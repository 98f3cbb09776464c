/*
 * Runs one timed arithmetic game: evalProblem picks an operation allowed by a bitmask extra and
 * operands scaled by difficulty and score, displayProblem draws them as digit images, and the
 * player fills right-aligned answer cells with digit buttons before validating. A timeProgress
 * AsyncTask fills the progress bar over nMaxTime seconds and, when time runs out, calls addError
 * just as a wrong answer does. addError shows the solution, then messageHandler posts a new
 * problem or, on the third error, endGame, which returns the counts to the caller. Pause, back
 * press and state restore cancel the timer and restart it from lCurrentTime minus lStartTime, so
 * elapsed time carries over.
 */
package com.ixlavik.easymath;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GameActivity extends Activity implements View.OnClickListener {
	
	private static final String LOGTAG = "EASYMATH_GAME";
	/**
	 * Used both as the delay in ms before the next problem or the end after an error, and as the
	 * ms per unit of nMaxTime in the timer.
	 */
	private static final int DISPLAYTIME = 1000 ;
    final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    
    private AdView adView;
    
	// Nombre de bonnes réponses avant d'augmenter la difficulté
    private static  int  nNextStep = 20;
    
    // Position du problème en cours
    private int startPos;
    /**
     * Index of the next answer cell to fill; it runs from nMinSolutionPos up to 5.
     */
    private int nCurrentPosResult = 0;
    /**
     * Selects the base operand ranges, 1 to 3; onCreate overwrites it from the intent extra, which
     * defaults to 1.
     */
    private int difficulte = 2;
    /**
     * Bit (operation - 1) allows that operation; for example 5, binary 101, allows addition and
     * multiplication.
     */
    private int operationsChoisies;
    // Nombre à gauche
    private int number1;
    // Nombre à droite
    private int number2;
    // Solution
    private int solution;
    // Operation à effectuer
    private int operation;
    // 1= Addition
    private static final int ADITION  = 1;
    // 2= Soustraction
    private static final int SOUSTRACTION = 2;
    // 3= Multiplication
    private static final int MULTIPLICATION = 3;
    // 4 = Division
    private static final int DIVISION = 4;
    
    /**
     * Digit drawn by numbers[i] and entered by buttons[i]; zero sits last, so digit d is at index
     * d - 1 except 0, which is at index 9.
     */
    private static int[] intValues = {1,2,3,4,5,6,7,8,9,0};

    /**
     * Digits typed so far as text, one character per filled answer cell.
     */
    private String strResult = "";
    
    // Les 10 images des chiffres
    private static int[] numbers = {
    		R.drawable.c1
		, 	R.drawable.c2
		,  	R.drawable.c3
		,  	R.drawable.c4
		,  	R.drawable.c5
		,  	R.drawable.c6
		,  	R.drawable.c7
		,  	R.drawable.c8
		, 	R.drawable.c9
		, 	R.drawable.c0
    };
    
    // Les 10 id boutons numériques
    private static int[] buttons = {
    		R.id.imgBtn1
		, 	R.id.imgBtn2
		,  	R.id.imgBtn3
		,  	R.id.imgBtn4
		,  	R.id.imgBtn5
		,  	R.id.imgBtn6
		,  	R.id.imgBtn7
		,  	R.id.imgBtn8
		, 	R.id.imgBtn9
		, 	R.id.imgBtn0
    };
    
    /**
     * Five answer cells; a solution of n digits uses the last n cells.
     */
    private static int[] resultButtons = {
    		R.id.imgBtnR0
    	, 	R.id.imgBtnR1
    	, 	R.id.imgBtnR2
    	, 	R.id.imgBtnR3
    	,	R.id.imgBtnR4
    };
    /**
     * First visible answer cell, 5 minus the digit count of solution; for solution 42 it is 3.
     */
    private int nMinSolutionPos;
    /**
     * Left operand cells, filled right-aligned; the right operand cells below are filled from the
     * left.
     */
    private static  int[] pb1 = { R.id.imgG1, R.id.imgG2, R.id.imgG3, R.id.imgG4 }; 
    private static  int[] pb2 = { R.id.imgD1, R.id.imgD2, R.id.imgD3, R.id.imgD4 };
    private static  int[] operations = {
    		R.drawable.plus
		,	R.drawable.moins
		,	R.drawable.fois
    	,	R.drawable.diviser
    };

    
    // Nombre de bonnes réponses
    private int nNbCorrect;
    // Nombre de mauvaises réponses
    private int nNbErreur;
    // Progress bar = temps impartit
    private ProgressBar pbTime;
    /**
     * Only used to build the debug log line of each problem.
     */
    private static String[] signe = {"+", "-", "*", "/"};
    
    /**
     * elapsedRealtime at the moment the current timer was started.
     */
    public Long lStartTime;
    /**
     * Clock advanced by the timer thread in 50 ms steps from lStartTime; it keeps its last value
     * when the timer is cancelled.
     */
    private Long lCurrentTime;
    /**
     * Seconds allowed per problem; 10 gives 10 000 ms with DISPLAYTIME.
     */
    private Long nMaxTime=10L;
    /**
     * Elapsed ms handed to a restarted timer so it resumes where the stopped one left off.
     */
    private static Long deltaTime = 0L;
    /**
     * Running timer; addError sets it to null until startNewProblem creates the next one.
     */
    private AsyncTask<Long, Integer, Boolean> tProgress;
    
	private LinearLayout panelSolution;
	private ImageView imgBtnCancel;
	private ImageView imgBtnValidate;
	/**
	 * Set when the timer was stopped by a pause or back press; onResume or the dialog's continue
	 * reply restart it only when this is set.
	 */
	private boolean fromPause;
	private boolean bCancelGame = false;
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	  super.onSaveInstanceState(savedInstanceState);
	  

	  // lStartTime and lCurrentTime are both saved so the restore can compute how far the timer
	  // had run.
	  savedInstanceState.putInt("startPos", startPos);
	  savedInstanceState.putInt("nCurrentPosResult", nCurrentPosResult);
	  savedInstanceState.putInt("number1", number1);
	  savedInstanceState.putInt("number2", number2);
	  savedInstanceState.putInt("difficulte", difficulte);
	  savedInstanceState.putInt("operation", operation);
	  savedInstanceState.putInt("solution", solution);
	  savedInstanceState.putInt("nMinSolutionPos", nMinSolutionPos);
	  savedInstanceState.putInt("operation", operation);
	  savedInstanceState.putString("strResult", strResult);
	  
	  savedInstanceState.putInt("nNbCorrect", nNbCorrect);
	  savedInstanceState.putInt("nNbErreur", nNbErreur);
	  savedInstanceState.putLong("lStartTime", lStartTime);
	  savedInstanceState.putLong("nMaxTime", nMaxTime);
	  savedInstanceState.putLong("lCurrentTime", lCurrentTime);

	}
	 
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	  // Restore UI state from the savedInstanceState.
	  // This bundle has also been passed to onCreate.
	  super.onRestoreInstanceState(savedInstanceState);
	  startPos = savedInstanceState.getInt("startPos");
	  nCurrentPosResult = savedInstanceState.getInt("nCurrentPosResult");
	  number1 = savedInstanceState.getInt("number1");
	  number2 = savedInstanceState.getInt("number2");
	  difficulte = savedInstanceState.getInt("difficulte");
	  operation = savedInstanceState.getInt("operation");
	  solution = savedInstanceState.getInt("solution");
	  nMinSolutionPos = savedInstanceState.getInt("nMinSolutionPos");
	  strResult = savedInstanceState.getString("strResult");
	  nNbCorrect = savedInstanceState.getInt("nNbCorrect");
	  nNbErreur = savedInstanceState.getInt("nNbErreur");
	  lStartTime = savedInstanceState.getLong("lStartTime");
	  nMaxTime = savedInstanceState.getLong("nMaxTime");
	  lCurrentTime = savedInstanceState.getLong("lCurrentTime");
      savedInstanceState.putLong("lCurrentTime", 0);
	  // Elapsed time carried over; for example a saved start of 5000 and clock of 8000 give 3000
	  // ms.
	  deltaTime = lCurrentTime - lStartTime;
	  // The restarted timer counts from now, offset by deltaTime.
	  lStartTime= SystemClock.elapsedRealtime();
	  // Redrawing the problem also blanks the answer cells and resets nMinSolutionPos and
	  // nCurrentPosResult from the restored solution.
	  displayProblem();
	  // The saved digits are replayed through setCurrentPosResult, which appends to strResult and
	  // redraws each cell, so strResult is cleared first.
	  String sTmp = strResult;
	  strResult = "";
	  nCurrentPosResult = nMinSolutionPos;
	  for (int i = 0; i < sTmp.length(); i++)
	  {
		  int nIndex = 0;
		  // Looks up the button index of the digit; for example character '0' stops at index 9.
		  while (intValues[nIndex] != Integer.parseInt(String.valueOf(sTmp.charAt(i)))) {
			  nIndex++;
		  }
		  setCurrentPosResult(nIndex);
	  }
	  		
	  displayErrorLabel();
	  displayCorrectLabel();

	  if (tProgress != null) {
		  tProgress.cancel(true);
		  waitProgress();
	  }
	  // Restarts the timer with the carried-over elapsed time.
	  tProgress = new GameActivity.timeProgress().execute(lStartTime, nMaxTime, deltaTime);

	}

	
	/**
	 * Receives NEWGAME and ENDGAME from addError and the dlgReprise reply from DialogReprise; the
	 * no-argument Handler uses the looper of the thread that builds the activity.
	 */
	private final transient Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == Messages.NEWGAME)
			{
				// 0=démarre un nouveau problème.
				GameActivity.this.startNewProblem();
			} else if (msg.what == Messages.ENDGAME) {
				// 1=Fin du jeu
				GameActivity.this.endGame();
			} else if (msg.what == Messages.dlgReprise) {
				// Retour du dialog onBackPressed()
				// Si 'arg1' = 0 (Yes), on redémarre le tProgress
				// si 'arg1' = 1 (No), fin du jeu.

				if (msg.arg1 == DialogReprise.dlgResultContinue) {
					// Only restarts a timer that the back press stopped.
					if (fromPause) {
						fromPause = false;
						// A new problem that was due after an error may have started a timer
						// while the dialog showed.
						if (tProgress != null) {
							tProgress.cancel(true);
							waitProgress();
						}
						// lCurrentTime holds the clock of the cancelled timer, so the difference
						// is the time already spent on this problem.
						deltaTime = lCurrentTime - lStartTime;
						tProgress = new timeProgress().execute(lStartTime, nMaxTime, deltaTime);
					}	
				}
				else if (msg.arg1 == DialogReprise.dlgResultQuit) {
					// Fin du jeu quitte sans afficher le résultat final
					GameActivity.this.bCancelGame = true;
					// bCancelGame is set first so endGame reports the game as cancelled.
					GameActivity.this.endGame();
				}
				
			}
			
			super.handleMessage(msg);

		}}; 
		/*
		 * (non-Javadoc)
		 * @see android.app.Activity#onBackPressed()
		 */
		@Override
		public void onBackPressed() {
			// Replaces the default back action: the timer stops and the dialog decides whether to
			// resume or quit.
			fromPause = true;
		 
			if (tProgress != null) {
				tProgress.cancel(true);
				waitProgress();
			}

			// Boite de dialogue.
			DialogReprise dlg = new DialogReprise(this, messageHandler);
			dlg.show();
		}	
 
	
	public void onClick(View view) {
		// -1 for any view that is not a digit button.
		int imgIndex = getImageIndexFromButtonId(view.getId());

		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(50);			
		// Clic sur une image boutton numérique
		if (imgIndex >= 0)
		{
			// The index selects both the digit image and the digit appended to strResult.
			setCurrentPosResult(imgIndex);
		}
		
		// Bouton : rollback.
		else if (view.getId() == R.id.imgBtnCancel) {
			// Vide le résultat de l'image en cours
			emptyResultCell(nCurrentPosResult);
		}

		// Bouton : Validation
		else if (view.getId() == R.id.imgBtnValidate) {
			// An empty answer is not checked, since parsing an empty string would throw, nor one
			// typed while an error's solution shows, when tProgress is null.
			if (!strResult.isEmpty() && tProgress != null) {
				// Vérifie le résultat
				testResult();
			}
		}
		// Panneau affichage résultat.
		else if (view.getId() == R.id.panelSolution) {
			// Vide le résultat de l'image en cours
			emptyResultCell(nCurrentPosResult);
		}	
 	}
	@Override
	public void onPause()  {
	    super.onPause();
	    
	    // Stoppe le Thread de Progress
	    fromPause = true;
		// The timer is stopped while paused; onResume restarts it from the elapsed time.
		if (tProgress != null) {
			tProgress.cancel(true);
			waitProgress();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// Redémarre le Thread de Progress
	
		if (fromPause) {
			fromPause = false;
			// A new problem that was due after an error may have started a timer during the pause.
			if (tProgress != null) {
				tProgress.cancel(true);
				waitProgress();
			}
		    // Resumes from the clock value the cancelled timer reached; on first start fromPause
		    // is false, so the timer started by onCreate is kept.
		    deltaTime = lCurrentTime - lStartTime;
			tProgress = new timeProgress().execute(lStartTime, nMaxTime, deltaTime);
		}
			
	}
	@Override
	public void onDestroy() {
		// The ad view is released before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}
	/**
	 * Returns the shared index into buttons, numbers and intValues, or -1 when the id is not a
	 * digit button.
	 */
	int getImageIndexFromButtonId(int imgBtnId) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == imgBtnId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Input past the last cell is ignored; for solution 42, cells 3 and 4 accept digits and a
	 * third digit is dropped, so an answer never has more digits than the solution.
	 */
	void setCurrentPosResult(int index) {

		if (nCurrentPosResult < 5) {
			final ImageView ib = (ImageView) findViewById(resultButtons[nCurrentPosResult]);
			ib.setImageDrawable(getResources().getDrawable(numbers[index]));
			// Appending the int to the String adds its single digit character.
			strResult += intValues[index];
			nCurrentPosResult++;

		}
	}

	/**
	 * Removes the last typed digit; it is called with nCurrentPosResult, so it clears the cell
	 * just before it, and does nothing once no typed digit remains.
	 */
	private void emptyResultCell(int nPosResult) {
		ImageView v;
		if (nPosResult > nMinSolutionPos) {
			v = (ImageView) findViewById(resultButtons[nPosResult  - 1]);
			v.setImageResource(R.drawable.solution_vide);
			nCurrentPosResult--;
			strResult = strResult.substring(0, strResult.length()-1);
		}

	}

	// Fin du jeu.
	private void endGame() {
		// Stoppe le thread si il est toujours actif.
		if (tProgress != null) {
			// The timer is stopped so it cannot call addError after the activity finishes.
			tProgress.cancel(true);
			waitProgress();
		}
        Intent data = new Intent();
        data.putExtra("CORRECT", nNbCorrect);
        data.putExtra("ERREUR", nNbErreur);
        data.putExtra("CANCEL", bCancelGame);
        data.putExtra("DIFFICULTY", difficulte);
		// Result code 1 with both counts and the level. CANCEL is true only when the player quit
		// from the dialog.
		setResult(MainActivity.END_GAME, data);
        // Ferme l'activity 
        finish();
        return;
	}
	
	/**
	 * onClick calls this only with a non-empty strResult, and at most five digits always fit in an
	 * int.
	 */
	private void testResult() {
		int nSolution = Integer.parseInt(strResult);
		
		if (nSolution == solution) {
			nNbCorrect++;
			displayCorrectLabel();
		
			// startNewProblem cancels the running timer before starting the next one.
			startNewProblem();
		}
		else {
			// The wrong answer is dropped; displaySolution then draws the right answer in the same
			// cells.
			strResult = "";
			// reset la collection

			addError();
		}
	

	}	

	/**
	 * Same layout as displaySolutionMask but draws the solution digits; for solution 305, cells 0
	 * and 1 are hidden and cells 2 to 4 show 3, 0 and 5.
	 */
	private void displaySolution() {
		ImageView v = null;
	 	
		String s = String.valueOf(solution);
	
		for(int i=0; i < 5-s.length(); i++) {
			v = (ImageView) findViewById(resultButtons[i]);
			v.setVisibility(View.INVISIBLE);
			v.setImageBitmap(null);
		}
		nMinSolutionPos = 5-s.length();
		nCurrentPosResult = nMinSolutionPos;
		int nCurrentPos =0;
		
		for(int i=5-s.length(); i < 5; i++) {

			v = (ImageView) findViewById(resultButtons[i]);
			v.setVisibility(View.VISIBLE);
			
			// Each character is converted to its digit, then to the index whose intValues entry
			// matches it.
			int nValue = Integer.parseInt(String.valueOf(s.charAt(nCurrentPos)));
			nCurrentPos++;
			int nIndex=0;
			for (nIndex = 0; nIndex < 10; nIndex++) {
				if (intValues[nIndex] == nValue) {
					break;
				}
			}
			v.setImageDrawable(getResources().getDrawable(numbers[nIndex]));
			
		}


	}

	
	private void displayCorrectLabel() {
		TextView tv = (TextView) findViewById(R.id.lblCorrect);
		tv.setText(String.valueOf(nNbCorrect));
	}

	/**
	 * Called for a wrong answer and, through onPostExecute, when the time runs out.
	 */
	private void addError() {
 
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		final Message msg = new Message();

		// When called from onPostExecute the task has already finished, so cancel and wait return
		// at once.
		if (tProgress != null) {
			tProgress.cancel(true);
			waitProgress();
		}
		// Cleared so later cancel paths and Validate skip this finished task until startNewProblem
		// creates a new one.
		tProgress=null;
		nNbErreur++;

		LinearLayout ll = (LinearLayout) findViewById(R.id.panelSolution);
		ll.setBackgroundResource(R.drawable.border_red);
 	
		// The third error, with nNbErreur at 3, ends the game instead of posting a new problem.
		if (nNbErreur > 2) {
			msg.what = Messages.ENDGAME;
			displaySolution();
			// Vibrations de 40, 60 et 80 ms sans pause
			v.vibrate(new long[] { 0, 40, 0, 60, 0, 80 }, -1);
 			// The delay keeps the solution on screen for DISPLAYTIME ms before the handler acts.
 			messageHandler.sendMessageDelayed(msg, DISPLAYTIME);
		}
		else {
			displayErrorLabel();
			displaySolution();
 			msg.what = Messages.NEWGAME;
			v.vibrate(new long[] { 0, 60, 0, 60 }, -1);
			messageHandler.sendMessageDelayed(msg, DISPLAYTIME);
		}
 
	}

	private void displayErrorLabel() {
		TextView tv = (TextView) findViewById(R.id.lblErreur);
		tv.setText(String.valueOf(nNbErreur));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_game);
		 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The ad view comes from the layout; onDestroy releases it.
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		// Evenement onClick sur les images numériques
		for (int i = 0; i < buttons.length; i++) {
			View v = findViewById(buttons[i]);
			v.setOnClickListener(this);
		}
		imgBtnCancel = (ImageView) findViewById(R.id.imgBtnCancel);
		imgBtnCancel.setOnClickListener(this);

		imgBtnValidate = (ImageView) findViewById(R.id.imgBtnValidate);
		imgBtnValidate.setOnClickListener(this);

	
		panelSolution = (LinearLayout) findViewById(R.id.panelSolution);
		panelSolution.setOnClickListener(this);
		
		pbTime = (ProgressBar) findViewById(R.id.progressBar);

		// Progress value that startNewProblem puts on the bar.
		startPos = 0;
	    // Lit les extra
		
		difficulte = getIntent().getIntExtra(getString(R.string.P_DIFFICULTE), 1);
		// The default of 1 sets only bit 0, which allows addition alone.
		operationsChoisies = getIntent().getIntExtra(getString(R.string.P_OPERATIONS_CHOISIES), 1);
		// Nouveau problème si aucun état n'est restauré.
	    if (savedInstanceState == null) {
			// On a restore, onRestoreInstanceState redraws the problem and starts the timer
			// instead.
			startNewProblem();
	    }
	}

	
	private void startNewProblem() {

		// The previous timer must stop so that two timers never drive the bar or call addError.
		if (tProgress != null) {
			tProgress.cancel(true);
			waitProgress();
		}

		// Reset la couleur des bordures messages.
		LinearLayout p = (LinearLayout) findViewById(R.id.panelSolution);
		// Clears the red border that addError set.
		p.setBackgroundResource(R.drawable.border);
		pbTime.setMax(100);
		pbTime.setProgress(startPos);
	
		// Evalue les mombres des deux cotés de l'égalité
 		evalProblem();
 		// Affiche le calcul à faire et la solution vide.
		displayProblem();

		lStartTime= SystemClock.elapsedRealtime();
		// A fresh problem starts with no elapsed offset.
		tProgress = new timeProgress().execute(lStartTime, nMaxTime, 0L);		

	}

	
	/**
	 * All eight operand cells are cleared first, since a shorter number would otherwise leave
	 * digits of the previous one.
	 */
	private void displayProblem() {

		ImageView v;
		// Affiche le calcul à faire et la solution vide.
		// Nombre de gauche
		for (int i = 0; i < 4; i++) {
			v = (ImageView) findViewById(pb1[i]);
			v.setImageBitmap(null);
		}

		// Nombre de droite
		for (int i = 0; i < 4; i++) {
			v = (ImageView) findViewById(pb2[i]);
			v.setImageBitmap(null);
		}

		String s = String.valueOf(number1);

		// Right-aligns the left operand; 42 fills cells 2 and 3.
		int nPos = 4 - s.length();
		for (int i = 0; i < s.length(); i++) {

			int nValue = Integer.parseInt(String.valueOf(s.charAt(i)));
			int nIndex = 0;
			for (nIndex = 0; nIndex < 10; nIndex++) {
				if (intValues[nIndex] == nValue) {
					break;
				}
			}
			v = (ImageView) findViewById(pb1[nPos]);
			v.setImageResource(numbers[nIndex]);
			nPos++;
		}

		s = String.valueOf(number2);
		nPos = 0;
		for (int i = 0; i < s.length(); i++) {

			int nValue = Integer.parseInt(String.valueOf(s.charAt(i)));
			int nIndex = 0;
			for (nIndex = 0; nIndex < 10; nIndex++) {
				if (intValues[nIndex] == nValue) {
					break;
				}
			}
			v = (ImageView) findViewById(pb2[nPos]);
			v.setImageResource(numbers[nIndex]);
			nPos++;
		}

		v = (ImageView) findViewById(R.id.imgOperation);
		// operation runs from 1 to 4, so operation - 1 indexes the operator images.
		v.setImageResource(operations[operation - 1]);

		displaySolutionMask();
	}

    /**
     * Hides the cells before the solution's digit count and blanks the rest, so the player sees
     * how many digits to type; typing then starts at nMinSolutionPos.
     */
    private void displaySolutionMask() {
	 	ImageView v = null;
	 	String s = String.valueOf(solution);
	 	for (int i=0; i < 5-s.length(); i++) {
			v = (ImageView) findViewById(resultButtons[i]);
			v.setVisibility(View.INVISIBLE);
			v.setImageBitmap(null);
		}
	 	nMinSolutionPos = 5-s.length();
	 	nCurrentPosResult = nMinSolutionPos;
		for(int i=5-s.length(); i < 5; i++) {
			v = (ImageView) findViewById(resultButtons[i]);
			v.setVisibility(View.VISIBLE);
			v.setImageResource(R.drawable.solution_vide);				
		}

	}
    
    private void evalProblem() {
 
 	    // Eval nombres
    	int sup1=0;
    	int sup2=0;
 
 
    	// The typed answer of the previous problem is discarded.
    	strResult = "";
    	
    	// Choix opération.
 
 		boolean bFound= false;

 		// A random operation is retried until its bit is set in operationsChoisies, so at least
 		// one of the low four bits must be set for the loop to end; for example mask 6 accepts
 		// only 2 and 3.
 		while (!bFound){
 			operation= (int) (Math.random() * 4 + 1);
	
 	 		// Test si l'opération est autorisée dans les options choisies.
 	 		int result = (operationsChoisies & (int) Math.pow(2, operation-1) );
			if (result == (int) Math.pow(2, operation-1) ) {
				bFound = true;
			}
		}
 		
 

 		// Addition / Soustraction
 		if (operation == ADITION || operation == SOUSTRACTION) {
 			
 			if (difficulte == 1 ) 
			{
				sup1=10;
			} else if (difficulte == 2) 
			{
				sup1=100;
			} else if (difficulte == 3) 
			{
				sup1=1000;
			}
 			
			// Each nNextStep correct answers widens the range by 10; for example 45 correct at
			// difficulty 1 gives 10 + 2 * 10 = 30.
			sup1+=((GameActivity.this.nNbCorrect/nNextStep)*10);
 			sup2 = sup1;
 			
 			sup1 = Math.min(sup1, 1000);
 			sup2 = Math.min(sup2, 1000);		
 		} else
 		// Multiplication
 		{
 			if (operation == MULTIPLICATION) {
	
	 			if (difficulte == 1 ) 
				{
					sup1=10;
					sup2=10;		 
				} else if (difficulte == 2) 
				{
					sup1=100;
					sup2=10;
				} else if (difficulte == 3) 
				{
					sup1=1000;
					sup2=100;
				}
	 			// The multiplier grows by 2 per step and the multiplicand by 10.
	 			sup1+=((GameActivity.this.nNbCorrect/nNextStep)*10);
	 			sup2+=((GameActivity.this.nNbCorrect/nNextStep)*2);
	 			sup1 = Math.min(sup1, 1000);
	 			// Factors below 1000 and 100 keep the product within the five answer cells.
	 			sup2 = Math.min(sup2, 100);
 			}
 			// Division
 			else if (operation == DIVISION) {
 				if (difficulte == 1 ) 
 				{
 					sup1=10;
 					sup2=10;
 				 
 				} else if (difficulte == 2) 
 				{
 					sup1=100;
 					sup2=10;
 				} else if (difficulte == 3) 
 				{
 					sup1=1000;
 					sup2=50;
 				}
 				// The divisor range grows by 2 per step; the dividend is built below from a
 				// multiple of the divisor.
 				sup1+=((GameActivity.this.nNbCorrect/nNextStep)*10);
 	 			sup2+=((GameActivity.this.nNbCorrect/nNextStep)*2);
	 			sup1 = Math.min(sup1, 1000);
	 			sup2 = Math.min(sup2, 1000);
 
 			}
	
 		}
    	
 		int lower = 0;

    	// Operands are drawn from 0 up to but excluding sup1 and sup2; sup1 = 10 gives 0 to 9.
    	number1 = (int) (Math.random() * (sup1 - lower)) + lower;
    	number2 = (int) (Math.random() * (sup2 - lower)) + lower;
    	
    	if (operation == ADITION) {
 			solution = (number1 + number2);
    	} else if (operation == SOUSTRACTION) {
 			// Soustraction. Seul des nombres en résultats positifs
	     	if (number2 > number1) {
     			// Swap des valeurs.
     			int nTmp = number1;
     			// The larger operand goes first so the difference is never negative.
     			number1 = number2;
     			number2 = nTmp;
     		}
	     	solution = (number1 -number2);
 		}
    	else if (operation == MULTIPLICATION) {
    		solution = (number1 * number2);
    	} else if (operation == DIVISION ) {
 
    		// A divisor of 0 becomes 1.
    		if (number2 == 0) 
    		{ 
    			// Pas de division par zéro
    			number2 = 1; 
    		}
     		// Counts the multiples of number2 below sup1 and picks a random multiplier so the
     		// quotient is exact; for number2 = 3 and sup1 = 10, nMax goes 6, 9, 12, giving two
     		// iterations and number1 of 3 or 6.
     		int nMax = number2;
     		int nNbIteration = 0;
     		while (nMax <= sup1)
     		{
     			nMax += number2;
     			if (nMax < sup1)
     			{
     				nNbIteration++;
     			}
     		}
     		// With no iteration counted, for example number2 = 9 and sup1 = 10, Math.random() * 0
     		// + 1 gives 1, so number1 equals number2.
     		int nIteration = (int) (Math.random() * (nNbIteration) + 1);
     		number1 = nIteration * number2;
     		solution = number1 / number2;
    	}
    	
    
    	Log.d(LOGTAG ,"Problème : " + number1 + signe[operation-1] + number2 + "=" + solution);
    
	}
 
    /**
     * Timer task taking the start time, the allowed seconds and an elapsed offset in ms; a true
     * result means the time ran out.
     */
    private class timeProgress extends AsyncTask<Long, Integer , Boolean> {

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
 
 
    	}
     
    	@Override
    	protected void onProgressUpdate(Integer... values) {
    		super.onProgressUpdate(values);
    		// Runs on the UI thread with the percentage from publishProgress.
    		pbTime.setProgress(values[0]);
    	}

		@Override
		protected Boolean doInBackground(Long... params) {
			
			Long lStart = params[0];
			Long lMax = params[1];
			// The clock starts offset ms past lStart, which is how a restarted timer resumes.
			lCurrentTime = params[2] + lStart;

			// Runs until DISPLAYTIME * lMax ms have passed, for example 10 000 ms with nMaxTime
			// 10.
			while((lCurrentTime - lStart ) < (DISPLAYTIME * lMax)) {

				// Percentage of the allowed time; 2 500 of 10 000 ms gives 25.
				publishProgress((int) (100 * (lCurrentTime - lStart) / (DISPLAYTIME * lMax)));
				SystemClock.sleep(50);
				if (isCancelled( )) {
					break;
				} else {
					// The clock grows by 50 per sleep rather than reading real time, so it counts
					// only time this task ran, and a cancel keeps the last value for the next
					// restart.
					lCurrentTime += 50;
				}
			}
			// True only when the full time elapsed; a cancelled loop stops short of it.
			return (lCurrentTime - lStart) >= (DISPLAYTIME * lMax);
		}
    	
		@Override
		protected void onPostExecute(Boolean result) {

			// AsyncTask skips onPostExecute for a cancelled task, so only a timeout reaches this.
			if (result) {
				addError();
			}
		}
    	
    }

	/**
	 * Blocks the calling thread up to 200 ms on the current task; for a task already cancelled,
	 * get throws CancellationException at once, and every exception is only logged.
	 */
	private void waitProgress()
	{
		try {
			tProgress.get(200, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (CancellationException e) {
			e.printStackTrace();
		}
	}

}
