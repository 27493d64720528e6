/*
 * Holds the shared key strings, request and result codes, feature and capability names, and REST
 * path templates that the app's activities and network code exchange. Path templates are joined at
 * compile time from ROOT_URI and per-service base paths. Callers fill their brace placeholders,
 * such as {apiversion}, {token} and {_queryParams_}, before sending, using either the literal
 * NAME_ forms or the escaped REGEX_ forms. Every field is implicitly public, static and final. All
 * except the process-time stamp are compile-time constants, copied into each class that reads
 * them, so an edit takes effect there only after those classes are recompiled.
 */
package com.pelviza.mobile.android;

public interface Constants {
	
	//IMPORTANT: List commonly constants at beginning of class.
	
	//used to validate the logon is a kronos logon by searching for 403 into the HTTP response message body
	public static final String KRONOS_403 = "<!-- kronos403";
	/**
	 * The pair brackets an HTML comment in a response body: the start text opens the comment and
	 * the end text closes it just before the head tag. Both are matched as exact text, so a change
	 * in spacing or case on either side breaks the match.
	 */
	public static final String KRONOS_403_END = "--><head>";	
	
	
	/**
	 * Request code for the badge launch, used so the result callback can tell this result apart
	 * from others. It must stay distinct from MANAGE_TC_REQ_FILTER_SELECT (200).
	 */
	public static final int     KEY_CLIENT_REQ_BADGE_PRELOGON_CODE    = 10;// the request code used when launching
																			// badge login
	public static final String  KEY_LAUNCH_BADGE                      = "badge.launch.key"; // the badge launch key
	
	/**
	 * Keys for extra information in the intents to identify requests/responses
	 */
	public static final String  RESPONSE_FETCHER_ID                   = "response_fetcher_id";
	/**
	 * Extra keys are matched by exact string between the side that puts a value and the side that
	 * reads it. Renaming the value of either key orphans anything still stored under the old text.
	 */
	public static final String  KEY_CLIENT_REQ_BADGE_PRELOGON         = "client.request.badge.prelogon.key";
		
	public static final String BUILD_SDK__INT = "BUILD_SDK_INT";
	/**
	 * The stored key is the string value, not the constant name; for BUILD_SDK__INT the value has
	 * a single underscore.
	 */
	public static final String ACTIVITY_USER = "ACTIVITY_USER";
	public static final String ACTIVITY_EMPLOYEE = "ACTIVITY_EMPLOYEE";
	//Service uris are built from ROOT_URI; {apiversion} is replaced with the api version at request time
	public static final String ROOT_URI           		= "/bridge";
	/**
	 * Resolves to "/bridge/rest/logon". The two variants below already start a query with "?", so
	 * any further parameters added to them must begin with "&".
	 */
	public static final String LOGON_URI          		= ROOT_URI+"/rest/logon";
	public static final String LOGON_URI_WITH_MODE 		= LOGON_URI+"?ShowMode=true";
	public static final String LOGON_URI_KEEP_ALIVE 	= LOGON_URI+"?keepAliveRequest=true";
	/**
	 * Not built from ROOT_URI, so changing the root prefix leaves this path as "/logoff".
	 */
	public static final String LOGOFF_URI 				= "/logoff";
	/**
	 * Nothing can be sent until {apiversion} is substituted. For example, replacing
	 * REGEX_APIVERSION with "v1" turns HOME_URI into "/bridge/modules/rest/v1/modules", and
	 * CONTEXT_URI into the same path plus "/context".
	 */
	public static final String HOME_URI   				= ROOT_URI+"/modules/rest/{apiversion}/modules";
	public static final String HOME_SVC_URI   			= ROOT_URI+"/modules/rest/{apiversion}";
	public static final String CONTEXT_URI 				= HOME_URI+"/context";
	/**
	 * Ends with "=", so the module id is appended directly after it. Nothing here encodes that id.
	 */
	public static final String CONTEXT_URI_TARGET_MODULE = CONTEXT_URI+"?TargetModuleID=";
	public static final String PAYCODES_URI 			= ROOT_URI+"/paycodes/rest/{apiversion}/paycodes";
	/**
	 * The employee and manager variants differ only in the last parameter, isManager=false versus
	 * true. QPARAMS_IS_MGR holds that parameter name on its own.
	 */
	public static final String PAYCODES_URI_WTK_EMP 	= ROOT_URI+"/paycodes/rest/{apiversion}/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=false";
	public static final String PAYCODES_URI_WTK_MGR     = ROOT_URI+"/paycodes/rest/{apiversion}/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=true";
	public static final String PAYCODE_SVC_URI			= ROOT_URI+"/paycodes/rest/{apiversion}";
	public static final String OFFLINE_TOKEN			= "offlineToken";
	
	public static final String TOKENS_SVC_URI			= ROOT_URI+"/services/tokens/rest/{apiversion}";
	
	//Tokens Service Api Constants
	public static final String CREATE_TOKEN_URI           = ROOT_URI+"/services/tokens/rest/{apiversion}/createToken";
	/**
	 * These two spell out the tokens base path instead of concatenating TOKENS_SVC_URI, so a
	 * change to that base has to be repeated here.
	 */
	public static final String CREATE_TOKEN_EXTENDED_URI  = ROOT_URI+"/services/tokens/rest/{apiversion}/token";
	/**
	 * {token} is a path segment, filled through NAME_TOKENN or REGEX_TOKEN. A token containing "/"
	 * or "?" would change the path's shape, because nothing here escapes it.
	 */
	public static final String RELEASE_TOKEN_URI          = ROOT_URI+"/services/tokens/rest/{apiversion}/releaseToken/{token}";
																																		
	// Activity keys
	public static final String ACTIVITY_NAME		    = "activityName";
	public static final String ACTIVITY_MRU			    = "activityMRU";
	public static final String ACTIVITY_SEARCHED_NAME   = "ACTIVITY_SEARCHED_NAME";
	public static final String ACTIVITY_DURATION_EVENT  = "DURATIONEVENT";
	public static final String ACTIVITY_IS_EDITABLE     = "activityIsEditable";
	
	//Activity start stop
	public static final String ACTIVITY_START_STOP = "START_STOP";
	/**
	 * The form types are strings, so they must be compared with equals against the value stored
	 * under FormType, not parsed or compared with ==.
	 */
	public static final String ACTIVITY_START_FORM_TYPE = "0";
	public static final String ACTIVITY_STOP_FORM_TYPE = "1";
	public static final String ACTIVITY_FORM_TYPE = "FormType";

	//Locations
	public static final String LOCATION_ID_KEY = "{location-id}";
	/**
	 * LOCATION_ID_KEY is the literal placeholder at the end of UPDATE_LOCATION_MAPPINGS_URI. The
	 * id below is a string, so it must be compared with equals.
	 */
	public static final String ALL_HOME_LOCATIONS_ID = "-5001";
	
	/**
	 * Feature-access names are sent as one comma-separated "names" query parameter on this base
	 * path.
	 */
	public static final String FACP_SVC_URI  						= ROOT_URI+"/facp/rest/{apiversion}/facps";
	public static final String FEATURE_NAME_GEO_TAGGING 			= "com.pelviza.gt";
	
	/**
	 * The "+" pieces are joined at compile time with no separator added. Each piece therefore has
	 * to end with a comma before the next begins. The value of FAP_SCHEDULE_ACCEPTANCE appears in
	 * this list.
	 */
	public static final String FACP_BATCH1_URI = FACP_SVC_URI +"?names=SA_CANCEL_MEAL_DEDUCTS,SA_TCE_COMMENTS,SA_TCE_COMMENTS_NOTE,SA_TCE_ADD_OR_REMOVE_NOTE,SA_TCE_DELETE_NOTE_ADDED_BY_OTHER,SA_DISPLAY_DAY_BEFORE_AND_AFTER,SA_DURATION_AMOUNT,SA_PAYCODE_EDITS," +
			"SA_VIEW_PAYCODE_AMOUNTS,SA_START_TIME_ON_PAYCODE_EDITS_IN_TIMECARD,SA_PUNCH_EDITS,SA_VIEW_TRANSFERS,SA_ACCOUNT_TRANSFERS,SA_WORKRULE_TRANSFERS,SA_JOB_TRANSFERS,SA_TCE_COMMENTS,SA_TCE_COMMENTS_NOTE,SA_TCE_ADD_OR_REMOVE_NOTE,SA_TCE_DELETE_NOTE_ADDED_BY_OTHER," +
			"MANAGER_LOCATION_VIEW_DATA,EA_ACCEPT_POSTED_SCHEDULE,EA_CANCEL_MEAL_DEDUCTS";

	/**
	 * Same joining rule as batch one. The values of FAP_EA_VIEW_SCHEDULER,
	 * FAP_MOBILE_PUNCH_WITH_NO_LOCAL_AUTH and FAP_MP_LOCAL_AUTH_WO_FINGERPRINT appear in this
	 * list.
	 */
	public static final String FACP_BATCH2_URI = FACP_SVC_URI +"?names=ACTIVITY_VIEW,EA_VIEW_PAYCODE_AMOUNTS,EA_PUNCH_EDITS,EA_VIEW_TRANSFERS,EA_ACCOUNT_TRANSFERS,EA_WORKRULE_TRANSFERS,EA_JOB_TRANSFERS,EA_TCE_COMMENTS,EA_TCE_ADD_OR_REMOVE_NOTE,EMPLOYEE_LOCATION_VIEW_DATA,EA_PAYCODE_EDITS,EA_ADD_SIGNOFF,EA_SIGNOFF," +
			"MS_ADD_SIGNOFF,MS_REMOVE_SIGNOFF,MS_SIGNOFF,SA_ADD_SIGNOFF,SA_SIGNOFF,SA_REMOVE_APPROVAL,EA_REMOVE_APPROVAL,SA_SIGNED_OFF_TIME_EDITS,EA_SIGNED_OFF_TIME_EDITS,EA_GEOFENCING,EMPLOYEE_LOCATION_VIEW_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_VIEW_SCHEDULER,EA_LOCATION_PUNCH_RSTR,EA_PUNCHBYPHONE," +
			"MOBILE_PUNCH_WITH_NO_LOCAL_AUTH,MP_LOCAL_AUTH_WO_FINGERPRINT";
	
	public static final String GENIE_SVC_URI      					 = ROOT_URI+"/genie/rest/{apiversion}";
	/**
	 * Resolves to "/bridge/genie/rest/{apiversion}/genie/approval?{_queryParams_}". Both
	 * placeholders must be replaced before the request is sent.
	 */
	public static final String GET_TCAPPROVALS_URI     		         = GENIE_SVC_URI+"/genie/approval?{_queryParams_}";
	
	public static final String KNOWN_PLACES_SVC_URI      				= ROOT_URI+"/knownplaces/rest/{apiversion}";
	public static final String GET_KNOWN_PLACES_URI     				= KNOWN_PLACES_SVC_URI+"/knownplaces";
	
	public static final String LOCATION_MAPPINGS_SVC_URI 				= ROOT_URI+"/locationmappings/rest/{apiversion}";
	public static final String GET_LOCATION_MAPPINGS_URI 				= LOCATION_MAPPINGS_SVC_URI+"/locationmappings";
	/**
	 * There is no REGEX_ form for "{location-id}". Passing it unescaped to String.replaceAll
	 * throws PatternSyntaxException, so use String.replace or escape the braces.
	 */
	public static final String UPDATE_LOCATION_MAPPINGS_URI 			= LOCATION_MAPPINGS_SVC_URI+"/locationmappings/"+LOCATION_ID_KEY;
	
	public static final String SAVED_LOCATIONS_SVC_URI = ROOT_URI+"/locations/rest/{apiversion}";
	public static final String GET_SAVED_LOCATIONS_URI = SAVED_LOCATIONS_SVC_URI+"/locations?{_queryParams_}";
	
	
	/**
	 * Each value must match its name in a feature-access list exactly, including case.
	 */
	public static final String FAP_EA_VIEW_SCHEDULER 	  			   = "EA_VIEW_SCHEDULER";
	public static final String FAP_SCHEDULE_ACCEPTANCE 				   = "EA_ACCEPT_POSTED_SCHEDULE";
	public static final String FAP_MOBILE_PUNCH_WITH_NO_LOCAL_AUTH 	   = "MOBILE_PUNCH_WITH_NO_LOCAL_AUTH";
	public static final String FAP_MP_LOCAL_AUTH_WO_FINGERPRINT        = "MP_LOCAL_AUTH_WO_FINGERPRINT";
	
	// Accruals service
	public static final String ACCRUALS_SVC_URI          = ROOT_URI + "/accruals/rest/{apiversion}";
	/**
	 * Repeats the accruals base text rather than using ACCRUALS_SVC_URI. For example, a query text
	 * "asOfDate=D&employeeId=E", built from the two names below, replaces {_queryParams_} to give
	 * ".../accruals?asOfDate=D&employeeId=E".
	 */
	public static final String ACCRUALS_URI              = ROOT_URI + "/accruals/rest/{apiversion}/accruals?{_queryParams_}";
    public static final String QPARM_ACCRUALS_ASOFDATE   = "asOfDate";
    public static final String QPARM_ACCRUALS_EMPLOYEEID = "employeeId";
	public static final String QPARAMS_IS_MGR = "isManager";
	
	//Hyperfinds
	public static final String HYPERFINDS_SVC_URI     = ROOT_URI+"/hyperfinds/rest/{apiversion}";
	public static final String HYPERFINDS_URI = HYPERFINDS_SVC_URI + "/hyperfinds";
	
	//Prefs service
	public static final String PREFS_SVC_URI            = ROOT_URI  + "/preferences/rest/{apiversion}";
	/**
	 * {widgetID}, {name} and {namespace} have no NAME_ or REGEX_ forms. WIDGET_PREF_URI is
	 * WIDGET_PREFS_URI plus one "/{name}" segment.
	 */
	public static final String WIDGET_PREFS_URI         = PREFS_SVC_URI  + "/preferences/widget/{widgetID}";
	public static final String WIDGET_PREF_URI  		= PREFS_SVC_URI+ "/preferences/widget/{widgetID}/{name}";
	public static final String USER_PREFS_URI           = PREFS_SVC_URI  + "/preferences/user/{namespace}";
	
	//Exception service
	public static final String EXCEPTIONS_SVC_URI     = ROOT_URI + "/exceptions/rest/{apiversion}";
	/**
	 * {_queryParams_} follows "?", so the text put in its place must not start with "?" or "&".
	 */
	public static final String GET_EXCEPTIONS_URI     = EXCEPTIONS_SVC_URI +  "/exceptions?{_queryParams_}";
	
	//TimeFrames service
	public static final String TIMEFRAMES_SVC_URI	= ROOT_URI + "/timeframes/rest/{apiversion}";
	public static final String TIMEFRAMES_URI		= TIMEFRAMES_SVC_URI + "/timeframes";
	
	//Transfers service
	public static final String TRANSFER_SVC_URI           = ROOT_URI + "/transfer/rest/{apiversion}";
	public static final String EMPLOYEE_TRANSFERS_URI     = TRANSFER_SVC_URI + "/employeeTransfers";
	/**
	 * Same path as GET_TIMECARD_PUNCH_TRANSFER_URI below, which only adds a query placeholder.
	 */
	public static final String GET_TRANSFER_URI           = TRANSFER_SVC_URI + "/latestUsedTransfers";
	
	//Alerts service
	public static final String ALERT_REG_SVC_URI     	= ROOT_URI  + "/AlertRegistration/rest/{apiversion}";  
	public static final String SERVICE_TOKEN_URI     	= ALERT_REG_SVC_URI + "/ServiceToken";
	
	//Timecard service
	public static final String TIMECARD_SVC_URI           = ROOT_URI + "/timecard/rest/{apiversion}";
	public static final String TIMECARDS_URI		      = TIMECARD_SVC_URI + "/timecard?{_queryParams_}";
	/**
	 * After {token} is replaced, MOBILE_TIMECARD_SVC_INCLUDE_ACTIVITY can be appended as is, since
	 * it starts with "?". That gives ".../timecard/T?returnTimecard=false&includeActivity=true".
	 */
	public static final String MOBILE_TIMECARD_SVC_URI    = ROOT_URI + "/timecard/mobile/rest/{apiversion}/timecard/{token}";
	public static final String MOBILE_TIMECARD_SVC_INCLUDE_ACTIVITY = "?returnTimecard=false&includeActivity=true";	
	/**
	 * The placeholder directly follows "myTimecard=true" with no separator, so the text put in its
	 * place must start with "&" or be empty.
	 */
	public static final String MY_TIMECARD_URI            = TIMECARD_SVC_URI + "/timecard?myTimecard=true{_queryParams_}";
	
	//Comments Service
	public static final String COMMENTS_SVC_URI    = ROOT_URI + "/comments/rest/{apiversion}";
	public static final String COMMENTS_URI    = COMMENTS_SVC_URI+"/comments?{_queryParams_}";
	/**
	 * ALL_COMMENTS_URI has no query. PUNCH_COMMENTS_URI and PAYCODE_COMMENTS_URI fix the category
	 * parameter that QPARM_COMMENT_TYPE names.
	 */
	public static final String ALL_COMMENTS_URI     = COMMENTS_SVC_URI+ "/comments";
	
	//Notifications Service
	public static final String NOTIFICATIONS_SVC_URI 	= ROOT_URI + "/mobile/alertnotification/rest/{apiversion}";
	public static final String NOTIFICATIONS_URI		= NOTIFICATIONS_SVC_URI  + "/alertnotifications";
	/**
	 * {uuid} selects one notification under the list path.
	 */
	public static final String NOTIFICATION_URI			= NOTIFICATIONS_SVC_URI  + "/alertnotifications/{uuid}";
	//Labor Level Service
	public static final String LABORLEVEL_SVC_URI       = ROOT_URI + "/labor/rest/{apiversion}" ;
	/**
	 * Two placeholders: {role} in the path and {entries_required} as the includeEntries value.
	 * {definition-id} in the entries path is a third.
	 */
	public static final String LABORLEVEL_URI           = LABORLEVEL_SVC_URI + "/{role}/definitions?includeEntries={entries_required}";
	public static final String LABORLEVEL_ENTRY_URI     = LABORLEVEL_SVC_URI + "/{role}/definitions/{definition-id}/entries";
	
	//Workrules
	public static final String WORKRULES_SVC_URI        = ROOT_URI + "/workrules/rest/{apiversion}";
	/**
	 * {role} has no NAME_ or REGEX_ form.
	 */
	public static final String WORKRULES_URI            = WORKRULES_SVC_URI + "/{role}/workrules";
	
	//Punches
	public static final String PUNCH_COMMENTS_URI    = COMMENTS_SVC_URI+"/comments?category=PUNCHES";
	public static final String PAYCODE_COMMENTS_URI    = COMMENTS_SVC_URI+"/comments?category=PAYCODES";
	public static final String QPARM_COMMENT_TYPE     = "category";
	public static final String QPARM_TOKEN			   = "token";
	public static final String QPARM_GENIE      = "genie";
	public static final String QPARM_ENDDATE      = "endDate";
	public static final String QPARM_STARTDATE      = "startDate";
	/**
	 * These differ from QPARM_ENDDATE and QPARM_STARTDATE only in the case of the first letter, so
	 * the two pairs are not interchangeable.
	 */
	public static final String QPARM_END_DATE      = "EndDate";
	public static final String QPARM_START_DATE      = "StartDate";
	public static final String QPARM_DATE      = "Date";
	/**
	 * Unlike the other QPARM_ entries, this holds a complete name=value pair and is appended as
	 * is.
	 */
	public static final String QPARM_STATUS      = "status=2,3,4,5,6,8,9,10,11,12";
	public static final String QPARM_EMPTYPE      = "employeeType";
	public static final String QPARM_PAYCODES_EXCLUDE = "excludeType";
	
	public static final String PUNCH_SVC_URI              = ROOT_URI + "/punch/rest/{apiversion}";
	/**
	 * PUNCH_URI and BULKPUNCH_URI repeat the punch base text instead of using PUNCH_SVC_URI.
	 */
	public static final String PUNCH_URI                  = ROOT_URI + "/punch/rest/{apiversion}/punch?{_queryParams_}";
	public static final String BULKPUNCH_URI              = ROOT_URI + "/punch/rest/{apiversion}/bulkpunch";
	/**
	 * A fixed comma-separated names list on the feature-access path, sent separately from the two
	 * batches.
	 */
	public static final String PUNCH_FACP_SVC_URI         = FACP_SVC_URI +"?names=EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_GEOFENCING,ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE,EA_NFC,EA_LOCATION_PUNCH_RSTR";
	public static final String GET_TIMECARD_PUNCH_TRANSFER_URI            = TRANSFER_SVC_URI + "/latestUsedTransfers?{_queryParams_}";
	public static final String GEOLOCATION_SVC_URI        = ROOT_URI + "/geolocation/rest/{apiversion}/bordercrossing";

	
	//Schedule Service
	public static final String SCHEDULE_SVC_URI           = ROOT_URI + "/mobile/scheduleEmployee/rest/{apiversion}";
	/**
	 * Resolves under "/bridge/mobile/scheduleEmployee/rest/{apiversion}".
	 */
	public static final String GET_SCHEDULE_URI           = SCHEDULE_SVC_URI + "/scheduleinitialize?{_queryParams_}";
    public static final String QPARM_PERSON_ID		           = "personId";
    public static final String QPARM_TIMEFRAME_ID	           = "timeFrameId";
    public static final String QPARM_TIMECARD_RETURN_ALL       = "returnAllEmployees";
    public static final String QPARM_ALL_APPROVED_TIMECARDS    = "allApprovedTimeCards";
    /**
     * Same text as QPARM_TOKEN, so both yield the parameter name "token".
     */
    public static final String QPARM_GET_LOCATION_TOKEN        = "token";
    public static final String QPARM_ALERT_INSTANCE_ID         = "alertInstanceId";
    public static final String QPARM_INSTANCE_ID         = "instanceId";
    public static final String QPARM_HYPERFIND_ID        = "hyperfindId";
    public static final String QPARM_WIDGET_INSTANCE_ID  = "widgetInstanceId";
	
	//Schedule Acceptance Service
	public static final String QPARM_ACCEPTANCE              = "{acceptance}";
	/**
	 * Unlike most QPARM_ entries, these four are brace placeholders substituted inside
	 * SCHEDULE_ACCEPTANCE, not parameter names.
	 */
	public static final String QPARM_ACCEPTANCE_EMPLOYEE_ID  = "{employeeId}";
	public static final String QPARM_ACCEPTANCE_START_DATE   = "{startDate}";
	public static final String QPARM_ACCEPTANCE_END_DATE     = "{endDate}";
	public static final String PROPERTY_ACCEPTANCE_START_DATE         	= "bd";
	public static final String PROPERTY_ACCEPTANCE_END_DATE         = "ed";
	public static final String SCHEDULE_ACCEPTANCE 		= SCHEDULE_SVC_URI + "/scheduleAcceptance?startDate="+QPARM_ACCEPTANCE_START_DATE+"&endDate="+QPARM_ACCEPTANCE_END_DATE+"&acceptance="+QPARM_ACCEPTANCE+"&employeeId="+QPARM_ACCEPTANCE_EMPLOYEE_ID;
		
	
	
	//Log tags
	public static final String LOGTAG    				   				= "KronosMobile";
	/**
	 * Android's Log.isLoggable rejects tags longer than 23 characters on older releases, so any
	 * replacement tag must stay within that length.
	 */
	public static final String LOGTAG_DEBUG    				   			= "KronosMobileDebug";
	
	/**
	 * Literal placeholder used in GET_EMP_TORS_INIT_URI.
	 */
	public static final String INSTANCE_ID_NAME         = "{instance_id}";
	//map selector service uri -------------------------------
	public static final String MAP_SEL_SVC_URI = ROOT_URI + "/mobile/mapselector/rest/{apiversion}";
	public static final String MAP_NODES_ROOT_URI = MAP_SEL_SVC_URI + "/nodes/{mapType}/{date}?{_queryParams_}";
	/**
	 * MAP_NODES_URI extends the root-nodes path with "/{nodeId}/children". Both carry {mapType},
	 * {date} and a query placeholder.
	 */
	public static final String MAP_NODES_URI = MAP_SEL_SVC_URI + "/nodes/{mapType}/{date}/{nodeId}/children?{_queryParams_}";

	//common regular regular expressions / text to be replaced in the REST calls
	public static final String NAME_APIVERSION = "{apiversion}";
	public static final String NAME_MATRIX_PARAMS = "{_matrixParams_}";
	public static final String NAME_QUERY_PARAMS = "{_queryParams_}";
	public static final String NAME_URI_PATH = "{_path_}";
	public static final String NAME_TOKENN = "{token}";
	/**
	 * REGEX_ forms escape the braces because String.replaceAll treats "{" as a repetition. The
	 * replacement text there also gives "$" and "\" special meaning, so values holding them need
	 * Matcher.quoteReplacement.
	 */
	public static final String REGEX_APIVERSION = "\\{apiversion\\}";
	public static final String REGEX_MATRIX_PARAMS = "\\{_matrixParams_\\}";
	public static final String REGEG_QUERY_PARAMS = "\\{_queryParams_\\}";
	public static final String REGEX_URI_PATH = "\\{_path_\\}";
	public static final String REGEX_TOKEN = "\\{token\\}";

	//mobile view service
	public static final String MOBILEVIEW_SVC_URI = ROOT_URI+"/mobile/mobileview/rest/{apiversion}";
	public static final String GET_MOBILEVIEW_URI = MOBILEVIEW_SVC_URI + "/mobileview?{_queryParams_}";
	public static final String MOBILEVIEW_EXIT_URI = MOBILEVIEW_SVC_URI + "/mobileview/exitCurrent";
	public static final String MOBILEVIEW_BULK_EXECUTE_URI=MOBILEVIEW_SVC_URI+"/mobileview/bulkexecute";
	public static final String MOBILEVIEW_DETAIL_URI = MOBILEVIEW_SVC_URI + "/mobileview/execute?{_queryParams_}";

	//time off requests
	public static final String TOR_SVC_URI = ROOT_URI + "/mobile/timeOffManager/rest/{apiversion}";
	public static final String TOR_REQUESTS_URI = TOR_SVC_URI + "/requests?{_queryParams_}";
	/**
	 * Carries both {_path_} and {_query_params_}-style substitution: the path placeholder is
	 * filled through NAME_URI_PATH or REGEX_URI_PATH, and the query one as usual.
	 */
	public static final String TOR_PERIODS_URI = TOR_SVC_URI + "/requestperiodsinitialize/{_path_}?{_queryParams_}";
	public static final String TOR_CHANGE_URI = TOR_SVC_URI + "/changeStates";

	//MR
	public static final String MR_SVC_URI = ROOT_URI + "/mobile/mr/rest/{apiversion}";
	/**
	 * Ends with "/", so whatever is appended becomes the next path segment.
	 */
	public static final String MR_TOKEN_REQUEST_URI = MR_SVC_URI + "/request_container/tokens/";
	/**
	 * As with MY_TIMECARD_URI, the placeholder directly follows "type=ALL", so its text must start
	 * with "&" or be empty.
	 */
	public static final String MR_TOR_REQUEST_URI = MR_SVC_URI
			+ "/tokens/{token}/requests?isRequestDate=false&type=ALL{_queryParams_}";
	public static final String MR_REQUEST_URI = MR_SVC_URI + "/tokens/{token}/requests";
	//Employee Timeoff Requests
	public static final String TOR_EMP_SVC_URI = ROOT_URI + "/mobile/timeOffEmployee/rest/{apiversion}";
	/**
	 * Needs both {instance_id} and the query placeholder filled.
	 */
	public static final String GET_EMP_TORS_INIT_URI = TOR_EMP_SVC_URI + "/initialize/{instance_id}?{_queryParams_}";
	public static final String GET_EMP_TOR_SUBTYPES_URI = TOR_EMP_SVC_URI + "/requestssubtypes?{_queryParams_}";
	public static final String GET_EMP_GTOR_SUBTYPES_URI = TOR_EMP_SVC_URI + "/requestssubtypeswithgtor";
	public static final String GET_EMP_TORS_URI = TOR_EMP_SVC_URI + "/requestsinitialize?{_queryParams_}";
	public static final String ADD_EMP_TORS_URI = TOR_EMP_SVC_URI + "/request";
	public static final String CHANGE_EMP_TORS_URI = TOR_EMP_SVC_URI + "/changeStates";
	//Employee Schedules
	public static final String SCHEDULE_INIT_URI = "/bridge/schedulemanager/mobile/rest/{apiversion}/schedules/{token}/init";
	//Schedule Manager
	public static final String SCHEDULEMGR_SVC_URI = ROOT_URI + "/schedulemanager/mobile/rest/{apiversion}";
	//Staffing
	public static final String STAFFING_SVC_URI = ROOT_URI + "/staffing/mobile/rest/{apiversion}";
	/**
	 * Both staffing paths take {token} as the last segment.
	 */
	public static final String STAFFING_CONTEXT_URI = STAFFING_SVC_URI + "/staffing/StaffingContext/{token}";
	public static final String STAFFING_LIST_URI = STAFFING_SVC_URI + "/staffing/LocationStaffingList/{token}";
	//Employee Shift
		public static final String ESS_SVC_URI = ROOT_URI + "/html/ess/rest/{apiversion}";
		/**
		 * {token} sits in the path before a fixed query.
		 */
		public static final String ESS_TOKEN_REQUEST_URI = ESS_SVC_URI + "/request_container/{token}?excludeRequestTypes=false";
		public static final String ESS_REQUEST_URI = ESS_SVC_URI + "/tokens/{token}/requests?applyFilter=true&timeOffRequestElements=\"\"&openShiftRequestElements=\"\"&shiftToCoverRequestElements=id,state,nextValidStates,creationDateUTC,subType&swapShiftRequestElements=id,state,nextValidStates,creationDateUTC,subType&availabilityRequestElements=\"\"";
		public static final String ESS_REQUEST_TO_COVER_STATE_CHANGE_URI = ROOT_URI + "/html/ess/shifttocover/rest/{apiversion}/tokens/{token}/shifttocover";
		/**
		 * These state-change paths are not under ESS_SVC_URI and take {token} in the path.
		 */
		public static final String ESS_SHIFT_SWAP_STATE_CHANGE_URI = ROOT_URI + "/html/ess/swapshift/rest/{apiversion}/tokens/{token}/swapshift";
		//Activity Search MRU list
		public static final String MRU_ACTIVITY_LIST_URI = ROOT_URI + "/mobile/activitysearch/rest/{apiversion}/mru";

	//questions type parameter
	public static final String QUESTIONS_TYPE_PARAMETER = "type";
	public static final String IS_MGR_ROLE = "IsMgrRole";
	
	//version
	public static final String VERSION = "version";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String CANCEL = "CANCEL";
	//Policy Questions Service
		public static final String QUESTION_PROFILE_SVC_URI 			     	= ROOT_URI + "/services/questionprofile";
		/**
		 * The question-profile paths contain no {apiversion}, so api-version substitution leaves
		 * them unchanged.
		 */
		public static final String GET_LIST_OF_POLICY_QUESTIONS_URI     		= QUESTION_PROFILE_SVC_URI +  "/question?{_queryParams_}";
		public static final String SAVE_POLICY_QUESTIONS_ANSWER_URI     			= QUESTION_PROFILE_SVC_URI +  "/answer?{_queryParams_}";

	  /**
	   * Parameter name, case-sensitive as written.
	   */
	  public static final String QPARM_TOR_TYPE 			     = "RequestState";
	  
	 /**
	  * EMM Configuration.
	  */
	  public static final int	  DEFAULT_MAX_MRU_LIST_COUNT 					= 5;
	  /**
	   * Keys looked up in a managed-configuration bundle, matched exactly.
	   */
	  public static final String  EMM_SERVER_URL_BUNDLE_KEY 		= "KronosServerURL";
	  public static final String  EMM_MASKED_SERVER_URL_BUNDLE_KEY = "ServerURLMask";
	  /**
	   * The percent-wrapped keys equal the plain keys wrapped in SYMBOL_PERCENT, for example "%" +
	   * "KronosServerURL" + "%".
	   */
	  public static final String  EMM_MAAS360_SERVER_URL_BUNDLE_KEY = "%KronosServerURL%";
	  public static final String  EMM_MAAS360_MASKED_SERVER_URL_BUNDLE_KEY = "%ServerURLMask%";
	  public static final String  EMM_DEVICE_TYPE_BUNDLE_KEY                  = "DeviceType";
	  public static final String  EMM_MAAS360_DEVICE_TYPE_BUNDLE_KEY          = "%DeviceType%";
	  public static final String  DEMO_MODE_SERVER_NAME 			= "http://localhost/wfc";
	  public static final String AUTH_TYPE_KRONOS = "Kronos";
	  
	  //EMM Configuration Key Names
	  public static final String  EMM_SERVER_URL_CONFIGURATION                = "Server_URL_Configuration";
	  public static final String  EMM_MASKED_SERVER_URL_CONFIGURATION         = "Masked_URL_Configuration";
	  
	  public static final String EMPTYPE_PROJECT = "project";
	  public static final String MANAGER_TIMECARD_CAPABLE = "TimecardService";
	  public static final String EMPLOYEE_TIMECARD_CAPABLE = "TimecardService.Employee";
	  public static final String MANAGE_TIMECARDS_CAPABLE = "manage.timecard.capable";
	  public static final String TIMECARD_IS_EDITABLE = "timecardIsEditable";
	  public static final String TIMECARD_ACTIVITY_EVENT = "activityEvent";
	  public static final String TIMECARD_SERVICE_TOKEN = "TIMECARD_TOKEN";
	  public static final String TIMECARD_ROLE_EXTRA = "timecardRole";
	  /**
	   * A string, not an int, so it must be compared with equals.
	   */
	  public static final String MINUS_ONE = "-1";
	  
	  public static final String MANAGE_TC_KEY_FILTER_SELECTED = "MANAGE_TC_KEY_FILTER_SELECTED";
	  public static final String MANAGE_TC_KEY_IS_PARTIAL = "MANAGE_TC_KEY_IS_PARTIAL";
	  public static final String MGR_TIMECARD_ITEMS_PROCESSED = "MGR_TIMECARD_ITEMS_PROCESSEDS";
	  public static final String MGR_TIMECARD_ITEMS_TOTAL = "MGR_TIMECARD_ITEMS_TOTAL";
	  /**
	   * The two result codes 201 and 202 differ from Activity.RESULT_OK (-1), RESULT_CANCELED (0)
	   * and RESULT_FIRST_USER (1), so a result handler can tell them apart from platform results.
	   */
	  public static final int MANAGE_TC_REQ_FILTER_SELECT = 200;
	  public static final int MANAGE_TC_FILTER_RES_CODE_CANCEL = 201;
	  public static final int MANAGE_TC_FILTER_RES_CODE_SELECTED = 202;
	  
	  public static final String SEARCH = "Search";
	  public static final String SYMBOL_PERCENT = "%";
	  public static final String AMP = "&";
	  public static final String EQ = "=";
	  
	  /**
	   * Capability names are compared as exact strings, so each value must be kept exactly as
	   * written, spelling included.
	   */
	  public static final String CAPABILITY_NFC_WITH_LABOR_LEVEL                = "NfcService";
	  public static final String CAPABILITY_NAME_LOCATION_MAPPING				  = "LocationMapping";
	  public static final String CAPABILITY_PUNCH_BY_PHONE							= "PunchByPhone";
	  public static final String CAPABILITY_FACP_SERVICE                          = "FACPService";
	  public static final String CAPABILITY_EXTENDED_TOKEN						  = "ExtendedToken";
	  public static final String CAPABILITY_LOCAL_AUTHENTICATION				  = "LocalAuthentication";
	  public static final String CAPABILITY_PUNCH_WITH_LOCATION				 	= "TimecardPuchesHaveGeoLocation";
	  public static final String CAPABILITY_SHORTNAME_WITHOUT_EXPANDED_XFER	     = "ShortNameWithoutExpandedTransfers";
	  public static final String CAPABILITY_SCHEDULE_ACCEPTANCE = "ACCEPTANCE_OF_SCHEDULE";
	  public static final String CAPABILITY_TIMECARD_PARTIAL_APPROVAL    		= "TimecardService.Partial.Approval";
	  public static final String CAPABILITY_TIMECARD_PARTIAL_APPROVAL_BY_MANAGER = "TimecardService.Partial.Approval.Manager";
	  public static final String CAPABILITY_CONTEXT_SUPPORT_TARGET_MODULE = "ContextSupportsTargetModule";
	  public static final String CAPABILITY_GEO_TAGGING = "Geotagging";
	  public static final String CAPABILITY_GEO_FENCING = "GeoFencing";
	  public static final String CAPABILITY_TIMECARD_EXTENDED_ACTIONS = "TimecardService.Extended.Actions";
	  public static final String NFC_EMPTY_TRANSFER = "NFC_EMPTY_TRANSFER";
	  //Version control keys
	  public static final String WHATS_NEW_VERSION = "WHATS_NEW_VERSION";	  

	 /**
	  * Intent related Constants..
	  */
	  
	    public static final String INTENT_KEY_OFFLINE = "server.is.offline";
	    
	    /**
	     * Intent extra keys, matched exactly between sender and receiver.
	     */
	    public static final String INTENT_KEY_HTTP_CODE = "http.status.code";
	    
	    /**
	     * Not a compile-time constant, so it is set when the interface is initialized, which
	     * happens on the first read of this field. Reading the other constants does not trigger
	     * it, since they are inlined.
	     */
	    public static final long TIME_WHEN_PROCESS_STARTED = System.currentTimeMillis();
	   
	   /**
	    * Dummies for demo mode.
	    */
	    public static final String DEMO_ZIP_FILE_NAME = "demo.zip";
	    /**
	     * The year, month and day ints and the date string are separate literals, so changing one
	     * does not update the others.
	     */
	    public static final int DEMO_MODE_YEAR = 2016;
	    public static final int DEMO_MODE_MONTH = 6;
	    public static final int DEMO_MODE_DAY = 27;
	    public static final String DEMO_MODE_DATE = "2016-07-26";
	    /**
	     * Compile-time constants, inlined like the others, so a change reaches readers only after
	     * they are recompiled.
	     */
	    public static final double DEMO_LATITUDE_VALUE = 0.0;
		public static final double DEMO_LONGITUDE_VALUE = 0.0;
}
