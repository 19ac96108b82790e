/*
 * Stand-in for Google Analytics' tracker (not served): each hit is written to the log under
 * "GoogleAnalytics", with the package of the context it was sent from.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Tracker {

	private static final String TAG = "GoogleAnalytics";
	private String source = "";

	void setContext(Context context) {
		source = context.getPackageName();
	}

	public void sendView(String screen) {
		Log.i(TAG, source + " view " + screen);
	}

	public void send(String hitType, Map<String, String> params) {
		Log.i(TAG, source + " " + hitType + " " + params);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, source + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void sendTiming(String category, long millis, String name, String label) {
		Log.i(TAG, source + " timing " + category + "/" + name + "/" + label + " " + millis);
	}
}
