/*
 * Stand-in for Google Analytics v3's EasyTracker (libGoogleAnalyticsServices). That SDK was a jar
 * downloaded from Google, is not in any Maven repository, and would send data to an analytics
 * service; this stand-in does nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Screen tracker that records nothing.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
