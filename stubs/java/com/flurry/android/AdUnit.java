/*
 * Stand-in for an ad unit of Flurry's ad service (not served): its frames, none when no ad is
 * served.
 */
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;

final class AdUnit {

	private List<AdFrame> frames = new ArrayList<AdFrame>();

	final List<AdFrame> c() {
		return frames;
	}
}
