/*
 * Shows a day-by-day timecard table with a cumulative-hours total, and offers approve or
 * remove-approval actions through a context menu on day rows and week headers. The hosting
 * activity must implement both TimecardHost and TableItemListener, and onAttach enforces this.
 * TimecardHost supplies the data, the adapter and the permission checks, and receives the chosen
 * action. TableItemListener receives the table and row taps. onCreateView builds the table,
 * onActivityCreated wires the listeners, and refreshTable rebuilds the adapter after the host's
 * data changes. onCreateContextMenu stores the chosen action in pendingAction, which
 * onContextItemSelected passes to the host with the row's date.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.InjectingFragment;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.ManageTimecardsAdapter;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.PayAmount;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.TableListView;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * A Fragment that displays a table of [TimecardDay] data
 */
public class TimecardDetailFragment extends InjectingFragment {

    /**
     * Receives the table once listeners are wired, then each row tap with its adapter position and
     * id passed on unchanged.
     */
    public interface TableItemListener {
        public void onItemSelected( int position, long id );

        public void attachTable( AdapterView<?> table );
    }

    /**
     * canApprove and canRemove control both whether a week header opens a menu and which action
     * the menu offers.
     */
    public interface TimecardHost {

        ManageTimecardsAdapter.TimecardListState getDetailData();

        boolean isReadOnly();

        boolean canApprove();

        boolean canRemove();

        void onActionChosen(TimecardUtils.ApprovalAction action, LocalDate date);

        ManageTimecardsAdapter createDetailAdapter(TableListView table);
    }

    private TableListView table;
    private TableItemListener listener;
    private TimecardHost host;
    /**
     * Action chosen while building the latest context menu, or null when none applies; it is read
     * when the menu item is picked.
     */
    private TimecardUtils.ApprovalAction pendingAction;
    /**
     * Kept so updateCumulativeHours can find the total label.
     */
    private RelativeLayout rootLayout;

    /**
     * Runs from onCreateView after table is assigned. Editable timecards stretch columns 1
     * through 2; read-only ones keep the table's default widths.
     */
    private void configureTable() {

        if( !host.isReadOnly() ) {
            table.stretchColumns( 1, 2 );
        }

    }

    private void updateCumulativeHours() {
        TextView totalText = (TextView)rootLayout.findViewById( R.id.cumulative_hours );
        PayAmount total = host.getDetailData().getSource();
        Activity activity = getActivity();

        // HourAmount totals follow the user's time-format preference; any other PayAmount is
        // always shown as decimal hours.
        totalText.setText( DateTimeFormatHelper.formatHours( activity, total,
            total instanceof PayAmount.HourAmount ? AppPreferences.getTimeFormat( activity ) : TimeDisplayMode.HOURS_DECIMAL ) );
    }

    protected boolean isRemovable(TimecardDay day) {
        // in manager mode a day is removable only when both flags are set
        if( TimecardUtils.getTimecardRole( getActivity() ) == TimecardRole.MGR ) {
            return day.isAdjusted && day.isDisabled;
        }
        // otherwise, check that the day is an override
        return day.isOverride;

    }

    protected boolean isApprovalEnabled() {
        // managers need partial approval enabled before approval options are shown
        if( TimecardUtils.getTimecardRole( getActivity() ) == TimecardRole.MGR ) {
            return TimecardUtils.isManagerPartialApprovalEnabled();
        }
        return true;
    }

    public void refreshTable() {
        // Looks the table up from the current view, so this must run after onCreateView; a fresh
        // adapter is built from the host's current data and the total label is updated to match.
        TableListView table = (TableListView)getView().findViewById( R.id.timecard_table );
        table.setAdapter( host.createDetailAdapter( table ) );
        table.getAdapter().notifyDataSetChanged();
        // Makes this fragment build the context menu for the table.
        table.setOnCreateContextMenuListener( this );
        updateCumulativeHours();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // The fragment lifecycle runs onAttach and onCreateView before this method, so listener
        // and table are both set.
        listener.attachTable( table );
        registerForContextMenu( table );

        table.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                listener.onItemSelected( position, id );

            }

        } );
        table.setWeekHeaderOnLongClickListener( new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A week header opens a menu only when the host allows at least one action;
                // returning false leaves the long press unhandled.
                if( host.canApprove() || host.canRemove() ) {
                    // we should register [v] for a context menu presentation
                    registerForContextMenu( v );
                    getActivity().openContextMenu( v );
                    return true;
                }
                return false;
            }

        } );

        updateCumulativeHours();
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // Both casts must succeed; a failure is rethrown with the activity's description in the
        // message.
        try {
            host = (TimecardHost)activity;
            listener = (TableItemListener)activity;
        } catch (ClassCastException c) {
            throw new ClassCastException( activity.toString() + " must implement all TimecardDetailFragment interfaces" );
        }

    }

    @Override
    public boolean onContextItemSelected( MenuItem item ) {
        // called when the user selects a Context Menu Item from the table
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Position 0 never gets a menu, so table position p maps to item p - 1; for example,
        // position 3 acts on the item at index 2. The menu item's id is not read, because the
        // action comes from pendingAction.
        host.onActionChosen( pendingAction, host.getDetailData().getItems().get( info.position - 1 ).date );
        return super.onContextItemSelected( item );
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        // a context menu is being created
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Position 0 has no day item behind it, so it gets no menu.
        if( info.position == 0 )
            return;
        List<TimecardDay> detail = host.getDetailData().getItems();
        TimecardDay detailItem = detail.get( info.position - 1 );

        // An action is offered only when the pay period allows partial approval, the role permits
        // it and the menu is still empty, so a menu gets at most one entry.
        if( TimecardUtils.isPartiallyApprovable( host.getDetailData().getPayPeriod() ) && isApprovalEnabled()
            && menu.size() == 0 ) {
            // Reset so that an action from an earlier menu cannot carry over.
            pendingAction = null;
            if( R.id.weekHeaderTextView == info.targetView.getId() ) {
                // For a week header, approval is checked for the current role over the range from
                // this row's date to the computed period end.
                LocalDate periodEnd = TimecardUtils.getPeriodEnd( detailItem.date, host.getDetailData().isSummaryRowEnabled(), detail,
                    host.getDetailData().isLastDate( detailItem.date ) );
                boolean approved = TimecardUtils
                    .isRangeApprovedFor( TimecardUtils.getTimecardRole( getActivity() ), detailItem.date, true, periodEnd, detail );

                // An approved week can only be removed and an unapproved one only approved;
                // without the matching host permission, no action is set and no item is added.
                if( approved && host.canRemove() ) {
                    pendingAction = TimecardUtils.ApprovalAction.REMOVE_WEEK;
                } else if( host.canApprove() && !approved ) {
                    pendingAction = TimecardUtils.ApprovalAction.APPROVE_WEEK;
                }
            } else {

                // For a single day, removable days offer REMOVE and other days offer APPROVE, each
                // only with the matching host permission.
                if( isRemovable( detailItem ) && host.canRemove() ) {
                    pendingAction = TimecardUtils.ApprovalAction.REMOVE;
                } else if( host.canApprove() && !isRemovable( detailItem ) ) {
                    pendingAction = TimecardUtils.ApprovalAction.APPROVE;
                }
            }
            if( pendingAction != null ) {
                // Both remove actions share the remove-approval label, and both approve actions
                // share the approve label.
                menu.add( 0, v.getId(), 0, pendingAction == TimecardUtils.ApprovalAction.REMOVE
                    || pendingAction == TimecardUtils.ApprovalAction.REMOVE_WEEK ? getString( R.string.app_menu_remove_approval )
                    : getString( R.string.tcapproval_activity_button_approve ) );
            }

        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // attachToRoot is false because the framework adds the returned view to the container.
        rootLayout = (RelativeLayout)inflater.inflate( R.layout.timecard_readonly, container, false );
        table = (TableListView)rootLayout.findViewById( R.id.timecard_table );
        table.setDivider( null );
        table.setDividerHeight( 0 );
        // host is already set here, because onAttach runs before onCreateView.
        table.setAdapter( host.createDetailAdapter( table ) );
        // configureTable needs table assigned, so it must follow the lookup.
        configureTable();
        return rootLayout;
    }
}
