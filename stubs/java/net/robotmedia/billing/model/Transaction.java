/*
 * Stand-in for the in-app billing library's record of a purchase (the library is not served).
 */
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState {
		PURCHASED,
		CANCELLED,
		REFUNDED,
		EXPIRED
	}

	public String productId;
	public long purchaseTime;
	public String signature;
	public String signedData;
}
