/*
 * Same server error alert as the plain variant, with its message read from the KMActivity's
 * config-change state. It adds a neutral button that opens the home screen.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.ModuleList;

public class ServerErrorWithHomeDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = (String) ((KMActivity) getActivity()).getStateForConfigChanges().get("_server_error_message");
        // When no message has been stored, it falls back to the generic server error text.
        if (message == null) {
            message = getString(R.string.server_error);
        }

        AlertDialog dialog;

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener gotoHomeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An AlertDialog closes itself after any button click, so this listener only
                // navigates and does not dismiss.
                ModuleList.openHome(getActivity());
            }
        };

        // The alert stays cancelable, so a back press just closes it without going home.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.server_error_title)
        .setMessage(message)
        .setPositiveButton(R.string.dialog_close, cancelListener)
        .setNeutralButton(R.string.dialog_home, gotoHomeListener)
        .setCancelable(true);

        dialog = builder.create();

        return dialog;

    }

}
