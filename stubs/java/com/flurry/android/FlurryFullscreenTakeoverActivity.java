/*
 * Stand-in for Flurry's fullscreen ad activity (Flurry's ad library is not served). No ad is
 * served, so nothing starts it.
 */
package com.flurry.android;

import android.app.Activity;

/**
 * Empty, so if started it would show nothing, unlike Flurry's, which shows the fullscreen ad.
 */
public final class FlurryFullscreenTakeoverActivity extends Activity {
}
