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

public abstract class SimpleCodeListAdapter extends CodeListAdapter implements Filterable
{
	private SimpleCodeListFilter mFilter;
	private ItemWithIcon lastSelectedItem;
	private boolean doneMenuItemState;
	private List<Item> originalValues;
	private boolean isDialog = false;
	private List<Item> filterListItems;
	private DataListener dataListener;

	/**
	 * The callback interface used to wrap whatever gui element we're using this
	 * with. This is set through {@link #setDataListener(DataListener)}.
	 * 
	 * 
	 */
	public static interface DataListener
	{
		/**
		 * Called before the task is executed.
		 */
		public void onBeforeDataLoading();

		/**
		 * called when the loader has retrieved appropriate data for this
		 * adapter.
		 */
		public void onDataLoadSuccessfull();

		/**
		 * called when the loader has been notified of an error.
		 */
		public void onDataLoadFailure();
	}

	/**
	 * Supplied to the {@link CodeListAdapter} class so it operates on the
	 * correct implementation of the {@link Item} interface.
	 * 
	 * This interface is for use with iconized lists so the icon can be
	 * manipulated.
	 * 
	 * 
	 */
	public interface ItemWithIcon extends Item
	{
		public boolean getIconState();

		public void setIconState(boolean state);
	}

	public SimpleCodeListAdapter(AdapterView<? extends Adapter> view, ItemWithIcon firstItem, boolean isDialog)
	{
		super(view, firstItem);
		this.isDialog = isDialog;
	}

	public DataListener getDataListener()
	{
		return dataListener;
	}

	public void setDataListener(DataListener dataListener)
	{
		this.dataListener = dataListener;
	}

	public int getSelectedLeafPosition()
	{
		// Returns -1 when nothing is selected or the selection is absent from the current list.
		// The current list is the filtered one while a filter is active.
		int value = -1;
		if (lastSelectedItem != null)
		{
			List<Item> items = getItems(false);
			value = (items != null) ? items.indexOf(lastSelectedItem) : -1;
		}
		return value;
	}

	public void setSelectedLeafItem(ItemWithIcon leaf)
	{
		lastSelectedItem = leaf;
	}

	public ItemWithIcon getSelectedLeafItem()
	{
		return lastSelectedItem;
	}

	public boolean isDoneMenuItemState()
	{
		List<Item> items = getItems(false);

		// Done is reported only while the selected item is still in the visible list. Filtering it
		// out turns Done off.
		if (lastSelectedItem != null)
		{
			if (items != null)
			{
				if (items.contains(lastSelectedItem))
				{
					return doneMenuItemState;
				}
			}
		}

		return false;
	}

	public void setDoneMenuItemState(boolean value)
	{
		doneMenuItemState = value;
	}

	/**
	 * Re-populates our {@link #lastSelectedItem} and the
	 * {@link #doneMenuItemState}. The icon on an {@link ItemWithIcon} instance
	 * is either on or off, and that is the state that referenced to get the
	 * on/off status of all items managed in the list.
	 */
	protected void refetchSelectionState()
	{
		List<Item> items = getItems(false);

		if (items != null)
		{
			// The first item whose icon is on becomes the selection. If none is on, the earlier
			// selection and Done state stay as they were.
			for (int i = 0; i < items.size(); i++)
			{
				ItemWithIcon temp = (ItemWithIcon) items.get(i);

				if (temp != null && temp.getIconState())
				{
					lastSelectedItem = temp;

					doneMenuItemState = true;

					break;
				}
			}
		}
	}

	@Override
	public void initialize()
	{
		super.initialize();
		// Runs after the base initialize so the loaded items are there to scan.
		refetchSelectionState();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			LayoutInflater from = LayoutInflater.from(context);
			convertView = from.inflate(getViewResourceId(), null);
		}

		ItemWithIcon item = (ItemWithIcon) getItemAtPosition(position);

		// Null text shows the NO_DROP_DOWN_ITEM text instead.
		String text = (item.getText() != null) ? item.getText() : NO_DROP_DOWN_ITEM.getText();
		((TextView) convertView.findViewById(R.id.item_text)).setText(text);

		// In dialogs the background level marks a single row (3), the first
		// row (1) and the last row (2).
		if (convertView.getBackground() != null)
		{
			// Level 0 is used outside dialogs and for middle rows. A count of 1 is checked before
			// position 0, so a single row gets 3.
			int level = 0;
			if (isDialog)
			{
				int count = this.getCount();
				if (count == 1)
				{
					level = 3;
				}
				else if (position == 0)
				{
					level = 1;
				}
				else if ((position + 1) == count)
				{
					level = 2;
				}
			}

			convertView.getBackground().setLevel(level);
		}

		showItemSelection(item, convertView);

		return convertView;
	}

	protected void showItemSelection(ItemWithIcon item, View convertView)
	{
		ImageView imgView = (ImageView) convertView.findViewById(R.id.selectBtn);

		if (imgView != null)
		{
			// Sentinel items are matched by identity and never show the icon.
			if (item == NO_DROP_DOWN_ITEM || item == LOADING_SPINNER_ITEM)
			{
				imgView.setVisibility(View.GONE);
			}
			else
			{
				adjustSelectionIconForState(imgView, item);
			}
		}
	}

	/**
	 * sets the visibility of the selection icon for the supplied item.
	 * 
	 * @param imgView
	 * @param item
	 */
	protected void adjustSelectionIconForState(ImageView imgView, ItemWithIcon item)
	{
		imgView.setVisibility(item.getIconState() ? View.VISIBLE : View.GONE);
	}

	public Item getItemAtPosition(int position)
	{
		// Here getPositionOfFirstLoadedItem is 0, so every position asks for server items. With no
		// list, earlier positions get NO_DROP_DOWN_ITEM and the rest get LOADING_SPINNER_ITEM.
		List<Item> items = getItems((position >= getPositionOfFirstLoadedItem()));
		if (items == null)
		{
			if(position < getPositionOfFirstLoadedItem()){
				return NO_DROP_DOWN_ITEM;
			}else{
				return LOADING_SPINNER_ITEM;
			}
		}
		return items.get(position);
	}

	/**
	 * Filter items not be available any time when this is call.So this function
	 * will check if filter items is not null then it will return filter List
	 * otherwise Super.
	 */
	@Override
	public List<Item> getItems(boolean fromServer)
	{
		// An active filter result replaces the base list whatever fromServer is. Clearing the
		// filter sets it back to null.
		if (this.filterListItems != null)
		{
			return this.filterListItems;
		}
		else
		{
			return super.getItems(fromServer);
		}
	}

	public Filter getFilter()
	{
		if (mFilter == null)
			mFilter = new SimpleCodeListFilter();
		return mFilter;
	}

	/**
	 * Provide an appropriate get view resource ID for the GUI element you are
	 * using this adapter with.
	 * 
	 * @return
	 */
	protected int getViewResourceId()
	{
		return R.layout.list_item;
	}

	/**
	 * Reports a load failure if the loader has an error, and never requires a
	 * server load while the loader is in error.
	 */
	@Override
	protected boolean isRequiredToLoadFromServer(boolean viewItemSelected)
	{
		// Failure is reported only when a view item is selected. Any loader error blocks a server
		// load.
		if (viewItemSelected && getLoader().hasError())
		{
			onLoadFailed(false);
			this.notifyLoadFailed();
		}

		return super.isRequiredToLoadFromServer(viewItemSelected) && !getLoader().hasError();
	}

	/**
	 * This method is used to set the selection icon state for the selection
	 * icons used in the list items. Passing in null means that no other item in
	 * the list is considered to be selected.
	 * 
	 * @param item
	 * @param state
	 */
	public void setLeafSelectionIcon(Item item, boolean state)
	{
		// Null clears the selection without touching any icon or the Done state.
		lastSelectedItem = (ItemWithIcon) item;

		if (lastSelectedItem != null)
		{
			lastSelectedItem.setIconState(state);
			this.doneMenuItemState = state;

			// we don't notify our listeners here... these methods are a
			// convenience for manipulating the custom icon.
			notifyDataSetChanged();
		}
	}

	/**
	 * See {@link #setLeafSelectionIcon(Item, boolean)}.
	 * 
	 * @param state
	 */
	public void setSelectedLeafOnOff(boolean state)
	{
		setLeafSelectionIcon(lastSelectedItem, state);
	}

	/**
	 * We know our list items use the icon as seen here by the user clicking on
	 * the image to toggle on and off states of selections.
	 * 
	 * @param position
	 */
	public void performOnOffClick(int position)
	{
		List<Item> items = getItems(false);

		if (items == null)
		{
			return;
		}

		// The position indexes the current list, which is filtered while a filter is active.
		ItemWithIcon element = (ItemWithIcon) items.get(position);

		// A new element turns the old icon off and the new one on, and sets Done. Clicking the
		// same element toggles Done and its icon.
		if (lastSelectedItem != element)
		{
			this.doneMenuItemState = true;

			if (lastSelectedItem != null)
			{
				lastSelectedItem.setIconState(false);
			}

			setLeafSelectionIcon(element, true);
		}
		else
		{
			setSelectedLeafOnOff(!this.doneMenuItemState);
		}
	}

	/**
	 * This is used when the list is filtered. It returns the original list
	 * items saved before filtering.
	 * 
	 * @return
	 */
	public List<Item> getOriginalValues()
	{
		// Returns the unfiltered snapshot. It is null until the first filter pass.
		return originalValues;
	}

	private class SimpleCodeListFilter extends Filter
	{

		@SuppressWarnings("unchecked")
		@Override
		protected synchronized FilterResults performFiltering(CharSequence constraint)
		{

			// Nothing is filtered before a successful load.
			if (!getLoader().hasBeenLoadedSuccessfully())
			{
				return null;
			}

			FilterResults results = new FilterResults();
			if (originalValues == null)
			{
				// saves the original data in originalValues
				originalValues = new ArrayList<Item>(getItems(false));
			}
			/********
			 *
			 * If constraint(CharSequence that is received) is null or empty
			 * returns no values, else does the Filtering and returns the
			 * filtered list
			 *
			 ********/
			if (constraint == null || constraint.length() == 0)
			{
				// Null values clear filterListItems in publishResults, so the base list shows
				// again.
				results.values = null;
				results.count = 0;

			}
			else
			{
				String filterString = constraint.toString().toLowerCase();
				FilterResults oReturn = new FilterResults();
				final List<Item> list = originalValues;
				int count = list.size();

				final ArrayList<Item> nlist = new ArrayList<Item>(count);
				Item candidate;

				for (int i = 0; i < count; i++)
				{
					candidate = list.get(i);
					// Case-insensitive substring match. For example, "ab" matches "Cabin".
					if (candidate.getText() != null && candidate.getText().toLowerCase().indexOf(filterString) != -1)
					{
						nlist.add(candidate);
					}
				}
				oReturn.values = nlist;
				oReturn.count = nlist.size();

				results = oReturn;
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results)
		{

			if (results == null || !getLoader().hasBeenLoadedSuccessfully())
			{
				return;
			}

			filterListItems = (List<Item>) results.values;
			// No matches, or a cleared filter, invalidates the view instead of refreshing it.
			if (results.count > 0)
			{
				notifyDataSetChanged();

			}
			else
			{
				notifyDataSetInvalidated();
			}
		}

	}

	@Override
	protected int getPositionOfFirstLoadedItem()
	{
		return 0;
	}
	
	
	/**
	 * This notify method is called when a background loader task has completed,
	 * failed or about to start.
	 */
	@Override
	public void notifyBeforeLoading()
	{
		// Each notify method forwards to the listener when one is set. Otherwise it does nothing.
		if (dataListener != null)
			dataListener.onBeforeDataLoading();
	}

	@Override
	public void notifyLoadSuccessfull()
	{
		if (dataListener != null)
			dataListener.onDataLoadSuccessfull();
	}

	@Override
	public void notifyLoadFailed()
	{
		if (dataListener != null)
			dataListener.onDataLoadFailure();

	}
}
