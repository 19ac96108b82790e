/*
 * Stand-in for a frame of a Flurry ad unit (Flurry's ad library is not served).
 */
package com.flurry.android;

final class AdFrame {

	private String display = "";

	/**
	 * What the frame displays.
	 */
	final String f() {
		return display;
	}
}
