/*
 * Static helpers pass events and activity start and stop notices to the EasyTracker analytics
 * library, with each one checked by shouldTrack except sendAnalyticsWithoutChecking.
 */
package com.tallerex.lockscreen.utils;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

public class Analytics{

    public static final String EMPTYSTRING = "";

	public static final String UI = "UI";
	public static final String USAGE = "USAGE";
	public static final String ACTION = "ACTION";
    public static final String LAYOUT = "LAYOUT";

	/**
	 * Every event is sent with an empty label and a value of zero.
	 */
	public static void sendAnalytics(Context ctx, String category, String action)
	{
		if (shouldTrack(ctx))
			EasyTracker.getTracker().sendEvent(category, action, EMPTYSTRING , 0l);
	}

    public static void sendAnalyticsWithoutChecking(String category, String action)
    {
        EasyTracker.getTracker().sendEvent(category, action, EMPTYSTRING , 0l);
    }

	public static void start(Activity ctx) {
		if (shouldTrack(ctx))
			EasyTracker.getInstance().activityStart(ctx);
	}

	public static void stop(Activity ctx) {
		if (shouldTrack(ctx))
			EasyTracker.getInstance().activityStop(ctx);
	}

	/**
	 * Returns true for any context, so every guarded call reaches the tracker.
	 */
	public static boolean shouldTrack(Context ctx) {
		return true;
	}

}
