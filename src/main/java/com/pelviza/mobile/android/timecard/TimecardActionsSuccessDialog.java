/*
 * Shows a cancelable alert with one positive button and the message passed to newInstance. Tapping
 * the button and cancelling both go through dismissDialog, which tells the host activity that the
 * timecard was updated.
 */
package com.pelviza.mobile.android.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

/**
 * This class handles the instantiation of the success dialog on successful AP/AO
 * transaction.
 */

public class TimecardActionsSuccessDialog extends DialogFragment {

    public static final String			DIALOG_MESSAGE	= "timecardActionSuccessMessage";
    private TimecardActionsSuccessDialog.Listener listener;
    
    private String dialogMessage = null;

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    dismissDialog(dialog);

	}

    };

    public interface Listener {
	void onTimecardUpdated();
    }

    public static final TimecardActionsSuccessDialog newInstance(
	    String errorMsg) {
	TimecardActionsSuccessDialog f = new TimecardActionsSuccessDialog();
	Bundle args = new Bundle();
	args.putString(DIALOG_MESSAGE, errorMsg);
	f.setArguments(args);
	return f;
    }
    
    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	// The host activity must implement Listener, or this cast throws ClassCastException when the
	// fragment attaches.
	listener = (TimecardActionsSuccessDialog.Listener) getActivity();
    }    

    @Override
    public void onCancel(DialogInterface dialog) {
	dismissDialog(dialog);
    }

    private void dismissDialog(DialogInterface dialog) {
	// The dialog is dismissed only while the fragment is visible, but the listener is notified
	// either way.
	if (dialog != null && isVisible()) {
	    dialog.dismiss();
	}
	listener.onTimecardUpdated();
	dialogMessage = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
		.setCancelable(true)
		.setPositiveButton(R.string.dialog_positive, dialogClickListener)
		.setMessage(getMessageFromBundle()).create();
	return alertDialog;
    }
    
    private String getMessageFromBundle() {
	Bundle args = getArguments();
	if (args != null) {
	    // Without arguments the last stored dialogMessage is returned, which starts as null and is
	    // reset to null on each dismissal, so the alert then shows no message.
	    dialogMessage = args.getString(DIALOG_MESSAGE);
	}
	return dialogMessage;
    }
}
