/*
 * Dialog for making a simulated alert. It shows an editable subject, spinners of every
 * NotificationType and Priority name, and a freshly generated uuid. On OK it passes the chosen
 * type, subject, priority and that uuid to a MockAlertListener. onCreateDialog sets the field
 * defaults, inflates the layout and binds the views, and only then calls populateSpinners, which
 * reads those fields and views.
 */
package com.pelviza.mobile.android.diags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.notification.NotificationType;
import app.notification.Priority;

import com.pelviza.mobile.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MockAlertDialog extends DialogFragment {

    MockAlertListener listener;

    EditText subjectField;
    Spinner typeSpinner;
    Spinner prioritySpinner;
    TextView uuidView;

    String uuid;
    String subject;
    String type;
    String priority;

    /**
     * Must run after the views are bound and the defaults set. It fills the subject and uuid from
     * the fields and builds one adapter per enum from its toString() names.
     */
    private void populateSpinners() {
        subjectField.setText(subject);
        NotificationType[] types = NotificationType.values();
        List typeNames = new ArrayList<>();
        for (NotificationType ntype : types) typeNames.add(ntype.toString());
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        Priority[] pris = Priority.values();
        List priorityNames = new ArrayList<>();
        for (Priority pri : pris) priorityNames.add(pri.toString());
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, priorityNames);
        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(priorityAdapter);
        uuidView.setText(uuid);
    }

    public void setListener(MockAlertListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // These type and priority defaults do not preselect the spinners, which start on their
        // first entry. Both fields are overwritten from the spinners when OK is pressed.
        type = NotificationType.GEOTAGGING.toString();
        priority = Priority.HIGH.toString();
        subject = "Simulated Alert";
        // A new uuid is drawn each time the dialog is created, and that same one is passed on OK.
        uuid = UUID.randomUUID().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_mock_alert, null);

        subjectField = (EditText) view.findViewById(R.id.view_subject);
        typeSpinner = (Spinner) view.findViewById(R.id.view_type);
        prioritySpinner = (Spinner) view.findViewById(R.id.view_severity);
        uuidView = (TextView) view.findViewById(R.id.view_uuid);

        populateSpinners();

        builder.setView(view).setMessage(R.string.dialog_simulate_alert_title)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Reads the current view contents at click time; setListener must have been
                    // called first.
                    subject = subjectField.getText().toString();
                    type =  typeSpinner.getSelectedItem().toString();
                    priority = prioritySpinner.getSelectedItem().toString();
                    listener.onAlertCreated(type, subject, priority, uuid);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                // Cancel does nothing beyond the dialog closing, so the listener is not called.
                @Override
                public void onClick(DialogInterface dialog, int id) {}
            });
        return builder.create();
    }

    // ------------------------
    // Listener
    // ------------------------

    public interface MockAlertListener {
        public void onAlertCreated(String type, String subject, String priority, String uuid);
    }
}
