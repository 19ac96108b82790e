/*
 * A subscription is never free, so it counts as purchased only while its purchase list holds at
 * least one entry.
 */
package ar.com.seldato.pelmerix.model;

import java.util.List;

/**
 * A subscription: each purchase covers the issues published within duration days after it.
 */
public class AvailableSubscription extends TradeableItem {

	private int duration;
	private String title;
	private List<ProductPurchase> purchases;

	@Override
	public boolean isFree() {
		return false;
	}

	@Override
	public boolean isSuscription() {
		return true;
	}

	@Override
	protected boolean hasPurchase() {
		return purchases != null && !purchases.isEmpty();
	}

	/**
	 * In days.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Both null and an empty list mean no purchase.
	 */
	public void setPurchases(List<ProductPurchase> purchases) {
		this.purchases = purchases;
	}
}
