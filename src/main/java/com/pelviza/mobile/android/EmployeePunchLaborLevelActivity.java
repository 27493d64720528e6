/*
 * Lets the user pick an entry for each labor level in a punch transfer and returns the filled-in
 * transfer record. handleIntent reads the TransferRecord and TransferSelection extras and builds
 * the list adapter, and when its data arrives applyTransferEntries copies earlier entries onto the
 * matching rows. Tapping a non-leaf row starts a REST-backed entry screen with request code 20,
 * and onActivityResult writes the returned entry name and description onto the row at the returned
 * position. collectResult turns every row into a LaborLevel stored in transferDetail, which
 * survives recreation with selectedPosition through saveExtraState and onRestoreInstanceState.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EmployeePunchLaborLevelActivity extends UnsavedDataActivity
{
	/**
	 * Bundle keys used only by saveExtraState and onRestoreInstanceState.
	 */
	private static final String transferKey = EmployeePunchLaborLevelActivity.class.getName() + "TransferKey";
	private static final String positionKey = EmployeePunchLaborLevelActivity.class.getName() + "PositionKey";

	/**
	 * Request code for the entry screen; onActivityResult passes results with any other code to
	 * the superclass.
	 */
	private final int requestCode = 20;
	
	private ListView listView;
	
	private com.pelviza.mobile.android.adapter.StaffingSelectAdapter adapter;
	
	private com.pelviza.mobile.android.transfer.TransferSelection transfer;
	
	/**
	 * Row whose entry was last returned from the entry screen; saved and restored with the
	 * instance state.
	 */
	int selectedPosition;

	/**
	 * Drives the busy indicator from the adapter's load cycle; earlier entries are applied only
	 * once rows exist, and an empty or failed load shows the empty-list text instead.
	 */
	com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectionListener listener = new com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectionListener()
    {
        @Override
        public void onDataRefreshed()
        {
            setIdle();
            if (adapter.getCount() != 0)
            	{
            	   applyTransferEntries();
            	}
            else
            	{
                setEmptyListView(listView, 0, R.string.empty_list_view_text);
            	}
        }

        @Override
        public void onLoadStarted()
        {
            setBusy();
        }

        @Override
        public void onLoadFailed()
        {
            setIdle();
            setEmptyListView(listView, 0, R.string.empty_list_view_text);
        }
    };
    
    /**
     * Record taken from the intent, replaced by the saved copy after recreation and rebuilt by
     * collectResult; null when the caller sent none.
     */
    private com.pelviza.mobile.android.bean.adapter.TransferRecord transferDetail;

	/**
	 * Finds and apply previous user and entry selections in the transfer detail
	 * record
	 */
	private void applyTransferEntries()
		{
		// laborAccountEntries take precedence over laborEntryNames, so only one of the two sources
		// is ever applied; with no record there is nothing to restore.
		if (transferDetail == null)
			{
			return;
			}
		else if (transferDetail.laborAccountEntries != null)
			{
			List<com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel> laborEntries = transferDetail.laborAccountEntries;
			for (int i = 0; i < laborEntries.size(); i++)
				{
				com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel laborLevel = laborEntries.get(i);
				// An entry without a definition name cannot be matched to a row and is skipped.
				if (laborLevel.laborLevelDefiniton != null && laborLevel.laborLevelDefiniton.name != null)
					{
					// Each entry is compared with every row label, so an entry whose definition
					// name is "Dept" fills every row labeled "Dept" with its name and description.
					for (int j = 0; j < adapter.getCount(); j++)
						{
                        if (adapter.getItem(j).getLabel().equals(laborLevel.laborLevelDefiniton.name))
                            {
                            adapter.getItem(j).setDefinitionEntryDescription(laborLevel.description);
                            adapter.getItem(j).setDefinitionEntryName(laborLevel.name);
                            }
						}
					}
				}
			// One redraw after all rows are updated shows the restored entries.
			adapter.notifyDataSetChanged();
			}
		else if (transferDetail.laborEntryNames != null)
			{
			// Names are positional: name i goes to row i, so ["A", "B"] sets the entry names of
			// rows 0 and 1 and leaves descriptions untouched; the list is expected to be no longer
			// than the row count.
			for (int i = 0; i < transferDetail.laborEntryNames.size(); i++)
			    {
                adapter.getItem(i).setDefinitionEntryName(transferDetail.laborEntryNames.get(i));                
    			}
			adapter.notifyDataSetChanged();
			}
		}

	private void findListView()
	{
		listView = (ListView) findViewById(R.id.punch_transfer_detail_item_list);
	}

	@Override
	protected boolean shouldPromptOnExit()
	{
		// The exit prompt appears only while the adapter reports a selected item.
		return adapter.hasSelectedItem();
	}

	@Override
	protected void saveExtraState(final Bundle outState)
	{
		super.saveExtraState(outState);
		if (outState != null)
		{
			outState.putParcelable(transferKey, transferDetail);
			outState.putInt(positionKey, selectedPosition);
		}
	}
	
	@Override
	protected boolean collectResult(final Intent data)
	{
	    // Stays false when the adapter returns no row list, leaving data untouched.
	    boolean returnVal = false;
	    List<com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem> rows = adapter.getItems(false);
	    if (rows != null)
	        {
	        int size = rows.size();
            List<com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel> items = new ArrayList<com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel>();
			
            for (int i = 0; i < size; i++)
                {
                // Every row must be a DefinitionEntryItem, or this cast throws.
                com.pelviza.mobile.android.bean.adapter.DefinitionEntryItem row = (com.pelviza.mobile.android.bean.adapter.DefinitionEntryItem) rows.get(i);

                // Each row yields one LaborLevel seeded with the row's id and name; the chosen
                // entry name then replaces that name, the description is filled, and the
                // definition name is set to the row name.
                com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel laborLevel = new com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel(row.id_local, row.name);
                laborLevel.name = row.getDefinitionEntryName();
                laborLevel.description = row.getDefinitionEntryDescription();
                // Creates the definition when the constructor left it null, so its name can be
                // set.
                if (laborLevel.laborLevelDefiniton == null)
                    {
                    laborLevel.laborLevelDefiniton = new com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevelDefinition();
                    }
                laborLevel.laborLevelDefiniton.name = row.name;
                items.add(laborLevel);
                }

            // Package the labor level entries into the transfer record returned as the result
            if (transferDetail == null)
				{
				transferDetail = new com.pelviza.mobile.android.bean.adapter.TransferRecord();
				}
			else
				{
				// Clearing the account id and positional names leaves laborAccountEntries as the
				// only source, which applyTransferEntries reads first on the next load.
				transferDetail.laborAccountId = null;
				transferDetail.laborEntryNames = null;
				}
            if (transferDetail.laborAccountEntries == null)
				{
				transferDetail.laborAccountEntries = new ArrayList<com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel>();
				}
			else
				{
				// The existing list is emptied and refilled instead of appended to, so collecting
				// again does not duplicate entries.
				transferDetail.laborAccountEntries.clear();
				}
            transferDetail.laborAccountEntries.addAll(items);
			// The record is returned under the add-new-transfer screen's response key.
			data.putExtra(EmployeePunchAddNewTransferActivity.responseKey, transferDetail);
		    returnVal = true;
    	    }
		return returnVal;
	}

	@Override
	protected void handleIntent(final Timestamped timestamped)
	{
		// The intent must carry a TransferSelection, because transfer.userType is read without a
		// null check. The TransferRecord extra may be absent.
		transferDetail =
			getIntent().getParcelableExtra(
				com.pelviza.mobile.android.bean.adapter.TransferRecord.class.getName());
	    transfer = getIntent().getParcelableExtra(com.pelviza.mobile.android.transfer.TransferSelection.class.getName());

	    // A new adapter is built on each call, bound to the list view found in onCreate and to the
	    // transfer's user type.
	    adapter = new com.pelviza.mobile.android.adapter.StaffingSelectAdapter(this, listView, transfer.userType);
	    adapter.setListener(listener);

	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(final AdapterView<?> parent, final View v,
					final int position, final long id)
				{
				// Tapping a leaf row does nothing; only non-leaf rows open the entry list.
				if (!adapter.isLeaf(position))
					{
					com.pelviza.mobile.android.bean.adapter.DefinitionEntryItem selected = adapter.getItem(position);
					Intent intent = RestRequestFactory2.createRestIntent(EmployeePunchLaborLevelActivity.this, R.string.content_type_punchtransfer, R.string.action_punch_labor_level_entry);
					intent.putExtra(EmployeePunchLaborLevelEntriesActivity.definitionIdKey, selected.id.value);
					intent.putExtra(EmployeePunchLaborLevelEntriesActivity.definitionNameKey, selected.name);
					// The row position goes to the entry screen and comes back in its result,
					// telling onActivityResult which row to update.
					intent.putExtra(EmployeePunchLaborLevelActivity.selectedEntryPositionKey, position);
					intent.putExtra(com.pelviza.mobile.android.transfer.TransferSelection.class.getName(), transfer);
					// The current entry name is sent only if one is set, and the description only
					// together with a name, so the entry screen can preselect it.
					if (selected.getDefinitionEntryName() != null)
						{
						intent.putExtra(EmployeePunchLaborLevelActivity.entryNameKey, selected.getDefinitionEntryName());
						if (selected.getDefinitionEntryDescription() != null)
							{
							intent.putExtra(EmployeePunchLaborLevelActivity.entryTextKey, selected.getDefinitionEntryDescription());
							}
						}
					startActivityForResult(intent, requestCode);
					ViewUtils.slideForward(EmployeePunchLaborLevelActivity.this);
					}
				}
		});

		checkBusy();
	}

	@Override
	public void handleStartActivityOnDefaultRESTResponseFailed(final RESTResponse response, final Intent intent)
	{
		setIdle();
	}
	
    public static final String responseKey = EmployeePunchLaborLevelActivity.class.getName() + ".response";
    public static final String entryTextKey = EmployeePunchLaborLevelActivity.class.getName() + ".entryText";
    public static final String entryNameKey = EmployeePunchLaborLevelActivity.class.getName() + ".entryName";
    public static final String selectedEntryPositionKey = EmployeePunchLaborLevelActivity.class.getName() + ".selectedEntryPosition";

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
    	setIdle();
    	// A cancelled result or one without data only clears the busy state.
    	if (requestCode != this.requestCode)
    		{
    		super.onActivityResult(requestCode, resultCode, data);
    		}
		else if(resultCode == Activity.RESULT_OK && data != null)
			{
			// The entry screen adds name and text only for an item with its icon enabled; when
			// they are absent getString returns null, so the row's entry is cleared.
			String entryText = data.getExtras().getString(entryTextKey);
			String entryName = data.getExtras().getString(entryNameKey);
			selectedPosition = data.getExtras().getInt(selectedEntryPositionKey);
			com.pelviza.mobile.android.bean.adapter.DefinitionEntryItem selectedItem = adapter.getItem(selectedPosition);
			selectedItem.setDefinitionEntryDescription(entryText);
			selectedItem.setDefinitionEntryName(entryName);
			adapter.notifyDataSetChanged();
			refreshUnsaved();
			}
		}

	@Override
	public void onCreate(final Bundle savedInstanceState)
		{
		// assign view content
		super.onCreate(savedInstanceState, responseKey);
		setContentView(R.layout.punch_transfer_detail);
	
		// set the screen title
		setTitle(R.string.employee_punch_activity_labor_level_title);
	
		// find list views
		findListView();
		
        // findListView has already run because the adapter and click listener set up in
        // handleIntent(Timestamped) use listView.
        handleIntent();
		}

	@Override
	protected void onDestroy() {
	    // The adapter is invalidated only when the activity is really finishing, not when it is
	    // destroyed for a configuration change.
	    if (isFinishing()) {
	        adapter.invalidate();
	    }
	    super.onDestroy();
	}

	@Override
	public void onNewIntent(final Intent intent)
		{
		super.onNewIntent(intent);

		listView.startLayoutAnimation();
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		// handle the clear selection item
		if (item.getItemId() == R.id.app_menu_clear_selection)
			{
			adapter.clearSelections();
			adapter.notifyDataSetChanged();
			// Clearing selections changes the rows, so the list is redrawn and the unsaved state
			// rechecked.
			refreshUnsaved();
			return true;
			}
		return super.onOptionsItemSelected(item);
		}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
		{
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null)
			{
			// Android calls this after onCreate, so the saved record replaces the one read from
			// the intent.
			transferDetail = savedInstanceState.getParcelable(transferKey);
			selectedPosition = savedInstanceState.getInt(positionKey);
			}
		}
}
