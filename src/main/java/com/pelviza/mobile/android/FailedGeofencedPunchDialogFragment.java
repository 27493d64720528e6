/*
 * Builds the alert dialog shown when a geofenced punch is rejected. onCreateDialog inflates the
 * shared punch-result layout with the activity's KM inflater and applies the base rejected state.
 * If the host has a latest validation result, it then swaps the message for a location-specific
 * string before filling in the name. The hosting activity must implement this Host, and for the
 * inflater it must be a KMActivity. The positive button has no listener, so tapping it just closes
 * the dialog.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.punch.PunchResult;

public class FailedGeofencedPunchDialogFragment extends AbstractPunchDialogFragment
{
   public interface Host extends AbstractPunchDialogFragment.Host
   {
      PunchResult getMostRecentPunchValidationResult();
   }

   // ============================================================================
   // Members

   private Host host;

   // ============================================================================
   // Overridden methods

   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);
      // Holds the same activity as the base class field, but typed to this subclass's Host so that
      // getMostRecentPunchValidationResult can be called.
      this.host = (Host)this.getActivity();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      LayoutInflater inflater = ((KMActivity)this.getActivity()).getKMLayoutInflater();
      View dialogLayout = inflater.inflate(R.layout.dialog_punch_result, null);
      AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).setView(dialogLayout).setPositiveButton(R.string.dialog_positive, null).create();

      this.showPunchErrorMessage(dialogLayout, dialog);
      // The host is queried twice, once for the null check and once for the value, so both calls
      // are expected to return the same result.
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
      // REJECT_PUNCH_LOCATION_INFO_MISSING maps to the no-location string and
      // REJECT_PUNCH_OUTSIDE_FENCE maps to the geofence string. Any other action yields -1.
      return (result.punchAction == PunchResult.PunchAction.REJECT_PUNCH_LOCATION_INFO_MISSING) ? R.string.employee_punch_activity_rejected_no_location_info : (result.punchAction == PunchResult.PunchAction.REJECT_PUNCH_OUTSIDE_FENCE) ? R.string.employee_punch_activity_rejected_geofence : -1;
   }
}
