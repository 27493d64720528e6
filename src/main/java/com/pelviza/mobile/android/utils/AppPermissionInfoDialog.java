/*
 * Retained dialog fragment that shows a message with a positive and a close button, both sent to
 * one click listener, which tells them apart by the button id. Callers must call initDialog before
 * adding the fragment, since onCreateDialog builds the dialog from those fields.
 */
package com.pelviza.mobile.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;

public class AppPermissionInfoDialog extends DialogFragment {

    private String message;
    private Activity requesterActivity;
    private DialogInterface.OnClickListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the message and listener fields across configuration
        // changes, because they are not saved in the arguments bundle.
        setRetainInstance(true);
    }

    public void initDialog(String message, Activity requesterActivity, DialogInterface.OnClickListener clickListener) {
        this.message = message;
        this.requesterActivity = requesterActivity;
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Replaces any activity given to initDialog with the one currently attached, so the
        // builder uses that activity's context.
        requesterActivity = getActivity();
        AlertDialog dialog = new AlertDialog.Builder(requesterActivity)
                .setMessage(message)
                .setPositiveButton(KronosMobile.getInstance().getString(R.string.dialog_positive), clickListener)
                .setNegativeButton(KronosMobile.getInstance().getString(R.string.dialog_close), clickListener)
                .create();

        return dialog;
    }

    /**
     * This method returns status of dialog
     *
     * @return true if dialog is showing otherwise false
     */
    public boolean isShowing() {
        // Returns false before onCreateDialog has run, because no dialog exists yet.
        return getDialog() != null ? getDialog().isShowing() : false;
    }
}
