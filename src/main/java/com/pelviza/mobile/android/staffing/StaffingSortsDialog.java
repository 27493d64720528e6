package com.pelviza.mobile.android.staffing;

import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

/**
 * StaffingSortsDialog lets the user select the sort order used by the
 * Staffing view.
 */
public class StaffingSortsDialog extends RadioSelectionDialog {

    /*
     * A dialog for choosing how to sort the staffing data. The choices come
     * from the StaffingActivity.StaffingSort enum
     */
    static int layoutResource = R.layout.staffing_sort_options_dialog;
    static int titleResource = R.string.staffing_sort_dialog_title;
    /**
     * The three ID arrays are passed to the superclass in this order. Index 0 is the location
     * choice and index 1 is the unit choice in each array.
     */
    static int[] rgIDs = { R.id.rg1, R.id.rg2 };

    static int[] rbIDs = {
             R.id.radioLocation, R.id.radioUnit };
    
    static int[] rbhIDs = { 
    		R.id.radioLocationHidden, R.id.radioUnitHidden };

    /*
     * The following fields are to accommodate being called by the super class
     * that handles the dialog button presses
     */

    /** The sort currently selected by the user. */
    private String sortSelection;

    /**
     * Constructor.
     * 
     * @param eventContext
     * @param onSaveHandler
     */
    public StaffingSortsDialog(Context eventContext, OnSaveHandler onSaveHandler) {
        super(eventContext, onSaveHandler, titleResource, layoutResource, rgIDs, rbIDs, rbhIDs);
    }

    @Override
    protected void applyDataToUI() {
        // A new StaffingPrefs is created on each call, so the dialog shows whatever sort was last
        // written.
        StaffingPrefs prefs = new StaffingPrefs(context);
        StaffingActivity.StaffingSort staffingSort = prefs.getStaffingSortVal();

        if (staffingSort.equals(StaffingActivity.StaffingSort.LOCATION)) {
            // Location is in the first radio group and unit in the second, matching the order of
            // rgIDs.
            radioGroups.get(0).check(R.id.radioLocation);
        } else if (staffingSort.equals(StaffingActivity.StaffingSort.UNIT)) {
            radioGroups.get(1).check(R.id.radioUnit);
        }
    }

    @Override
    protected void applyUISelections() {
        StaffingPrefs prefs = new StaffingPrefs(context);
        // sortSelection holds an enum constant name and stays null until onUserSelection has run
        // at least once.
        prefs.setSortBy(sortSelection);
        prefs.write();
    }

    @Override
    protected String dialogReturnValue(int changedViewID) {
        return sortSelection;
    }

    @Override
    protected void onUserSelection(int changedViewID) {
        // Any other view ID leaves the previous selection unchanged.
        switch (changedViewID) {
            case (R.id.radioLocation): {
                sortSelection = StaffingActivity.StaffingSort.LOCATION.name();
                break;
            }
            case (R.id.radioUnit): {
                sortSelection = StaffingActivity.StaffingSort.UNIT.name();
                break;
            }
        }
    }
    
}
