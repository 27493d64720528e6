/*
 * Lists the current fake alerts and reports the id of the one the user taps; setAlerts must be
 * called before the dialog is created.
 */
package com.pelviza.mobile.android.diags;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.List;

public class FakeAlertDismissalDialogFragment extends DialogFragment {
	public interface Listener {
		/**
		 * The user selected the alert identified by <code>uuid</code>
		 */
		void onSelect(String uuid);
	};

	Listener listener;
	List<Notification> alerts;

	public void setAlerts(List<Notification> alerts) {
		this.alerts = alerts;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] choices = getChoices();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_select_alert).setItems(choices,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// The tapped position indexes the same list the labels were built from, so
						// the list must not change while the dialog is open.
						Notification n = alerts.get(i);
						FakeAlertDismissalDialogFragment.this.listener
								.onSelect(n.uuid);
					}
				});
		return builder.create();
	}

	public String[] getChoices() {
		String[] choices = new String[alerts.size()];

		int i = 0;
		for (Notification n : alerts) {
			// The array index uses i before the increment and the label uses it after, so labels
			// are 1-based: the first alert becomes "1) type: subject".
			choices[i++] = (i) + ") " + n.type + ": " + n.subject;
		}

		return choices;
	}
}
