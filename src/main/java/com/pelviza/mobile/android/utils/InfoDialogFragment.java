package com.pelviza.mobile.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

/**
 * Base for single-button info dialogs. Subclasses supply the title, message and OK listener.
 */
public abstract class InfoDialogFragment extends DialogFragment {

    /**
     * Returns title of the dialog fragment
     *
     * @return title of the dialog fragment
     */
    public abstract String getTitle();

    /**
     * Returns message to be displayed in the dialog fragment
     *
     * @return message to be displayed in the dialog fragment
     */
    public abstract String getMessage();

    /**
     * OnClick click listener for the positive button click
     */
    public abstract DialogInterface.OnClickListener onInfoDialogOkayClickListener();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity is non-null here because the dialog is created only while the fragment is
        // attached.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // The listener is fetched once per dialog creation, so a subclass must have it ready by
        // then.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getActivity().getResources().getString(R.string.dialog_positive), onInfoDialogOkayClickListener());
        dialog.setTitle(getTitle());
        dialog.setMessage(getMessage());

        return dialog;
    }

    /**
     * This method returns status of dialog
     *
     * @return true if dialog is showing otherwise false
     */
    public boolean isShowing() {
        // False before the dialog is created or after it is gone.
        return getDialog() != null ? getDialog().isShowing() : false;
    }
}
