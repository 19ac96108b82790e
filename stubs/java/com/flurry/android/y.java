/*
 * Stand-in for Flurry's Android helpers (Flurry's ad library is not served).
 */
package com.flurry.android;

import android.content.Context;
import android.content.Intent;

final class y {

	/**
	 * Pixels to dp.
	 */
	static int a(Context context, int pixels) {
		return Math.round(pixels / context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Whether an activity answers the intent.
	 */
	static boolean a(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
