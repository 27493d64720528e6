/*
 * Shows time frames the way the base adapter does, then drops each row's check mark. It colors the
 * current frame with the selected-date color and the others with the normal text color.
 */
package com.pelviza.mobile.android.adapter;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.pelviza.mobile.android.R;

import java.util.List;

/**
 * Time frames adapter without check marks; the current item is
 * highlighted by its text color.
 */
public class PopupTimeFramesAdapter extends TimeFramesAdapter {
	
	public PopupTimeFramesAdapter(AdapterView<? extends Adapter> adapterView) {
		super(adapterView);
	}
    
	public PopupTimeFramesAdapter(AdapterView<? extends Adapter> adapterView, List<String> itemsIds) {
		super(adapterView, itemsIds);
	}
    
	@Override
	protected void initListItemTextView(View itemView, String itemId) {
		super.initListItemTextView(itemView, itemId);
		CheckedTextView itemTextView = (CheckedTextView)itemView.findViewById(R.id.item_text);
		itemTextView.setCheckMarkDrawable(null);
		// itemId must be non-null, since equals is called on it.
		itemTextView.setTextColor(itemId.equals(currentItemId) 
							? context.getResources().getColor(R.color.daterange_selected_date_text_color)
							: context.getResources().getColor(R.color.text));
	}
}
