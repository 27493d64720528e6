/*
 * Shows a titled list dialog of alert actions and reports the chosen one back to the hosting
 * activity. The activity must implement both ActionsProvider and ActionListener. It supplies the
 * actions when the dialog is built and receives the pick, which is matched to the same action list
 * by list position.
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

public class AlertActionsDialog extends DialogFragment {
	
	public interface ActionsProvider {
		List<AlertAction> getActions();
	}
	
	public interface ActionListener {
		void onActionSelected(AlertAction a);
	}
	
	ActionsProvider activityListener;
	ActionListener actionListener;
	List<AlertAction> actions;
	
	public AlertActionsDialog() {
		
	}
	
	String[] getActionLabels() {
		int len = actions.size();
		String[] labels = new String[len];
		for (int i = 0; i < len; i++) {
			labels[i] = actions.get(i).getLabel();
		}
		return labels;
	}
	
	@Override
    public void onAttach(Activity activity) {
       super.onAttach(activity);
       // Both casts throw ClassCastException if the activity lacks either interface.
       activityListener = (ActionsProvider)getActivity();
       actionListener = (ActionListener)getActivity();
    }
 
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		actions = activityListener.getActions();
		String[] items = getActionLabels();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder
    	.setTitle(R.string.dialog_title_more_actions)
    	.setItems(items, 
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				// which is the tapped row index, and the labels were built in the same order
    				// from actions, so the index maps straight back to the action.
    				AlertAction selected = actions.get(which);
    				actionListener.onActionSelected(selected);
    			}
    		}
    	);
    	
    	return builder.create();
    }

}
