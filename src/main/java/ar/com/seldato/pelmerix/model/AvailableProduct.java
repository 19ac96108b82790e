/*
 * Describes a single issue with at most one purchase. A paid issue counts as purchased once a
 * receipt is set, and a free one always does. setDownloadStatus updates the inherited field and
 * persists it in one step.
 */
package ar.com.seldato.pelmerix.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * One issue of the kiosk. Its download status is kept in the "Issues" preferences under the
 * product ID, where SyncManager reads it back after a restart.
 */
public class AvailableProduct extends TradeableItem {

	private int pages;
	private boolean freeIssue;
	private Date issueDate;
	private String purchaseID;
	private boolean isPDF;
	private String downloadURL;
	private ProductPurchase purchase;

	@Override
	public boolean isFree() {
		return freeIssue;
	}

	@Override
	public boolean isSuscription() {
		// An issue is never a subscription.
		return false;
	}

	@Override
	protected boolean hasPurchase() {
		return purchase != null;
	}

	public ProductPurchase getPurchase() {
		return purchase;
	}

	/**
	 * null removes the purchase.
	 */
	public void setPurchaseReceipt(ProductPurchase purchase) {
		this.purchase = purchase;
	}

	/**
	 * The zip of the issue's thumbnails, beside its pages.
	 */
	public String getThumbsURL() {
		// The thumbnails are expected at "/thumbs.zip" directly under the issue's download URL.
		return downloadURL + "/thumbs.zip";
	}

	public void setDownloadStatus(int downloadStatus, Context context) {
		this.downloadStatus = downloadStatus;
		// commit writes synchronously, so the status is stored before the method returns. It
		// replaces any earlier value under this product ID.
		SharedPreferences.Editor editor = context.getSharedPreferences("Issues", Context.MODE_PRIVATE).edit();
		editor.putInt(getProductID(), downloadStatus);
		editor.commit();
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public void setFreeIssue(boolean freeIssue) {
		this.freeIssue = freeIssue;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public String getPurchaseID() {
		return purchaseID;
	}

	public void setPurchaseID(String purchaseID) {
		this.purchaseID = purchaseID;
	}

	public boolean isPDF() {
		return isPDF;
	}

	public void setIsPDF(boolean isPDF) {
		this.isPDF = isPDF;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
}
