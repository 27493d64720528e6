package com.pelviza.mobile.android.timecard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.common.timecard.PaycodeEditorFragment;
import com.pelviza.mobile.android.common.timecard.PaycodeEditorFragment.PaycodeEditorCallbacks;
import com.pelviza.mobile.android.common.timecard.PaycodeEditorFragment.PaycodeEditorDataSource;
import com.pelviza.mobile.android.common.timecard.SymbolicAmount;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSectionMap;
import com.pelviza.mobile.android.timecard.CommentsActivity.CommentType;
import com.pelviza.mobile.android.transfer.TransferActivity;
import com.pelviza.mobile.android.transfer.TransferSelection;
import com.pelviza.mobile.android.widget.CustomAlertBuilder;
import com.pelviza.mobile.android.widget.ViewUtils;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * Activity hosting a {@link PaycodeEditorFragment} that allows editing a paycode row.
 */
public class PaycodeEditorActivity
        extends RowEditorActivity
        implements PaycodeEditorDataSource, PaycodeEditorCallbacks
{
    /**
     * Key for the CurrencyFormat extra that getAmountCurrency reads; the value is null when the
     * caller does not set it.
     */
    public static final String CURRENCY_PREFERENCE_EXTRA = "PaycodeEditorActivity.currencyPreferenceExtra";

    /**
     * Read by isPaycodeEditable. When the extra is absent it counts as false, so the paycode
     * cannot be edited.
     */
    public static final String PAYCODE_IS_EDITABLE_EXTRA = "paycodeIsEditable";

    /**
     * Request codes dispatched in handleActivityResult. They must differ from each other and from
     * 8008, and from any code the parent handles, because unmatched codes are passed to super.
     */
    private static final int REQUEST_PAYCODE_SELECT = 5150;
    private static final int REQUEST_TRANSFER_SELECT = 5011;
 
 
    /**
     * Turns off the scan option in transferState unless the paycode is a named duration. If the
     * row, entry or paycode is missing, the scan setting is left unchanged.
     */
    private void disableTransferIfNotAllowed (){
    	if (timeCardRow != null && timeCardRow.overrideEntry != null && timeCardRow.overrideEntry.paycode != null) {
			
			if(timeCardRow.overrideEntry.paycode.isNamedDuration() == false)
				transferState.showScan = false;
		}
    	
    }
    /**
     * Returns null when there is no row or no override entry.
     */
    private TransferInfo2 getTransfer() {
        TransferInfo2 result = null;
        if (timeCardRow != null) {
            PaycodeEdit editedPunch = timeCardRow.overrideEntry;
            if (editedPunch != null) {
                result = editedPunch.transfer;
            }
        }
        return result;
    }
 
    /**
     * Does nothing without a row and entry. A null transfer clears the attached one and still
     * marks the entry modified.
     */
    private void setTransfer(TransferInfo2 transfer) {
        if (timeCardRow != null) {
            PaycodeEdit editedPunch = timeCardRow.overrideEntry;
            if (editedPunch != null) {
                editedPunch.transfer = transfer;
                editedPunch.modified = true;
                refreshTransferView();
                refreshUnsaved();
            }
        }
    }
 
    /**
     * Passes null text to the fragment when no transfer is attached.
     */
    private void refreshTransferView() {
        TransferInfo2 info = getTransfer();
        String text = (info == null ? null : info.transferString);
        PaycodeEditorFragment fragment = (PaycodeEditorFragment) findFragmentById(R.id.paycodeEditorFragment);
        fragment.setTransferDescription(text);
    }

    
    /**
     * The only button cancels the dialog. The user stays in the editor with their input intact.
     */
    private void showErrorDialog(String errorMessage) {
        Resources res = getResources();
        String warnMsg = res.getString(R.string.accrual_warnings_warning_title);
        CustomAlertBuilder adb = new CustomAlertBuilder(this);
        adb.setTitle(warnMsg)
                .setMessage(errorMessage)
                .setIcon(null);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        adb.setPositiveButton(android.R.string.ok, listener);

        adb.show();
    }
    
    /**
     * {@inheritDoc}
     * 
     * Derived classes must override this method so it returns the layout ID for the layout that the derived class uses.
     * 
     * @return The resource ID for the layout that this activity uses.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.paycode_editor_activity;
    }

    /**
     * {@inheritDoc}
     * 
     * This implementation returns the start time for the paycode, or <code>null</code> if none is set.
     */
    @Override
    public LocalTime getStartTime() {
        LocalTime result = null;

        // Assumes timeCardRow is set. Only the time of day of timeUTC is used; its date part is
        // dropped.
        PaycodeEdit paycode = this.timeCardRow.overrideEntry;

        if (paycode != null) {
            LocalDateTime startDateTime = paycode.timeUTC;
            if (startDateTime != null) {
                result = startDateTime.toLocalTime();
            }
        }

        return result;
    }

    /**
     * Handles the transfer editor result, the paycode selection result and the comments result.
     * 
     * @param requestCode The request code that was provided when the activity was launched.
     * @param resultCode The result code returned by the launched activity. The result should be a constant defined in the <code>Activity</code> class, or a constant defined in the derived
     *        class (for a sub-activity).
     * @param data The data returned by the launched activity.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // For this activity's own request codes, a non-OK result or missing data is ignored and
        // not passed to super.
        if (requestCode == REQUEST_TRANSFER_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Modify the transfer attached to "this"
                TransferInfo2 info = data.getParcelableExtra("SelectedTransfer");
                setTransfer(info);
            }
        }
        else if (requestCode == REQUEST_PAYCODE_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Update the paycode attribute on this activity
                Paycode selectedPaycode = data.getParcelableExtra(PaycodeSelectActivity.SELECTED_PAYCODE_KEY);

                // The fragment is updated even when the row or entry is missing. The entry's
                // modified flag is not set here; applyFragmentToTimecard sets it.
                PaycodeEditorFragment fragment = (PaycodeEditorFragment) findFragmentById(R.id.paycodeEditorFragment);
                fragment.setPaycode(selectedPaycode);

                if (timeCardRow != null) {
                    PaycodeEdit paycode = timeCardRow.overrideEntry;
                    if (paycode != null) {
                        paycode.paycode = selectedPaycode;
                    }
                }
            }
        }
        else if(requestCode == COMMENTS_REQUEST_CODE) {                   
            if((resultCode == Activity.RESULT_OK) && (data!= null))
            {
            	CommentSectionMap punchCommentData =   data.getParcelableExtra("CommentsAndNotesEditedUIDataExtra");
                
                timeCardRow.overrideEntry.unsavedCommentsUIData = punchCommentData;
                PaycodeEditorFragment fragment = (PaycodeEditorFragment) findFragmentById(R.id.paycodeEditorFragment); 
                // The shown count is taken from the unsaved comment data just returned, not from
                // saved comments.
                fragment.setCommentsCount(Integer.toString(TimecardUtils.countUnsavedComments(punchCommentData)));
	            // Unsaved state is refreshed only when the comments screen reports a change.
	            if (data.getBooleanExtra("CommentsAndNotesModifiedFlag", false)){
                	refreshUnsaved();
                	
                }
            }
        }
        else {
            // Returned from another activity. Pass the response to the parent class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }    
    
    @Override
    protected void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
		// All results go through handleActivityResult, which can also be called directly.
		handleActivityResult(requestCode, resultCode, data);
	}

    /**
     * {@inheritDoc}
     * 
     * This implementation returns <code>true</code> if the start time of the paycode may be edited.
     */
    @Override
    public boolean isEditable() {
        // Employees may edit the start time; managers need the permission to do so.

        TimecardRole role =  TimecardUtils.getTimecardRole(this);

        // Employees can always edit the start time. Other roles need the permission, and they get
        // false when accessPermissions is still null.
        boolean result = (TimecardRole.EMP == role);

        if (rowData != null && !result) {
            result = rowData.isAllowed("SA_START_TIME_ON_PAYCODE_EDITS_IN_TIMECARD");
        }

        return result;
    }


    /**
     * {@inheritDoc}
     * 
     * This implementation returns the paycode of the row being edited.
     */
    @Override
    public Paycode getPaycode() {
        // Assumes both timeCardRow and its overrideEntry are non-null.
        return this.timeCardRow.overrideEntry.paycode;
    }

    @Override
    protected boolean collectResult (Intent result) {
    	
    	// A missing entry or empty amount is rejected before validateDayAmount runs, because that
    	// method dereferences the entry and its paycode.
    	if(timeCardRow.overrideEntry==null || timeCardRow.overrideEntry.amount ==null || timeCardRow.overrideEntry.amount.length()==0)
    	{
    		showErrorDialog(getResources().getString(R.string.error_msg_no_pce_value));
    		
    		return false;
    	}
    	else
    	{
    		// The parent collects the result only after the day amount passes its range check.
    		if(validateDayAmount()==false){
    			return false;
    		}
    		else
    			return super.collectResult(result);
    			
    	}
    }
    
    /**
     * {@inheritDoc}
     * 
     * This implementation returns <code>true</code> if the timecard is editable, the paycode entry is editable, and the 'paycode is editable' flag was passed in to this activity.
     */
    @Override
    public boolean isPaycodeEditable() {
        // All three conditions are required. A missing extra makes the result false even on an
        // editable timecard.
        boolean paycodeIsEditable = getIntent().getBooleanExtra(PAYCODE_IS_EDITABLE_EXTRA, false);
        return (isTimecardEditable() && timeCardRow.overrideEntry.editable && paycodeIsEditable);
    }

    /**
     * {@inheritDoc}
     * 
     * This implementation returns <code>true</code> if a transfer is allowed.
     */
    @Override
    public boolean isTransferAllowed() {
        boolean result = false;

        // False without a row or entry. When transferState is null, the result rests on the entry
        // alone. Otherwise at least one transfer source is also required.
        if ((timeCardRow != null) && (timeCardRow.overrideEntry != null)) {
            result = timeCardRow.overrideEntry.isTransferEditable();
        }

        if (transferState != null) {
            result = result && transferState.hasAnySource();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation responds to a click on the transfer button on the paycode view.
     */
    @Override
    public void onTransferClicked() {
        Intent i = new Intent(this, TransferActivity.class);

        TransferInfo2 info = getTransfer();
        if (info != null) {
            // Extras are keyed by class name. Each is sent only when present.
            i.putExtra(TransferInfo2.class.getName(), info);
        }

        if (transferState != null) {
            i.putExtra(TransferSelection.class.getName(), transferState);
        }

        // The role is forwarded as-is; it is -1 when this activity did not receive one.
        int role = getIntent().getIntExtra("timecardRole", -1);
        i.putExtra("timecardRole", role);

        startActivityForResult(i, REQUEST_TRANSFER_SELECT);

        // And slide the transfer view into existence
        ViewUtils.slideForward(this);
    }

    /**
     * {@inheritDoc}
     * 
     * This implementation responds to a click on the paycode name on this activity.
     */
    @Override
    public void onPaycodeSelectorClicked() {
        PaycodeEditorFragment fragment = (PaycodeEditorFragment) findFragmentById(R.id.paycodeEditorFragment);

        // Launch the paycode selector activity.
        Intent i = new Intent(this, PaycodeSelectActivity.class);

        // The name is omitted when the fragment has no paycode. The selector then falls back to
        // its saved selection, if any.
        String selectedPaycodeName = (fragment.getPaycode() == null) ? null : fragment.getPaycode().name;

        if (selectedPaycodeName != null) {
            i.putExtra(PaycodeSelectActivity.SELECTED_PAYCODE_EXTRA_KEY, selectedPaycodeName);
        }

        // The selector reads "timecard" to get the employee code for manager requests that use
        // profile sets.
        i.putExtra("timecard", this.timeCard);
        int role = getIntent().getIntExtra("timecardRole", -1);
        i.putExtra("timecardRole", role);
        startActivityForResult(i, REQUEST_PAYCODE_SELECT);
        ViewUtils.slideForward(this);
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation responds to a click on the Comments button for the purpose of editing the comments
     * associated with the current paycode. 
     */
    @Override
    public void onCommentsClicked() {
    	super.startComments(CommentType.PAYCODE);
    }
    @Override
    public boolean computeCommentsState(boolean isPunchInsertMode, boolean containsComments) {
    	return super.shouldShowCommentsButton(isPunchInsertMode, containsComments);
    }

    @Override
    public SymbolicAmount getAmountValue() {
        SymbolicAmount symbolicAmount = new SymbolicAmount();
        // The display name is the row note, which applyFragmentToTimecard sets to the amount text.
        symbolicAmount.displayName = getAmountLabel();
        symbolicAmount.valueId = timeCardRow.overrideEntry.symbolicAmountId;
        return symbolicAmount;
    }

    @Override
    public CurrencyFormat getAmountCurrency() {
        return getIntent().getParcelableExtra(CURRENCY_PREFERENCE_EXTRA);
    }

    @Override
    public String getAmountLabel() {
        return timeCardRow.note;
    }

    @Override
    public boolean hasAmount () {
        String symbolicAmount = timeCardRow.overrideEntry.symbolicAmountId;
        // Both null and empty ids count as no amount.
        return (symbolicAmount != null && !symbolicAmount.isEmpty());
    }

    @Override
    public int getCommentCount() {
        return TimecardUtils.countCommentsForPunch(this.timeCardRow.overrideEntry);
    }

    @Override
    public TimeDisplayMode getAmountFormat() {
        Intent i = getIntent();
        // The extra holds a TimeDisplayMode ordinal, defaulting to HOURS_MINUTES. A value outside
        // the enum's range throws when indexing values().
        int format = i.getIntExtra("DurationDisplay", TimeDisplayMode.HOURS_MINUTES.ordinal());
        TimeDisplayMode[] timeDisplayModes = TimeDisplayMode.values();
        return timeDisplayModes[format];
    }

    @Override
    public TimecardRole getAmountLimits() {
        return TimecardUtils.getTimecardRole(this);
    }

    @Override
    public void onDataChanged() {
        refreshUnsaved();
    }

    @Override
    protected CommentSectionMap getCommentsData() {
        return timeCardRow.overrideEntry.unsavedCommentsUIData;
    }

    @Override
    protected CommentCollection getCommentsAndNotes() {
        return timeCardRow.overrideEntry.commentsAndNotes;
    }

    boolean validateDayAmount() {
        PaycodeEdit paycodeEdit = timeCardRow.overrideEntry;
        // Only DAY paycodes are checked. An amount that does not parse passes unchecked. Assumes
        // the entry and its paycode are non-null.
        if (paycodeEdit.paycode.type == Paycode.PaycodeValueType.DAY) {
            Double dayAmount = DateTimeFormatHelper.parseDoubleOr(paycodeEdit.amount, null);
            if (dayAmount != null) {
                switch (timeCardRow.overrideEntry.paycode.pcType) {
                    // pcType "5" allows 0 to 1 inclusive. For example, -0.5 is rejected here but
                    // accepted under the default rule.
                    case "5":
                        if (isAmountOutOfZeroToOne(dayAmount)) {
                            String message = getResources().getString(R.string.validation_message_day_type_paycode,
                                    0f, 1f);
                            showErrorDialog(message);
                            return false;
                        }
                        break;
                    default:
                        // All other pcType values allow -1 to 1 inclusive. For example, 1.0 passes
                        // and 1.5 fails.
                        if (isDayAmountOutOfRange(dayAmount)) {
                            String message = getResources().getString(R.string.validation_message_day_type_paycode,
                                    -1f, 1f);
                            showErrorDialog(message);
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }
    
    @Override
    protected void onSaveRequested() {
        PaycodeEditorFragment fragment = (PaycodeEditorFragment) findFragmentById(R.id.paycodeEditorFragment);
        // The keyboard is hidden before the fragment's values are read.
        fragment.hideKeyboard();

        Paycode newPaycode = fragment.getPaycode();
        LocalTime newTimeUI = fragment.getStartTime();
        String newAmount = fragment.getAmountText();

        timeCardRow.overrideEntry.modified = true;
        timeCardRow.overrideEntry.paycode = newPaycode;
        // newPaycode must be non-null, because its name becomes the row label.
        timeCardRow.label = newPaycode.name;

        // A null start time clears timeUTC. Otherwise the time is combined with the row's date.
        LocalDateTime newLocalDateTime = (newTimeUI == null) ? null : TimecardUtils.combineDateTime(this.timeCardRow.date, newTimeUI);
        timeCardRow.overrideEntry.timeUTC = newLocalDateTime;

        timeCardRow.overrideEntry.amount = (newAmount == null) ? null : newAmount;
        // The apply date always follows the row's date.
        timeCardRow.overrideEntry.applyDateUTC  = timeCardRow.date;

        // The row's note field holds the paycode amount.
        timeCardRow.note = newAmount;

        // The symbolic amount id is kept only when fragment.hasComments() is true; otherwise it is
        // cleared.
        if (fragment.hasComments()) {
            SymbolicAmount symbolicAmount = fragment.getAmount();
            timeCardRow.overrideEntry.symbolicAmountId = symbolicAmount.valueId;
        }
        else {
            timeCardRow.overrideEntry.symbolicAmountId = null;
        }
    }

    private boolean isDayAmountOutOfRange(double dayAmount) {
        // Bounds are inclusive: -1 and 1 are in range.
        return dayAmount > 1 || dayAmount < -1 ? true : false;
    }

    private boolean isAmountOutOfZeroToOne(double dayAmount) {
        // Bounds are inclusive: 0 and 1 are in range.
        return dayAmount > 1 || dayAmount < 0 ? true : false;
    }

    @Override
    protected int getTitleResId(String mode) {
        // A non-editable paycode always gets the view title. Any mode other than "ADD", null
        // included, gets the edit title.
        if (isPaycodeEditable()) {
            if ("ADD".equals(mode)) {
                return R.string.paycode_editor_activity_title_add;
            }
            else {
                return R.string.paycode_editor_activity_title_edit;
            }
        }
        return R.string.paycode_editor_activity_title_view;
    }

    @Override
    public void onLoaded(AccessPermissions profile) {
        // The parent runs first. The steps below read accessPermissions through isEditable and the
        // view-transfers check.
        super.onLoaded(profile);

        // Signal the fragment whether the start time is editable.
        PaycodeEditorFragment fragment = (PaycodeEditorFragment) findFragmentById(R.id.paycodeEditorFragment);
        fragment.setEditable(isEditable());

        // Hide the transfer button and transfer text if transfers are not allowed.
        String viewTransfersPermission = TimecardUtils.getTimecardRole(this) == TimecardRole.MGR ? "SA_VIEW_TRANSFERS"
                : "EA_VIEW_TRANSFERS"; 
        if (rowData.isAllowed(viewTransfersPermission)) {
            refreshTransferView();
        }
        else {
            fragment.hideTransfer();
        }
        // Runs last, after the transfer view has been shown or hidden.
        disableTransferIfNotAllowed();
    }

 
}
