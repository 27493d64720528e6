/*
 * Adapts a lazily loaded list of spinner items so it can be searched through an
 * AutoCompleteTextView and, optionally, shown in a second AdapterView. The text view uses this
 * adapter directly, and reattach installs a delegating BaseAdapter on the parent view.
 * SearchFilter narrows the full list by label and stores the result in publishedItems, which
 * getItems then returns in place of the full list. notifyDataSetChanged refreshes both views.
 * setPendingSelection only stores searchText, which decides which parent rows are drawn checked.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection.PayPeriod;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.TimeFramesConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoCompleteAdapter extends LazySpinnerAdapter implements Filterable {

	private AutoCompleteTextView textView;
    private AdapterView<? extends Adapter> parentView;

	private SearchFilter							 filter;
	protected String								 searchText;
    private boolean									 searchMode = false;
	private InputMethodManager						 inputMethodManager;
	/**
	 * Null until a filter pass publishes results, and reset to null when a pass finds no full
	 * list; while null, getItems falls back to the unfiltered list.
	 */
	private List<SpinnerItem> publishedItems;
	private Runnable		  						 filterCallback;
    
    public AutoCompleteAdapter( AutoCompleteTextView textView, AdapterView<? extends Adapter> parentView, SpinnerItem placeholder ) 
    {
		// A static helper is needed because no instance exists yet while the superclass
		// constructor's arguments are evaluated.
		super( contextOf( textView, parentView ), placeholder );
		
		inputMethodManager = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
		this.textView = textView;
        this.parentView = parentView;
        this.filter = new SearchFilter( );
        reattach( );
	}
    
    public List<SpinnerItem> getAllItems( ) 
    {
    	// Goes to the superclass so that any published filter result is bypassed; the filter
    	// always searches this full list.
    	return super.getItems( false );
    }
    
    public List<SpinnerItem> getVisibleItems( ) 
    {
    	// Returns the published filter result when one exists, through the override of getItems
    	// below.
    	return getItems( false );
    }    
    
    private static Context contextOf( View textView, View parentView )
    {
    	// Prefers the text view's context, then the parent view's, and yields null when both views
    	// are null.
    	return textView != null? textView.getContext( ): (parentView != null? parentView.getContext( ): null);
    }
    
    public PayPeriod findCode( String id )
    {
        return TimeFramesConfiguration.getRestParamForId( context, id );
    }
	
	
	protected void setCheckedState( View listItem, String id ) 
	{
		CheckedTextView text = (CheckedTextView ) listItem.findViewById( R.id.item_text );
		// Marks the row as checked only when its id equals the text last given to
		// setPendingSelection.
		text.setChecked( id.equals( searchText ) );
	}

	public void setFilterCallback( Runnable filterCallback ) 
	{
	    this.filterCallback = filterCallback;
	    // Runs the callback once on the UI thread right away, as well as after each published
	    // filter result.
	    if( filterCallback != null && textView != null ) 
	        textView.post( filterCallback );
    }
	 
	@Override
	public int getCount( ) 
	{
	    // Without a parent view, the text view's drop-down shows every item.
	    if (parentView == null)
	    	return super.getCount( );

	    // With a parent view, the text view's own drop-down stays empty in portrait and is shown
	    // only in landscape while the keyboard is active on it in fullscreen mode, where the
	    // parent list is presumably hidden.
	    if (context.getResources( ).getConfiguration( ).orientation != Configuration.ORIENTATION_LANDSCAPE ) 
	        return 0;
            
        boolean hasKBD = textView != null && inputMethodManager.isActive( textView ) && inputMethodManager.isFullscreenMode( );
        return hasKBD? super.getCount() : 0;    
	}

	@Override
	public Filter getFilter( ) 
	{
		return filter;
	}

	@Override
	protected List<SpinnerItem> getItems( boolean actual ) 
	{
		List<SpinnerItem> items = super.getItems( actual );
		// The superclass list is still fetched even when a published result is returned.
		return publishedItems != null ? publishedItems : items;
	}
    
    @Override
	protected int getSpinnerLayoutId( )
	{
		// searchMode is true only during the parent adapter's getView call.
		return searchMode? R.layout.code_list_search_item : R.layout.spinner_dropdown_item;
	}

    @Override
    public void notifyDataSetChanged( ) 
    {
    	super.notifyDataSetChanged( );

        // The cast relies on reattach having already installed the BaseAdapter on the parent view.
        if( parentView != null )
           ((BaseAdapter)parentView.getAdapter( ) ).notifyDataSetChanged( );
    }

    @Override
    public void reattach( ) 
    {
        super.reattach( );

        if( textView != null )
            textView.setAdapter( this );

        if( parentView != null ) {
            @SuppressWarnings("unchecked")
            AdapterView<BaseAdapter> target = (AdapterView<BaseAdapter> )parentView;
            // Delegates to the superclass methods, so this class's keyboard and orientation rule
            // in getCount does not apply to the parent list.
            BaseAdapter adapter = new BaseAdapter( ) {
                @Override
                public SpinnerItem getItem( int position ) {
                    return AutoCompleteAdapter.super.getItem( position );
                }

                @Override
                public int getCount() {
                    return AutoCompleteAdapter.super.getCount( );
                }

                @Override
                public long getItemId(int position) {
                    return AutoCompleteAdapter.super.getItemId( position );
                }

                @Override
                public View getView( int position, View listItem, ViewGroup parent ) {
                    // Use search layout for default spinner view.
                    searchMode = true;
                    // Setting the flag before this call makes getSpinnerLayoutId return the search
                    // layout for this row, and resetting it afterwards keeps the text view's rows
                    // on the normal drop-down layout.
                    listItem = AutoCompleteAdapter.super.getView( position, listItem, parent );
                    searchMode = false;

                    SpinnerItem item = getItem( position );
                    // An empty id is used for a null item, so the row is left unchecked unless
                    // searchText is itself empty.
                    String id = item != null ? item.getId( ) : "";

                    setCheckedState( listItem, id );
                    return listItem;
                }
            };
            target.setAdapter( adapter );
        }

        // Prepare the source once the filtering is set up

        AbstractListCache<? extends SpinnerItem> source = createSource( );
        // Starts loading the cache with a null argument so that later filter passes find items.
        source.getItems( null );
    }
    
	@Override
    protected int getPlaceholderCount( ) 
	{
		return 0;
	}


	@Override
	public void setPendingSelection( String id )
	{
		// Nothing is selected here; the id only drives the check marks.
		this.searchText = id;
	}
    
    private class SearchFilter extends Filter 
    {

        @Override
        public CharSequence convertResultToString(Object value) 
        {
            return value != null? ((SpinnerItem) value).getLabel( ) : "";
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) 
        {
            // Returning null makes publishResults ignore this pass and leave the current list
            // unchanged.
            if ( textView == null || !createSource( ).hasItems( ) )
                return null;

            FilterResults results = new FilterResults( );

            // A null constraint publishes the full list unfiltered.
            if( constraint == null ) {
            	List<SpinnerItem> items = getAllItems( );
            	results.values = items;
            	results.count = items.size( );
            }
            else {
                List<SpinnerItem> filteredItems = null;
                // Matching ignores case and surrounding spaces: the input "  Vac " becomes "vac",
                // which matches the label "Vacation".
                String keyword = constraint.toString( ).trim( ).toLowerCase( );
                List<SpinnerItem> items = getAllItems( );

                if( items != null ) {
                    int count = items.size( );
                    filteredItems = new ArrayList<SpinnerItem>( count );
                    for (int i = 0; i < count; ++i) {
                        SpinnerItem item = items.get( i );
                        String label = item.getLabel( ) != null ? item.getLabel( ).toLowerCase( ) : "";
                        // An empty keyword, such as input made only of spaces, keeps every item,
                        // and an item with a null label matches only then.
                        if( keyword.length( ) == 0 || label.indexOf( keyword ) != -1 )
                            filteredItems.add( item );
                    }
                    results.values = filteredItems;
                    results.count = filteredItems.size( );
                }
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) 
        {
            if( textView != null && createSource( ).hasItems( ) && results != null ) {
            	// If performFiltering found no full list, results.values is null here, which
            	// clears the filter.
            	publishedItems = (List<SpinnerItem> ) results.values;
                notifyDataSetChanged( );

                // The callback is posted rather than run directly, so it executes after the
                // current UI work.
                if( filterCallback != null )
                    textView.post( filterCallback );
            }
        }

    }

}
