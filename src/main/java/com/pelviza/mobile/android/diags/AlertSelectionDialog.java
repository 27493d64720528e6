/*
 * Lists alerts as a dialog of numbered labels and reports the uuid of the tapped one to an
 * AlertSelectionListener. setAlerts and setListener must be called before the dialog is created
 * and an item is tapped.
 */
package com.pelviza.mobile.android.diags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification2;

import java.util.List;

public class AlertSelectionDialog extends DialogFragment {

    AlertSelectionListener listener;
    List<Notification2> alerts;

    public String[] buildItemLabels() {
        String[] arr = new String[alerts.size()];
        // The array index uses pos before the increment and the text uses it after. So index 0
        // holds "1) type: subject" and index n-1 holds "n) ...".
        int pos = 0;
        for (Notification2 alert : alerts) {
            // labels are numbered from 1
            arr[pos++] = pos + ") " + alert.type + ": " + alert.subject;
        }
        return arr;
    }

    public void setAlerts(List<Notification2> list) {
        this.alerts = list;
    }

    public void setListener(AlertSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] entries = buildItemLabels();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_select_alert)
               .setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index, and rows follow the list order, so it selects the same
                // alert.
                Notification2 alert = alerts.get(which);
                listener.onAlertSelected(alert.uuid);
            }
        });
        return builder.create();
    }

    // ------------------------
    // Listener
    // ------------------------

    public interface AlertSelectionListener {
        public void onAlertSelected(String uuid);
    }
}
