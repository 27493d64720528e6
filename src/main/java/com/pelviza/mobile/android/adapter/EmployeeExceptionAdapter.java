package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.TimecardBean2;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * BaseAdapter implementation to list employees with their exception counts;
 * only employees with a non-zero exception count are enabled.
 * 
 */
public class EmployeeExceptionAdapter extends BaseAdapter {
    /**
     * Simple bean which contains basic employee-info, as well as the
     * number of exceptions for the employee.
     * 
     */
    public static class EmployeeItem implements Comparable<EmployeeItem> {
        public String employeeId;
        public String fullName;
        public int exceptionCount;

        /**
         * Compares items based on their full name.
         */
        @Override
        public int compareTo(EmployeeItem other) {
            // Case-insensitive, so "ann" and "Ann" compare equal; a null fullName throws.
            return this.fullName.compareToIgnoreCase(other.fullName);
        }

        @Override
        public boolean equals(Object o) {
            // Equality follows compareTo: two employees whose names match ignoring case are equal
            // even when their ids differ.
            return o != null && (o instanceof EmployeeItem) && this.compareTo((EmployeeItem)o) == 0;
        }

        @Override
        public int hashCode() {
            return XmlBean.hashIgnoreCase(fullName);
        }
    }

    private final Context context;

    private List<EmployeeItem> employees;

    public EmployeeExceptionAdapter(Context ctx, TimecardBean2 tcb) {
        context = ctx;

        populate(tcb);
    }

    @Override
    public EmployeeItem getItem(int position) {
        return employees.get(position);
    }

    /**
     * Rebuilds the list from three parallel lists in tcb, all indexed by position; personNames and
     * exceptionCounts must be at least as long as personIds. The adapter is not notified here, so
     * a caller reusing it must call notifyDataSetChanged.
     */
    public void populate(TimecardBean2 tcb) {
        this.employees = new ArrayList<EmployeeExceptionAdapter.EmployeeItem>();
        for (int i = 0; i < tcb.personIds.size(); i++) {
            EmployeeItem emp = new EmployeeItem();
            emp.employeeId = tcb.personIds.get(i);
            emp.fullName = tcb.personNames.get(i);
            emp.exceptionCount = Integer.valueOf(tcb.exceptionCounts.get(i));

            this.employees.add(emp);
        }

        // Sorted by name, so display order does not depend on the order in tcb.
        Collections.sort(this.employees);
    }

    @Override
    public int getCount() {
        return this.employees.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the name's hash code, consistent with equals, which also compares by name.
        return this.employees.get(position).fullName.hashCode();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // get item in list
        EmployeeItem em = this.employees.get(position);

        EmployeeViewHolder vh;
        if (row == null) {
            // Create ViewHolder for first use, set fields, add to view:
            vh = new EmployeeViewHolder();
            row = LayoutInflater.from(this.context).inflate(R.layout.exceptions_employees_list_item, null);
            vh.nameView = (TextView)row.findViewById(R.id.employee_fullname);
            vh.countView = (TextView)row.findViewById(R.id.exception_count);
            row.setTag(vh);
        } else { // Ah, reusing a row already assigned a holder:
            vh = (EmployeeViewHolder)row.getTag();
        }

        row.setEnabled(true);
        // Awesome, now bind the fields to the rows...
        vh.nameView.setText(em.fullName);
        vh.countView.setText(Integer.toString(em.exceptionCount));

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only employees with at least one exception can be clicked; zero-count rows are listed
        // but disabled.
        return this.employees.get(position).exceptionCount > 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false because isEnabled differs from row to row.
        return false;
    }

    private static class EmployeeViewHolder {
        TextView nameView;
        TextView countView;
    }
}
