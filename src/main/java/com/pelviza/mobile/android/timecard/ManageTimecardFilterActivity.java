/*
 * Shows a radio-button filter of approval statuses and returns the chosen one to the caller.
 * buildStatusMap ties each button id to one ApprovalStatus, and that map is read in both
 * directions. restoreSelection uses it to check the button for the status passed in, and Apply
 * uses it to turn the checked button back into a status name for the result. The
 * "MANAGE_TC_KEY_IS_PARTIAL" flag sets which sections are shown and how the header colour is
 * chosen. The change listener is set before the selection is restored, so the restored choice also
 * sets the header colour.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.pelviza.mobile.android.Constants;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.MapStore;

import java.util.HashMap;
import java.util.Map;

public class ManageTimecardFilterActivity extends KMActivity
{

    protected RadioGroup filterGroup;
    /**
     * One entry per status button. It is filled in onCreate before any lookup uses it.
     */
    private Map<Integer, ApprovalStatus> statusByViewId;
    private int headerColor;
    private int headerActiveColor;
    private View smartHeader;
    /**
     * Read from "MANAGE_TC_KEY_IS_PARTIAL", and false when that extra is absent. It is used again
     * each time the selection changes, not only at start-up.
     */
    private boolean isPartial;

    private void setModuleTitle() {
        this.setTitle(MapStore.getInstance().getModuleTitle(getIntent().getStringExtra("module_id")));
    }

    /**
     * All seven views follow the one flag. When it is false, the none, employee and
     * manager-partial buttons and both dividers are gone.
     */
    private void setSectionVisibility(Intent intent) {
        View mgr_partial_section = findViewById(R.id.mgr_partially_approved);
        View emp_partial_section = findViewById(R.id.emp_partially_approved);
        View emp_approved_section = findViewById(R.id.emp_approved);
        View emp_not_approved_section = findViewById(R.id.emp_not_approved);
        View no_approved_section = findViewById(R.id.none);
        View divider = findViewById(R.id.divider1);
        View divider2 = findViewById(R.id.divider2);

        mgr_partial_section.setVisibility(isPartial ? View.VISIBLE : View.GONE);
        emp_partial_section.setVisibility(isPartial ? View.VISIBLE : View.GONE);
        emp_approved_section.setVisibility(isPartial ? View.VISIBLE : View.GONE);
        emp_not_approved_section.setVisibility(isPartial ? View.VISIBLE : View.GONE);
        no_approved_section.setVisibility(isPartial ? View.VISIBLE : View.GONE);
        divider.setVisibility(isPartial ? View.VISIBLE : View.GONE);
        divider2.setVisibility(isPartial ? View.VISIBLE : View.GONE);
    }

    /**
     * Scans the entries and returns the key of the first value equal to value, or -1 if there is
     * none. buildStatusMap puts each status in once, so at most one entry can match. value must
     * not be null, since equals is called on it.
     */
    protected int findViewIdForStatus(Map<Integer, ApprovalStatus> map, ApprovalStatus value) {
        for(Map.Entry<Integer, ApprovalStatus> entry : map.entrySet()) {
            if( value.equals(entry.getValue()) ) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Eight entries, each a distinct id mapped to a distinct status, so the reverse lookup in
     * findViewIdForStatus is unambiguous.
     */
    protected  Map<Integer, ApprovalStatus> buildStatusMap() {
        Map<Integer, ApprovalStatus> map = new HashMap<Integer, ApprovalStatus>();
        map.put(R.id.none, ApprovalStatus.NONE);
        map.put(R.id.signed_off, ApprovalStatus.SIGNED_OFF);
        map.put(R.id.mgr_approved, ApprovalStatus.MGR_APPROVED);
        map.put(R.id.mgr_not_approved, ApprovalStatus.NOT_APPROVED);
        map.put(R.id.mgr_partially_approved, ApprovalStatus.MGR_PARTIALLY_APPROVED);
        map.put(R.id.emp_approved, ApprovalStatus.EMP_APPROVED);
        map.put(R.id.emp_not_approved, ApprovalStatus.EMP_NOT_APPROVED);
        map.put(R.id.emp_partially_approved, ApprovalStatus.EMP_PARTIALLY_APPROVED);
        return map;
    }

    /**
     * With no "MANAGE_TC_KEY_FILTER_SELECTED" extra the default gives NOT_APPROVED, which maps to
     * R.id.mgr_not_approved. An extra of "EMP_APPROVED" checks R.id.emp_approved. valueOf throws
     * IllegalArgumentException for a name that is not an ApprovalStatus constant.
     */
    protected  void restoreSelection(RadioGroup group, Intent intent) {
        ApprovalStatus defaultStatus = ApprovalStatus.NOT_APPROVED;
        String previouslySelectedStatus = intent.getStringExtra("MANAGE_TC_KEY_FILTER_SELECTED");
        ApprovalStatus selectedStatus = (previouslySelectedStatus != null) ?
                ApprovalStatus.valueOf(previouslySelectedStatus ) : defaultStatus;
        int id = findViewIdForStatus(statusByViewId, selectedStatus);
        // A status missing from the map leaves the group unchecked.
        if(id != -1)
            group.check(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity_content);
        setModuleTitle();

        this.statusByViewId = buildStatusMap();
        this.filterGroup = (RadioGroup) findViewById(R.id.filter_group);
        this.smartHeader = findViewById(R.id.timecard_smart_header);
        this.headerColor = getResources().getColor(R.color.tc_approval_smart_header_bg);
        this.headerActiveColor = getResources().getColor(R.color.tc_approval_smart_header_bg_active);

        Intent intent = getIntent();

        isPartial = getIntent().getBooleanExtra("MANAGE_TC_KEY_IS_PARTIAL", false);

        // Registered before restoreSelection runs, because group.check fires this listener and so
        // colours the header for the restored choice.
        this.filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final boolean isNotApproved = checkedId == R.id.mgr_not_approved;
                final boolean isNone = checkedId == R.id.none;
                // The plain colour is used for None, or for Not Approved when the partial sections
                // are off. Partial with Not Approved, or any other button, gives the active
                // colour.
                smartHeader.setBackgroundColor((isNone || (isNotApproved && !isPartial) )? headerColor : headerActiveColor);
            }
        });

        // With a null intent the layout's own visibility stays as it is and no button is checked.
        if (intent != null) {
            setSectionVisibility(intent);
            restoreSelection(this.filterGroup, intent);
        }

        Button btn = (Button) findViewById(R.id.button_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button blocks a second tap while the activity finishes.
                view.setEnabled(false);
                setResult(Constants.MANAGE_TC_FILTER_RES_CODE_CANCEL);
                finish();
            }
        });
        btn = (Button) findViewById(R.id.button_apply);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent result = new Intent();
                // A button must be checked here. Its id is mapped back to a status, and the enum
                // name goes out under the same key restoreSelection reads.
                result.putExtra("MANAGE_TC_KEY_FILTER_SELECTED",
                        statusByViewId.get(filterGroup.getCheckedRadioButtonId()).name());
                setResult(Constants.MANAGE_TC_FILTER_RES_CODE_SELECTED, result);
                finish();
            }
        });
    }

    /**
     * No work here, since all input is read from getIntent in onCreate.
     */
    @Override
    protected void handleIntent(final Timestamped intent) {
    }

}
