/*
 * Supplies the app name as the title and a rooted-device message to the InfoDialogFragment base,
 * which builds an AlertDialog with a single positive button. This subclass then makes the dialog
 * impossible to dismiss except through that button. Pressing it dismisses the dialog and notifies
 * the host activity through Listener.
 */
package com.pelviza.mobile.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

/**
 * Non-cancelable dialog informing the user that the device is rooted
 */
public class RootedDeviceInfoDialogFragment extends InfoDialogFragment {
    private Listener listener;

    public interface Listener {
        void onInfoDialogOkayClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to implement Listener; attaching to any other
        // activity throws ClassCastException.
        listener = (Listener) getActivity();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getMessage() {
        return getResources().getString(R.string.rooted_device_message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog alertDialog = (AlertDialog) super.onCreateDialog(savedInstanceState);

        /**
         * Don't allow dialog dismiss by key press or touch outside
         */
        alertDialog.setCancelable(false);
        // DialogFragment applies its own cancelable flag to the dialog when the dialog is shown,
        // so without this call the dialog would become cancelable again.
        setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public DialogInterface.OnClickListener onInfoDialogOkayClickListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onInfoDialogOkayClick();
                }
            }
        };
    }
}
