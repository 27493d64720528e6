/*
 * Shows a list of accrual summaries as rows that cannot be selected, each with a name and an
 * amount text. getView reuses recycled rows through a holder kept in the row's tag. It also sets
 * the level of the row background from the row's place in the list, so the background can draw
 * single, first, last and middle rows differently.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccrualSummary;

import java.util.ArrayList;
import java.util.List;

public final class AccrualBalancesAdapter extends BaseAdapter {
    private Context activity;
    private List<AccrualSummary> totals;

    public AccrualBalancesAdapter(Context activity, List<AccrualSummary> totals) {
        this.activity = activity;
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        this.totals = totals == null ? new ArrayList<AccrualSummary>() : totals;
    }

    @Override
    public int getCount() {
        return totals.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so the list gives rows no click or selection;
        // areAllItemsEnabled returns false to match.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    @Override
    public AccrualSummary getItem(int position) {
        return totals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //View Holder pattern saves calls to findViewById for each row cell
        //when recycling existing row views
        FieldsHolder holder = null; 
        if(convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.accrual_balance_list_item, null);
            holder = new FieldsHolder();
            holder.accrualName = (TextView)convertView.findViewById(R.id.accrual_name);
            holder.amount = (TextView)convertView.findViewById(R.id.accrual_total);
            convertView.setTag(holder);
        } else {
            holder = (FieldsHolder)convertView.getTag();
        }
        AccrualSummary balance = getItem(position);
        holder.accrualName.setText(balance.accrualName);
        holder.amount.setText(balance.amountStr);
        
        // Background level: 3 = single row, 1 = top, 2 = bottom, 0 = middle
        int cellPosition = 0;
        int count = getCount();        
        // The single-row check comes first. Example: with count 1, position 0 gets level 3. With
        // count 3, position 0 gets 1, position 2 gets 2 and position 1 keeps 0.
        if(count == 1) {
            cellPosition = 3;
        } else if(position == 0) {
            cellPosition = 1;
        } else if(position == (count-1)) {
            cellPosition = 2;
        }
        
        // Needs the inflated row to have a background drawable, because the level is set on
        // whatever getBackground returns.
        convertView.getBackground().setLevel(cellPosition);
        return convertView;
    }
    
    /*
     * In this Object, the View holder pattern Class 'FieldsHolder' serves as the bean for the row
     */
    private static class FieldsHolder {
        TextView accrualName;
        TextView amount;
    }
}
