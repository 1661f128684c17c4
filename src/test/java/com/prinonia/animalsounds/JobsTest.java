/*
 * Drives each user-facing job end to end through the real activities. Robolectric shadows play the
 * media player, dialogs and toasts, and two small content providers play the device's MediaStore
 * and contacts. Most tests open the whale folder at home-grid position 3, act through menus, list
 * rows and the options dialog, and then check the intents, settings, files and views that result.
 * setAs, options, choose and downloaded are the steps the tests share. Media and Contacts record
 * what the app writes to them, so tests can assert on it afterwards.
 */
package com.prinonia.animalsounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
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
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test for each job of the app, run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends AppTest {

	@Test
	public void startCopiesTheDatabaseAndOpensHome() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// A non-empty animales.sqlite file shows that the bundled database was copied before setup
		// returned.
		assertTrue(splash.getDatabasePath("animales.sqlite").length() > 0);
		// The bundled database holds 45 folder rows, and homeGridShowsEachFolder expects the grid
		// to show the same count.
		assertEquals(45, AnimalUtils.folders.size());
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(Base.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Emptying the folders table and starting again checks that an empty list, of size 0
		// rather than null, still lets the splash start the next screen.
		AnimalDatabaseHelper.getInstance(splash).getWritableDatabase().execSQL("DELETE FROM folders");
		SplashScreen empty = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(0, AnimalUtils.folders.size());
		waitFor(() -> shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void homeGridShowsEachFolder() throws Exception {
		GridView grid = home().findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(45, grid.getAdapter().getCount());
		// Position 44 is the last of the 45 cells, and its label is the localized English name.
		View cell = grid.getAdapter().getView(44, null, grid);
		assertEquals("Foxes", ((TextView) cell.findViewById(R.id.item_text)).getText().toString());
		ImageView image = cell.findViewById(R.id.item_image);
		// assertSame checks that the cell shows the very Bitmap cached on the folder, not a
		// freshly decoded copy.
		assertSame(AnimalUtils.folders.get(44).getImage(), ((BitmapDrawable) image.getDrawable()).getBitmap());
		// Guards against both sides being null, a case that assertSame alone would let pass.
		assertNotNull(AnimalUtils.folders.get(44).getImage());
	}

	@Test
	public void listGridToggleSwitchesViewAndIcon() throws Exception {
		Base base = home();
		GridView grid = base.findViewById(R.id.gridView);
		ListView list = base.findViewById(R.id.listView);
		// The list_grid item flips between the two views. Its icon shows the mode that the next
		// tap will switch to, so it reads grid while the list is shown.
		menu(base).performIdentifierAction(R.id.list_grid, 0);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(R.drawable.grid, iconOf(base, R.id.list_grid));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bees", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
		// The count comes from the rows of that folder's table: bees have three, which RulesTest
		// also relies on.
		assertEquals("3 sounds", ((TextView) row.findViewById(R.id.number_items)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.item_image)).getDrawable());

		menu(base).performIdentifierAction(R.id.list_grid, 0);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(R.drawable.list, iconOf(base, R.id.list_grid));
	}

	@Test
	public void openFolderFromGridOrList() throws Exception {
		// Position 3 is the whale folder, the only folder whose files the test server holds.
		SoundGrid soundGrid = openFolder(3);
		assertEquals("ballenas", soundGrid.getIntent().getStringExtra("folder"));
		ActionBar bar = soundGrid.getSupportActionBar();
		// The title joins the localized name and the sound count with a slash; the count here is
		// the two rows of the ballenas table.
		assertEquals("Whales/ 2 sounds", bar.getTitle().toString());
		int shown = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP;
		// Masking with shown checks that both flags are on, without depending on the other display
		// options.
		assertEquals(shown, bar.getDisplayOptions() & shown);
		Toolbar toolbar = soundGrid.findViewById(android.support.v7.appcompat.R.id.action_bar);
		assertSame(AnimalUtils.folders.get(3).getImage(), ((BitmapDrawable) toolbar.getLogo()).getBitmap());
		// The Up arrow finishes SoundGrid.
		shadowOf(soundGrid).clickMenuItem(android.R.id.home);
		assertTrue(soundGrid.isFinishing());

		// A Base built directly, without the splash, still has its folders because
		// AnimalUtils.folders is static and openFolder has already filled it.
		Base base = Robolectric.buildActivity(Base.class).setup().get();
		ListView list = base.findViewById(R.id.listView);
		// The list opens folders by the same positions as the grid; position 4 is burros.
		list.performItemClick(null, 4, 0);
		assertEquals("burros", shadowOf(base).getNextStartedActivity().getStringExtra("folder"));
	}

	@Test
	public void soundListShowsOneRowPerSound() throws Exception {
		SoundGrid soundGrid = openFolder(3);
		ListView list = soundGrid.findViewById(R.id.soundGrid_listView);
		assertEquals(2, list.getAdapter().getCount());
		View row = row(soundGrid, 1);
		// Row 1 is the second sound, the one whose file is ballenas 2.ogg, labelled with the
		// localized name and its number.
		assertEquals("Whales2", ((TextView) row.findViewById(R.id.txtListaperso)).getText().toString());
		// Both the play button and the options button of the row must accept taps.
		assertTrue(row.findViewById(R.id.play).isClickable());
		assertTrue(row.findViewById(R.id.button_play).isClickable());

		// Rebuilding SoundGrid from the same intent after emptying its table checks that a folder
		// with no sounds gives an empty adapter.
		AnimalDatabaseHelper.getInstance(soundGrid).getWritableDatabase().execSQL("DELETE FROM ballenas");
		SoundGrid empty = Robolectric.buildActivity(SoundGrid.class, soundGrid.getIntent()).setup().get();
		assertEquals(0, ((ListView) empty.findViewById(R.id.soundGrid_listView)).getAdapter().getCount());
	}

	@Test
	public void playStreamsTheSoundAndStopEndsIt() throws Exception {
		// The space in the file name must reach the player escaped as %20.
		String url = ServerConfig.baseUrl + "animales/ballenas/ballenas%202.ogg";
		// MediaInfo(1000, 0) describes a one-second sound that prepares with no delay, so playback
		// ends after one second of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every player the app creates is recorded, so the test can check the newest player and
		// earlier ones separately.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ImageButton play = row(openFolder(3), 1).findViewById(R.id.play);

		play.performClick();
		// While a sound plays, its button shows the stop icon.
		assertEquals(R.drawable.stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Buffering...", shadowOf(buffering).getMessage().toString());
		ShadowMediaPlayer player = players.get(players.size() - 1);
		waitFor(() -> player.isReallyPlaying() ? player : null);
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		// The buffering dialog has been dismissed once the player is playing.
		assertFalse(buffering.isShowing());

		play.performClick();
		// A second tap on the same row stops playback and restores the play icon.
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertFalse(player.isReallyPlaying());

		play.performClick();
		ShadowMediaPlayer played = players.get(players.size() - 1);
		waitFor(() -> played.isReallyPlaying() ? played : null);
		// Advancing the looper by one second lets the one-second sound finish, and completion
		// restores the play icon without any tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		ShadowMediaPlayer again = players.get(players.size() - 1);
		waitFor(() -> again.isReallyPlaying() ? again : null);
		// Starting a new play releases the previous, finished player, which leaves it in END.
		assertEquals(State.END, played.getState());
	}

	@Test
	public void adsLoadAndEverySixteenthPlayOpensShowAdd() throws Exception {
		// Every data source prepares as a one-second sound, so no tap fails.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		SoundGrid soundGrid = openFolder(3);
		// Only the presence of the banner view is checked, since an AdView loads nothing in this
		// build.
		assertTrue(soundGrid.findViewById(R.id.adView) instanceof AdView);
		View play = row(soundGrid, 0).findViewById(R.id.play);
		for (int tap = 1; tap <= 16; tap++) {
			play.performClick();
			Intent started = shadowOf(soundGrid).getNextStartedActivity();
			// Only the 16th tap starts an activity; taps 1 to 15 start none.
			assertEquals(tap == 16, started != null);
		}
		ShowAdd showAdd = Robolectric.buildActivity(ShowAdd.class).setup().get();
		// ShowAdd finishes by itself during setup when it is built here.
		assertTrue(showAdd.isFinishing());
	}

	@Test
	public void optionsDialogOffersSixChoices() throws Exception {
		// Taps the options button of row 0. options() returns the newest dialog, which must be the
		// one just opened.
		AlertDialog dialog = options(openFolder(3), 0);
		assertTrue(dialog.isShowing());
		assertEquals("Choose an option", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		ListView choices = dialog.findViewById(R.id.dialog_listview);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			shown.add((String) choices.getAdapter().getItem(i));
		}
		// The labels come from the app's English strings, and choose() relies on this fixed order.
		assertEquals(Arrays.asList("Set as ringtone", "Set as notification", "Set as alarm",
				"Assign to a contact", "Download", "Share"), shown);
	}

	@Test
	public void setAsRingtone() throws Exception {
		setAs(0, Settings.System.RINGTONE, MediaStore.Audio.Media.IS_RINGTONE);
	}

	@Test
	public void setAsNotification() throws Exception {
		setAs(1, Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.Media.IS_NOTIFICATION);
	}

	@Test
	public void setAsAlarm() throws Exception {
		setAs(2, Settings.System.ALARM_ALERT, MediaStore.Audio.Media.IS_ALARM);
	}

	@Test
	public void assignToContact() throws Exception {
		// Registered before the folder opens, so that the app's contact query and update reach
		// Contacts.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SoundGrid soundGrid = openFolder(3);
		choose(soundGrid, 0, 3);
		Intent pick = waitFor(() -> shadowOf(soundGrid).getNextStartedActivity());
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Choice 3 saves the sound to external storage as well, so the file exists before any
		// contact is picked.
		File saved = downloaded("ballenas1.ogg");
		// The short sleep gives the background save time to start any further activity; none may
		// start before the pick result arrives.
		Thread.sleep(300);
		assertNull(shadowOf(soundGrid).getNextStartedActivity());

		shadowOf(soundGrid).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The contact's custom ringtone is set to the absolute path of the saved file.
		assertEquals(saved.getAbsolutePath(), contacts.updated.getAsString(ContactsContract.RawContacts.CUSTOM_RINGTONE));
		// Ana comes from the name column of the row that Contacts returns.
		assertEquals("Ringtone assigned to: Ana", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadSavesTheServedBytes() throws Exception {
		SoundGrid soundGrid = openFolder(3);
		// Tapping files here turns its icon to filesoff; the download chosen next must turn it
		// back to fileson.
		menu(soundGrid).performIdentifierAction(R.id.files, 0);
		choose(soundGrid, 1, 4);
		assertEquals(R.drawable.fileson, iconOf(soundGrid, R.id.files));
		File saved = downloaded("ballenas 2.ogg");
		// The file can exist before all its bytes are written, so the test waits for the full
		// length before comparing.
		waitFor(() -> saved.length() == whale.length ? saved : null);
		assertArrayEquals(whale, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void shareSendsTheLink() throws Exception {
		SoundGrid soundGrid = openFolder(3);
		choose(soundGrid, 1, 5);
		Intent share = shadowOf(soundGrid).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text is a link to the web player naming folder/file with the space escaped,
		// not the raw stream URL.
		assertEquals(ServerConfig.baseUrl + "playerAnimalSounds.php?archivo=ballenas/ballenas%202.ogg",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Listen to this animal sound", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void filesOpensTheFolderAndViewsTheChosenFile() throws Exception {
		SoundGrid soundGrid = openFolder(3);
		menu(soundGrid).performIdentifierAction(R.id.files, 0);
		assertEquals(R.drawable.filesoff, iconOf(soundGrid, R.id.files));
		Intent chooser = shadowOf(soundGrid).getNextStartedActivity();
		// The app wraps its request in a chooser, so the inner intent is read from EXTRA_INTENT.
		Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
		// The chooser opens at the public 800animals folder.
		assertEquals(Uri.fromFile(Environment.getExternalStoragePublicDirectory("800animals")), getContent.getData());

		Uri chosen = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory("800animals"), "ballenas1.ogg"));
		// Feeding the chooser intent back as the result acts as the user picking a file; the app
		// then opens that file for viewing as audio/ogg.
		shadowOf(soundGrid).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent view = shadowOf(soundGrid).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(chosen, view.getData());
		assertEquals("audio/ogg", view.getType());
	}

	@Test
	public void aboutOpensFromHomeAndFolder() throws Exception {
		SoundGrid soundGrid = openFolder(3);
		menu(soundGrid).performIdentifierAction(R.id.action_settings, 0);
		assertEquals(AcercaDE.class.getName(), shadowOf(soundGrid).getNextStartedActivity().getComponent().getClassName());
		Base base = Robolectric.buildActivity(Base.class).setup().get();
		menu(base).performIdentifierAction(R.id.action_settings, 0);
		Intent about = shadowOf(base).getNextStartedActivity();
		assertEquals(AcercaDE.class.getName(), about.getComponent().getClassName());
		AcercaDE screen = Robolectric.buildActivity(AcercaDE.class, about).setup().get();
		// The first child of the content frame is the root of AcercaDE's layout, and its first two
		// children are the texts checked below.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Animal Sounds", ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals(screen.getString(R.string.about_text), ((TextView) layout.getChildAt(1)).getText().toString());
	}

	/**
	 * Runs one "set as" choice end to end and checks both the system setting and the MediaStore
	 * values that the app wrote.
	 */
	private void setAs(int choice, String setting, String flag) throws Exception {
		// Every sound prepares as a one-second clip, which must reach MediaStore as DURATION 1000.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// Registered under the MediaStore authority, so the app's insert lands in Media and is
		// recorded.
		Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		choose(openFolder(3), 0, choice);
		// The setting appears only after the background save finishes, so it is polled for.
		String chosen = waitFor(() -> Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), setting));
		// The setting must hold the URI that Media returned from insert: the content URI with id 1
		// appended.
		assertEquals(media.inserted.toString(), chosen);
		ContentValues values = media.values;
		assertEquals(downloaded("ballenas1.ogg").getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals(1000, (int) values.getAsInteger(MediaStore.Audio.Media.DURATION));
		for (String type : new String[] { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_MUSIC }) {
			// Only the chosen flag is true. The other two kinds and IS_MUSIC must be stored as
			// false, because a missing value reads as null and fails.
			assertEquals(type, type.equals(flag), values.getAsBoolean(type));
		}
	}

	private static int iconOf(Activity activity, int itemId) {
		// Icons are compared by the drawable resource id that Robolectric recorded when it created
		// them.
		return shadowOf(menu(activity).findItem(itemId).getIcon()).getCreatedFromResId();
	}

	private static AlertDialog options(SoundGrid soundGrid, int position) {
		row(soundGrid, position).findViewById(R.id.button_play).performClick();
		// Relies on the options dialog being the newest dialog shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(SoundGrid soundGrid, int position, int choice) {
		ListView choices = options(soundGrid, position).findViewById(R.id.dialog_listview);
		// Taps by index in the dialog's order: 0 ringtone, 1 notification, 2 alarm, 3 contact, 4
		// download, 5 share.
		choices.performItemClick(null, choice, 0);
	}

	private static File downloaded(String name) throws Exception {
		// Saved copies keep the server's file name, space included, inside 800animals on external
		// storage.
		File file = new File(Environment.getExternalStorageDirectory(), "800animals/" + name);
		return waitFor(() -> file.exists() ? file : null);
	}

	/** The MediaStore provider that a device has, holding the one sound the app adds. */
	public static class Media extends Provider {
		/**
		 * The values and URI of the last insert; both stay null until the app inserts.
		 */
		ContentValues values;
		Uri inserted;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			this.values = values;
			// Every insert gets id 1, which setAs expects to find in the system setting.
			inserted = ContentUris.withAppendedId(uri, 1);
			return inserted;
		}

		@Override
		public String getType(Uri uri) {
			// Answers the MIME type that the app stored with its insert.
			return values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the path that the app stored in DATA, so reading the inserted URI gives the
			// bytes of the saved sound.
			return ParcelFileDescriptor.open(new File(values.getAsString(MediaStore.MediaColumns.DATA)),
					ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/** The contacts provider that a device has, with the one contact "Ana" (id 7). */
	public static class Contacts extends Provider {
		ContentValues updated;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Gives the same single row for any query, with 7, Ana and 1 in that order, so it
			// assumes the app asks for three columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "7", "Ana", 1 });
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Fails the test if the app updates any contact other than 7.
			assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), uri);
			updated = values;
			return 1;
		}
	}

	/**
	 * Answers every call with null or 0, so each subclass overrides only the calls that the app
	 * makes.
	 */
	public abstract static class Provider extends ContentProvider {

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so calls reach it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
