/*
 * Shows the action buttons for a schedule alert and sends the employee's acceptance or rejection
 * of a posted schedule to the server. populateView stores the alert, the logged-on employee and
 * the demo-mode flag, then bindButtons sets each button's visibility from capability and
 * access-control checks and wires the click handlers. Accept and reject pass through a
 * confirmation dialog to sendAcceptance. That method builds the acceptance path from the alert's
 * date properties and posts it on a background task. Success refreshes the display and a parsed
 * error shows the server's message. In demo mode the buttons still show, but no request is sent.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandlerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.restlet.data.Method;

public class ScheduleAlertHandler extends BaseAlertHandler {
	/**
	 * Alert being shown. populateView sets it, and sendAcceptance reads its bd, ed and TimePeriod
	 * properties from it.
	 */
	private Notification2 alertData;
	/**
	 * Logged-on user. Its personId drives the access-control lookups and fills the employeeId in
	 * the acceptance path.
	 */
	private LogonResponse employee;
  /**
   * True in demo mode. Both permission checks then pass, and sendAcceptance only refreshes the
   * display.
   */
  private boolean readOnly;

  /**
   * Needs populateView to have set employee and readOnly first, since the visibility checks read
   * them. The delete button is always hidden and the activity's more-options view is always shown.
   */
  private void bindButtons(ViewGroup detailView) {
    Button viewBtn = (Button) detailView.findViewById(R.id.view_button);
    Button delBtn = (Button) detailView.findViewById(R.id.delBtn);

    Button acceptBtn = (Button) detailView.findViewById(R.id.approve_button);
    Button rejectBtn = (Button) detailView.findViewById(R.id.reject_button);
    acceptBtn.setVisibility(canAcceptSchedule() ? View.VISIBLE : View.GONE);
    rejectBtn.setVisibility(canAcceptSchedule() ? View.VISIBLE : View.GONE);
    viewBtn.setVisibility(canViewScheduler() ? View.VISIBLE : View.GONE);
    delBtn.setVisibility(View.GONE);
    View view3Dots = activity.findViewById(R.id.alert_more_options);
    view3Dots.setVisibility(View.VISIBLE);

    viewBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        launchRequest(new ModuleList.ScheduleEmployeeModule());
      }
    });

    acceptBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showConfirmDialog(R.string.dialog_accept_title, R.string.dialog_accept_confirmation, true);
      }
    });

    rejectBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showConfirmDialog(R.string.dialog_reject_title, R.string.dialog_reject_confimation, false);
      }
    });
  }

  /**
   * Turns an ISO date into MM/dd/yyyy and URL-encodes it, so the slashes become %2F. If parsing or
   * encoding throws, the input comes back unchanged.
   */
  public static String urlEncodeDate(String isoDate) {
    try {
      String wfcDate = DateTimeFormatHelper.parseDateIso(isoDate).toString("MM/dd/yyyy");
      return URLEncoder.encode(wfcDate, "UTF-8");
    }
    catch(Exception ex) {
      return isoDate;
    }
  }

	/**
	 * Outside demo mode, two conditions must both hold: the ACCEPTANCE_OF_SCHEDULE capability
	 * (false when unset) and the employee's EA_ACCEPT_POSTED_SCHEDULE permission.
	 */
	private boolean canAcceptSchedule(){
	  if (readOnly) {
	    return true;
	  }
	  boolean acceptanceEnabled = AppPreferences.getCapabilityBoolean(activity, "ACCEPTANCE_OF_SCHEDULE", false);
	  String[] facps = {"EA_ACCEPT_POSTED_SCHEDULE"};
	  // the result of this first lookup is not used
	  MobileDatabase.getDefaultInstance().getFacpCollection(employee.personId, facps).isAllowed("EA_ACCEPT_POSTED_SCHEDULE");
	  return acceptanceEnabled &&
        MobileDatabase.getDefaultInstance().getFacpCollection(employee.personId, facps).isAllowed("EA_ACCEPT_POSTED_SCHEDULE");
	}
    /**
     * Demo mode always shows the view button. Otherwise it depends on the employee's
     * EA_VIEW_SCHEDULER permission.
     */
    private boolean canViewScheduler() {
        if (!readOnly) {
            // Check for the view scheduler access control
            String[] facps = {"EA_VIEW_SCHEDULER"};
            return MobileDatabase.getDefaultInstance()
                    .getFacpCollection(employee.personId, facps)
                    .isAllowed("EA_VIEW_SCHEDULER");
        } else {
            return true;
        }
    }
  /**
   * The network call runs on an AsyncTask, and the results are reported through listener.
   * isAccepted goes into the path as the text true or false.
   */
  private void sendAcceptance(final boolean isAccepted){
    if (readOnly) {
      listener.refreshDisplay();
      return;
    }
	      new AsyncTask<Void,Void,Void>(){
			@SuppressLint("StaticFieldLeak")
			@Override
			protected Void doInBackground(Void... params) {
			// {apiversion} is filled from preferences right away. The other placeholders are
			// replaced only once the dates are known.
			String path = "/bridge/mobile/scheduleEmployee/rest/{apiversion}/scheduleAcceptance?startDate={startDate}&endDate={endDate}&acceptance={acceptance}&employeeId={employeeId}";
				path = path.replaceFirst("\\{apiversion\\}", AppPreferences.getApiVersion(activity));
				 String bd = alertData.getPropertyValue("bd");
			      String ed = alertData.getPropertyValue("ed");

			      String startDate = "";
			      String endDate   = "";
			      String timePeriod =  alertData.getPropertyValue("TimePeriod");
			      // When either bd or ed is a timestamp, only the part before T is kept and
			      // converted, so yyyy-MM-ddThh:mm gives MM/dd/yyyy. Otherwise a TimePeriod
			      // containing a hyphen is split into its two ends. A date with no source stays
			      // empty in the path.
			      if ((bd != null && bd.contains("T") ) || (ed != null && ed.contains("T"))){ // start of range
			    	if (bd != null) startDate = toDisplayDate(bd.split("T")[0]);
			        if (ed != null) endDate = toDisplayDate(ed.split("T")[0]);
			      }
			      else if (timePeriod != null && timePeriod.contains("-")){ // both dates in range
			    	startDate = toDisplayDate(splitDateRange(timePeriod)[0]);
				    endDate   = toDisplayDate(splitDateRange(timePeriod)[1]);  
			      }
			      // Uses plain replace, not regex, so these values go in literally. None of them
			      // is URL-encoded here.
			      path = path.replace("{employeeId}", employee.personId).replace("{startDate}",startDate).replace("{endDate}",endDate).replace("{acceptance}",isAccepted+"");
					// POST whose body and media arguments are null, so all the data travels in the
					// query string.
					RestRequest3 request = new RestRequest3(Method.POST, path , null , null,new ResponseHandlerAdapter(){
				    		@Override
				    		public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context ctx) {
				    			super.onSuccessInBackground(requestCode,response,statusCode,ctx);
				    		}
				    		@Override
				    		public void handleErrorResponse(int requestCode,
				    				RESTResponse response, int statusCode, Context ctx) {
				    			
				    			super.handleErrorResponse(requestCode, response, statusCode, ctx);
				    			// The message reaches the user only when the response parses into
				    			// an ErrorResponse. Otherwise only the base handling runs.
				    			ErrorResponse error = response.parseBean(ctx);
				    			if(error!=null){
				    			 listener.showError(error.errorMessage);
				    			}
				    		}
				    	@Override
				    		public void handleSuccessResponse(int requestCode,
				    				RESTResponse response, int statusCode, Context ctx) {
				    		// Redraws the alert after the server accepts the change.
				    		listener.refreshDisplay();
				    		}
				    	},0,activity);
                       request.execute(); return null;}}.execute();
	
	}

    /**
     * Confirming calls sendAcceptance with the flag chosen by the button. Cancelling only closes
     * the dialog.
     */
    private void showConfirmDialog(int title, int message, final boolean isAccepted) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendAcceptance(isAccepted);
                    }
                }).setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

	@Override
	public void populateView(Notification2 alertData, ViewGroup detailView) {
		// These three assignments must happen before bindButtons, whose visibility checks and
		// later clicks read them.
		this.alertData =  alertData;
		 employee = AppPreferences.getLogonSettings(activity);
	    readOnly = AppPreferences.isDemoMode(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		// The button row is added to the activity's empty_container. listener.onAlertReady is
		// signalled only after the buttons are bound.
		View buttonsView = inflater.inflate(R.layout.alert_buttons_tor, null);
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.empty_container);
		container.addView(buttonsView);

	     bindButtons(detailView);
	     listener.onAlertReady();
	}
/**
 * Parses with fromPattern and formats with toPattern, both in the default locale. On a parse
 * failure it prints the stack trace and returns the input as given.
 */
public  String reformatDate(String dateString, String fromPattern, String toPattern) {
    try {
        Date fromFormatDate = new SimpleDateFormat(fromPattern).parse(dateString);
        SimpleDateFormat toFormat = new SimpleDateFormat(toPattern);
        return toFormat.format(fromFormatDate);
    } catch (Exception ex) {
        ex.printStackTrace();
    }

    return dateString;
}
/**
 * Picks the source pattern by separator: a comma means yyyy,MM,dd and a hyphen means yyyy-MM-dd,
 * and both become MM/dd/yyyy. Text with neither separator is returned as is. A null date makes
 * contains throw, which is caught, and null is returned.
 */
public String toDisplayDate(String date){
  try {
      String displayDate = null;
      if (date.contains(",")){ // yyyy,MM,dd format
          displayDate = reformatDate(date, "yyyy,MM,dd", "MM/dd/yyyy");
      } else if (date.contains("-")){
          displayDate = reformatDate(date, "yyyy-MM-dd", "MM/dd/yyyy");
      }
      return displayDate != null ? displayDate : date;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
  return date;
}
	   /**
	    * Splits on T when the text has one, otherwise on hyphens. For A-B it gives [A, B], and
	    * sendAcceptance reads only the first two pieces.
	    */
	   public String[] splitDateRange(String rawDate) {
		      String dateSeperator = rawDate.contains("T") ? "T" : "-";
		      return rawDate.split(dateSeperator);
		    }

		    /**
		     * Only opens when the schedule-employee component is registered. The activity is
		     * marked busy first, and request code 999 is used. activity must be a KMActivity.
		     */
		    protected void launchRequest(ModuleList.WidgetModule module)
		    {
		        String wfcScheduleInstanceId = MapStore.getInstance().getComponent("com.pelviza.wfc.mobile.scheduleemployee");
		        if (wfcScheduleInstanceId != null)
		        {
		            module.widgetInstanceId = wfcScheduleInstanceId;
		            ((KMActivity) activity).setBusyState(true);
		            module.open((KMActivity) activity, 999, createRestCallback());
		        }
		    }
}
