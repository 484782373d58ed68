// Stand-in for Google Analytics v4's Tracker, which is not on Maven Central.
// Keeps the screen name and the hits sent to it in memory; no network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
	private String mScreenName;
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		if (mScreenName != null) {
			params.put("&cd", mScreenName);
		}
		mHits.add(params);
	}

	public List<Map<String, String>> getHits() {
		return mHits;
	}
}
