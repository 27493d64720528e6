/*
 * Feeds a list with one row per SortOrder constant, in declaration order, each row showing a
 * label, an icon and a radio button. A single selected index, starting at 0, decides which row's
 * radio button is checked and which SortOrder getSelectedSortOrder returns. The exception count
 * given at construction is filled into the exception-count label.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.TCApproval.SortOrder;

/**
 * An Adapter for the sort options. It populates and displays its items
 * differently depending on the position and their contents.
 */

public class SortAdapter extends BaseAdapter {

    private final Context context;
    private final int countException;

    /**
     * Index into SortOrder.values(); setSelectedIndex does not check the range, and an
     * out-of-range value makes getSelectedSortOrder throw ArrayIndexOutOfBoundsException.
     */
    private int selectedIndex = 0;

    public SortAdapter(Context context, int countException) {
        this.context = context;
        this.countException = countException;
    }

    @Override
    public int getCount() {
        return SortOrder.values().length;
    }

    @Override
    public SortOrder getItem(int position) {
        return SortOrder.values()[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FieldsHolder fieldsHolder;
        // New rows are inflated once and their child views cached in a FieldsHolder tag; recycled
        // rows reuse that holder instead of searching the view tree again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.timecard_sort_item, null);

            fieldsHolder = new FieldsHolder();
            fieldsHolder.nameLabel = (TextView) convertView.findViewById(R.id.sort_name);
            fieldsHolder.sortIcon = (ImageView) convertView.findViewById(R.id.sort_icon);
            fieldsHolder.radioButton = (RadioButton) convertView.findViewById(R.id.sort_radio);

            convertView.setTag(fieldsHolder);
        }
        else {
            // view already exists, get the holder instance from the view
            fieldsHolder = (FieldsHolder) convertView.getTag();
        }

        SortOrder sortOrder = getItem(position);

        // Check the radio button only for the selected item
        if (selectedIndex == position) {
            fieldsHolder.radioButton.setChecked(true);
        } else {
            // Clearing is needed because a recycled row may still show the check from the position
            // it displayed before.
            fieldsHolder.radioButton.setChecked(false);
        }

        fieldsHolder.nameLabel.setText(getTextSortItem(sortOrder));
        fieldsHolder.sortIcon.setImageResource(getIconId(sortOrder));

        return convertView;
    }
    
    private static class FieldsHolder {
        TextView nameLabel;
        RadioButton radioButton;
        ImageView sortIcon;
    }  

    /**
     * Any SortOrder constant without a case here gets an empty label, and likewise icon id 0 in
     * getIconId.
     */
    private String getTextSortItem(SortOrder sortOrder) {
        String textSort = "";
        switch (sortOrder) {
            case EXCEPTION_COUNT:
                // The exception count is passed as the format argument of this string resource.
                textSort = context.getString(R.string.sort_by_exception, countException);
                break;
            case NAME:
                textSort = context.getString(R.string.sort_bar_by_name);
                break;
            case OVERTIME:
                textSort = context.getString(R.string.sort_bar_by_ot);

                break;
            case EMP_APPROVED:
                textSort = context.getString(R.string.sort_emp_approved);
                break;
        }
        return textSort;
    }

    private int getIconId(SortOrder sortOrder) {
        int idDrawable = 0;
        switch (sortOrder) {
            case EXCEPTION_COUNT:
                idDrawable = R.drawable.warning_exception;
                break;
            case NAME:
                idDrawable = R.drawable.name;
                break;
            case OVERTIME:
                idDrawable = R.drawable.overtimerule_violation;
                break;
            case EMP_APPROVED:
                idDrawable = R.drawable.approved_android;
                break;

        }
        return idDrawable;
    }

    public int getCountException() {
        return countException;
    }

    /**
     * Only stores the index; the list shows the new check once its rows are redrawn, for example
     * after notifyDataSetChanged.
     */
    public void setSelectedIndex(int itemSelected) {
        this.selectedIndex = itemSelected;
    }

    public SortOrder getSelectedSortOrder(){
        return getItem(selectedIndex);
    }
}
