/*
 * Stand-in for the in-app billing library, which is not served. The store is not rebuilt: billing
 * and subscriptions are supported, but nothing is ever paid, so every purchase request is answered
 * with an error and no item is purchased. Only a test's own call to recordPurchase makes one.
 */
package net.robotmedia.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.robotmedia.billing.model.Transaction;

public class BillingController {

	private static final Set<IBillingObserver> observers = new LinkedHashSet<IBillingObserver>();
	private static final Map<String, List<Transaction>> transactions = new HashMap<String, List<Transaction>>();

	public static void registerObserver(IBillingObserver observer) {
		observers.add(observer);
	}

	private static List<IBillingObserver> observers() {
		return new ArrayList<IBillingObserver>(observers);
	}

	public static void checkBillingSupported(Context context) {
		for (IBillingObserver observer : observers()) {
			observer.onBillingChecked(true);
		}
	}

	public static void checkSubscriptionSupported(Context context) {
		for (IBillingObserver observer : observers()) {
			observer.onSubscriptionChecked(true);
		}
	}

	public static void restoreTransactions(Context context) {
		for (IBillingObserver observer : observers()) {
			observer.onTransactionsRestored();
		}
	}

	/**
	 * Unpaid: the store answers with an error.
	 */
	public static void requestPurchase(Context context, String itemId) {
		for (IBillingObserver observer : observers()) {
			observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_ERROR);
		}
	}

	public static boolean isPurchased(Context context, String itemId) {
		return !getTransactions(context, itemId).isEmpty();
	}

	public static List<Transaction> getTransactions(Context context, String itemId) {
		List<Transaction> itemTransactions = transactions.get(itemId);
		return itemTransactions == null ? new ArrayList<Transaction>() : new ArrayList<Transaction>(itemTransactions);
	}

	/**
	 * For tests only: records a purchase as the store would after a payment.
	 */
	public static void recordPurchase(Transaction transaction) {
		if (!transactions.containsKey(transaction.productId)) {
			transactions.put(transaction.productId, new ArrayList<Transaction>());
		}
		transactions.get(transaction.productId).add(transaction);
	}
}
