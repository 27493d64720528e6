/*
 * Shows a non-cancelable yes/no dialog that records the user's choice on location access in
 * LocationMgr and reports it to a listener. A yes goes to the set LocationDialogListener, or, if
 * none is set, to the host activity as Listener. A no reaches only a set LocationDialogListener.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.location.LocationMgr;

public class LocationDialogFragment extends DialogFragment {
	public interface Listener {
		public void onOkayButton();
	}

	public interface LocationDialogListener {
		public void onGrant();

		public void onDeny();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The choice is saved before any listener runs, so listeners see the updated
				// setting.
				boolean allow = (which == DialogInterface.BUTTON_POSITIVE);
				LocationMgr.getInstance().setLocationAllowed(allow);
				if (allow) {
					notifyListenerAllow();
				} else {
					notifyListenerDeny();
				}
				dialog.dismiss();
			}
		};
		// The title changes once a choice has been recorded before.
		return new AlertDialog.Builder(getActivity())
				.setTitle(
						LocationMgr.getInstance().isLocationAllowedSet() ? R.string.location_services_requested_again_title
								: R.string.location_services_requested_title)
				.setMessage(R.string.location_services_requested_message)
				.setPositiveButton(R.string.dialog_yes, dialogClickListener)
				.setNegativeButton(R.string.dialog_no, dialogClickListener)
				.setCancelable(false).create();
	}

	/**
	 * Held only in this field, so a fragment that the system recreates starts with no listener.
	 */
	private LocationDialogListener locationDialogListener = null;

	public void setDialogListener(LocationDialogListener l) {
		this.locationDialogListener = l;
	}

	/**
	 * With no listener set, the host activity must implement Listener, or the cast throws.
	 */
	private void notifyListenerAllow() {
		if (locationDialogListener != null) {
			locationDialogListener.onGrant();
		} else {
			((Listener) getActivity()).onOkayButton();
		}

	}

	private void notifyListenerDeny() {
		if (locationDialogListener != null) {
			locationDialogListener.onDeny();
		}

	}

}
