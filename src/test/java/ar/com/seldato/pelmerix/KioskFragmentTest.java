/*
 * Checks the kiosk catalogue screen: the first sync filling the grid, the landscape gallery,
 * offline starts with and without a stored catalogue, sync failures from FailingServer, the tablet
 * cover popup, and the rating popup after the third read. Every test starts from the fresh process
 * state KioskHost sets up, so a catalogue or a read count carries over only through files and
 * preferences.
 */
package ar.com.seldato.pelmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ar.com.seldato.pelmerix.data.SyncManager;

import com.ecogallery.CustomEcoGallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class KioskFragmentTest extends KioskHost {

	private static String text(ItemView view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void firstOpenSyncsTheCatalogueIntoTheGridAndTheSyncButtonSyncsAgain() throws Exception {
		SyncActivity kiosk = startApp();

		GridView grid = (GridView) kiosk.findViewById(R.id.itemsList);
		assertEquals(4, grid.getChildCount());
		ItemView subscription = (ItemView) grid.getChildAt(0);
		assertEquals("Suscripción", text(subscription, R.id.txtIssueType));
		ItemView paid = itemView(kiosk, "ed_pdf_paga");
		assertEquals("Revista", text(paid, R.id.txtIssueType));
		assertEquals("Edición de diciembre", text(paid, R.id.txtIssueDescription));
		assertEquals("U$S 4.99", text(paid, R.id.txtIssuePrice));
		assertEquals("Comprar", buttonText(paid, R.id.btnIssueBuy));
		assertEquals("Leer", buttonText(itemView(kiosk, "ed_pdf_gratis"), R.id.btnIssueBuy));
		// The cover image is set as the view's background, so a bitmap there shows it was loaded.
		assertTrue(paid.findViewById(R.id.imgCover).getBackground() instanceof BitmapDrawable);

		kiosk.findViewById(R.id.btn_sync).performClick();
		// The sync dialog is captured right after the tap, while still showing, so its dismissal
		// can be awaited.
		final Dialog syncing = ShadowDialog.getLatestDialog();
		assertTrue(syncing.isShowing());
		waitUntil(() -> !syncing.isShowing());
		assertTrue(SyncManager.getInstance().isSyncComplete());
		assertEquals(4, grid.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheCatalogueInTheGallery() throws Exception {
		// Built without startApp, which waits on the grid; here the gallery's adapter is polled
		// for all four items.
		final SyncActivity kiosk = Robolectric.setupActivity(SyncActivity.class);
		waitUntil(() -> ((CustomEcoGallery) kiosk.findViewById(R.id.gallery)).getAdapter().getCount() == 4);
	}

	@Test
	public void offlineFirstOpenShowsTheConnectionAlertAndDoesNotSync() throws Exception {
		setOnline(false);
		// Built without startApp, whose wait needs at least one laid-out item and would time out
		// on an empty catalogue.
		SyncActivity kiosk = Robolectric.setupActivity(SyncActivity.class);

		assertEquals("Verifique su conexión a internet.", alertMessage());
		assertEquals(0, ((GridView) kiosk.findViewById(R.id.itemsList)).getAdapter().getCount());
		assertFalse(SyncManager.getInstance().isSyncComplete());
	}

	@Test
	public void offlineStartShowsTheCatalogueOfTheLastSync() throws Exception {
		startApp();
		// The first start leaves the synced catalogue in storage; only that, not the singletons,
		// survives the restart.
		restartProcess();
		setOnline(false);

		SyncActivity kiosk = Robolectric.setupActivity(SyncActivity.class);

		assertEquals(4, ((GridView) kiosk.findViewById(R.id.itemsList)).getAdapter().getCount());
		assertEquals("Edición ilustrada", text(itemView(kiosk, "ed_imagen_gratis"), R.id.txtIssueDescription));
		// No alert at all: with a stored catalogue, starting offline is not treated as an error.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aServerErrorEndsTheSyncWithAnAlert() throws Exception {
		// With no kept requests every call to the service fails with 500, so the first sync
		// fetches nothing.
		try (FailingServer failing = new FailingServer()) {
			Robolectric.setupActivity(SyncActivity.class);
			waitUntil(() -> "Corrobore su conexión a internet".equals(alertMessage()));
		}
	}

	@Test
	public void failedSubscriptionsEndTheSyncWithAnAlertAndAreReported() throws Exception {
		// Only the products list is kept, so the subscriptions request fails.
		try (FailingServer failing = new FailingServer("service_name=available_products")) {
			Robolectric.setupActivity(SyncActivity.class);
			// The error report that follows fails too, and is only logged.
			waitUntil(() -> "Corrobore su conexión a internet".equals(alertMessage()));
		}
	}

	@Test
	public void aListCutShortEndsTheSyncAndTheKioskKeepsItsCatalogue() throws Exception {
		startApp();
		restartProcess();
		SyncActivity kiosk = Robolectric.setupActivity(SyncActivity.class);
		// Both lists are kept so each round breaks one more: first the subscriptions list is cut,
		// then the products list too, since cuts stay in place.
		try (FailingServer failing = new FailingServer("service_name=available_products", "service_name=available_suscriptions")) {
			for (String list : new String[] {"service_name=available_suscriptions", "service_name=available_products"}) {
				failing.cutShort(list);
				kiosk.findViewById(R.id.btn_sync).performClick();
				final Dialog syncing = ShadowDialog.getLatestDialog();
				waitUntil(() -> !syncing.isShowing());
			}
		}
		// Neither cut sync replaced the catalogue: four items remain, one still opens, and after
		// an offline restart the stored catalogue still holds four.
		assertEquals(4, ((GridView) kiosk.findViewById(R.id.itemsList)).getAdapter().getCount());
		click(itemView(kiosk, "ed_imagen_gratis").findViewById(R.id.btnIssueBuy));
		nextStartedActivity(kiosk);
		restartProcess();
		setOnline(false);
		assertEquals(4, ((GridView) Robolectric.setupActivity(SyncActivity.class).findViewById(R.id.itemsList)).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void aTapOnASmallCoverOpensTheBigCoverOnATablet() throws Exception {
		SyncActivity kiosk = startApp();

		// On a sw600dp screen the cover tap opens a popup holding a larger ItemView of the same
		// issue; tapping that view closes it.
		itemView(kiosk, "ed_pdf_paga").findViewById(R.id.imgCover).performClick();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ItemView big = (ItemView) popup.getContentView();
		assertEquals("Edición de diciembre", text(big, R.id.txtIssueDescription));
		big.performClick();
		assertFalse(popup.isShowing());
	}

	/** The rating popup, when it shows. */
	private static AlertDialog ratingPopup() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing alert with the rating title counts, so a dismissed or different dialog
		// gives null.
		return latest != null && latest.isShowing() && "Calificanos!".equals(shadowOf(latest).getTitle()) ? latest : null;
	}

	/** The kiosk that shows the rating popup. */
	private static SyncActivity kioskAfterThreeReads() throws Exception {
		SyncActivity kiosk = startApp();
		// Each read is followed by a new kiosk activity, where the popup must be absent after
		// reads 1 and 2 and present after read 3.
		for (int read = 1; read <= 3; read++) {
			readFreePdfIssue(kiosk);
			kiosk = Robolectric.setupActivity(SyncActivity.class);
			assertEquals(read == 3, ratingPopup() != null);
		}
		return kiosk;
	}

	@Test
	public void theRatingPopupComesBackAfterNotNowAndNeverAfterNever() throws Exception {
		kioskAfterThreeReads();
		AlertDialog popup = ratingPopup();

		click(popup.getButton(AlertDialog.BUTTON_NEUTRAL)); // "Ahora no."
		Robolectric.setupActivity(SyncActivity.class);
		AlertDialog again = ratingPopup();
		// A different dialog object shows the popup was raised again on this start, not left over.
		assertNotSame(popup, again);

		click(again.getButton(AlertDialog.BUTTON_NEGATIVE)); // "No, nunca."
		Robolectric.setupActivity(SyncActivity.class);
		// After the negative button no later start shows it.
		assertNull(ratingPopup());
	}

	@Test
	public void rateOpensTheStoreAndEndsTheRatingPopup() throws Exception {
		SyncActivity kiosk = kioskAfterThreeReads();

		click(ratingPopup().getButton(AlertDialog.BUTTON_POSITIVE)); // "Calificar"

		Intent store = shadowOf(kiosk).getNextStartedActivity();
		// The positive button opens the store page for the app's package and stops the popup on
		// later starts.
		assertEquals("market://details?id=com.pelmerix.forbes", store.getDataString());
		Robolectric.setupActivity(SyncActivity.class);
		assertNull(ratingPopup());
	}
}
