/*
 * Shows a modal dialog asking whether to resume the interrupted game and reports the choice to the
 * Handler given by its creator. Each button sends a message with what set to Messages.dlgReprise
 * and arg1 set to dlgResultContinue or dlgResultQuit, then closes the dialog.
 */
package com.ixlavik.easymath;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class DialogReprise extends Dialog implements android.view.View.OnClickListener {


    // Le contexte.
    public Activity c;

    // Les boutons.
    public ImageView yes, no;

    // Gestionnaire de messages.
    private final transient Handler responseHandler;

    /**
     * Values carried in arg1 of the reply message; the receiving handler compares arg1 against
     * these two constants.
     */
    public static final int dlgResultContinue = 0;
    public static final int dlgResultQuit = 1;

    public DialogReprise(Activity activity, Handler responsehandler) {
        super(activity);
        this.responseHandler = responsehandler;
        this.c = activity;
        // Back key and outside touches do not close the dialog, so the player must pick a button,
        // and each button sends a reply.
        this.setCancelable(false);
    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which adds the window
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reprise);

        yes = (ImageView) findViewById(R.id.btn_yes);
        no = (ImageView) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }
    
    // Evenement clic sur un bouton.	
	public void onClick(View v)
	{
		Message msg;
		switch (v.getId()) {
			case R.id.btn_yes:
				// Reprise de la partie.
				msg = new Message();
				msg.what = Messages.dlgReprise;
				msg.arg1 = dlgResultContinue;
				responseHandler.sendMessage(msg);
		        dismiss();
				
				break;
			case R.id.btn_no:
				// Abandon de la partie.
				msg = new Message();
				msg.what = Messages.dlgReprise;
				msg.arg1 = dlgResultQuit;
				responseHandler.sendMessage(msg);
		        dismiss();
	        	break;
			default:
			    break;
			
		}
		dismiss();

	}

 
}
