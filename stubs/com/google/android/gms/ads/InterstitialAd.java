// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads), which is not on Maven Central.
// No ad network is reached: a load marks the ad loaded, show() counts the showing and needs a fresh load.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private final Context mContext;
	private String mAdUnitId;
	private boolean mLoaded;
	private int mShown;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mAdUnitId;
	}

	public void loadAd(AdRequest request) {
		mLoaded = request != null;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (mLoaded) {
			mLoaded = false;
			mShown++;
		}
	}

	public int getShownCount() {
		return mShown;
	}
}
