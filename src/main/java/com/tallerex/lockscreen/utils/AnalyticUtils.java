/*
 * Sends Google Analytics screen views and events through a tracker configured by
 * R.xml.global_tracker. The instance methods share one tracker made in the constructor. The screen
 * name set on it stays attached to later hits, including events. The static start builds a new
 * tracker on each call and sends a single screen view.
 */
package com.tallerex.lockscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tallerex.lockscreen.R;

public class AnalyticUtils extends ContextWrapper{

	Tracker mTracker;
	public AnalyticUtils(Context base) {
		super(base);
		GoogleAnalytics analytic = GoogleAnalytics.getInstance(base);
		mTracker = analytic.newTracker(R.xml.global_tracker);
	}

	public void send(Activity act) {
		// The screen name is the activity's fully qualified class name.
		send(act.getClass().getName());
	}
	
	public void send(String screenName) {
		mTracker.setScreenName(screenName);
		sendSimpleParam();
	}

	public void send(String category, String actionName) {
		sendEventDetail(category, actionName);
	}
	
	private void sendSimpleParam() {
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	private void sendEventDetail(String category, String actionName) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory(category)
	    .setAction(actionName)
	    .build());
	}

	public static void start(Activity act) {
		GoogleAnalytics analytic = GoogleAnalytics.getInstance(act);
		Tracker tracker = analytic.newTracker(R.xml.global_tracker);
		tracker.setScreenName(act.getClass().getName());
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

}
