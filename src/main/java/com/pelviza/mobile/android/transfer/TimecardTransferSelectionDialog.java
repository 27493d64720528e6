/*
 * Timecard variant of the transfer dialog. It lists configured transfers through a
 * SpinnerConfigAdapter, filtered by the host's user role, instead of using the
 * geofencing-dependent adapters of the base class.
 */
package com.pelviza.mobile.android.transfer;

import android.widget.ListView;

import com.pelviza.mobile.android.adapter.SpinnerConfigAdapter;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.xml.UserRole;

public class TimecardTransferSelectionDialog extends TransferSelectionDialog {
    /**
     * Falls back to UserRole.user when the host returns no TransferSelection. It relies on host,
     * which onCreateDialog in the base class assigns before it calls createAdapter.
     */
    private UserRole getUserType() {
        UserRole userType = UserRole.user;

        TransferSelection selection = host.getSelection();
        if (selection != null) {
            userType = selection.userType;
        }
        return userType;
    }

    public static TimecardTransferSelectionDialog newTimecardInstance(){
        return new TimecardTransferSelectionDialog();
    }
    @Override
    protected SelectableListAdapter createAdapter(ListView listView) {
        SelectableListAdapter retVal = new SpinnerConfigAdapter( listView, getUserType() );
        // The listener is attached only when the host supplies one, as in the base class.
        if ( host.getSelectionListener() != null ) {
            retVal.setListener( host.getSelectionListener() );
        }
        return retVal;
    }
}
