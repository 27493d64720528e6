/*
 * Edits a single TimecardEntry from the exceptions list. The screen shows the entry's type and
 * date, sets two checkboxes from the entry, and on Done writes them back into the same entry. The
 * entry is then returned under TimecardEntry.EXTRA with RESULT_OK.
 */
package com.pelviza.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardEntry;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.widget.ViewUtils;

/**
 * One exception of the exceptions list (ExceptionsSummaryActivity starts it with the entry under
 * TimecardEntry.EXTRA): mark it reviewed, or take the scheduled time where the entry has one.
 * Done hands the entry back, changed or not, for the list to select and save.
 */
public class ResolveExceptionActivity extends KMActivity {

    /**
     * The parcel read from the starting intent; it is changed in place and handed back.
     */
    private TimecardEntry entry;
    private CheckBox reviewed;
    private CheckBox asScheduled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resolve_exception);
        // The display names are loaded before the type's display name is read below.
        ExceptionType.loadDisplayNames(this);
        entry = (TimecardEntry) getIntent().getParcelableExtra(TimecardEntry.EXTRA);
        setTitle(entry.remark);
        ((TextView) findViewById(R.id.resolve_exception_type)).setText(entry.type.getDisplayName());
        ((TextView) findViewById(R.id.resolve_exception_date)).setText(DateTimeFormatHelper.formatLocalDate(entry.date, false));

        reviewed = (CheckBox) findViewById(R.id.resolve_exception_reviewed);
        // The reviewed box reflects the entry's punched flag.
        reviewed.setChecked(entry.punched);
        asScheduled = (CheckBox) findViewById(R.id.resolve_exception_as_scheduled);
        // The label shows the scheduled start time only when the entry has one.
        asScheduled.setText(entry.startTime == null ? getString(R.string.resolve_exception_activity_no_schedule)
                : getString(R.string.resolve_exception_activity_scheduled) + " " + DateTimeFormatHelper.formatLocalTime(entry.startTime));
        // With no scheduled start there is no time to take, so the box is disabled.
        asScheduled.setEnabled(entry.startTime != null);
        // The box starts checked when the entry already carries an override time.
        asScheduled.setChecked(entry.overrideTime != null);

        findViewById(R.id.resolve_exception_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry.punched = reviewed.isChecked();
                // The override is cleared first, so an unchecked box removes an earlier override;
                // a checked box sets it again.
                entry.overrideTime = null;
                if (asScheduled.isChecked()) {
                    entry.setOverrideTime();
                }
                setResult(RESULT_OK, new Intent().putExtra(TimecardEntry.EXTRA, entry));
                finish();
                // The slide animation runs after finish so the screen leaves backwards.
                ViewUtils.slideBackward(ResolveExceptionActivity.this);
            }
        });
    }

    @Override
    protected void handleIntent(Timestamped beanForScreen) {
    }
}
