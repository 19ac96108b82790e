/*
 * Stand-in for the view of a Flurry ad (Flurry's ad library is not served).
 */
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class o extends RelativeLayout {

	o(Context context) {
		super(context);
	}

	/**
	 * Puts the ad space in its parent.
	 */
	final void a(ViewGroup parent, t adSpace) {
		parent.addView(adSpace);
	}
}
