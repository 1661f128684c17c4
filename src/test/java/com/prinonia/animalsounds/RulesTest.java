/*
 * Checks the rules beneath the jobs one at a time: name lookup, the play counter, URL escaping,
 * when the bundled database is copied, and how failures in downloads, contact picks and streaming
 * stay contained. Several tests call app code directly, such as countClick, onActivityResult and
 * the AnimalUtils methods, instead of going through the screens. reopen drops the helper singleton
 * so that the next getInstance opens the database again, as a restart would.
 */
package com.prinonia.animalsounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;

import com.prinonia.animalsounds.database.AnimalDatabaseHelper;
import com.prinonia.animalsounds.download.AnimalUtils;
import com.prinonia.animalsounds.download.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

	@Test
	public void localizedNameMatchesItsKeysIgnoringCase() {
		Context context = RuntimeEnvironment.getApplication();
		// Keys match regardless of case, so ABEJAS finds the bees entry.
		assertEquals("Bees", AnimalUtils.getLocalizedName("ABEJAS", context));
		assertEquals("Panthers and tigers", AnimalUtils.getLocalizedName("Panteras_Tigres", context));
		assertEquals("Camels", AnimalUtils.getLocalizedName("camello", context));
		// Only camello has an entry, so the lookup is exact rather than by prefix, and a miss
		// gives null.
		assertNull(AnimalUtils.getLocalizedName("camellos", context));
	}

	@Test
	public void everySixteenthPlayTapResetsTheCount() throws Exception {
		SoundGrid soundGrid = openFolder(3);
		for (int tap = 1; tap <= 32; tap++) {
			// countClick returns the count after this tap modulo 16. Taps 1 to 15 give 1 to 15,
			// tap 16 gives 0 and starts an activity, and tap 32 does the same again.
			assertEquals(tap % 16, soundGrid.countClick());
			assertEquals(tap % 16 == 0, shadowOf(soundGrid).getNextStartedActivity() != null);
		}
	}

	@Test
	public void encodeSpacesEscapesOnlySpaces() {
		// Each space becomes %20 on its own, so two spaces give %20%20, while slashes and
		// non-ASCII letters are left as they are.
		assertEquals("a%20b%20%20c/ñ.ogg", AnimalUtils.encodeSpaces("a b  c/ñ.ogg"));
	}

	@Test
	public void assetIsCopiedOnFirstRunAndOnAnOlderVersionOnly() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = AnimalDatabaseHelper.getInstance(context).getWritableDatabase();
		// Version 2 is the version that the helper currently opens at.
		assertEquals(2, db.getVersion());
		db.execSQL("DELETE FROM abejas");
		db.close();

		// Reopening at the same version keeps the emptied table, so the asset is not copied again.
		assertEquals(0, abejas(reopen(context)));
		SQLiteDatabase kept = reopen(context);
		// Marking the file as version 1 makes the next open treat it as older and copy the asset
		// over it, which brings back the three bee rows.
		kept.setVersion(1);
		kept.close();
		assertEquals(3, abejas(reopen(context)));
	}

	@Test
	public void failedDownloadLeavesTheSavedFileAlone() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "800animals");
		dir.mkdirs();
		File saved = new File(dir, "ballenas9.ogg");
		Files.write(saved.toPath(), "kept".getBytes());
		// The server has no ballenas9.ogg and answers 404, so the existing file must keep its
		// bytes.
		AnimalUtils.downloadFile("ballenas9.ogg", "ballenas", RuntimeEnvironment.getApplication());
		assertArrayEquals("kept".getBytes(), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void contactPickThatFailsOrIsCancelledAssignsNothing() throws Exception {
		JobsTest.Contacts contacts = Robolectric.setupContentProvider(JobsTest.Contacts.class, ContactsContract.AUTHORITY);
		SoundGrid soundGrid = openFolder(3);
		// A cancelled result shows no toast at all.
		soundGrid.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(0, ShadowToast.shownToastCount());

		// An OK result without data updates no contact; it still shows a toast, but not the
		// success message.
		soundGrid.onActivityResult(1, Activity.RESULT_OK, null);
		assertNull(contacts.updated);
		assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Ringtone assigned"));
	}

	@Test
	public void aFailedStreamOrAStoppedRowLeavesTheOtherRowsAlone() throws Exception {
		String failing = ServerConfig.baseUrl + "animales/ballenas/ballenas1.ogg";
		// The first row's stream fails when its source is set, while the second row's stream plays
		// normally.
		ShadowMediaPlayer.addException(DataSource.toDataSource(failing), new IOException("network unavailable"));
		String other = ServerConfig.baseUrl + "animales/ballenas/ballenas%202.ogg";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// As on a device, starting a player that is not prepared throws.
			shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
			players.add(shadow);
		});
		SoundGrid soundGrid = openFolder(3);
		View first = row(soundGrid, 0).findViewById(R.id.play);
		View second = row(soundGrid, 1).findViewById(R.id.play);

		first.performClick();
		Dialog buffering = ShadowDialog.getLatestDialog();
		// Waits for the buffering dialog to close after the failure.
		waitFor(() -> buffering.isShowing() ? null : buffering);
		first.performClick();
		// A tap after the failure releases that player instead of starting it while unprepared.
		assertEquals(State.END, players.get(players.size() - 1).getState());

		// Row 0 fails again and row 1 starts. The next tap on row 0 then only stops row 0's
		// player, which ends, so row 1's player stays the newest and keeps playing.
		first.performClick();
		second.performClick();
		first.performClick();
		ShadowMediaPlayer playing = players.get(players.size() - 1);
		waitFor(() -> playing.isReallyPlaying() ? playing : null);
		assertEquals(State.END, players.get(players.size() - 2).getState());
	}

	private static SQLiteDatabase reopen(Context context) {
		// Dropping the singleton makes getInstance open the file again and run the version check.
		ReflectionHelpers.setStaticField(AnimalDatabaseHelper.class, "instance", null);
		return AnimalDatabaseHelper.getInstance(context).getWritableDatabase();
	}

	private static long abejas(SQLiteDatabase db) {
		long rows = DatabaseUtils.queryNumEntries(db, "abejas");
		// Closes each handle so that the next reopen starts without an open connection.
		db.close();
		return rows;
	}
}
