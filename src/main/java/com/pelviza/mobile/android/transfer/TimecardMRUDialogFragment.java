/*
 * A latest-used transfer dialog for the timecard that replaces only the list adapter with one
 * keyed to the user's role. Dialog setup, selection handling and dismissal are inherited.
 */
package com.pelviza.mobile.android.transfer;

import android.widget.ListView;

import com.pelviza.mobile.android.adapter.TimecardPunchTransferAdapter;
import com.pelviza.mobile.android.bean.adapter.SimpleCodeListAdapter;
import com.pelviza.mobile.android.bean.xml.Role;

public class TimecardMRUDialogFragment extends LatestUsedTransferDialogFragment {

    @Override
    protected SimpleCodeListAdapter createAdapterForListView(ListView lv) {
        SimpleCodeListAdapter adapter = new TimecardPunchTransferAdapter(lv, getUserRole());
        if (host.getDataListener() != null) {
            adapter.setDataListener(host.getDataListener());
        }
        return adapter;
    }

    public static TimecardMRUDialogFragment newInstance() {
        return new TimecardMRUDialogFragment();
    }

    /**
     * Falls back to Role.user when the host supplies no transfer context.
     */
    private Role getUserRole() {
        TransferContext transferContext = host.getTransferContext();
        if (transferContext != null) return transferContext.role;
        else return Role.user;
    }

}
