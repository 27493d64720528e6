/*
 * Radio-button dialog for choosing whether staffing data is shown as variance or as counts, backed
 * by StaffingPrefs. applyDataToUI checks the button matching the saved display, onUserSelection
 * records the clicked button's enum name in displaySelection, and applyUISelections saves that
 * name while dialogReturnValue hands it back.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

public class StaffingSettingsDialog extends RadioSelectionDialog {
    
    static int layoutResource = R.layout.staffing_options_dialog;
    
    static int titleResource = R.string.coverage_settings_dialog_title;
    
    /**
     * Variance and counts buttons live in two separate groups, so the arrays are index-aligned:
     * group 0 with radioVariance and its hidden twin, group 1 with radioCounts.
     */
    static int[] rgIDs = {R.id.rg1, R.id.rg2};
    
    static int[] rbIDs = {R.id.radioVariance, R.id.radioCounts};
    
    static int[] rbhIDs = {R.id.radioVarianceHidden, R.id.radioCountsHidden};
    
    /**
     * Stays null until a button click goes through onUserSelection.
     */
    private String displaySelection;          // the value selected in onUserSelection
    
    public StaffingSettingsDialog(Context context, RadioSelectionDialog.OnSaveHandler saveHandler) {
        super(context, saveHandler, titleResource, layoutResource,rgIDs,rbIDs, rbhIDs);
       
    }

    @Override
    protected void applyDataToUI() {
        StaffingPrefs prefs = new StaffingPrefs(context);
        StaffingActivity.StaffingDisplay display = prefs.getDisplay();
        if (display.equals(StaffingActivity.StaffingDisplay.VARIANCE)) {
            radioGroups.get(0).check(R.id.radioVariance);
        } else if(display.equals(StaffingActivity.StaffingDisplay.COUNTS)) {
            radioGroups.get(1).check(R.id.radioCounts);
        }
    }

    @Override
    protected void applyUISelections() {
        StaffingPrefs prefs = new StaffingPrefs(context);
        // A fresh StaffingPrefs reloads every other setting from storage, so write() changes only
        // the display value.
        prefs.setDisplay(displaySelection);
        prefs.write();
        
    }

    @Override
    protected String dialogReturnValue(int dialogCode) {
        return displaySelection;
    }

    @Override
    protected void onUserSelection(int rgID) {
        // Clicks on any other ID leave the earlier selection unchanged.
        switch (rgID) {
        case R.id.radioVariance:
            displaySelection = StaffingActivity.StaffingDisplay.VARIANCE.name();
            break;
        case R.id.radioCounts:
            displaySelection = StaffingActivity.StaffingDisplay.COUNTS.name();
            break;
    }
        
    }

}
