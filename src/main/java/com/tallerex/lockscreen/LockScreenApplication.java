/*
 * Sets up the process at startup: it rechecks purchases, installs a crash handler for all threads
 * and creates the ads helper. showAds posts a delayed message, and the handler below throttles the
 * interstitials.
 */
package com.tallerex.lockscreen;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.BillingHelper;
import com.tallerex.lockscreen.exception.ExceptionHandler;
import com.tallerex.lockscreen.utils.AdsHelper;

public class LockScreenApplication extends Application {
	private ExceptionHandler mHandler;
	private AdsHelper mAdsHelper;
	private final int TIMEOUT = 10000;
	private long mCurrentTime = 0;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// recheck purchase first
		BillingHelper.recheckPurchase(this);
		
		mHandler = new ExceptionHandler(this, true) {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				super.uncaughtException(t, e);
			}
		};
		// Replaces the default handler for every thread in the process.
		Thread.setDefaultUncaughtExceptionHandler(mHandler);
		
		mAdsHelper = new AdsHelper(this);
	}
	
	
	public void showAds() {
		// The 400 ms delay runs before the throttle check.
		handler.sendEmptyMessageDelayed(0, 400);
	}
	
	
	// Shows an interstitial at most once per TIMEOUT milliseconds
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mCurrentTime starts at 0, so the first request always shows an ad.
			if(System.currentTimeMillis()-mCurrentTime > TIMEOUT) {
				mAdsHelper.displayInterstitial();
				mCurrentTime = System.currentTimeMillis();
			}
		}
	};
}
