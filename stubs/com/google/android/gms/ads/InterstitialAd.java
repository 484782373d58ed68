// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), which is not on Maven Central.
// No ad network is reached: a load marks the ad loaded, and show() needs a fresh load.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
		mLoaded = request != null;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		mLoaded = false;
	}
}
