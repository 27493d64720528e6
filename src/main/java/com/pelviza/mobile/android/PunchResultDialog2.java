/*
 * Shows the outcome of an employee punch in an AlertDialog and reports the user's acknowledgement
 * to the host activity. The host must implement both PunchResultHost and PunchResultListener,
 * since onAttach casts the activity to each. onCreateDialog inflates the view, creates the dialog
 * and then binds the SimplePunchRequest from buildResult, which subclasses may override. The
 * accepted or rejected state is stored as the status icon's background level and read back by
 * handleDismiss. The positive button and cancellation both route through handleDismiss.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.SimplePunchRequest;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.joda.time.LocalDateTime;

public class PunchResultDialog2 extends EmployeePunchDialogFragment
{

    public interface PunchResultHost extends EmployeePunchDialogFragment.FullNameProvider
    {
        String getPunchId ();

        LocalDateTime getPunchDateTime();
    }

    public interface PunchResultListener
    {
        void onPunchAccepted ();

        void onConfirm ();
    }

    View dialogView;
    protected PunchResultHost host;
    protected PunchResultListener listener;

    private AlertDialog dialog;

    /**
     * Always calls onConfirm. It then calls onPunchAccepted only when the icon level is 0, which
     * bindResult sets for a request without an error message.
     */
    private void handleDismiss (DialogInterface d, View view)
    {
        d.dismiss ();

        boolean accepted = view.findViewById (R.id.status_icon).getBackground ().getLevel () == 0;

        listener.onConfirm ();
        if (accepted)
        {
            listener.onPunchAccepted ();
        }
    }

    private void bindPunchTime (Context c, SimplePunchRequest bean)
    {
        TextView tv = (TextView) dialogView.findViewById (R.id.employee_punch_datetime);

        String errorMsg = bean.errorMessage;
        boolean success = true;
        // A null error message means success; otherwise the error text takes the place of the date
        // and time.
        if ((success = (errorMsg == null)) == true)
        {
            String datetimeStr = "";
            LocalDateTime datetime = bean.punchDateTime;
            // Without a punch time, the field is left blank.
            if (datetime != null)
            {
                String time = DateTimeFormatHelper.formatLocalTimeCompact (c, datetime.toLocalTime ());
                String date = DateTimeFormatHelper.formatStartOfDay (c, datetime.toLocalDate (), true);
                datetimeStr = c.getString (R.string.employee_punch_activity_msg_time_and_date, time, date);
            }
            tv.setText (datetimeStr);
        }
        else
        {
            tv.setText (errorMsg);
        }
    }

    private void bindResult(Context c, SimplePunchRequest bean, View dialogView)
    {
        boolean success = bean.errorMessage==null;
        String title = getString(R.string.employee_punch_activity_title) + " ";
        TextView dispositionView = (TextView) dialogView.findViewById(R.id.employee_punch_result);
        String disposition;

        // With offline mode enabled, the title says the punch was logged offline whatever the
        // outcome. Otherwise it says accepted or rejected.
        if (AppPreferences.isOfflineEnabled (getActivity()))
        {
            disposition = title + getString(R.string.offline_punch_logged_title);
        }
        else
        {
            disposition = title + getString(success ? R.string.employee_punch_activity_msg_accepted : R.string.employee_punch_activity_msg_rejected);
        }
        dispositionView.setText(disposition);

        // Needs the dialog to exist already, which is why onCreateDialog creates it before
        // binding.
        dialog.setTitle (disposition);

        bindPunchTime (c, bean);

        // status icon level: 0 for accepted, 1 for rejected
        View image = dialogView.findViewById(R.id.status_icon);
        image.getBackground().setLevel(success ? 0 : 1);
    }

    /**
     * Parses the punch XML identified by the host's punch id, or returns null when there is no id.
     */
    protected SimplePunchRequest buildResult() {
        SimplePunchRequest simplePunch = null;

        if (host.getPunchId() != null) {
            simplePunch = SimplePunchRequest.parseXml (getActivity(), host.getPunchId());
        }

        return simplePunch;
    }

    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach (activity);
        host = (PunchResultHost) getActivity();
        listener = (PunchResultListener) getActivity ();
    }

    @Override
    public void onCancel (DialogInterface dialog) {
        handleDismiss (dialog, dialogView);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        dialogView = ((KMActivity) getActivity()).getKMLayoutInflater ().inflate(R.layout.dialog_punch_result, null);

        // create the dialog
        dialog = new AlertDialog.Builder(getActivity())
        .setView(dialogView)
            .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface d, int i) {
                    handleDismiss (dialog, dialogView);
                }
            })
            .create();

        SimplePunchRequest bean = buildResult();
        // With no result, the name and the outcome are not bound and the layout's defaults remain.
        if (bean != null) {
            showFullName (dialogView);
            bindResult (getActivity(), bean, dialogView);
        }
        removeParentPadding (dialogView);
        return dialog;
    }
}
