/*
 * Stand-in for Google Analytics' EasyTracker, which is not served. Google Analytics is an outside
 * analytics service: nothing is sent anywhere, its tracker writes each hit to the log.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static EasyTracker instance;
	private static Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/**
	 * The context hits are sent from.
	 */
	public void setContext(Context context) {
		tracker.setContext(context);
	}
}
