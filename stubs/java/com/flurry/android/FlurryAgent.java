/*
 * Stand-in for Flurry's analytics agent, which is not served. Flurry is an outside analytics
 * service: nothing is sent anywhere, each call is only written to the log under "FlurryAgent".
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void logEvent(String eventName) {
		Log.i(TAG, "event " + eventName);
	}

	public static void logEvent(String eventName, Map<String, String> params) {
		Log.i(TAG, "event " + eventName + " " + params);
	}

	public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
		Log.i(TAG, (timed ? "timed event " : "event ") + eventName + " " + params);
	}

	public static void endTimedEvent(String eventName) {
		Log.i(TAG, "end of timed event " + eventName);
	}

	public static void onEvent(String eventName, Map<String, String> params) {
		logEvent(eventName, params);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.i(TAG, "error " + errorId + " in " + errorClass + ": " + message);
	}
}
