/*
 * Common base of the kiosk items, holding the catalogue fields and the download status. Subclasses
 * decide whether the item is free, is a subscription and has a purchase, and isPurchased combines
 * those answers. Purchases go through the billing library keyed by the product ID. The observer is
 * first registered in SyncManager's pending purchases so the billing answer can reach it.
 */
package ar.com.seldato.pelmerix.model;

import android.app.Activity;
import android.content.Context;

import ar.com.seldato.pelmerix.data.PurchaseObserver;
import ar.com.seldato.pelmerix.data.SyncManager;

import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

/**
 * An item of the kiosk: an issue (AvailableProduct) or a subscription (AvailableSubscription).
 * Purchases are asked of the billing library under the product ID.
 */
public abstract class TradeableItem {

	private String productID;
	private String category;
	private String description;
	private String imageCoverURL;
	private String imageCoverThumbURL;
	private String price;
	/**
	 * 0: not downloaded, 1: partially downloaded, 2: complete.
	 */
	protected int downloadStatus = 0;

	public abstract boolean isFree();

	public abstract boolean isSuscription();

	/**
	 * True once a purchase (a receipt of its own, or one from a subscription) has been assigned.
	 */
	protected abstract boolean hasPurchase();

	/**
	 * Free items count as purchased.
	 */
	public boolean isPurchased() {
		return isFree() || hasPurchase();
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public boolean isDownloaded() {
		// Only the complete state counts; a partial download (1) does not.
		return downloadStatus == 2;
	}

	/**
	 * Asks the server for the download information; the observer gets onPurchaseVerified or
	 * onError.
	 */
	public void verifyPurchase(PurchaseObserver observer) {
		// SyncManager handles the request for this item as an AvailableProduct.
		SyncManager.getInstance().verifyPurchase((AvailableProduct) this, observer);
	}

	/**
	 * The observer is kept under the product ID until billing answers the request.
	 */
	public void purchase(Activity activity, PurchaseObserver observer) {
		// Stored before the request so the observer is already in place when billing answers.
		SyncManager.getInstance(activity.getApplicationContext()).pendingPurchases.put(productID, observer);
		BillingController.requestPurchase(activity, productID);
	}

	public boolean isPurchased(Context context) {
		// Unlike isPurchased(), this asks the billing library's own records for the product ID
		// instead of checking the purchase assigned to the item.
		return BillingController.isPurchased(context, productID);
	}

	public List<Transaction> getTransactions(Context context) {
		return BillingController.getTransactions(context, productID);
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageCoverURL() {
		return imageCoverURL;
	}

	public void setImageCoverURL(String imageCoverURL) {
		this.imageCoverURL = imageCoverURL;
	}

	public String getImageCoverThumbURL() {
		return imageCoverThumbURL;
	}

	public void setImageCoverThumbURL(String imageCoverThumbURL) {
		this.imageCoverThumbURL = imageCoverThumbURL;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
