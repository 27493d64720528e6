/*
 * Shows the password-reset message carried in the host activity's intent and lets the user go on
 * or log off; the host activity must implement Listener. Okay clears the message extra and calls
 * onOkayButton. The negative button sends GET /logoff through PlainRequestFactory, calls
 * onCancelButton and then clears the extra.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.http.rest.PlainRequestFactory;

import org.restlet.data.Method;

public class PasswordChangeDialogFragment extends DialogFragment {

	public interface Listener {
		public void onOkayButton();
		
		public void onCancelButton();
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    String messageBody = getActivity().getIntent().getStringExtra("reset_password_message");
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // The server message comes first, then a blank line, then the local prompt.
    builder.setMessage(messageBody + "\n\n" + getResources().getString(R.string.logon_activity_reset_password_prompt));
    builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        getActivity().getIntent().removeExtra("reset_password_message");
        ((Listener)getActivity()).onOkayButton();
      }
    });
    builder.setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The logoff request is sent without response handlers, so its result is not seen here.
        PlainRequestFactory.dispatch(getActivity(), Method.GET, "/logoff", null, null, null, null, null, true);
        ((Listener)getActivity()).onCancelButton();
        getActivity().getIntent().removeExtra("reset_password_message");
      }
    });
    return builder.create();
    }

	/**
	 * Cancelling with back or an outside touch calls onCancelButton but neither logs off nor
	 * removes the extra.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		((Listener)getActivity()).onCancelButton();
		super.onCancel(dialog);
	}
}
