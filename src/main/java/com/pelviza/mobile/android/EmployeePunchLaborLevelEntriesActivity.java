/*
 * Shows the entries of one labor level definition and returns the one the user picks. handleIntent
 * takes the definition id, name and transfer user type from the intent to build a scoped adapter
 * shared by the list and an autocomplete search box, both wired to one click listener. Once data
 * arrives the entry passed in by the caller is preselected. A tap that leaves an item selected
 * finishes at once with a result holding the entry name, description and the caller's row
 * position.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.widget.AutoCompleteTextView;

import java.util.List;

public class EmployeePunchLaborLevelEntriesActivity extends UnsavedDataActivity
{
	private ListView listView;

	private com.pelviza.mobile.android.adapter.ScopedListAdapter adapter;
	
    private AutoCompleteTextView searchBox;
    
    public static final String responseKey = EmployeePunchLaborLevelEntriesActivity.class.getName() + ".response";
    public static final String definitionIdKey = EmployeePunchLaborLevelEntriesActivity.class.getName() + ".definitionId";
    public static final String definitionNameKey = EmployeePunchLaborLevelEntriesActivity.class.getName() + ".DefinitionName";
    
	/**
	 * If nothing is selected after the toggle, the screen stays open.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            adapter.toggleSelectionAt(position);
            if (adapter.hasSelectedItem())
                {
                finishWithResult(true);                
                }
        }
    };
    
    /**
     * The search box is disabled while loading and enabled again, with its text cleared, only
     * after a refresh that returns rows.
     */
    com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectionListener listener = new com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectionListener() {

        @Override
        public void onDataRefreshed() {
            setIdle();
            if (adapter.getCount() != 0) {
                selectPreviousEntry();
                searchBox.setEnabled(true);
                searchBox.setText(null);
            } else {
                setEmptyListView(listView, 0, R.string.empty_list_view_text);
            }
        }

        @Override
        public void onLoadStarted() {
            setBusy();
            searchBox.setEnabled(false);
        }

        @Override
        public void onLoadFailed() {
            setIdle();
            setEmptyListView(listView, 0, R.string.empty_list_view_text);
        }
        
    };
    
    private void selectPreviousEntry() {
        Intent intent = getIntent();
        // Without an entry name from the caller, nothing is preselected and the list is not
        // redrawn.
        if (intent.hasExtra(EmployeePunchLaborLevelActivity.entryNameKey)) {
            String name = getIntent().getStringExtra(EmployeePunchLaborLevelActivity.entryNameKey);
            List<com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem> items = adapter.getItems(false);
            for (LazySpinnerAdapter.SpinnerItem item : items) {
                // compare only the part of the label before the first "-"
                if (item.getLabel().split("-")[0].trim().equals(name)) {
                    // For example, the label "100 - Sales" yields "100" and matches the entry name
                    // "100"; only the first match is selected.
                    adapter.setSelection(item, true);
                    break;
                }
            }
        adapter.notifyDataSetChanged();
        }
    }

  private void findViews()
	{
		listView = (ListView) findViewById(R.id.labor_level_entries_list);
        searchBox = (AutoCompleteTextView) findViewById(R.id.searchBox);
	}

	@Override
	protected boolean shouldPromptOnExit()
	{
		return adapter.hasSelectedItem();
	}

	@Override
	protected boolean collectResult(Intent data)
	{
	    // The selected item must be a LaborLevelItem for this cast.
	    com.pelviza.mobile.android.bean.adapter.LaborLevelItem selectedItem = (com.pelviza.mobile.android.bean.adapter.LaborLevelItem)adapter.getSelectedItem();
	    // Name and text are returned only for an icon-enabled item; without them the caller clears
	    // that row's entry.
	    if (selectedItem.isIconEnabled())
	    {
            data.putExtra(EmployeePunchLaborLevelActivity.entryNameKey, selectedItem.name);
            data.putExtra(EmployeePunchLaborLevelActivity.entryTextKey, selectedItem.description);
	    }
	    // The row position from the intent is echoed back unchanged so the caller updates the
	    // right row.
	    data.putExtra(EmployeePunchLaborLevelActivity.selectedEntryPositionKey,
	    		getIntent().getExtras().getInt(EmployeePunchLaborLevelActivity.selectedEntryPositionKey));
	    return true;
	}
	
	protected void handleIntent(final Timestamped timestamped)
	{
		// Replaces the generic title set in onCreate with the definition name.
		String definitionName = getIntent().getExtras().getString(definitionNameKey);
		setTitle(definitionName);
		// The intent must carry a TransferSelection, because transfer.userType is read without a
		// null check.
		String definitionId = getIntent().getExtras().getString(EmployeePunchLaborLevelEntriesActivity.definitionIdKey);
		com.pelviza.mobile.android.transfer.TransferSelection transfer = getIntent().getParcelableExtra(com.pelviza.mobile.android.transfer.TransferSelection.class.getName());

		adapter = new com.pelviza.mobile.android.adapter.ScopedListAdapter(listView, transfer.userType, definitionId);
		adapter.setListener(listener);
        // Search box and list share one adapter, so filtering and tapping act on the same items.
        searchBox.setAdapter(adapter);
        searchBox.setOnItemClickListener(itemClickListener);
        listView.setOnItemClickListener(itemClickListener);


		checkBusy();
	}

	@Override
	public void handleStartActivityOnDefaultRESTResponseFailed(final RESTResponse response, final Intent intent)
	{
		setIdle();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// assign view content
		super.onCreate(savedInstanceState, responseKey);
		setContentView(R.layout.punch_labor_level_entries);
	
		// set the screen title
		setTitle(R.string.employee_punch_activity_labor_level_title);
	
		// find list views
		findViews();
		
			handleIntent();
	}
	
	@Override
	protected void onDestroy() {
	    if (isFinishing()) {
	        // Invalidated only when finishing, not on a configuration change.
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
			adapter.setSelected(false);
			return true;
			}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected boolean shouldShowCheckmark() {
		return false;
	}
}
