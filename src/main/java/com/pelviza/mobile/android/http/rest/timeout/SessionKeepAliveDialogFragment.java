/*
 * Builds an alert that the user cannot dismiss, asking them to keep the session alive; its single
 * confirm button notifies the optional Listener and then closes the dialog.
 */
package com.pelviza.mobile.android.http.rest.timeout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class SessionKeepAliveDialogFragment extends DialogFragment {

  protected Listener listener;

  public void setListener( Listener listener ) { this.listener = listener; }

  @Override
  public Dialog onCreateDialog (Bundle savedInstanceState)
  {
    // The builder uses the activity that KMActivity reports as topmost, not this fragment's own
    // activity.
    AlertDialog.Builder builder = new AlertDialog.Builder(KMActivity.getTopActivity());

    builder.setTitle(R.string.session_extend_dialog_title);
    builder.setMessage(R.string.session_extend_dialog_message);
    builder.setCancelable(false);

    builder.setPositiveButton(R.string.session_extend_dialog_confirmation, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The listener is optional; without one the button only closes the dialog.
        if ( listener != null ) {
          listener.onSessionContinue();
        }
        dialog.cancel();
      }
    });

    AlertDialog alertDialog = builder.create();
    // Cancelling is turned off on the builder, the created dialog and the fragment, and touches
    // outside are ignored, so back presses and outside taps cannot dismiss it.
    alertDialog.setCancelable(false);
    setCancelable(false);
    alertDialog.setCanceledOnTouchOutside(false);

    return alertDialog;
  }
  public boolean isShowing() {
    // Reports false while the fragment holds no dialog, such as before it has been shown.
    boolean showing = false;
    if(getDialog() != null) {
      Dialog dialog = getDialog();
      showing = dialog.isShowing();
    }
    return showing;
  }
  public interface Listener {
    void onSessionContinue();
  }
}
