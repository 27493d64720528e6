/*
 * Base for filterable list adapters in which at most one row is selected, shown by each item's
 * icon flag. The selection lives in selectedItem plus hasSelection and is rebuilt from the items'
 * icon flags by initSelection whenever reattach runs. Text filtering in ItemFilter stores a
 * filtered list that getItems returns in place of the lazily loaded source list, so position
 * lookups, selection queries and row binding all see the filtered view. Loader callbacks are
 * passed on to an optional SelectionListener.
 */
package com.pelviza.mobile.android.bean.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableListAdapter extends LazySpinnerAdapter implements Filterable 
{
  private ItemFilter filter;
  /**
   * When true, getView sets row background levels that mark the first, last and only rows.
   */
  private boolean useBackgroundLevels = false;
  private boolean hasSelection;
  private SelectionListener listener;
  private SelectableItem selectedItem;
  /**
   * allItems is a snapshot of the full list taken on the first filter pass; textFilteredItems,
   * when non-null, replaces the source list in getItems.
   */
  private List<SpinnerItem> allItems, textFilteredItems;
	
  public interface SelectableItem extends SpinnerItem
  {
    public boolean isIconEnabled();
    public void setIconEnabled(boolean isEnabled);
  }
  public interface SelectionListener
  {
    public void onLoadStarted();
  
    public void onLoadFailed();
  
    public void onDataRefreshed();
  } 
  
  public SelectionListener getListener()
  {
    return listener;
  }
  
  protected void updateSelectVisibility(ImageView selectView, SelectableItem item) 
  {
    selectView.setVisibility(item.isIconEnabled() ? View.VISIBLE : View.GONE);
  }
  
  public SelectableListAdapter(AdapterView<? extends Adapter> spinner, SelectableItem emptyItem, boolean useBackgroundLevels)
  {
    super(spinner, emptyItem);
    this.useBackgroundLevels = useBackgroundLevels;
  }
  
  public List<SpinnerItem> getAllItems() {
    return allItems;
  }
  
  public SpinnerItem getItemAt(int position) {
    List<SpinnerItem> vals = getItems(position >= getPlaceholderCount());
    // With no list yet, positions below the placeholder count get the no-dropdown item and the
    // rest get the loading item; with the zero placeholders set here, a missing list always yields
    // the loading item.
    return vals ==null ?  ( position < getPlaceholderCount() ? noDropdownItem : loadingSpinnerItem ): vals.get(position);
  }

  public SelectableItem getSelectedItem()
  {
    return selectedItem;
  }
  
  public int getSelectedPosition() {
    return selectedItem != null ? getItems(false).indexOf(selectedItem) :-1;
  }
  
  public boolean hasSelectedItem() 
  {
    List<SpinnerItem> items = getItems(false);
    // Counts as selected only when an item is set, is still in the current, possibly filtered,
    // list, and hasSelection is true.
    return selectedItem != null && items != null && items.contains(selectedItem) && hasSelection;    
  }

  public void toggleSelectionAt(int position)
  {
    List<SpinnerItem> items = getItems(false);
    if (items == null) return;
    SelectableItem i =  (SelectableItem)items.get(position);
    // Choosing a different row clears the previous row's icon and selects the new one; choosing
    // the selected row again flips hasSelection and its icon.
    if(selectedItem != i) 
    {
      hasSelection = true;
      if(selectedItem != null) 
      {
        selectedItem.setIconEnabled(false);
      }
      setSelection(i, true);
    }
    else
    {
      setSelected( !hasSelection ) ;
    }  
  }

  protected void initSelection() 
  {
    List<SpinnerItem> items = getItems(false);
    if (items != null) {
      // The first item with its icon on becomes the selection; any later flagged items are
      // ignored.
      for (int i = 0; i < items.size(); i++) {
        SelectableItem item = (SelectableItem)items.get(i);
        if (item != null && item.isIconEnabled()) {
          selectedItem = item;
          hasSelection = true;
          return;
        }
      }
    }
  }

  public void setListener(SelectionListener listener) {
    this.listener = listener;
  }

  public void setHasSelection(boolean hasSelection)
  {
    this.hasSelection = hasSelection;
  }

  public void setSelection(SpinnerItem spinnerItem, boolean isSelected)
  {
    selectedItem = (SelectableItem)spinnerItem;
    // Passing null clears selectedItem but leaves hasSelection and the views untouched.
    if ( selectedItem != null ) {
      selectedItem.setIconEnabled(isSelected);
      hasSelection = isSelected;
      notifyDataSetChanged();
    }
  }
  
  /**
   * Unlike setSelection, this changes neither the icon flag nor hasSelection and does not refresh
   * the list.
   */
  public void setSelectedItem(SelectableItem selectedItem)
  {
    this.selectedItem = selectedItem;
  }

  public void setSelected(boolean isIconEnabled)
  {
    setSelection(selectedItem, isIconEnabled);
  }
  
  protected void bindSelectButton(SelectableItem t, View v)
  {
    ImageView selectView = (ImageView) v.findViewById(R.id.selectBtn);
    if (selectView != null) 
    {
      // Placeholder rows never show a select button.
      if ( t == noDropdownItem || t == loadingSpinnerItem ) {
        selectView.setVisibility(View.GONE);
      } else {
        updateSelectVisibility(selectView, t);
      }
    }
  }

  @Override  
  public Filter getFilter()
  {
    if (filter == null)
      filter = new ItemFilter();
    return filter;
  }
  
  @Override
  protected int getPlaceholderCount()
  {
    return 0;
  }
  
  @Override
  protected int getSpinnerLayoutId()
  {
    return R.layout.list_item;
  }
  
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) 
      convertView = LayoutInflater.from(context).inflate(getSpinnerLayoutId(), null);

    SelectableItem item =  (SelectableItem)getItemAt(position);
    String itemLabel = item.getLabel() != null ? item.getLabel() : noDropdownItem.getLabel();
    ((TextView) convertView.findViewById(R.id.item_text)).setText(itemLabel);

    if (convertView.getBackground() != null) {
      // Levels are 3 for a single row, 1 for the first, 2 for the last, and 0 otherwise or when
      // levels are off; with 4 rows, positions 0 to 3 get 1, 0, 0, 2.
      int level = 0;
      if(useBackgroundLevels) {
        int count = getCount();
        if (count == 1) {
          level = 3;
        } else if (position == 0) {
          level = 1;
        } else if (position == count - 1) {
          level = 2;
        }
      }
      convertView.getBackground().setLevel(level);
    }
    bindSelectButton(item, convertView);
    return convertView;
  }
  
  
  private class ItemFilter extends Filter 
  {
    @Override
    protected synchronized FilterResults performFiltering(CharSequence constraint) 
    {
      if(!createSource().hasItems()) return null;
      FilterResults results = new FilterResults();
      // The full list is captured once, before any filter result has been published, so later
      // passes search it rather than a previous result.
      if (allItems == null) 
      {
        allItems = new ArrayList<SpinnerItem>(getItems(false));
      }
        
      if (constraint == null || constraint.length() == 0) 
      {
        // An empty constraint yields null values, which publishResults stores so that getItems
        // falls back to the unfiltered source.
        results.values = null;
        results.count = 0;
        return results;
      } 

      String filterString = constraint.toString().toLowerCase();
      List<SpinnerItem> values = allItems;
      int count = values.size();

      List<SpinnerItem> nlist = new ArrayList<SpinnerItem>(count);
        
      for (int i = 0; i < count; i++) 
      {
        SpinnerItem value = values.get(i);
        // Case-insensitive substring match, so "ho" keeps "Home" and "Shop"; a null label becomes
        // "", which a non-empty constraint never matches.
        String valueText = value.getLabel() != null ? value.getLabel().toLowerCase() : "";
        if (valueText.indexOf(filterString) != -1) 
        {
          nlist.add(value);
        }
      }
      results.values = nlist;
      results.count = nlist.size();

      return results;
      }

    @Override
    protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
      if(!createSource().hasItems()) return;
      textFilteredItems = (List<SpinnerItem>) results.values;
      // A non-empty result refreshes the list; an empty one, including a cleared filter,
      // invalidates it.
      if (results.count > 0)
        notifyDataSetChanged();
      else
        notifyDataSetInvalidated();
    }
  }
  
  @Override
  public List<SpinnerItem> getItems(boolean shouldLoad)
  {
    return textFilteredItems != null ? textFilteredItems : super.getItems(shouldLoad);
  }
  
  @Override
  public void reattach() {
    super.reattach();
    // Restores the selection from the items' icon flags after the data source is reattached.
    initSelection();
  }
  
  @Override
  protected boolean shouldLoad(boolean promptToLoad) {
    // On a prompted load from a source in error, the empty state is shown and the listener is told
    // of a refresh, and loading is refused while the error remains.
    if(promptToLoad && createSource().hasError())
    {
      showEmptyState(false);
      onDataRefreshed();
    }
    return super.shouldLoad(promptToLoad) && !createSource().hasError() ;
  }
  
  @Override
  public void onLoadStarted() 
  {
    // Each loader callback is forwarded to a different listener method: load start calls
    // onLoadStarted, load failure calls onLoadFailed, and refresh calls onDataRefreshed.
    if(listener != null) listener.onLoadStarted();
  }
  
  @Override
  public void onLoadFailed() 
  {
    if(listener != null) listener.onLoadFailed();
  }
  
  @Override
  public void onDataRefreshed() 
  {
    if(listener != null) listener.onDataRefreshed();
  }
}
