/*
 * Puts every test on the same footing before any app code runs. It clears the database helper's
 * singleton and AnimalUtils' static folder list and default bitmap, so nothing carries over from
 * an earlier test. It then writes two Ogg files into a fresh temporary ballenas folder and points
 * ServerConfig.baseUrl at a new SoundServer. home() and openFolder() walk the app from
 * SplashScreen to Base to SoundGrid by catching each started intent and building the next activity
 * from it. waitFor() covers the work those screens finish only after setup has returned.
 */
package com.prinonia.animalsounds;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.prinonia.animalsounds.database.AnimalDatabaseHelper;
import com.prinonia.animalsounds.download.AnimalUtils;
import com.prinonia.animalsounds.download.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import soundserver.SoundServer;

/**
 * Starts the app as a user does, from SplashScreen, with the sound server stand-in on loopback
 * behind ServerConfig.baseUrl, and keeps the app's static state from one test to the next.
 */
public abstract class AppTest {

	@Rule
	public TemporaryFolder soundRoot = new TemporaryFolder();
	SoundServer server;
	/** The bytes that the sound server serves for every file of the "ballenas" folder. */
	final byte[] whale = "OggS whale sound".getBytes();

	@Before
	public void startServer() throws Exception {
		// Cleared first so that getInstance builds a new helper in this test instead of reusing
		// one from an earlier test.
		ReflectionHelpers.setStaticField(AnimalDatabaseHelper.class, "instance", null);
		AnimalUtils.folders = null;
		AnimalUtils.defaultBitmap = null;
		File folder = soundRoot.newFolder("ballenas");
		Files.write(new File(folder, "ballenas1.ogg").toPath(), whale);
		// The space in this name lets tests check that the app sends it as %20 in the stream URL.
		Files.write(new File(folder, "ballenas 2.ogg").toPath(), whale);
		// Port 0 lets the system choose a free port, and baseUrl() then reports the port that was
		// chosen.
		server = new SoundServer(soundRoot.getRoot(), 0);
		ServerConfig.baseUrl = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches SplashScreen and follows its intent to the home screen. */
	Base home() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();
		// The splash starts Base only after its own work is done, so the intent is polled for
		// instead of read once.
		Intent next = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return Robolectric.buildActivity(Base.class, next).setup().visible().get();
	}

	/** Taps the folder at this position of the home grid and opens the screen it starts. */
	SoundGrid openFolder(int position) throws Exception {
		Base base = home();
		GridView grid = base.findViewById(R.id.gridView);
		// The view and id are passed as null and 0, so the grid's click handling can rely only on
		// the position.
		grid.performItemClick(null, position, 0);
		Intent intent = shadowOf(base).getNextStartedActivity();
		return Robolectric.buildActivity(SoundGrid.class, intent).setup().visible().get();
	}

	/** The row view that the sound list shows at this position. */
	static View row(SoundGrid soundGrid, int position) {
		ListView list = soundGrid.findViewById(R.id.soundGrid_listView);
		return list.getAdapter().getView(position, null, list);
	}

	/** The options menu that the window gave the activity. */
	static Menu menu(Activity activity) {
		// Reads the activity's field named menu by reflection and fails the test at once if that
		// field was never set.
		Menu menu = ReflectionHelpers.getField(activity, "menu");
		assertNotNull(menu);
		return menu;
	}

	/** Polls for a non-null value for up to ten seconds, running the main looper between polls. */
	static <T> T waitFor(Callable<T> poll) throws Exception {
		// 200 polls of 50 ms each give the ten-second limit. Idling the main looper before each
		// check lets posted callbacks run first.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = poll.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
