/*
 * Loads the request behind a notification, decides which of approve, reject, accept and view
 * apply, and submits the user's choice. populateView starts TorLoadTask, which on a background
 * thread chains notification details, an optional token, the period list, the matching period and
 * its request list, polling until finishLoading marks the load done. onPostExecute then builds the
 * buttons from the TorState flags. The helper chosen during loading supplies the URLs, bodies and
 * parsers, and TorSubmitTask reuses it with torRecord and requestType when approve or reject is
 * tapped.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.notification.NotificationType;

import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.RestResponseListener;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.alerts.handlers.helpers.ManagerRequestsAlertHandler;
import com.pelviza.mobile.android.alerts.handlers.helpers.TimeOffRequestAlertHandler;
import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateSpanSet;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.ModuleList.TimeOffManagerModule;
import com.pelviza.mobile.android.bean.ModuleList.TimeOffRequestEmployeeModule;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.common.token.TokenRequest;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandlerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.ModelTokenStore;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.data.Method;

public class TorAlertHandler extends BaseAlertHandler {
	
	
	/**
	 * Gives containsValue one way to read the string of each status enum.
	 */
	interface ValueProvider {
		public String getValue();
	}
	
    /**
     * Statuses that make isEligibleType apply its extra cover-request checks.
     */
    private enum RequestStatus implements ValueProvider {
        SUBMITTED("Submitted"),
        CANCELSUBMITTED("Cancel Submitted"),
        RETRACTED("Retracted"),
        PENDING("Pending");
        
        private final String value;
        
        private RequestStatus(String value) {
            this.value = value;
        }

        public static boolean isValid(String value) {
            // Unlike the other isValid methods, null counts as valid here, so a missing
            // ApprovalStatus also goes through isEligibleType's stricter check.
            return value != null ? containsValue(RequestStatus.class, value) : true;
        }

        @Override
        public String getValue() {
            return value;
        }
        
    }

    enum OfferedStatus implements ValueProvider {
        OFFERED(RequestState.OFFERED.toString());
        
        private final String value;

        private OfferedStatus(String value) {
            this.value = value;
        }

        public static boolean isValid(String value) {
            return containsValue(OfferedStatus.class, value);
        }

        @Override
        public String getValue() {
            return value;
        }
    }
    
    enum OfferedOrSubmittedStatus implements ValueProvider {
        OFFERED(RequestState.OFFERED.toString()),
        SUBMITTED(RequestState.SUBMITTED.toString());
        
        private final String value;

        private OfferedOrSubmittedStatus(String value) {
            this.value = value;
        }

        public static boolean isValid(String value) {
            return containsValue(OfferedOrSubmittedStatus.class, value);
        }

        @Override
        public String getValue() {
            return value;
        }
    }
    
    /**
     * Matched against requestType's string form; only these two types can make a listed status
     * eligible.
     */
    enum CoverRequestType implements ValueProvider {
        REQUEST_TO_COVER(NotificationType.REQUEST_TO_COVER.toString()),
        SHIFT_SWAP(NotificationType.SHIFT_SWAP.toString());
        
        private final String value;

        private CoverRequestType(String value) {
            this.value = value;
        }

        public static boolean isValid(String value) {
            return containsValue(CoverRequestType.class, value);
        }

        @Override
        public String getValue() {
            return value;
        }
    }
    
    /**
     * Compares case-insensitively with each constant's value, so "cancel submitted" matches
     * CANCELSUBMITTED; a null value matches nothing.
     */
    public static <T extends Enum<T> & ValueProvider> boolean containsValue(Class<T> clazz, String value) {
        if(value != null) {
            for (T entry : clazz.getEnumConstants()) {
                if (entry.getValue().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }
    
	/**
	 * Flags set during loading and read by setupButtons. actionable and acceptable are cleared
	 * only by resolveState when no request was found, while viewable is recomputed by each
	 * updateAvailability.
	 */
	protected TorState state = new TorState();
	
	class TorState {
		boolean actionable = false;
		boolean viewable = false;
		boolean managerView = false;
		boolean acceptable = false;
	}

	protected String extensionName;
	
	protected String employeeList;
	
	protected String requestId;
    
	protected String approvalStatus;
    
	protected NotificationType requestType;
	
	private String startDate;
	
    private String endDate;
	
	private DateSpanSet periodList;
	
	private DateSpan torPeriod;
	
	/**
	 * Position of torPeriod within periodList, handed to openNavigatorItem; stays -1 until
	 * findTorPeriod runs.
	 */
	private int periodIndex = -1;
	
	/**
	 * Chosen by initHelper from the extension picked in determineFlags; when no extension applies
	 * it stays null and loading ends without fetching the request.
	 */
	protected com.pelviza.mobile.android.alerts.handlers.helpers.AlertHandler helper;
	
    /**
     * The request whose requestId matches the notification's, or null when none matched or the
     * request list was never fetched.
     */
    protected TimeOffRequest2 torRecord;
	
	/**
	 * Written by finishLoading from request callbacks and read by the polling loop in
	 * doInBackground, hence volatile.
	 */
	private volatile boolean detailsLoaded;
	
	
	private void approve() {
		submit(true);
	}

	/**
	 * Covers both cases that show approve and reject: another employee's approvable request, or an
	 * offer the user can accept.
	 */
	private boolean isActionable() {
		return state.actionable || state.acceptable;
	}
	
	private void setupButtons(ViewGroup body) {

		Button approve = (Button)body.findViewById(R.id.approve_button);
		Button reject  = (Button)body.findViewById(R.id.reject_button);
		Button view    = (Button)body.findViewById(R.id.view_button);
		
		Resources res = activity.getResources();
		// The approve button doubles as accept: its label here, and the body and URL in
		// TorSubmitTask, follow state.acceptable.
		approve.setText(state.acceptable ? res.getString(R.string.alert_detail_accept_btn) : 
			res.getString(R.string.tor_summary_activity_button_approve));
		
		int actionVis = isActionable() ? View.VISIBLE : View.GONE;
		int viewVis   = state.viewable ? View.VISIBLE : View.GONE;

		approve.setVisibility(actionVis);
		reject.setVisibility(actionVis);
		view.setVisibility(viewVis);
		
		// Delete is offered only when no approve or accept action is available.
		View deleteButton = this.activity.findViewById(R.id.delBtn);
		deleteButton.setVisibility(isActionable() ? View.GONE : View.VISIBLE);
		
        // the more options layout is shown only while the delete button is hidden
		View moreOptions = this.activity.findViewById(R.id.alert_more_options);
        moreOptions.setVisibility(deleteButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		
		approve.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				approve();
			}
		});

		reject.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				reject();
			}
		});
		
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openView();
			}
		});
	}

	private void openView() {
    	// The view button is visible only when updateAvailability found a non-null helper, so
    	// helper is set when this runs; periodIndex tells the helper which entry of periodList
    	// holds the request.
    	helper.openNavigatorItem(requestId, periodList, periodIndex, createRestCallback() );
    }
	
    private void showErrorMessage(String message) {
    	
		// Null means no server text was captured, so the helper's generic error string is shown.
		if (message == null) {
			message = activity.getString(helper.getErrorMessageId());
		}
		listener.showError(message);
    }
    
	private void reject() {
		submit(false);
	}
			
    protected void submit(boolean approve) {
 
        // Demo mode reports completion at once and sends no request.
        if (AppPreferences.isDemoMode(this.activity)) {
            listener.onActionCompleted();
            return;
        }
        
        TorSubmitTask task = new TorSubmitTask(approve);
        task.execute((Void)null);
    }
    
	@Override
	public void populateView(Notification2 notification, ViewGroup body) {
		TorLoadTask task = new TorLoadTask();
		// Returns at once; buttons are added later in TorLoadTask.onPostExecute.
		task.execute(body);
	}
	
    /**
     * Reached only from the approve and reject buttons, which appear after loading set a flag from
     * a found torRecord, so helper and torRecord are both available here.
     */
    class TorSubmitTask extends AsyncTask<Void, Void, Void> {

        boolean approve;
        
        public TorSubmitTask(boolean approve) {
            super();
            this.approve = approve;
        }

        @Override
        protected void onPreExecute() {
            listener.showProgress();
        }
        
        @Override
        protected Void doInBackground(Void... params) {

            // build request body and URL based on action type 
            MediaContent content = state.acceptable ? helper.buildRequestBody(approve, torRecord) : helper.buildDetailBody(approve, torRecord);
            
            String contentBody = content != null ? content.getName() : null;
            MediaType mediaType = content != null ? content.getMediaType() : null;
            
            // Offer acceptance posts to the type-based action URL, while approve or reject posts
            // to the request's detail URL; a null body or URL shows the generic error and sends
            // nothing.
            String url = state.acceptable ? helper.getActionUrl(requestType) : helper.getDetailUrl(requestId);
            if (contentBody == null || url == null) {
                activity.runOnUiThread(new Runnable(){
                	@Override
                	public void run() {
                		showErrorMessage(null);
                	}
                });
                return null;
            }

            ResponseHandlerAdapter callback = new ResponseHandlerAdapter(){
            	
            	String errorMessage = null;
		           
            	@Override
	            public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {
            		listener.onActionCompleted();
            	}
            	
               	@Override
               	public void handleErrorResponse(int requestCode, RESTResponse response, int statusCode, Context context) {
            		showErrorMessage(errorMessage);
            	}
               	            
                /**
                 * Keeps the server's error message before the default handling runs.
                 */
                @Override
                public void onErrorInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {
                	
                	// Only 5xx statuses yield a server message; other errors leave errorMessage
                	// null, so handleErrorResponse shows the generic text.
                	if (response.status.isServerError()) {
                		errorMessage = helper.getErrorMessage(response, context);
                	}
                	super.onErrorInBackground(requestCode, response, statusCode, context);
                }
            };
            
            Method actionMethod = helper.getHttpMethod();
            RestRequest3 request = new RestRequest3(actionMethod, url, null, contentBody, callback, 0, activity, mediaType);
            // Alternate mode follows the helper, as in the loading requests.
            if (helper.shouldAcceptAll()) {
            	request.setAlternateMode(true);
            }
            request.execute();
            
            return null;
        }   
    }
	
    /**
     * Loads what the buttons depend on. doInBackground starts an asynchronous request chain and
     * then blocks, polling detailsLoaded, until a step of the chain or the two-minute timeout
     * calls finishLoading; onPostExecute then inflates and configures the buttons on the UI
     * thread.
     */
    class TorLoadTask extends AsyncTask<ViewGroup,Void,Void> {

		private ViewGroup container;

		/**
		 * Builds the module-based time-off helper: the manager module when managerView is set,
		 * otherwise the employee module.
		 */
		private void createHelper() {
			
			TimeOffRequestAlertHandler timeOffRequestHandler = new TimeOffRequestAlertHandler((KMActivity)activity);
            if (state.managerView) {
                timeOffRequestHandler.setPrimaryRequest(new TimeOffManagerModule());
            } else {
                timeOffRequestHandler.setSecondaryRequest(new TimeOffRequestEmployeeModule());
            }
            helper = timeOffRequestHandler;
		}

    	/**
    	 * Applies the same flag rules as findMatchingTor, so the flags hold however loading ended.
    	 * With no record, approve, reject and accept are all withdrawn; an acceptable offer takes
    	 * precedence and never also sets actionable here.
    	 */
    	private void resolveState() {
    		if (torRecord == null) {
    			state.actionable = false;
    			state.acceptable = false;
    		} else if (torRecord.isOfferAcceptable()) {
    			state.acceptable = true;
    		} else if (torRecord.isApprovable() && !isSameEmployee(AppPreferences.getLogonSettings(activity))) {
                state.actionable = true;
            }
    	}
    	
    	/**
    	 * Decides whether the user sees the request as its employee or as a manager. Example: a
    	 * user holding both licenses who views another person's request fails isSameEmployee, so
    	 * employeeEligible and employeeAction are false, and managerAction becomes true if either
    	 * manager component is present, giving managerView. If neither action applies,
    	 * extensionName stays unset and no helper is built.
    	 */
    	private void determineFlags() {
    	
            LogonResponse resp = AppPreferences.getLogonSettings(activity);
            MapStore store = MapStore.getInstance();
            
            
            boolean essExtensionActivated = store.hasComponent("navigator.extension.ess");
            boolean managerExtensionActivated = store.hasComponent("navigator.extension.managerequests");
            boolean employeeModuleActivated = store.hasComponent("com.pelviza.wfc.mobile.timeoffrequestemployee");
            boolean managerModuleActivate   = store.hasComponent("com.pelviza.wfc.mobile.timeoffrequestmanager");

            boolean isEmployee = isEmployee( resp);
            boolean isManager  = isManager(resp);
            boolean employeeEligible = isEmployee && isEligibleType(approvalStatus);
            if (isManager) {
                // a manager acts as employee only on own requests
                employeeEligible = isSameEmployee(resp) && employeeEligible;
            }
            
            boolean employeeAction = isEmployee && employeeEligible && (employeeModuleActivated || essExtensionActivated);
            boolean managerAction = !employeeAction && isManager && !employeeEligible && (managerModuleActivate || managerExtensionActivated);
            selectExtension(employeeAction, managerAction, essExtensionActivated, managerExtensionActivated);
        }

        private void selectExtension(boolean employeeAction, boolean managerAction, boolean essExtensionActivated,
                                     boolean managerExtensionActivated) {
            if (employeeAction) {
                state.managerView = false;
	            extensionName = essExtensionActivated ? "navigator.extension.ess" : "com.pelviza.wfc.mobile.timeoffrequestemployee";  
            } else if (managerAction) {
                state.managerView = true;
	            extensionName = managerExtensionActivated ? "navigator.extension.managerequests" : "com.pelviza.wfc.mobile.timeoffrequestmanager";
            }
            
            // Without an ApprovalStatus no helper is created, which sends fetchNotificationDetails
            // down the missing-property path.
            if (approvalStatus != null) {
                initHelper();
            }
        }

    	/**
    	 * End point of the loading chain: settles the flags, releases the wait in doInBackground,
    	 * and asks for a redraw when no matching request was found.
    	 */
    	private void finishLoading() {
    		
    		resolveState();

    		updateAvailability();
    		detailsLoaded = true;
    		if (torRecord == null) {
    			// no matching request: refresh the display
    			notifyListenerOnUiThread();
    		}
    	}
    	
    	/**
    	 * Gets a model token, stores it, and only then fetches the period list. onRestResponse is
    	 * handled as the failure path and ends loading; onRestError and onSessionExpired do
    	 * nothing, leaving doInBackground to end by its timeout.
    	 */
    	private void fetchToken() {
            
			RestResponseListener responseHandler = new RestResponseListener() {
				
				@Override
				public void showMessage(String message, Context context) {
			        ModelTokenStore tokenStore = new ModelTokenStore(context);
			        tokenStore.setModelToken(message);
			        fetchTorDetails();
				}
				
				@Override
				public void onRestResponse(int code, RESTResponse response, int requestCode, Context context) {
					AppLog.error("UKGMobile",
							"Failure getting response for manager request get token : " + requestCode);
					finishLoading();
				}
				
				@Override
				public void onRestError(int code, RESTResponse response, int requestCode, Context context) {
				}
				
				@Override
				public void onSessionExpired(Context context) {				
				}				
			};   
			
			TokenRequest tokenRequest = new TokenRequest(responseHandler, activity);
			tokenRequest.requestToken();
    	}
    	
    	/**
    	 * Scans the period's requests for the notification's requestId and stops at the first
    	 * match, then adds the whole list to torPeriod.requests for the view action. With no
    	 * match, torRecord stays null and torPeriod is left unchanged.
    	 */
    	private void findMatchingTor(RESTResponse response, Context context) {
    	   
        	List<TimeOffRequest2> torList = helper.parseRequestList(response, context);

            torRecord = null;
            
            LogonResponse resp = AppPreferences.getLogonSettings(activity);
            for( TimeOffRequest2 tor: torList) {
            	
            	logError("tor:"+ tor.requestId);
            	if(tor.requestId.equals(requestId)) {
            		
            		torRecord = tor;
            		if (torRecord.isOfferAcceptable()) {
            			state.acceptable = true;
            		} else if (torRecord.isApprovable() && !isSameEmployee(resp)) {
                        state.actionable = true;
                    }
            		logError("BINGO!");
            		torPeriod.requests.addAll( torList);
            		break;
            	}
            }
    	}

        private boolean isEmployee(LogonResponse resp) {
            
            boolean isEmployee = resp.licenses.contains(LogonResponse.Role.Workforce_Mobile_Employee.name());
            return isEmployee;
        }

        private boolean isManager(LogonResponse resp) {
            boolean isManager = resp.licenses.contains(LogonResponse.Role.Workforce_Mobile_Manager.name());
            return isManager;
        }
		
    	/**
    	 * Reads the alert properties that every later step uses; requestType comes from
    	 * NotificationType.valueOf, so the notification type must be an exact constant name. When
    	 * no helper exists or it reports missing parameters, loading is finished from
    	 * handleSuccessResponse instead of continuing.
    	 */
    	void fetchNotificationDetails() {
    		
            AlertUtils.getRequest( alertId, new ResponseHandlerAdapter() {
            	
            	boolean missingTorProperty = false;
            	
            	@Override
				public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context context){
            		
            		Notification2 notification = Notification2.parse(context,  response.getRepresentation() );
            		
            		startDate = notification.getPropertyValue("StartDate");
                    endDate = notification.getPropertyValue("EndDate");
            		approvalStatus = notification.getPropertyValue("ApprovalStatus");
            		requestId = notification.getPropertyValue("RequestId");
            		employeeList = notification.getPropertyValue("EmployeeList");	
            		requestType = NotificationType.valueOf(notification.type);

            		determineFlags();
            		
            		if (helper == null || helper.isMissingParams(startDate, endDate, approvalStatus, requestId)) {
                		logInfo("Notification did not contain TOR property.");
                		missingTorProperty = true;
            		} else {
                		logError("Got notification details: "+ approvalStatus +":"+ startDate +" - "+ endDate );
                		continueAfterDetails();
            		}
            	}
            	
            	@Override
            	public void handleSuccessResponse(int requestCode, RESTResponse response, int statusCode, Context context) {

            		if (missingTorProperty) {
            			finishLoading();
            		}
            	}
            	
            	@Override
            	public void handleErrorResponse(int requestCode, RESTResponse response, int statusCode, Context context) {
            		
            		logInfo("Failed to read notification details.");
            		finishLoading();
            	}
            }).execute();
    	}

        void continueAfterDetails() {
            // Only manager views, offered or submitted statuses, and cover or swap types go on to
            // fetch the request. Anything else, such as an employee's GLOBALTIMEOFF alert in
            // another status, ends loading with no record, so no approve or accept button appears.
            boolean cacheableRequest = !(state.managerView || 
                                         OfferedOrSubmittedStatus.isValid(approvalStatus) || 
                                         CoverRequestType.isValid(requestType.toString()));
            
            if (cacheableRequest) {
                finishLoading();
                return;
            } else if (helper != null && helper.isTokenNeeded()) {
                fetchToken();
            } else {
                fetchTorDetails();
            }
        }
        
        private void fetchTorDetails() {
            
            // The helper's request container path is used as the URL for the period list.
            String getUrl = helper.getRequestContainerUrl();
            RestRequest3 req = new RestRequest3(Method.GET, getUrl, null, null, new ResponseHandlerAdapter() {
            	            	
            	@Override
            	public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {
            		
            		// A null period list ends loading here; otherwise the chain continues in
            		// findTorPeriod.
            		periodList = helper.parseResponse(response, context);
            		
            		if (periodList != null) {
	            		findTorPeriod(getOuter().periodList);
            		} else {
            			finishLoading();
            		}
            	}
            	    	
            	@Override
            	public void handleErrorResponse(int requestCode, RESTResponse response, int statusCode, Context context){              		
            		finishLoading();
            	}
            },0, activity);		         
       
            if (helper.shouldAcceptAll()) {
            	req.setAlternateMode(true);
            }
            
            req.execute();
        }

    	
        private void findTorPeriod( DateSpanSet periodList) {
        	
            torPeriod = null;
            // The helper picks the period that holds startDate; when there is none, loading ends
            // without a record.
            torPeriod = helper.getFirstItem(periodList, startDate);
            
            if (torPeriod == null) {
        		logInfo("Cannot determine TOR period.");
        		finishLoading();
            } else {
            	periodIndex = periodList.dateSpans.indexOf(torPeriod);
            	fetchTorList();
            }
        }
        
        private void fetchTorList() {
            
    		// Fetches the requests in torPeriod from the helper's URL for that period.
    		String torListUrl = helper.getRequestUrl(torPeriod);
    		RestRequest3 torReq = new RestRequest3(Method.GET, torListUrl, null, null, new ResponseHandlerAdapter(){
    			
    			@Override
    			public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {
    				logError("Got list of TORs in period.");
    				findMatchingTor(response, context);
                }
			 
    			@Override
    			public void handleErrorResponse(int requestCode, RESTResponse response, int statusCode, Context context){            		
    				logInfo("Failure getting TORs in request period: "+ statusCode);
    				finishLoading();
    			}
                
    			// The request list is parsed in onSuccessInBackground, so finishing here comes after
    			// findMatchingTor.
    			@Override
				public void handleSuccessResponse(int requestCode, RESTResponse response, int statusCode, Context context) {
    				finishLoading();
				}
    		},0, activity);		         
  
    		if (helper.shouldAcceptAll()) {
    			torReq.setAlternateMode(true);
    		}
    		
    		torReq.execute();
        }

    	@Override
		protected Void doInBackground(ViewGroup... params) {    	
    		
    		// Blocks this worker thread until the request chain calls finishLoading, checking
    		// every 200 ms.
    		container = params[0];
    		detailsLoaded = false;
    		long start = System.currentTimeMillis();

    		// Runs before any details are known, so with requestType still null it only clears
    		// viewable.
    		updateAvailability();
    		fetchNotificationDetails();
    		
    		while (!detailsLoaded) {
    			sleepMillis(200);
    			// 1000 * 60 * 2 is 120000 ms, two minutes; past that finishLoading is forced,
    			// which sets detailsLoaded and ends the loop even if the chain is still running.
    			if( (System.currentTimeMillis() - start) > 1000 * 60 * 2) {
    				finishLoading();
    			}
    		} 		
    		
			return null;
		}
    	
        boolean isSameEmployee(LogonResponse resp) {
            // True when the notification's EmployeeList value equals the logged-on person's id
            // exactly; this is how a user's own requests are recognised.
            return employeeList.equals(resp.personId);
        }
    	    	

    	/**
    	 * A status outside RequestStatus's four values stays eligible. A listed status, or null,
    	 * is eligible only for REQUEST_TO_COVER or SHIFT_SWAP in an offered or submitted state;
    	 * for example "Pending" on a GLOBALTIMEOFF alert fails the type check and is not eligible.
    	 */
    	boolean isEligibleType(String approvalStatus) {
    		
    		boolean eligible = true;
    		if (RequestStatus.isValid(approvalStatus)) {
    		    eligible = requestType != null
                    && CoverRequestType.isValid(requestType.toString())
                    && OfferedOrSubmittedStatus.isValid(approvalStatus);
    		}
    		return eligible;
    	}

    	protected void initHelper() {
    		// Does nothing once helper is set. A manager view uses ManagerRequestsAlertHandler for
    		// the managerequests extension and the module helper otherwise; an employee view uses
    		// DefaultAlertHandler for the ess extension and the module helper otherwise.
    		if (extensionName != null && helper == null) {
	            
    			if (state.managerView) {
    				if (extensionName.equals("navigator.extension.managerequests")) {
    					helper = new ManagerRequestsAlertHandler( (KMActivity)activity); 
    				} else {
    					createHelper();
    				}
    			} else {
	    			if (extensionName.equals("navigator.extension.ess")) {
	    				helper = new com.pelviza.mobile.android.alerts.handlers.helpers.DefaultAlertHandler((KMActivity)activity);
	    			} else {
	    				createHelper();
	    			}
    			}
    		}
    	}

    	protected void updateAvailability() {
     			
    		state.viewable = false;
    		// && binds before ||, so viewable stays false for an offered request in manager view
    		// or whenever requestType is unknown; otherwise the helper decides per request type.
    		if (state.managerView && OfferedStatus.isValid(approvalStatus) || requestType == null) {
    			return;
    		}
    		state.viewable = helper != null && helper.isActionAllowed(requestType);

    	}
    	
		@Override
		protected void onPostExecute(Void aVoid) {     	
			
	        View view = activity.getLayoutInflater().inflate(R.layout.alert_buttons_tor, null);
	        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.empty_container);
	        layout.addView(view);
			setupButtons( container);			
			listener.onAlertReady();
		}

		/**
		 * Lets the anonymous callbacks inside TorLoadTask name the enclosing handler's fields
		 * explicitly.
		 */
		final TorAlertHandler getOuter(){
			
			return TorAlertHandler.this;
		}
		
    }
}
