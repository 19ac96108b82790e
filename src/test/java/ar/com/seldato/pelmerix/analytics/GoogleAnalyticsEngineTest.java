/*
 * Starts the app, reads the free PDF issue and switches to the acerca tab. It then checks the hits
 * logged under the GoogleAnalytics tag: two screen views, two events and one reading-time timing.
 */
package ar.com.seldato.pelmerix.analytics;

import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import ar.com.seldato.pelmerix.KioskHost;
import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.SyncActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GoogleAnalyticsEngineTest extends KioskHost {

	private static List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			// Stripping "com.pelmerix.forbes " lets the hits be compared without that text
			// wherever it occurs in a message.
			hits.add(item.msg.replace("com.pelmerix.forbes ", ""));
		}
		return hits;
	}

	@Test
	public void screenViewsAndIssueEventsReachTheAnalyticsService() throws Exception {
		SyncActivity kiosk = startApp();
		readFreePdfIssue(kiosk);
		((TabHost) kiosk.findViewById(R.id.tabhost)).setCurrentTabByTag("acerca");

		List<String> hits = hits();
		assertTrue(hits.contains("view Kiosk Small Thumbs Screen"));
		assertTrue(hits.contains("event event/Free Download/ed_pdf_gratis/0"));
		// The timing's value varies from run to run, so the whole list is matched against a
		// regular expression that takes any number of digits. The list itself is the failure
		// message.
		assertTrue(hits.toString(), hits.toString().matches(".*timing Issue Read Time/ed_pdf_gratis/null \\d+.*"));
		assertTrue(hits.contains("view About Screen"));
		assertTrue(hits.contains("event appview/About View/null/0"));
	}
}
