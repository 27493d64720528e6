/*
 * Shows activity names as rows that can be selected, one name per row, and reuses recycled rows
 * through a holder kept in the tag. The rows come from the list passed to the constructor, not
 * from ArrayAdapter's own storage. getCount and getItem both read that list, and the superclass
 * only receives the row layout.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.newtimecard.ActivityNameDescription;

import java.util.ArrayList;
import java.util.List;

public class ActivityMRUListAdapter extends ArrayAdapter<ActivityNameDescription> {

    private Context activity;
    private List<ActivityNameDescription> activityMRUNames;

    public ActivityMRUListAdapter(Context parentActivity, List<ActivityNameDescription> activityMRUNames) {
        super(parentActivity, R.layout.activity_mru_list_item);
        this.activity = parentActivity;
        // A null list becomes an empty one, so getCount returns 0 rather than throwing.
        this.activityMRUNames = activityMRUNames == null ? new ArrayList<ActivityNameDescription>() : activityMRUNames;
    }

    @Override
    public int getCount() {
        return activityMRUNames.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // All rows are enabled, so each row can be clicked or selected; areAllItemsEnabled returns
        // true to match.
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
    
    @Override
    public ActivityNameDescription getItem(int position) {
        return activityMRUNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View Holder pattern saves calls to findViewById for each row cell
        // when recycling existing row views
        FieldsHolder holder = null;
        if(convertView == null) {
            LayoutInflater vi = LayoutInflater.from(activity);
            convertView = vi.inflate(R.layout.activity_mru_list_item, null);
            holder = new FieldsHolder();
            holder.activityName = (TextView)convertView.findViewById(R.id.activity_name_label);
            // The label is made non-clickable so it does not take the touch itself.
            holder.activityName.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (FieldsHolder)convertView.getTag();
        }

        ActivityNameDescription activityName = getItem(position);
        // The text is set on every bind, so a recycled row never keeps the name from its earlier
        // item.
        holder.activityName.setText(activityName.activityName);

        return convertView;
    }

    /*
     * In this Object, the View holder pattern Class 'FieldsHolder' serves as the bean for the row
     */
    private static class FieldsHolder {
        TextView activityName;
    }
}
