/*
 * Records an annual subscription purchased a given number of days before a fixed issue date, then
 * checks the kiosk's buttons. A purchase 365 days before lets the paid PDF issue be read (Leer),
 * while 366 days before shows Comprar. The subscription's own item has no button text, and an
 * adapter view that is reused must get its Leer back. restartProcess between the two purchases
 * gives the second kiosk a fresh start.
 */
package ar.com.seldato.pelmerix.data;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import ar.com.seldato.pelmerix.ItemView;
import ar.com.seldato.pelmerix.KioskHost;
import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.SyncActivity;
import ar.com.seldato.pelmerix.util.DateUtil;
import ar.com.seldato.pelmerix.util.GeneralUtils;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SyncManagerTest extends KioskHost {

	/**
	 * The 24L makes the product long. 365 × DAY is 31,536,000,000 ms, far beyond the int range.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** The annual subscription bought the given days before the paid issue was published. */
	private static void subscribe(int daysBeforeTheIssue) {
		Transaction purchase = new Transaction();
		purchase.productId = "suscripcion_anual";
		// The purchase time is the issue date's millis minus whole days. For example, 365 gives
		// exactly 365 × 86,400,000 ms earlier.
		purchase.purchaseTime = DateUtil.getStringAsDate("20261201", "yyyyMMdd").getTime() - daysBeforeTheIssue * DAY;
		BillingController.recordPurchase(purchase);
	}

	@Test
	public void aSubscriptionCoversTheIssuesPublishedUpToItsLastDay() throws Exception {
		subscribe(365);
		SyncActivity kiosk = startApp();
		assertEquals("Leer", buttonText(itemView(kiosk, "ed_pdf_paga"), R.id.btnIssueBuy));
		// buttonText gives null for the subscription's own item.
		assertEquals(null, buttonText(itemView(kiosk, "suscripcion_anual"), R.id.btnIssueBuy));
		GridView grid = (GridView) kiosk.findViewById(R.id.itemsList);
		// The subscription's view is passed as convertView for position 1. The adapter must still
		// show Leer, so nothing left over from the subscription item may stick to the reused view.
		ItemView reused = (ItemView) grid.getAdapter().getView(1, itemView(kiosk, "suscripcion_anual"), grid);
		assertEquals("Leer", buttonText(reused, R.id.btnIssueBuy));

		restartProcess();
		subscribe(366);
		// This is built with setupActivity rather than startApp, after the second purchase has
		// been recorded.
		kiosk = Robolectric.setupActivity(SyncActivity.class);
		assertEquals("Comprar", buttonText(itemView(kiosk, "ed_pdf_paga"), R.id.btnIssueBuy));
	}

	@Test
	public void theImageCacheKeyIsTheWholeMd5HexDigest() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", GeneralUtils.md5(""));
	}
}
