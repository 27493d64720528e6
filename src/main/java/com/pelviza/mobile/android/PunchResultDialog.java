/*
 * Shows a punch outcome in a dialog whose single button only closes it. The hosting activity, cast
 * in onAttach, supplies the PunchResult. onCreateDialog inflates the punch-result layout and
 * applies the inherited helpers. For a missing-location or outside-geofence rejection, it replaces
 * the message with a matching string.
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

public class PunchResultDialog extends EmployeePunchDialogFragment {
    public interface PunchResultHost extends FullNameProvider {
        public PunchResult getPunchResult();
    }

    private PunchResultHost host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = (PunchResultHost) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        KMActivity activity = (KMActivity) getActivity();
        LayoutInflater inflater = activity.getKMLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_punch_result, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view)
                .setPositiveButton(R.string.dialog_positive, null).create();

        showRejectedMessage(view, dialog);

        // -1 stands for any other punch action, and the message view then keeps whatever earlier
        // steps set. The lookup runs once for the check and again for the text.
        if (this.host.getPunchResult() != null && getPunchRejectMessageId(this.host.getPunchResult()) != -1) {
            TextView message = (TextView)view.findViewById(R.id.employee_punch_message);
            message.setText(getPunchRejectMessageId(this.host.getPunchResult()));
        }

        showFullName(view);
        removeParentPadding(view);

        return dialog;
    }

    /* Gets the intended reject message Id based on reject reason */
    private int getPunchRejectMessageId(PunchResult result) {
        if (PunchResult.PunchAction.REJECT_PUNCH_LOCATION_INFO_MISSING == result.punchAction) {
            return R.string.employee_punch_activity_rejected_no_location_info;
        }
        else if (PunchResult.PunchAction.REJECT_PUNCH_OUTSIDE_FENCE == result.punchAction) {
            return R.string.employee_punch_activity_rejected_geofence;
        }
        return -1;
    }
}
