/*
 * Stand-in for the old AdMob SDK's banner view. Ad services are not rebuilt here: it only shows a
 * plain band where the banner goes, and does no network work.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
