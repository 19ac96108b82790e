/*
 * Holds two flags fixed at construction, read back through a() for the first and b() for the
 * second.
 */
package com.flurry.android;

final class ar_2 {
	private boolean displayed;
	private boolean launched;
	
	ar_2(boolean displayed, boolean launched) {
		super();
		this.displayed = displayed;
		this.launched = launched;
	}
	
	final boolean a() {
		return displayed;
	}
	final boolean b() {
		return launched;
	}
}
