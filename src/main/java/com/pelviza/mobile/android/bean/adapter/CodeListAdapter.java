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
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class to create a Spinner or a drop-down.
 * <br/><br/>
 * A CodeListAdapter can be constructed with an adapter view (see {@link #CodeListAdapter(AdapterView, Item)}), in which case {@link #initialize()}
 * assigns this adapter to that view, or with a context only.<br/><br/>
 * The items are loaded asynchronously through the loader returned by {@link #getLoader()}.<br/><br/> After
 * {@link #setSelectedItem(String)} was called, the adapter selects the item with that id as soon as the items are available.<br/><br/>
 */
public abstract class CodeListAdapter extends BaseAdapter {

  /**
   * Represents an item in the list of this adapter.
   * This can be created by the inheriting classes in any way they want.
   * The only requirement is to have a {@link #create(String, String)} method, that is used by this adapter to create an empty item. This will be
   * used internally by {@link CodeListAdapter#getView(int, View, ViewGroup)}.
   */
  public interface Item {
    String getId();
    String getText();
    void setText(String text);
    /**
     * This Item is just one instance (prototype), there is no need to have a new instance for every object.
     * @return  a newly allocated instance of the same type this Item was allocated itself, filled with the passed values 
     */
    Item create(String id, String text);
  }

  /** Constant position in the list of static items which are inserted by {@link #extractItems(LazyConfigDataLoader)} at the beginning of the list in the drop-down. */
  private static final int LOADING_ITEM_POSITION = 1;

  /** Context of this adapter */
  public final Context context;

  /**
   * This is just the prototype (the {@link Item} only needed for {@link Item#create(String, String)}. Its Id and Text should not be taken.
   */
  public final Item prototype;

  /** A static item to indicate to user that the list is being loaded */
  private Item LOADING_DROP_DOWN_ITEM;

  /** An empty (not selectable) item, which is in first position of the list and which tells user that no item is selected*/
  protected Item NO_DROP_DOWN_ITEM;

  /** A static item to indicate to user that the list is being loaded. Same functionality as {@link #LOADING_DROP_DOWN_ITEM} but for spinners.*/
  protected Item LOADING_SPINNER_ITEM;

  /** An empty (not selectable) item. Same functionality as {@link #NO_DROP_DOWN_ITEM} but for spinners.*/
  protected Item NO_SPINNER_ITEM;

  /** All items, as delivered by the {@link #getLoader()}. Is null if not loaded yet. */
  protected List<Item> dataItems;

  /** A subset of the items in {@link #dataItems}. Used if the following constraint is true : {@link #filterOnIds} && {@link #showItemsWithIds(List)} was called*/
  private List<Item> filteredDataItems;

  /** If an item with this Id has been specified internally with {@link #setSelectedItem(String)}. Is null otherwise */
  private String selectedItemId;

  /** Is true while an async load request to the conf service is running */
  private boolean dataLoading;

  /** Optional : specifies the view to which this adapter is assigned. Is null if not used. */
  AdapterView<? extends Adapter> adapterView;

  /** True if only the items whose ids were passed to {@link #showItemsWithIds(List)} are shown */
  private boolean filterOnIds;

  /** Is true if the last async load request failed */
  protected boolean loadingFailed;

  /**
   * Initializes itself with the passed adapter view.
   * @param      adapterView      The adapter view (a spinner or a dropdown) to which this adapter should be assigned
   * @param      prototype        The Item prototype which is used to create the empty item. This item (or object type) will be returned when
   *                              a consumer of the adapter calls {@link #getItem(int)} among others.
   */
  public CodeListAdapter(AdapterView<? extends Adapter> adapterView, Item prototype) {
    this(adapterView, prototype, false);
  }

  /**
   * Initializes itself with the passed adapter view.
   * @param      adapterView      The adapter view (a spinner or a dropdown) to which this adapter should be assigned
   * @param      prototype        The Item prototype which is used to create the empty item. This item (or object type) will be returned when
   *                              a consumer of the adapter calls {@link #getItem(int)} among others.
   * @param      filterOnIds      true if the #getView method should return only items whose ids were previously set with {@link #showItemsWithIds(List)}.
   *                              false if these ids are ignored. I.e, in case filterOnIds is true, the method {@link #checkItems(boolean)}
   *                              will assign a subset of {@link #dataItems} to {@link #filteredDataItems}, whose items will be returned by {@link #getView})
   */
  public CodeListAdapter(AdapterView<? extends Adapter> adapterView, Item prototype, boolean filterOnIds) {
    context = adapterView.getContext();
    this.prototype = prototype;
    this.filterOnIds = filterOnIds;
    this.adapterView = adapterView;

    // No-selection rows get an empty id and loading rows a null id. Once items are loaded,
    // isEnabled disables exactly the items whose id is null.
    NO_DROP_DOWN_ITEM = prototype.create("", context.getString(R.string.no_dropdown_selection));
    NO_SPINNER_ITEM = prototype.create("", context.getString(R.string.no_spinner_selection));
    LOADING_DROP_DOWN_ITEM = prototype.create(null, context.getString(R.string.loading_dropdown_selection));
    LOADING_SPINNER_ITEM = prototype.create(null, context.getString(R.string.loading_spinner_selection));
  }

  /**
   * Initializes itself without an adapter view.
   * @see #CodeListAdapter(AdapterView, Item)
   */
  public CodeListAdapter(Context context, Item prototype) {
    this.context = context;
    this.prototype = prototype;
    this.filterOnIds = false;
    this.adapterView = null;

    NO_DROP_DOWN_ITEM = prototype.create("", context.getString(R.string.no_dropdown_selection));
    NO_SPINNER_ITEM = prototype.create("", context.getString(R.string.no_spinner_selection));
    LOADING_DROP_DOWN_ITEM = prototype.create(null, context.getString(R.string.loading_dropdown_selection));
    LOADING_SPINNER_ITEM = prototype.create(null, context.getString(R.string.loading_spinner_selection));

  }

  /** 
   * Assigns this adapter to the {@link AdapterView} specified in the constructor, if any.
   */
  public void initialize() {
    if (adapterView != null)
      assignAdapter(adapterView);
  }

  /**
   * Assigns the input adapter view.  
   * @param      acv              The adapter view (a spinner or a dropdown) to which this adapter should be assigned. 
   */
  private void assignAdapter(AdapterView<? extends Adapter> acv) {
    ((AdapterView)acv).setAdapter(this);
  }

  /**
   @see BaseAdapter#getDropDownView for a description of this method
   */
  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(getDropDownViewResourceId(), null);
    }
    Item code;
    // Only positions at or after the first loaded position ask for a load, so drawing the
    // placeholder row alone never starts a request.
    List<Item> items = getItems(position >= getPositionOfFirstLoadedItem());
    if (items == null) {
      if (position < getPositionOfFirstLoadedItem()) {
        code = NO_DROP_DOWN_ITEM;
      } else {
        code = LOADING_DROP_DOWN_ITEM;
      }
    } else {
      code = items.get(position);
    }
    // Placeholder rows built by extractItems have null text and are drawn as the no-selection
    // item.
    code = (code.getText() == null) ? NO_DROP_DOWN_ITEM : code;
    String displayString = code.getText();
    TextView cv = (TextView)convertView.findViewById(R.id.item_text);
    cv.setText(displayString);
    convertView.setEnabled(isEnabled(position));
    return convertView;
  }

  /**
   * @see BaseAdapter#getCount()
   */
  @Override
  public int getCount() {
    int result = 0;
    List<Item> items = getItems(false);
    if (items != null) {
      result = items.size();
    } else {
      // Before items arrive, the count is the placeholder rows plus one loading row: 1 + 1 = 2 by
      // default. After a failure the loading row is dropped, leaving 1.
      if (loadingFailed)
        result = getPositionOfFirstLoadedItem();
      else
        result = getPositionOfFirstLoadedItem() + 1;
    }
    return result;
  }

  /**
   * @see BaseAdapter#getItem(int)
   */
  @Override
  public Item getItem(int position) {
    // Returns null until items are loaded, even at the placeholder position.
    Item item = null;
    List<Item> items = getItems(false);
    if (items != null)
      item = items.get(position);
    return item;
  }

  /**
   * @see BaseAdapter#getItemId
   */
  @Override
  public long getItemId(int position) {
    long result = 0;
    List<Item> items = getItems(false);
    // The id is hashed, so distinct ids may share an item id. The id at this position must be
    // non-null.
    if (items != null)
      result = items.get(position).getId().hashCode();
    return result;
  }

  /**
   @see BaseAdapter#isEnabled
   */
   @Override
   public boolean isEnabled(int position) {
     boolean result = false;
     // Before loading, only placeholder positions are enabled. Afterwards, enablement follows the
     // item id in the shown list, filtered or not.
     if (dataItems == null)
       result = position < getPositionOfFirstLoadedItem();
     else
       result = ((filterOnIds && filteredDataItems != null) ? filteredDataItems : dataItems).get(position).getId() != null;
     return result;
   }
  
   /**
   @see BaseAdapter#areAllItemsEnabled
   */
   @Override
   public boolean areAllItemsEnabled() {
     return false;
   }

   /**
    @see BaseAdapter#getView for decription of this method
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
     if (convertView == null) {
       LayoutInflater inflater = LayoutInflater.from(context);
       convertView = inflater.inflate(getViewResourceId(), null);
     }
     Item code;
     List<Item> items = getItems(position >= getPositionOfFirstLoadedItem());
     if (items == null) {
       if (position < getPositionOfFirstLoadedItem()) {
         code = NO_SPINNER_ITEM;
       } else {
         code = LOADING_SPINNER_ITEM;
       }
     } else {
       code = items.get(position);
     }
     code = (code.getText() == null) ? NO_SPINNER_ITEM : code;
     String displayString = code.getText();
     TextView cv = (TextView)convertView.findViewById(R.id.item_text);
     cv.setText(displayString);
     return convertView;
   }

   /**
    * Sets the id of the item to select. The selection is applied as soon as the items are available, loading them if necessary.
    * A null or empty id clears the selection.
    * @param       selectedItemId  The id of the item to select
    * @see         #getItems(boolean)
    */
   public void setSelectedItem(String selectedItemId) {
     this.selectedItemId = selectedItemId;
     // A null or empty id sends Integer.MIN_VALUE to the view and remembers nothing. Otherwise
     // getItems either applies the selection now or starts a load that applies it on completion.
     if (this.selectedItemId == null || this.selectedItemId.length() == 0) {
       if (adapterView != null) {
         setSelectionOnAdapterView(Integer.MIN_VALUE);
       }
       this.selectedItemId = null;
     } else
       getItems(true);
   }

   /**
    * Discards the current items and loads them again.
    */
   public void reload() {
     // Clearing the failure flag is what lets getItems request again. If the loader still reports
     // a successful load, items are rebuilt from it without a new request; reset releases the
     // loader.
     loadingFailed = false;
     dataItems = null;
     getItems(true);
     notifyDataSetChanged();
   }

   /**
    * Discards the current items and releases the loader.
    */
   public void reset() {
     loadingFailed = false;
     dataItems = null;
     // release is called only when getLoader returns a loader.
     LazyConfigDataLoader<? extends Item> loader = getLoader();
     if (loader != null)
       loader.release();
   }
   
   /**
    * Reloads the items only if the last load failed.
    */
   public void reloadOnlyAfterLoadingFailure() {
     if (loadingFailed) {
       reload();
     }
   }

   /**
    * Restricts the rendering of the getView method to the specified pseudo codes in case this adapter was constructed with
    * the filterOnIds parameter to true.
    * @param      ids              The list of pseudo codes to restrict the drop-down to. A null argument will maintain the code displaying normal.
    */
   public void showItemsWithIds(List<String> ids) {
     if (ids == null)
       filteredDataItems = null;
     else {
       if (filteredDataItems != null)
         filteredDataItems.clear();
       else
         filteredDataItems = new ArrayList<Item>();
       // Filter entries carry only an id and null text. checkItems replaces them with the matching
       // loaded items once data is available.
       for (String id : ids)
         filteredDataItems.add(prototype.create(id, null));
     }
     // Without filterOnIds the ids are stored but never applied.
     checkItems(filterOnIds);
     notifyDataSetChanged();
   }
   
   /**
    * Overwrites the loading text of the spinner item
    * @param text Text that should be displayed when the list items are to be loaded
    */
   public void setLoadingSpinnerText(String text) {
     LOADING_SPINNER_ITEM = prototype.create(null, text);
   }

   /**
    * Returns the list of items / codes, loading it from the configuration service on-the-fly if necessary, and if the loadIfNecessary is to true.
    */
   protected List<Item> getItems(boolean loadIfNecessary) {
     // The order of checks matters: cached items first, then a missing loader treated as a
     // failure, then a finished loader read synchronously, then an in-flight request awaited
     // rather than repeated.
     if (dataItems != null)
       return checkItems(false);

     LazyConfigDataLoader<? extends Item> loader = getLoader();
     if (loader == null) {
       onLoadFailed(loadIfNecessary); // notifies the change if loadIfNecessary is true
       return checkItems(false);
     }

     if (loader.hasBeenLoadedSuccessfully()) {
       extractItems(loader);
       return checkItems(true);
     }
     
     if (dataLoading)
       return checkItems(false);
     
     // After a failure no request is made until reload clears loadingFailed.
     if (isRequiredToLoadFromServer(loadIfNecessary)) {
       dataLoading = true;
       notifyBeforeLoading();
       loader.getData(getListener());
     }

     return checkItems(false);
   }

  public void notifyBeforeLoading() {}

   protected boolean isRequiredToLoadFromServer(boolean loadIfNecessary) {
     // A load is allowed only when the caller asks for one and the last load did not fail.
     return !loadingFailed && loadIfNecessary;
   }
   
   private void extractItems(LazyConfigDataLoader<? extends Item> loader) {
     // Builds getPositionOfFirstLoadedItem placeholder rows with an empty id and null text, then
     // the loaded items accepted by include, then any static items. With the default of 1 and
     // loaded A and B, the list is [placeholder, A, B].
     dataItems = new ArrayList<Item>();

     // empty first line
     for (int idx = 0; idx < getPositionOfFirstLoadedItem(); idx++)
       dataItems.add(prototype.create("", null));

     for (Item code : loader.getData(null)) {
       if (include(code)) {
         dataItems.add(code);
       }
     }

     if (dataItems != null)
       addStaticItems(dataItems); // can be overridden
   }

   /**
    * Returns the list of items / codes, filtered by the {@link #filteredDataItems} field, if necessary.
    */
   private List<Item> checkItems(boolean checkFilteredItems) {
     // some checks on filtered items
     if (filterOnIds && filteredDataItems != null) {
       if (dataItems == null)
         return null;

       if (checkFilteredItems) {
         // Keeps the loaded items whose non-null id appears in the filter, in dataItems order. For
         // example, loaded [placeholder, A, B, C] with ids [C, A] gives [A, C]. A repeated filter
         // id adds its item twice, and the placeholder is kept only if an empty id is listed.
         List<Item> dataItemsWithFilter = new ArrayList<Item>(filteredDataItems.size());
         for (Item code : dataItems)
           for (Item filteredCode: filteredDataItems)
             if (code.getId() != null && filteredCode.getId() != null && code.getId().equals(filteredCode.getId()))
               dataItemsWithFilter.add(code);
         // The filter list is replaced by these matches, so later passes match against loaded
         // items instead of bare ids.
         filteredDataItems = dataItemsWithFilter;
       }
       checkSelectedItem();
       return filteredDataItems;
     }

     checkSelectedItem();
     return dataItems;
   }

   /**
    * If we asked to set a default item after the list was loaded, do it now.
    */
   protected void checkSelectedItem() {
     // no selected item was requested
     if (selectedItemId == null)
       return;
     // for filtered items or not
     List<Item> itemsToCheck;
     if (filterOnIds && filteredDataItems != null)
       itemsToCheck = filteredDataItems;
     else 
       itemsToCheck = dataItems;
     if (itemsToCheck == null)
       return;
     // The request is cleared before searching, so it is applied at most once. An id not found in
     // the list is dropped silently.
     String idCopy = selectedItemId;
     selectedItemId = null;
     for (int itemIndex = 0; itemIndex < itemsToCheck.size(); itemIndex++) {
       if (idCopy.equals(itemsToCheck.get(itemIndex).getId())) {
         // The index refers to whichever list is shown, filtered or not.
         setSelectionOnAdapterView(itemIndex);
         break;
       }
     }
   }

   protected void setSelectionOnAdapterView(int position) {
     if (adapterView != null)
       adapterView.setSelection(position);
   }

   protected boolean include(Item item) {
     return true;
   }

   /**
    * The list which will be returned by getItems may be static for most of the time. If the object model of your list item
    * allows so, in the {@link #addStaticItems} method you can add such items to the list.
    * @param items The loaded items
    */
   protected void addStaticItems(List<Item> items) {
     // do nothing by default
   }

   protected int getPositionOfFirstLoadedItem() {
     return LOADING_ITEM_POSITION;
   }

   protected int getViewResourceId() {
     return R.layout.spinner_item;
   }

   protected int getDropDownViewResourceId() {
     return R.layout.spinner_dropdown_item;
   }

   protected LazyConfigDataLoader.LoadListener<? extends LazyConfigDataLoader<? extends Item>> getListener() {
     return new ItemLoadListener<>(this);
   }

   /**
    * Returns the loader providing the items, or null if none is available.
    */
   protected abstract LazyConfigDataLoader<? extends Item> getLoader();

   public static class ItemLoadListener<U extends LazyConfigDataLoader<?>> implements LazyConfigDataLoader.LoadListener<U> {

     /**
      * The adapter is held weakly, so a pending load does not keep the adapter or its context
      * alive. Results arriving after the adapter is collected are ignored.
      */
     protected final WeakReference<CodeListAdapter> adapter;

     public ItemLoadListener(CodeListAdapter codeListAdapter) {
       adapter = new WeakReference<CodeListAdapter>(codeListAdapter);
     }

     @Override
     public Context getRequestingContext() {
       CodeListAdapter adapterInstance = adapter.get();
       return adapterInstance != null ? adapterInstance.context : null;
     }

     /**
      * This method will be called if the data loading process was successful. Will populate the items and 
      * re-render the getView and getDropdownView after checking the filter if any.
      */
     @Override
     public void onLoaded(U loader) {
       CodeListAdapter adapterInstance = adapter.get();
       if (adapterInstance == null)
         return;
       adapterInstance.onLoadSuccessFull();
       adapterInstance.notifyLoadSuccessfull();
     }

     @Override
     public void onBeforeLoad(RestRequest2 fetcher) {
       CodeListAdapter adapterInstance = adapter.get();
       if (adapterInstance == null)
         return;
       adapterInstance.notifyBeforeLoading();
     }

     @Override
     public void onLoadFailure(U loader) {
       CodeListAdapter adapterInstance = adapter.get();
       if (adapterInstance == null)
         return;
       adapterInstance.onLoadFailed(true);
       adapterInstance.notifyLoadFailed();
     }
   }

   public void notifyLoadSuccessfull() {
     // do nothing by default
   }
   
   public void notifyLoadFailed() {
     // do nothing by default
   }
   
   /**
    * dataLoading is cleared only after the items are built and observers are notified.
    */
   private void onLoadSuccessFull() {
     extractItems(getLoader());
     checkItems(filterOnIds);
     loadingFailed = false;
     notifyDataSetChanged();
     dataLoading = false;
   }
   
   protected void onLoadFailed(boolean notifyChangedData) {
     // A failure drops the filtered items, so showItemsWithIds must be called again to restore
     // filtering.
     filteredDataItems = null;
     loadingFailed = true;
     if (notifyChangedData) {
       notifyDataSetChanged();
     }
     dataLoading = false;
   }

}
