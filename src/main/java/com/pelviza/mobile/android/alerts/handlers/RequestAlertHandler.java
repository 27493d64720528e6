/*
 * Builds the action footer for a request alert. When the footer is requested, a background task
 * does the following in order: it reads the alert's properties, picks an employee or manager
 * module and a matching helper that supplies the module-specific URIs and payloads, and fetches a
 * token if that helper needs one. It then downloads the time-off periods, finds the period for the
 * alert's start date, and finds the request whose id matches the alert. Web callbacks run on other
 * threads and write the handler's shared fields. The task polls dataGatheringDone until
 * finishThePlay sets it, and then the UI shows buttons from the Outcome flags. Approve, reject or
 * accept sends a state change through the same helper, or in demo mode simply deletes the alert.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelviza.mobile.android.ITokenResponseHandler;
import com.pelviza.mobile.android.ModuleTracker;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.alerts.handlers.helpers.ESSRequestAlertHelper;
import com.pelviza.mobile.android.alerts.handlers.helpers.IRequestAlertHelper;
import com.pelviza.mobile.android.alerts.handlers.helpers.ManageRequestAlertHelper;
import com.pelviza.mobile.android.alerts.handlers.helpers.NativeRequestAlertHelper;
import com.pelviza.mobile.android.alerts.types.AlertType;
import com.pelviza.mobile.android.bean.Home;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.bean.MediaContent;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.TimeOffRequestList;
import com.pelviza.mobile.android.bean.TimeOffRequestPeriod;
import com.pelviza.mobile.android.bean.xml.Notification;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.common.token.CreateTokenHandler;
import com.pelviza.mobile.android.http.rest.DefaultWebSvcResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.ManageRequestPreferences;

import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.data.Method;

/**
 * Shared fields below are filled in by RequestDataGatherer and read by configureButtons and
 * StateChangeTask. The buttons that start those actions are wired only after the gather has
 * finished.
 */
public class RequestAlertHandler extends AlertHandler {

    /**
     * Chosen once per handler in createRequestAlertHelper. It stays null when no module fits or
     * approvalStatus is missing, and step 1 then ends the gather in failure.
     */
    protected IRequestAlertHelper requestAlertHelper;

    /**
     * Set only when an employee or manager module is chosen in determineTargetModuleNameAndHelper.
     * Otherwise it stays null and no helper is created.
     */
    protected String targetModuleName;

    private String requestId;
    /**
     * Volatile because finishThePlay writes it on whichever thread runs a web callback, while the
     * polling loop in RequestDataGatherer.doInBackground reads it.
     */
    private volatile boolean dataGatheringDone;
    private String endDateStr;
    /**
     * Read from the alert's StartDate property. The helper matches it against the downloaded
     * periods in step 3.
     */
    private String startDateStr;
    /**
     * The period list and the index of the matched period are both passed to the helper when the
     * View button opens the target module. The index stays -1 until step 3 finds a period.
     */
    private TimeOffRequestList torPeriods;
    private int torPeriodIndex = -1;
    /**
     * Read from ApprovalStatus. It drives the module choice, helper creation (which happens only
     * when it is non-null), whether step 2 runs and whether viewing is allowed.
     */
    protected String approvalStatus;
    protected String requesterId; // compared with the logged-on person id to detect a manager's own request
    /**
     * Taken from the notification's type via AlertType.valueOf, so a type name with no matching
     * constant throws during step 1.
     */
    protected AlertType alertType;

    protected Outcome outcome = new Outcome(); // determination if actions (buttons) can be displayed

    /**
     * The period found in step 3. Step 4 queries its requests and, on a match, fills its
     * timeOffRequests list.
     */
    private TimeOffRequestPeriod torPeriod;

    /**
     * Stays null unless step 4 finds a request with the alert's RequestId. A null value makes
     * finishThePlay report failure and clears both action flags.
     */
    protected TimeOffRequest2 theTOR; // the time off request

    /**
     * Returns true when any constant of enumType has a getValue() equal to value, ignoring case; a
     * null value gives false. Example: passing the lowercase form of
     * AlertType.SHIFT_SWAP.toString() with ValidEmpRequestTypes matches SHIFT_SWAP.
     */
    public static <T extends Enum<T> & IEnumCommon> boolean enumContains(Class<T> enumType, String value) {
        if (value != null) {

            Object[] enumVals = enumType.getEnumConstants();
            for (Object oval : enumVals) {
                IEnumCommon enumVal = (IEnumCommon) oval;
                if (enumVal.getValue().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    interface IEnumCommon {
        public String getValue();
    }

    /**
     * Request statuses under which an employee-side request is still actionable; used by
     * executeSecondStep and isThisMyRequestAlert.
     */
    enum ValidEmpRequestStatus implements IEnumCommon {

        OFFERED(RequestState.OFFERED.toString()), SUBMITTED(RequestState.SUBMITTED.toString());

        private final String requestStatus;

        ValidEmpRequestStatus(String requestStatus) {
            this.requestStatus = requestStatus;
        }

        public static boolean contains(String value) {
            return enumContains(ValidEmpRequestStatus.class, value);
        }

        @Override
        public String getValue() {
            return this.requestStatus;
        }
    }

    /**
     * Alert types that let step 2 proceed whatever the context or status.
     */
    enum ValidEmpRequestTypes implements IEnumCommon {
        REQUEST_TO_COVER(AlertType.REQUEST_TO_COVER.toString()), SHIFT_SWAP(AlertType.SHIFT_SWAP.toString());

        private final String alertRequestType;

        ValidEmpRequestTypes(String requestType) {
            this.alertRequestType = requestType;
        }

        public static boolean contains(String value) {
            return enumContains(ValidEmpRequestTypes.class, value);
        }

        @Override
        public String getValue() {
            return this.alertRequestType;
        }
    }

    /**
     * Statuses for which viewing is blocked when the request is handled in a manager context.
     */
    enum ViewDisallowedRequestStatus implements IEnumCommon {
        OFFERED(RequestState.OFFERED.toString());

        private final String requestStatus;

        ViewDisallowedRequestStatus(String requestStatus) {
            this.requestStatus = requestStatus;
        }

        public static boolean contains(String value) {
            return enumContains(ViewDisallowedRequestStatus.class, value);
        }

        @Override
        public String getValue() {
            return this.requestStatus;
        }
    }

    /**
     * Display strings matched case-insensitively against ApprovalStatus. A status in this set
     * marks the alert as not the user's own request, unless the type and status test in
     * isThisMyRequestAlert applies.
     */
    private enum ManagerRequestApprovalStatus implements IEnumCommon {
        SUBMITTED("Submitted"), CANCELSUBMITTED("Cancel Submitted"), RETRACTED("Retracted"), PENDING("Pending");

        private final String approvalStatus;

        private ManagerRequestApprovalStatus(String approvalStatus) {
            this.approvalStatus = approvalStatus;
        }

        /**
         * Controlling behavior used for Manager Request alerts. If the provided approval status is null or non-null but in
         * the list of required strings, the method returns true.
         *
         * @param approvalStatus
         *            the approval status of a request to verify as being part of the enumerated set of supported statuses. See
         *            class.
         * @return true if approvalStatus is null OR is part of the enumerated set of supported approval statuses.
         */
        public static boolean contains(String approvalStatus) {
            // Unlike enumContains, a null status counts as contained here. Because
            // ValidEmpRequestStatus rejects null as well, isThisMyRequestAlert returns false for a
            // missing status.
            if (approvalStatus != null) {
                return enumContains(ManagerRequestApprovalStatus.class, approvalStatus);
            }
            return true;
        }

        @Override
        public String getValue() {
            return this.approvalStatus;
        }
    }

    /**
     * A DTO that contains information about the outcome for this <code>RequestAlertHandler</code>.
     */
    class Outcome {
        /**
         * If this particular alert/request can be viewed in its corresponding module.
         */
        boolean canView;

        /**
         * If a manager can approve a request.
         */
        boolean canApprove;

        /**
         * If an employee can accept an offer for a request.
         */
        boolean canAcceptOffer;

        /**
         * If this alert is a request that is handled in a manager's context.
         */
        boolean isMgrContext;

        Outcome() {
            /* Default to false */
            canApprove = false;
            canView = false;
            isMgrContext = false;
            canAcceptOffer = false;
        }
    }

    /**
     * Only starts the asynchronous gather. The footer is filled, and
     * watcher.onFooterUpdateComplete is called, from the task's onPostExecute.
     */
    @Override
    public void updateFooter(Notification currentNotification, ViewGroup footer) {
        new RequestDataGatherer().execute(footer);
    }

    /**
     * Runs on the UI thread after the gather, so outcome already holds its final flags.
     */
    private void configureButtons(ViewGroup root) {
        Button approveButton = (Button) root.findViewById(R.id.approve_button);
        Button rejectButton = (Button) root.findViewById(R.id.reject_button);
        Button viewButton = (Button) root.findViewById(R.id.view_button);

        // The approve button doubles as Accept when the request is an acceptable offer;
        // canAcceptOffer wins over canApprove.
        approveButton.setText(activity.getResources().getString(
                this.outcome.canAcceptOffer ? R.string.alert_detail_accept_btn : R.string.tor_summary_activity_button_approve));

        /* Don't show approve/reject if the request cannot be approved or accepted */
        int apprRejVisibility = this.canApproveOrAcceptRequest() ? View.VISIBLE : View.GONE;
        int viewBtnVisibility = this.outcome.canView ? View.VISIBLE : View.GONE;

        approveButton.setVisibility(apprRejVisibility);
        rejectButton.setVisibility(apprRejVisibility);
        viewButton.setVisibility(viewBtnVisibility);
        // The delete button and the more-options view always have opposite visibility. Delete is
        // shown only when nothing can be approved or accepted, and more-options only when
        // something can.
        View alertBtn = this.activity.findViewById(R.id.delBtn);
        alertBtn.setVisibility(this.canApproveOrAcceptRequest() ? View.GONE : View.VISIBLE);
        ((View) this.activity.findViewById(R.id.alert_more_options)).setVisibility(alertBtn.getVisibility() == View.GONE ? View.VISIBLE
                : View.GONE);
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approveRequest();
            }
        });
        // Reject serves both cases: it sends the negative variant of whichever action, approve or
        // accept, the outcome selects.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectRequest();
            }
        });
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoTargetModule();
            }
        });
    }

    private boolean canApproveOrAcceptRequest() {
        return this.outcome.canApprove || this.outcome.canAcceptOffer;
    }

    /**
     * Passes the period list and index from steps 2 and 3; the index is -1 when no period was
     * found.
     */
    private void gotoTargetModule() {
        this.requestAlertHelper.gotoTargetModule(this.requestId, this.torPeriods, this.torPeriodIndex, this.getRESTFailureHandler());
    }

    private void approveRequest() {
        this.doChangeState(true);
    }

    private void rejectRequest() {
        this.doChangeState(false);
    }

    /**
     * isApprove is true for Approve/Accept and false for Reject. StateChangeTask then picks the
     * accept or approve variant from outcome.canAcceptOffer.
     */
    protected void doChangeState(boolean isApprove) {

        // In demo mode the alert is just deleted.
        if (KronosMobilePreferences.isInDemoMode(activity)) {
            watcher.deleteAlertRequest();
        } else {
            new StateChangeTask(isApprove).execute((Void) null);
        }
    }

    /**
     * A null message is replaced by the helper's generic failure string, so callers pass null when
     * the server gave no parsable message.
     */
    private void handleRequestFail(String errorMessage) {
        if (errorMessage == null) {
            errorMessage = activity.getString(requestAlertHelper.getRequestFailMessageID());
        }
        watcher.onEpicFail(errorMessage);

    }

    /**
     * Runs step 1, executeSecondStep, the optional getToken, then steps 2, 3 and 4 and
     * handleTORResponse. Each step is started from the previous web callback, and each branch that
     * stops the chain calls finishThePlay, which releases the waiting doInBackground.
     */
    class RequestDataGatherer extends AsyncTask<ViewGroup, Void, Void> {

        private ViewGroup footer;

        @Override
        protected void onPostExecute(Void result) {
            // Buttons are inflated into the activity's empty_container and then looked up through
            // the footer that was passed to execute.
            View buttons = activity.getLayoutInflater().inflate(R.layout.alert_buttons_tor, null);
            ((LinearLayout) activity.findViewById(R.id.empty_container)).addView(buttons);
            configureButtons(footer);
            watcher.onFooterUpdateComplete();
        }

        @Override
        protected Void doInBackground(ViewGroup... args) {
            this.footer = args[0];
            // Reset so that a repeated gather waits again instead of returning at once.
            dataGatheringDone = false;
            long start = System.currentTimeMillis();
            // Clears canView before the gather starts. On a first run alertType is still null, so
            // canView stays false until finishThePlay recomputes it.
            determineViewOutcome();

            this.step1GetAlertData();

            /*
             * Wait for the data to be collected. As a safeguard, the time taken is watched here; if it takes above
             * 2 minutes, something is wrong.
             */
            while (!dataGatheringDone) {
                sleep(200);
                // The limit is 2 * 60 * 1000 = 120000 ms. finishThePlay sets dataGatheringDone, so
                // the loop exits on the next check even if the web chain never reports back.
                if ((System.currentTimeMillis() - start) > (2 * 60 * 1000)) {
                    // Had enough waiting as it takes very long to gather data, something is wrong.
                    this.finishThePlay();
                }
            }
            return null;
        }

        /**
         * Reads the alert by its uuid. The background success callback parses the properties, then
         * either continues to executeSecondStep or sets missingProps so that the UI callback ends
         * the gather.
         */
        private void step1GetAlertData() {
            // Get details about the alert required...
            AlertUtils.requestForRead(RequestAlertHandler.this.uuid, new DefaultWebSvcResponseHandler() {
                // Hands the missing-properties result from the background callback to the UI
                // callback of the same request.
                boolean missingProps = false;

                @Override
                public void handleSuccessfulResponseInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {
                    Notification alertNotification = Notification.create(context, response.getRepresentation());
                    startDateStr = alertNotification.getPropertyValue("StartDate");
                    endDateStr = alertNotification.getPropertyValue("EndDate");
                    approvalStatus = alertNotification.getPropertyValue("ApprovalStatus");
                    requestId = alertNotification.getPropertyValue("RequestId");
                    requesterId = alertNotification.getPropertyValue("EmployeeList");
                    alertType = AlertType.valueOf(alertNotification.type);

                    // Must run after approvalStatus, requesterId and alertType are set, because
                    // the module choice and helper creation read them.
                    determineTargetModule();
                    // A null helper here means that no module fits the user's licenses and
                    // modules, or that approvalStatus was absent.
                    if (requestAlertHelper == null
                            || requestAlertHelper.areBasicPropForNotificationMissing(startDateStr, endDateStr, approvalStatus,
                                    requestId)) {

                        logW("Notification did not contain TOR property.");
                        missingProps = true;

                        // Since this method is executed in the background, the play is finished in
                        // doHandleSuccessResponseInUI() via the "missingProps" boolean.
                        return;
                    }
                    logI("Got notification details: " + approvalStatus + ":" + startDateStr + " - " + endDateStr);

                    executeSecondStep();
                }

                /*
                 * If notification is missing TOR properties, finish the play in the UI thread.
                 */
                @Override
                public void doHandleSuccessResponseInUI(int requestCode, RESTResponse response, int statusCode, Context context) {
                    if (missingProps) {
                        finishThePlay();
                    }
                }

                @Override
                public void doHandleFailedResponseInUI(int requestCode, RESTResponse response, int httpResponseCode, Context context) {
                    logW("Failed to read notification details.");
                    finishThePlay();
                }
            }).send();
        }

        void executeSecondStep() {
            /*
             * Only continue with the time off periods if the request is handled in a manager context, or has a valid
             * employee request status, or is a valid employee request type. Otherwise the request is not actionable and
             * the play is finished.
             */
            if (outcome.isMgrContext || ValidEmpRequestStatus.contains(approvalStatus)
                    || ValidEmpRequestTypes.contains(alertType.toString())) {

                // The helper decides whether a token is needed. When one is, step 2 starts only
                // from the token's success callback.
                if (requestAlertHelper != null && requestAlertHelper.isTokenNeeded()) {
                    this.getToken();
                }
                else {
                    this.step2GetTorPeriods();
                }
            } else {
                this.finishThePlay();
            }
        }

        /*
         * Get a token for use in the tor time off requests.
         */
        private void getToken() {

            // Only the background success callback and the UI failure callback act; the other two
            // callbacks are left empty.
            final ITokenResponseHandler traditionalHandler = new ITokenResponseHandler() {

                @Override
                public void handleSuccessfulResponseInBg(String base64Token, Context context) {
                    // Stores the token as the model token in ManageRequestPreferences, then
                    // continues with step 2 on the same background callback.
                    ManageRequestPreferences mrp = new ManageRequestPreferences(context);
                    mrp.setModelToken(base64Token);

                    step2GetTorPeriods();
                }

                @Override
                public void handleFailedResponseInUI(int requestCode, RESTResponse response, int httpResponseCode, Context context) {

                    AppLog.error("KronosMobile", "Failure getting response for manager request get token : "
                            + httpResponseCode);
                    finishThePlay();
                }

                @Override
                public void handleSuccessfulResponseInUI(Context context) {
                }

                @Override
                public void handleFailedResponseInBg(int requestCode, RESTResponse response, int httpResponseCode,
                        Context context) {
                }
            };

            new CreateTokenHandler(traditionalHandler, activity).sendTokenRequest();
        }

        /*
         * 2. Download the time off request periods.
         */
        private void step2GetTorPeriods() {

            // The URIs differ per module; requestAlertHelper abstracts this away.
            String requestURI = requestAlertHelper.getTORPeriodsURI();
            WebServiceRequest accessTorPerRequest = new WebServiceRequest(Method.GET, requestURI, null, null,
                    new DefaultWebSvcResponseHandler() {

                        @Override
                        public void handleSuccessfulResponseInBackground(int requestCode, RESTResponse response, int statusCode,
                                Context context) {
                            // A null list from the helper ends the gather. theTOR is still null at
                            // that point, so finishThePlay reports failure.
                            torPeriods = requestAlertHelper.createTORPeriodsListFromResponse(response, context);
                            if (torPeriods != null) {
                                step3DetermineTorPeriod(torPeriods);
                            } else {
                                finishThePlay();
                            }
                        }

                        @Override
                        public void doHandleFailedResponseInUI(int requestCode, RESTResponse response, int httpResponseCode,
                                Context context) {
                            finishThePlay();
                        }
                    }, 0, activity);
            // The helper decides whether any response media type is accepted. The same switch is
            // applied in step 4 and to the state-change request.
            if (requestAlertHelper.shouldSetWebServiceRequestAcceptAll()) {
                accessTorPerRequest.setAcceptAll(true);
            }
            accessTorPerRequest.send();
        }

        /*
         * 3. When response with TOR periods comes, determine the actual period, which is the one that
         * contains period starting date under "StartDate" property of TOR notification data.
         */

        private void step3DetermineTorPeriod(TimeOffRequestList torPeriods) {

            torPeriod = null;
            // The helper matches startDateStr against the periods; no match ends the gather with
            // failure.
            torPeriod = requestAlertHelper.getTORPeriod(torPeriods, startDateStr);

            if (torPeriod == null) {
                logW("Cannot determine TOR period.");
                this.finishThePlay();
                return;
            }
            // indexOf depends on TimeOffRequestPeriod equality. This index is what
            // gotoTargetModule later receives.
            torPeriodIndex = torPeriods.torPeriods.indexOf(torPeriod);
            this.step4FindTorInPeriod();
        }

        /*
         * 4. Get all TORs for the determined time off request period.
         */
        private void step4FindTorInPeriod() {

            // The URI is derived from the chosen period, so step 3 must have set torPeriod first.
            String timeOffRequestsInPeriodLink = requestAlertHelper.getTORsInPeriodURI(torPeriod);
            WebServiceRequest torsInPeriodRequest = new WebServiceRequest(Method.GET, timeOffRequestsInPeriodLink, null, null,
                    new DefaultWebSvcResponseHandler() {
                        @Override
                        public void doHandleSuccessResponseInUI(int requestCode, RESTResponse response, int statusCode,
                                Context context) {
                            // The UI callback ends the gather once the background callback has
                            // processed the list.
                            finishThePlay();
                        }

                        @Override
                        public void handleSuccessfulResponseInBackground(int requestCode, RESTResponse response, int statusCode,
                                Context context) {
                            logI("Got list of TORs in period.");
                            handleTORResponse(response, context);
                        }

                        @Override
                        public void doHandleFailedResponseInUI(int requestCode, RESTResponse response, int httpResponseCode,
                                Context context) {
                            logW("Failure getting TORs in request period: " + httpResponseCode);
                            finishThePlay();
                        }
                    }, 0, activity);
            if (requestAlertHelper.shouldSetWebServiceRequestAcceptAll()) {
                torsInPeriodRequest.setAcceptAll(true);
            }
            torsInPeriodRequest.send();
        }

        /**
         * Scans the period's requests for the alert's RequestId. On the first match it sets theTOR
         * and the action flags and copies the whole list into torPeriod.timeOffRequests; without a
         * match nothing is stored.
         */
        private void handleTORResponse(RESTResponse response, Context context) {

            List<TimeOffRequest2> torsInPeriod = requestAlertHelper.getTimeOffRequestList(response, context);

            theTOR = null;
            for (TimeOffRequest2 tor : torsInPeriod) {
                logI("tor:" + tor.requestId);
                // Matches on the notification's RequestId, and tor.requestId must be non-null. If no TOR
                // matches, theTOR stays null and finishThePlay() reports a failure.
                if (!tor.requestId.equals(requestId)) {
                    continue;
                } else {
                    theTOR = tor;
                    // Accepting an offer takes precedence over approving.
                    // determineActionForRequest repeats the same choice in finishThePlay.
                    if (tor.isOfferAcceptable()) {
                        outcome.canAcceptOffer = true;
                    } else if (tor.isApprovable()) {
                        outcome.canApprove = true;
                    }
                    logI("BINGO!");
                    torPeriod.timeOffRequests.addAll(torsInPeriod);
                    break;
                }
            }
        }

        /**
         * Any logic that is based on the GLOBAL outcomes for this instance must occur here.
         */
        private void finishThePlay() {
            // The action flags and the view outcome are settled before dataGatheringDone is set,
            // so the UI sees final values once the polling loop exits.
            determineActionForRequest();
            determineViewOutcome();

            dataGatheringDone = true;

            // Notify of the fail when the time off request could not be found.
            boolean validOutcome = theTOR != null;
            if (!validOutcome) {
                // Failure is reported after dataGatheringDone is set, so onPostExecute still runs,
                // and it hides approve/reject because both flags were cleared.
                epicFail();
            }
        }

        /**
         * Based on the obtained time off request, determines whether it can be approved or its offer accepted. If the
         * request could not be obtained, no action is allowed.
         */
        private void determineActionForRequest() {
            if (theTOR == null) {
                outcome.canApprove = false;
                outcome.canAcceptOffer = false;
            } else {
                // With a request present, flags are only raised and never cleared, so the values
                // set in handleTORResponse remain.
                if (theTOR.isOfferAcceptable()) {
                    outcome.canAcceptOffer = true;
                } else if (theTOR.isApprovable()) {
                    outcome.canApprove = true;
                }
            }
        }

        /**
         * Example: in a manager context with approvalStatus equal to the OFFERED state, canView
         * stays false. In an employee context the same status is left to the helper's alert-type
         * check.
         */
        protected void determineViewOutcome() {
            outcome.canView = false;
            /*
             * Viewing is not allowed in a manager context for the statuses in ViewDisallowedRequestStatus.
             */

            if ((outcome.isMgrContext == true && ViewDisallowedRequestStatus.contains(approvalStatus))
                    || alertType == null) {
                return;
            }
            outcome.canView = (requestAlertHelper != null ? requestAlertHelper.isViewAllowedForAlertRequestType(alertType)
                    : false);
        }

        /**
         * Determines which module must be used, employee vs. manager, and native vs. extension.
         */
        private void determineTargetModule() {

            // The stored logon's licenses decide the employee or manager role; ModuleTracker
            // reports which modules the user has.
            Logon logon = KronosMobilePreferences.getLogonSettings(activity);

            ModuleTracker moduleTracker = ModuleTracker.getInstance();

            boolean hasEssModule = moduleTracker.userHasModule("navigator.extension.ess");
            boolean hasManageReqModule = moduleTracker.userHasModule("navigator.extension.managerequests");
            boolean hasNativeTORModule = moduleTracker.userHasModule("com.pelviza.wfc.mobile.timeoffrequestemployee");
            boolean hasNativeMgrTORModule = moduleTracker.userHasModule("com.pelviza.wfc.mobile.timeoffrequestmanager");

            boolean isEmpLicense = isEmp(logon);
            boolean isMgrLicense = isMgr(logon);
            // Only employee licensees can start with their own request; a manager-only user starts
            // with false.
            boolean isThisMyRequestAlert = isEmpLicense ? isThisMyRequestAlert(approvalStatus) : false;

            // A manager may act on a request initiated in his/her own context. This clause only keeps
            // isThisMyRequestAlert true for a manager when the requester is the logged-on person.
            if (isMgrLicense) {
                // For managers, the employee verdict is kept only when requesterId equals the
                // logged-on personId. Example: a user with both licenses whose id differs from
                // EmployeeList gets false and can only take the manager path.
                isThisMyRequestAlert = requesterId != null && requesterId.equals(KronosMobilePreferences.getLogonSettings(activity).personId)
                        ? (isThisMyRequestAlert == true ? true : false) : false;
            }

            // When the user has both licenses, the employee helper takes precedence.

            boolean isEmpHelper = isEmpLicense && isThisMyRequestAlert && (hasNativeTORModule || hasEssModule);
            // The two flags are exclusive, because the manager path is tried only when the
            // employee path is not chosen. If neither holds, no module name or helper is set and
            // the gather fails in step 1.
            boolean isMgrHelper = !isEmpHelper && isMgrLicense && !isThisMyRequestAlert && (hasNativeMgrTORModule || hasManageReqModule);

            determineTargetModuleNameAndHelper(isEmpHelper, isMgrHelper, hasEssModule, hasManageReqModule);
        }

        private void determineTargetModuleNameAndHelper(boolean isEmpModuleUsed, boolean isMgrModuleUsed, boolean hasEssModule,
                boolean hasManageReqModule) {

            // Extension modules are preferred over native ones: ESS over the native employee
            // module, and manage-requests over the native manager module.
            if (isEmpModuleUsed) {
                outcome.isMgrContext = false;
                targetModuleName = hasEssModule ? "navigator.extension.ess"
                        : "com.pelviza.wfc.mobile.timeoffrequestemployee";
            } else if (isMgrModuleUsed) {
                outcome.isMgrContext = true;
                targetModuleName = hasManageReqModule ? "navigator.extension.managerequests"
                        : "com.pelviza.wfc.mobile.timeoffrequestmanager";
            }

            // Without an approval status no helper is created, and step 1 treats that as missing
            // properties.
            if (approvalStatus != null) {
                this.createRequestAlertHelper();
            }
        }

        protected void createRequestAlertHelper() {

            // Creates the helper at most once per handler, so a later gather keeps the first
            // helper even if the target module changes.
            if ((targetModuleName != null) && (requestAlertHelper == null)) {
                if (outcome.isMgrContext) {
                    if (targetModuleName.equals("navigator.extension.managerequests")) {
                        requestAlertHelper = new ManageRequestAlertHelper((KMActivity) activity);
                    } else {
                        this.createNativeRequestAlertHelper();
                    }
                } else {
                    if (targetModuleName.equals("navigator.extension.ess")) {
                        requestAlertHelper = new ESSRequestAlertHelper((KMActivity) activity);
                    } else {
                        this.createNativeRequestAlertHelper();
                    }
                }
            }
        }

        /**
         * The native helper receives either the manager requests module or the employee's own
         * requests module, according to outcome.isMgrContext, which the caller has already set.
         */
        private void createNativeRequestAlertHelper() {
            NativeRequestAlertHelper nRAH = new NativeRequestAlertHelper((KMActivity) activity);
            if (outcome.isMgrContext) {
                nRAH.setMgrRequestModule(new Home.RequestsModule());
            } else {
                nRAH.setMyRequestModule(new Home.MyRequestsModule());
            }
            requestAlertHelper = nRAH;
        }

        /**
         * True when the status is set and outside ManagerRequestApprovalStatus, or when the alert
         * is a cover or swap request whose status is employee-actionable. Example: "Pending" is in
         * the manager set, so it yields true only through the second clause.
         */
        boolean isThisMyRequestAlert(String approvalStatus) {
            return !ManagerRequestApprovalStatus.contains(approvalStatus) || ((alertType != null)
                    && ValidEmpRequestTypes.contains(alertType.toString()) && ValidEmpRequestStatus.contains(approvalStatus));
        }

        /**
         * License enum constant names are looked up in the logon's license list.
         */
        private boolean isMgr(Logon logon) {
            return logon.licenses.contains(Logon.License.Workforce_Mobile_Manager.name());
        }

        private boolean isEmp(Logon logon) {
            return logon.licenses.contains(Logon.License.Workforce_Mobile_Employee.name());
        }
    }

    /**
     * Sends the approve, reject or offer-response request built by the helper for theTOR, using
     * the flags and request chosen by the gather.
     */
    class StateChangeTask extends AsyncTask<Void, Void, Void> {
        boolean doApprove = true;

        public StateChangeTask(boolean isApprove) {
            doApprove = isApprove;
        }

        @Override
        protected void onPreExecute() {
            // Lets the watcher prepare for the action before the background work begins.
            watcher.preAction();
        }

        @Override
        protected Void doInBackground(Void... args) {

            MediaContent data;
            // Accept-offer requests use the type-specific accept URI and payload; all others use
            // the approval URI for requestId.
            if (outcome.canAcceptOffer) {
                data = requestAlertHelper.getRequestDataForAcceptRejectAction(doApprove, theTOR);
            } else {
                data = requestAlertHelper.getRequestDataForApproveRejectAction(doApprove, theTOR);
            }

            // The MediaContent's name is sent as the request body, and its media type as the
            // entity type.
            String body = data.getName();
            MediaType entityMediaType = data.getMediaType();

            String uri = outcome.canAcceptOffer ? requestAlertHelper.getURIForAcceptRejectAction(alertType)
                    : requestAlertHelper.getApproveRejectURI(requestId);

            // A missing body or URI fails without a network call, using the helper's generic
            // failure message.
            if (body == null || uri == null) {
                handleRequestFail(null);
                return null;
            }
            Method httpMethod = requestAlertHelper.getApproveRejectHttpMethod();

            WebServiceRequest approveRequest = new WebServiceRequest(httpMethod, uri, null, body, new DefaultWebSvcResponseHandler() {
                // Carries the parsed server message from the background failure callback to the UI
                // failure callback. It stays null for non-server errors, which fall back to the
                // generic message.
                String errorMessage = null;

                @Override
                public void handleSuccessfulResponseInBackground(int requestCode, RESTResponse response, int statusCode,
                        Context context) {
                    // On success the alert itself is deleted through the watcher.
                    watcher.deleteAlertRequest();
                }

                /**
                 * Tries to parse out a server error message for relay to the user. If successfully parsed, it is displayed.
                 */
                @Override
                public void handleFailedResponseInBackground(int requestCode, RESTResponse response, int httpResponseCode,
                        Context context) {

                    if (response.status.isServerError()) {
                        errorMessage = requestAlertHelper.parseServerErrorMsg(response, context);
                    }

                    // The parent's failure handling still runs after the message is captured.
                    super.handleFailedResponseInBackground(requestCode, response, httpResponseCode, context);
                }

                @Override
                public void doHandleFailedResponseInUI(int requestCode, RESTResponse response, int httpResponseCode,
                        Context context) {
                    handleRequestFail(this.errorMessage);
                }
            }, 0, activity, entityMediaType);

            if (requestAlertHelper.shouldSetWebServiceRequestAcceptAll()) {
                approveRequest.setAcceptAll(true);
            }
            approveRequest.send();
            return null;
        }
    }
}
