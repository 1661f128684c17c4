/*
 * Stand-in for the ads SDK's full-screen ad, an ad service that can't be had here. Requests are
 * taken and never filled: isLoaded() always answers false, so show() is never reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Fixed false; the SDK's turns true after loading.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
