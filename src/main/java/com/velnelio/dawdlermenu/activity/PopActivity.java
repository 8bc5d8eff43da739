/*
 * Shows a pop ad over the pop layout and finishes when the window regains focus. Focus only counts
 * after a 500 ms delay has set delayElapsed, so focus changes during that first half second leave
 * it open. A click routed to onClick also finishes it.
 */
package com.velnelio.dawdlermenu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.velnelio.dawdlermenu.R;
import com.jbx.AppConnect;

public class PopActivity extends Activity implements View.OnClickListener, Runnable {
	
	Handler handler = null;
	boolean delayElapsed = false;

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop);
		
		AppConnect.getInstance(this).showPopAd(this, android.R.style.Theme_Translucent_NoTitleBar);
		handler = new Handler();
		handler.postDelayed(this, 500);		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {		
		if (this.delayElapsed && hasFocus) {
			finish();
		}
	}

	@Override
	public void run() {
		delayElapsed = true;
	}
}
