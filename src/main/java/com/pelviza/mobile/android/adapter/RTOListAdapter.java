/*
 * Shows the time-off requests of one TimeOffRequestPeriod as list rows, newest first by creation
 * time, and keeps that list current as requests are marked, saved or added. The adapter reads and
 * changes torPeriod.timeOffRequests in place, so the period object is shared state. Requests are
 * matched on person id and request id together. Every method that changes the list then marks the
 * period updated and calls notifyDataSetChanged(), except add when it ignores a draft or retract.
 * Rows pending approval are disabled and show a busy indicator, and the row whose id equals
 * torToHilite gets a highlight background.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.PayCodeTotal;
import com.pelviza.mobile.android.bean.TimeOffRequest;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.timecard.DurationDisplay;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RTOListAdapter extends BaseAdapter implements Comparator<TimeOffRequest>
{
    private final Context context;
    private final TimeOffRequestPeriod torPeriod;
    private String torToHilite;

    public RTOListAdapter(Context context, TimeOffRequestPeriod torPeriod, String torToHilite)
    {
        this.context = context;
        this.torPeriod = torPeriod;
        this.torToHilite = torToHilite;
        // Sorting in the constructor means the rows are in newest-first order from the first draw.
        sort();
    }

    @Override
    public int getCount()
    {
        return torPeriod != null ? torPeriod.timeOffRequests.size() : 0;
    }

    @Override
    public TimeOffRequest getItem(int i)
    {
        return torPeriod != null ? torPeriod.timeOffRequests.get(i) : null;
    }

    @Override
    public long getItemId(int i)
    {
        return torPeriod != null ? torPeriod.timeOffRequests.get(i).id.hashCode() : 0;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // items w/ pending state are disabled
        TimeOffRequest item = getItem(position);
        return item != null && !item.pendingApproval;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        FieldsHolder holder;
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.tor_list_item, null);
            holder = new FieldsHolder();
            holder.torStateIndicator = view.findViewById(R.id.tor_state_indicator);
            holder.torSubType = (TextView)view.findViewById(R.id.tor_subtype);
            holder.torRange = (TextView)view.findViewById(R.id.tor_range);
            holder.torAmount = (TextView)view.findViewById(R.id.tor_amount);
            holder.errorMessage = (TextView)view.findViewById(R.id.error_message);
            holder.statusLabel = (TextView)view.findViewById(R.id.status_label);
            holder.busyIndicator = view.findViewById(R.id.busy_indicator);
            view.setTag(holder);
        }
        else
        {
            holder = (FieldsHolder)view.getTag();
        }

        TimeOffRequest currentItem = getItem(i);

        // make 'pending approval' list items disabled
        view.setEnabled(isEnabled(i));

        // A request with no state uses 0. The state id selects both the indicator's drawable level
        // and the label in request_state_names, so it must be a valid index into that array.
        int state = currentItem.state != null ? currentItem.state.id : 0;
        holder.torSubType.setText(currentItem.subTypeName);
        holder.torStateIndicator.getBackground().setLevel(state);

        String torRangeString = Formatting.toClientShortDateRange(context, currentItem.startDate, currentItem.endDate);
        holder.torRange.setText(torRangeString);

        String amountString;
        // Hours amounts follow the user's hours format preference, and any other amount type is
        // always shown in decimal hours.
        DurationDisplay displayTo = currentItem.amount instanceof PayCodeTotal.Hours ?
                                                                                      KronosMobilePreferences.getHoursFormatPreference(context) :
                                                                                      DurationDisplay.HOURS_DECIMAL;

        amountString = Formatting.asClientString(context, currentItem.amount, displayTo);
        holder.torAmount.setText(context.getString(R.string.between_brackets, amountString));

        String[] stateNames = context.getResources().getStringArray(R.array.request_state_names);
        holder.statusLabel.setText(stateNames[state]);

        // Visibility is set in both directions on every bind, because rows are recycled.
        holder.busyIndicator.setVisibility(currentItem.pendingApproval ?
                                                                       View.VISIBLE :
                                                                       View.GONE);

        if (currentItem.errorMessage != null && currentItem.errorMessage.length() > 0)
        {
            holder.errorMessage.setText(currentItem.errorMessage);
            holder.errorMessage.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.errorMessage.setVisibility(View.GONE);
        }

        AppLog.info("KronosMobile", torToHilite + "..." + currentItem.id);
        // Calling equals on currentItem.id means a null torToHilite simply highlights no row.
        // Clearing the background in the other branch removes a highlight left on a recycled row.
        if (currentItem.id.equals(torToHilite))
        {
            view.setBackground(context.getResources().getDrawable(R.drawable.selected_list_item_bg, null));
        }
        else
        {
            view.setBackground(null);
        }

        return view;
    }

    /**
     * Every request to mark is compared with every listed request, and a request to mark that has
     * no match is ignored. Clearing the pending state leaves isSelected as it was.
     */
    public void markAsPendingApproval(Collection<TimeOffRequest> torsToMark, boolean pendingState)
    {
        for (TimeOffRequest torToMark : torsToMark)
        {
            for (TimeOffRequest currentTor : torPeriod.timeOffRequests)
            {
                // a TOR is matched on both person and id
                if (torToMark.personId.equals(currentTor.personId) &&
                                torToMark.id.equals(currentTor.id))
                {
                    currentTor.pendingApproval = pendingState;
                    if (pendingState)
                    {
                        // when it's busy, it can't be selected
                        currentTor.isSelected = false;
                    }
                }
            }
        }
        // The period is marked updated and the list redrawn even when nothing matched.
        torPeriod.setTimeUpdated();
        notifyDataSetChanged();
    }

    /**
     * Finds the first listed request with the same person and id as savedRTO, then removes it,
     * replaces it or copies only the error onto it, depending on the saved state. Nothing changes
     * and no redraw happens when no match is found.
     */
    public void updateWith(TimeOffRequest savedRTO)
    {
        List<TimeOffRequest> timeOffRequests = torPeriod.timeOffRequests;

        int foundIndex = -1;
        TimeOffRequest foundTOR = null;
        for (int i = 0, size = timeOffRequests.size(); i < size; ++i)
        {
            TimeOffRequest tor = timeOffRequests.get(i);
            // a TOR is matched on both person and id
            if (savedRTO.personId.equals(tor.personId) && savedRTO.id.equals(tor.id ))
            {
                foundIndex = i;
                foundTOR = tor;
                break;
            }
        }

        if (foundTOR == null)
        {
            // the tor could not be found
            return;
        }

        // Example: when the saved state equals DRAFT or RETRACT, the row is removed. With no
        // error, the saved object takes the old one's place with its flags cleared. With an error,
        // the old object stays, its flags are cleared and it takes the new error message.
        if (RequestState.SymbolicId.DRAFT.equals(savedRTO.state) || RequestState.SymbolicId.RETRACT.equals(savedRTO.state))
        {
            // draft/retract states are not displayed in the list
            timeOffRequests.remove(foundIndex);
        }
        else if ( savedRTO.errorMessage == null )
        {
            // The saved object replaces the old one outright, so its flags are reset here to show
            // the row as idle and unselected.
            savedRTO.isSelected = false;
            savedRTO.pendingApproval = false;
            savedRTO.hasBeenApproved = false;
            savedRTO.hasBeenRejected = false;
            savedRTO.hasBeenRetracted = false;
            timeOffRequests.set(foundIndex, savedRTO);
        }
        else
        {
            // On error the old object is kept, so the row still shows the earlier values next to
            // the message.
            foundTOR.isSelected = false;
            foundTOR.pendingApproval = false;
            foundTOR.hasBeenApproved = false;
            foundTOR.hasBeenRejected = false;
            foundTOR.hasBeenRetracted = false;
            foundTOR.errorMessage = savedRTO.errorMessage;
        }

        torPeriod.setTimeUpdated();
        notifyDataSetChanged();
    }

    /**
     * A request that matches an existing one goes through updateWith. A new request is appended
     * unless its state is draft or retract, and those are dropped without a redraw.
     */
    public void add(TimeOffRequest tor)
    {
        boolean found = false;
        List<TimeOffRequest> timeOffRequests = torPeriod.timeOffRequests;
        for (int i = 0, size = timeOffRequests.size(); i < size; ++i)
        {
            TimeOffRequest t = timeOffRequests.get(i);
            // a TOR is matched on both person and id
            if (tor.personId.equals(t.personId) && tor.id.equals(t.id))
            {
                found = true;
                break;
            }
        }
        if (found)
        {
            updateWith(tor);
        }
        else
        {
            if ( ! (RequestState.SymbolicId.DRAFT.equals(tor.state) || RequestState.SymbolicId.RETRACT.equals(tor.state)) )
            {
                torPeriod.timeOffRequests.add(tor);
                // Sorting after the append keeps the list newest first.
                sort();
                torPeriod.setTimeUpdated();
                notifyDataSetChanged();
            }
        }
    }

    private void sort()
    {
        // newest first
        Collections.sort(torPeriod.timeOffRequests, this);
    }

    @Override
    public int compare(TimeOffRequest lhs, TimeOffRequest rhs)
    {
        // Comparing rhs to lhs reverses the natural order, so a request created later sorts before
        // an earlier one. Both creation times must be non-null.
        return rhs.creationDateTimeUTC.compareTo(lhs.creationDateTimeUTC);
    }

    /**
     * View cache for one row, stored as the row's tag.
     */
    public static class FieldsHolder
    {
        View torStateIndicator;
        TextView torSubType;
        TextView torRange;
        TextView torAmount;
        TextView errorMessage;
        TextView statusLabel;
        View busyIndicator;
    }
}
