/*
 * Pairs a purchase date with its billing transaction. The product ID is read from the transaction,
 * so it is null while no receipt is set.
 */
package ar.com.seldato.pelmerix.model;

import java.util.Date;

import net.robotmedia.billing.model.Transaction;

/**
 * A purchase as billing reported it: its date and the transaction that is its receipt.
 */
public class ProductPurchase {

	private Date date;
	private Transaction receipt;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Transaction getReceipt() {
		return receipt;
	}

	public void setReceipt(Transaction receipt) {
		this.receipt = receipt;
	}

	public String getProductID() {
		return receipt == null ? null : receipt.productId;
	}
}
