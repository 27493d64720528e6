package com.pelviza.mobile.android.schedule;

import android.content.Context;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;

/**
 * This is the dialog for setting the sort order for a list of schedule shifts.
 * 
 */

public class SortSettingDialog extends RadioSelectionDialog {
    // sort values stored in the preferences
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";
    public static final String JOB = "Job";

    // CONSTANTS FOR USE WITH BASECLASS
    static int layoutResource = R.layout.schedmgr_options;

    static int titleResource = R.string.sched_sort_options_title;

    // each radio button has a hidden twin
    static int[] rgIDs = { R.id.rg1, R.id.rg2, R.id.rg3 };
    static int[] rbIDs = { R.id.radioStartTime, R.id.radioEndTime, R.id.radioJob };
    static int[] rbhIDs = { R.id.radioStartTimeHidden, R.id.radioEndTimeHidden, R.id.radioJobHidden };

    // store the selection to return
    private String sortSelection;

    public SortSettingDialog(Context context, RadioSelectionDialog.OnSaveHandler onSaveHandler) {

        super(context, onSaveHandler, titleResource, layoutResource, rgIDs, rbIDs, rbhIDs);
    }

    protected void applyDataToUI() {
        SchedMgrPrefs prefs = new SchedMgrPrefs(context);
        String sortOption = prefs.getSortBy();

        if (sortOption == null || sortOption.length()==0) {
            sortOption = START_TIME;
        }

        if (sortOption.equals(START_TIME))
            radioGroups.get(0).check(R.id.radioStartTime);
        else if (sortOption.equals(END_TIME))
            radioGroups.get(1).check(R.id.radioEndTime);
        else if (sortOption.equals(JOB))
            radioGroups.get(2).check(R.id.radioJob);
    }


    protected void applyUISelections() {
        // write the state to the prefs
        SchedMgrPrefs prefs = new SchedMgrPrefs(context);
        prefs.setSortBy(sortSelection);
        prefs.write();    	
    }

    // save the user pick to our instance
    protected void onUserSelection(int checkedId) {
        if (checkedId == R.id.radioStartTime) {
            sortSelection = START_TIME;

        } else if (checkedId == R.id.radioEndTime) {
            sortSelection = END_TIME;

        } else if (checkedId == R.id.radioJob) {
            sortSelection = JOB;
        }
    }

    protected String dialogReturnValue(int requestCode) {
        return sortSelection;
    }
}
