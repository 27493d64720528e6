/*
 * Shows a read-only, expandable legend of timecard icons and colours. It reads the user's timecard
 * role and two global capability flags and hands them to either the manager or the employee legend
 * builder. The resulting title-to-items map goes to a LegendAdapter, and the timecard status group
 * is opened.
 */
package com.pelviza.mobile.android.timecard.legend;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.LegendAdapter;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.timecard.legend.builder.EmployeeLegendBuilder;
import com.pelviza.mobile.android.timecard.legend.builder.LegendItem;
import com.pelviza.mobile.android.timecard.legend.builder.ManagerLegendBuilder;

import java.util.List;
import java.util.Map;

public class LegendReadOnlyActivity extends KMActivity {
    /**
     * Group positions follow the builders' insertion order. The employee legend is action bar,
     * timecard, footer, so 1 is its timecard status group. The manager legend adds the smart
     * subheader second, so its timecard status group sits at 2.
     */
    private static final int employeeGroupIndex = 1;
    private static final int managerGroupIndex = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_activity_readonly);

        final TimecardRole role = TimecardUtils.getTimecardRole(this);
        setTitle(
                role == TimecardRole.MGR
                        ? R.string.legend_navigation_manage_timecards
                        : R.string.legend_navigation_timecard);

        final ExpandableListView lv = (ExpandableListView) findViewById(R.id.legend_expandable_list);
        // false is passed as the fallback value for both flags. With both flags false, the status
        // section holds only its seven fixed rows.
        final boolean isPartialApprovalEnabled =
                AppPreferences.getGlobalCapabilityBoolean("TimecardService.Partial.Approval", false);
        final boolean isExtendedActionsEnabled =
                AppPreferences.getGlobalCapabilityBoolean("TimecardService.Extended.Actions", false);
        final Map<Integer, List<LegendItem>> legend = (role == TimecardRole.MGR)
                ? new ManagerLegendBuilder(isPartialApprovalEnabled, isExtendedActionsEnabled).buildLegend()
                : new EmployeeLegendBuilder(isPartialApprovalEnabled, isExtendedActionsEnabled).buildLegend();
        final LegendAdapter adapter = new LegendAdapter(this, legend);
        lv.setAdapter(adapter);
        lv.expandGroup((role == TimecardRole.MGR) ? managerGroupIndex : employeeGroupIndex);
    }

    /**
     * This screen takes nothing from its intent, so the handler does nothing.
     */
    @Override
    protected void handleIntent(Timestamped intentBean) { }
}
