package com.prinonia.animalsounds;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.prinonia.animalsounds.database.AnimalDatabaseHelper;
import com.prinonia.animalsounds.database.ItemLoader;
import com.prinonia.animalsounds.download.AnimalUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loads the folders into the static AnimalUtils.folders before Base opens, because Base's adapters
 * read that list in onCreate.
 */
public class SplashScreen extends Activity {
	private long delayMillis = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		AnimalDatabaseHelper helper = AnimalDatabaseHelper
				.getInstance(getBaseContext());

		SQLiteDatabase database = helper.getWritableDatabase();

		AnimalUtils.folders = ItemLoader.loadFolders(database, getBaseContext());

		// Runs once on the Timer's own thread after delayMillis (500 ms). It starts Base,
		// removes the splash from the back stack and ends the Timer's thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Intent main = new Intent().setClass(SplashScreen.this,
						Base.class);
				startActivity(main);
				finish();
				timer.cancel();
			}

		};

		timer.schedule(task, delayMillis);

	}

}
