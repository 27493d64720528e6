/*
 * Shows a list of label/value rows, one per ContextItem, and recycles row views through a holder
 * stored as the view's tag. Only label and value are drawn; the remaining fields travel with the
 * item for code that reads it back through getItem.
 */
package com.pelviza.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Timestamped;

import java.util.List;

public class ContextItemAdapter extends BaseAdapter {

    /**
     * Plain data record whose fields are all public; getView reads only label and value.
     */
    public static class ContextItem {
        public String label;
        public String value;
        public String hint;
        public int type;
        public String key;
        public Class<? extends Activity> target;
        public String extraName;
        public Timestamped data;
    }

    public static class ContextItemHolder {
        public TextView labelView;
        public TextView valueView;
    }

    protected Context context;

    protected List<ContextItem> items;

    public ContextItemAdapter(Context context, List<ContextItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ContextItem getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * The position doubles as the id, so an id names a different item as soon as the list order
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContextItem item = items.get(position);
        // The holder is created and tagged only for a freshly inflated view; a recycled
        // convertView already carries one, which the cast below relies on.
        if (convertView == null) {
            ContextItemHolder holder = new ContextItemHolder();
            // Inflated with a null parent, so layout params declared on the layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), null);
            convertView.setTag(holder);
            holder.labelView = (TextView) convertView.findViewById(R.id.staffing_context_item_label);
            holder.valueView = (TextView) convertView.findViewById(R.id.staffing_context_item_value);
        }

        ContextItemHolder holder = (ContextItemHolder) convertView.getTag();
        holder.labelView.setText(item.label);
        holder.valueView.setText(item.value);

        return convertView;
    }

    /**
     * A subclass may return another layout, but it must still hold both the label and the value
     * ids, or the holder fields are null and setText throws.
     */
    protected int getLayoutId() {
        return R.layout.staffing_context_item;
    }
}
