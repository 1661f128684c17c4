/*
 * Short-lived activity that requests an interstitial ad, tries to show it and then finishes at
 * once. SoundGrid starts it each time its click count passes 15.
 */
package com.prinonia.animalsounds;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ShowAdd extends Activity {

	private InterstitialAd interstitial;

	private void loadAd() {

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequestUp = new AdRequest.Builder().build();
		interstitial.loadAd(adRequestUp);
		// Shows the ad from onAdLoaded when the load completes after onCreate has run.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				showAd();
			}
		});

	}

	public void showAd() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_add);
		loadAd();
		showAd();
		// finish is called right after the show attempt, so this activity does not stay on the
		// back stack.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
