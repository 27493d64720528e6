package com.pelviza.mobile.android.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelviza.mobile.android.R;

/**
 * Shows a success message with a single OK button, and tells the hosting activity once the message
 * has been dismissed or cancelled.
 */
public class TimecardActionSuccessDialog extends DialogFragment {
  /**
   * The key to store to the bundle the message that will be shown.
   */
  public static final String messageKey = "timecardActionSuccessMessage";

  private ActionSuccessListener listener;
  private String message = null;
  /**
   * The handler for the positive click.
   */
  DialogInterface.OnClickListener positiveClickListener =
      new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          handleDismiss(dialog);
        }

      };

  /**
   * Both the OK button and cancel come through here. The dialog is dismissed only while it is
   * visible, but the listener is called either way. Clearing the message means a later readMessage
   * without arguments yields null.
   */
  private void handleDismiss(DialogInterface dialog) {
    if (dialog != null && isVisible())
      dialog.dismiss();
    listener.onActionSuccess();
    message = null;
  }

  /**
   * Reads the message from the arguments, if they exist. If it does not exist,
   * it will use the message that is cached to the dialog.
   * 
   * @return The message to show in this dialog.
   */
  private String readMessage() {
    // Arguments win over the cached message, so a dialog made by newInstance always shows its
    // argument text.
    Bundle args = getArguments();
    if (args != null)
      message = args.getString(messageKey);
    return message;
  }

  /**
   * Creates a new instance of the dialog with the given message.
   * 
   * @param message The message to show.
   * @return The newly created dialog.
   */
  public static final TimecardActionSuccessDialog newInstance(String message) {
    TimecardActionSuccessDialog dialog = new TimecardActionSuccessDialog();

    Bundle args = new Bundle();
    args.putString(messageKey, message);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The hosting activity must implement ActionSuccessListener, or this cast throws
    // ClassCastException on attach.
    listener = (ActionSuccessListener) getActivity();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    handleDismiss(dialog);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity()).setCancelable(true).setPositiveButton(
            R.string.dialog_positive, positiveClickListener);

    builder.setMessage(readMessage());
    return builder.create();
  }

  /**
   * This interface is meant to notify a calling activity about a successful
   * timecard action.
   */
  public interface ActionSuccessListener {
    /**
     * Called after the success message has been dismissed.
     */
    public void onActionSuccess();
  }
}
