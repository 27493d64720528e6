package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Selectable spinner over the transfers an AdapterItemSource offers (the punch handler's transfers
 * for the current place) instead of the recently used ones, with the same placeholder row.
 */
public class TransferSpinnerAdapter extends TransferSpinnerAdapter2 {

	private final AdapterItemSource itemSource;

	public TransferSpinnerAdapter( AdapterView<? extends Adapter> parentView, AdapterItemSource itemSource )
	{
		super( parentView );
		this.itemSource = itemSource;
		// Drops anything the base class read from the recent transfers while it was attached.
		items = null;
		notifyDataSetChanged();
	}

	/**
	 * The items are read from the source once; reload() or invalidate() clears them so the next
	 * call reads the source again. Returns null while the base constructor runs.
	 */
	@Override
	public List<SpinnerItem> getItems( boolean shouldLoad )
	{
		if (itemSource == null)
		{
			return null;
		}
		if (items == null)
		{
			items = new ArrayList<SpinnerItem>();
			for (int i = 0; i < getPlaceholderCount(); i++)
			{
				items.add( itemFactory.createItem( "", null ) );
			}
			items.addAll( itemSource.getItems() );
		}
		return super.getItems( shouldLoad );
	}
}
