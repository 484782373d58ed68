package com.tallerex.lockscreen.utils;

import android.content.Context;
import android.content.ContextWrapper;

import com.android.vending.billing.BillingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial ad loaded and shows it on request. Nothing is loaded or shown once the
 * app is purchased.
 */
public class AdsHelper extends ContextWrapper {
	private InterstitialAd mInterstitial;

	public AdsHelper(Context base) {
		super(base);
		mInterstitial = new InterstitialAd(base);
		loadInterstitial();
	}

	private void loadInterstitial() {
		if (!BillingHelper.isPurcharsed(this)) {
			mInterstitial.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Shows the interstitial if one is loaded, then loads the next one.
	 */
	public void displayInterstitial() {
		if (BillingHelper.isPurcharsed(this)) {
			return;
		}
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
		loadInterstitial();
	}
}
