/*
 * Shows a modal dialog holding only a centered, indeterminate progress spinner while a server
 * check runs. Users cannot cancel it, so it closes only when code dismisses it.
 */
package com.pelviza.mobile.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WaitForServerCheckDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // These flags keep stray taps and cancel requests from closing the dialog before the check
        // completes.
        builder.setCancelable(false);
        // For a DialogFragment, the fragment's own flag decides whether the back key works; the
        // builder flag alone would be overridden.
        setCancelable(false);
        builder.setView(createWaitingBar());
        AlertDialog alertDialog = builder.create();
        // Touches outside the window are handled apart from the back key, so they need this
        // separate flag.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    private LinearLayout createWaitingBar() {
        // Create and show a progress bar
        LinearLayout progressBarWrapper = new LinearLayout(getActivity());
        progressBarWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // These values are raw pixels, not dp, so the visible margin gets smaller on denser
        // screens.
        progressBarWrapper.setPadding(8, 8, 8, 8);
        progressBarWrapper.setOrientation(LinearLayout.VERTICAL);
        progressBarWrapper.setGravity(Gravity.CENTER);
        progressBarWrapper.setVisibility(View.VISIBLE);

        // A ProgressBar built with only a Context uses the default indeterminate style, so no
        // progress value needs to be set.
        ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar.setVisibility(View.VISIBLE);
        progressBarWrapper.addView(progressBar);

        return progressBarWrapper;
    }
}
