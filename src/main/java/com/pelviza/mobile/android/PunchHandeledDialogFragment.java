/*
 * Shows the outcome of an employee punch in a dialog. onAttach casts the activity to Host and
 * Listener. onCreateDialog inflates the layout, builds an AlertDialog with one positive button,
 * gets a SimplePunchRequest from createPunchRequest, which subclasses may override, and fills in
 * the header, the date/time or error text and the status icon level. Dismissing by button or by
 * cancel reads that icon level back, so the level set here decides whether the host is finished.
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

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.SimplePunchRequest;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import org.joda.time.LocalDateTime;

public class PunchHandeledDialogFragment extends AbstractPunchDialogFragment {
	public interface Host extends AbstractPunchDialogFragment.Host {
		String getPunchResult();
		LocalDateTime getOfflinePunchDateTime();
	}

	public interface Listener {
		void onPunchDialogDismiss();
		void doFinish();
	}
	
	protected Host host;
	protected Listener listener;
	private AlertDialog dialog;
	View dialogView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This activity implements the host interface
		host = (Host) getActivity();
		listener = (Listener) getActivity();
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Assumes the activity is a KMActivity so its own layout inflater is used.
		dialogView = ((KMActivity)getActivity()).getKMLayoutInflater().inflate(R.layout.dialog_punch_result, null);
		dialog = new AlertDialog.Builder(getActivity())
    			.setView(dialogView)
    			.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					// The click argument is also named dialog and shadows the field, so the
    					// field is reached through the qualified this.
    					dismissDialog(PunchHandeledDialogFragment.this.dialog, dialogView);
    				}
    			})
    			.create();
		
		// Null when the host has no punch result; the header, time text and icon level are then
		// left as inflated.
		SimplePunchRequest punchResult = createPunchRequest();
		
		if(punchResult != null) {
			showPunchHandledFullName(dialogView);
			showPunchHandledResult(getActivity(), punchResult, dialogView);
		}
		
		removePaddingFromParent(dialogView);
		return dialog;
    }
    
    protected SimplePunchRequest createPunchRequest() {
    	// getPunchResult is called twice, once for the null check and once for parsing.
    	return host.getPunchResult() != null
    			? SimplePunchRequest.parseXml(getActivity(), host.getPunchResult())
    			: null;
    }
    
    private void dismissDialog(DialogInterface dialog, View dialogView) {
    	dialog.dismiss();
    	View statusIcon = (View) dialogView.findViewById(R.id.status_icon);
    	// Level 0 is what showPunchHandledResult sets on success, so only a successful punch leads
    	// to doFinish.
    	boolean dismissGoBack = statusIcon.getBackground().getLevel() == 0;
    	// The dismiss callback always runs, and runs before doFinish.
    	listener.onPunchDialogDismiss();
    	if (dismissGoBack) {
    		listener.doFinish();

    	}
    }
    
    private void showPunchHandledResult(Context context, SimplePunchRequest punchResult, View dialogView) {
    	// A punch counts as successful exactly when it has no error message.
    	boolean success = punchResult.errorMessage == null;
    	String headerText = getString(R.string.employee_punch_activity_title) + " ";
    	final TextView header = (TextView) dialogView.findViewById(R.id.employee_punch_result);
    	// Offline mode shows the logged-offline text even when an error message is present.
    	// Online, the header reads the title, a space, then accepted or rejected.
    	final String messageText = KronosMobilePreferences.isOfflineMode(getActivity()) 
    		? headerText + getString(R.string.offline_punch_logged_title)
    		: (headerText + getString(success ? R.string.employee_punch_activity_msg_accepted : R.string.employee_punch_activity_msg_rejected));
    	header.setText(messageText);
    	// The same text goes into the header view and the dialog title.
    	dialog.setTitle(messageText);
    	setDateTimeString(context, punchResult);
    	
    	View statusIcon = (View) dialogView.findViewById(R.id.status_icon);
    	// Level 0 means success and 1 means failure; dismissDialog reads this back.
    	statusIcon.getBackground().setLevel(success ? 0 : 1);

    }    
    
    private void setDateTimeString(Context context, SimplePunchRequest punchResult) {
    	TextView dateTimeV = (TextView) dialogView.findViewById(R.id.employee_punch_datetime);
    	String dateTimeS = "";
    	boolean success = punchResult.errorMessage == null;
    	// On success with no punch time the text is set to the empty string.
    	if (success) {
    		if (punchResult.punchDateTime != null) {
        		LocalDateTime punchDateTimeDT = punchResult.punchDateTime;
        		dateTimeS = context.getString(R.string.employee_punch_activity_msg_time_and_date, 
        				Formatting.toClientShortTime(context, punchDateTimeDT.toLocalTime()), 
        				Formatting.toClientShortDateUsingNumbers(context, punchDateTimeDT.toLocalDate(), true));
        	}
        	dateTimeV.setText(dateTimeS);
    	} else {
    		// On failure the error message takes the place of the time and date.
    		dateTimeV.setText(punchResult.errorMessage);
    	}
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    	// A back press or outside touch takes the same path as the button, so the listener is
    	// notified either way.
    	dismissDialog(dialog, dialogView);
    }
}
