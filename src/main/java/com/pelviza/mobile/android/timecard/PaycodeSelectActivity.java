package com.pelviza.mobile.android.timecard;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.PayCodeList;
import com.pelviza.mobile.android.bean.TimecardData;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.common.data.DataCache.DataCallback;
import com.pelviza.mobile.android.common.data.DataCache.DataKey;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.common.widget.search.SearchFragment;
import com.pelviza.mobile.android.common.widget.search.SearchFragment.SearchDataProvider;
import com.pelviza.mobile.android.common.widget.search.SearchFragment.SearchItemListener;

import java.util.List;

/**
 * Activity that allows selection of a paycode from the list of supported pay codes. 
 * The pay codes are retrieved from the server using {@link DataCache}. 
 * 
 */
public class PaycodeSelectActivity extends UnsavedDataActivity implements SearchDataProvider, SearchItemListener, DataCallback<PayCodeList>
{
    /**
     * The key for the paycode bean in the activity result.
     */
    public static final String SELECTED_PAYCODE_KEY = "SelectedPayCode";

    /**
     * The key for the selected paycode name passed as activity extra data to this activity.
     */
    public static final String SELECTED_PAYCODE_EXTRA_KEY = "SelectedPayCodeExtra";

    /**
     * The key for the selected paycode string saved in state.
     */
    public static final String SELECTED_PAYCODE_STATE_KEY = "SelectedPayCodeState";

    /**
     * Private key for the paycodes in the saved state.
     */
    private static final String PAYCODE_DATA_KEY = "PayCodeData";

    /**
     * Injected Data Cache
     */
    @Inject
    private DataCache dataCache;

    /**
     * The Timecard
     */
    protected TimecardData timecard;
    /**
     * Currently loaded Paycodes
     */
    private PayCodeList payCodeList;
    
    /**
     * Set by FacpListener when FACP data arrives, and false until then. The manager paycode
     * request is issued only after that data has been delivered.
     */
    private boolean useEmployeeProfileSets;
    
    /**
     * Listener for the FACP call
     */
    private FacpListener facpListener;
    
    /**
     * The pay code that is currently selected.
     */
    private String selectedPayCodeName = null;

    @Override
    public void onItemSelected(String item)
    {
        // The selected item is not stored here. collectResult reads the selection from the search
        // fragment by index. The screen shows no checkmark: a chosen pay code is the answer.
        setUnsaved(true);
        saveAndFinish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveExtraState(Bundle outState)
    {
        // Save the paycodes we have loaded.
        outState.putParcelable(PAYCODE_DATA_KEY, payCodeList);
        // Restored by restoreState. onLoaded prefers it over the name passed in the intent.
        outState.putString(SELECTED_PAYCODE_STATE_KEY, selectedPayCodeName);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation adds the {@link #SELECTED_PAYCODE_KEY} field, containing the selected
     * <code>Paycode</code>, to the result intent if a paycode is selected, and returns whether one is selected.
     */
    @Override
    protected boolean collectResult(Intent result)
    {
        // The index refers to positions in payCodeList.payCodes. This holds because getData lists
        // names in the same order.
        SearchFragment searchFragment = (SearchFragment) findFragmentById(R.id.searchFragment);
        int selectedIndex = searchFragment.getSelectedIndex();

        Paycode paycode = null;

        if (payCodeList != null)
        {
            List<Paycode> payCodes = payCodeList.payCodes;
            if (payCodes != null)
            {
                int count = payCodes.size();
                // An index of -1 or one past the list adds no extra and returns false, as do a
                // null list or a null paycode list.
                if (selectedIndex >= 0 && selectedIndex < count)
                {
                    paycode = payCodes.get(selectedIndex);
                    result.putExtra(SELECTED_PAYCODE_KEY, paycode);
                }
            }
        }

        return (paycode != null);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation returns the names for the paycodes stored in the paycode object.
     */
    @Override
    public String[] getData()
    {
        // Assumes payCodeList has been loaded. Names keep the list's order so that indices match
        // collectResult.
        List<Paycode> payCodes = payCodeList.payCodes;
        int size = payCodes.size();

        String[] result = new String[size];

        for (int i = 0; i < size; i++)
        {
            result[i] = payCodes.get(i).name;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     *
     * This implementation restores the paycode bean and the selected paycode from the saved state.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void restoreState(Bundle savedState)
    {
        // A null bundle skips restoring entirely, including the parent's restore.
        if (savedState != null)
        {
            super.restoreState(savedState);
            payCodeList = (PayCodeList) savedState.getParcelable(PAYCODE_DATA_KEY);
            selectedPayCodeName = savedState.getString(SELECTED_PAYCODE_STATE_KEY);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paycode_select_activity);
        setTitle(R.string.paycode_select_title);

        // The timecard supplies the employee code for manager requests that use employee profile
        // sets.
        this.timecard = (TimecardData) getIntent().getParcelableExtra("timecard");

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The busy state is cleared in onLoaded, onResult, or FACP error handling.
        setBusy();
        String empCode = "";
        TimecardRole role =  TimecardUtils.getTimecardRole(this);
        
        facpListener = new FacpListener(dataCache);
        
        // Employees load their own list. Managers load their list from FacpListener once FACP
        // data arrives. Any other role issues no request.
        if (TimecardRole.EMP == role)
        {
        	dataCache.get(DataKey.PAYCODES_EMP, this);
        }
    }

    /**
     * Managers load the employee's list by code only when both profile-set checks pass,
     * otherwise the manager list.
     */
    private void loadManagerPaycodes()
    {
        if(useEmployeeProfileSets && TimecardUtils.isEmployeeProfileAllowed()){
            dataCache.fetch(DataKey.PAYCODES_EMP, timecard.code, this);
        }
        else {
            dataCache.get(DataKey.PAYCODES_MGR, this);
        }
    }

	@Override
	public void onLoaded(PayCodeList data) {

		// A selection restored from saved state takes precedence over the name in the intent.
		if (this.selectedPayCodeName == null)
        {
        	this.selectedPayCodeName = getIntent().getStringExtra(SELECTED_PAYCODE_EXTRA_KEY);
        }

        // Assigned before the search fragment is set up, because getData reads this list.
        payCodeList = data;
        
        SearchFragment searchFragment = (SearchFragment) findFragmentById(R.id.searchFragment);         
        searchFragment.setupLists (selectedPayCodeName);

         setBusyState(false);
		
	}

	@Override
	public void onResult(PayCodeList data) {
		handleServerError();
        setBusyState(false);
		
	}

    /** {@inheritDoc} */
    @Override
    protected boolean shouldShowCheckmark()
    {
        // This screen never shows a checkmark.
        return false;
    }
    
    /**
     * The constructor issues the FACP request. A load updates useEmployeeProfileSets and, for
     * managers, then requests the paycodes.
     */
    class FacpListener implements DataCallback<AccessPermissions> {
        
        public FacpListener (DataCache dataCache)
        {
            dataCache.get(DataKey.FACP, this);
        }
        
		@Override
		public void onLoaded(AccessPermissions data) {
			useEmployeeProfileSets = data.isAllowed("SA_USE_EMPLOYEE_PROFILE_SETS");
			if (TimecardRole.MGR == TimecardUtils.getTimecardRole(PaycodeSelectActivity.this))
			{
				loadManagerPaycodes();
			}
			
		}

		@Override
		public void onResult(AccessPermissions data) {
			setBusyState(false);
			handleServerError();
			// Without FACP data managers still get the manager list.
			if (TimecardRole.MGR == TimecardUtils.getTimecardRole(PaycodeSelectActivity.this))
			{
				loadManagerPaycodes();
			}
			
		}
    };
}
