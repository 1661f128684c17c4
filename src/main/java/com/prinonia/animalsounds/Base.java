/*
 * Main screen that lists the animal folders from AnimalUtils.folders twice, once in a grid and
 * once in a list, with the options menu switching which of the two is visible. Tapping an entry in
 * either view stores that folder's image in AnimalUtils.defaultBitmap and starts SoundGrid with
 * the folder's name as the "folder" extra. onCreate also requests a banner ad and an interstitial,
 * which is shown once it has loaded.
 */
package com.prinonia.animalsounds;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.prinonia.animalsounds.adapter.CountAdapter;
import com.prinonia.animalsounds.adapter.ItemAdapter;
import com.prinonia.animalsounds.database.AnimalDatabaseHelper;
import com.prinonia.animalsounds.download.AnimalUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Base extends AppCompatActivity {

	private ListView listView;
	private GridView gridView;
	/**
	 * Tracks which view is showing: 1 for the grid, 2 for the list. onCreate starts it at 1 and
	 * the list_grid menu item flips it.
	 */
	private int viewMode;
	private ActionBar actionBar = null;

	private Menu menu;
	private AdView adView;

	// Objetos de la clase InterstitialAd para los anuncios interesticiales

	private InterstitialAd interstitial;

	// Método que carga los anuncios de Google

	private void loadAds() {
		// Requests the bottom banner, then creates and requests an interstitial. The listener
		// below shows the interstitial as soon as it reports that it has loaded.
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
	 * Shows the interstitial only when isLoaded is true, so a call made before the request
	 * completes does nothing.
	 */
	public void showInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		loadAds();
		// If the interstitial has not finished loading, this call has no effect and the onAdLoaded
		// listener shows it later.
		showInterstitial();

		actionBar = getSupportActionBar();

		final ItemAdapter gridAdapter;
		final CountAdapter listAdapter;
		viewMode = 1;

		gridView = findViewById(R.id.gridView);

		AnimalDatabaseHelper helper = AnimalDatabaseHelper
				.getInstance(getBaseContext());

		SQLiteDatabase database = helper.getWritableDatabase();

		// Both adapters are built over the same AnimalUtils.folders list, which SplashScreen fills
		// before it starts this activity, so the grid and the list show the same folders.
		gridAdapter = new ItemAdapter(Base.this, R.layout.row_grid,
				AnimalUtils.folders);
		listAdapter = new CountAdapter(Base.this, R.layout.row_list,
				AnimalUtils.folders);

		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent onItemClickIntent = new Intent(Base.this,
						SoundGrid.class);

				onItemClickIntent
						.putExtra("folder",
								gridAdapter.getItem(position)
										.getName());
				// defaultBitmap is set before startActivity because SoundGrid reads it when it
				// builds its action bar icon.
				AnimalUtils.defaultBitmap = gridAdapter
						.getItem(position).getImage();
				startActivity(onItemClickIntent);
			}
		});

		listView = findViewById(R.id.listView);
		listView.setAdapter(listAdapter);

		// Same handling as the grid, except that the tapped folder is read from listAdapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent onItemClickIntent = new Intent(Base.this,
						SoundGrid.class);

				onItemClickIntent
						.putExtra("folder",
								listAdapter.getItem(position)
										.getName());
				AnimalUtils.defaultBitmap = listAdapter
						.getItem(position).getImage();

				startActivity(onItemClickIntent);

			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		getMenuInflater().inflate(R.menu.base, menu);
		actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.icon);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// After each switch the item shows the icon of the other mode. For example, going from
		// grid (1) to list (2) sets the grid icon, and going back sets the list icon.
		switch (id) {
		case R.id.list_grid:
			if (viewMode == 1) {
				item.setIcon(R.drawable.grid);
				gridView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				viewMode = 2;
			} else {
				item.setIcon(R.drawable.list);
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				viewMode = 1;
			}

			return true;
		case R.id.action_settings:
			startActivity(new Intent(getApplicationContext(), AcercaDE.class));
			return true;

		// The home item is consumed without any action, so it neither navigates nor reaches the
		// superclass.
		case android.R.id.home:

			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
