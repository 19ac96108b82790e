/*
 * Builds a t over the stub be, whose answer never holds an ad, with a FrameLayout parent. After
 * calling a(1000L), both flags of the result are false, nothing has been added to the parent and
 * no activity has been started. The test lives in com.flurry.android because these classes are
 * package-private.
 */
package com.flurry.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSpaceTest {

	@Test
	public void anAdSpaceAsksForAnAdButNoneIsServedShownOrLaunched() {
		Application context = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(context);
		t adSpace = new t(new be(), context, "kiosko", parent, FlurryAdSize.BANNER_BOTTOM);

		ar_2 result = adSpace.a(1000L);

		assertFalse(result.a());
		assertFalse(result.b());
		assertEquals(0, parent.getChildCount());
		assertNull(shadowOf(context).getNextStartedActivity());
	}
}
