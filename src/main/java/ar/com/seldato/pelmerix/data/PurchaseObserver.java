/*
 * Callbacks a purchase flow uses to report transaction state changes by product ID, and errors as
 * a Throwable.
 */
package ar.com.seldato.pelmerix.data;

/**
 * Interface for observing purchase transactions.
 */
public interface PurchaseObserver
{
	void onPurchaseCompleted(String productID);
	void onPurchaseVerified(String productID);
	void onPurchaseRefunded(String productID);
	void onPurchaseCancelled(String productID);
	void onPurchaseExpired(String productID);
	void onError(Throwable throwable);
}
