/*
 * Base for all the tests: starts the test server when none runs and, before each test, resets
 * process state through restartProcess. The helpers drive the UI under Robolectric: taps followed
 * by idling the main looper, polling with waitUntil while background threads answer, and reading
 * back intents that Robolectric records instead of starting them.
 */
package ar.com.seldato.pelmerix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import server.KioskServer;

import ar.com.seldato.pelmerix.analytics.ErrorReporter;
import ar.com.seldato.pelmerix.analytics.GoogleAnalyticsEngine;
import ar.com.seldato.pelmerix.data.CacheManager;
import ar.com.seldato.pelmerix.data.PDFCacheManager;
import ar.com.seldato.pelmerix.data.StorageManager;
import ar.com.seldato.pelmerix.data.SyncManager;
import ar.com.seldato.pelmerix.model.AvailableProduct;
import ar.com.seldato.pelmerix.util.ImageCache;

import com.artifex.mupdf.MuPDFActivity;

import com.facebook.Session;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

import net.robotmedia.billing.BillingController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of the tests: the web service stand-in on the baseURL address, and a device where
 * the app's process starts anew (its singletons gone, its files and preferences kept).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class KioskHost {

	/**
	 * Shared by every test class; FailingServer stops it and sets it to null while it runs, then
	 * starts it again.
	 */
	protected static KioskServer server;

	/** What Android's runtime does with an uncaught exception: here, it keeps it. */
	protected static Throwable uncaught;

	@Before
	public void startHost() throws Exception {
		// Started only once; later tests reuse the running server.
		if (server == null) {
			server = KioskServer.start(8642, new File("stubs/server/catalogue.txt"));
		}
		restartProcess();
	}

	/**
	 * A new process: no singleton or dialog survives, and the runtime's own uncaught handler is the
	 * default.
	 */
	protected static void restartProcess() throws Exception {
		// Each listed class's static state is cleared in place by reflection, so singletons are
		// dropped while files and preferences stay.
		Class<?>[] withState = {SyncManager.class, PPSession.class, CacheManager.class, PDFCacheManager.class,
				StorageManager.class, ErrorReporter.class, GoogleAnalyticsEngine.class, ImageCache.class,
				BillingController.class, Session.class};
		for (Class<?> type : withState) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Instance fields and static final primitives are left alone.
				if (!Modifier.isStatic(modifiers) || field.getType().isPrimitive() && Modifier.isFinal(modifiers)) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(null);
				// Collections and maps are emptied rather than replaced, which also works when the
				// field is final.
				if (value instanceof Collection) {
					((Collection<?>) value).clear();
				} else if (value instanceof Map) {
					((Map<?, ?>) value).clear();
				} else if (field.getType() == boolean.class) {
					field.setBoolean(null, false);
				} else if (!Modifier.isFinal(modifiers)) {
					field.set(null, null);
				}
			}
		}
		// Without these resets, alertMessage and the dialog lookups would still see dialogs from
		// the previous process.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		uncaught = null;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				uncaught = error;
			}
		});
	}

	/**
	 * The app as a user starts it, once its kiosk shows items (after the first sync, when one runs).
	 */
	protected static SyncActivity startApp() throws Exception {
		final SyncActivity activity = Robolectric.setupActivity(SyncActivity.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GridView grid = (GridView) activity.findViewById(R.id.itemsList);
				// Holds once every adapter item has a laid-out child and there is at least one, so
				// an empty catalogue never satisfies it.
				return grid.getChildCount() == grid.getAdapter().getCount() && grid.getChildCount() > 0;
			}
		});
		return activity;
	}

	/** The kiosk's view of an item. */
	protected static ItemView itemView(Activity activity, String productID) {
		GridView grid = (GridView) activity.findViewById(R.id.itemsList);
		// Only laid-out children are searched; an item the grid has not drawn is reported as
		// missing.
		for (int i = 0; i < grid.getChildCount(); i++) {
			ItemView view = (ItemView) grid.getChildAt(i);
			if (view.getItem().getProductID().equals(productID)) {
				return view;
			}
		}
		throw new AssertionError("No item " + productID);
	}

	/** A tap, and what the app does on the main looper after it. */
	protected static void click(View view) {
		view.performClick();
		// Idling runs what the click posted to the main looper, so a dialog or activity start it
		// triggers is visible to the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String buttonText(ItemView view, int id) {
		Button button = (Button) view.findViewById(id);
		// Null for a button that is GONE or INVISIBLE, which lets tests assert that it is hidden.
		return button.getVisibility() == View.VISIBLE ? button.getText().toString() : null;
	}

	/** The next activity the app starts; Robolectric leaves starting it to the test. */
	protected static Intent nextStartedActivity(final Activity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in place; the get below then consumes it so it is not
				// seen again.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * "Leer" on the free PDF issue, then its reader as Android would start it, until it has every
	 * page; then the reader is closed.
	 */
	protected static void readFreePdfIssue(Activity kiosk) throws Exception {
		// No looper idle here; the waitUntil inside nextStartedActivity runs the looper.
		itemView(kiosk, "ed_pdf_gratis").findViewById(R.id.btnIssueBuy).performClick();
		ActivityController<MuPDFActivity> reader = Robolectric.buildActivity(MuPDFActivity.class, nextStartedActivity(kiosk)).setup();
		// Taken after the reader starts, from the SyncManager of the current process.
		final AvailableProduct issue = SyncManager.getInstance().getAvailableProduct("ed_pdf_gratis");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return issue.getDownloadStatus() == 2;
			}
		});
		reader.get().finish();
		// Runs the reader's lifecycle to the end as if the user had closed it.
		reader.pause().stop().destroy();
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app is made to see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The message of the alert shown last. */
	protected static String alertMessage() {
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// No alert yet gives a null shadow, and then null.
		return alert == null ? null : alert.getMessage().toString();
	}

	/**
	 * Runs the main looper until the condition holds: the app's requests and downloads answer on
	 * other threads.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// A 20-second deadline; fail ends the test with "Timed out waiting".
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after each idle so it sees what the looper just ran; an
			// exception it throws ends the wait.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting");
			}
			// A short sleep lets the background threads progress between polls.
			Thread.sleep(20);
		}
	}
}
