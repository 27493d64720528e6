/*
 * Employee version of the timecards screen. It fixes the role to EMP and treats a TimecardSummary
 * as editable unless it is signed off, and any other timecard as editable. It reuses
 * TCReadOnlyActivity's mapping from a response to an intent.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Intent;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.TimecardData;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class EmployeeEditableTCActivity extends ManageTimecardsActivity {

    @Override
    protected TimecardRole getRole() {
        return TimecardRole.EMP;
    }

    @Override
    protected boolean isEditableTimecard() {
        if (timecard instanceof TimecardSummary){
            return !((TimecardSummary)timecard).signedOff;
        }

        // Default to editable even if we don't know what we have.
        return true;
    }

    @Override
    protected int getContentTypeId() {
        return R.string.content_type_emp_editabletimecards;
    }

    /**
     * Delegates to the static helper, so both screens fill the intent from a REST response in the
     * same way.
     */
    public static class BeanInfo extends KMActivity.BeanInfo {
        @Override
        public boolean onAssignResponseToIntent(Intent intent, RESTResponse response) {
            return TCReadOnlyActivity.BeanInfo.doAssignResponseToIntent(intent, response);
        }
    }
}
