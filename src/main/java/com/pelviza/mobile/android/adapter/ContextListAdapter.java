/*
 * Shows a single-choice list in which a check mark appears on each row whose value text equals
 * selectedValue. select(index) stores that item's value as a string and calls
 * notifyDataSetChanged, so every visible row redraws its check; getSelected returns the stored
 * string. Row views are recycled through a holder kept in the view's tag.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

import java.util.List;

public class ContextListAdapter extends BaseAdapter {

    public static class ContextListItem {
        public String label;
        public Object value;
    }

    public static class ContextListHolder {
        public TextView labelView;
        public ImageView checkView;
    }

    protected Context context;

    protected List<ContextListItem> items;

    /**
     * Values are compared as text via toString, so any rows whose values print the same are all
     * checked.
     */
    protected String selectedValue;

    public ContextListAdapter(Context context, List<ContextListItem> items, String selectedValue) {
        this.context = context;
        this.items = items;
        this.selectedValue = selectedValue;
        setUp();
    }

    private void setUp() {

    }

    public String getSelected() {
        return selectedValue;
    }

    public String select(int index) {
        ContextListItem item = items.get(index);
        // item.value must be non-null here and in getView, since toString is called on it.
        selectedValue = item.value.toString();
        notifyDataSetChanged();
        return selectedValue;
    }

    @Override
    public ContextListItem getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The position is the id, so an id stays tied to an item only while the list order is
     * unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContextListItem item = items.get(position);
        // Holder setup happens only for a freshly inflated view; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {
            ContextListHolder holder = new ContextListHolder();
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), null);
            convertView.setTag(holder);
            holder.labelView = (TextView) convertView.findViewById(R.id.staffing_context_list_item_label);
            holder.checkView = (ImageView) convertView.findViewById(R.id.staffing_context_list_check);
        }

        ContextListHolder holder = (ContextListHolder) convertView.getTag();
        holder.labelView.setText(item.label);
        // INVISIBLE rather than GONE keeps the check's space, so labels stay aligned whether or
        // not a row is checked.
        int showOrHide = item.value.toString().equals(selectedValue) ? View.VISIBLE : View.INVISIBLE;
        holder.checkView.setVisibility(showOrHide);
        return convertView;
    }

    /**
     * A subclass's layout must still contain both the label and the check ids.
     */
    protected int getLayoutId() {
        return R.layout.staffing_context_list_item;
    }
}
