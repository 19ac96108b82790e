/*
 * Stand-in for Flurry's ad sizes (Flurry's ad library is not served).
 */
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_TOP,
	BANNER_BOTTOM,
	FULLSCREEN
}
