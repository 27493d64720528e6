/*
 * Shows a dialog in one of two modes, depending on which configure method set its fields.
 * configureList prepares a single-selection list of labelled items, and configureMultiChoice
 * prepares a multi-select list with confirm and cancel buttons. One of them must run before the
 * fragment is shown, because onCreateDialog reads only those fields. The presence of a
 * multi-choice listener picks the mode, and every dismissal is passed to the stored dismiss
 * listener. A fragment that the system restores from saved state closes itself instead of showing
 * a dialog.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;

import java.util.List;

/**
 * A {@link DialogFragment} for showing either a selection list or a multi-select dialog of options.
 */
public class SelectionDialogFragment extends DialogFragment
{
    private String title;
    private CharSequence[] choices;
    private List<ListItem> items;
    private DialogInterface.OnClickListener onClickListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Leaves multiChoiceListener unset, so on a fresh instance onCreateDialog builds the
     * single-selection list. onClickListener then receives the tapped row's index.
     */
    public void configureList(String title, List<ListItem> items, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener dismissListener) {
        this.title = title;
        this.items = items;
        this.onClickListener = onClickListener;
        this.dismissListener = dismissListener;
    }

    /**
     * Setting a non-null multiChoiceListener switches onCreateDialog to multi-select mode. Here
     * onClickListener becomes the positive button's handler instead of the row-tap handler.
     */
    public void configureMultiChoice(String title, CharSequence[] choices, DialogInterface.OnClickListener onClickListener,
                                     DialogInterface.OnClickListener negativeListener, DialogInterface.OnMultiChoiceClickListener multiChoiceListener,
                                     DialogInterface.OnDismissListener dismissListener) {
        this.title = title;
        this.choices = choices;
        this.multiChoiceListener = multiChoiceListener;
        this.onClickListener = onClickListener;
        this.negativeListener = negativeListener;
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. after rotation): no configure method ran on this instance
        // and the page that asked is rebuilt, so the restored fragment closes without a dialog.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // The mode is chosen only by whether multiChoiceListener is null, so calling configureList
        // after configureMultiChoice on the same instance would still give multi-select mode.
        if (multiChoiceListener == null) {
            // single-selection list mode
            ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(KronosMobile.getInstance(), R.layout.common_selection_list_item, items);
            builder.setAdapter(adapter, onClickListener);
        } else {
            // multi-select mode
            builder.setMultiChoiceItems(choices, null, multiChoiceListener);
            builder.setPositiveButton(R.string.dialog_positive, onClickListener);
            builder.setNegativeButton(R.string.dialog_negative, negativeListener);
        }
        return builder.create();
    }

    /**
     * Simple data class for a list item; the list shows its label.
     */
    public static class ListItem
    {
        String label;
        String value;

        public ListItem(String label, String value)
        {
            this.label = label;
            this.value = value;
        }

        /**
         * The label is what each list row shows; value is kept only for the caller to read back.
         */
        @Override
        public String toString()
        {
            return label;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The stored listener is told before the fragment's own dismissal handling runs.
        dismissListener.onDismiss(dialog);
        super.onDismiss(dialog);
    }
}
