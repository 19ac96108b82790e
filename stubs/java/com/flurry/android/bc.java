/*
 * Stand-in for Flurry's logger (Flurry's ad library is not served).
 */
package com.flurry.android;

import android.util.Log;

final class bc {

	static void b(String tag, String message) {
		Log.w(tag, message);
	}
}
