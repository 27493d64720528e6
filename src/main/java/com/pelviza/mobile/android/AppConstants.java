/*
 * Holds the app's shared constants: preference and bundle keys, REST endpoint templates under
 * /bridge, placeholder tokens with their regex-escaped forms, and HTTP status codes. Interface
 * fields are implicitly public static final, so any implementing class can read them unqualified.
 * Templates carry placeholders such as {apiversion}, {token} and {_queryParams_}, which must be
 * replaced by real values to form a request path, using either the literal placeholder or its
 * escaped pattern. Most URLs are concatenations of compile-time constants. Editing a base URL
 * therefore changes every template built from it, once dependent classes are recompiled.
 */
package com.pelviza.mobile.android;

public interface AppConstants {
    String BUILD_SDK_INT_KEY = "BUILD_SDK_INT";
    String EXTENDED_ACTIONS_SERVICE_KEY = "TimecardService.Extended.Actions";
    String EMPLOYEE_TIMECARD_SERVICE_KEY = "TimecardService.Employee";
    String PARTIAL_APPROVAL_SERVICE_KEY = "TimecardService.Partial.Approval";
    String PARTIAL_APPROVAL_MANAGER_SERVICE_KEY = "TimecardService.Partial.Approval.Manager";
    String LOCAL_AUTHENTICATION_KEY = "LocalAuthentication";
    String NFC_SERVICE_KEY = "NfcService";
    String TIMECARD_SERVICE_KEY = "TimecardService";
    String FACP_SERVICE_KEY = "FACPService";
    String RESPONSE_FETCHER_ID_KEY = "response_fetcher_id";
    //API constants begin
    String API_VERSION_PLACEHOLDER = "{apiversion}";
    String TIME_FRAME_ID_KEY = "timeFrameId";
    String EMPLOYEE_ID_KEY = "employeeId";
    String EMPLOYEE_TYPE_KEY = "employeeType";
    /**
     * Matches the {employeeId} segment in SCHEDULE_ACCEPTANCE_URL. Substitution works on exact
     * text, so both spellings must stay identical.
     */
    String EMPLOYEE_ID_PLACEHOLDER = "{employeeId}";
    String START_DATE_PLACEHOLDER = "{startDate}";
    String END_DATE_PLACEHOLDER = "{endDate}";
    String INSTANCE_ID_KEY = "instanceId";
    /**
     * This placeholder spells the name with an underscore, unlike INSTANCE_ID_KEY. It matches the
     * segment in TIME_OFF_EMPLOYEE_INITIALIZE_URL.
     */
    String INSTANCE_ID_PLACEHOLDER = "{instance_id}";
    String TIMECARD_KEY = "timecard";
    String TIME_PERIOD_KEY = "TimePeriod";
    String PERSON_ID_KEY = "personId";
    /**
     * COMMENTS_QUERY_URL, COMMENTS_URL and both category comment URLs are all built from this
     * base, so a change here reaches every one of them.
     */
    String COMMENTS_BASE_URL = "/bridge/comments/rest/{apiversion}";
    /**
     * Expands to /bridge/comments/rest/{apiversion}/comments?{_queryParams_}. The '?' is already
     * present, so the substituted text should start with the first parameter name rather than
     * another '?'.
     */
    String COMMENTS_QUERY_URL = COMMENTS_BASE_URL + "/comments?{_queryParams_}";
    String TIMECARD_PUNCHES_HAVE_GEO_LOCATION_KEY = "TimecardPuchesHaveGeoLocation";
    String TIMECARD_ROLE_KEY = "timecardRole";
    String TIMECARD_IS_EDITABLE_KEY = "timecardIsEditable";
    String PREFERENCES_BASE_URL = "/bridge/preferences/rest/{apiversion}";
    /**
     * No placeholder constant for {widgetID} or {name} is declared in this interface, so their
     * text has to be matched exactly as written here.
     */
    String WIDGET_PREFERENCES_URL = PREFERENCES_BASE_URL + "/preferences/widget/{widgetID}";
    String WIDGET_PREFERENCE_NAME_URL = PREFERENCES_BASE_URL + "/preferences/widget/{widgetID}/{name}";
    String USER_PREFERENCES_URL = PREFERENCES_BASE_URL + "/preferences/user/{namespace}";
    String DESCRIPTION_KEY = "description";
    String VERSION_KEY = "version";
    String TRACE_FILE_NAME = "trace.txt";
    String PAYCODES_BASE_URL = "/bridge/paycodes/rest/{apiversion}";
    String FACPS_URL = "/bridge/facp/rest/{apiversion}/facps";
    /**
     * Unlike TIMECARD_URL, no '&' comes before {_queryParams_}, so the replacement must supply its
     * own separator. Substituting '&employeeId=5' yields
     * .../timecard?myTimecard=true&employeeId=5, while an empty replacement leaves only
     * myTimecard=true.
     */
    String MY_TIMECARD_URL = "/bridge/timecard/rest/{apiversion}/timecard?myTimecard=true{_queryParams_}";
    /**
     * Here the '?' precedes the placeholder, so replacing it with 'a=1&b=2' gives
     * .../timecard?a=1&b=2.
     */
    String TIMECARD_URL = "/bridge/timecard/rest/{apiversion}/timecard?{_queryParams_}";
    String BRAND_NAME = "Kronos";
    String CHINA_VALUE = "china";
    String BD_VALUE = "bd";
    String ED_VALUE = "ed";
    String MINUS_5001_VALUE = "-5001";
    String MGR_TIMECARD_ITEMS_TOTAL_KEY = "MGR_TIMECARD_ITEMS_TOTAL";
    String MGR_TIMECARD_ITEMS_PROCESSED_KEY = "MGR_TIMECARD_ITEMS_PROCESSEDS";
    String LOCALHOST_HOST = "localhost";
    String BRIDGE_PATH = "/bridge";
    /**
     * This is the standard HTTP 500 server error status. The 202 Accepted, 200 OK and 201 Created
     * codes are declared further down.
     */
    int HTTP_SERVER_ERROR_CODE = 500;
    String PUNCH_URL = "/bridge/punch/rest/{apiversion}/punch?{_queryParams_}";
    String LOGON_SHOW_MODE_URL = "/bridge/rest/logon?ShowMode=true";
    String COMPANION_PACKAGE_NAME = "com.pelviza.gt";
    String AS_OF_DATE_KEY = "asOfDate";
    String DATE_STAMP_VALUE = "2016-07-26";
    String SIGNING_SEED_VALUE = "YOUR_SECRET_SEED";
    /**
     * Matrix-parameter placeholder. MATRIX_PARAMS_PATTERN is its regex-escaped form.
     */
    String TCE_COORD_MATRIX_PARAMS = "{_matrixParams_}";
    String ONE_STRING_VALUE = "1";
    String ZERO_STRING_VALUE = "0";
    String MINUS_ONE_STRING = "-1";
    int MINUS_ONE_INT = -1;
    int HTTP_ACCEPTED_CODE = 202;
    String DEMO_ZIP_FILE_NAME = "demo.zip";
    /**
     * All permission names travel as one comma-separated value of the single names parameter. A
     * new name goes after a comma with no space, like the existing entries.
     */
    String FACPS_SUMMARY_URL = "/bridge/facp/rest/{apiversion}/facps?names=SA_CANCEL_MEAL_DEDUCTS,SA_TCE_COMMENTS,SA_TCE_COMMENTS_NOTE,SA_TCE_ADD_OR_REMOVE_NOTE,SA_TCE_DELETE_NOTE_ADDED_BY_OTHER,SA_DISPLAY_DAY_BEFORE_AND_AFTER,SA_DURATION_AMOUNT,SA_PAYCODE_EDITS,SA_VIEW_PAYCODE_AMOUNTS,SA_START_TIME_ON_PAYCODE_EDITS_IN_TIMECARD,SA_PUNCH_EDITS,SA_VIEW_TRANSFERS,SA_ACCOUNT_TRANSFERS,SA_WORKRULE_TRANSFERS,SA_JOB_TRANSFERS,SA_TCE_COMMENTS,SA_TCE_COMMENTS_NOTE,SA_TCE_ADD_OR_REMOVE_NOTE,SA_TCE_DELETE_NOTE_ADDED_BY_OTHER,MANAGER_LOCATION_VIEW_DATA,EA_ACCEPT_POSTED_SCHEDULE,EA_CANCEL_MEAL_DEDUCTS";
    String CANCEL_ACTION = "CANCEL";
    String FORM_TYPE_KEY = "FormType";
    /**
     * This URL has no query string, which is why PAYCODE_COMMENTS_URL and PUNCH_COMMENTS_URL can
     * append one that begins with '?'.
     */
    String COMMENTS_URL = COMMENTS_BASE_URL + "/comments";
    String PUNCH_BASE_URL = "/bridge/punch/rest/{apiversion}";
    /**
     * Expands to /bridge/punch/rest/{apiversion}/bulkpunch.
     */
    String BULK_PUNCH_URL = PUNCH_BASE_URL + "/bulkpunch";
    /**
     * Expands to /bridge/comments/rest/{apiversion}/comments?category=PAYCODES.
     */
    String PAYCODE_COMMENTS_URL = COMMENTS_URL + "?category=PAYCODES";
    String PUNCH_COMMENTS_URL = COMMENTS_URL + "?category=PUNCHES";
    int HTTP_OK_CODE = 200;
    int SIX_VALUE = 6;
    int YEAR_2016_VALUE = 2016;
    int TWENTY_SEVEN_VALUE = 27;
    String PREVIOUS_VERSION_PREF_LABEL = "pref Previous Version ===";
    String CURRENT_VERSION_PREF_LABEL = "pref current Version ===";
    String HTML_COMMENT_MARKER = "<!-- kronos403";
    String HTML_HEAD_MARKER = "--><head>";
    String WHATS_NEW_VERSION_KEY = "WHATS_NEW_VERSION";
    String LOGON_URL = "/bridge/rest/logon";
    String LOGOFF_URL = "/logoff";
    String WORK_RULES_URL = "/bridge/workrules/rest/{apiversion}/{role}/workrules";
    /**
     * {id} is a placeholder with its own spelling, separate from EMPLOYEE_ID_PLACEHOLDER. It sits
     * in the middle of a fixed query string.
     */
    String PAYCODES_EMPLOYEE_URL = PAYCODES_BASE_URL + "/paycodes/employee?includeSymbolicAmount=true&employeeId={id}&isManager=true";
    String PAYCODES_URL = PAYCODES_BASE_URL + "/paycodes";
    String QUESTION_PROFILE_URL = "/bridge/services/questionprofile";
    /**
     * Uses the same names-list scheme as FACPS_SUMMARY_URL but is built on FACPS_URL, so a single
     * request asks for every listed permission name.
     */
    String FACPS_PERMISSIONS_URL = FACPS_URL + "?names=ACTIVITY_VIEW,EA_VIEW_PAYCODE_AMOUNTS,EA_PUNCH_EDITS,EA_VIEW_TRANSFERS,EA_ACCOUNT_TRANSFERS,EA_WORKRULE_TRANSFERS,EA_JOB_TRANSFERS,EA_TCE_COMMENTS,EA_TCE_ADD_OR_REMOVE_NOTE,EMPLOYEE_LOCATION_VIEW_DATA,EA_PAYCODE_EDITS,EA_ADD_SIGNOFF,EA_SIGNOFF,MS_ADD_SIGNOFF,MS_REMOVE_SIGNOFF,MS_SIGNOFF,SA_ADD_SIGNOFF,SA_SIGNOFF,SA_REMOVE_APPROVAL,EA_REMOVE_APPROVAL,SA_SIGNED_OFF_TIME_EDITS,EA_SIGNED_OFF_TIME_EDITS,EA_GEOFENCING,EMPLOYEE_LOCATION_VIEW_DATA,EMPLOYEE_LOCATION_RECORD_DATA,EA_VIEW_SCHEDULER,EA_LOCATION_PUNCH_RSTR,EA_PUNCHBYPHONE,MOBILE_PUNCH_WITH_NO_LOCAL_AUTH,MP_LOCAL_AUTH_WO_FINGERPRINT";
    String FACPS_EMPLOYEE_FEATURES_URL = FACPS_URL + "?names=EMPLOYEE_LOCATION_RECORD_MOBILE_PUNCH_NO_DATA,EMPLOYEE_LOCATION_RECORD_DATA," +
            "EA_GEOFENCING,ALLOW_PUNCHING_WHEN_NOT_IN_KNOWNPLACE,EA_NFC,EA_LOCATION_PUNCH_RSTR";
    /**
     * The manager and non-manager paycode URLs differ only in the final isManager value.
     */
    String PAYCODES_MANAGER_URL = PAYCODES_BASE_URL + "/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=true";
    String PAYCODES_NON_MANAGER_URL = PAYCODES_BASE_URL + "/paycodes?isWTKContext=true&excludeSystem=false&includeSymbolicAmount=true&isManager=false";
    /**
     * Expands to /bridge/services/questionprofile/question?{_queryParams_}. Like
     * QUESTION_ANSWER_URL, it carries no {apiversion} segment.
     */
    String QUESTION_URL = QUESTION_PROFILE_URL + "/question?{_queryParams_}";
    String QUESTION_ANSWER_URL = QUESTION_PROFILE_URL + "/answer?{_queryParams_}";
    String T_SEPARATOR = "T";
    /**
     * Expands to /bridge/rest/logon?keepAliveRequest=true, which is the logon endpoint with a
     * fixed query flag.
     */
    String KEEP_ALIVE_LOGON_URL = LOGON_URL + "?keepAliveRequest=true";
    String DASH_SEPARATOR = "-";
    /**
     * This suffix starts with '?', so it only fits after a path that has no query string yet.
     */
    String TIMECARD_QUERY_SUFFIX = "?returnTimecard=false&includeActivity=true";
    String EQUALS_SIGN = "=";
    String AMPERSAND = "&";
    String OFFLINE_TOKEN_KEY = "offlineToken";
    /**
     * This is the only field here that is not a compile-time constant, so it is the only one not
     * inlined into other classes. It is computed once, when the interface is initialized (for
     * example on the first read of this field), and keeps that value while the interface stays
     * loaded.
     */
    long START_TIME_MILLIS = System.currentTimeMillis();
    String TITLE_KEY = "title";
    String HYPERFINDS_BASE_URL = "/bridge/hyperfinds/rest/{apiversion}";
    String HYPERFINDS_URL = HYPERFINDS_BASE_URL + "/hyperfinds";
    String TIMECARD_TOKEN_KEY = "TIMECARD_TOKEN";
    String MINUS_ONE_VALUE = "-1";
    String WORK_RULES_BASE_URL = "/bridge/workrules/rest/{apiversion}";
    /**
     * The {token} segment here is shared by many templates below. TOKEN_PLACEHOLDER and
     * TOKEN_PATTERN match it.
     */
    String TIMECARD_TOKEN_URL = "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}";
    String MR_BASE_URL = "/bridge/mobile/mr/rest/{apiversion}";
    String MR_TOKEN_REQUESTS_URL = MR_BASE_URL + "/tokens/{token}/requests";
    String ACTIVITY_USER_KEY = "ACTIVITY_USER";
    String ACTIVITY_NAME_KEY = "activityName";
    String ACTIVITY_MRU_KEY = "activityMRU";
    String ACTIVITY_SEARCHED_NAME_KEY = "ACTIVITY_SEARCHED_NAME";
    String ACTIVITY_EVENT_KEY = "activityEvent";
    String DURATION_EVENT_TYPE = "DURATIONEVENT";
    String START_STOP_EVENT_TYPE = "START_STOP";
    String ACTIVITY_IS_EDITABLE_KEY = "activityIsEditable";
    String WIDGET_INSTANCE_ID_KEY = "widgetInstanceId";
    String TIME_FRAMES_BASE_URL = "/bridge/timeframes/rest/{apiversion}";
    String TIME_FRAMES_URL = TIME_FRAMES_BASE_URL + "/timeframes";
    String MANAGE_TIMECARD_CAPABLE_KEY = "manage.timecard.capable";
    String IS_MANAGER_KEY = "isManager";
    /**
     * Regex-escaped form of PATH_PLACEHOLDER. Braces are regex metacharacters, so
     * String.replaceAll needs them backslash-escaped, as every *_PATTERN constant here does.
     */
    String API_PATH_PATTERN = "\\{_path_\\}";
    String TRANSFER_ACCOUNTS_URL = "/bridge/transfer/rest/{apiversion}/latestUsedTransfers?{_queryParams_}";
    String LABOR_BASE_URL = "/bridge/labor/rest/{apiversion}";
    String TRANSFER_BASE_URL = "/bridge/transfer/rest/{apiversion}";
    String TOKENS_BASE_URL = "/bridge/services/tokens/rest/{apiversion}";
    String KNOWN_PLACES_URL = "/bridge/knownplaces/rest/{apiversion}/knownplaces";
    String KNOWN_PLACES_BASE_URL = "/bridge/knownplaces/rest/{apiversion}";
    String LOCATION_MAPPINGS_URL = "/bridge/locationmappings/rest/{apiversion}/locationmappings";
    String LOCATION_MAPPINGS_BASE_URL = "/bridge/locationmappings/rest/{apiversion}";
    /**
     * LOCATION_ID_PLACEHOLDER matches the {location-id} segment, so the hyphenated spelling must
     * stay the same in both.
     */
    String LOCATION_MAPPING_BY_ID_URL = "/bridge/locationmappings/rest/{apiversion}/locationmappings/{location-id}";
    String LOCATION_ID_PLACEHOLDER = "{location-id}";
    String HOSTNAME_KEY = "hostname";
    String SERVER_URL_MASK_KEY = "ServerURLMask";
    /**
     * Evaluates to %ServerURLMask%: the key wrapped in percent signs, giving a delimited token
     * distinct from the bare key.
     */
    String SERVER_URL_MASK_PLACEHOLDER = "%" + SERVER_URL_MASK_KEY + "%";
    String SERVER_URL_KEY = "KronosServerURL";
    /**
     * Built the same way as the mask placeholder: SERVER_URL_KEY wrapped in percent signs.
     */
    String SERVER_URL_PLACEHOLDER = "%" + SERVER_URL_KEY + "%";
    String DEVICE_TYPE_KEY = "DeviceType";
    String DEVICE_TYPE_PLACEHOLDER = "%" + DEVICE_TYPE_KEY + "%";
    String SERVER_URL_CONFIGURATION_KEY = "Server_URL_Configuration";
    String MASKED_URL_CONFIGURATION_KEY = "Masked_URL_Configuration";
    String SERVER_OFFLINE_KEY = "server.is.offline";
    String LOCATION_MAPPING_KEY = "LocationMapping";
    String GEOTAGGING_KEY = "Geotagging";
    String ACCRUALS_BASE_URL = "/bridge/accruals/rest/{apiversion}";
    String ACCRUALS_URL = "/bridge/accruals/rest/{apiversion}/accruals?{_queryParams_}";
    String LOCAL_WFC_URL = "http://localhost/wfc";
    /**
     * Escaped twin of API_VERSION_PLACEHOLDER for regex replacement. For example, replaceAll with
     * 'v1' turns /bridge/accruals/rest/{apiversion} into /bridge/accruals/rest/v1.
     */
    String API_VERSION_PATTERN = "\\{apiversion\\}";
    String MODULES_BASE_URL = "/bridge/modules/rest/{apiversion}";
    String MODULES_CONTEXT_URL = "/bridge/modules/rest/{apiversion}/modules/context";
    String MODULES_URL = "/bridge/modules/rest/{apiversion}/modules";
    /**
     * Ends with '=', so the target module ID is appended directly after TargetModuleID=.
     */
    String MODULES_CONTEXT_TARGET_URL = MODULES_CONTEXT_URL + "?TargetModuleID=";
    String SCHEDULE_MANAGER_BASE_URL = "/bridge/schedulemanager/mobile/rest/{apiversion}";
    String SCHEDULE_INIT_URL = SCHEDULE_MANAGER_BASE_URL + "/schedules/{token}/init";
    int HTTP_CREATED_CODE = 201;
    String APP_NAME = "UKGMobile";
    String DEBUG_APP_NAME = "UKGMobileDebug";
    String MAP_SELECTOR_BASE_URL = "/bridge/mobile/mapselector/rest/{apiversion}";
    /**
     * The path placeholders {mapType}, {date} and {nodeId} have no constant in this interface and
     * are matched as written. The children URL extends the same path.
     */
    String MAP_NODES_URL = MAP_SELECTOR_BASE_URL + "/nodes/{mapType}/{date}?{_queryParams_}";
    String MAP_NODE_CHILDREN_URL = MAP_SELECTOR_BASE_URL + "/nodes/{mapType}/{date}/{nodeId}/children?{_queryParams_}";
    String TIME_OFF_EMPLOYEE_BASE_URL = "/bridge/mobile/timeOffEmployee/rest/{apiversion}";
    String TIME_OFF_EMPLOYEE_INITIALIZE_URL = TIME_OFF_EMPLOYEE_BASE_URL + "/initialize/{instance_id}?{_queryParams_}";
    String TIME_OFF_EMPLOYEE_REQUESTS_INITIALIZE_URL = TIME_OFF_EMPLOYEE_BASE_URL + "/requestsinitialize?{_queryParams_}";
    String ALERT_NOTIFICATION_BASE_URL = "/bridge/mobile/alertnotification/rest/{apiversion}";
    String ALERT_NOTIFICATIONS_URL = ALERT_NOTIFICATION_BASE_URL + "/alertnotifications";
    String ALERT_NOTIFICATION_UUID_URL = ALERT_NOTIFICATION_BASE_URL + "/alertnotifications/{uuid}";
    String ALERT_INSTANCE_ID_KEY = "alertInstanceId";
    String REQUESTS_SUBTYPES_URL = TIME_OFF_EMPLOYEE_BASE_URL + "/requestssubtypes?{_queryParams_}";
    String BORDER_CROSSING_URL = "/bridge/geolocation/rest/{apiversion}/bordercrossing";
    String DATE_KEY = "Date";
    String START_DATE_KEY = "StartDate";
    String END_DATE_KEY = "EndDate";
    String TIME_OFF_MANAGER_BASE_URL = "/bridge/mobile/timeOffManager/rest/{apiversion}";
    String TIME_OFF_MANAGER_REQUESTS_URL =  TIME_OFF_MANAGER_BASE_URL + "/requests?{_queryParams_}";
    String REQUEST_STATE_KEY = "RequestState";
    String CATEGORY_KEY = "category";
    String TYPE_KEY = "type";

    String STAFFING_BASE_URL = "/bridge/staffing/mobile/rest/{apiversion}";
    /**
     * Both staffing URLs derive from STAFFING_BASE_URL and take the token as a {token} path
     * segment.
     */
    String LOCATION_STAFFING_LIST_URL =  STAFFING_BASE_URL + "/staffing/LocationStaffingList/{token}";
    String STAFFING_CONTEXT_URL = STAFFING_BASE_URL + "/staffing/StaffingContext/{token}";
    String TIMECARD_BASE_URL = "/bridge/timecard/rest/{apiversion}";
    String TIME_OFF_EMPLOYEE_REQUEST_URL = TIME_OFF_EMPLOYEE_BASE_URL + "/request";
    String TIME_OFF_EMPLOYEE_CHANGE_STATES_URL = TIME_OFF_EMPLOYEE_BASE_URL + "/changeStates";
    String REQUESTS_SUBTYPES_WITH_GTOR_URL = TIME_OFF_EMPLOYEE_BASE_URL + "/requestssubtypeswithgtor";
    /**
     * {_path_} fills a path segment before the query string. PATH_PLACEHOLDER and API_PATH_PATTERN
     * match it.
     */
    String TIME_OFF_MANAGER_REQUEST_PERIODS_INITIALIZE_URL = TIME_OFF_MANAGER_BASE_URL + "/requestperiodsinitialize/{_path_}?{_queryParams_}";
    String TIME_OFF_MANAGER_CHANGE_STATES_URL = TIME_OFF_MANAGER_BASE_URL + "/changeStates";
    String EMPLOYEE_PROFILE_SETS_ALLOWED_KEY = "employeeProfileSetsAllowed";
    String IS_MGR_ROLE_KEY = "IsMgrRole";
    String HYPERFIND_ID_KEY = "hyperfindId";
    String HTTP_STATUS_CODE_KEY = "http.status.code";
    String GENIE_KEY = "genie";
    String ALERT_REGISTRATION_BASE_URL = "/bridge/AlertRegistration/rest/{apiversion}";
    String ALERT_REGISTRATION_SERVICE_TOKEN_URL = ALERT_REGISTRATION_BASE_URL + "/ServiceToken";
    String ACTIVITY_EMPLOYEE_KEY = "ACTIVITY_EMPLOYEE";
    String NFC_EMPTY_TRANSFER_KEY = "NFC_EMPTY_TRANSFER";
    String NFC_USE_VLA_TRANSFER_KEY = "NFC_USE_VLA_TRANSFER";
    String LOCATIONS_BASE_URL = "/bridge/locations/rest/{apiversion}";
    String LOCATIONS_URL = LOCATIONS_BASE_URL + "/locations?{_queryParams_}";
    String EXCLUDE_TYPE_KEY = "excludeType";
    String SEARCH_KEY = "Search";
    String RETURN_ALL_EMPLOYEES_KEY = "returnAllEmployees";
    String PERCENT_SIGN = "%";
    String ALL_APPROVED_TIME_CARDS_KEY = "allApprovedTimeCards";
    String EXCEPTIONS_BASE_URL = "/bridge/exceptions/rest/{apiversion}";
    String EXCEPTIONS_URL = EXCEPTIONS_BASE_URL + "/exceptions?{_queryParams_}";
    String TOKEN_KEY = "token";
    String TOKEN_PARAM = "token";
    String TOKEN_PLACEHOLDER = "{token}";
    /**
     * Escaped form of TOKEN_PLACEHOLDER, for regex-based replacement.
     */
    String TOKEN_PATTERN = "\\{token\\}";
    /**
     * The token endpoints share TOKENS_BASE_URL. RELEASE_TOKEN_URL takes the token as a {token}
     * path segment.
     */
    String CREATE_TOKEN_URL = TOKENS_BASE_URL + "/createToken";
    String TOKEN_URL = TOKENS_BASE_URL + "/token";
    String RELEASE_TOKEN_URL = TOKENS_BASE_URL + "/releaseToken/{token}";
    String EXTENDED_TOKEN_KEY = "ExtendedToken";
    String GENIE_BASE_URL = "/bridge/genie/rest/{apiversion}";
    String GENIE_APPROVAL_URL = GENIE_BASE_URL + "/genie/approval?{_queryParams_}";
    /**
     * As in MY_TIMECARD_URL, {_queryParams_} follows type=ALL directly, so substituted parameters
     * need a leading '&'.
     */
    String MR_ALL_REQUESTS_URL = MR_BASE_URL + "/tokens/{token}/requests?isRequestDate=false&type=ALL{_queryParams_}";
    /**
     * Ends in /tokens/, so a token value is appended rather than substituted.
     */
    String MR_REQUEST_CONTAINER_URL = MR_BASE_URL + "/request_container/tokens/";
    String SCHEDULE_EMPLOYEE_BASE_URL = "/bridge/mobile/scheduleEmployee/rest/{apiversion}";
    /**
     * Every query value is a placeholder: {startDate}, {endDate}, {acceptance} and {employeeId}
     * map to START_DATE_PLACEHOLDER, END_DATE_PLACEHOLDER, ACCEPTANCE_PLACEHOLDER and
     * EMPLOYEE_ID_PLACEHOLDER. Each one must be replaced to get a usable query.
     */
    String SCHEDULE_ACCEPTANCE_URL = SCHEDULE_EMPLOYEE_BASE_URL + "/scheduleAcceptance?startDate={startDate}&endDate={endDate}&acceptance={acceptance}&employeeId={employeeId}";
    String SCHEDULE_EMPLOYEE_INITIALIZE_URL = SCHEDULE_EMPLOYEE_BASE_URL + "/scheduleinitialize?{_queryParams_}";
    String ACCEPTANCE_PLACEHOLDER = "{acceptance}";
    String START_DATE_PARAM = "startDate";
    String END_DATE_PARAM = "endDate";
    String ESS_BASE_URL = "/bridge/html/ess/rest/{apiversion}";
    String ESS_REQUEST_CONTAINER_URL = ESS_BASE_URL + "/request_container/{token}?excludeRequestTypes=false";
    /**
     * The escaped quotes make the value of three element parameters a literal pair of double-quote
     * characters. The two shift element parameters list explicit field names instead.
     */
    String ESS_REQUESTS_URL = ESS_BASE_URL + "/tokens/{token}/requests?applyFilter=true&timeOffRequestElements=\"\"&openShiftRequestElements=\"\"&shiftToCoverRequestElements=id,state,nextValidStates,creationDateUTC,subType&swapShiftRequestElements=id,state,nextValidStates,creationDateUTC,subType&availabilityRequestElements=\"\"";
    String ESS_SWAP_SHIFT_URL = "/bridge/html/ess/swapshift/rest/{apiversion}/tokens/{token}/swapshift";
    String ESS_SHIFT_TO_COVER_URL = "/bridge/html/ess/shifttocover/rest/{apiversion}/tokens/{token}/shifttocover";
    /**
     * Both attributes begin with '; ', the separator between cookie attributes, so each can be
     * appended directly to an existing cookie string.
     */
    String SAME_SITE_NONE_ATTRIBUTE = "; SameSite = none";
    String SECURE_ATTRIBUTE = "; Secure";
    String PROJECT_KEY = "project";
    /**
     * A ready-made query parameter: the name, '=' and a comma-separated list in one string.
     */
    String STATUS_FILTER = "status=2,3,4,5,6,8,9,10,11,12";
    String ACTIVITY_SEARCH_MRU_URL = "/bridge/mobile/activitysearch/rest/{apiversion}/mru";
    String ACCEPTANCE_OF_SCHEDULE_KEY = "ACCEPTANCE_OF_SCHEDULE";
    String EA_ACCEPT_POSTED_SCHEDULE_KEY = "EA_ACCEPT_POSTED_SCHEDULE";
    String EA_VIEW_SCHEDULER_KEY = "EA_VIEW_SCHEDULER";
    String PUNCH_BY_PHONE_KEY = "PunchByPhone";
    String GEOFENCING_KEY = "GeoFencing";
    String MOBILE_PUNCH_WITH_NO_LOCAL_AUTH_KEY = "MOBILE_PUNCH_WITH_NO_LOCAL_AUTH";
    String MP_LOCAL_AUTH_WO_FINGERPRINT_KEY = "MP_LOCAL_AUTH_WO_FINGERPRINT";
    String LATEST_USED_TRANSFERS_URL = TRANSFER_BASE_URL + "/latestUsedTransfers";
    String EMPLOYEE_TRANSFERS_URL = TRANSFER_BASE_URL + "/employeeTransfers";
    /**
     * {role} and {entries_required} are placeholders with no constant in this interface.
     * LABOR_ENTRIES_URL also adds {definition-id}.
     */
    String LABOR_DEFINITIONS_URL = LABOR_BASE_URL + "/{role}/definitions?includeEntries={entries_required}";
    String LABOR_ENTRIES_URL = LABOR_BASE_URL + "/{role}/definitions/{definition-id}/entries";
    int ZERO_INT = 0;
    int FIVE_VALUE = 5;
    int TEN_VALUE = 10;
    int HUNDRED_VALUE = 100;
    int HUNDRED_LIMIT = 100;
    int HUNDRED_COUNT = 100;
    double DEFAULT_DOUBLE_VALUE = 0.0;
    double ZERO_DOUBLE_VALUE = 0.0;
    String MOBILE_VIEW_BASE_URL = "/bridge/mobile/mobileview/rest/{apiversion}";
    String MOBILE_VIEW_URL = MOBILE_VIEW_BASE_URL + "/mobileview?{_queryParams_}";
    String MOBILE_VIEW_EXECUTE_URL = MOBILE_VIEW_BASE_URL + "/mobileview/execute?{_queryParams_}";
    String MOBILE_VIEW_BULK_EXECUTE_URL = MOBILE_VIEW_BASE_URL + "/mobileview/bulkexecute";
    String MOBILE_VIEW_EXIT_CURRENT_URL = MOBILE_VIEW_BASE_URL + "/mobileview/exitCurrent";
    String MANAGE_TC_IS_PARTIAL_KEY = "MANAGE_TC_KEY_IS_PARTIAL";
    String MANAGE_TC_FILTER_SELECTED_KEY = "MANAGE_TC_KEY_FILTER_SELECTED";
    String BADGE_PRELOGON_KEY = "client.request.badge.prelogon.key";
    String BADGE_LAUNCH_KEY = "badge.launch.key";
    String CONTEXT_SUPPORTS_TARGET_MODULE_KEY = "ContextSupportsTargetModule";
    String SHORT_NAME_WITHOUT_EXPANDED_TRANSFERS_KEY = "ShortNameWithoutExpandedTransfers";
    String PATH_PLACEHOLDER = "{_path_}";
    String QUERY_PARAMS_PLACEHOLDER = "{_queryParams_}";
    /**
     * QUERY_PARAMS_PLACEHOLDER suits literal String.replace, and this escaped form suits
     * String.replaceAll. Passing the unescaped text to replaceAll throws PatternSyntaxException,
     * because a bare '{' is read as a malformed repetition.
     */
    String QUERY_PARAMS_PATTERN = "\\{_queryParams_\\}";
    String MATRIX_PARAMS_PATTERN = "\\{_matrixParams_\\}";
    String SSO_LOGOFF_URL_KEY = "site.security.mobile.singlesignon.logoffurl";
    String SSO_LOGOFF_COMPLETE_URL_KEY = "site.security.mobile.singlesignon.logoff.complete.url";

    //API Constants end

}
