/*
 * Checks that a freshly set-up SyncActivity has tabs labelled Kiosko and Acerca and shows both its
 * sync and config buttons. The activity is built directly with Robolectric.setupActivity rather
 * than through a KioskHost helper.
 */
package ar.com.seldato.pelmerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

public class SyncActivityTest extends KioskHost {

	@Test
	public void startShowsTheTabsAndTheTitleBar() throws Exception {
		SyncActivity activity = Robolectric.setupActivity(SyncActivity.class);

		// The labels are read by tag from the tab specs that Robolectric's TabHost shadow
		// recorded.
		ShadowTabHost tabs = shadowOf((android.widget.TabHost) activity.findViewById(R.id.tabhost));
		assertEquals("Kiosko", shadowOf(tabs.getSpecByTag("kiosko")).getIndicatorLabel());
		assertEquals("Acerca", shadowOf(tabs.getSpecByTag("acerca")).getIndicatorLabel());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_sync).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_config).getVisibility());
	}
}
