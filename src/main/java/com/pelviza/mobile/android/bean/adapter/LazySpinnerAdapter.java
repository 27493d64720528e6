package com.pelviza.mobile.android.bean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter supplying data to (Spinner) AdapterViews. Items are requested lazily from an AbstractListCache
 * created by subclasses through createSource(); the request is made only once, and reload() or reloadIfEmpty()
 * have to be called to load the items again.
 * <p/>
 * Until data is available, placeholder items are shown with a "no selection" or "loading" text; the loading text
 * of the spinner can be changed with setLoadingSpinnerText(). The number of placeholders is controlled by
 * getPlaceholderCount().
 * <p/>
 * Spinner views and dropdown views use different layouts (getSpinnerLayoutId() and getDropDownLayoutId()).
 * Optionally, the items can be filtered by a list of IDs (setFilterIds()).
 */
public abstract class LazySpinnerAdapter extends BaseAdapter
{
    protected List< SpinnerItem > items; // The current list of known items. Use resolveItems for the items to be
                                         // passed to getItem/getCount etc.
    private List< SpinnerItem > filteredItems; // Item IDs are checked against this list.
    private boolean filterEnabled; // Should filtering the known items' IDs against the filtered IDs be enabled?
    private boolean loadInProgress; // True while a request to the configuration cache is in progress
    protected boolean emptyState; // True if no source was found or the load finished without data.
    private String pendingSelectionId; // ID of the item to select once the items are available.

    public final Context context;
    public final SpinnerItem itemFactory;

    protected SpinnerItem loadingSpinnerItem;
    protected SpinnerItem noSpinnerItem;
    protected SpinnerItem noDropdownItem;
    private SpinnerItem loadingDropdownItem;

    // For manipulating an AdapterView
    AdapterView< ? extends Adapter > adapterView;
    private final static int DEFAULT_SELECTION_MODE = AdapterView.INVALID_POSITION + 2;

    /**
     * Constructor.
     * 
     * @param adapterView View to use for selecting items. Its adapter will be set to this instance.
     * @param itemFactory A SpinnerItem instance used for creating items to be shown in the spinner/dialog.
     */
    public LazySpinnerAdapter( final AdapterView< ? extends Adapter > adapterView, final SpinnerItem itemFactory )
    {
        // Filtering is off for adapters built this way.
        this( adapterView, itemFactory, false );
    }

    /**
     * The raw cast is needed because setAdapter on an AdapterView of wildcard adapter type will
     * not accept this adapter.
     */
    private void attachAdapter( final AdapterView< ? extends Adapter > adapterView )
    {
        ((AdapterView) adapterView).setAdapter( this );
    }

    /**
     * With no active filter, returns the full item list. With a filter but nothing loaded, returns
     * null. Otherwise returns filteredItems. Only when acceptNonEmptySource is true are the
     * ID-only filter entries replaced by the loaded items whose non-null IDs match. The result
     * follows the order of items, and an ID listed twice adds its item twice. Every non-null
     * result first tries to apply a pending selection.
     */
    private List< SpinnerItem > resolveItems( final boolean acceptNonEmptySource )
    {
        if (!filterEnabled || filteredItems == null) //no filter > exit
        {
            restoreSelection();
            return items;
        }

        // Filter is present on this configurable list.
        if (items == null)
        {
            // No selection is restored here, so a pending ID survives until items exist.
            return null;
        }

        // Now do the filtering by comparing the IDs
        if (acceptNonEmptySource)
        {
            final List< SpinnerItem > newFiltered = new ArrayList< SpinnerItem >( filteredItems.size() );
            for (SpinnerItem item : this.items)
            {
                for (SpinnerItem filteredItem : this.filteredItems)
                {
                    if ((item.getId() == null) || (filteredItem.getId() == null) || !item.getId().equals( filteredItem
                            .getId() ))
                    {
                        continue;
                    }
                    newFiltered.add( item );
                }
            }
            filteredItems = newFiltered;
        }

        restoreSelection();
        return filteredItems;
    }

    /**
     * Builds getPlaceholderCount() leading placeholders, then the cache items that includeItem
     * accepts. With the default single placeholder and three cache items the list has four
     * entries, and the real items sit at positions 1 to 3. onItemsLoaded sees this unfiltered
     * list, placeholders included.
     */
    private void populateItems( final AbstractListCache< ? extends SpinnerItem > source )
    {
        items = new ArrayList< SpinnerItem >();

        // The label is null, because it depends on whether we're in a spinner or a dropdown
        for (int i = 0; i < getPlaceholderCount(); i++)
        {
            // The empty, non-null ID keeps the placeholder row enabled in isEnabled once items are
            // loaded.
            items.add( this.itemFactory.createItem( "", null ) );
        }

        List< ? extends SpinnerItem > cacheItems = source.getItems( null );
        for (SpinnerItem item : cacheItems)
        {
            if (includeItem( item ))
            {
                items.add( item );
            }
        }

        if (items != null)
        {
            onItemsLoaded( items );
        }
    }

    /**
     * Runs when a load completes. Order matters: the filter is rebuilt from the fresh items before
     * the view is told to refresh, and loadInProgress is cleared last so no new request starts in
     * between.
     */
    private void reloadItems()
    {
        final AbstractListCache< ? extends SpinnerItem > source = createSource();

        populateItems( source );
        resolveItems( this.filterEnabled );

        emptyState = false;
        notifyDataSetChanged();
        loadInProgress = false;
    }

    protected void selectPosition( final int position )
    {
        if (adapterView != null)
        {
            adapterView.setSelection( position );
        }
    }

    /**
     * Filters the items by matching IDs. A null list removes the filter.
     * 
     * @param ids
     */
    public void setFilterIds( final List< String > ids )
    {
        // A null list removes the filter. Otherwise the old filter entries are replaced by ID-only
        // items.
        if (ids == null)
        {
            filteredItems = null;
        }
        else
        {
            if (filteredItems != null)
            {
                filteredItems.clear();
            }
            else
            {
                filteredItems = new ArrayList< SpinnerItem >();
            }

            for (String id : ids)
            {
                // Only the ID is used for matching. The null label makes an unmatched entry render
                // as the no-selection text.
                SpinnerItem item = itemFactory.createItem( id, null );
                filteredItems.add( item );
            }
        }

        resolveItems( filterEnabled );
        notifyDataSetChanged();
    }

    /**
     * Selects the first row whose ID equals the pending ID, counting placeholders in the position.
     * It looks in the filtered list when filtering applies. The pending ID is kept while no list
     * exists and is dropped after one attempt, even when no row matches.
     */
    protected void restoreSelection()
    {
        final String selectionId = pendingSelectionId;
        if (selectionId == null)
        {
            return;
        }
        List< ? extends SpinnerItem > itemList = items;
        if (filterEnabled && this.filteredItems != null)
        {
            itemList = this.filteredItems;
        }
        if (itemList == null)
        {
            return;
        }

        pendingSelectionId = null;
        for (int i = 0, iend = itemList.size(); i < iend; i++)
        {
            SpinnerItem currItem = itemList.get( i );
            if (selectionId.equals( currItem.getId() ))
            {
                selectPosition( i );
                return;
            }
        }
    }

    /**
     * @see android.widget.BaseAdapter#areAllItemsEnabled()
     *      {@inheritDoc}
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        // Placeholder and loading rows can be disabled, so not every row is selectable.
        return false;
    }

    /**
     * @see android.widget.BaseAdapter#getCount()
     *      {@inheritDoc}
     */
    @Override
    public int getCount()
    {
        final List< SpinnerItem > list = getItems( false );
        // Before items exist: in the empty state only the placeholders are counted, otherwise one
        // more row for the loading text. With the default count that is 1 and 2.
        return (list != null) ? list.size() : (emptyState ? getPlaceholderCount() : (getPlaceholderCount() + 1));
    }

    /**
     * @see android.widget.BaseAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     *      {@inheritDoc}
     */
    @Override
    public View getDropDownView( final int position, View convertView, final ViewGroup parent )
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from( this.context ).inflate( getDropDownLayoutId(), null );
        }

        // Only rows past the placeholders may start a cache request, so the request starts when
        // the loading row is drawn.
        final List< SpinnerItem > list = getItems( position >= getPlaceholderCount() );

        SpinnerItem item;
        if (list == null)
        {
            // Without data, placeholder positions show the no-selection text and later positions
            // show the loading text.
            item = (position < getPlaceholderCount()) ? noDropdownItem : loadingDropdownItem;
        }
        else
        {
            item = list.get( position );
        }
        // Placeholders and ID-only filter entries have null labels and are shown with the
        // no-selection text.
        item = (item.getLabel() == null) ? noDropdownItem : item;

        String text = item.getLabel();

        final TextView textView = (TextView) convertView.findViewById( R.id.item_text );
        textView.setText( text );

        convertView.setEnabled( isEnabled( position ) );

        return convertView;
    }

    /**
     * @see android.widget.BaseAdapter#getItemId(int)
     *      {@inheritDoc}
     */
    @Override
    public long getItemId( final int position )
    {
        List< SpinnerItem > list = this.getItems( false );
        // The row ID is the hash of the item's ID string, or 0 before items are loaded. Loaded
        // items therefore need non-null IDs.
        return (list == null) ? 0 : list.get( position ).getId().hashCode();
    }

    /**
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     *      {@inheritDoc}
     */
    @Override
    public View getView( final int position, View convertView, final ViewGroup parent )
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from( this.context ).inflate( getSpinnerLayoutId(), null );
        }

        final List< SpinnerItem > list = getItems( position >= getPlaceholderCount() );

        SpinnerItem item;
        if (list == null)
        {
            item = ((position < getPlaceholderCount()) ? noSpinnerItem : loadingSpinnerItem);
        }
        else
        {
            item = list.get( position );
        }

        item = (item.getLabel() == null) ? noSpinnerItem : item;

        String text = item.getLabel();

        final TextView textView = (TextView) convertView.findViewById( R.id.item_text );
        textView.setText( text );

        return convertView;
    }

    /**
     * @see android.widget.BaseAdapter#getItem(int)
     *      {@inheritDoc}
     */
    @Override
    public SpinnerItem getItem( final int position )
    {
        List< SpinnerItem > list = getItems( false );
        return (list == null) ? null : list.get( position );
    }

    /*
     * Returns the items after getting them from the cache, or null while they are not available.
     * The cache request will only be made once, and items will be resolved and cached.
     */
    protected List< SpinnerItem > getItems( final boolean handleDataRequest )
    {
        // Once items exist, the cache is not consulted again until reload() or invalidate() clears
        // them.
        if (items != null)
        {
            return resolveItems( false );
        }

        final AbstractListCache< ? extends SpinnerItem > source = createSource();
        // No source means no data can come. The adapter enters the empty state and the list stays
        // null.
        if (source == null)
        {
            showEmptyState( handleDataRequest );
            return resolveItems( false );
        }

        // Cached data is used synchronously, and the filter is rebuilt against the real items.
        if (source.hasItems())
        {
            populateItems( source );
            return resolveItems( true );
        }
        else
        {
            if (loadInProgress) // Let the listener deal with the items returned
            {
                return resolveItems( false );
            }

            // If the caller is a spinner, find out if we can do load
            if (shouldLoad( handleDataRequest ))
            {
                loadInProgress = true; // Prevents another request until the listener has handled the result

                onLoadStarted();

                // The listener later calls onLoaded, which rebuilds the items, or onLoadFailure, which
                // shows the empty state, or onError.
                source.getItems( createListener() );
            }

            return resolveItems( false );
        }
    }

    /**
     * @see android.widget.BaseAdapter#isEnabled(int)
     *      {@inheritDoc}
     */
    @Override
    public boolean isEnabled( final int position )
    {
        if (items != null)
        {
            return (items.get( position ).getId() == null) ? false : true;
        }

        // Before loading, placeholder rows are enabled and the loading row is not.
        return (position >= getPlaceholderCount()) ? false : true;
    }

    /**
     * Creates the AbstractListCache supplying the items.
     * 
     * @return the cache, or null if there is none
     */
    protected abstract AbstractListCache< ? extends SpinnerItem > createSource();

    /**
     * Hook called after each rebuild with the unfiltered list, before filtering is applied.
     */
    protected void onItemsLoaded( final List< SpinnerItem > items )
    {

    }

    public void onLoadStarted()
    {

    }

    public void onLoadFailed()
    {

    }

    public void onDataRefreshed()
    {

    }

    /**
     * The callback for fetching items. It holds the adapter only weakly, so a pending request does not keep it
     * alive.
     * 
     * @param <U> type of the cache reporting the result
     */
    public static class WeakLoadCallback< U extends AbstractListCache< ? > > implements AbstractListCache.Listener< U >
    {
        protected final WeakReference< LazySpinnerAdapter > owner;

        public WeakLoadCallback( final LazySpinnerAdapter owner )
        {
            this.owner = new WeakReference< LazySpinnerAdapter >( owner );
        }

        /**
         * @see com.pelviza.mobile.android.preferences.configuration.AbstractListCache.Listener#onLoadFailure(com.pelviza.mobile.android.preferences.configuration.AbstractListCache)
         *      {@inheritDoc}
         */
        @Override
        public void onLoadFailure( final U source )
        {
            // If the adapter has already been collected, the result is dropped.
            final LazySpinnerAdapter instance = this.owner.get();
            if (instance == null)
            {
                return;
            }

            // Only onLoaded rebuilds the items. This path leaves the adapter in the empty state
            // until reload() is called.
            instance.showEmptyState( true );
            instance.onLoadFailed();
        }

        /**
         * @see com.pelviza.mobile.android.preferences.configuration.AbstractListCache.Listener#getContext()
         *      {@inheritDoc}
         */
        @Override
        public Context getContext()
        {
            final LazySpinnerAdapter instance = this.owner.get();
            // Returns null once the adapter has been collected.
            return (instance == null) ? null : instance.context;
        }

        /**
         * @see com.pelviza.mobile.android.preferences.configuration.AbstractListCache.Listener#onLoaded(com.pelviza.mobile.android.preferences.configuration.AbstractListCache)
         *      {@inheritDoc}
         */
        @Override
        public void onLoaded( final U source )
        {
            final LazySpinnerAdapter instance = this.owner.get();
            if (instance == null)
            {
                return;
            }

            instance.reloadItems();
            instance.onDataRefreshed();
        }

        /**
         * @see com.pelviza.mobile.android.preferences.configuration.AbstractListCache.Listener#onError(com.pelviza.mobile.android.http.rest.RestRequest2)
         *      {@inheritDoc}
         */
        @Override
        public void onError( final RestRequest2 request )
        {
            final LazySpinnerAdapter instance = this.owner.get();
            if (instance == null)
            {
                return;
            }

            instance.showEmptyState( true );
            instance.onLoadStarted();
        }
    }

    /**
     * Creates a listener for loading the items. Subclasses could override this method to return their own listener.
     * 
     * @return the listener
     */
    protected AbstractListCache.Listener< ? extends AbstractListCache< ? extends SpinnerItem >> createListener()
    {
        return new WeakLoadCallback< AbstractListCache< ? extends SpinnerItem >>( this );
    }

    /**
     * Subclasses changing this change how many leading placeholders populateItems adds and where
     * getView switches to the loading text.
     */
    protected int getPlaceholderCount()
    {
        return 1; // Makes the item count 1 for the empty or loading placeholder item.
    }

    /**
     * Reattaches this adapter to the AdapterView it created. Helps to bypass the behaviour of spinners
     * remembering
     * bound adapters.
     */
    public void reattach()
    {
        // Adapters built from a Context alone have no view, so this does nothing for them.
        if (adapterView != null)
        {
            attachAdapter( adapterView );
        }
    }

    protected boolean includeItem( final SpinnerItem item )
    {
        return true;
    }

    /**
     * Whether the items should be requested from the cache; false in the empty state.
     * 
     * @param shouldLoad
     * @return
     */
    protected boolean shouldLoad( final boolean shouldLoad )
    {
        // The empty state blocks any new request until reload() clears it.
        return !emptyState && shouldLoad;
    }

    /**
     * Drops the filter list and clears loadInProgress so a later reload may request again. The
     * view is notified only when asked.
     */
    protected void showEmptyState( final boolean handleDataRequest )
    {
        filteredItems = null;
        emptyState = true;
        if (handleDataRequest)
        {
            notifyDataSetChanged();
        }
        loadInProgress = false;
    }

    protected int getSpinnerLayoutId()
    {
        return R.layout.spinner_item;
    }

    protected int getDropDownLayoutId()
    {
        return R.layout.spinner_dropdown_item;
    }

    /**
     * Sets the internal list as empty, and instructs the cache if one is found to read the items again.
     */
    public void reload()
    {
        // Clearing items forces getItems to consult the cache again. Passing true allows a new
        // request if the cache is empty.
        emptyState = false;
        items = null;
        this.getItems( true );
        notifyDataSetChanged();
    }

    // Reloads the items if the adapter is in its empty state.
    public void reloadIfEmpty()
    {
        if (emptyState)
        {
            reload();
        }
    }

    /**
     * Clears the local items and resets the shared cache without notifying the view.
     * createSource() must not return null here.
     */
    public void invalidate()
    {
        emptyState = false;
        items = null;

        AbstractListCache< ? > cache = createSource();
        cache.reset();
    }

    public interface SpinnerItem
    {
        public String getId();

        public String getLabel();

        public SpinnerItem createItem( String id, String name );

        public void setName( String name );
    }

    public void setLoadingSpinnerText( String text )
    {
        // The null ID of this item does not affect enabling, which isEnabled decides by position
        // before items load.
        this.loadingSpinnerItem = itemFactory.createItem( null, text );
    }

    public void setEmptyLabel( String text )
    {
        this.noSpinnerItem = itemFactory.createItem( "", text );
    }

    public void setPendingSelection( final String selectionId )
    {
        this.pendingSelectionId = selectionId;
        // A null or empty ID clears the selection instead of waiting for a match.
        if (selectionId == null || selectionId.length() == 0)
        {
            if (adapterView != null)
            {
                selectPosition( Integer.MIN_VALUE );
            }
            pendingSelectionId = null;
        }
        else
        {
            // If items are already present, this applies the selection at once through
            // resolveItems.
            getItems( true ); // Forces a possible cache fetch
        }
    }

    /**
     * Constructor.
     * 
     * @param adapterView View to use for selecting items. Its adapter will be set to this instance.
     * @param itemFactory A SpinnerItem instance used for creating items to be shown in the spinner/dialog.
     * @param filterEnabled Is filtering enabled?
     */
    public LazySpinnerAdapter( final AdapterView< ? extends Adapter > adapterView, final SpinnerItem itemFactory,
            final boolean filterEnabled )
    {
        // The no-selection items use an empty ID and the loading items a null ID. All four labels
        // are read once from resources here.
        this.context = adapterView.getContext();
        this.itemFactory = itemFactory;
        this.filterEnabled = filterEnabled;
        this.adapterView = adapterView;

        // Fill the providers of messages when no data is found
        noDropdownItem = itemFactory.createItem( "", context.getString( R.string.no_dropdown_selection ) );
        noSpinnerItem = itemFactory.createItem( "", context.getString( R.string.no_spinner_selection ) );
        loadingDropdownItem = itemFactory.createItem( null, context.getString( R.string.loading_dropdown_selection ) );
        loadingSpinnerItem = itemFactory.createItem( null, context.getString( R.string.loading_spinner_selection ) );
    }

    /**
     * Without an AdapterView, selectPosition and reattach do nothing and filtering stays off.
     */
    public LazySpinnerAdapter( final Context context, final SpinnerItem itemFactory )
    {
        this.context = context;
        this.itemFactory = itemFactory;
        this.filterEnabled = false;
        this.adapterView = null;

        // Fill the providers of messages when no data is found
        noDropdownItem = itemFactory.createItem( "", context.getString( R.string.no_dropdown_selection ) );
        noSpinnerItem = itemFactory.createItem( "", context.getString( R.string.no_spinner_selection ) );
        loadingDropdownItem = itemFactory.createItem( null, context.getString( R.string.loading_dropdown_selection ) );
        loadingSpinnerItem = itemFactory.createItem( null, context.getString( R.string.loading_spinner_selection ) );
    }

}
