/*
 * Lets the user choose between the variance and the counts display modes in a two-option radio
 * dialog, and stores the choice in StaffingPreferences. initGroups reads the saved mode and checks
 * the matching radio button. onValueSelected records the enum name of the clicked option in
 * selection. applySelection writes that name back and saves it. formatValue returns the same
 * recorded name for any id.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

public class StaffingCoverageDialog extends RadioSelectionDialog {
    static int TITLE_ID = R.string.coverage_settings_dialog_title,
            LAYOUT_ID = R.layout.staffing_options_dialog;

    /**
     * The arrays run in parallel by position. initGroups checks group 0 for the variance option
     * and group 1 for the counts option, so reordering an array breaks that pairing.
     */
    static int[] BUTTON_IDS = { R.id.rg1, R.id.rg2 },
            OPTION_IDS = { R.id.radioVariance, R.id.radioCounts },
            HIDDEN_IDS = { R.id.radioVarianceHidden, R.id.radioCountsHidden };

    /**
     * Holds an OnStaffingSelectedListener constant name. Only onValueSelected sets it, and it
     * stays null until that method sees one of the two known ids.
     */
    private String selection;

    public StaffingCoverageDialog(Context context,
            RadioSelectionDialog.RadioSelectionCallback callback) {
        super(context, callback, TITLE_ID, LAYOUT_ID, BUTTON_IDS,
                OPTION_IDS, HIDDEN_IDS);
    }

    @Override
    protected void initGroups() {
        StaffingPreferences prefs = new StaffingPreferences(context);
        StaffingActivity.OnStaffingSelectedListener sel = prefs.getDisplayMode();

        // If the stored mode is neither constant, no button is checked.
        if (sel.equals(StaffingActivity.OnStaffingSelectedListener.VARIANCE))
            radioGroups.get(0).check(R.id.radioVariance);
        else if (sel.equals(StaffingActivity.OnStaffingSelectedListener.COUNTS))
            radioGroups.get(1).check(R.id.radioCounts);
    }

    @Override
    protected void applySelection() {
        StaffingPreferences prefs = new StaffingPreferences(context);
        // A fresh StaffingPreferences loads every other setting as stored, so only the display
        // mode changes. In demo mode save does not write it.
        prefs.setDisplayMode(selection);
        prefs.save();
    }

    @Override
    protected String formatValue(int id) {
        return selection;
    }

    @Override
    protected void onValueSelected(int id) {
        if (id == R.id.radioCounts) {
            this.selection = StaffingActivity.OnStaffingSelectedListener.COUNTS.name();
        } else if (id == R.id.radioVariance) {
            this.selection = StaffingActivity.OnStaffingSelectedListener.VARIANCE.name();
        }
    }
}
