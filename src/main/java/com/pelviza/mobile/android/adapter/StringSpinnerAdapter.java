/*
 * Binds plain strings to spinner rows, inflating a separate layout for the closed view and for the
 * drop-down, and setting each string on the row's item_text view. When a parent AdapterView is
 * given, subclasses can move its selection with selectParent.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

/**
 * A B-A-S-I-C, unfiltered spinner adapter for strings.
 */

public class StringSpinnerAdapter extends ArrayAdapter<String> {

	private TextView label;
    protected Context context;
    protected AdapterView<? extends Adapter> parentView;
    
	public StringSpinnerAdapter(Context context, int resource) {
		super( context, resource );
		this.context = context;
	}

	/**
	 * The parent view is optional; with the two-argument constructor it stays null and
	 * selectParent does nothing.
	 */
	public StringSpinnerAdapter(Context context, int resource, AdapterView<? extends Adapter> parentView) {
		this( context, resource );
		this.context = context;
        this.parentView = parentView;
	}
    
    /*
     * Selects the given position in the parent view, if there is one.
     */
    protected void selectParent( int position ) 
    {
		if( parentView != null ) 
			parentView.setSelection( position );
    }
    
    @Override 
	public View getDropDownView( int position, View listItem, ViewGroup parent ) 
    {	
		// Recycled rows are reused as they are, so a subclass should not return different layouts
		// for rows that share a recycled view.
		if( listItem == null ) {
			LayoutInflater inflater = LayoutInflater.from( context );
			listItem = inflater.inflate( getDropDownLayoutId(), null );
		}
		
		// The field holds only the row bound most recently by either method.
		label = (TextView ) listItem.findViewById( R.id.item_text );
        label.setText( getItem(position) );
		return listItem;
    }

	@Override
	public View getView( final int position, View listItem, ViewGroup parent ) 
	{
		if( listItem == null ) {
			LayoutInflater inflater = LayoutInflater.from( context );
			listItem = inflater.inflate( getLayoutId(), null );
		}
		
		label = (TextView ) listItem.findViewById( R.id.item_text );
        label.setText( getItem(position) );
		return listItem;
	}

	protected int getDropDownLayoutId() 
	{
		return R.layout.spinner_dropdown_item;
	}

	protected int getLayoutId() 
	{
		return R.layout.spinner_item;
	}

}
