/*
 * Stand-in for the answer of Flurry's ad manager (Flurry's ad library is not served).
 */
package com.flurry.android;

final class q {

	private AdUnit unit;
	private o view;
	private boolean launch;
	private boolean show;

	q(AdUnit unit, o view, boolean launch, boolean show) {
		this.unit = unit;
		this.view = view;
		this.launch = launch;
		this.show = show;
	}

	/**
	 * The ad unit answered.
	 */
	final AdUnit a() {
		return unit;
	}

	/**
	 * The view to show inline, or null.
	 */
	final o b() {
		return view;
	}

	/**
	 * Whether the fullscreen takeover is to be launched.
	 */
	final boolean c() {
		return launch;
	}

	/**
	 * Whether the view is to be shown inline.
	 */
	final boolean d() {
		return show;
	}
}
