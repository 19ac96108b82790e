/*
 * Binds a list of TradeableItem objects to ItemView rows. New rows are built with the layout
 * resource, the tablet flag and the observer. Recycled rows get only the new item through setItem.
 */
package ar.com.seldato.pelmerix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ar.com.seldato.pelmerix.ItemView;
import ar.com.seldato.pelmerix.R;
import ar.com.seldato.pelmerix.data.ItemObserver;
import ar.com.seldato.pelmerix.model.TradeableItem;

import java.util.List;

public class TradeableItemAdapter extends BaseAdapter {

	private Context context;
	private List<TradeableItem> items;
	private int layoutResource;
	private ItemObserver observer;
	
	public TradeableItemAdapter(Context context, List<TradeableItem> items, int layout, ItemObserver observer) {
		this.context = context;
		this.items = items;
		this.layoutResource = layout;
		this.observer = observer;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position serves as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TradeableItem item = (TradeableItem) getItem(position);
		
		ItemView viewItem;
		
		if(convertView == null) {
			// The tablet flag comes from resources, so tablet and phone layouts can give different
			// values.
			viewItem = new ItemView(context, item, layoutResource, context.getResources().getBoolean(R.bool.isTablet), observer);
		} else {
			// The cast assumes every recycled view came from this adapter and is therefore an
			// ItemView.
			viewItem = (ItemView) convertView;
			viewItem.setItem(item);
		}
		
		return viewItem;
	}

}
