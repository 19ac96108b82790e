/*
 * Runs SyncActivity under Robolectric and waits up to 30 seconds for its latest dialog to close,
 * draining the main looper as it waits. It then prints one text dump of the screen: print walks
 * the decor view's tree, then the two tab labels and any alert that is showing are added. Nothing
 * is asserted, so the run passes unless an exception escapes launch.
 */
package ar.com.seldato.pelmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host here, Robolectric, against the web service at baseURL (start it first,
 * see README): the host's part only. It waits for the first sync and prints what the kiosk shows.
 * Not one of the tests: run it with mvn test -Dtest=KioskLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskLauncher {

	@Test
	public void launch() throws Exception {
		// Android's runtime always has a handler for uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				error.printStackTrace();
			}
		});
		SyncActivity kiosk = Robolectric.setupActivity(SyncActivity.class);
		// This is null when no dialog was shown, and then the wait below is skipped.
		Dialog syncing = ShadowDialog.getLatestDialog();
		// Each pass sleeps 50 ms so background threads can progress, then idle runs the
		// main-looper tasks queued meanwhile. After 30 s the dump goes ahead even if the dialog is
		// still up.
		for (long end = System.currentTimeMillis() + 30000; syncing != null && syncing.isShowing() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more second and one more idle let work queued after the dialog closed run before the
		// screen is read.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder screen = new StringBuilder("\n--- The kiosk shows ---\n");
		print(kiosk.getWindow().getDecorView(), screen);
		TabHost tabs = (TabHost) kiosk.findViewById(R.id.tabhost);
		screen.append("Tabs: ").append(shadowOf(shadowOf(tabs).getSpecByTag("kiosko")).getIndicatorLabel()).append(", ")
				.append(shadowOf(shadowOf(tabs).getSpecByTag("acerca")).getIndicatorLabel()).append('\n');
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			screen.append("Alert: ").append(alert.getTitle()).append(" - ").append(alert.getMessage()).append('\n');
		}
		System.out.println(screen);
	}

	/** The texts of the views shown, one item of the kiosk a line. */
	private static void print(View view, StringBuilder screen) {
		// A hidden or gone view returns before its children are visited, so its whole subtree,
		// texts and all, is left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts are printed, each in brackets and followed by a space: a button
		// reading Leer gives "[Leer] ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), screen);
			}
		}
		// The break is appended after the children, so all the texts inside one ItemView share a
		// line. The config button also closes a line.
		if (view instanceof ItemView || view.getId() == R.id.btn_config) {
			screen.append('\n');
		}
	}
}
