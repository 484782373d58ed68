// Stand-in for Google Analytics v4's Tracker, which is not on Maven Central.
// Tags each hit with the current screen name; nothing is sent, as no network is reached.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private String mScreenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		if (mScreenName != null) {
			params.put("&cd", mScreenName);
		}
	}
}
