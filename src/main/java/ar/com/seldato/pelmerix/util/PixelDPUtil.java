/*
 * Converts pixels to dp by dividing by the screen density relative to 160 dpi.
 */
package ar.com.seldato.pelmerix.util;

import android.content.Context;

public class PixelDPUtil {

	/**
	 * 320 px on a 320 dpi screen give 160 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
}
