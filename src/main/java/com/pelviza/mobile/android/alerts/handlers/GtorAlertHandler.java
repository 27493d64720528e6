/*
 * Builds the approve, reject and view buttons for a time-off request alert by gathering the
 * request's details off the UI thread. updateFooter starts GtorDataGatherer, which reads the alert
 * and picks an employee or manager target module and a matching request helper. In manager context
 * it then fetches an optional token, the request periods, the period holding the alert's start
 * date and the requests in that period, looking for the alert's request. Results land in the
 * shared Outcome and the fields below, which configureButtons turns into button visibility and
 * click actions. Approve and reject post a state change through StateChangeTask, and view hands
 * off to the helper.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.ModuleTracker;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.alerts.handlers.helpers.ESSRequestAlertHelper;
import com.pelviza.mobile.android.alerts.handlers.helpers.IRequestAlertHelper;
import com.pelviza.mobile.android.alerts.handlers.helpers.ManageRequestAlertHelper;
import com.pelviza.mobile.android.alerts.handlers.helpers.NativeRequestAlertHelper;
import com.pelviza.mobile.android.alerts.types.AlertType;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.Home;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.bean.TimeOffRequest;
import com.pelviza.mobile.android.bean.TimeOffRequestList;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;
import com.pelviza.mobile.android.bean.xml.Notification;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.DefaultWebSvcResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.ManageRequestPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.restlet.data.Method;
import org.restlet.representation.Representation;

public class GtorAlertHandler extends AlertHandler {
	/**
	 * Written by response callbacks and by finishThePlay, and polled by the gatherer's background
	 * loop, hence volatile; true ends the polling.
	 */
	private volatile boolean dataGatheringDone;
	/**
	 * Filled in during gathering and read by configureButtons once the gatherer's onPostExecute
	 * runs.
	 */
	protected Outcome outcome = new Outcome();
	private String startDateStr;
	private String endDateStr;
	protected String approvalStatus;
	private String requestId;
	protected String requesterId;
	protected AlertType alertType;
	protected String targetModuleName;
	/**
	 * Stays -1 until step 3 finds the period holding the alert start date; it is passed as is to
	 * the helper when viewing.
	 */
	private int torPeriodIndex = -1;
	private TimeOffRequestPeriod torPeriod;
	private TimeOffRequestList torPeriods;
	protected TimeOffRequest theTOR;
	/**
	 * Created at most once by createRequestAlertHelper; it stays null when no target module was
	 * found or the alert had no approval status, and then view and approval stay off.
	 */
	protected IRequestAlertHelper requestAlertHelper;


	/**
	 * Demo mode skips all network gathering and only clears the busy state, so no buttons are
	 * added; otherwise the gatherer runs and reports back through the watcher.
	 */
	public void updateFooter(Notification notificationModel,ViewGroup thisFooter){
		boolean demoMode = KronosMobilePreferences.isInDemoMode(KronosMobile.getInstance());
		if(demoMode){
			((KMActivity)activity).setBusyState(false);
		} else{
			new GtorDataGatherer().execute(thisFooter);
		}			
	}
	
	 /**
	  * Each step's response callback starts the next step, while doInBackground only waits for
	  * dataGatheringDone before onPostExecute builds the buttons on the UI thread.
	  */
	 class GtorDataGatherer extends AsyncTask<ViewGroup,Void,Void> {
		 private ViewGroup footer;

		protected void onPostExecute(Void p)
		 {
			 // Inflates the time-off button set into the activity's empty container; the buttons
			 // themselves are then looked up in the footer handed to updateFooter.
			 View newStuff = activity.getLayoutInflater().inflate(R.layout.alert_buttons_tor,null);
			 LinearLayout footerLayout = (LinearLayout) activity.findViewById(R.id.empty_container);
			 footerLayout.addView(newStuff);
			 configureButtons(footer);
			 watcher.onFooterUpdateComplete();
		 }

		 protected Void doInBackground(ViewGroup... footers) {
			 this.footer = footers[0];
	         // Reset before step 1 sends, so only this run's finishThePlay ends the wait below.
	         dataGatheringDone = false;
	         long start = System.currentTimeMillis();

	         // On a first run the alert fields are still unset, so alertType is null and canView
	         // starts false; finishThePlay recomputes it once data has arrived.
	         determineViewOutcome();

	         step1GetAlertData();
	         // Polls every 200 ms; after 120000 ms (two minutes) finishThePlay is forced, which
	         // sets the flag and lets the loop end with whatever outcome was gathered.
	         while( !dataGatheringDone ){
	        	sleep( 200 );
	        	long now = System.currentTimeMillis();
	        	if( now-start>120000 ){
	        		finishThePlay();
	        	}
	        	
	         }
	         
	         return null;
	     }


		 private void step1GetAlertData() {
			 /*
			  * Step 1: Read TOR info from alert
			  */
			 final WebServiceRequest wsReq = AlertUtils.requestForRead(uuid,new DefaultWebSvcResponseHandler() {
				 // Set in the background callback and read by the UI callback, so a notification
				 // missing properties is finished on the UI side.
				 boolean missingProps = false;
				 public void handleSuccessfulResponseInBackground(int requestID, RESTResponse restResponse, int httpResponseCode, Context context) {
					 Notification model = Notification.create(context,restResponse.getRepresentation());
					 startDateStr = model.getPropertyValue( "StartDate" );
					 endDateStr = model.getPropertyValue( "EndDate" );
					 approvalStatus = model.getPropertyValue( "ApprovalStatus" );
					 requestId = model.getPropertyValue( "RequestId" );
					 requesterId = model.getPropertyValue( "EmployeeList" );
					 // valueOf accepts only exact AlertType constant names.
					 alertType = AlertType.valueOf( model.type );

					 // Must run before executeSecondStep, because it sets outcome.isMgrContext and
					 // creates requestAlertHelper, which every later step depends on.
					 determineTargetModule();
					 
					 // All four properties are needed: the start date locates the period, the
					 // status drives the module choice and the ID matches the request in step 4.
					 if( startDateStr!=null && endDateStr!=null && approvalStatus!=null && requestId!=null ){
						 logI("Got notification details: "+approvalStatus+":"+startDateStr+" - "+endDateStr);
						 executeSecondStep();
					 } else{
						 logW( "Notification did not contain TOR property." );
						 missingProps = true;
					 }
				 }

				 public void handleSuccessfulResponseInUI(int requestID, RESTResponse restResponse, int httpResponseCode, Context context) {
					 if( missingProps ){
						 finishThePlay();
					 }
				 }
				 
				 public void doHandleFailedResponseInUI(int requestID, RESTResponse restResponse, int httpResponseCode, Context context) {
					 logW( "Failed to read notification details." );
					 finishThePlay();
				 }
			 });
			 wsReq.send();
		}

		/**
		 * Employee context stops here with no request lookup, so theTOR stays null; manager
		 * context fetches a token first when the helper asks for one, then continues to step 2.
		 */
		void executeSecondStep() {
			 if( !outcome.isMgrContext ){
				 finishThePlay();
			 }else{
				if( requestAlertHelper != null && requestAlertHelper.isTokenNeeded()){
					getToken();
				}else
					step2GetTorPeriods();
			 }
		 }

		/**
		 * Stores the response text in ManageRequestPreferences as the model token and only then
		 * continues to step 2; a read error or failed response ends gathering.
		 */
		private void getToken() {
			final String uri = "/bridge/services/tokens/rest/{apiversion}/createToken";
			final WebServiceRequest wsReq = new WebServiceRequest( Method.POST, uri, null, null, new DefaultWebSvcResponseHandler() {
				public void handleSuccessfulResponseInBackground(int requestID, RESTResponse restResponse, int httpResponseCode, Context context) {
					try {
						String modelToken = restResponse.getRepresentation().getText();
						ManageRequestPreferences manageRequestPreferences = new ManageRequestPreferences(context);
						manageRequestPreferences.setModelToken(modelToken);
						step2GetTorPeriods();

					} catch (IOException e) {
						AppLog.errorWithCause("KronosMobile", "Unable to read token from response.", e);
						finishThePlay();
					}
				}
				public void doHandleFailedResponseInUI(int requestID, RESTResponse restResponse, int httpResponseCode, Context context ){
					AppLog.error("KronosMobile", "Failure getting response for manager request get token : " + httpResponseCode);
					finishThePlay();
				}
			},0,activity);
			wsReq.send();
		}

		/*
		  * Step 2 - Get list of time off request periods
		  */
		 private void step2GetTorPeriods() {
			 String uri = requestAlertHelper.getTORPeriodsURI();
			 WebServiceRequest wsReq = new WebServiceRequest( Method.GET, uri, null, null, new DefaultWebSvcResponseHandler() {
				 @SuppressWarnings("null")
				 public void handleSuccessfulResponseInBackground(int requestID, RESTResponse restResponse, int httpResponseCode,Context context){
						 // The helper parses the response, so its format depends on which module
						 // was targeted; a null result ends gathering.
						 torPeriods = requestAlertHelper.createTORPeriodsListFromResponse(restResponse, context);
						 if( torPeriods!=null ){
							 step3DetermineTorPeriod( torPeriods );
						 }else
							 finishThePlay();
				 }

				 public void doHandleFailedResponseInUI(int requestID, RESTResponse restResponse, int httpResponseCode, Context context ){
					 finishThePlay();
				 }
			 },0,activity);
			// Some helpers ask for a request that accepts any content type.
			if( requestAlertHelper.shouldSetWebServiceRequestAcceptAll()){
				wsReq.setAcceptAll(true);
			}
			 wsReq.send();
		 }
		 
		 /*
		  * Step 3 - Find TOR period that alert start date falls into
		  */
		 private void step3DetermineTorPeriod( TimeOffRequestList periods ){
			 // Picks the first period whose bounds include the alert start date, both ends
			 // inclusive: a start date equal to a period's first or last day still matches. The
			 // start date is parsed as a UTC date-time and only its date part is compared.
			 torPeriod = null;
			 LocalDateTime startDateLDT = Formatting.toISO8601DateTimeUTC(startDateStr,false);
			 LocalDate startDate = startDateLDT.toLocalDate();
			 for( int i=0; i<periods.torPeriods.size(); i++ ){
				 TimeOffRequestPeriod period = periods.torPeriods.get(i);
				 LocalDate pStart = period.startDate;
				 LocalDate pEnd = period.endDate;
				 boolean fitsStart = startDate.isAfter(pStart)||startDate.isEqual(pStart);
				 boolean fitsEnd = startDate.isBefore(pEnd)||startDate.isEqual(pEnd);
				 if( fitsStart && fitsEnd ){
					 torPeriod = period;
					 torPeriodIndex = i;
					 break;
				 }
				 
			 }
			 // With no matching period, gathering ends without the request lookup and theTOR stays
			 // unset.
			 if( torPeriod==null ){
				 logW("Cannot determine TOR period.");
				finishThePlay();
			 }else
				step4FindTorInPeriod();
		 }
		 
			/*
			 * Step 4: Get TORs in period
			 */
			private void step4FindTorInPeriod(){
				 // The helper builds the period-specific URI, so it must already exist from
				 // determineTargetModule.
				 String uri = requestAlertHelper.getTORsInPeriodURI(torPeriod);
				 WebServiceRequest wsReq = new WebServiceRequest( Method.GET, uri, null, null, new DefaultWebSvcResponseHandler() {
					 // The background callback parses and matches the request; this UI callback
					 // only ends gathering.
					 public void handleSuccessfulResponseInUI(int requestID, RESTResponse restResponse, int httpResponseCode, Context context) {
						 finishThePlay();
					 }

					public void handleSuccessfulResponseInBackground(int requestID, RESTResponse restResponse, int httpResponseCode, Context context) {
						logI("Got list of TORs in period.");
						handleTORResponse( restResponse, context );
					}
					 
					 public void doHandleFailedResponseInUI(int requestID, RESTResponse restResponse, int httpResponseCode, Context context ){
						 logW("Failure getting TORs in request period: "+httpResponseCode );
						 finishThePlay();
					 }
				 },0,activity);
				 if(requestAlertHelper.shouldSetWebServiceRequestAcceptAll()){
					wsReq.setAcceptAll(true);
				 }
				 wsReq.send();
			 }

		private void handleTORResponse(RESTResponse restResponse,Context context) {
			 // Keeps only the first request whose id equals the alert's RequestId. The period's
			 // request list gets the whole response only on a match and is left untouched when
			 // nothing matches.
			 List<TimeOffRequest> tors = requestAlertHelper.getTimeOffRequestList(restResponse,context);
			 theTOR = null;
			 for( TimeOffRequest tor : tors ){
				 logI("tor:"+tor.id+","+tor.fullName+","+tor.state.toString());
				 if( tor.id.equals(requestId) ){
					 theTOR = tor;
					 // determineApprovalOutcome may later clear this when the helper doesn't
					 // support approve and reject.
					 if( tor.canApprove() ){
						 outcome.canApprove = true;
					 }
					 logI( "BINGO!" );
					 torPeriod.timeOffRequests.addAll( tors );
					 break;
				 }
			 }
		}
		
		/**
		 * Single exit for every step, on success or failure: it recomputes both outcomes from what
		 * was gathered, releases the polling loop and calls epicFail when no matching request was
		 * found.
		 */
		private void finishThePlay(){
			determineApprovalOutcome();
			determineViewOutcome();
			dataGatheringDone = true;
			boolean success = theTOR != null;
			if( !success ){
				epicFail();
			}
		}
		
		/**
		 * True means approve and reject are off; a null helper returns false here.
		 */
		private boolean areApproveRejectActionsNotSupported(){
			// Manage-requests and ESS helpers offer no approve/reject from the alert
			return requestAlertHelper != null && (requestAlertHelper instanceof ManageRequestAlertHelper || requestAlertHelper instanceof ESSRequestAlertHelper);
		}

		/**
		 * Approval needs a found request, a helper that supports the actions and the request's own
		 * canApprove. A missing request or an unsupporting helper forces false; if canApprove()
		 * alone is false, the flag keeps its earlier value.
		 */
		private void determineApprovalOutcome(){
			if(theTOR != null && !areApproveRejectActionsNotSupported() ){
				if( theTOR.canApprove() ){
					outcome.canApprove = true;
				}
			}else{
				outcome.canApprove = false;
			}
		}

		/**
		 * Offered requests and alerts with no type are never viewable; otherwise the helper
		 * decides per alert type, and no helper means no view.
		 */
		protected void determineViewOutcome(){
			outcome.canView = false;
			
			if(ViewDisallowedRequestStatus.contains(approvalStatus) || alertType == null ){
				return;
			}
			
			outcome.canView = (requestAlertHelper != null && requestAlertHelper.isViewAllowedForAlertRequestType(alertType));
		}

		/**
		 * Decides whether the alert is the user's own request (employee target) or someone else's
		 * (manager target). Example: a user with both licenses and status Submitted gets
		 * isMyRequest false, since Submitted is a manager status, so the manager module is chosen
		 * if present. For such a dual user, an employee-side status still needs EmployeeList to
		 * equal the user's personId to count as theirs.
		 */
		private void determineTargetModule(){
			 Logon logonInfo = KronosMobilePreferences.getLogonSettings(activity);
			 ModuleTracker tracker = ModuleTracker.getInstance();
			 boolean haveESS = tracker.userHasModule("navigator.extension.ess");
			 boolean haveMRM = tracker.userHasModule("navigator.extension.managerequests");
			 boolean haveEmpModule = tracker.userHasModule("com.pelviza.wfc.mobile.timeoffrequestemployee");
			 boolean haveMgrModule = tracker.userHasModule("com.pelviza.wfc.mobile.timeoffrequestmanager");
			 boolean imaEmp = isEmp(logonInfo);
			 boolean imaMgr = isMgr(logonInfo);
			 boolean isMyRequest = (imaEmp && isThisMyRequestAlert(approvalStatus));
			 if(imaMgr){
				// Means when current user is both manager and employee
				 isMyRequest = requesterId != null && requesterId.equals(KronosMobilePreferences.getLogonSettings(activity).personId) && isMyRequest;
			 }
			 // The employee target wins when both could apply, and the manager target also
			 // requires the request not to be the user's. If neither holds, targetModuleName stays
			 // null and isMgrContext stays false.
			 boolean targetIsEmpModule = imaEmp && isMyRequest && (haveEmpModule||haveESS);
			 boolean targetIsMgrModule = !targetIsEmpModule && imaMgr && !isMyRequest && (haveMgrModule||haveMRM);

			 if( targetIsEmpModule ){
				 outcome.isMgrContext = false;
				 // In both branches the extension module is preferred when the user also has the
				 // native one.
				 targetModuleName = haveESS ? "navigator.extension.ess" : "com.pelviza.wfc.mobile.timeoffrequestemployee";
			 } else if( targetIsMgrModule ){
				 outcome.isMgrContext = true;
				 targetModuleName = haveMRM ? "navigator.extension.managerequests" : "com.pelviza.wfc.mobile.timeoffrequestmanager";
			 }

			 // With no approval status no helper is created, which later keeps view and approval
			 // off.
			 if(approvalStatus != null){
				 createRequestAlertHelper();
			 }
		 }

		/**
		 * Creates a helper once, and only when a target module was chosen: the extension helper
		 * for the manage-requests or ESS module names, otherwise a native helper.
		 */
		protected void createRequestAlertHelper() {
			if( targetModuleName != null && requestAlertHelper == null){
				if(outcome.isMgrContext){
					if(targetModuleName.equals("navigator.extension.managerequests")){
						requestAlertHelper = new ManageRequestAlertHelper((KMActivity)activity);
					}else {
						createNativeRequestAlertHelper();
					}
				}else{
					if(targetModuleName.equals("navigator.extension.ess")){
						requestAlertHelper = new ESSRequestAlertHelper((KMActivity)activity);
					}else {
						createNativeRequestAlertHelper();
					}
				}
			}
		}

		/**
		 * The native helper gets the manager requests module in manager context and the user's own
		 * requests module otherwise.
		 */
		private void createNativeRequestAlertHelper() {
			NativeRequestAlertHelper nativeRequestAlertHelper = new NativeRequestAlertHelper((KMActivity) activity);
			if(outcome.isMgrContext){
				Home.RequestsModule module = new Home.RequestsModule();
				nativeRequestAlertHelper.setMgrRequestModule(module);
			}else{
				Home.MyRequestsModule module = new Home.MyRequestsModule();
				nativeRequestAlertHelper.setMyRequestModule(module);
			}
			requestAlertHelper = nativeRequestAlertHelper;
		}


		/**
		 * A null status counts as a manager status, so it is never taken as the user's own
		 * request.
		 */
		boolean isThisMyRequestAlert(String approvalStatus){
			return !ManagerRequestApprovalStatus.contains(approvalStatus);

		 }
		/**
		 * Both license checks compare against enum constant names held in the logon licenses.
		 */
		private boolean isMgr(Logon logonInfo) {
			return logonInfo.licenses.contains( Logon.License.Workforce_Mobile_Manager.name() );
		 }
		private boolean isEmp(Logon logonInfo) {
			 return logonInfo.licenses.contains( Logon.License.Workforce_Mobile_Employee.name() );
		 }

	}

	/**
	 * Approve and reject always share one visibility; view follows canView.
	 */
	private void configureButtons(ViewGroup footer) {
		Button approvebtn = (Button)footer.findViewById( R.id.approve_button );
		Button rejectbtn = (Button)footer.findViewById( R.id.reject_button );
		Button viewbtn = (Button)footer.findViewById( R.id.view_button );

		int approveVis =  outcome.canApprove ? View.VISIBLE : View.GONE;;
		int viewVis =  outcome.canView ? View.VISIBLE : View.GONE;;

		approvebtn.setVisibility( approveVis );
		rejectbtn.setVisibility( approveVis );
		viewbtn.setVisibility( viewVis );

		// Delete is offered only when approval isn't; more options shows when delete is hidden
		View delBtn = activity.findViewById(R.id.delBtn);
		delBtn.setVisibility(outcome.canApprove ? View.GONE : View.VISIBLE);
		int visibility = delBtn.getVisibility();
		View moreOptions = activity.findViewById(R.id.alert_more_options);
		moreOptions.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);

		approvebtn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				approveTOR();
			}
		});
		rejectbtn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				rejectTOR();
			}
		});
		viewbtn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				gotoTargetModule();
			}
		});
	}



	/**
	 * Passes the period list and index from steps 2 and 3; the index is -1 if no period was ever
	 * matched.
	 */
	private void gotoTargetModule(){
		requestAlertHelper.gotoTargetModule(requestId,torPeriods,torPeriodIndex,getRESTFailureHandler());
	 }
	 
	 private void approveTOR(){
		 doChangeState( true );
	 }
	 
	 private void rejectTOR(){
		 doChangeState( false );
	 }

	/**
	 * Demo mode closes the activity without sending any request.
	 */
	protected void doChangeState( boolean approve ) {
		 boolean demoMode = KronosMobilePreferences.isInDemoMode(activity);
		 if(demoMode){
			 activity.finish();
		 }else{
			 new StateChangeTask(approve).execute((Void)null);
		 }
	 }
	 
	 /**
	  * Reports the time-off error message to the watcher as an epic failure.
	  */
	 private void handleTorFail(){
		 String msg = activity.getString( R.string.alert_tor_error );
		 watcher.onEpicFail( msg );
	 }



	 /**
	  * Sends the approve or reject decision for theTOR; the approve and reject buttons only show
	  * when canApprove is true, which requires a found request.
	  */
	 class StateChangeTask extends AsyncTask<Void,Void,Void>
	 {
		 boolean approve;
		 public StateChangeTask( boolean approve ){
			 this.approve = approve;
		 }
		 
		protected void onPreExecute() {
			watcher.preAction();
		}
		 
		protected Void doInBackground(Void... params) {
			 
			 // Flags are set on the found request itself before it is written out, and exactly one
			 // of them is true.
			 theTOR.hasBeenApproved = approve;
			 theTOR.hasBeenRejected = !approve;

			 // The state-change XML writer takes a list, so the single request is wrapped; 8192 is
			 // only the initial buffer size.
			 List<TimeOffRequest> torList = new ArrayList<TimeOffRequest>();
			 torList.add( theTOR );
			 ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
			 TimeOffRequest.writeXMLForStateChange(activity,baos,true,torList);
			 Representation rep = XmlBean.outputRepresentation( baos );
			 try	 {
				 String xmlBody = rep.getText();
				 // Posts to the native manager module's instance whichever helper was used;
				 // without that module the task returns without sending or reporting anything.
				 String instID = ModuleTracker.getInstance().getModuleWidgetID("com.pelviza.wfc.mobile.timeoffrequestmanager");
				 if( instID==null ){
				 	return null;
				 }
				 String uri = "/bridge/mobile/timeOffManager/rest/{apiversion}/changeStates?instanceId="+instID;
				 WebServiceRequest wsReq = new WebServiceRequest(Method.POST, uri, null, xmlBody, new DefaultWebSvcResponseHandler() {
					 public void handleSuccessfulResponseInBackground(int requestID, RESTResponse restResponse, int httpResponseCode, Context context) {
						 // Success removes the alert itself through the watcher.
						 watcher.deleteAlertRequest();
					 }

					 public void doHandleFailedResponseInUI(int requestID, RESTResponse restResponse, int httpResponseCode, Context context) {
						 handleTorFail();
					 }
				 },0,activity);
				 wsReq.send();
			 } catch (IOException e)	 {
				 AppLog.errorWithCause( "KronosMobile", "Error processing TOR.", e );
				 handleTorFail();
			 }
			 
			 return null;
		 }
	 }

	/**
	 * Statuses whose alerts never get a view button; matching ignores case, and null never
	 * matches.
	 */
	enum ViewDisallowedRequestStatus{
		OFFERED("Offered");

		private final String requestStatus;

		private ViewDisallowedRequestStatus(String status){
			this.requestStatus = status;
		}

		public static boolean contains(String status){
			if(status != null){
				for(ViewDisallowedRequestStatus viewDisallowedRequestStatus : values()){
					if(viewDisallowedRequestStatus.requestStatus.equalsIgnoreCase(status)){
						return true;
					}
				}
			}
			return false;
		}
	}
	/**
	 * Statuses that mark an alert as one a manager acts on; unlike the enum above, contains
	 * returns true for null.
	 */
	private enum ManagerRequestApprovalStatus{
		SUBMITTED("Submitted"), CANCELSUBMITTED("Cancel Submitted"), RETRACTED("Retracted"), PENDING("Pending");

		private final String approvalStatus;

		private ManagerRequestApprovalStatus(String key){
			this.approvalStatus =key;
		}

		public static boolean contains(String status){
			if(status != null){
				for(ManagerRequestApprovalStatus managerRequestApprovalStatus : values()){
					if(managerRequestApprovalStatus.approvalStatus.equalsIgnoreCase(status)){
						return true;
					}
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * All three flags start false, so a run that gathers nothing shows no approve, reject or view
	 * button and shows delete instead.
	 */
	class Outcome {
		 boolean canApprove;
		 boolean canView;
		 boolean isMgrContext;
		 
		 public Outcome(){
			 canApprove = false;
			 canView = false;
			 isMgrContext = false;
		 }
	 }
}
