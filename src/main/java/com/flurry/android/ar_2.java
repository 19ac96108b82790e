package com.flurry.android;

/**
 * Outcome of one fetch: shown inline, and fullscreen launch attempted.
 */
final class ar_2 {
	private boolean a;
	private boolean b;
	
	ar_2(boolean displayed, boolean launched) {
		super();
		this.a = displayed;
		this.b = launched;
	}
	
	final boolean a() {
		return a;
	}
	final boolean b() {
		return b;
	}
}
