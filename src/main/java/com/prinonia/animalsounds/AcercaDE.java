/*
 * Inflates activity_acerca_de and does nothing else: it reads no intent extras and keeps no state
 * between launches.
 */
package com.prinonia.animalsounds;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen, opened by the action_settings menu item of Base and SoundGrid. It shows the app's
 * name and what it does.
 */
public class AcercaDE extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acerca_de);
	}

}
