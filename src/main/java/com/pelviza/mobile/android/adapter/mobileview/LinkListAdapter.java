/*
 * Shows the text of each link in a LinkListView as one row, reading positions directly from its
 * links list.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.LinkItem;
import com.pelviza.mobile.android.bean.mobileview.LinkListView;

public class LinkListAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Set only by the constructor. getCount and getItem use its links list with no null check.
     */
    private LinkListView data = null;

    public LinkListAdapter(Context context, LinkListView data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public LinkItem getItem(int position) {
        return data.links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return data.links.size();
    }

    private static class LinkViewHolder {
        private TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LinkViewHolder holder;
        View view;
        // A new row stores its holder in the tag, so later reuse skips the findViewById lookup.
        if (convertView == null) {
            holder = new LinkViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mobile_view_linklist_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.mobileview_linklist_text);
            view.setTag(holder);
        } else {
            view = convertView;
            // Reused rows are assumed to come from this adapter, with a LinkViewHolder in their
            // tag.
            holder = (LinkViewHolder) convertView.getTag();
        }

        final LinkItem item = data.links.get(position);
        holder.nameView.setText(item.getText());

        return view;
    }

}
