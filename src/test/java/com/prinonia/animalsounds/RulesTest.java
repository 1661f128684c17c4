package com.prinonia.animalsounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.ContactsContract;

import com.prinonia.animalsounds.database.AnimalDatabaseHelper;
import com.prinonia.animalsounds.download.AnimalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {

	@Test
	public void localizedNameMatchesItsKeysIgnoringCase() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Bees", AnimalUtils.getLocalizedName("ABEJAS", context));
		assertEquals("Panthers and tigers", AnimalUtils.getLocalizedName("Panteras_Tigres", context));
		assertEquals("Camels", AnimalUtils.getLocalizedName("camello", context));
		assertNull(AnimalUtils.getLocalizedName("camellos", context));
	}

	@Test
	public void everySixteenthPlayTapResetsTheCount() throws Exception {
		SoundGrid soundGrid = openFolder(3);
		for (int tap = 1; tap <= 32; tap++) {
			assertEquals(tap % 16, soundGrid.getPosition());
			assertEquals(tap % 16 == 0, shadowOf(soundGrid).getNextStartedActivity() != null);
		}
	}

	@Test
	public void encodeSpacesEscapesOnlySpaces() {
		assertEquals("a%20b%20%20c/ñ.ogg", AnimalUtils.encodeSpaces("a b  c/ñ.ogg"));
	}

	@Test
	public void assetIsCopiedOnFirstRunAndOnAnOlderVersionOnly() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = AnimalDatabaseHelper.getInstance(context).getWritableDatabase();
		assertEquals(2, db.getVersion());
		db.execSQL("DELETE FROM abejas");
		db.close();

		assertEquals(0, abejas(reopen(context)));
		SQLiteDatabase kept = reopen(context);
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
		AnimalUtils.downloadFile("ballenas9.ogg", "ballenas", RuntimeEnvironment.getApplication());
		assertArrayEquals("kept".getBytes(), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void contactPickThatFailsOrIsCancelledAssignsNothing() throws Exception {
		JobsTest.Contacts contacts = Robolectric.setupContentProvider(JobsTest.Contacts.class, ContactsContract.AUTHORITY);
		SoundGrid soundGrid = openFolder(3);
		soundGrid.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(0, ShadowToast.shownToastCount());

		soundGrid.onActivityResult(1, Activity.RESULT_OK, null);
		assertNull(contacts.updated);
		assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Ringtone assigned"));
	}

	private static SQLiteDatabase reopen(Context context) {
		ReflectionHelpers.setStaticField(AnimalDatabaseHelper.class, "instance", null);
		return AnimalDatabaseHelper.getInstance(context).getWritableDatabase();
	}

	private static long abejas(SQLiteDatabase db) {
		long rows = DatabaseUtils.queryNumEntries(db, "abejas");
		db.close();
		return rows;
	}
}
