/*
 * Callbacks for read and purchase actions taken on a TradeableItem.
 */
package ar.com.seldato.pelmerix.data;

import ar.com.seldato.pelmerix.model.TradeableItem;

public interface ItemObserver
{
	void onReadItemClick(TradeableItem item);
	void onPurchaseItemClick(TradeableItem item);
}
