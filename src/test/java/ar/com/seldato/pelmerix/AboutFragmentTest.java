/*
 * Checks that the "acerca" tab hides the sync and config buttons and that its publisher button
 * starts a view intent for the publisher's web page.
 */
package ar.com.seldato.pelmerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;

public class AboutFragmentTest extends KioskHost {

	@Test
	public void theAboutTabHidesTheBarButtonsAndOpensThePublishersPage() throws Exception {
		SyncActivity kiosk = startApp();

		((TabHost) kiosk.findViewById(R.id.tabhost)).setCurrentTabByTag("acerca");
		assertEquals(View.GONE, kiosk.findViewById(R.id.btn_sync).getVisibility());
		assertEquals(View.GONE, kiosk.findViewById(R.id.btn_config).getVisibility());
		click(kiosk.findViewById(R.id.btn_pigmalion));

		// Robolectric records started activities instead of launching them, so the intent is read
		// back from the kiosk's shadow.
		Intent web = shadowOf(kiosk).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.com/", web.getDataString());
	}
}
