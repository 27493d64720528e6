/*
 * Shows a dialog that holds nothing but a spinning progress indicator and that the user cannot
 * dismiss. onCreateDialog wraps the layout from buildProgressLayout in an AlertDialog and turns
 * off cancelling at three levels: the fragment, the dialog builder and touches outside the dialog.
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

public class ProgressDialogFragment extends DialogFragment {

    private LinearLayout buildProgressLayout() {
        LinearLayout loadDialog = new LinearLayout( getActivity() );
        ViewGroup.LayoutParams linLayParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT );
        loadDialog.setLayoutParams( linLayParams );
        // These values are raw pixels because setPadding takes pixels, so the padding is not
        // scaled by screen density.
        loadDialog.setPadding( 8, 8, 8, 8 );
        loadDialog.setOrientation( LinearLayout.VERTICAL );
        loadDialog.setGravity( Gravity.CENTER );
        loadDialog.setVisibility( View.VISIBLE );

        // With no style argument, ProgressBar draws the indeterminate circular spinner, so it
        // needs no progress value.
        ProgressBar progress = new ProgressBar( getActivity() );
        progress.setLayoutParams( new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        progress.setVisibility( View.VISIBLE );
        loadDialog.addView( progress );

        return loadDialog;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {

        // This flag belongs to the fragment, and the DialogFragment applies it to the dialog it
        // shows, so the back key cannot close the dialog.
        setCancelable( false );
        AlertDialog d = new AlertDialog.Builder( getActivity() )
                .setCancelable( false )
                .setView( buildProgressLayout() )
                .create();

        // With back press and outside touches both disabled, the dialog stays on screen until code
        // dismisses the fragment.
        d.setCanceledOnTouchOutside( false );

        return d;
    }
}
