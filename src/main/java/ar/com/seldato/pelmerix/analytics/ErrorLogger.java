/*
 * Writes an error to the Android error log with its throwable, and reports the id, message and
 * class to Flurry.
 */
package ar.com.seldato.pelmerix.analytics;

import android.util.Log;

import com.flurry.android.FlurryAgent;

public class ErrorLogger {
	
	private static final String TAG = "ErrorLogger";
	
	public static void logError(String errorId, String message, String stacktrace, String errorClass, Throwable e) {
		Log.e(TAG, errorId + " - " + message + "on " + errorClass + ": " + stacktrace, e);
		FlurryAgent.onError(errorId, message, errorClass);
	}

}
