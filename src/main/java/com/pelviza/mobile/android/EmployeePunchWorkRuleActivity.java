/*
 * Lets the user pick one work rule for a punch transfer and returns it in the transfer record.
 * handleIntent reads the TransferRecord and TransferSelection extras, creates the adapter once and
 * wires a click listener that finishes as soon as a row is selected. When data arrives,
 * selectWorkRule preselects the row matching the record's work rule. collectResult writes the
 * chosen rule's name and id, or clears both, before returning the record. transferDetail survives
 * recreation through saveExtraState and onRestoreInstanceState.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.ItemConfigAdapter;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectionListener;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.http.rest.RESTResponse;

import java.util.List;

public class EmployeePunchWorkRuleActivity extends UnsavedDataActivity
{
	private static final String transferKey = EmployeePunchWorkRuleActivity.class.getName() + "TransferKey";

	private ListView listView;

	private ItemConfigAdapter adapter;

	private com.pelviza.mobile.android.bean.adapter.TransferRecord transferDetail;
	private com.pelviza.mobile.android.transfer.TransferSelection transfer;
	
	/**
	 * A non-empty refresh reapplies the earlier selection; an empty or failed load shows the
	 * "none" empty text.
	 */
	SelectionListener listener = new SelectionListener()
    {
        @Override
        public void onDataRefreshed()
        {
            setIdle();
            if (adapter.getCount() != 0)
            	{
            	   selectWorkRule();
            	}
            else
            	{    
                setEmptyListView(listView, 0, R.string.empty_list_view_text_none);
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
            setEmptyListView(listView, 0, R.string.empty_list_view_text_none);
        }
    };

	private void selectWorkRule()
		{
		// Find and apply previous user selections from the transfer detail
		// record
		if (transferDetail == null)
			{
			return;
			}
		else if (transferDetail.workRuleName != null)
			{
			// The name is tried first; the id is consulted only when the record has no name, so a
			// record holding only workRuleId "7" selects the row whose id equals "7".
			List<SpinnerItem> items = adapter.getItems(false);
			for (SpinnerItem item : items)
				{
				if (item.getLabel().equals(transferDetail.workRuleName))
					{
					// Stops at the first match, so at most one row is selected.
					adapter.setSelection(item, true);
					return;
					}
				}
			}
		else if (transferDetail.workRuleId != null)
			{
			List<SpinnerItem> items = adapter.getItems(false);
			for (SpinnerItem item : items)
				{
				if (item.getId().equals(transferDetail.workRuleId))
					{
					adapter.setSelection(item, true);
					return;
					}
				}
			}
		}

	private void findListView()
	{
		listView = (ListView) findViewById(R.id.punch_transfer_detail_item_list);
        // The empty text is set before any data loads, so an empty list shows it from the start.
        setEmptyListView(listView, 0, R.string.empty_list_view_text_none);
	}

	@Override
	protected boolean shouldShowCheckmark() {
		return false;
	}
	
	@Override
	protected void saveExtraState(final Bundle outState)
	{
	    super.saveExtraState(outState);
	    if (outState != null)
	        {
	        outState.putParcelable(transferKey, transferDetail);
	        }
	}

	@Override
	protected boolean collectResult(final Intent data)
	{
		// Reads the row at the adapter's selected position, which the click listener makes sure
		// exists before finishing.
		com.pelviza.mobile.android.bean.adapter.IconLabelItem iconLabelItem = adapter.getItem(adapter.getSelectedPosition());
		if (transferDetail == null)
			{
			// Without an incoming record a new one is created, so a result is always returned.
			transferDetail = new com.pelviza.mobile.android.bean.adapter.TransferRecord();
			}
		// An item without its icon enabled clears both name and id, so the caller receives no work
		// rule.
		if (iconLabelItem.isIconEnabled())
    		{
    		transferDetail.workRuleName = iconLabelItem.name;
    		transferDetail.workRuleId = iconLabelItem.getId();
    		}
		else
		    {
            transferDetail.workRuleName = null;
            transferDetail.workRuleId = null;
		    }
        data.putExtra(EmployeePunchAddNewTransferActivity.responseKey, transferDetail);
		return true;
	}

	protected void handleIntent(final Timestamped timestamped)
	{
		transferDetail = getIntent().getParcelableExtra(com.pelviza.mobile.android.bean.adapter.TransferRecord.class.getName());
		// The intent must carry a TransferSelection, because transfer.userType is read when the
		// adapter is created.
		transfer = getIntent().getParcelableExtra(com.pelviza.mobile.android.transfer.TransferSelection.class.getName());

		// An existing adapter is kept, so handling another intent only rebinds the listener and
		// click handler.
		if (adapter == null)
			{
		    adapter = new ItemConfigAdapter(listView, transfer.userType);
			}
        adapter.setListener(listener);
      
     	listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
				{
				// Finishes only if the toggle leaves an item selected.
				adapter.toggleSelectionAt(position);
                if (adapter.hasSelectedItem())
                    {
                    finishWithResult(true);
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
	
	public static final String responseKey = EmployeePunchWorkRuleActivity.class.getName() + ".response";
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
		{
		// assign view content
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punch_transfer_detail);

		// set the screen title
		setTitle(R.string.punch_workrule_activity_title);

		// find list views
		findListView();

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
	public void onNewIntent(Intent intent)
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
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
		{
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null)
			transferDetail = savedInstanceState.getParcelable(transferKey);
		}
}
