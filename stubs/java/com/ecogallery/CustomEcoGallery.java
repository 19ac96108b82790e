/*
 * Stand-in for the EcoGallery library's gallery (not served): Android's Gallery does the work.
 */
package com.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class CustomEcoGallery extends Gallery {

	public CustomEcoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
