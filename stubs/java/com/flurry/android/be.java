/*
 * Stand-in for Flurry's ad manager, which the ad space (t) asks for an ad. Flurry's ad service is
 * not served and is not rebuilt: no ad is ever served.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

final class be {

	/**
	 * Asks for an ad of the given space and size (in dp); the answer holds none.
	 */
	final q a(Context context, String adSpaceName, int width, int height, boolean refresh, FlurryAdSize size, long timeout) {
		Log.i("FlurryAgent", "ad requested for " + adSpaceName + " (" + width + "x" + height + ", " + size + "): none served");
		return new q(new AdUnit(), null, false, false);
	}
}
