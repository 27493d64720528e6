/*
 * Screen for composing a new punch transfer from up to three rows: org job, labor level and work
 * rule. Each row appears only when its TransferSelection flag (showRecent, showBuild, showScan) is
 * set. The TransferRecord in transferData is the shared state: rows are built from it, tapping a
 * row starts a child activity with the record and config, and onActivityResult takes back the
 * returned record and refreshes only that row. Clearing one row or all rows edits the record and
 * the row descriptions together, and edits enable the done button through refreshUnsaved. On
 * finish, collectResult stores the record under responseKey, with its transfer string taken from
 * the adapter.
 */
package com.pelviza.mobile.android;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.PunchAddNewTransferAdapter;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.punch.PunchHandler;
import com.pelviza.mobile.android.punch.PunchHandlerFactory;
import com.pelviza.mobile.android.transfer.TimecardTransferSelectionDialog;
import com.pelviza.mobile.android.transfer.TransferSelection;
import com.pelviza.mobile.android.transfer.TransferSelectionDialog;
import com.pelviza.mobile.android.transfer.TransferSelectionListener;
import com.pelviza.mobile.android.widget.ImageButton;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EmployeePunchAddNewTransferActivity extends UnsavedDataActivity implements TransferSelectionListener, TransferSelectionDialog.DialogHost {
	
	/**
	 * Each constant is used three ways: as a row's TransferInfo code, as the
	 * startActivityForResult request code for that row's child screen, and as the range checked in
	 * onActivityResult (1 to 3).
	 */
	public static final int 	jobTransferRequestCode = 1;
	public static final int 	laborLevelRequestCode = 2;
	public static final int 	workRuleRequestCode = 3;
	
	/**
	 * Bundle keys are prefixed with the class name so they do not clash with keys the base class
	 * writes into the same Bundle.
	 */
	private static final String transferKey = EmployeePunchAddNewTransferActivity.class.getName() + "TransferKey";
	public static final String 	responseKey = EmployeePunchAddNewTransferActivity.class.getName() + ".response";
	private static final String doneButtonEnabledKey = EmployeePunchAddNewTransferActivity.class.getName() + "isDoneButtonEnable";

	private Context context;
	
	private PunchAddNewTransferAdapter adapter;
	
	private ListView listView;
	private ImageButton clearButton;
	
	/**
	 * Rows currently shown, in the order job, labor level, work rule; a hidden row is left out, so
	 * positions do not map to fixed codes.
	 */
	private List<TransferInfo> entries;
	
	private TransferRecord transferData;
	private TransferSelection transferConfig;
	
	private PunchHandler punchController;
	
	/**
	 * Mirrors the done button's enabled state so it can be saved and re-applied after the activity
	 * is recreated.
	 */
	private boolean doneButtonEnabled = false;
	
	/**
	 * Re-applies row descriptions from a restored transferData. It uses the same flags that
	 * buildEntries used to add rows, so each findEntry lookup targets a row that was built from
	 * the same config.
	 */
	private void restoreEntries() {
		if(transferData != null && transferConfig != null)
		{
			if( transferConfig.showRecent ){
				TransferInfo transferInfo = findEntry(jobTransferRequestCode);
				transferInfo.setDescription(transferData.getOrgJobPathName(transferConfig));
			}
			if( transferConfig.showBuild ){
				TransferInfo laborLevelInfo = findEntry(laborLevelRequestCode);
				laborLevelInfo.setDescription(transferData.getLaborAccountName(transferConfig));
			}
			if( transferConfig.showScan){
				TransferInfo workRuleInfo = findEntry(workRuleRequestCode);
				workRuleInfo.setDescription(transferData.workRuleName);
			}			
		}
	}
	
    /**
     * Must run before handleIntent, because handleIntent and updateClearButton use listView and
     * clearButton, which are assigned here.
     */
    private void initViews() {
    	
    	Button doneButton = (Button) findViewById(R.id.done_button);
    	doneButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finishWithResult(true);
			}});
    	
    	Button recentTransferButton = (Button) findViewById(R.id.recent_transfer_button);
    	recentTransferButton.setOnClickListener(recentTransferClickListener);
    	
    	listView = (ListView) findViewById(R.id.punch_add_new_transfer_list);
    	listView.setDividerHeight(0);
    	    	
    	clearButton = (ImageButton) findViewById(R.id.clear_button);
    	clearButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			clearAllEntries();
    		}
    	});
    }

    /**
     * If there is at least one non-empty transfer entry, enable the clear button. Otherwise, disable it.
     */
    private void updateClearButton() {
    	boolean enable = false;
    	// A null record leaves the clear button disabled.
    	if(transferData != null){
    		if(!transferData.isOrgJobEmpty()  || !transferData.isLaborEmpty() || !transferData.isWorkRuleEmpty()) {
    			enable = true;
    		}
    	}
    	    	
    	clearButton.setEnabled(enable);
    }
    
	/**
	 * Updates only the row whose child activity returned a result, then pushes the list to the
	 * adapter and marks the screen unsaved, which also enables done.
	 */
	private void refreshEntry(int requestCode) {
		TransferInfo entry = findEntry(requestCode);
		if(entry == null){
			return;
		}
		switch(requestCode){
			case jobTransferRequestCode :
				// A job chosen from the list replaces any scanned value, so the barcode flag is
				// dropped; otherwise buildEntries would keep showing the barcode org job path
				// instead of this name.
				transferData.setBarcodeScan(false);
				entry.setDescription(transferData.getOrgJobPathName(transferConfig));
				break;
			case laborLevelRequestCode :
				entry.setDescription(transferData.getLaborAccountName(transferConfig));
				break;
			case workRuleRequestCode :
				entry.setDescription(transferData.getWorkRuleName(transferConfig));
				break;
		}
		
		adapter.setTransferList(entries);
		adapter.notifyDataSetChanged();
    	refreshUnsaved();
	}
	
	/**
	 * Empties every row description and swaps in a fresh TransferRecord. If no row had a
	 * description, nothing changes, including the done button.
	 */
	private void clearAllEntries() {
		boolean isClear = false;
		for(TransferInfo entry : entries) {
			if(entry.getDescription() != null) {
				entry.setDescription(null);
				isClear = true;
			}
		}
		
		if(isClear){
			transferData = new TransferRecord();
			adapter.setTransferList(entries);
			adapter.notifyDataSetChanged();
			refreshUnsaved();
			updateClearButton();
		}
	}
	
	View.OnClickListener recentTransferClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			onTransferClicked();
		}};
	
	/**
	 * Opens the child screen for the tapped row. The row code is passed as the request code so
	 * onActivityResult can send the returned record back to the same row. Example: tapping the
	 * labor level row starts the labor level action with request code 2.
	 */
	AdapterView.OnItemClickListener entryClickListener  = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parentView, View child, int position, long id) {
        	TransferInfo entry = adapter.getItem(position);
        	Intent intent = null;
        	
            // create intent to jump to other activities
        	switch(entry.getCode()) {
        		case jobTransferRequestCode:
        			intent = RestRequestFactory2.createRestIntent(context, R.string.content_type_punchtransfer, R.string.action_punch_job_transfer);
        			intent.putExtra(TransferRecord.class.getName(), transferData);
        			intent.putExtra(TransferSelection.class.getName(), transferConfig);
        			break;
        		case laborLevelRequestCode:
        			intent = RestRequestFactory2.createRestIntent(context, R.string.content_type_punchtransfer, R.string.action_punch_labor_level);
                	intent.putExtra(TransferRecord.class.getName(), transferData);
        			intent.putExtra(TransferSelection.class.getName(), transferConfig);
        			break;
        		case workRuleRequestCode:
        			intent = RestRequestFactory2.createRestIntent(context, R.string.content_type_punchtransfer, R.string.action_punch_work_rule);
                	intent.putExtra(TransferRecord.class.getName(), transferData);
        			intent.putExtra(TransferSelection.class.getName(), transferConfig);
        			break;
        	}
        	// intent stays null for a code outside the three cases, and then nothing is launched.
        	if(intent != null) {
        		startActivityForResult(intent, entry.getCode());        		
        		ViewUtils.slideForward(EmployeePunchAddNewTransferActivity.this);
        	}
        }
    };
    
    /**
     * Populate the transfer list with rows depending on the punch module transfer info.
     * If each transfer row is present in the list, it will be set to a default state in terms of title/description.
     * 
     * @return the rows to show
     */
    private List<TransferInfo> buildEntries() {
    	List<TransferInfo> entries = new ArrayList<TransferInfo>();
    	if(transferConfig == null){
    		return entries;
    	}
    	
    	if(transferConfig.showRecent){
	    	TransferInfo entry = new TransferInfo(jobTransferRequestCode);
	    	entry.setTitle(getString(R.string.punch_add_new_job_transfer));
	    	if(transferData != null){
	    		// A scanned job is shown by its barcode path rather than the name built from the
	    		// config.
	    		if(transferData.isBarcodeScan()) {
	       			entry.setDescription(transferData.getBarcodeOrgJobPath());
	       		} else {
	       			entry.setDescription(transferData.getOrgJobPathName(transferConfig));
	       		}
	    	}
	    	entries.add(entry);
    	} else {
    		//If the config does not show the org job node, clear data that should not
    		//be sent up to the back end
    		if(transferData != null){
    			transferData.orgJobPath = null;
    		}
    	}
    	
    	if(transferConfig.showBuild){
	    	TransferInfo entry = new TransferInfo(laborLevelRequestCode);
	    	entry.setTitle(getString(R.string.punch_add_new_labor_level));
	    	if(transferData != null){
	    		entry.setDescription(transferData.getLaborAccountName(transferConfig));
	    	}
	    	entries.add(entry);
    	} else {
    		//If the config does not show the labor level node, clear data that should not
    		//be sent up to the back end
    		if(transferData != null){
    			transferData.laborAccountEntries = null;
    		}
    	}
    	
    	if(transferConfig.showScan){
	    	TransferInfo entry = new TransferInfo(workRuleRequestCode);
	    	entry.setTitle(getString(R.string.punch_add_new_workrule));
	    	if(transferData != null){
	    		entry.setDescription(transferData.getWorkRuleName(transferConfig));
	    	}
	    	entries.add(entry);
    	} else {
    		//If the config does not show work rules, clear data that should not
    		//be sent up to the back end
    		if(transferData != null){
    			transferData.workRuleName = null;
    		}
    	}
    	
    	return entries;
    }
    
    // Find TransferInfo stored in entries with the specified code
    private TransferInfo findEntry(int reqCode) {
		TransferInfo transferEntry = null;
		for(TransferInfo entry : entries) {
    		if(entry.getCode() == reqCode) {
    			transferEntry = entry;
    			break;
    		}
    	}
		return transferEntry;
	}
	
    private void clearEntry(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	// The context menu position includes header views, so they are subtracted to get the
    	// adapter index; onCreateContextMenu uses the same formula.
    	int index = contextMenuInfo.position - listView.getHeaderViewsCount();
    	
    	TransferInfo entry = adapter.getItem(index);
    	if(entry != null) {
    		// Each case clears one part of the record and blanks the row, so the record and the
    		// visible text stay in step.
    		switch(entry.getCode()) {
    			case jobTransferRequestCode:
    				transferData.clearOrgJob();
    				entry.setDescription(null);
    				break;
    			case workRuleRequestCode:
    				transferData.clearWorkRule();
    				entry.setDescription(null);
    				break;
    			case laborLevelRequestCode:
    				transferData.clearLabor();
    				entry.setDescription(null);
    				break;
    			default:
    				break;
    		}
    		
    		// Recompute the transfer string from the remaining selections
    		refreshUnsaved();
    		transferData.transferString = transferData.getTransferString();
    		updateClearButton();
    		adapter.setTransferList(entries);
    		adapter.notifyDataSetChanged();
    	}
    }

    /**
     * Builds the PunchHandler that the transfer dialogs reach through getPunchHandler. It is
     * called at the end of onCreate, after the list is built, so punchController is null until
     * then.
     */
    private void readIntentExtras() {
    	Intent intent = getIntent();
	 	AccessPermissions access = (AccessPermissions)intent.getParcelableExtra(AccessPermissions.class.getName());
	 	SelectionItem result = (SelectionItem)intent.getParcelableExtra(SelectionItem.class.getName());
	 	EmployeeTransfers locations = (EmployeeTransfers)intent.getParcelableExtra(EmployeeTransfers.class.getName());
	 	// required fields
	 	if(access == null || result == null || locations == null) {
	 		// If any required extra is missing, punchController stays null and getPunchHandler
	 		// returns null.
	 		return;
	 	}
	 	// prepare punch controller
	 	punchController = PunchHandlerFactory.createPunchHandler(access);
	 	punchController.setPunchConfig(access);
	 	punchController.setPunchResult(result);
	 	punchController.setLocationRecord(locations);
    }

	@Override
  public void onTransferSelected(TransferRecord data) {
	 	transferData = data;
        handleIntent();
        refreshUnsaved();
	}

    /** 
     * @see com.pelviza.mobile.android.transfer.TransferSelectionListener#onBarcodeScan()
     */
    @Override
    public void onBarcodeScan() {
        return;
    }

	@Override
	public TransferSelection getSelection() {
		return transferConfig;
	}

	@Override
	public boolean isBarcodeEnabled() {
		return false;
	}
	
	/**
     * @see com.pelviza.mobile.android.transfer.TransferSelectionListener#onBuildTransfer()
     */
	@Override
	public void onBuildTransfer() {}

	/**
     * @see com.pelviza.mobile.android.transfer.TransferSelectionListener#onTransferCleared()
     */
	@Override
    public void onTransferCleared() {
    }

	/**
     * @see com.pelviza.mobile.android.transfer.TransferSelectionDialog.DialogHost#getSelectionListener()
     */
	@Override
	public SelectableListAdapter.SelectionListener getSelectionListener() {
		return null;
	}
	
	@Override
	protected void saveExtraState(Bundle out) {
		super.saveExtraState(out);
		
		if(out != null){
			// The record is parcelled so onRestoreInstanceState can bring it back and re-apply the
			// row descriptions.
			out.putParcelable(transferKey, transferData);
		}
		
		out.putBoolean(doneButtonEnabledKey, doneButtonEnabled);
	}
	
	/**
	 * @see  com.pelviza.mobile.android.transfer.TransferSelectionDialog.DialogHost#getPunchHandler()
	 */
	@Override
	public PunchHandler getPunchHandler() {
		return punchController;
	}
	
    /**
     * Places the collected transfer data in the results Intent,
     * which is returned as the result of this Activity.
     * 
     * @param intent Place all collected data in this intent, as extras.
     * @return Always true.
     */
	@Override
	protected boolean collectResult(Intent intent) {
		String selectedValue = adapter.getNewTransferText(transferConfig);
		if(transferData != null){
			transferData.transferString = selectedValue;
			transferData.useTransferStringOnly = transferData.hasLaborAccount();
			intent.putExtra(responseKey, transferData);
		}
		return true;
	}
	
	@Override
	protected boolean shouldShowCheckmark() {
		return false;
	}
	
	@Override
	protected void handleIntent(Timestamped entity) {
		// Rebuilds rows and the adapter from scratch, so any earlier row objects and their
		// descriptions are discarded.
		entries = buildEntries();
		
		updateClearButton();
		
		// The third argument is true when there is no config or when the config's enableBarcode is
		// false.
		adapter = new PunchAddNewTransferAdapter(this, entries, transferConfig == null || !transferConfig.enableBarcode);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(entryClickListener);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
					AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
					int index = contextMenuInfo.position - listView.getHeaderViewsCount();
					
					TransferInfo entry = adapter.getItem(index);
					MenuInflater inflater = new MenuInflater(EmployeePunchAddNewTransferActivity.this);
					inflater.inflate(R.menu.punch_add_new_transfer_context_menu, menu);
					MenuItem clearMenuItem = menu.findItem(R.id.punch_add_new_menu_item_clear);
					// The Clear item is shown only for a row that has a description, so an empty
					// row cannot be cleared again.
					clearMenuItem.setVisible(entry.getDescription() != null);
		        
				}
	
		});
		checkBusy();
    }
	
	/**
	 * Handle startActivityOnDefaultRESTResponse failing by setting the activity state to IDLE.
	 */
	@Override
	public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse response, Intent intent) {
		setIdle();
	}

	/**
	 * @see  com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity#refreshUnsaved()
	 */
	@Override
	protected void refreshUnsaved() {
		// Every edit path reaches this method, so any change enables done, and done is never
		// disabled again here. The flag is saved for state restore.
		Button done = (Button)findViewById(R.id.done_button);
		done.setEnabled(true); 
		doneButtonEnabled = true;
		
		super.refreshUnsaved();
	}
	
	@Override
	public void onTransferClicked() {
		DialogFragment dialog;
		// A timecard-module config gets the timecard variant of the dialog; a null config or any
		// other module gets the standard dialog.
		if(this.transferConfig != null && 
				this.transferConfig.module == TransferSelection.ModuleType.TIMECARD_MODULE)
		{
			dialog = TimecardTransferSelectionDialog.newTimecardInstance();			
  		}
	 	else 
  		{
	        dialog = TransferSelectionDialog.newInstance();
	    }
	    dialog.show(getFragmentManager(), "dialog");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set idle on every result, including cancelled or unrelated ones, so a busy state from
		// launching the child screen ends.
		setIdle();
		
		// Only results with codes 1 to 3, RESULT_OK and a data intent are handled here. Example:
		// code 3 with RESULT_OK replaces transferData from the responseKey extra and refreshes the
		// work rule row. Everything else goes to the base class.
		if(resultCode == RESULT_OK && requestCode <= workRuleRequestCode && requestCode >= jobTransferRequestCode && data != null) {
			Bundle extras = data.getExtras();
	        transferData = (TransferRecord) extras.getParcelable(responseKey);
	        refreshEntry(requestCode);
			updateClearButton();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
			case R.id.punch_add_new_menu_item_clear:
				clearEntry(item);
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// responseKey is passed to the base class, and child screens return their record under the
		// same key.
		super.onCreate(savedInstanceState, responseKey);

		context = EmployeePunchAddNewTransferActivity.this;

		setContentView(R.layout.punch_add_new_transfer);
		setTitle(R.string.employee_punch_activity_add_new_title);
		
		initViews();
		
		// Both extras may be absent. When transferConfig is absent, buildEntries adds no rows.
		transferData = (TransferRecord) this.getIntent().getParcelableExtra(TransferRecord.class.getName());
		transferConfig = (TransferSelection) this.getIntent().getParcelableExtra(TransferSelection.class.getName());
		
		// Runs after both extras are read, because building the rows depends on transferConfig and
		// transferData.
		handleIntent();
		readIntentExtras();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * This also restarts the list's layout animation.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		listView.startLayoutAnimation();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId())
		{
			case R.id.app_menu_clear_selection:
				clearAllEntries();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		
		// If done had been enabled before recreation, refreshUnsaved is called again to enable it
		// and mark the screen unsaved; otherwise the button is left as it was.
		if(savedState != null){
			transferData = savedState.getParcelable(transferKey);
			restoreEntries();
			updateClearButton();
			
			doneButtonEnabled = savedState.getBoolean(doneButtonEnabledKey);
			if(doneButtonEnabled){
				refreshUnsaved();
			}
		}
	}
}
