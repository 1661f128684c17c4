/*
 * Screen for one animal folder. It reads the folder name from the launching intent, loads that
 * folder's sounds through ItemLoader, and lists their names with a SoundListAdapter that receives
 * this activity as its PlaybackController. Through that interface the activity counts clicks to
 * launch ShowAdd, restores the files menu icon, and takes a file to assign as a contact's
 * ringtone. The ringtone picker and the file browser both use startActivityForResult, and
 * onActivityResult tells them apart by request codes 1 and 0. Banner and interstitial ads are
 * loaded the same way as in Base.
 */
package com.prinonia.animalsounds;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.prinonia.animalsounds.adapter.SoundListAdapter;
import com.prinonia.animalsounds.database.AnimalDatabaseHelper;
import com.prinonia.animalsounds.database.FolderItem;
import com.prinonia.animalsounds.database.ItemLoader;
import com.prinonia.animalsounds.download.AnimalUtils;
import com.prinonia.animalsounds.player.PlaybackController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.List;

public class SoundGrid extends AppCompatActivity implements PlaybackController {

	Menu menu;

	/**
	 * Needs menu, which is only assigned in onCreateOptionsMenu, so this must run after the
	 * options menu has been created.
	 */
	public void setMenuIcon(int id, int drawable) {

		menu.findItem(id).setIcon(drawable);

	}

	private PlaybackController listener;
	MediaPlayer player;
	private Activity activity;
	private List<FolderItem> sounds;
	private List<String> soundNames;
	private String folder;
	/**
	 * File passed to setSource and read back when the contact picker returns in onActivityResult.
	 */
	private File ringtoneFile;
	private ActionBar actionBar = null;
	private AdView adView;

	private void loadAds() {
		adView = findViewById(R.id.adView);
		AdRequest adRequestBottom = new AdRequest.Builder().build();
		adView.loadAd(adRequestBottom);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequestUp = new AdRequest.Builder().build();
		interstitial.loadAd(adRequestUp);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				showInterstitial();
			}
		});

	}

	/**
	 * Stores the file first, then opens the contacts picker with request code 1. The ringtone is
	 * written only when that result comes back.
	 */
	@Override
	public void setSource(File file) {
		this.ringtoneFile = file;
		Intent pick = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(pick, 1);

	}

	private InterstitialAd interstitial;
	/**
	 * Number of clicks counted since the last ShowAdd launch. It starts at 0 and is reset to 0
	 * when it passes 15.
	 */
	private int clickCount;

	public void showInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	// Cuenta los clics y abre un anuncio cuando pasan de 15
	@Override
	public int countClick() {
		Log.e("numero clicks", "" + clickCount);
		// The log shows the count before this increment. Starting from 0, the first fifteen calls
		// return 1 to 15. The sixteenth call raises the count to 16, starts ShowAdd, resets the
		// count and returns 0.
		clickCount++;
		if (clickCount > 15) {
			startActivity(new Intent(SoundGrid.this, ShowAdd.class));
			clickCount = 0;
		}

		return clickCount;
	}

	@Override
	public void stop() {
		// Puts back the fileson icon that the files menu item replaces with filesoff when it opens
		// the chooser.
		setMenuIcon(R.id.files, R.drawable.fileson);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (data != null) {
				Uri uri = data.getData();
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				if (uri != null) {
					// The chosen file is opened for viewing, its URI typed as audio/ogg.
					viewIntent.setDataAndType(uri, "audio/ogg");
					startActivity(viewIntent);
				}
			}
			break;

		// Result of the contacts picker that setSource launched.
		case 1:
			if (resultCode == Activity.RESULT_OK) {

				try {
					Uri contactUri = data.getData();
					// The last segment of the picked contact URI is stored as raw_contact_id
					// alongside the ringtone value.
					String rawcontact_id = contactUri.getLastPathSegment();

					String[] projection = { Contacts._ID,
							Contacts.DISPLAY_NAME,
							Contacts.HAS_PHONE_NUMBER, };

					// Queries the picked contact for its _ID and DISPLAY_NAME. The name is used
					// only for the toast.
					Cursor cursor = getContentResolver().query(contactUri,
							projection, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndexOrThrow(Contacts._ID);
					String contactId = cursor.getString(columnIndex);

					int columnIndexName = cursor
							.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
					String name = cursor.getString(columnIndexName);

					// The update targets Contacts.CONTENT_URI with the contact's _ID appended, and
					// sets CUSTOM_RINGTONE to the file's absolute path.
					Uri uri = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_URI, contactId);
					cursor.close();

					// Asigna el archivo como tono del contacto elegido
					ContentValues values = new ContentValues();
					values.put("raw_contact_id", rawcontact_id);

					values.put(ContactsContract.RawContacts.CUSTOM_RINGTONE,
							ringtoneFile.getAbsolutePath());

					getContentResolver().update(uri, values, null, null);
					Log.e("archivo", ringtoneFile.getAbsolutePath());

					Toast.makeText(this, "Ringtone assigned to: " + name,
							Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					// Any exception from the lookup or the update, such as a null result intent or
					// an empty cursor, is logged and its message shown in a toast instead of
					// ending the activity.
					Log.e("error", e.toString());
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_grid);
		loadAds();
		showInterstitial();
		// Requires the folder extra that Base puts on the intent. getExtras returns null if the
		// activity is started without extras.
		folder = getIntent().getExtras().getString("folder");
		actionBar = getSupportActionBar();

		activity = this;
		Resources resources = getResources();

		listener = this;

		// The player uses the music stream and is released in onDestroy.
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);

		AnimalDatabaseHelper helper = AnimalDatabaseHelper
				.getInstance(getBaseContext());

		SQLiteDatabase database = helper.getWritableDatabase();

		// sounds holds the loaded folder content. Only the names extracted by AnimalUtils.getNames
		// are handed to the adapter.
		sounds = ItemLoader.loadTable(database, folder, getApplicationContext());

		ListView listView = findViewById(R.id.soundGrid_listView);
		soundNames = AnimalUtils.getNames(sounds);

		// The adapter gets this activity both as the Activity and as the PlaybackController, plus
		// the folder name.
		listView.setAdapter(new SoundListAdapter(activity, soundNames, listener, folder));

		// The title joins the localized folder name, "/ ", the number of names and the Songs
		// string. With 12 sounds it reads the name, then "/ 12", then that string.
		actionBar.setTitle(AnimalUtils.getLocalizedName(folder, getApplicationContext()) + "/ "
				+ soundNames.size() + resources.getString(R.string.Songs));

	}

	@Override
	protected void onDestroy() {
		player.release();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		getMenuInflater().inflate(R.menu.sound_grid, menu);
		Resources resources = getResources();

		// Builds the action bar icon from AnimalUtils.defaultBitmap, which Base sets to the tapped
		// folder's image just before starting this activity.
		BitmapDrawable icon = new BitmapDrawable(resources, AnimalUtils.defaultBitmap);

		actionBar = getSupportActionBar();
		actionBar.setIcon(icon);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case R.id.action_settings:
			startActivity(new Intent(getApplicationContext(), AcercaDE.class));
			return true;

		case R.id.files:
			// Points the chooser at the public external storage directory 800animals and uses
			// request code 0, whose result onActivityResult opens as audio.
			File soundsDirectory = Environment
					.getExternalStoragePublicDirectory("800animals");
			Uri uri = Uri.fromFile(soundsDirectory);

			Intent chooseFile = new Intent();
			chooseFile.setAction(Intent.ACTION_GET_CONTENT);
			chooseFile.setDataAndType(uri, "application/file");

			startActivityForResult(Intent
					.createChooser(chooseFile, "Open folder"), 0);

			// The icon stays filesoff until stop is called.
			setMenuIcon(R.id.files, R.drawable.filesoff);

			return true;

		case android.R.id.home:

			// Up navigation closes this screen and returns to the activity below it.
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
