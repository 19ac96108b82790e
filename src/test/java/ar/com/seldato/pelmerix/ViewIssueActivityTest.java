/*
 * Drives the issue viewer through KioskHost's helpers: it clicks an item's button in the kiosk,
 * builds ViewIssueActivity from the intent the kiosk started, and waits for download status 2. The
 * tests then check the unpacked pages, the thumbnail strip in portrait and landscape, and that the
 * page survives a recreation and a reopening. One test checks that a page whose archive came cut
 * short is fetched again, and one checks how the pager and the page's pinch zoom share touches.
 * The gestures are made of synthetic MotionEvents built by touch and dispatched straight to the
 * views.
 */
package ar.com.seldato.pelmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.com.seldato.pelmerix.data.SyncManager;
import ar.com.seldato.pelmerix.images.LayeredTouchImageView;
import ar.com.seldato.pelmerix.images.TiledLayerDrawable;
import ar.com.seldato.pelmerix.ui.MagazinePager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ViewIssueActivityTest extends KioskHost {

	/** "Leer" on the free image issue; the viewer Android starts for it, once it has every page. */
	private static ActivityController<ViewIssueActivity> openImageIssue(SyncActivity kiosk) throws Exception {
		click(itemView(kiosk, "ed_imagen_gratis").findViewById(R.id.btnIssueBuy));
		// The viewer is set up from the very intent the click started, before the download has
		// finished. It must therefore already be showing while pages are still arriving.
		ActivityController<ViewIssueActivity> viewer = Robolectric.buildActivity(ViewIssueActivity.class, nextStartedActivity(kiosk)).setup();
		waitUntil(() -> SyncManager.getInstance().getAvailableProduct("ed_imagen_gratis").getDownloadStatus() == 2);
		return viewer;
	}

	/** A touch event with one pointer per pair of coordinates. */
	private static MotionEvent touch(int action, float... xy) {
		// One pointer is made for each coordinate pair, and a trailing odd value is dropped by the
		// integer division. For example, (100, 200, 150, 250) gives two pointers, at (100,200) and
		// (150,250).
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pointers.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			// Each id equals its index, so the second finger keeps id 1 from its pointer-down
			// through every move.
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		// Moving the clock on 10 ms before stamping keeps consecutive events at least 10 ms apart,
		// so velocities and spans change over time.
		SystemClock.sleep(10);
		long time = SystemClock.uptimeMillis();
		// Down time and event time are both "now" for every event, not the gesture's start. Meta
		// state, button state, device, edge flags, source and flags are all 0, and both precisions
		// are 1.
		return MotionEvent.obtain(time, time, action, pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void pinchOut(View view) {
		// This shifts pointer index 1 into the action bits, so ACTION_POINTER_DOWN | second
		// reports that the second pointer went down.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 150, 250));
		// Each step moves the first finger 5 px up-left and the second 15 px down-right, so the
		// gap grows by 20 px on each axis. It goes from (50,50), about 71 px, to (250,250), about
		// 354 px, which is a five-fold spread.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - 5 * step, 200 - 5 * step, 150 + 15 * step, 250 + 15 * step));
		}
		// The lift positions repeat the last move, so lifting adds no extra motion.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 50, 150, 300, 400));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 150));
	}

	private static void swipeLeft(View view) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 200));
		// A single finger travels 20 px left per step, 200 px in all, from x 250 to x 50.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250 - 20 * step, 200));
		}
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 200));
	}

	@Test
	public void anImageIssueIsDownloadedShownAndReopensAtTheLastPage() throws Exception {
		SyncActivity kiosk = startApp();
		ActivityController<ViewIssueActivity> viewer = openImageIssue(kiosk);
		Intent opened = viewer.get().getIntent();
		assertEquals("ed_imagen_gratis", opened.getStringExtra(ViewIssueActivity.EXTRA_ITEMID));

		MagazinePager pager = (MagazinePager) viewer.get().findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		LayeredTouchImageView page = (LayeredTouchImageView) pager.getChildAt(0);
		assertEquals(4, ((TiledLayerDrawable) page.getDrawable()).getNumberOfLayers());
		// Page 003's files are unpacked under the app's files folder, inside the issue's own
		// folder.
		assertTrue(new File(kiosk.getFilesDir(), "issues/ed_imagen_gratis/003/1000_7_7.jpg").exists());
		// new File("003") is relative, so this checks the working directory of the test run.
		assertFalse(new File("003").exists()); // nothing is unpacked outside the issue's folder
		// The second spread of the strip labels its right thumbnail as page 3. Pages count from 1
		// and pager items from 0, so clicking it must select item 2.
		View spread = ((ViewGroup) viewer.get().findViewById(R.id.thumbScroller)).getChildAt(1);
		assertEquals("3", ((TextView) spread.findViewById(R.id.txtPageRight)).getText().toString());

		click(spread.findViewById(R.id.imgThumbRight));
		assertEquals(2, pager.getCurrentItem());
		// A full teardown, not just a recreation, comes before the reopening with the same intent.
		// This shows the position outlives the activity itself.
		viewer.pause().stop().destroy();
		ViewIssueActivity reopened = Robolectric.buildActivity(ViewIssueActivity.class, opened).setup().get();
		assertEquals(2, ((MagazinePager) reopened.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void inLandscapeTheBackCoverSpreadIsReachedAndKeptAcrossARecreationAndAReopening() throws Exception {
		ActivityController<ViewIssueActivity> viewer = openImageIssue(startApp());
		// Adding the landscape qualifier and recreating rebuilds the viewer with spreads. The
		// strip's third child then has the back cover, Contratapa, on its left.
		RuntimeEnvironment.setQualifiers("+land");
		viewer.recreate();
		ViewGroup strip = (ViewGroup) viewer.get().findViewById(R.id.thumbScroller);
		assertEquals("Contratapa", ((TextView) strip.getChildAt(2).findViewById(R.id.txtPageLeft)).getText().toString());

		click(strip.getChildAt(2).findViewById(R.id.imgThumbLeft));
		// In landscape, the back cover's thumbnail also maps to pager item 2, and the item is
		// checked again after a recreation and after a reopening.
		assertEquals(2, ((MagazinePager) viewer.get().findViewById(R.id.viewPager)).getCurrentItem());
		viewer.recreate();
		assertEquals(2, ((MagazinePager) viewer.get().findViewById(R.id.viewPager)).getCurrentItem());
		Intent opened = viewer.get().getIntent();
		viewer.pause().stop().destroy();
		ViewIssueActivity reopened = Robolectric.buildActivity(ViewIssueActivity.class, opened).setup().get();
		assertEquals(2, ((MagazinePager) reopened.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void aPageWhoseArchiveIsCutShortIsReportedAndFetchedOnTheNextOpening() throws Exception {
		SyncActivity kiosk = startApp();
		// Appending 1.zip to 4.zip to this prefix gives the four page archives, 001.zip to
		// 004.zip.
		String pages = "/issues/ed_imagen_gratis/00";
		Intent opened;
		// FailingServer is closed on leaving the block, so the second opening below runs without
		// it. Only 003.zip is set to be cut short.
		try (FailingServer failing = new FailingServer("service_name=download_information&product_id=ed_imagen_gratis",
				pages + "1.zip", pages + "2.zip", pages + "3.zip", pages + "4.zip").cutShort(pages + "3.zip")) {
			click(itemView(kiosk, "ed_imagen_gratis").findViewById(R.id.btnIssueBuy));
			opened = nextStartedActivity(kiosk);
			ActivityController<ViewIssueActivity> viewer = Robolectric.buildActivity(ViewIssueActivity.class, opened).setup();
			// The wait ends only on this exact Spanish alert message.
			waitUntil(() -> "Lo sentimos, algunas páginas han fallado al descargar. Verifique su conexión.".equals(alertMessage()));
			viewer.pause().stop().destroy();
		}
		// The reopening uses the same intent. Status 2 and page 003's thumbnail on disk show that
		// the page missing from the first opening was fetched this time.
		Robolectric.buildActivity(ViewIssueActivity.class, opened).setup();
		waitUntil(() -> SyncManager.getInstance().getAvailableProduct("ed_imagen_gratis").getDownloadStatus() == 2);
		assertTrue(new File(kiosk.getFilesDir(), "issues/ed_imagen_gratis/003/thumb.jpg").exists());
	}

	@Test
	public void aPinchZoomsThePageAndThePagerPagesOnlyOnceItIsBackToFit() throws Exception {
		MagazinePager pager = (MagazinePager) openImageIssue(startApp()).get().findViewById(R.id.viewPager);
		// The pager's last child is taken, and its left edge at 0 confirms it sits at the first
		// page's place, the one on screen.
		LayeredTouchImageView shown = (LayeredTouchImageView) pager.getChildAt(pager.getChildCount() - 1);
		assertEquals(0, shown.getLeft());

		pinchOut(shown);
		assertTrue(shown.getScale() > 1);
		// While the page is zoomed, the same swipe must not turn the page; item 0 stays current.
		swipeLeft(pager);
		assertEquals(0, pager.getCurrentItem());

		// Once the scale is back to fit, the identical swipe moves the pager to item 1.
		shown.resetScale();
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
	}
}
