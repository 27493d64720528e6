/*
 * Shows one record at a time from a Schedule's item list, with its header, segment rows and any
 * comment groups, and lets the user step to neighbouring records by swipe or D-pad. handleIntent
 * stores the Schedule, uses its scheduleVersion field as the current index, and calls showSegment
 * to bind the views that findViews located in onCreate. Stepping skips records that are paid or
 * that isSelectable rejects, then writes the new index back to the Schedule and touches it.
 * Subclasses may change the employee label, the skip rule and which indexes can be selected.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.adapter.CommentNoteAdapter;
import com.pelviza.mobile.android.adapter.ScheduleSegmentAdapter;
import com.pelviza.mobile.android.bean.AbstractTimeRecord;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Option;
import com.pelviza.mobile.android.bean.Schedule;
import com.pelviza.mobile.android.bean.TagGroup;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.bean.TimeOffRequest;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import app.schedule.ScheduleHelper;
import com.pelviza.mobile.android.widget.NonScrollingListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public abstract class BaseShiftSegmentsActivity extends KMActivity {
    public static final String RESPONSE_EXTRA = BaseShiftSegmentsActivity.class.getName() + ".response";
    /**
     * Its scheduleVersion field holds the index of the shown record within segments.
     */
    protected Schedule shiftData;
    protected List<AbstractTimeRecord> segments;
    protected NonScrollingListView segmentList;
    protected ScheduleSegmentAdapter segmentAdapter;
    protected ViewGroup segmentParent;
    protected ViewGroup paycodeParent;
    protected ViewGroup commentParent;

    /**
     * Bounds check for segments. The step loops stop at the first index that fails it.
     */
    private boolean isValidIndex(int index) {

        return (index >= 0) && (index < segments.size());
    }

    /**
     * Out-of-range indexes are ignored. The index is stored before showSegment runs, because
     * showSegment reads it, and the Schedule is touched afterwards.
     */
    private void selectSegment(int index) {
        if (isValidIndex(index)) {
            shiftData.scheduleVersion = index;
            showSegment();
            shiftData.touch();
        }
    }

    /**
     * The date and comments are read from the record before a type 2 record is replaced by its
     * shift form. The title and comments therefore come from the time-off record itself.
     */
    protected void showSegment() {
        AbstractTimeRecord segment = segments.get(shiftData.scheduleVersion);
        LocalDateTime date = segment.date;
        List<TagGroup> comments = segment.details;
        int segmentType = segment.getRecordType();
        if (segment.getRecordType() == 2) {
            segment = ScheduleHelper.convertToShift((TimeOffRequest) segment, this);
        } else if ((segment instanceof Timecard) && ((ScheduleHelper.isUnlabeled((Timecard) segment)))) {
            // An unlabeled Timecard keeps its data but is shown with type 3.
            segmentType = 3;
        }

        setTitle(DateTimeFormatHelper.formatDateTimeMedium(this, DateTimeFormatHelper.toMillis(date)));
        // Here the pay code section is hidden and the segment section is shown.
        paycodeParent.setVisibility(View.GONE);
        segmentParent.setVisibility(View.VISIBLE);
        // The cast needs the record, after any conversion, to be a Timecard.
        bindSegmentHeader((Timecard) segment, segmentType);
        if (comments.size() > 0) {
            commentParent.setVisibility(View.VISIBLE);
            bindComments(comments);
        } else {
            commentParent.setVisibility(View.GONE);
        }
        checkBusy();
    }

    /**
     * Hides the summary view and ignores the name; subclasses may override this to show it.
     */
    protected void setEmployeeLabel(TextView summary, String employeeName) {
        summary.setVisibility(View.GONE);
    }

    /**
     * The header reads "title: time range", or only the range when the title is null or empty. The
     * summary is the open-shift text for an unlabeled record and the record's own summary
     * otherwise, and it is passed to setEmployeeLabel.
     */
    protected void bindSegmentHeader(Timecard segment, int type) {
        String props = ScheduleHelper.getTimeRangeText(segment, this);
        String title = segment.title;
        StringBuffer controls = new StringBuffer();
        if (!(title == null || title.equals(""))) {
            controls.append(title);
            controls.append(": ");
        }
        controls.append(props);
        String summary = null;
        if (ScheduleHelper.isUnlabeled(segment)) {
            summary = getString(R.string.sched_open_shift);
        } else {
            summary = segment.summary;
        }
        TextView controlsView = (TextView) findViewById(R.id.schedule_segment_header);

        TextView summaryView = (TextView) findViewById(R.id.schedule_segment_header_employee);
        setEmployeeLabel(summaryView, summary);
        controlsView.setText(controls.toString());
        controlsView.setVisibility(controls.length() > 0 ? View.VISIBLE : View.GONE);
        controlsView.setFocusable(false);

        // A new adapter is built for every record shown.
        segmentAdapter = new ScheduleSegmentAdapter(this, segment, type);
        segmentList.setAdapter(segmentAdapter);

    }

    /**
     * Acts only while debug is enabled. It caps the index at 100 and then switches debug off, so
     * it takes effect once per enable.
     */
    public void clampPosition() {
        if (KronosMobile.getInstance().isDebugEnabled()) {
            if (shiftData.scheduleVersion > 100) {
                shiftData.scheduleVersion = 100;
            }
            KronosMobile.getInstance().setDebugEnabled(false);
        }
    }

    /**
     * Scans downward from the index before the current one and selects the first record that is
     * not skipped and is selectable; it returns false when none is found. Example: at index 3 with
     * record 2 paid, index 1 is chosen.
     */
    protected boolean selectPreviousSegment() {
        for (int i = shiftData.scheduleVersion - 1; isValidIndex(i); i--) {
            if (isSegmentSkipped(i) || !isSelectable(i)) {
                continue;
            }
            selectSegment(i);
            return true;
        }
        return false;
    }

    /**
     * Same scan as selectPreviousSegment, but upward from the next index.
     */
    protected boolean selectNextSegment() {
        for (int i = shiftData.scheduleVersion + 1; isValidIndex(i); i++) {
            if (isSegmentSkipped(i) || !isSelectable(i)) {
                continue;
            }
            selectSegment(i);
            return true;
        }
        return false;
    }

    /**
     * Paid records are passed over when stepping.
     */
    protected boolean isSegmentSkipped(int i) {
        return segments.get(i).paid;
    }

    public void bindComments(List<TagGroup> comments) {
        View bgCell = commentParent.getChildAt(0);
        Drawable bg = bgCell.getBackground();
        bg.setLevel(6);
        NonScrollingListView commentList = (NonScrollingListView) commentParent.findViewById(R.id.shift_comment_list);
        List<Option> list = new ArrayList<Option>();
        // Flattens each group into one row for its name, marked as the comment title, then one note row
        // per tag. Group "A" with tags x and y gives A, x, y.
        for (TagGroup group : comments) {
            Option o = new Option();
            o.label = group.name;
            o.isCommentTitle = true;
            list.add(o);
            for (String tag : group.tags) {
                o = new Option();
                o.label = tag;
                o.isCommentTitle = false;
                list.add(o);
            }
        }
        CommentNoteAdapter commentAdapter = new CommentNoteAdapter(getApplicationContext(), list);
        commentList.setAdapter(commentAdapter);
    }

    /**
     * Must run before handleIntent, since showSegment uses these parents and the segment list.
     */
    protected void findViews() {
        segmentList = (NonScrollingListView) findViewById(R.id.segment_item_list);
        paycodeParent = (LinearLayout) findViewById(R.id.schedule_paycode_parent);
        segmentParent = (LinearLayout) findViewById(R.id.schedule_segment_parent);
        commentParent = (LinearLayout) findViewById(R.id.schedule_comment_parent);
        enableSwipeOnContent(R.id.gestures);
    }

    /**
     * A negative horizontal velocity, a fling to the left, moves forward. Any other value, zero
     * included, moves back.
     */
    @Override
    protected void handleGestureAction(float velocityX) {
        if (velocityX < 0) {
            selectNextSegment();
        } else {
            selectPreviousSegment();
        }
    }

    @Override
    protected void handleIntent(Timestamped data) {
        shiftData = (Schedule) data;
        segments = shiftData.items;
        clampPosition();
        // showSegment indexes segments with the stored scheduleVersion, so that value must be
        // within range.
        showSegment();
        checkBusy();
    }

    /**
     * Re-enables the screen after a failed response.
     */
    @Override
    public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse response, Intent request) {
        setIdle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, RESPONSE_EXTRA);
        setContentView(R.layout.schedule_segments);
        findViews();
        handleIntent();
    }

    /**
     * D-pad left and right step between records, and the event still goes to the base handler,
     * whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                selectPreviousSegment();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                selectNextSegment();
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onNewIntent(Intent startingIntent) {
        super.onNewIntent(startingIntent);
        segmentList.startLayoutAnimation();

    }

    /**
     * The default accepts every index; subclasses can exclude records from stepping.
     */
    protected boolean isSelectable(int i) {
        return true;
    }

}
