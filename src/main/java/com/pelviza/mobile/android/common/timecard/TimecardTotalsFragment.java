/*
 * Shows the host activity's timecard totals in a list without dividers, or an empty-state view
 * when the adapter has no rows. The activity must implement TotalsHost, and the fragment asks it
 * for the adapter each time it needs one.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.TimecardTotalsAdapter;

/**
 * A Fragment that displays the timecard totals in a list
 */
public class TimecardTotalsFragment extends Fragment {

    public interface TotalsHost {
        public TimecardTotalsAdapter getTotalsAdapter();
    }

    private ListView totalsList;
    private View emptyView;
    private TotalsHost host;

    /**
     * Only redraws the list's rows; it does not switch between the list and the empty view.
     */
    public void refreshTotals() {
        host.getTotalsAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        try {
            // onAttach runs before onCreateView, so host is set by the time the adapter is
            // requested.
            host = (TotalsHost)activity;
        } catch (ClassCastException c) {
            throw new ClassCastException( activity.toString() + " must implement TimecardTotalsAdapter.HostActivity" );
        }

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        LinearLayout root = (LinearLayout)inflater.inflate( R.layout.timecard_readonly_totals, container, false );

        totalsList = (ListView)root.findViewById( R.id.totals_list );
        emptyView = root.findViewById( R.id.empty_list_view );
        totalsList.setDivider( null );
        totalsList.setDividerHeight( 0 );

        TimecardTotalsAdapter adapter = host.getTotalsAdapter();
        totalsList.setAdapter( adapter );

        // A count of zero hides the list and shows the empty view; any other count does the
        // reverse.
        if( adapter.getCount() == 0 ) {
            totalsList.setVisibility( View.GONE );
            emptyView.setVisibility( View.VISIBLE );
        } else {
            totalsList.setVisibility( View.VISIBLE );
            emptyView.setVisibility( View.GONE );
        }

        return root;
    }
}
