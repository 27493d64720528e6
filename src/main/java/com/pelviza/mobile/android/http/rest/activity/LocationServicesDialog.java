package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;

/**
 * Dialog for prompting the user to allow or disallow the use of location services.
 */
public class LocationServicesDialog extends DialogFragment {
	
	/**
	 * Specifies what happens with the data captured from the user.
	 */
	public interface LocationServicesListener {
		
		/**
		 * What to do if the user accepts the usage of location services.
		 */
		public void onAccepted();
		
		/**
		 * What to do if the user declines the usage of location services.
		 */
		public void onDeclined();
		
	};
	
	/**
	 * This interface defines how the background activity handles
	 * the dismissal of the dialog.
	 */
	public interface OkayButtonListener{
		
		/**
		 * Called when the user accepts and no listener has been set.
		 */
		public void onOkayButton();
	}
	
	/**
	 * Held only in a field, so it is null after the framework recreates the fragment. Acceptance
	 * then falls back to the activity.
	 */
	private LocationServicesListener listener = null;
	
	/**
	 * Notifies the LocationServicesListener that use of location was accepted.
	 */
	private void notifyAccepted() {
		if (this.listener != null) {
			listener.onAccepted();
		}else{
			// Without a listener, the hosting activity must implement OkayButtonListener, or this
			// cast throws ClassCastException.
			OkayButtonListener okay = (OkayButtonListener)this.getActivity();
			okay.onOkayButton();
		}
	}
	
	/**
	 * Notifies the LocationServicesListener that use of location was declined.
	 */
	private void notifyDeclined() {
		// With no listener, a decline has no callback; only the stored preference records it.
		if (this.listener != null) {
			listener.onDeclined();
		}
	}
	
	public void setListener(LocationServicesListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				
		DialogInterface.OnClickListener usageListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener, and anything other than the positive button
				// counts as a decline. The choice is stored before any listener is told.
				boolean allowed = (which == DialogInterface.BUTTON_POSITIVE);
				DefaultLocationFeatureGate.getInstance().setLocationAllowed(
						allowed);
				if (allowed) {
					notifyAccepted();
				} else {

					notifyDeclined();
				}
				dialog.dismiss();
			}
		};
		
		AlertDialog dialog;
		// The title changes once a preference has been stored, so a repeat prompt reads
		// differently. The dialog is not cancelable, so a choice is required.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(DefaultLocationFeatureGate.getInstance().isLocationPreferenceSet()
					? R.string.location_services_requested_again_title
					: R.string.location_services_requested_title)
				.setMessage(R.string.location_services_requested_message)
				.setPositiveButton(R.string.dialog_yes, usageListener)
				.setNegativeButton(R.string.dialog_no, usageListener)
				.setCancelable(false);
			dialog = builder.create();
			setCancelable(false);
		return dialog;
	}
}
