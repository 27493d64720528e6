/*
 * Shows a form for building a simulated alert: a subject field, spinners listing every alert type
 * and priority, and a read-only random id. On OK the current entries are read back and handed with
 * the id to the listener; cancel just closes the dialog.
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

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.types.AlertPriority;
import com.pelviza.mobile.android.alerts.types.AlertType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FakeAlertDialogFragment extends DialogFragment {

	public interface Listener {
		void onOK(String type, String subject, String severity, String uuid);
	}

	EditText viewSubject;
	Spinner viewType;
	Spinner viewSeverity;
	TextView viewUUID;

	String type;
	String subject;
	String severity;
	String uuid;
	/**
	 * Must be set through setListener before the user taps OK, because it is called there without
	 * a null check.
	 */
	Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Defaults are reset each time the dialog is created, so a recreated dialog gets a new
		// random id and the default subject again.
		type = AlertType.GEOTAGGING.toString();
		severity = AlertPriority.HIGH.toString();
		subject = "Simulated Alert";
		uuid = UUID.randomUUID().toString();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent because AlertDialog.Builder.setView attaches the view itself.
		View fragmentView = inflater.inflate(R.layout.dialog_mock_alert, null);
		viewSubject = (EditText) fragmentView.findViewById(R.id.view_subject);
		viewType = (Spinner) fragmentView.findViewById(R.id.view_type);
		viewSeverity = (Spinner) fragmentView
				.findViewById(R.id.view_severity);
		viewUUID = (TextView) fragmentView.findViewById(R.id.view_uuid);

		populateDialog();

		builder.setView(fragmentView).setMessage(
				R.string.dialog_simulate_alert_title)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Type and severity are taken from the spinners' current
								// selections, which start at each enum's first value rather than
								// the GEOTAGGING and HIGH defaults set above.
								subject = viewSubject.getText().toString();
								type = viewType.getSelectedItem().toString();
								severity = viewSeverity.getSelectedItem()
										.toString();
								listener.onOK(type, subject, severity, uuid);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		return builder.create();
	}

	private void populateDialog() {
		viewSubject.setText(subject);

		// Spinner entries are the enums' toString values in declaration order, so the strings
		// passed to the listener match those names.
		List<String> list = new ArrayList<String>();
		for (AlertType at : AlertType.values()) {
			list.add(at.toString());
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewType.setAdapter(dataAdapter);

		list = new ArrayList<String>();
		for (AlertPriority ap : AlertPriority.values()) {
			list.add(ap.toString());
		}
		dataAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		viewSeverity.setAdapter(dataAdapter);

		viewUUID.setText(uuid);
	}
}
