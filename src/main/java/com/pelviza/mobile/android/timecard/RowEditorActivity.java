/*
 * Base for screens that edit one timecard row received through the intent and hand it back as the
 * result. onCreate reads the row and timecard, sets the layout and title through subclass hooks,
 * and fills the date and name labels. onStart asks the data cache for access permissions, and
 * onLoaded turns them into rowData and a fresh TransferSelection. Subclasses supply the layout,
 * the title and the comment data, which startComments packs into the comments screen's intent.
 * Editability needs both an intent flag and the row's isGenerated field.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.inject.Inject;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.TimecardData;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSectionMap;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.timecard.CommentsActivity.CommentType;
import com.pelviza.mobile.android.transfer.TransferSelection;
import com.pelviza.mobile.android.widget.ViewUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public abstract class RowEditorActivity extends UnsavedDataActivity 
	implements DataCache.DataCallback<AccessPermissions> 
{
    public static final String TIME_CARD_ROW_EXTRA_KEY = "TimeCardRowExtra";
    public static final String ACTION_EXTRA = "action";

    /**
     * Subclasses compare returned request codes against this to recognize the comments screen's
     * result.
     */
    protected static final int COMMENTS_REQUEST_CODE = 0x1F48;

    @Inject
    DataCache dataCache;

    protected TimecardDay timeCardRow;
    protected TimecardData timeCard;
    protected AccessPermissions rowData;
    protected TransferSelection transferState;
    
    @InjectView(R.id.short_date_label)
    TextView shortDateLabel;

    @InjectView(R.id.name_label)
    TextView nameLabel;

    protected boolean canAddComment()
    {
        return getIntent().getBooleanExtra("CanAddComment", false);
    }
    
    // data collection
    
    @SuppressWarnings("unchecked")
    @Override
    protected boolean collectResult(Intent data)
    {
	// The whole row, with every edit made to it, is returned under TIME_CARD_ROW_EXTRA_KEY.
	data.putExtra(TIME_CARD_ROW_EXTRA_KEY, timeCardRow);
        return true;
    }
    
    protected boolean shouldShowCommentsButton(boolean showCommentsOnAnyNote, 
            boolean hasNote)
    {
        // Because && binds tighter than ||, a note must exist in every case; beyond that, either
        // comments may be added to an editable timecard or showing on any note was requested.
        return Boolean.valueOf(hasNote && (canAddComment() && isTimecardEditable()
                        || showCommentsOnAnyNote));
    }
    
    protected abstract CommentSectionMap getCommentsData();
    
    protected abstract CommentCollection getCommentsAndNotes();
    
    protected abstract int getTitleResId(String action);

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The row is read before setupTitle, since subclass title hooks can reach
        // isTimecardEditable, which reads timeCardRow.
        timeCardRow = getIntent().getParcelableExtra(
                TIME_CARD_ROW_EXTRA_KEY);
        timeCard = getIntent().getParcelableExtra("timecard");
        
        // Finish create
        setContentView(getLayoutId());
        // The labels below are set only after setContentView, because they are injected views from
        // that layout.
        setupTitle();
        restoreState(savedInstanceState);
        handleIntent();
        
        String dateStr = getIntent().getStringExtra("timecardRowDate");
        LocalDate dateTime = TimecardUtils.parseIsoDate(dateStr);
        String shortDateString = DateTimeFormatHelper.formatLocalDate(dateTime, false);
        shortDateLabel.setText(shortDateString);
        
        String nameString = getIntent().getStringExtra("EmployeeName");
        nameLabel.setText(nameString);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Permissions are requested on every start; the answer arrives in onLoaded, or in onResult
        // when loading fails.
        dataCache.get(DataCache.DataKey.FACP, this);
    }
    
    protected Intent buildCommentsIntent(CommentCollection commentsAndNotes, 
            CommentSectionMap unsavedUiData, CommentType commentType)
    {
        Intent intent = new Intent( this, CommentsActivity.class );
        
        intent.putExtra("CommentsAndNotesPersistedDataExtra",
                commentsAndNotes);
        intent.putExtra("CommentsAndNotesEditedUIDataExtra",
                unsavedUiData);
        intent.putExtra("timecardRole",
                getIntent().getIntExtra("timecardRole", -1));
        intent.putExtra("timecardIsEditable", isTimecardEditable());
        // The context ordinal is always PAYCODE, whatever commentType is passed.
        intent.putExtra("CommentsActivity.Context", CommentType.PAYCODE.ordinal());
        intent.putExtra("CommentsActivity.CommentType", commentType.ordinal());
        return intent;
    }
    
    protected void startComments(CommentType commentType)
    {
        Intent intent = buildCommentsIntent(getCommentsAndNotes(),
                getCommentsData(), commentType);
        startActivityForResult( intent , COMMENTS_REQUEST_CODE );
        ViewUtils.slideForward(this);
    }

    @Override
    public void onLoaded(AccessPermissions data)
    {
	// set up the transfer unless access permissions specify otherwise
        String[] permissionList;
	final TimecardRole tcRole = TimecardUtils.getTimecardRole(this);
        // The array order matters: index 0 controls recent transfers, 1 building one, and 2
        // scanning.
        if (tcRole == TimecardRole.MGR)
        {
            permissionList = new String[] { "SA_JOB_TRANSFERS",
                                            "SA_ACCOUNT_TRANSFERS",
                                            "SA_WORKRULE_TRANSFERS" };
        }
        else
        {
            permissionList = new String[] { "EA_JOB_TRANSFERS",
                                            "EA_ACCOUNT_TRANSFERS",
                                            "EA_WORKRULE_TRANSFERS" };
        }
        
        this.rowData = data;
        
	// A new selection replaces any earlier one on each load, and barcode entry is always turned
	// off.
	transferState = new TransferSelection();
	transferState.enableBarcode = false;
	transferState.showRecent = rowData.isAllowed(permissionList[0]);
	transferState.showBuild = rowData.isAllowed(permissionList[1]);
	transferState.showScan = rowData.isAllowed(permissionList[2]);
	transferState.userType = tcRole == TimecardRole.MGR ? UserRole.mgr : UserRole.emp;
	transferState.module = TransferSelection.ModuleType.TIMECARD_MODULE;
        setBusyState(false);
    }
    
    
    @Override
    public void onResult(AccessPermissions data)
    {
	// Only clears the busy state and reports a server error; rowData and transferState keep
	// whatever they held before.
	setBusyState(false);
        handleServerError();
    }
    
    
    // UI操作
    
    protected void setupTitle()
    {
        setTitle(getTitleResId(getIntent().getStringExtra(ACTION_EXTRA)));
    }
    
    protected boolean isTimecardEditable()
    {
        // A missing extra counts as not editable, and timeCardRow must be non-null whenever this
        // runs.
        boolean editable = getIntent().getBooleanExtra(
                    "timecardIsEditable", false) &&
                    timeCardRow.isGenerated;
        return editable;
    }
    
    protected abstract int getLayoutId();
}
