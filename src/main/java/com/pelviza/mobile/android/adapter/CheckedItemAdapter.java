package com.pelviza.mobile.android.adapter;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.pelviza.mobile.android.R;

import java.util.List;

/**
 * Filtered select adapter that shows no check mark and highlights the item
 * matching the current search text instead.
 */
public class CheckedItemAdapter extends FilteredSelectAdapter {
    
    public CheckedItemAdapter(AdapterView<? extends Adapter> spinner) {
        super(spinner);
    }

    @Override
    protected void setCheckedState(View convertView, String name) {
        // The base state is applied first, then the check mark and color are overridden below.
        super.setCheckedState(convertView, name);
        
        final CheckedTextView view = (CheckedTextView)convertView.findViewById(R.id.item_text);
        // The check mark is removed on every bind, because recycled views may still carry one.
        view.setCheckMarkDrawable(null);
        
        // The item matching the search text gets the selected color
        int color;
        
        // name must not be null. Every other item gets the plain text color, which resets recycled
        // rows.
        if(name.equals(searchText)) {
            color = context.getResources().getColor(R.color.daterange_selected_date_text_color);
        }
        else {
            color = context.getResources().getColor(R.color.text);
        }
        
        view.setTextColor(color);
    }

    public CheckedItemAdapter(AdapterView<? extends Adapter> spinner,List<String> names) {
        super(spinner,names);
    }
}
