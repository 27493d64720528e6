/*
 * Edits a single timecard activity event passed in through the Intent, while an
 * ActivityEditorFragment draws the UI and calls back here for data and changes. Each change,
 * whether an activity is picked or a start or stop time is set, marks the event modified and may
 * refresh the unsaved-data state. Picking an activity opens a search screen whose JSON result
 * comes back through onActivityResult. collectResult hands the edited event and the timecard row
 * back under the same keys onCreate reads them from. Comments are edited in a separate
 * CommentsActivity of type ACTIVITY.
 */
package com.pelviza.mobile.android.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.activities.ActivityFormActivity;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.xml.newtimecard.ActivityNameDescription;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardActivityEvent;
import com.pelviza.mobile.android.common.timecard.ActivityEditorFragment;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ActivityEditor extends UnsavedDataActivity implements ActivityEditorFragment.ActivityDataProvider,
        ActivityEditorFragment.ActivityEditorListener {
    public static final String ACTIVITY_EDITABLE_EXTRA = "activityIsEditable";
    public static final String TIME_CARD_ROW_EXTRA = "TimeCardRowNew";
    public static final String ACTION_EXTRA = "action";
    public static final int REQUEST_ACTIVITY_SEARCH = 1;
    
    @InjectView(R.id.name_label) TextView nameLabel;
    @InjectView(R.id.short_date_label) TextView shortDateLabel;
    
    private TimecardActivityEvent activityEvent;
    private TimecardDay timeCardRow;
    private ActivityEditorFragment editorFragment;
    private LocalDate rowDate; // Date part of the timecard row.
    private List<ActivityNameDescription> mruList;
    /**
     * Read once in onCreate from ACTIVITY_EDITABLE_EXTRA, and false when that extra is absent.
     */
    boolean editable;    
    
    /**
     * Forwards the caller's "timecardRole" extra, or -1 when it is absent, and sends the comment
     * type as its ordinal, which CommentsActivity turns back into the enum by index.
     */
    private Intent createCommentsIntent(CommentCollection persistedData, CommentsActivity.CommentType type) {
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra(CommentsActivity.COMMENTS_EXTRA, persistedData);
        intent.putExtra("timecardRole", getIntent().getIntExtra("timecardRole", -1));
        intent.putExtra(CommentsActivity.COMMENT_TYPE_EXTRA, type.ordinal());
        return intent;
    }
 
    /**
     * Only an editable screen tells add from edit by the action. "ADD" picks the add title, and
     * any other value, null included, picks the edit title. A screen that cannot edit always gets
     * the view title.
     */
    private int getTitleResId(String action) {
        int titleId;
        if (canEditActivity()) {
            titleId = "ADD".equals(action) ?
                    R.string.activity_editor_title_add : R.string.activity_editor_title_edit;
        } else {
            titleId = R.string.activity_editor_title_view;
        }
        return titleId;
    }
    
    private void updateTitle() {
        String action = getIntent().getStringExtra(ACTION_EXTRA);
        int titleId = getTitleResId(action);
        setTitle(titleId);
    }
    
    /**
     * The picked time is joined with rowDate, so onCreate must have parsed the row date first. The
     * event is marked modified either way, but the unsaved state is refreshed only once an
     * activity name is set.
     */
    @Override
    public void onStartTimeChanged(LocalTime startTime) {
        activityEvent.modified = true;
        activityEvent.actualStartDtm = TimecardUtils.combineDateTime(this.rowDate,
                startTime);
        if (activityEvent.activityName != null) {
            refreshUnsaved();
        }
    }

    
    /**
     * Works like onStartTimeChanged, but refreshes the unsaved state only when a start time
     * already exists.
     */
    @Override
    public void onStopTimeChanged(LocalTime stopTime) {
        activityEvent.modified = true;
        activityEvent.actualStopDtm = TimecardUtils.combineDateTime(this.rowDate,
                stopTime);
        if (activityEvent.actualStartDtm != null) {
            refreshUnsaved();
        }
    }

    @Override
    public TimecardActivityEvent getTimecardActivity() {
        return activityEvent;
    }
    
    /**
     * Opens ActivityFormActivity in "Search" mode with code and name both set to "-1". The choice
     * returns to onActivityResult under REQUEST_ACTIVITY_SEARCH.
     */
    @Override
    public void onActivitySearchRequested() {
        Intent intent = new Intent(this, ActivityFormActivity.class);
        intent.putExtra("ActivityFormActivity.form.code", "-1");
        intent.putExtra("ActivityFormActivity.form.type", "Search");
        intent.putExtra("ActivityFormActivity.form.name", "-1");
        startActivityForResult(intent, REQUEST_ACTIVITY_SEARCH);
    }
    
    /**
     * Needs the editable flag, a non-null event, and at least one change permission on the event.
     * For example, an editable screen where only canChangeStartStopTime is set still returns true.
     */
    public boolean canEditActivity() {
        return isEditable()
                && activityEvent != null
                && (activityEvent.canChangeActivityName || activityEvent.canChangeStartStopTime);
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void onCommentsRequested() {
        startActivity(createCommentsIntent(activityEvent.commentsAndNotes, CommentsActivity.CommentType.ACTIVITY));
        ViewUtils.slideForward(this);
    }
    
    /**
     * Choosing an activity turns the event into a user-made "ACTIVITYEVENT" that is not system
     * generated and whose times may change. The unsaved state is refreshed only if a start time is
     * already set.
     */
    @Override
    public void onActivitySelected(ActivityNameDescription nd) {
        activityEvent.modified = true;
        activityEvent.activityName = nd.activityName;
        activityEvent.activityDescription = nd.activityDescription;
        activityEvent.hasActivityNameChanged = true;
        activityEvent.eventType = "ACTIVITYEVENT";
        activityEvent.systemGenerated = false;
        activityEvent.canChangeStartStopTime = true;
        
        if (activityEvent.actualStartDtm != null) {
            refreshUnsaved();
        }
    }
 
    /**
     * Uses the same keys onCreate reads, "activityEvent" and TIME_CARD_ROW_EXTRA, and always
     * reports that a result was produced.
     */
    @Override
    protected boolean collectResult(Intent intent) {
        intent.putExtra("activityEvent", activityEvent);
        intent.putExtra(TIME_CARD_ROW_EXTRA, timeCardRow);
        return true;
    }
    
    @Override
    protected void updateSaveState() {
        super.updateSaveState();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the search request is handled, and only when it succeeded and carries data. Other
        // request codes and cancelled searches leave the event untouched.
        switch (requestCode) {
        case REQUEST_ACTIVITY_SEARCH:
            if (resultCode == Activity.RESULT_OK && data != null) {
                
                try {
                    // The search result is a JSON string in the "ACTIVITY_SEARCHED_NAME" extra. If
                    // the "activityName" or "description" key is missing, getString throws; the
                    // error is then logged and no selection is applied.
                    JSONObject jsonOb = new JSONObject(
                        data.getStringExtra("ACTIVITY_SEARCHED_NAME"));
                    ActivityNameDescription nd = new ActivityNameDescription();
                    nd.activityName = jsonOb.getString("activityName");
                    nd.activityDescription = jsonOb.getString("description");

                    editorFragment.setActivityName(nd.activityName);
                    // Time controls are switched on only for a non-empty name, but an empty name
                    // still goes through onActivitySelected.
                    if (!TextUtils.isEmpty(nd.activityName)) {
                        editorFragment.setTimeControlsEnabled(true);
                    }
                    onActivitySelected(nd);
                } catch (JSONException e) {
                    AppLog.error("UKGMobile", e.toString());
                }
            }
        }
    }
    
    /**
     * Extras are read before updateTitle because the title depends on editable and activityEvent
     * through canEditActivity. rowDate, parsed from the ISO "timecardRowDate" extra, must be set
     * before any time change arrives, since both time handlers combine times with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the arguments.
        activityEvent = getIntent().getParcelableExtra("activityEvent");
        editable = getIntent().getBooleanExtra(ACTIVITY_EDITABLE_EXTRA, false);
        mruList = getIntent().getParcelableArrayListExtra("activityMRU");
        timeCardRow = getIntent().getParcelableExtra("TimeCardRowNew");
        
        setContentView(R.layout.activity_editor);
        updateTitle();
        restoreState(savedInstanceState);
        
        String dateString = getIntent().getStringExtra("timecardRowDate");
        this.rowDate = TimecardUtils.parseIsoDate(dateString);
        String prettyDate = DateTimeFormatHelper.formatLocalDate(rowDate, false);
        shortDateLabel.setText(prettyDate);
        
        String employeeName = getIntent().getStringExtra("EmployeeName");
        nameLabel.setText(employeeName);
        
        // editorFragment is assigned only here, and onActivityResult relies on it to show the
        // picked name.
        editorFragment = (ActivityEditorFragment) findFragmentById(R.id.activityEditorFragment);
        editorFragment.setActivityList(mruList);
    }
}
