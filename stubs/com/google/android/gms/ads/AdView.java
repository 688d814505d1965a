// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
// A banner with no network: every load succeeds with an empty ad, which takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	// Tells the listener on the main thread, once the banner is on the screen
	public void loadAd(AdRequest request) {
		// This always succeeds, unlike the real banner, which can fail.
		post(new Runnable() {
			public void run() {
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}
}
