// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not on Maven Central.
// Nothing is sent anywhere: a tracker only tags each hit with its screen name.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
