/*
 * Splash screen: shows the intro layout with a fade, then opens MainActivity from a Timer task
 * after four seconds and finishes itself. Back key events are not passed to the default Activity
 * handling while it shows. onDestroy cancels the timer, so a splash closed early does not launch
 * the main screen.
 */
package com.zalbemex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

public class IntroActivity extends Activity  {

	private Timer timer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		setContentView(R.layout.activity_intro);


		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Intent mainIntent = new Intent().setClass(
						IntroActivity.this, MainActivity.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
				finish();
			}
		};
		timer = new Timer();
		// The delay is in milliseconds. The task runs on the Timer's own thread, not the UI
		// thread.
		timer.schedule(task, 4000);




	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}



}
