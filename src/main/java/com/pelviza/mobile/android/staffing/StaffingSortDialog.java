/*
 * Lets the user choose to sort staffing by location or by unit in a two-option radio dialog, kept
 * in StaffingPreferences. initGroups checks the button matching the saved order. onValueSelected
 * records the enum name of the clicked option. applySelection saves it, and formatValue returns
 * that name for any id.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

public class StaffingSortDialog extends RadioSelectionDialog {

    static int TITLE_ID = R.string.staffing_sort_dialog_title,
            LAYOUT_ID = R.layout.staffing_sort_options_dialog;

    /**
     * The arrays are parallel by position. initGroups expects the location option in group 0 and
     * the unit option in group 1.
     */
    static int[] BUTTON_IDS = { R.id.rg1, R.id.rg2 },
            OPTION_IDS = { R.id.radioLocation, R.id.radioUnit },
            HIDDEN_IDS = { R.id.radioLocationHidden, R.id.radioUnitHidden };

    private String selection;

    public StaffingSortDialog(Context context,
            RadioSelectionDialog.RadioSelectionCallback callback) {
        super(context, callback, TITLE_ID, LAYOUT_ID, BUTTON_IDS,
                OPTION_IDS, HIDDEN_IDS);
    }

    @Override
    protected void initGroups() {
        StaffingPreferences prefs = new StaffingPreferences(context);
        StaffingActivity.OnStaffingChangedListener sel = prefs.getSortBy();

        // A stored order matching neither constant leaves every button unchecked.
        if (sel.equals(StaffingActivity.OnStaffingChangedListener.LOCATION))
            radioGroups.get(0).check(R.id.radioLocation);
        else if (sel.equals(StaffingActivity.OnStaffingChangedListener.UNIT))
            radioGroups.get(1).check(R.id.radioUnit);

    }

    @Override
    protected void applySelection() {
        // Only the sort order changes. save writes it even in demo mode.
        StaffingPreferences prefs = new StaffingPreferences(context);
        prefs.setSortBy(selection);
        prefs.save();
    }

    @Override
    protected String formatValue(int id) {
        return selection;
    }

    @Override
    protected void onValueSelected(int id) {
        // Ids outside the two options leave the previous selection unchanged.
        if (id == R.id.radioLocation) {
            this.selection = StaffingActivity.OnStaffingChangedListener.LOCATION.name();
        } else if (id == R.id.radioUnit) {
            this.selection = StaffingActivity.OnStaffingChangedListener.UNIT.name();
        }

    }
}
