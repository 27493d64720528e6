/*
 * Backs a two-row list of labelled values. The first row holds a hyperfind selection and the
 * second a location, and each row has a display text and a raw value. setHyperfindAndLocation
 * builds both rows, and setHyperfindValue and setLocationValue later overwrite one row in place.
 * getView renders the label and display text into a recycled row view and sets that view's
 * background level from the row's place in the list.
 */
package com.pelviza.mobile.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

public class ImHereListAdapter extends BaseAdapter {
    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_DIVIDER = 1;
    /**
     * Created only in setHyperfindAndLocation and null until then, so getCount and getItem would
     * throw; that call must come before the adapter is attached to a list.
     */
    private List<ImHereListAdapter.ImHereItem> items;
    private Activity activity;
    
    public ImHereListAdapter(Activity a) {
        this.activity = a;
    }
    
    /**
     * Replaces the whole list and discards earlier values, so index 0 is always the hyperfind row
     * and index 1 the location row; the two setters below depend on that order.
     */
    public void setHyperfindAndLocation(String hyperFindDisplay, String hyperFindVal, String locationDisplay, String locationVal) {
        items = new ArrayList<ImHereListAdapter.ImHereItem>();
        
        ImHereListAdapter.ImHereItem hyperFind = new ImHereItem();
        hyperFind.label = activity.getString(R.string.hyperfind_label);
        hyperFind.displayValue = hyperFindDisplay;
        hyperFind.rawValue = hyperFindVal;
        
        items.add(hyperFind);
        
        ImHereListAdapter.ImHereItem location = new ImHereItem();
        location.label = activity.getString(R.string.location_label);
        location.displayValue = locationDisplay;
        location.rawValue = locationVal;
        
        items.add(location);
    }
    
    public ImHereItem getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Updates the hyperfind row in place and does nothing before the list exists. No
     * notifyDataSetChanged is issued here, so a visible list shows the new value only on its next
     * redraw.
     */
    public void setHyperfindValue(String hyperFindVal, String hyperFindDisplay) {
        if(items != null && items.size() > 0) {
            items.get(0).rawValue = hyperFindVal;
            items.get(0).displayValue = hyperFindDisplay;
        }
    }

    /**
     * Same as above for the location row, which needs at least two items.
     */
    public void setLocationValue(String locationVal, String locationDisplay) {
        if(items != null && items.size() > 1) {
            items.get(1).rawValue = locationVal;
            items.get(1).displayValue = locationDisplay;
        }
    }

    /**
     * Order matters: getView uses the ordinal as the background level, so MID_ITEM is 0,
     * FIRST_ITEM 1, LAST_ITEM 2 and SINGLE_ITEM 3; reordering the constants changes which
     * background each row gets.
     */
    private enum ItemPosition {
        MID_ITEM,
        FIRST_ITEM,
        LAST_ITEM,
        SINGLE_ITEM,
    };
    
    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImHereViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.im_here_list_item, null);
            holder = new ImHereViewHolder();
            holder.labelView = (TextView) convertView.findViewById(R.id.im_here_label);
            holder.valueView = (TextView) convertView.findViewById(R.id.im_here_param_value);
            convertView.setTag(holder);
        } else {
            holder = (ImHereViewHolder) convertView.getTag();
        }
        
        ImHereItem item = getItem(position);

        holder.labelView.setText(item.label);
        // A null display value is shown as empty text, so a recycled row does not keep the
        // previous item's value.
        holder.valueView.setText(item.displayValue != null ? item.displayValue : "");
        
        ItemPosition itemPosition = ItemPosition.MID_ITEM;
        
        // With the usual two rows, position 0 becomes FIRST_ITEM (level 1) and position 1
        // LAST_ITEM (level 2). A lone row gets SINGLE_ITEM (3), and only lists of three or more
        // have MID_ITEM rows.
        int ct = getCount();
        if(ct == 1) {
            itemPosition = ItemPosition.SINGLE_ITEM;        
        } else if(position == 0) {
            itemPosition = ItemPosition.FIRST_ITEM;
        } else if(position == ct - 1) {
            itemPosition = ItemPosition.LAST_ITEM;
        }

        // Relies on the row layout having a background drawable; the level chooses its variant.
        convertView.getBackground().setLevel(itemPosition.ordinal());

        return convertView;
    }

    class ImHereItem {
        public String label;
        public String displayValue;
        public String rawValue;
    }
    
    /* Container for views to reuse for speed */
    private static class ImHereViewHolder {
        TextView labelView;
        TextView valueView;
    }
    
}
