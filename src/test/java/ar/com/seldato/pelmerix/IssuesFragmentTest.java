/*
 * Exercises the issue buttons of the kiosk: buying a paid issue, downloading and reading a free
 * PDF issue, archiving it, errors on a failed or cut-short download, a refused purchase check, and
 * offline taps. Download progress is read from the SyncManager singleton and, after a restart,
 * from the "Issues" preferences. FailingServer makes single service answers or page files fail for
 * one test and restores the full server when its block ends.
 */
package ar.com.seldato.pelmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.seldato.pelmerix.data.SyncManager;
import ar.com.seldato.pelmerix.model.AvailableProduct;

import com.artifex.mupdf.MuPDFActivity;

import java.io.File;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class IssuesFragmentTest extends KioskHost {

	/**
	 * Looks the product up in the current SyncManager instance, so after restartProcess it
	 * reflects what the new process loaded.
	 */
	private static AvailableProduct issue(String id) {
		return SyncManager.getInstance().getAvailableProduct(id);
	}

	private static int storedStatus(Context context, String id) {
		// A missing key reads as 0, so a removed entry and a stored 0 both pass the archive check.
		return context.getSharedPreferences("Issues", Context.MODE_PRIVATE).getInt(id, 0);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void buyingAsksBillingWhichLeavesTheIssueUnpaidAndOfflineShowsTheConnectionAlert() throws Exception {
		SyncActivity kiosk = startApp();

		click(itemView(kiosk, "ed_pdf_paga").findViewById(R.id.btnIssueBuy));

		// The tap goes to billing only: nothing is marked bought, queued or opened.
		assertFalse(issue("ed_pdf_paga").isPurchased());
		assertTrue(SyncManager.getInstance().pendingPurchases.isEmpty());
		assertEquals("Comprar", buttonText(itemView(kiosk, "ed_pdf_paga"), R.id.btnIssueBuy));
		assertNull(shadowOf(kiosk).getNextStartedActivity());

		setOnline(false);
		click(itemView(kiosk, "ed_pdf_paga").findViewById(R.id.btnIssueBuy));
		assertEquals("Verifique su conexión a internet.", alertMessage());
	}

	@Test
	public void aFreePdfIssueIsDownloadedReadAndOpensAgainOfflineAfterARestart() throws Exception {
		SyncActivity kiosk = startApp();

		click(itemView(kiosk, "ed_pdf_gratis").findViewById(R.id.btnIssueBuy));
		// The reader intent is awaited because the download runs off the main thread; the first
		// page file must already exist once it arrives.
		Intent opened = nextStartedActivity(kiosk);
		assertEquals(MuPDFActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(new File(kiosk.getFilesDir(), "issues/ed_pdf_gratis/0001.pdf").exists());
		MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, opened).setup().get();
		// The last page file is only checked after the issue reaches download status 2.
		waitUntil(() -> issue("ed_pdf_gratis").getDownloadStatus() == 2);

		assertEquals("1 / 4", text(reader, R.id.pageNumber));
		ListView thumbs = (ListView) reader.findViewById(R.id.thumbScroller);
		assertEquals(3, thumbs.getAdapter().getCount());
		// The right thumbnail in the second row jumps to page 3 of 4.
		click(thumbs.getChildAt(1).findViewById(R.id.imgThumbRight));
		assertEquals("3 / 4", text(reader, R.id.pageNumber));
		assertTrue(new File(kiosk.getFilesDir(), "issues/ed_pdf_gratis/0004.pdf").exists());

		restartProcess();
		setOnline(false);
		// Offline and in a new process, the stored catalogue and download status alone must show
		// the item and reopen the reader.
		kiosk = Robolectric.setupActivity(SyncActivity.class);
		assertEquals(2, issue("ed_pdf_gratis").getDownloadStatus());
		assertEquals("Archivar", buttonText(itemView(kiosk, "ed_pdf_gratis"), R.id.btnArchivar));
		click(itemView(kiosk, "ed_pdf_gratis").findViewById(R.id.btnIssueBuy));
		assertEquals(MuPDFActivity.class.getName(), shadowOf(kiosk).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPaidIssueStaysClosedWithTheServersRefusal() throws Exception {
		Transaction purchase = new Transaction();
		purchase.productId = "ed_pdf_paga";
		purchase.purchaseTime = System.currentTimeMillis();
		purchase.signature = "signature";
		purchase.signedData = "data";
		// The purchase is recorded with billing before the app starts, so the item already shows
		// as bought when the kiosk loads.
		BillingController.recordPurchase(purchase);
		SyncActivity kiosk = startApp();
		assertEquals("Leer", buttonText(itemView(kiosk, "ed_pdf_paga"), R.id.btnIssueBuy));

		click(itemView(kiosk, "ed_pdf_paga").findViewById(R.id.btnIssueBuy));

		// The purchase check goes to the server, which refuses it, so nothing opens and no issue
		// folder is created.
		waitUntil(() -> "No se pudo verificar la compra de esta edición.".equals(alertMessage()));
		assertNull(shadowOf(kiosk).getNextStartedActivity());
		assertFalse(new File(kiosk.getFilesDir(), "issues/ed_pdf_paga").exists());
	}

	@Test
	public void archivingADownloadedIssueDeletesItsFilesAfterConfirming() throws Exception {
		SyncActivity kiosk = startApp();
		readFreePdfIssue(kiosk);
		// A new kiosk activity draws the item with its downloaded state, which brings up the
		// archive button.
		kiosk = Robolectric.setupActivity(SyncActivity.class);
		ItemView item = itemView(kiosk, "ed_pdf_gratis");

		click(item.findViewById(R.id.btnArchivar));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)); // "Archivar"

		assertFalse(new File(kiosk.getFilesDir(), "issues/ed_pdf_gratis").exists());
		assertEquals(0, storedStatus(kiosk, "ed_pdf_gratis"));
		assertEquals("Leer", buttonText(item, R.id.btnIssueBuy));
		// Null means the archive button is no longer visible.
		assertNull(buttonText(item, R.id.btnArchivar));
	}

	@Test
	public void aFailedPageDownloadShowsAnErrorAndOpensNothing() throws Exception {
		SyncActivity kiosk = startApp();
		// Only the download information is kept, so every page request fails with 500.
		try (FailingServer failing = new FailingServer("service_name=download_information&product_id=ed_pdf_gratis")) {
			click(itemView(kiosk, "ed_pdf_gratis").findViewById(R.id.btnIssueBuy));

			waitUntil(() -> alertMessage() != null && alertMessage().startsWith("La revista no pudo ser descargada."));
		}
		assertNull(shadowOf(kiosk).getNextStartedActivity());
		assertEquals(0, storedStatus(kiosk, "ed_pdf_gratis"));
	}

	@Test
	public void aVerifiedPurchaseOfAProductNoLongerListedOpensNothing() throws Exception {
		SyncActivity kiosk = startApp();
		IssuesFragment kioskTab = (IssuesFragment) kiosk.getSupportFragmentManager().findFragmentByTag("kiosko");

		// Called directly with an id the catalogue lacks; the test passes only if this neither
		// throws nor starts an activity.
		kioskTab.onPurchaseVerified("ed_retirada");

		assertNull(shadowOf(kiosk).getNextStartedActivity());
	}

	@Test
	public void aPageArchiveCutShortShowsAnErrorAndTheNextTapDownloadsItAgain() throws Exception {
		SyncActivity kiosk = startApp();
		String page = "/issues/ed_pdf_gratis/0001.zip";
		// The page archive is served at half its length, so the download breaks after some bytes
		// have arrived.
		try (FailingServer failing = new FailingServer("service_name=download_information&product_id=ed_pdf_gratis", page).cutShort(page)) {
			click(itemView(kiosk, "ed_pdf_gratis").findViewById(R.id.btnIssueBuy));
			waitUntil(() -> alertMessage() != null && alertMessage().startsWith("La revista no pudo ser descargada."));
		}
		assertNull(shadowOf(kiosk).getNextStartedActivity());
		// With the full server back, the same tap downloads the page again and opens the reader.
		click(itemView(kiosk, "ed_pdf_gratis").findViewById(R.id.btnIssueBuy));
		assertEquals(MuPDFActivity.class.getName(), nextStartedActivity(kiosk).getComponent().getClassName());
	}

	@Test
	public void offlineAnIssueNotYetDownloadedAsksForTheConnection() throws Exception {
		SyncActivity kiosk = startApp();
		setOnline(false);

		// Nothing is stored for this issue yet, so the tap needs the network and is refused with
		// the connection alert.
		click(itemView(kiosk, "ed_pdf_gratis").findViewById(R.id.btnIssueBuy));

		assertEquals("Verifique su conexión a internet.", alertMessage());
		assertNull(shadowOf(kiosk).getNextStartedActivity());
	}
}
