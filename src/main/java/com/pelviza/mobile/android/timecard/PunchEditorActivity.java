/*
 * Edits one timecard row's in and out punches, plus the in punch's transfer, the punch comments
 * and the cancel-deduct choice, on top of RowEditorActivity's loading and result handling. It
 * serves PunchEditorFragment both as data source (times, enabled states, comment counts) and as
 * callback target (time changes, transfer and comment clicks). Edits are written straight into
 * timeCardRow's Punch objects, flagged modified, and followed by refreshUnsaved. Transfer and
 * comment editing run as separate activities whose results return through handleActivityResult.
 * The punchType field records which punch the comments screen was opened for, and is read when
 * building that screen's intent and choosing its data.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Intent;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.Punch;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimeCardEntry;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.common.timecard.PunchEditorFragment;
import com.pelviza.mobile.android.common.timecard.PunchEditorFragment.PunchType;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSectionMap;
import com.pelviza.mobile.android.timecard.CommentsActivity.CommentType;
import com.pelviza.mobile.android.transfer.TransferActivity;
import com.pelviza.mobile.android.transfer.TransferSelection;
import com.pelviza.mobile.android.widget.ViewUtils;

import org.joda.time.LocalTime;

public class PunchEditorActivity extends RowEditorActivity
        implements PunchEditorFragment.PunchEditorDataSource, PunchEditorFragment.PunchEditorCallbacks
{
    private PunchType punchType;

    /**
     * Must stay different from COMMENTS_REQUEST_CODE, because handleActivityResult picks its
     * branch by comparing against both.
     */
    private static final int TRANSFER_REQUEST_CODE = 0xFAB;
    /**
     * Read with a default of false, so punches are read-only unless the caller sets this extra to
     * true.
     */
    public static final String PUNCH_IS_EDITABLE_EXTRA = "PunchIsEditable";
    
    /**
     * The transfer lives on the in punch only; the result is null when there is no row or no in
     * punch.
     */
    private TransferInfo2 getTransfer()
    {
	TransferInfo2 rc = null;
	if ( timeCardRow != null && timeCardRow.inPunch != null )
	{
	    rc = timeCardRow.inPunch.transfer;
	}
	return rc;
    }
    
    private boolean isMissedPunch(Punch punch)
    {
        return punch != null && punch.hasMissedPunchFlag();
    }

    /**
     * Does nothing when there is no in punch; otherwise marks it modified and refreshes both the
     * fragment's transfer label and the unsaved state.
     */
    private void setTransfer( TransferInfo2 transfer )
    {
        if ( timeCardRow != null && timeCardRow.inPunch != null )
	{
	    timeCardRow.inPunch.transfer = transfer;
	    timeCardRow.inPunch.modified = true;
	    refreshTransferString();
	    refreshUnsaved();
	}
    }
    
    private boolean hasTimeStr(Punch p)
    {
        return p != null && p.timeStr != null;
    }
    
    private void refreshTransferString()
    {
	TransferInfo2 transfer = getTransfer();
	String transferStr = transfer == null ? null : transfer.transferString;
	((PunchEditorFragment) findFragmentById(R.id.punchEditorFragment) ).setTransferLabel( transferStr );
    }

    @Override
    public LocalTime getInTime()
    {
        return  (timeCardRow != null) ? timeCardRow.startTime : null;
    }
    
    @Override
    public boolean isInEnabled()
    {
	// A missing row or in punch counts as editable at the punch level, but the activity-wide
	// isPunchEditable check must also pass.
	boolean rc = (timeCardRow == null || timeCardRow.inPunch == null || timeCardRow.inPunch.editable)
	        && isPunchEditable();
	return rc;
    }

    @Override
    public LocalTime getOutTime()
    {
        return  (timeCardRow != null) ? timeCardRow.endTime : null;
    }

    @Override
    public boolean isOutEnabled()
    {
        boolean enabled = (timeCardRow == null || timeCardRow.outPunch == null || timeCardRow.outPunch.editable)
                && isPunchEditable();
        return enabled;
    }
    
    @Override
    public boolean isCancelDeductPreset()
    {
        // True only when at least one side is enabled and neither punch carries the missed-punch
        // flag; for example, an editable in punch with a missed out punch gives false.
        boolean showCancelDeduct = isInEnabled() || isOutEnabled();
        showCancelDeduct = showCancelDeduct && timeCardRow != null &&
                !isMissedPunch(timeCardRow.inPunch) &&
                !isMissedPunch(timeCardRow.outPunch);
        return showCancelDeduct;
    }

    @Override
    public void onInTimeChanged(LocalTime time)
    {
        if ( timeCardRow != null )
        {
            timeCardRow.startTime = time;  // convenience ref
            timeCardRow.inPunch.modified = true;
            timeCardRow.inPunch.deleted = false;
            // The UTC time and the "H:mm" text are both rebuilt from the row date and the new
            // time, so a picked 7:05 gives timeStr "7:05". Clearing deleted means entering a time
            // brings back a punch that had been deleted.
            timeCardRow.inPunch.timeUTC = TimecardUtils.combineDateTime(timeCardRow.date, time);
            timeCardRow.inPunch.timeStr = time.toString("H:mm");
            timeCardRow.inPunch.type = "IN";
            refreshUnsaved();
        }
    }

    @Override
    public void onOutTimeChanged(LocalTime time)
    {
        if ( timeCardRow != null )
        {
            timeCardRow.endTime = time; // convenience ref
            timeCardRow.outPunch.modified = true;
            timeCardRow.outPunch.deleted = false;
            timeCardRow.outPunch.timeUTC = TimecardUtils.combineDateTime(timeCardRow.date, time);
            timeCardRow.outPunch.timeStr = time.toString("H:mm");
            timeCardRow.outPunch.type = "OUT";
            refreshUnsaved();
        }
    }

    @Override
    public boolean isPunchEditable()
    {
        // Both the timecard-level editability and the per-punch intent extra must be true.
        boolean editable = isTimecardEditable() &&
                getIntent().getBooleanExtra(PUNCH_IS_EDITABLE_EXTRA, false);
        return editable;
    }

    @Override
    public int getInCommentCount()
    {
	return TimecardUtils.countCommentsForPunch(timeCardRow.inPunch);
    }
    
    @Override
    public int getOutCommentCount()
    {
	return TimecardUtils.countCommentsForPunch(timeCardRow.outPunch);
    }

    @Override
    public boolean isTransferAllowed()
    {
        // Starts from whether the in side is enabled, then applies the in punch's own transfer
        // flag. Once permissions have loaded, at least one transfer source must also be allowed;
        // before onLoaded runs, transferState is null and that check is skipped.
        boolean allowed = isInEnabled();
        if ( allowed )
        {
	    if ( timeCardRow != null && timeCardRow.inPunch != null )
	    {
	        allowed = timeCardRow.inPunch.isTransferEditable();
	    }
        }
        if ( transferState != null )
        {
            allowed = allowed && transferState.hasAnySource(); 
        }
	return allowed;
    }

    @Override
    public boolean isCancelDeductChecked()
    {
        boolean rc = false;
        if ( timeCardRow != null )
        {
            rc = timeCardRow.inPunch.deductRule != null ||
                    timeCardRow.outPunch.deductRule != null;
        }
        return rc;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.punch_editor_activity;
    }
    
    @Override
    public void onTransferClicked()
    {
	// Only the in punch's transfer is edited. The current transfer and the allowed sources are
	// passed along so TransferActivity starts from them, and the choice comes back under
	// TRANSFER_REQUEST_CODE.
	if ( timeCardRow != null && timeCardRow.inPunch != null && timeCardRow.inPunch.isTransferEditable() )
	{
	    Intent intent = new Intent(this, TransferActivity.class);
	    TransferInfo2 transfer = timeCardRow.inPunch.transfer;
	    if ( transfer != null )
	    {
		intent.putExtra(TransferInfo2.class.getName(), transfer);
	    }
	    if ( transferState != null )
	    {
	        intent.putExtra(TransferSelection.class.getName(), transferState);
	    }
            intent.putExtra("timecardRole",
                    getIntent().getIntExtra("timecardRole", -1));
	    startActivityForResult(intent, TRANSFER_REQUEST_CODE);
	    ViewUtils.slideForward(this);
	}
    }

    @Override
    public boolean computeCommentsState( boolean showCommentsOnAnyNote, boolean hasNote)
    {
        return shouldShowCommentsButton(showCommentsOnAnyNote, hasNote);
    }
    
    @Override
    public void onCommentsClicked(PunchType punchType)
    {
        // Stored before startComments, because buildCommentsIntent, getCommentsData and
        // getCommentsAndNotes all read it while the intent is built.
        this.punchType = punchType;
        startComments( CommentType.PUNCH );
    }
    
    @Override
    public void onCancelDeductChanged(boolean checked)
    {
        // Only the unsaved state is refreshed here; the checkbox value itself is read from the
        // fragment in onSaveRequested.
        refreshUnsaved();
    }
    
    @Override
    protected boolean shouldPromptOnExit()
    {
        // The user is prompted on exit only when at least one punch has a time string.
        boolean should = hasTimeStr(timeCardRow.inPunch) || 
                hasTimeStr(timeCardRow.outPunch);
        return should;
    }

    // Writes the cancel-deduct choice into the punches that are set
    @Override
    protected void onSaveRequested()
    {
        // Nothing is written unless cancel-deduct applies to this row; each punch that is set
        // receives the same checkbox value.
        if ( isCancelDeductPreset() )
        {
            boolean cancelDeduct = ((PunchEditorFragment) findFragmentById(R.id.punchEditorFragment)).isCancelDeductChecked();
            if ( TimecardUtils.isPunchSet(timeCardRow.inPunch) )
            {
                Punch entry = timeCardRow.inPunch;
                entry.modified = true;
                entry.setCancelDeduction(cancelDeduct);
            }
            if ( TimecardUtils.isPunchSet(timeCardRow.outPunch) )
            {
                Punch entry = timeCardRow.outPunch;
                entry.modified = true;
                entry.setCancelDeduction(cancelDeduct);
                // Only the out punch also receives the out-punch override flag.
                timeCardRow.outPunch.setOutPunchOverride(cancelDeduct);
            }
        }
    }
    
    @Override
    protected int getTitleResId(String action)
    {
	int rc;
	if ( isPunchEditable() )
	{
	    // "ADD" selects the add title, and any other action, including null, selects the edit
	    // title; a punch that cannot be edited always gets the view title.
	    rc = "ADD".equals(action) ? 
		    R.string.punch_editor_activity_title_add : 
			R.string.punch_editor_activity_title_edit;
	}
	else
	{
	    rc = R.string.punch_editor_activity_title_view;
	}
        return rc;
    }

    @Override
    public void onLoaded(AccessPermissions data)
    {
        // Runs first because the parent sets rowData and transferState, which are used below.
        super.onLoaded(data);
	TimecardRole tcRole = TimecardUtils.getTimecardRole(this);
	// Managers are checked against the SA_ permission, everyone else against EA_; the same split
	// is applied to cancel-deduct below.
	String transferPermission = tcRole == TimecardRole.MGR ? "SA_VIEW_TRANSFERS" : "EA_VIEW_TRANSFERS";
        PunchEditorFragment punchEditor = (PunchEditorFragment) findFragmentById(R.id.punchEditorFragment);
        punchEditor.refreshTransfer();
	// Without the view permission the transfer label is never filled and the in-transfer field is
	// hidden instead.
	if ( rowData.isAllowed(transferPermission) )
	{
	    refreshTransferString();
	}
	else
	{
	    punchEditor.hideInTransfer();
	}
        String cancelDeductPermission = tcRole == TimecardRole.MGR ? "SA_CANCEL_MEAL_DEDUCTS" : "EA_CANCEL_MEAL_DEDUCTS";
        boolean cdAllowed = rowData.isAllowed(cancelDeductPermission);
        punchEditor.setCancelDeductVisible(cdAllowed);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        handleActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected Intent buildCommentsIntent(CommentCollection commentsAndNotes,
            CommentSectionMap unsavedUiData, CommentType commentType)
    {
        Intent intent = super.buildCommentsIntent(commentsAndNotes, 
                unsavedUiData, commentType);
        // The ordinal lets the comments screen hand back which punch it edited;
        // handleActivityResult reads it from the result rather than from the field.
        intent.putExtra("CommentsActivity.PunchType", punchType.ordinal());
        return intent;
    }
    
    @Override
    protected CommentSectionMap getCommentsData()
    {
        // IN selects the in punch, and any other type selects the out punch.
        Punch punch = punchType == PunchType.IN ? timeCardRow.inPunch : timeCardRow.outPunch;
        return punch.unsavedCommentsUIData;
    }
    
    @Override
    protected CommentCollection getCommentsAndNotes()
    {
        Punch punch = punchType == PunchType.IN ? timeCardRow.inPunch : timeCardRow.outPunch;
        return punch.commentsAndNotes;
    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( TRANSFER_REQUEST_CODE == requestCode )
        {
            if ( RESULT_OK == resultCode && data != null )
            {
                // pick out and set the transfer
                setTransfer( (TransferInfo2) data.getParcelableExtra("SelectedTransfer") );
            }
        }
        else if ( COMMENTS_REQUEST_CODE == requestCode )
        {
            if ( RESULT_OK == resultCode )
            {
                // A missing extra gives 0, which maps to the first PunchType constant.
                int ordinal = data.getIntExtra("CommentsActivity.PunchType", 0);
                PunchType punchType = PunchType.values()[ordinal];
                CommentSectionMap edited = (CommentSectionMap) data.getParcelableExtra("CommentsAndNotesEditedUIDataExtra");

                Punch punch = punchType == PunchType.IN ? timeCardRow.inPunch : timeCardRow.outPunch;
                // The edited comment data replaces the stored copy and the punch is marked
                // modified, but the unsaved indicator refreshes only when the result's modified
                // flag is true.
                punch.unsavedCommentsUIData = edited;
                punch.modified = true;

                // The label shows the count taken from the edited map, not from the persisted
                // comments.
                int commentsCount = TimecardUtils.countUnsavedComments(edited);
                
                PunchEditorFragment peFragment = (PunchEditorFragment) findFragmentById(R.id.punchEditorFragment);
                peFragment.setCommentsLabel(punchType, Integer.toString(commentsCount));
                boolean unsaved = data.getBooleanExtra("CommentsAndNotesModifiedFlag", false);
                if ( unsaved )
                {
                    refreshUnsaved();
                }
            }
        }
        else
        {
            // This is the parent's onActivityResult, not this class's override, so it does not
            // loop back into handleActivityResult.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
