/*
 * Adds accept, reject and view buttons to an alert about a posted schedule and sends the
 * employee's acceptance or rejection to the server. updateFooter must run first: it stores the
 * notification, logon settings and demo flag that the click handlers read later, attaches the
 * button layout, wires the buttons and then tells the watcher the footer is ready. Button
 * visibility comes from a capability flag and FACP checks, and demo mode shows every button. A
 * confirmed accept or reject reaches sendAction. In demo mode sendAction only removes the alert.
 * Otherwise it posts the choice from a background task and removes the alert once the server
 * reports success.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelviza.mobile.android.ModuleTracker;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.Home;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.bean.xml.Notification;
import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.http.rest.DefaultWebSvcResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.net.URLEncoder;

import org.restlet.data.Method;

public class SchedulePostedHandler extends AlertHandler {

	/**
	 * Read on the AsyncTask thread in sendAction, so these fields must be set by updateFooter
	 * before any button can be clicked.
	 */
	private Logon logonInfo;
	private boolean demo;
	private Notification notification;

	@Override
	public void updateFooter(Notification note, ViewGroup detailView) {
		notification = note;
		logonInfo = KronosMobilePreferences.getLogonSettings(activity);
		demo = KronosMobilePreferences.isInDemoMode(activity);
		// The inflated layout goes into the activity's empty_container, but configureButtons looks
		// the buttons up through detailView.
		View buttonLayout = activity.getLayoutInflater().inflate(R.layout.alert_buttons_tor, null);
		LinearLayout alertFooter = (LinearLayout) activity.findViewById(R.id.empty_container);
		alertFooter.addView(buttonLayout);
		configureButtons(detailView);
		// Notified only after the listeners are attached, so the watcher never sees a footer whose
		// buttons do nothing.
		watcher.onFooterUpdateComplete();
	}
	
	private void configureButtons(ViewGroup detailView) {
		Button viewButton = (Button) detailView.findViewById(R.id.view_button);
		Button deleteButton = (Button) detailView.findViewById(R.id.delBtn);
		Button approveButton = (Button) detailView.findViewById(R.id.approve_button);
		Button rejectButton = (Button) detailView.findViewById(R.id.reject_button);
		
		// Approve and reject share one rule, so they are always both shown or both hidden.
		approveButton.setVisibility(isActionButtonVisible() ? View.VISIBLE : View.GONE);
		rejectButton.setVisibility(isActionButtonVisible() ? View.VISIBLE : View.GONE);
		viewButton.setVisibility(isViewButtonVisible() ? View.VISIBLE : View.GONE);
		// This alert offers no delete button; the alert_more_options view is shown instead.
		deleteButton.setVisibility(View.GONE);
		activity.findViewById(R.id.alert_more_options).setVisibility(View.VISIBLE);
		
		viewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoTargetModule(new Home.MyScheduleModule());
			}
		});
		
		approveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showConfirmationDialog(R.string.dialog_accept_title, R.string.dialog_accept_confirmation, true);
			}
		});
		rejectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showConfirmationDialog(R.string.dialog_reject_title, R.string.dialog_reject_confimation, false);
			}
		});
	}
	
	/**
	 * Demo mode skips both checks. Otherwise the ACCEPTANCE_OF_SCHEDULE capability must be true,
	 * with a default of false when it is absent, and the FACP lookup for the logged-on person must
	 * allow EA_ACCEPT_POSTED_SCHEDULE.
	 */
	private boolean isActionButtonVisible() {
		if (demo) return true;
		final String ACCEPT_SCHEDULES_VALUE = "ACCEPTANCE_OF_SCHEDULE";
		boolean acceptSchedules = KronosMobilePreferences.getBooleanCapability(activity, ACCEPT_SCHEDULES_VALUE, false);
		final String EA_ACCEPT_POSTED_SCHEDULE = "EA_ACCEPT_POSTED_SCHEDULE";
		String[] facpNames = new String[] { EA_ACCEPT_POSTED_SCHEDULE };
		DataHelper.getInstance().getFACPs(logonInfo.personId, facpNames).isAllowed(EA_ACCEPT_POSTED_SCHEDULE);
		return acceptSchedules && DataHelper.getInstance().getFACPs(logonInfo.personId, facpNames).isAllowed(EA_ACCEPT_POSTED_SCHEDULE);
	}
	
	/**
	 * Only the EA_VIEW_SCHEDULER FACP decides this, with no capability flag involved.
	 */
	private boolean isViewButtonVisible() {
		if (demo) return true;
		final String EA_VIEW_SCHEDULER = "EA_VIEW_SCHEDULER";
		String[] facpNames = new String[] { EA_VIEW_SCHEDULER };
		return DataHelper.getInstance().getFACPs(logonInfo.personId, facpNames).isAllowed(EA_VIEW_SCHEDULER);
	}
	
	protected void gotoTargetModule(final Home.ModuleComponent module) {
		ModuleTracker mTracker = ModuleTracker.getInstance();
		String widgetId = mTracker.getModuleWidgetID("com.pelviza.wfc.mobile.scheduleemployee");
		// If no widget is registered for the schedule module, the click does nothing and the busy
		// state is never set.
		if (widgetId == null) return;
		module.widgetInstanceId = widgetId;			
		((KMActivity)activity).setBusyState(true);
		// The busy state is set before launching, and the base class's REST failure handler is
		// passed in for a launch that fails.
		module.launch((KMActivity)activity, 999, getRESTFailureHandler());
	}

	private void showConfirmationDialog(int titleRid, int messageRid, final boolean isAccept) {
		new AlertDialog.Builder(activity)
			.setTitle(titleRid)
			.setMessage(messageRid)
			.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface di, int id) {
					sendAction(isAccept);
				}
			})
			.setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { }
			})
			.show();
	}

	/**
	 * The notification date is parsed as a client-local date, formatted as MM/dd/yyyy and
	 * URL-encoded, so each "/" becomes "%2F" and the date can sit inside the query string. If
	 * anything fails, such as a date that cannot be parsed, the raw string is returned unencoded.
	 */
	static private String getFormatedEncodeDate(final String dateString)
	{
		try {
			return URLEncoder.encode(Formatting.toClientLocalDate(dateString).toString("MM/dd/yyyy"), "UTF-8");
		}catch (Exception e) {
			return dateString;
		}
	}
	
	private void sendAction(final boolean isAccept) {
		if (demo) {
			watcher.deleteAlertRequest();
		} else {
			// The five {…} placeholders are filled in inside the background task, not here.
			final String serverPath = "/bridge/mobile/scheduleEmployee/rest/{apiversion}/scheduleAcceptance?startDate={startDate}&endDate={endDate}&acceptance={acceptance}&employeeId={employeeId}";
			
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					// replace the apiVersion.
					String apiVersion = KronosMobilePreferences.getApiversion(activity);
					// replaceFirst takes a regex, so the braces are escaped. The other
					// placeholders below use plain String.replace.
					final String versionedPath = serverPath.replaceFirst("\\{apiversion\\}", apiVersion);
		            // The notification properties "bd" and "ed" supply the start and end of the
		            // schedule range.
		            String startDate = getFormatedEncodeDate(notification.getPropertyValue("bd"));
					String endDate = getFormatedEncodeDate(notification.getPropertyValue("ed"));
					// get the end date and the start date from the notification object
					String path = versionedPath.replace("{employeeId}", logonInfo.personId).replace("{startDate}", startDate).replace("{endDate}", endDate).replace("{acceptance}", isAccept + "");	
						
					// The request is a POST with no body, because every value travels in the query
					// string.
					WebServiceRequest wsr = new WebServiceRequest(Method.POST, path, null, null, new DefaultWebSvcResponseHandler() {
						@Override
						public void doHandleSuccessResponseInUI(int requestCode, RESTResponse response, int statusCode, Context context) {
							// The alert is removed only after a successful response, so a failed
							// post leaves it in place.
							watcher.deleteAlertRequest();
						}

						@Override
						public void handleSuccessfulResponseInBackground(
								int requestCode, RESTResponse response,
								int statusCode, Context context) {
							super.handleSuccessfulResponseInBackground(
									requestCode, response, statusCode, context);
						}

						@Override
						public void doHandleFailedResponseInUI(
								int requestCode, RESTResponse response,
								int statusCode, Context context) {
							super.doHandleFailedResponseInUI(requestCode,
									response, statusCode, context);
							// Only a parsable 500 error reaches the watcher as a message. Other
							// failures get only the base handler's behaviour.
							com.pelviza.mobile.android.bean.xml.Error error = response.get500Error(context);
							if(null != error){
								watcher.onEpicFail(error.errorMessage);
							}
						}
					}, 0, activity);
					// The request is sent from the AsyncTask's background thread, and the task
					// result is always null.
					wsr.send();
					return null;
				}
			}.execute();
		}
	}
}
