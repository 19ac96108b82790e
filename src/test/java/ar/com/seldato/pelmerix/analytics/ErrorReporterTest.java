/*
 * Sends one logged and one uncaught error through ErrorReporter and looks for each one's report,
 * by its errortag, among the reports KioskHost's server collected. The logged error must also
 * appear first under the FlurryAgent log tag, as the stub writes it. The uncaught one must reach
 * what KioskHost records as uncaught and be reported with a FORCE_CLOSE prefix.
 */
package ar.com.seldato.pelmerix.analytics;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ar.com.seldato.pelmerix.KioskHost;
import ar.com.seldato.pelmerix.SyncActivity;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ErrorReporterTest extends KioskHost {

	/**
	 * This iterates over a copy, so the list can grow while it loops. It keeps overwriting found,
	 * so the last report with the tag wins, and it returns null when none has one.
	 */
	private static Map<String, String> report(String tag) {
		Map<String, String> found = null;
		for (Map<String, String> report : new ArrayList<Map<String, String>>(server.errorReports)) {
			if (tag.equals(report.get("errortag"))) {
				found = report;
			}
		}
		return found;
	}

	@Test
	public void loggedAndUncaughtErrorsReachTheServerAndTheUncaughtOneGoesOnToThePreviousHandler() throws Exception {
		Robolectric.setupActivity(SyncActivity.class);

		ErrorReporter.logError(RuntimeEnvironment.getApplication(), new IllegalStateException("descarga rota"), "ERR_TEST");
		waitUntil(() -> report("ERR_TEST") != null);
		assertTrue(report("ERR_TEST").get("stacktrace").contains("descarga rota"));
		// get(0) means the error must be the first FlurryAgent line in this test.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("error ERR_TEST"));

		RuntimeException crash = new RuntimeException("cierre forzado");
		// The default handler is called directly on the test thread instead of throwing, so the
		// test carries on to check where the exception went.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// assertSame requires the very object, not just an equal exception, to have been passed
		// on.
		assertSame(crash, uncaught);
		waitUntil(() -> report("ERR_UNCAUGHT") != null);
		assertTrue(report("ERR_UNCAUGHT").get("stacktrace").startsWith("(FORCE_CLOSE) java.lang.RuntimeException: cierre forzado"));
	}
}
