/*
 * Shows a list of mobile view links as rows holding only their display names. It reuses recycled
 * rows through a view holder stored in the row tag.
 */
package com.pelviza.mobile.android.adapter.mobileview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewLink;

import java.util.List;

public class SummaryAdapter extends BaseAdapter {

    private final Context context;
    
    /**
     * Kept by reference, so changes made to the list elsewhere appear on the next redraw.
     */
    private List<MobileViewLink> items;
    public SummaryAdapter(Context context, List<MobileViewLink> items) {
        this.context = context;
        this.items = items;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private static class SummaryViewHolder {
        TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        final SummaryViewHolder holder;
        View view;
        // Only a new row inflates the layout and looks up the name view. A recycled row reads the
        // holder from its tag.
        if(convertView == null) {
            holder = new SummaryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mobile_view_summary_item, null);
            holder.nameView = (TextView)view.findViewById(R.id.mobileview_displayname);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (SummaryViewHolder)convertView.getTag();
        }
        final MobileViewLink item = items.get(position);
        // The display name is the only field shown, and getItem returns the whole link for click
        // handling.
        holder.nameView.setText(item.displayName);
        
        return view;
    }

}
