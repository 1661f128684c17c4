/*
 * Stand-in for the ads SDK's listener, an ad service that can't be had here. onAdLoaded() is
 * called when an ad has loaded, which with this stand-in never happens.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
