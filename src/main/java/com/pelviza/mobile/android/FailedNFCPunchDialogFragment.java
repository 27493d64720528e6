/*
 * Builds the alert dialog shown when an NFC punch is rejected. The hosting activity must implement
 * both Host and Listener, because onAttach casts it to each type. onCreateDialog inflates the
 * shared punch-result layout and applies the base rejected state. If the host has a latest
 * validation result, it replaces the message with an NFC-specific string. Tapping the positive
 * button tells the listener first and then dismisses the fragment.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.punch.PunchResult;

public class FailedNFCPunchDialogFragment extends AbstractPunchDialogFragment
{
   public interface Listener
   {
      void onPunchDialogDismiss();
   }

   public interface Host extends AbstractPunchDialogFragment.Host
   {
      PunchResult getMostRecentPunchValidationResult();
   }

   // ============================================================================
   // Members

   protected Listener listener;
   
   private Host host;

   // ============================================================================
   // Overridden methods

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      this.host = (Host)this.getActivity();
      // This cast throws ClassCastException if the activity does not implement Listener. The
      // positive-button handler depends on this field.
      this.listener = (Listener)this.getActivity();
   }
   
   @SuppressWarnings("deprecation")
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      LayoutInflater inflater = ((KMActivity)this.getActivity()).getKMLayoutInflater();
      View dialogLayout = inflater.inflate(R.layout.dialog_punch_result, null);
      AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).setView(dialogLayout).setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            // The listener is notified before the dismiss call, so it runs while the fragment is
            // still showing.
            listener.onPunchDialogDismiss();
            FailedNFCPunchDialogFragment.this.dismiss();
         }
      }).create();

      this.showPunchErrorMessage(dialogLayout, dialog);
      // If there is no validation result, the generic rejection text set by showPunchErrorMessage
      // stays in place.
      if (this.host.getMostRecentPunchValidationResult() != null)
      {
         ((TextView)dialogLayout.findViewById(R.id.employee_punch_message)).setText(getResultString(this.host.getMostRecentPunchValidationResult()));
      }
      this.showPunchHandledFullName(dialogLayout);
      this.removePaddingFromParent(dialogLayout);
      return dialog;
   }

   // ============================================================================
   // Methods

   private int getResultString(PunchResult result)
   {
      // REJECT_PUNCH_NFC_EXPIRED maps to the expired-tag string, REJECT_PUNCH_NFC_INFO_MISSING to
      // the NFC-required string, and REJECT_PUNCH_NFC_TRX_ALTERED to the transfer-required string.
      // Any other action yields -1.
      return (result.punchAction == PunchResult.PunchAction.REJECT_PUNCH_NFC_EXPIRED) ? R.string.employee_punch_activity_rejected_nfc_tag_expired : (result.punchAction == PunchResult.PunchAction.REJECT_PUNCH_NFC_INFO_MISSING) ? R.string.employee_punch_activity_nfc_required_for_punch : (result.punchAction == PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED) ? R.string.employee_punch_activity_nfc_transfer_required_for_punch : -1;
   }
}
