/*
 * Builds a list dialog of more-action items supplied by the host activity and reports the chosen
 * item back to it. onAttach casts the activity to both Host and Listener, so the activity must
 * implement both. onCreateDialog then fetches the list once and turns it into labels in the same
 * order, so a click position maps straight back to an item.
 */
package com.pelviza.mobile.android.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

import java.util.List;

public class MoreActionsDialogFragment extends DialogFragment{
	
	public interface Host{
		public List<AlertsMoreActionItems> getMoreActionItems();
	}
	
	public interface Listener{
		public void onMoreActionItemSelected(AlertsMoreActionItems selection);
	}
	
	Host host;
	Listener listener;
	/**
	 * Kept so the click handler reads the same list the labels came from; clicking label 2 selects
	 * element 2.
	 */
	List<AlertsMoreActionItems> moreActionsList;
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		
		host = (Host) getActivity();
		listener = (Listener) getActivity();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Get the items
		moreActionsList = host.getMoreActionItems();
		
		//Create the array
		String[] items = getItemDisplayValues();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_title_more_actions)
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertsMoreActionItems selectedItem = moreActionsList.get(which);
				
				//Tell the listener about the click
				listener.onMoreActionItemSelected(selectedItem);
			}
		});
		
		return builder.create();
	}
	
	/*
	 * This method reads the list of more action items
	 * and sets up an array for the alert dialog.
	 */
	String[] getItemDisplayValues(){
		int n = moreActionsList.size();
		String[] items = new String[n];
		for(int i=0; i<n; i++){
			AlertsMoreActionItems item = moreActionsList.get(i);
			items[i] = item.getValue();
		}
		return items;
	}
}
