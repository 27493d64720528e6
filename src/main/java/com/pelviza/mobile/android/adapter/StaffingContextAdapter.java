/*
 * Shows one row of label and value per context item, in the layout returned by getRowLayout, which
 * a subclass may replace if that layout keeps both text view ids. Item ids are simply positions.
 * The items also carry a selected value, request code, target activity and bean that this adapter
 * never reads.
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
import com.pelviza.mobile.android.bean.ScreenBean;

import java.util.List;

/*
 * An adapter designed to display selections from a set of context items attached
 * to and controlled by an item in the staffing context picker screen
 */
public class StaffingContextAdapter extends BaseAdapter {

	protected List<StaffingContextItem> rowData;
	protected Context context;
	
	public StaffingContextAdapter(Context context, List<StaffingContextItem> data){
		this.context = context;
		// Holds the caller's list itself, so changes to it appear after notifyDataSetChanged.
		this.rowData = data;
	}

    @Override
    public int getCount() {
        return rowData.size();
    }

    @Override
    public StaffingContextItem getItem(int position) {
        return rowData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StaffingContextItem rd = rowData.get(position);
        
        if (view == null) {
        	FieldsHolder fh = new FieldsHolder();
        	// Row layout comes from the overridable method, while the view ids below stay fixed.
        	view = LayoutInflater.from(context).inflate(getRowLayout(), null);
        	view.setTag(fh);
        	fh.labelText = (TextView) view.findViewById(R.id.staffing_context_item_label);
        	fh.valueText = (TextView) view.findViewById(R.id.staffing_context_item_value);
        }
        // Holder is read from the tag on every bind, whether the view is new or recycled.
        FieldsHolder rlh = (FieldsHolder) view.getTag();
        rlh.labelText.setText(rd.label);
        rlh.valueText.setText(rd.value);

        return view;
    }
    
    public static class FieldsHolder {
    	public TextView labelText;
    	public TextView valueText;
    }
    
   /*
    * inner class to hold an instance of a staffing context item
    */
    public static class StaffingContextItem {
    	public String label;
    	public String value;
    	public String selectedValue;
    	/**
    	 * These fields are not read by this adapter.
    	 */
    	public int reqID;
    	public Class<? extends Activity> targetActivity;
    	public String activityBeanName;
    	public ScreenBean activityBean;
    }
    
    /**
     * Override point for subclasses that need another row layout.
     */
    protected int getRowLayout() {
		 return R.layout.staffing_context_item;
    }
}
