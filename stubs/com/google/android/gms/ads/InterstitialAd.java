// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
// An interstitial with no network: every load succeeds with an empty ad, which the user closes as soon as it shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		// Closes at once, unlike the real ad, which waits for the user.
		loaded = false;
		if (adListener != null)
			adListener.onAdClosed();
	}
}
