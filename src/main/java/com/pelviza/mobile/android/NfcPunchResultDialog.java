/*
 * Shows the outcome of an NFC punch in a dialog with one confirm button. onAttach takes the
 * hosting activity as both the source of the PunchResult and the confirm listener. onCreateDialog
 * inflates the punch-result layout and applies the inherited rejected-message and full-name
 * helpers. For three NFC rejection actions it also overwrites the message with a matching string.
 * Pressing the button notifies the listener before the dialog is dismissed.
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

public class NfcPunchResultDialog extends EmployeePunchDialogFragment {

    public interface NfcPunchResultHost extends FullNameProvider {
        public PunchResult getPunchResult();
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    private NfcPunchResultHost resultHost;
    protected OnConfirmListener confirmListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException unless the hosting activity implements
        // NfcPunchResultHost and OnConfirmListener. onCreateDialog also needs it to be a
        // KMActivity.
        this.resultHost = (NfcPunchResultHost) getActivity();
        this.confirmListener = (OnConfirmListener) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        KMActivity activity = (KMActivity) getActivity();
        LayoutInflater inflater = activity.getKMLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_punch_result, null);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmListener.onConfirm();
                        dismiss();
                    }
                }).create();

        showRejectedMessage(view, dialog);

        // -1 means the punch action is not one of the three NFC rejections, and the text is left
        // as it was. This check runs after showRejectedMessage, so when an NFC reason applies, its
        // string is the last text written to employee_punch_message.
        if (this.resultHost.getPunchResult() != null && getNfcRejectMessageId(this.resultHost.getPunchResult()) != -1) {
            TextView message = (TextView) view.findViewById(R.id.employee_punch_message);
            message.setText(getNfcRejectMessageId(this.resultHost.getPunchResult()));
        }

        showFullName(view);

        removeParentPadding(view);

        return dialog;
    }

    /* Gets the intended NFC reject message Id based on reject reason */
    private int getNfcRejectMessageId(PunchResult result) {
        if (PunchResult.PunchAction.REJECT_PUNCH_NFC_EXPIRED == result.punchAction) {
            return R.string.employee_punch_activity_rejected_nfc_tag_expired;
        }
        else if (PunchResult.PunchAction.REJECT_PUNCH_NFC_INFO_MISSING == result.punchAction) {
            return R.string.employee_punch_activity_nfc_required_for_punch;
        }
        else if (PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED == result.punchAction) {
            return R.string.employee_punch_activity_nfc_transfer_required_for_punch;
        }

        return -1;
    }
}
