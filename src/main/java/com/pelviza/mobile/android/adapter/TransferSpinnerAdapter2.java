/*
 * Feeds recently used transfers from their configuration cache into a selectable spinner with one
 * placeholder row. It uses its own drop-down layout and lets long item text wrap over several
 * lines rather than being cut off.
 */
package com.pelviza.mobile.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.LatestUsedTransfersConfiguration;

public class TransferSpinnerAdapter2 extends SelectableListAdapter {

	/**
	 * The second constructor stores the role given to it; the first constructor leaves it null.
	 */
	protected UserRole source;
	
	public TransferSpinnerAdapter2( AdapterView<? extends Adapter> parentView )
	{
		super( parentView, new TransferRecord( ), false );
		// Each constructor calls reattach after the superclass constructor has finished, and the
		// second one does so after storing the role.
		reattach();
	}

	public TransferSpinnerAdapter2( AdapterView<? extends Adapter> parentView, UserRole source )
	{
		super( parentView, new TransferRecord( ), false );
		this.source = source;
		reattach();
	}

	@Override
	protected int getSpinnerLayoutId( )
	{
		return R.layout.transfer_spinner_dropdown_item;
	}

    @Override
	protected int getPlaceholderCount() 
	{
		// One placeholder row, the TransferRecord passed to the superclass, is shown ahead of the
		// cached entries.
		return 1;
	}
    
    @Override
	protected AbstractListCache<? extends SpinnerItem> createSource( ) 
    {
    	// Returns the cache instance for this context from getInstance, rather than building a new
    	// one.
    	return LatestUsedTransfersConfiguration.getInstance( context );
    }
    
    @Override
    public TransferRecord getItem( int position ) 
    {
		// The cast assumes every row, including the placeholder, is a TransferRecord.
		return (TransferRecord ) super.getItem( position );
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View spinnerItem = super.getView( position, convertView, parent );

		// Let the text wrap instead of being cut off at the end.
		TextView text = (TextView ) spinnerItem.findViewById( R.id.item_text );
		// Both settings are required: removing the ellipsis alone would still leave the text on a
		// single line.
		text.setEllipsize( null );
		text.setSingleLine( false );
   
		return spinnerItem;
	}

}
