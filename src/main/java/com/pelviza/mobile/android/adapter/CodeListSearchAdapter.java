/*
 * Shows a loaded code list in an AutoCompleteTextView's suggestion dropdown and, when one is
 * given, in a second list view, and narrows both with a case-insensitive substring filter. The
 * constructor makes this adapter the search box's adapter. It also wraps the parent's row building
 * in a BaseAdapter for the list view, then asks the loader for data. Filtering runs
 * performFiltering and then publishResults, which stores filteredItems. From then on getItems
 * returns that subset instead of the full list, so both views show the same rows. A flag set
 * around each list-view row build picks the layout the parent inflates, and currentItemId marks
 * the checked row.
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
import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.preferences.configuration.LazyTimeFramesLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class CodeListSearchAdapter extends CodeListAdapter implements Filterable {

	private SimpleCodeListFilter mFilter;
	private AutoCompleteTextView searchBox;
	private AdapterView<? extends Adapter> listView;
	private List<Item> filteredItems;
	/**
	 * Posted to the search box's message queue after each published result, and once more when it
	 * is set.
	 */
	private Runnable filterPublishedListener;
	/**
	 * True only while the list view's wrapper builds a row; getViewResourceId reads it to choose
	 * the layout.
	 */
	private boolean loadLayoutIdForListView = false;

	protected String currentItemId;
	/**
	 * Field initialisers run after the CodeListAdapter constructor returns, so this reads the
	 * context field as that constructor left it.
	 */
	private InputMethodManager inputManager = (InputMethodManager) context
			.getSystemService(Context.INPUT_METHOD_SERVICE);

	public CodeListSearchAdapter(AutoCompleteTextView searchBox,
			AdapterView<? extends Adapter> listView, Item firstItem) {
		// A static helper is needed here because instance methods cannot be called before super;
		// it takes the search box's context first, then the list view's.
		super(getContext(searchBox, listView), firstItem);
		this.searchBox = searchBox;
		this.listView = listView;
		// Must exist before initialize, because AutoCompleteTextView.setAdapter asks a Filterable
		// adapter for its filter at that moment.
		mFilter = new SimpleCodeListFilter();
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		if (searchBox != null) {
			searchBox.setAdapter(this);
		}
		if (listView != null) {
			// The wrapper delegates to super.getCount rather than this.getCount, so the list
			// view's row count ignores the orientation rule applied to the dropdown.
			BaseAdapter adapter = new BaseAdapter() {

				public int getCount() {
					return CodeListSearchAdapter.super.getCount();
				}

				public Item getItem(int position) {
					return CodeListSearchAdapter.super.getItem(position);
				}

				public long getItemId(int position) {
					return CodeListSearchAdapter.super.getItemId(position);
				}

				public View getView(int position, View convertView,
						ViewGroup parent) {
					// Setting the flag only around super.getView makes list rows use
					// code_list_search_item, while dropdown rows built elsewhere keep
					// spinner_dropdown_item.
					loadLayoutIdForListView = true;
					View view = CodeListSearchAdapter.super.getView(position,
							convertView, parent);
					loadLayoutIdForListView = false;
					Item item = this.getItem(position);
					// A null item maps to an empty id so that equals is never called on null.
					String itemId = (item != null) ? item.getId() : "";
					initListItemTextView(view, itemId);
					return view;
				}

			};
			((AdapterView<Adapter>) listView).setAdapter(adapter);
		}
		// Requests the data only after both views have their adapters.
		getLoader().getData(null);
	}

	protected void initListItemTextView(View view, String itemId) {
		CheckedTextView itemTextView = (CheckedTextView) view
				.findViewById(R.id.item_text);
		// A null currentItemId never matches, so no row is checked until setSelectedItem is
		// called.
		itemTextView.setChecked(itemId.equals(currentItemId));
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The list view has its own wrapper adapter, which must be notified separately; the cast
		// assumes it is still the BaseAdapter installed by initialize.
		if (listView != null) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (listView == null) {
			return super.getCount();
		} else {
			// UI is setup to have list only in landscape (results are shown on
			// the suggestion list in portrait)
			Configuration config = context.getResources().getConfiguration();
			// With a list view present, the dropdown reports items only in landscape while the
			// input method is fullscreen on the search box; otherwise it reports zero and the
			// results appear only in the list view.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
					&& searchBox != null && inputManager.isActive(searchBox)
					&& inputManager.isFullscreenMode()) {
				return super.getCount();
			} else {
				return 0;
			}
		}
	}

	@Override
	protected List<Item> getItems(boolean reset) {
		List<Item> allItems = super.getItems(reset);
		// super.getItems still runs so that reset reaches the parent; filteredItems stays null
		// until the first filter result is published.
		return (filteredItems != null) ? filteredItems : allItems;
	}

	@Override
	protected int getViewResourceId() {
		return loadLayoutIdForListView ? R.layout.code_list_search_item
				: R.layout.spinner_dropdown_item;
	}

	@Override
	public void setSelectedItem(String itemId) {
		// Only records the id; the check mark changes when the list view next binds its rows.
		currentItemId = itemId;
	}

	public List<Item> getAllItems() {
		// Bypasses the filter, unlike getFilteredItems below, which goes through the getItems
		// override.
		return super.getItems(false);
	}

	public List<Item> getFilteredItems() {
		return getItems(false);
	}

	public void setOnFilterPublishedResults(Runnable listener) {
		filterPublishedListener = listener;
		if (filterPublishedListener != null && searchBox != null) {
			// Posting right away lets the listener run once on the current rows, before any filter
			// has completed.
			searchBox.post(filterPublishedListener);
		}
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private class SimpleCodeListFilter extends Filter {

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// Supplies the text written into the search box when a suggestion is picked.
			return resultValue == null ? "" : ((Item) resultValue).getText();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null result makes publishResults keep the previous filteredItems; Android's Filter
			// runs this method on a worker thread.
			if (searchBox == null || !getLoader().hasBeenLoadedSuccessfully()) {
				return null;
			}
			FilterResults results = new FilterResults();
			// A null constraint keeps every item, using the same list that getAllItems returns.
			if (constraint == null) {
				List<Item> list = getAllItems();
				results.values = list;
				results.count = list.size();
			} else {
				// This is a substring match, not a prefix match: "  Lun " becomes "lun", which is
				// found at index 0 of "lunch break" and also inside "mid-lunch".
				String prefix = constraint.toString().trim().toLowerCase();
				final List<Item> list = getAllItems();
				// With no list, results keeps a null value and a zero count, so publishResults
				// sets filteredItems to null and getItems falls back to all items.
				if (list != null) {
					final int count = list.size();
					final ArrayList<Item> newValues = new ArrayList<Item>(count);
					for (int i = 0; i < count; i++) {
						final Item item = list.get(i);
						final String valueText = item.getText().toLowerCase();
						if (prefix.length() == 0
								|| valueText.indexOf(prefix) != -1) {
							newValues.add(item);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			if (searchBox == null || !getLoader().hasBeenLoadedSuccessfully()) {
				return;
			}
			if (results != null) {
				// Runs on the UI thread and swaps in the new subset; notifyDataSetChanged then
				// refreshes the dropdown and the list view.
				filteredItems = (List<Item>) results.values;
				notifyDataSetChanged();
				if (filterPublishedListener != null) {
					searchBox.post(filterPublishedListener);
				}
			}
		}
	}

	private static Context getContext(View searchBox, View listView) {
		if (searchBox != null) {
			return searchBox.getContext();
		} else if (listView != null) {
			return listView.getContext();
		}
		return null;
	}

	public TimeFrame.RestID getRestID(String previousItemId) {
		return LazyTimeFramesLoader.getRestID(context, previousItemId);
	}

	@Override
	protected int getPositionOfFirstLoadedItem() {
		return 0;
	}

}
