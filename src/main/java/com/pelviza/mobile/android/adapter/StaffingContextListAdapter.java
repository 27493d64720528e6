/*
 * Single-choice list in which each row shows a label and a checkmark that is visible only on the
 * row whose value matches selectedValue. selectItem moves the selection, refreshes the list and
 * returns the new value. Values are compared through toString, so values of different types with
 * the same text all count as selected.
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

public class StaffingContextListAdapter extends BaseAdapter {

	protected List<StaffingListData> rowData;
	protected Context context;
	protected String selectedValue;
	
	public StaffingContextListAdapter(Context context, List<StaffingListData> data, String selectedValue){
		this.context = context;
		this.rowData = data;
		// A null selection leaves every checkmark hidden, as String.equals(null) is false.
		this.selectedValue = selectedValue;
		init();
	}
	
	private void init() {	
	}

    @Override
    public int getCount() {
        return rowData.size();
    }

    @Override
    public StaffingListData getItem(int position) {
        return rowData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StaffingListData lsd = rowData.get(position);
      
        if (view == null) {
        	FieldsHolder lh = new FieldsHolder();
        	view = LayoutInflater.from(context).inflate(getRowLayout(), null);
        	view.setTag(lh);
        	lh.labelText = (TextView) view.findViewById(R.id.staffing_context_list_item_label);
        	lh.checkmarkView = (ImageView) view.findViewById(R.id.staffing_context_list_check);
        }
        FieldsHolder lh = (FieldsHolder) view.getTag();
        lh.labelText.setText(lsd.label);
 
        // INVISIBLE keeps the checkmark's space, so labels stay aligned across rows.
        int newVis = android.view.View.INVISIBLE;
        // value must be non-null; an Integer 5 with selectedValue "5" shows the checkmark.
        if (lsd.value.toString().equals(selectedValue)) {
        	newVis = android.view.View.VISIBLE;
        }
        lh.checkmarkView.setVisibility(newVis);

        return view;
    }
    
    public String selectItem(int position) {
    	StaffingListData lsd = rowData.get(position);
    	selectedValue = lsd.value.toString();
		// Refreshing redraws every row, so the earlier row loses its checkmark.
		notifyDataSetChanged();
		return selectedValue;
    }
    
    public String getSelectedValue() {
    	return selectedValue;
    }
    
    public static class FieldsHolder {
    	public TextView labelText;
    	public ImageView checkmarkView;
    }
    
   /*
    * inner class to hold a label and its value
    */
    public static class StaffingListData {
    	public String label;
    	public Object value;
    }
    
    /**
     * Subclasses may swap the layout if it keeps both view ids.
     */
    protected int getRowLayout() {
		 return R.layout.staffing_context_list_item;

	}
}
