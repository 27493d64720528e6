/*
 * Drives a single-day timecard screen. It takes the timecard, its activity views and the selected
 * date from the launching intent, then shows that day's rows in a details fragment or a punch map
 * fragment. Punches, paycodes and activity events are edited in separate editor activities
 * launched for result. Results come back through handleResult, which changes
 * timecard.timecardEntries and calls reloadDay to rebuild timecardDays, activityEvents and the
 * footer button. Access permissions and paycodes arrive asynchronously from the injected DataCache
 * and set the edit flags and action choice. Saving, approving and removing approval use REST
 * requests that parse in the background, then update the UI and either refetch or finish;
 * mustRefreshParent records whether the caller must refresh.
 */
package com.pelviza.mobile.android.timecard;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.pelviza.mobile.android.ContextPopupBar;
import com.pelviza.mobile.android.ExceptionsSummaryActivity;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.RestResponseListener;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.PayCodeList;
import com.pelviza.mobile.android.bean.TimecardBean2;
import com.pelviza.mobile.android.bean.TimecardData;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection.PayPeriod;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.newtimecard.ActivityNameDescription;
import com.pelviza.mobile.android.bean.xml.newtimecard.EmployeeTimecard;
import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.newtimecard.Punch;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimeCardEntry;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardActivityEvent;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardActivityUser;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardContext;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardView;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardView2;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.common.data.DataCache.DataCallback;
import com.pelviza.mobile.android.common.data.DataCache.DataKey;
import com.pelviza.mobile.android.common.timecard.DayDetailsFragment;
import com.pelviza.mobile.android.common.timecard.DayDetailsFragment.DayDetailsData;
import com.pelviza.mobile.android.common.timecard.DayDetailsFragment.DayDetailsListener;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.common.widget.ButtonDescriptor;
import com.pelviza.mobile.android.common.token.TokenRequest;
import com.pelviza.mobile.android.geotagging.GeotaggingMapListener;
import com.pelviza.mobile.android.geotagging.GeotaggingStatus;
import com.pelviza.mobile.android.geotagging.MapFragment2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.configuration.TimecardPunchTransferConfiguration;
import com.pelviza.mobile.android.punchmap.PunchMapDataSource;
import com.pelviza.mobile.android.punchmap.PunchMapListener;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.MapProviderFactory;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;
import com.pelviza.mobile.android.timecard.TimecardUtils.ApprovalAction;
import com.pelviza.mobile.android.timecard.TimecardUtils.TimecardFragmentTag;
import com.pelviza.mobile.android.utils.HtmlUtils;
import com.pelviza.mobile.android.widget.CustomAlertBuilder;
import com.pelviza.mobile.android.widget.ImageButton;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.restlet.data.Method;

/**
 * Serves as data source and listener for both fragments and as the callback for the
 * access-permission lookup; all of these roles read the same timecard, rowDate and timecardDays
 * fields held on this activity.
 */
public class DayDetailsActivity extends UnsavedDataActivity implements DayDetailsData, DayDetailsListener, PunchMapDataSource, PunchMapListener, DataCallback<AccessPermissions>, GeotaggingStatus, GeotaggingMapListener
{
    /**
     * Intent extra keys shared with the editor activities; the duration mode travels as a
     * TimeDisplayMode ordinal and is read back with values()[ordinal].
     */
    public static final String EMPLOYEE_NAME_EXTRA = "EmployeeName";
    public static final String DURATION_DISPLAY_EXTRA = "DurationDisplay";

    public static final String TIMECARD_EXTRA = "timecard";
    public static final String ACTIVITIES_SHIFTS_EXTRA = "activitiesShifts";
    public static final String TIMECARD_ROW_DATE_EXTRA = "timecardRowDate";
    public static final String CAN_ADD_COMMENT_EXTRA = "CanAddComment";

    /**
     * Request codes for startActivityForResult; handleResult dispatches on them, and the four
     * punch and paycode codes share one branch that reads the edited row from the TimeCardRowExtra
     * result extra.
     */
    public static final int PUNCH_EDIT_REQUEST = 1;
    public static final int PUNCH_ADD_REQUEST = 2;
    public static final int PAYCODE_EDIT_REQUEST = 3;
    public static final int PAYCODE_ADD_REQUEST = 4;
    public static final int EXCEPTIONS_REQUEST = 5;
    public static final int ACTIVITY_EDIT_REQUEST = 6;
    public static final int ACTIVITY_ADD_REQUEST = 7;

    /**
     * Bundle keys written by saveExtraState and read back in restoreState and onCreate.
     */
    private static final String MUST_REFRESH_PARENT_KEY = "mustRefreshParent";
    private static final String SELECTED_ROW_INDEX_KEY = "selectedRowIndex";
    private static final String CURRENT_FRAGMENT_KEY = "CurrentVisibleFragment";
    private static final String ACTIVITY_EVENT_IN_REVIEW_KEY = "activityEventInReview";

    private static final boolean TRUE_FLAG = true;
    private static final boolean FALSE_FLAG = false;

    /**
     * Compared with BusinessException.type in the save error handler; only a matching type opens
     * the dialog that offers to resubmit with overrideAccrualWarnings=true.
     */
    private static final String ACCRUAL_WARNING_TYPE = "10";

    /**
     * Picks which filtered list, getPunchItems or getPaycodeItems, replaceRow indexes into; addRow
     * ignores it.
     */
    private enum RowType { PUNCH, PAYCODE };

    /**
     * Set in onLoaded from TimecardPermissions and read by selectActionButton, canApproveDay and
     * canRemoveApprovalDay; both stay false until permissions have loaded.
     */
    protected boolean canAddApproval;
    protected boolean canRemoveApproval;

    /**
     * Activity views from the timecard service; loadFromIntent and fetchTimecard attach them to
     * the timecard rows, and fetchTimecardViews writes a fetched list into the intent so the next
     * reload picks it up.
     */
    private List<TimecardView> timecardViews;

    /**
     * The event handed to the activity editor most recently; handleResult copies the edited values
     * into this same object and matches results against its id, and it survives recreation through
     * saveExtraState.
     */
    private TimecardActivityEvent activityEvent;
    private List<TimecardActivityEvent> activityEvents;
    private List<ActivityNameDescription> activityMru;
    private TimecardActivityUser activityUser;

    /**
     * Read from the TIMECARD_TOKEN extra; while it is null fetchTimecardViews sends nothing.
     */
    private String timecardToken;
    private AccessPermissions permissions;
    protected ButtonDescriptor applyButton;
    protected ButtonDescriptor approveButton;
    protected ButtonDescriptor removeApprovalButton;
    private ImageButton switchViewButton;
    private ImageButton showMapButton;
    private ImageButton filterMapButton;
    protected Button primaryButton;
    /**
     * Both fragments are created in onCreate and swapped by showFragment, which sets
     * currentFragment and currentFragmentTag together.
     */
    private DayDetailsFragment dayDetailsFragment;
    private MapFragment2 punchMapFragment;
    private TimecardFragmentTag currentFragmentTag;
    Fragment currentFragment;
    /**
     * Set from the map provider in onCreate; when false, isLocationEnabled returns false and the
     * map button stays hidden.
     */
    boolean hasRealMapProvider;
    private TimeDisplayMode timeDisplayMode;

    /**
     * Supplies access permissions under the FACP key and the paycode lists, each delivered through
     * a DataCallback.
     */
    @Inject
    DataCache dataCache;

    /**
     * The whole timecard; rowDate selects which of its timecardEntries this screen shows, and
     * timecardDays holds those rows as returned by TimecardUtils.getRowsForDate.
     */
    private TimecardData timecard;
    private LocalDate rowDate;
    private List<TimecardDay> timecardDays;
    private boolean timecardEditable;
    /**
     * Paycodes by name, used to complete paycode edits before saving; created at the end of
     * onCreate.
     */
    private PaycodeCache paycodeCache;
    /**
     * These flags and employeeProfileSets are set in onLoaded from role-specific keys (EA_ keys
     * for employees, SA_ keys otherwise) and stay false until permissions load.
     */
    private boolean paycodeEditable;
    private boolean punchEditable;
    private boolean commentsAllowed;
    private boolean employeeProfileSets;

    /**
     * Set whenever server-side data may have changed. It decides RESULT_OK versus RESULT_CANCELED
     * and survives recreation through saveExtraState.
     */
    private boolean mustRefreshParent = false;

    /**
     * Index of the edited row within the filtered punch or paycode list, not within
     * timecard.timecardEntries; -1 for adds. It is saved across recreation because the editor's
     * result can arrive after the activity has been rebuilt.
     */
    int selectedRowIndex = -1;

    /**
     * Loads the most recently used activity names, then opens the activity editor whether the
     * request succeeds or fails; position and tcActivity are only passed through to
     * startActivityEditor.
     */
    private void fetchActivityMru(final int position, final TimecardActivityEvent tcActivity, final int requestCode) {
        logInfo("launching request to retrieve activities data from new timecard service.");
        setBusy();

        ResponseHandler mruHandler = new ResponseHandler()
        {
            @Override
            public void onSuccessInBackground(int requestId,
                                 RESTResponse response,
                                 int statusCode,
                                 Context context) {
                try {
                    // The body is first run through the HTML decoder and the raw text is used only
                    // when that returns null; if parsing throws, activityMru keeps whatever it
                    // held before and the editor still opens.
                    CharSequence processed = HtmlUtils.fromHtmlCompat(response
                            .readText());
                    JSONArray json = new JSONArray(
                            processed != null ? processed.toString() : response
                                    .readText());
                    activityMru = ActivityNameDescription.fromJsonArray(json);

                    // A synthetic entry whose name and description are both the localized search
                    // label, placed at index 0 so on a successful parse the first choice is always
                    // search.
                    ActivityNameDescription searchItem = new ActivityNameDescription();
                    searchItem.activityDescription = searchItem.activityName = context
                            .getString(R.string.activity_search_menu);
                    activityMru.add(0, searchItem);
                } catch (JSONException e) {
                    AppLog.errorWithCause("TimekeepingApp", "Parsing JSON error." + e, e);
                }
            }

            @Override
            public void onSuccess(int requestId,
                                  RESTResponse response,
                                  int statusCode,
                                  Context context) {
                // Runs on the UI thread after onSuccessInBackground has filled activityMru.
                startActivityEditor(position,tcActivity, requestCode);
                setBusyState(false);
            }

            @Override
            public void onError(int requestId,
                                RESTResponse response,
                                int statusCode,
                                Context context) {
                // show the activity editor even if mru service call fails
                startActivityEditor(position,tcActivity, requestCode);
                setBusyState(false);
            }

            @Override
            public void onErrorInBackground(int requestId,
                                 RESTResponse response,
                                 int statusCode,
                                 Context context) {
                // do nothing
            }
        };

        // GET with no query parameters and no body.
        RestRequest3 mruRequest = new RestRequest3(Method.GET,
                "/bridge/mobile/activitysearch/rest/{apiversion}/mru",
                null, null, mruHandler,
                2,
                this);
        mruRequest.setShowBusy(true);
        mruRequest.execute();
        setBusy();
    }

    private void logInfo(String message) {
        AppLog.info("TimekeepingApp", "DayDetails: " + message);
    }

    private boolean hasTime(Punch punch) {
        return punch != null && punch.timeStr != null;
    }

    /**
     * Second step of a server refresh: posts the timecard context for timecard.code to the token
     * endpoint, stores the returned views in the intent extras and rebuilds the screen through
     * reloadDay.
     */
    private void fetchTimecardViews()
    {
        if(timecardToken == null)
        {
            return;
        }
        logInfo("launching request to retrieve activities data from new timecard service.");
        setBusy();

        ResponseHandler timecardHandler = new ResponseHandler()
        {
            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {
                response.getRepresentation();
                // Written into the intent so that loadFromIntent, called by reloadDay on the UI
                // thread, reads these fresh views instead of the ones passed at launch.
                timecardViews = TimecardView.fetch(context, response.getRepresentation());
                getIntent().putParcelableArrayListExtra(ACTIVITIES_SHIFTS_EXTRA, (ArrayList<? extends Parcelable>) timecardViews);
            }

            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context)
            {
                reloadDay();
                setBusyState(false);
            }

            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context)
            {
                handleServerError();
                setBusyState(false);
            }

            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {
            }
        };

        TimecardContext timcardContext = TimecardUtils.buildRequest(this, timecard.code);
        // The braces are escaped because replaceFirst treats its first argument as a regular
        // expression.
        String fetchUrl = "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}".replaceFirst("\\{token\\}", timecardToken);
        String content = timcardContext.toXmlString();

        RestRequest3 req = new RestRequest3(Method.POST, fetchUrl, null, content, timecardHandler, 2, this);
        req.execute();
        setBusy();
    }

    /**
     * Reloads the whole timecard: in the background the summary is parsed, existing activity views
     * are reattached to its rows and the summary replaces the TIMECARD_EXTRA extra; on success the
     * screen is marked saved and fetchTimecardViews continues the chain.
     */
    private void fetchTimecard()
    {
        ResponseHandler fetchHandler = new ResponseHandler()
                                       {
                                           TimecardSummary summary =  null;


                                           @Override
                                           public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context)
                                           {

                                               summary = TimecardSummary.parse(context, response.getRepresentation());

                                               // Duration events are removed before reattaching,
                                               // the same steps loadFromIntent takes, so the views
                                               // match the new summary's rows.
                                               if (timecardViews != null)
                                               {
                                                   TimecardUtils.removeDurationEvents(timecardViews);
                                                   TimecardUtils.attachActivities(timecardViews, summary.timecardEntries);
                                               }

                                               getIntent().putExtra(TIMECARD_EXTRA, summary);
                                           }


                                           @Override
                                           public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context)
                                           {
                                               setBusyState(false);
                                               // The server copy has replaced the intent extra and
                                               // with it any local edits, so the unsaved flag is
                                               // cleared here.
                                               markSaved();
                                               fetchTimecardViews();
                                           }


                                           @Override
                                           public void onError(int requestId, RESTResponse response, int statusCode, Context context)
                                           {
                                               setBusyState(false);
                                               handleServerError();
                                           }


                                           @Override
                                           public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context)
                                           {
                                           }
                                       };

        String requestUrl = null;
        // Employees request their own timecard with myTimecard=true; every other role uses the
        // general query, both completed from buildQueryParams.
        if (TimecardUtils.getTimecardRole(this) == TimecardRole.EMP)
        {
            requestUrl = "/bridge/timecard/rest/{apiversion}/timecard?myTimecard=true{_queryParams_}";
        }
        else
        {
            requestUrl = "/bridge/timecard/rest/{apiversion}/timecard?{_queryParams_}";
        }
        HashMap<String, Object> queryParams = buildQueryParams();
        new RestRequest3(Method.GET, requestUrl, queryParams, null, fetchHandler, 1, this).execute();

        setBusy();
    }


    /**
     * Re-posts the timecard context under the current token and changes nothing locally; it is
     * what happens when the user declines to override accrual warnings.
     */
    private void postTokenRequest()
    {
        setBusy();

        ResponseHandler closeHandler = new ResponseHandler()
        {
            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {

            }

            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context)
            {
                setBusyState(false);
            }

            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context)
            {
                handleServerError();
                setBusyState(false);
            }

            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {

            }
        };

        TimecardContext timcardContext = TimecardUtils.buildRequest(this, timecard.code);
        String updateUrl = "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}".replaceFirst("\\{token\\}", AppPreferences.getCurrentToken(this));
        String content = timcardContext.toXmlString();
        RestRequest3 req = new RestRequest3(Method.POST, updateUrl, null, content, closeHandler, 2, this);
        req.execute();
        setBusy();
    }

    /**
     * Sends a PUT of the day's edits. With overrideAccrualWarnings false the submission is built
     * from timecard.timecardEntries; with true a newly constructed TimecardView2 is sent instead
     * and ?overrideAccrualWarnings=true is appended to the path.
     */
    private void saveTimecard(final boolean overrideAccrualWarnings)
    {
        ResponseHandler saveHandler = new ResponseHandler()
        {
            // Filled on the background thread by onErrorInBackground and read afterwards by
            // onError on the UI thread.
            private BusinessException businessException = null;


            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {
                timecardViews = TimecardView.fetch(context, response.getRepresentation());
            }


            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context)
            {
                mustRefreshParent = true;

                // True while the day could still be approved or unapproved; only then does the
                // screen stay open and refetch, otherwise a successful save closes it with
                // RESULT_OK.
                Boolean isAtLeastOnePartiallyApproved = (canApproveDay() || canRemoveApprovalDay());

                if (isTimecardEditable(timecard) && isAtLeastOnePartiallyApproved)
                {
                    // In demo mode the refetch is skipped and the local edits are just marked
                    // saved.
                    if (AppPreferences.isDemoMode(DayDetailsActivity.this))
                    {
                        setBusyState(false);
                        markSaved();
                        return;
                    }

                    // Refresh the timecard data
                    fetchTimecard();
                }
                else
                {
                    closeWithResult();
                }
            }


            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context)
            {
                setBusyState(false);
                // Set even on failure so the parent is asked to refresh when this screen closes;
                // updateSaveIcon(true) re-selects the footer button as if edits were pending.
                mustRefreshParent = true;
                updateSaveIcon(true);

                // businessException is filled in by onErrorInBackground. If it is null, or of another type,
                // the generic error path below is taken.
                if (businessException != null && ACCRUAL_WARNING_TYPE.equals(businessException.type))
                {
                    String title = getResources().getString(R.string.accrual_warnings_warning_title);
                    String message = getResources().getString(R.string.accrual_warnings_warning_body, businessException.reason);

                    CustomAlertBuilder alertBuilder = new CustomAlertBuilder(DayDetailsActivity.this);
                    alertBuilder.setTitle(title)
                    .setMessage(message)
                    .setIcon(null);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Resubmits through the same method with the override flag, which
                            // builds a new handler and request.
                            saveTimecard(true);
                        }
                    };
                    alertBuilder.setPositiveButton(android.R.string.yes, listener);

                    alertBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Declining does not save; it only re-posts the timecard context under
                            // the current token.
                            postTokenRequest();
                        }
                    });

                    alertBuilder.show();
                    return;
                }

                // The parsed reason becomes the message for handleServerError; the generic save
                // error string is used when no reason was parsed.
                String errorKey = businessException != null ? businessException.reason : null;
                if (errorKey == null)
                {
                    errorKey = context.getResources().getString(R.string.timecard_save_error);
                }
                handleServerError(errorKey);
            }


            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {
                // A null response leaves businessException null, which sends onError down the
                // generic error path.
                businessException = (response == null) ? null : BusinessException.parseFromRepresentation(context, response
                        .getRepresentation());
            }
        };

        String currentToken = AppPreferences.getCurrentToken(this);
        String saveUrl = "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}".replaceFirst("\\{token\\}", currentToken);

        List<TimecardDay> timecardEntries = timecard.timecardEntries;
        // The non-override submission is built from the entries of the whole timecard, not only
        // timecardDays, using the display mode and the currency format extra.
        TimecardView2 submission = overrideAccrualWarnings ? new TimecardView2() : TimecardUtils.buildSubmission(timecardEntries, timeDisplayMode, getPaycodeAmounts());
        // Must run after the submission is built, because it fills in paycode details for edits
        // that carry only a name.
        applyPaycodeEdits(submission);
        // Include the most recently used transfers in the submission
        submission.recentUsedTransfers = TimecardPunchTransferConfiguration.getPunchInstance(
               DayDetailsActivity.this,
               TimecardUtils.getTimecardRole(DayDetailsActivity.this) == TimecardRole.MGR ? UserRole.mgr : UserRole.user).getItems(null);
        String content = submission.toXmlString();

        AppLog.info("TimekeepingApp", "launching request to save timecard.");

        // Example: with the override set, the request path is the token URL followed by
        // ?overrideAccrualWarnings=true; otherwise nothing is appended.
        String queryParams = overrideAccrualWarnings ? "?overrideAccrualWarnings=true" : "";

        RestRequest3 request = new RestRequest3(Method.PUT, saveUrl + queryParams, null, content, saveHandler, 1, this);
        setBusy();
        request.execute();
    }


    /**
     * Approve closes the screen through finishWithResult(false), which returns RESULT_OK since
     * mustRefreshParent is now true. Remove approval refetches the timecard and stays open. In
     * demo mode the rows are approved locally and the screen finishes at once.
     */
    private void sendApproval(final ApprovalAction action)
    {
        // The action is sent for timecard.code on rowDate, with the handler below receiving the
        // outcome.
        TimecardUtils.sendApprovalAction(this, action, new ResponseHandler()
        {

            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {

            }



            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context)
            {
                mustRefreshParent = true;

                if (action == ApprovalAction.APPROVE)
                {
                    if (AppPreferences.isDemoMode(DayDetailsActivity.this))
                    {
                        setBusyState(false);
                        // Demo mode marks the day's rows approved locally and calls finish()
                        // without setting a result here.
                        TimecardUtils.approveDay(timecard, rowDate);
                        finish();
                        return;
                    }

                    finishWithResult(false);
                }
                else
                {
                    fetchTimecard();
                }
            }


            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context)
            {
                setBusyState(false);

                // The error response is handed to a shared ActivityRestCallback, through its
                // onSuccess method, to be presented to the user.
                ActivityRestCallback activityRestCallback = new ActivityRestCallback(DayDetailsActivity.this, true);
                activityRestCallback.onSuccess(context, DayDetailsActivity.this.getClass(), response);
            }



            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {

            }

        }, timecard.code, rowDate, null, true);

        setBusy();
    }

    /**
     * Shows the day's approval status in the name label only when partial approval is enabled: the
     * status string chosen from the day's rows is drawn in a light sans-serif span with its
     * matching icon on the left. Otherwise the label is made invisible but keeps its space.
     */
    private void updateNameLabel()
    {

        TextView statusLabel = (TextView) findViewById(R.id.name_label);

        if (TimecardUtils.isPartialApprovalEnabled())
        {
            int statusTextResId = TimecardUtils.getApprovalStatusText(timecard, TimecardUtils.getRowsForDate(timecard, rowDate));
            int statusTextIcon = TimecardUtils.getStatusIcon(statusTextResId);

            if (statusLabel != null)
            {
                String statusTextHeroic = getResources().getString(statusTextResId);
                SpannableStringBuilder statusTextHighLight = new SpannableStringBuilder();
                TypefaceSpan fontSpan = new TypefaceSpan("sans-serif-light");
                statusTextHighLight.append(statusTextHeroic);
                // The span runs from 0 to the full length, so the whole status text uses the light
                // font.
                statusTextHighLight.setSpan(fontSpan, 0, statusTextHighLight.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                statusLabel.setText(statusTextHighLight);

                statusLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(statusTextIcon, null), null, null, null);
                statusLabel.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.timecard_subheader_icon_padding));
                statusLabel.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            statusLabel.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Applies the chosen descriptor to the single footer button. The apply button is enabled only
     * when isCustomSection is true (callers pass the unsaved state), so with no pending edits it
     * shows in the disabled colour; approve and remove approval are always enabled.
     */
    private void applyButtonState(ButtonDescriptor button, boolean isCustomSection)
    {
        button.applyToButton(primaryButton);

        int disabledColor = getResources().getColor(R.color.timecard_footer_text_color_disabled);
        int enableColor = getResources().getColor(R.color.timecard_footer_text_color);

        if (button == applyButton)
        {
            primaryButton.setTextColor(isCustomSection ? enableColor : disabledColor);
            primaryButton.setEnabled(isCustomSection);
        }
        else
        {
            primaryButton.setTextColor(enableColor);
            primaryButton.setEnabled(true);
        }

        primaryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Details view: only the map button, and only when isLocationEnabled is true. Map view: the
     * switch-back and filter buttons. Any other tag leaves visibility as it was.
     */
    private void updateButtonVisibility(TimecardFragmentTag showFragment)
    {
        switch (showFragment)
        {
            case TIMECARD_DAY_DETAILS_TAG:
                switchViewButton.setVisibility(View.GONE);
                showMapButton.setVisibility(isLocationEnabled() ? View.VISIBLE : View.GONE);
                filterMapButton.setVisibility(View.GONE);
                break;
            case TIMECARD_PUNCH_FRAGMENT_TAG:
                switchViewButton.setVisibility(View.VISIBLE);
                showMapButton.setVisibility(View.GONE);
                filterMapButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the current fragment and puts the new one in the container under the tag's name,
     * which is how onLoaded and reloadDay find the details fragment again; both transactions are
     * committed asynchronously by the FragmentManager.
     */
    private void showFragment(Fragment fragment, TimecardFragmentTag tag)
    {
        // Cannot reload the same fragment
        if (fragment == null || fragment.isVisible())
        {
            return;
        }

        // Remove the current fragment before showing the new one
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(currentFragment);
        transaction.commit();

        // The fields change before the buttons are updated so updateButtonVisibility and
        // selectActionButton see the new view.
        currentFragmentTag = tag;
        currentFragment = fragment;

        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, tag.name());
        transaction.commit();

        updateButtonVisibility(tag);

        applyButtonState(selectActionButton(isUnsaved()), isUnsaved());
    }

    /**
     * Builds the row for a newly added activity: the row comes from the TimeCardRowNew extra in
     * the editor's result, gets one TimecardView whose only event is activityEvent, and is added
     * to the timecard. The same view is appended to timecardViews so later reattachment includes
     * it.
     */
    private void addActivityFromIntent(Intent intent)
    {
        // start activity on a new row
        TimecardDay newRow = intent.getParcelableExtra("TimeCardRowNew");
        newRow.lines = new ArrayList<TimecardView>();

        TimecardView line =  new TimecardView();
        line.applyDtm = newRow.date;
        List<TimecardActivityEvent> events = new ArrayList<TimecardActivityEvent>();
        events.add(activityEvent);
        line.events = events;
        newRow.lines.add(line);

        addRow(newRow, null);

        if(timecardViews != null)
        {
            timecardViews.add(line);
        }
    }

    /**
     * Appends to the whole timecard and re-sorts it by time; timecardDays is not touched here and
     * is rebuilt by the reloadDay call that handleResult makes afterwards.
     */
    private void addRow(TimecardDay row, RowType rowType)
    {
        List<TimecardDay> timecardDays = timecard.timecardEntries;
        timecardDays.add(row);
        TimecardUtils.sortRowsByTime(timecardDays);
    }


    /**
     * Maps rowIndex through the filtered punch or paycode list to the row object, finds that
     * object by identity in timecard.timecardEntries and swaps in the edited row. Example: day
     * rows [A punch, B paycode, C punch] give the punch list [A, C], so rowIndex 1 replaces C.
     * When the object is not found the entries are only re-sorted.
     */
    private void replaceRow(TimecardDay newRow, RowType rowType, int rowIndex)
    {
        // The filtered list is derived from timecardDays, which still holds the old row objects at
        // this point, so the identity search below can find them.
        List<TimecardDay> days = rowType.equals(RowType.PUNCH) ? getPunchItems() : getPaycodeItems();
        TimecardDay oldRow = days.get(rowIndex);
        List<TimecardDay> timecardDays = timecard.timecardEntries;
        int index = -1;
        TimecardDay day;

        for (int i = 0; i < timecardDays.size(); i++)
        {
            day = timecardDays.get(i);
            if (day == oldRow)
            {
                index = i;
                break;
            }
        }

        if (index >= 0)
        {
            timecardDays.set(index, newRow);
        }

        TimecardUtils.sortRowsByTime(timecardDays);

        // update current visible list
        List<TimecardDay> rowsForDate = TimecardUtils.getRowsForDate(timecard, rowDate);
        this.timecardDays = rowsForDate;
    }

    /**
     * Needs three things: the role's location-view permission (MANAGER_ key for managers,
     * EMPLOYEE_ otherwise), at least one located punch in a copy of the day whose deleted punches
     * have lost their locations, and a real map provider. Returns false until permissions load.
     */
    private boolean isLocationEnabled()
    {
        boolean isAllowed = false;
        if (permissions != null)
        {
            String locationKey = TimecardUtils.getTimecardRole(this).equals(TimecardRole.MGR) ? "MANAGER_LOCATION_VIEW_DATA"
                    : "EMPLOYEE_LOCATION_VIEW_DATA";
            isAllowed = permissions.isAllowed(locationKey);
        }
        isAllowed = isAllowed ? TimecardUtils.hasLocatedPunch(copyDayForRequest()) : isAllowed;
        return isAllowed && hasRealMapProvider;
    }

    /**
     * Approval needs the day-details token; when none is stored it is requested first and the
     * approval continues from the token flow, otherwise it is sent at once.
     */
    private void handleApproval(final ApprovalAction action)
    {
        if (AppPreferences.getDayDetailsToken(KronosMobile.getInstance()) == null)
        {
            requestTokenThen(action);
        }
        else
        {
            sendApproval(action);
        }
    }

    /**
     * Each header button ignores taps while a request is in flight.
     */
    private void setupClickListeners()
    {
        // Set Listeners on Filter Map Button
        filterMapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isBusy())
                {
                    return;
                }

                punchMapFragment.loadPunchMap();
            }
        });

        // Set Listeners on Show Punch Map Button
        showMapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isBusy())
                {
                    return;
                }

                showFragment(punchMapFragment, TimecardFragmentTag.TIMECARD_PUNCH_FRAGMENT_TAG);
            }
        });

        // Set Listeners on Switch View Button
        switchViewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isBusy())
                {
                    return;
                }

                // With unsaved edits on the details view the discard confirmation is shown; in
                // every other case the tap acts as back navigation.
                if (isUnsaved() && currentFragmentTag == TimecardFragmentTag.TIMECARD_DAY_DETAILS_TAG)
                {
                    confirmDiscard();
                }
                else
                {
                    onBackPressed();
                }
            }
        });

    }

    /**
     * Creates the three footer descriptors that selectActionButton chooses among for the single
     * primary button. Each click is dropped while busy, and the view is disabled only while its
     * handler starts the work, since the requests themselves run asynchronously.
     */
    private void createButtons()
    {
        applyButton = new ButtonDescriptor(getString(R.string.timecard_summary_status_apply), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isBusy())
                {
                    return;
                }

                view.setEnabled(false);
                saveAndFinish();
                view.setEnabled(true);
            }
        });

        approveButton = new ButtonDescriptor(getString(R.string.tcapproval_activity_button_approve), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isBusy())
                {
                    return;
                }

                view.setEnabled(false);
                handleApproval(ApprovalAction.APPROVE);
                view.setEnabled(true);
            }
        });

        removeApprovalButton = new ButtonDescriptor(getString(R.string.app_menu_remove_approval), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isBusy())
                {
                    return;
                }

                view.setEnabled(false);
                handleApproval(ApprovalAction.REMOVE);
                view.setEnabled(true);
            }
        });

    }

    /**
     * Marks the punch deleted and clears its time, comments, unsaved comment data and transfer, so
     * hasTime and getPunchItems treat it as gone; modified is reset to false at the same time.
     */
    private void markPunchDeleted(Punch punch)
    {
        punch.deleted = TRUE_FLAG;
        punch.modified = FALSE_FLAG;
        punch.timeStr = null;
        punch.commentsAndNotes = null;
        punch.unsavedCommentsUIData = null;
        punch.transfer = null;
    }

    /**
     * Rebuilds the day's rows from the full timecard, whether extended actions are allowed on them
     * and the activity events they carry; run after the timecard or the permissions change.
     */
    private void refreshDayData()
    {
        timecardDays = TimecardUtils.getRowsForDate(timecard, rowDate);
        timecardEditable = TimecardUtils.canShowExtendedActions(timecardDays, timecard, permissions, this);
        activityEvents = TimecardUtils.collectEvents(timecardDays);
    }


    /**
     * Replaces an edit's paycode with the cached paycode of the same name when the id is null or
     * empty or the type is missing; a name not in the cache yields null.
     */
    private void applyPaycodeEdits(TimecardView2 submission)
    {
        if (submission.paycodeEdits == null)
        {
            return;
        }

        for (PaycodeEdit paycodeEdit : submission.paycodeEdits)
        {
            String paycodeId = paycodeEdit.paycode.id;
            boolean needsPaycodeInfo = paycodeId == null || paycodeId.length() == 0 || paycodeEdit.paycode.pcType == null;

            if (needsPaycodeInfo)
            {
                paycodeEdit.paycode = paycodeCache.get(paycodeEdit.paycode.name);
            }
        }
    }

    /**
     * Chooses remove approval, approve or apply. Pending edits (isCustomizedSection true) or an
     * uneditable day always give apply. Otherwise an approved day gives remove approval when
     * allowed, an unapproved day gives approve when allowed, else apply. Example: a manager with
     * manager approval and a disabled row, canRemoveApproval true, no edits and an editable day
     * gets removeApprovalButton.
     */
    private ButtonDescriptor selectActionButton(boolean isCustomizedSection)
    {
        boolean canAddApproval = this.canAddApproval;
        boolean canRemoveApproval = this.canRemoveApproval;
        boolean isRowEditable = isTimecardEditable(timecard);
        List<TimecardDay> timecardRows = TimecardUtils.getRowsForDate(this.timecard, this.rowDate);

        return isApproved(timecardRows) && canRemoveApproval && !isCustomizedSection && isRowEditable ? removeApprovalButton : canAddApproval && !isCustomizedSection && isRowEditable && !isApproved(timecardRows) ? approveButton
                : applyButton;
    }

    /**
     * Requests a day-details token. In this listener the token arrives through showMessage, which
     * stores it in preferences, and the approval continues from onSessionExpired through
     * initDayDetailsTimecard; onRestResponse is handled as a failure.
     */
    private void requestTokenThen(final ApprovalAction action)
    {
        logInfo("launching request for token.");


        RestResponseListener l = new RestResponseListener()
                                  {

                                      @Override
                                      public void onRestResponse(int requestId, RESTResponse response, int statusCode, Context context)
                                      {
                                          DayDetailsActivity.this.handleServerError();
                                          setBusyState(false);
                                      }


                                      @Override
                                      public void showMessage(String message, Context context)
                                      {
                                          AppPreferences.setDayDetailsToken(context, message);
                                      }


                                      @Override
                                      public void onRestError(int requestId, RESTResponse response, int statusCode, Context context)
                                      {
                                      }


                                      @Override
                                      public void onSessionExpired(Context context)
                                      {
                                          setBusyState(false);

                                          // initDayDetailsTimecard returns without a request if
                                          // showMessage has stored no token.
                                          initDayDetailsTimecard(action);
                                      }
                                  };
        new TokenRequest(l, this).requestToken();
        setBusy();
    }

    /**
     * Rebuilds all day state from the intent extras: timecard, activity views, token, new timecard
     * state, activity user and row date, with HOURS_MINUTES as the duration mode when that extra
     * is missing. After the views are attached and the day's rows derived, the events go through
     * removeDeletedChanges and the rows through removeInvalidRows.
     */
    private void loadFromIntent()
    {
        timecard = getIntent().getParcelableExtra(TIMECARD_EXTRA);
        timecardViews = getIntent().getParcelableArrayListExtra(ACTIVITIES_SHIFTS_EXTRA);
        timecardToken = getIntent().getStringExtra("TIMECARD_TOKEN");

        EmployeeTimecard newTimecardData = getIntent().getParcelableExtra("ACTIVITY_EMPLOYEE");
        activityUser = getIntent().getParcelableExtra("ACTIVITY_USER");
        // Requires the TIMECARD_EXTRA extra; the employee state is stored on it for
        // isActivitySectionVisible and startActivityEditor.
        timecard.newTimecardState = newTimecardData;

        String timecardRowDate = getIntent().getStringExtra(TIMECARD_ROW_DATE_EXTRA);

        int durationDisplay = getIntent().getIntExtra(DURATION_DISPLAY_EXTRA, TimeDisplayMode.HOURS_MINUTES.ordinal());
        timeDisplayMode = TimeDisplayMode.values()[durationDisplay];

        rowDate = TimecardUtils.parseIsoDate(timecardRowDate);

        if (timecardViews != null)
        {
            TimecardUtils.removeDurationEvents(timecardViews);
            TimecardUtils.attachActivities(timecardViews, timecard.timecardEntries);
        }

        refreshDayData();

        TimecardUtils.removeDeletedChanges(activityEvents);
        TimecardUtils.removeInvalidRows(timecardDays);
    }

    /**
     * Clones the day's rows so locations can be dropped without touching the real timecard: a
     * row's in or out location is cleared when that punch is missing or deleted. Used for map data
     * and for the located-punch check.
     */
    private TimecardData copyDayForRequest() {
        TimecardData dayDetailsCopy = new TimecardData();
        List<TimecardDay> timecardRows = TimecardUtils.getRowsForDate(timecard, rowDate);

        List<TimecardDay> cloned = new ArrayList<TimecardDay>();
        for (TimecardDay day : timecardRows) {
            TimecardDay copy = (TimecardDay) day.clone();
            cloned.add(copy);

            TimeCardEntry inPunch = copy.inPunch;

            if (inPunch == null || inPunch.deleted) {
                copy.inLocation = null;
            }

            TimeCardEntry outPunch = copy.outPunch;

            if (outPunch == null || outPunch.deleted) {
                copy.outLocation = null;
            }
        }

        dayDetailsCopy.timecardEntries = cloned;

        return dayDetailsCopy;
    }

    /**
     * RESULT_OK tells the caller to refresh, RESULT_CANCELED that nothing changed; an empty intent
     * is attached either way.
     */
    private void closeWithResult()
    {
        setResult(mustRefreshParent ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
        ViewUtils.slideBackward(this);
    }

    /**
     * For edits the given event is sent; for adds a new event is made for the timecard's employee
     * with changeable name and times, and a new row for rowDate goes out as TimeCardRowNew. Either
     * way the event is kept in activityEvent so handleResult can match the result by id.
     */
    private void startActivityEditor(int position, TimecardActivityEvent tcActivity, int requestCode)
    {
        Intent i = new Intent(this, ActivityEditor.class);
        String action = "";
        if (requestCode == ACTIVITY_EDIT_REQUEST)
        {
            action = "EDIT";
        }
        else if (requestCode == ACTIVITY_ADD_REQUEST)
        {
            action = "ADD";
            tcActivity = new TimecardActivityEvent();
            tcActivity.canChangeStartStopTime = true;
            tcActivity.canChangeActivityName = true;
            tcActivity.activityDescription = "";
            tcActivity.laborAccountId = "";
            tcActivity.laborAccountName = "";

            tcActivity.employeeId = this.timecard.newTimecardState.employeeId;

            TimecardDay row = new TimecardDay();
            row.date = this.rowDate;

            i.putExtra("TimeCardRowNew", row);
        }

        activityEvent = tcActivity;
        i.putExtra("action", action);
        i.putExtra("activityEvent", tcActivity);

        i.putExtra(EMPLOYEE_NAME_EXTRA, timecard.description);
        i.putExtra(TIMECARD_ROW_DATE_EXTRA, TimecardUtils.toDateString(rowDate));
        i.putExtra("timecardRole", getIntent().getIntExtra("timecardRole", -1));

        // If user is not a manager, allow user to edit the activity. If not, the activity will be read only.
        i.putExtra("activityIsEditable", !TimecardUtils.getTimecardRole(this).equals(TimecardRole.MGR));
        // activityMru is passed as last loaded, so a failed MRU request leaves the previous list
        // or null.
        i.putParcelableArrayListExtra("activityMRU", (ArrayList<? extends Parcelable>) activityMru);

        startActivityForResult(i, requestCode);
        ViewUtils.slideForward(this);
    }

    /*
     * intent must have TCReadOnlyActivity.REQUEST_PATH_EXTRA extra
     */
    private void openExceptionsOrEdit(int position, String exceptionLabel,
            String type) {
        // The exceptions are shown only if the timecard and its punches are editable
        boolean inEditMode = timecardEditable && punchEditable;
        // The exceptions screen opens only after the exceptions load and parse to a non-null
        // result.
        if (inEditMode) {
            ResponseHandler handler = new ResponseHandler() {
                TimecardBean2 exceptions = null;

                @Override
                public void onSuccessInBackground(int requestId, RESTResponse response,
                        int statusCode, Context context) {
                    exceptions = TimecardBean2.loadTimecards(context,
                            response.getRepresentation());
                }

                @Override
                public void onSuccess(int requestId, RESTResponse response,
                        int statusCode, Context context) {
                    if (exceptions != null) {
                        setBusyState(false);
                        Intent i_orig = getIntent();
                        String pathFromOrig = i_orig
                                .getStringExtra(TCReadOnlyActivity.REQUEST_PATH_EXTRA);

                        Intent i = RestRequestFactory2
                                .createRestIntent(
                                        DayDetailsActivity.this,
                                        R.string.content_type_timecards,
                                        R.string.action_view_exceptions);
                        // The exceptions screen gets the day and punch type to show, the original
                        // request path and the ExitOnSave flag; its result returns as
                        // EXCEPTIONS_REQUEST.
                        i.putExtra(ExceptionsSummaryActivity.RESPONSE_EXTRA,
                                exceptions);
                        i.putExtra("ExitOnSave", true);
                        i.putExtra(TCReadOnlyActivity.REQUEST_PATH_EXTRA, pathFromOrig);
                        i.putExtra("DayToDisplay",
                                TimecardUtils.toDateString(rowDate));
                        i.putExtra("TypeToDisplay",
                                type);
                        i.putExtra(
                                "timecardRole",
                                DayDetailsActivity.this.getIntent()
                                        .getIntExtra("timecardRole", -1));

                        startActivityForResult(i, EXCEPTIONS_REQUEST);
                        ViewUtils.slideForward(DayDetailsActivity.this);
                    }
                }

                @Override
                public void onError(int requestId, RESTResponse response,
                        int statusCode, Context context) {
                    setBusyState(false);
                    handleServerError();
                }

                @Override
                public void onErrorInBackground(int requestId, RESTResponse response,
                        int statusCode, Context context) {
                    // not used
                }
            };

            Intent i = getIntent();
            String path = i.getStringExtra(TCReadOnlyActivity.REQUEST_PATH_EXTRA);

            // Re-issues the request path stored in this activity's intent to load the exception
            // data.
            RestRequest3 request = new RestRequest3(path,
                    1, this, handler);
            request.execute();
            setBusy();
        } else {
            // Just launch in edit mode
            startPunchEditor(PUNCH_EDIT_REQUEST, position);
        }
    }

    /**
     * Edits send a clone, so the editor's changes reach the timecard only through handleResult.
     * Adds send a generated row for rowDate with an editable, empty paycode edit and the day's
     * approval flags from applyOverrideFlags.
     */
    private void startPaycodeEditor(int requestCode, int rowIndex)
    {
        selectedRowIndex = rowIndex;

        List<TimecardDay> days = getPaycodeItems();
        Intent i = new Intent(this, PaycodeEditorActivity.class);

        String actionExtra = null;
        TimecardDay day = null;
        if (requestCode == PAYCODE_EDIT_REQUEST)
        {
            day = (TimecardDay) days.get(rowIndex).clone();
            actionExtra = "EDIT";
        }
        else if (requestCode == PAYCODE_ADD_REQUEST)
        {
            day = new TimecardDay();
            day.date = rowDate;
            day.isGenerated = true;
            PaycodeEdit edit = new PaycodeEdit();
            edit.editable = true;
            day.overrideEntry = edit;
            this.applyOverrideFlags(day, timecard, rowDate);
            actionExtra = "ADD";
        }

        // The whole timecard and every edit flag travel with the row so the editor can apply the
        // same rules.
        CurrencyFormat format = getPaycodeAmounts();
        i.putExtra(DURATION_DISPLAY_EXTRA, timeDisplayMode.ordinal());
        i.putExtra("PaycodeEditorActivity.currencyPreferenceExtra", format);
        i.putExtra("action", actionExtra);
        i.putExtra(TIMECARD_ROW_DATE_EXTRA, TimecardUtils.toDateString(rowDate));
        i.putExtra("TimeCardRowExtra", day);
        i.putExtra(EMPLOYEE_NAME_EXTRA, timecard.description);
        i.putExtra("timecardRole", getIntent().getIntExtra("timecardRole", -1));
        i.putExtra("timecardIsEditable", timecardEditable);
        i.putExtra("timecard", timecard);
        i.putExtra("paycodeIsEditable", this.paycodeEditable);
        i.putExtra(CAN_ADD_COMMENT_EXTRA, this.commentsAllowed);

        startActivityForResult(i, requestCode);
        ViewUtils.slideForward(this);

    }

    /**
     * Edits send a clone whose missing in or out punch is filled with an empty Punch, so the
     * editor gets both; adds send a generated row with two editable empty punches and the day's
     * approval flags.
     */
    private void startPunchEditor(int requestCode, int rowIndex)
    {
        selectedRowIndex = rowIndex;

        List<TimecardDay> days = getPunchItems();
        Intent intent = new Intent(this, PunchEditorActivity.class);

        String action = null;
        TimecardDay punchDay = null;

        if (requestCode == PUNCH_EDIT_REQUEST)
        {
            punchDay = (TimecardDay) days.get(rowIndex).clone();

            if (punchDay.inPunch == null)
            {
                punchDay.inPunch = new Punch();
            }
            if (punchDay.outPunch == null)
            {
                punchDay.outPunch = new Punch();
            }
            action = "EDIT";
        }
        else if (requestCode == PUNCH_ADD_REQUEST)
        {
            punchDay = new TimecardDay();
            punchDay.isGenerated = true;
            punchDay.date = rowDate;
            punchDay.inPunch = new Punch();
            punchDay.inPunch.editable = true;
            punchDay.outPunch = new Punch();
            punchDay.outPunch.editable = true;
            this.applyOverrideFlags(punchDay, timecard, rowDate);
            action = "ADD";
        }

        intent.putExtra("action", action);
        intent.putExtra("TimeCardRowExtra", punchDay);
        intent.putExtra(EMPLOYEE_NAME_EXTRA, timecard.description);
        intent.putExtra(TIMECARD_ROW_DATE_EXTRA, TimecardUtils.toDateString(rowDate));
        intent.putExtra("timecardRole", getIntent().getIntExtra("timecardRole", -1));
        intent.putExtra("timecardIsEditable", timecardEditable);
        intent.putExtra("PunchIsEditable", punchEditable);
        intent.putExtra(CAN_ADD_COMMENT_EXTRA, commentsAllowed);

        startActivityForResult(intent, requestCode);
        ViewUtils.slideForward(this);
    }

    /**
     * The footer button starts blank and invisible until applyButtonState fills it.
     */
    private void bindViews()
    {
        switchViewButton = (ImageButton) findViewById(R.id.switchViewButton);
        showMapButton = (ImageButton) findViewById(R.id.showMapButton);
        filterMapButton = (ImageButton) findViewById(R.id.filterMapButton);
        primaryButton = (Button) findViewById(R.id.primaryAction);
        primaryButton.setText("");
        primaryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The date comes from rowDate as read from the intent; the name label stays hidden until
     * updateNameLabel decides.
     */
    private void initHeader()
    {
        TextView dateHeader = (TextView) findViewById(R.id.short_date_label);
        dateHeader.setText(DateTimeFormatHelper.formatLocalDate(getDate(), false));

        TextView nameHeader = (TextView) findViewById(R.id.name_label);
        nameHeader.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the new timecard service for rowDate alone under the day-details token, with
     * returnTimecard=false and includeActivity=true, and sends the approval once that call
     * succeeds.
     */
    private void initDayDetailsTimecard(final ApprovalAction action)
    {
        if (AppPreferences.getDayDetailsToken(KronosMobile.getInstance()) == null)
        {
            return;
        }

        logInfo("launching request to initialize new timecard service with day details token.");

        ResponseHandler handler = new ResponseHandler()
        {
            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {

            }



            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context)
            {
                setBusyState(false);
                // Proceed to request.
                sendApproval(action);
            }



            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context)
            {
                DayDetailsActivity.this.handleServerError();
                setBusyState(false);
            }



            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context)
            {

            }
        };

        String code = timecard.code;
        boolean isEmployee = TimecardUtils.getTimecardRole(this) == TimecardRole.EMP;

        // Start and end are the same string: rowDate at midnight in this pattern with a literal Z,
        // formatted with the English locale so the text does not vary by device locale.
        String onDate = rowDate.toString("yyyy-MM-dd'T'00:00:00'Z'", Locale.ENGLISH);

        String startDate = onDate;
        String endDate = onDate;

        TimecardContext timcardContext = new TimecardContext("DATERANGE", code, isEmployee, startDate, endDate);
        String fetchUrl = "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}".replaceFirst("\\{token\\}", AppPreferences.getDayDetailsToken(KronosMobile.getInstance()))
                + "?returnTimecard=false&includeActivity=true";
        String content = timcardContext.toXmlString();
        RestRequest3 req = new RestRequest3(Method.POST, fetchUrl, null, content, handler, 2, this);
        req.execute();
        setBusy();
    }


    /**
     * Managers cannot add activities here, so for them the tap does nothing; others load the MRU
     * list first, which then opens the editor with ACTIVITY_ADD_REQUEST.
     */
    @Override
    public void onAddActivity()
    {
        if (TimecardUtils.getTimecardRole(this) != TimecardRole.MGR)
        {
            fetchActivityMru(-1, null, ACTIVITY_ADD_REQUEST);
        }
    }

    /**
     * Permissions have arrived: edit flags are set by role, the details fragment is redrawn with
     * them if it is showing, approval rights are computed, and the buttons, busy state and status
     * label are refreshed.
     */
    @Override
    public void onLoaded(AccessPermissions data)
    {
        permissions = data;

        TimecardRole role = TimecardUtils.getTimecardRole(this);

        // Example: an employee is checked against EA_PAYCODE_EDITS and any other role against
        // SA_PAYCODE_EDITS; comments use canAdd rather than isAllowed.
        String paycodeKey = role == TimecardRole.EMP ? "EA_PAYCODE_EDITS" : "SA_PAYCODE_EDITS";
        paycodeEditable = permissions.isAllowed(paycodeKey);

        String punchKey = role == TimecardRole.EMP ? "EA_PUNCH_EDITS" : "SA_PUNCH_EDITS";
        punchEditable = permissions.isAllowed(punchKey);

        String commentKey = role == TimecardRole.EMP?"EA_TCE_COMMENTS":"SA_TCE_COMMENTS";
        commentsAllowed = permissions.canAdd(commentKey);

        employeeProfileSets = permissions.isAllowed("SA_USE_EMPLOYEE_PROFILE_SETS");

        // refresh data only if current fragment is day details view
        if (currentFragmentTag == TimecardFragmentTag.TIMECARD_DAY_DETAILS_TAG)
        {
            refreshDayData();
            TimecardUtils.removeInvalidRows(timecardDays);
            DayDetailsFragment detailsFragment = (DayDetailsFragment) getFragmentManager().findFragmentByTag(TimecardFragmentTag.TIMECARD_DAY_DETAILS_TAG.name());
            if(detailsFragment != null)
            {
                detailsFragment.showDay(permissions);
            }
        }

        // Computed before selectActionButton below, which reads both values.
        canAddApproval = TimecardPermissions.canAddApproval(this, role);
        canRemoveApproval = TimecardPermissions.canRemoveApproval(role, permissions);

        updateButtonVisibility(currentFragmentTag);

        applyButtonState(selectActionButton(isUnsaved()), isUnsaved());

        setBusyState(false);

        updateNameLabel();

    }

    @Override
    public void onPunchSelected(int rowIndex) {
        startPunchEditor(PUNCH_EDIT_REQUEST, rowIndex);
    }

    /**
     * The failure outcome of the permission request: busy is cleared and a server error is shown.
     */
    @Override
    public void onResult(AccessPermissions data)
    {
        setBusyState(false);
        handleServerError();
    }

    @Override
    public void onAddPaycode() {
        startPaycodeEditor(PAYCODE_ADD_REQUEST, -1);
    }

    /**
     * Rebuilds everything from the intent extras and redraws; this is the common step after each
     * local edit and after a server refetch. Unlike onLoaded, the fragment is asked to redraw with
     * null permissions.
     */
    protected void reloadDay()
    {
        loadFromIntent();
        // need to update header (punch map button)
        updateButtonVisibility(currentFragmentTag);

        // Refresh action button
        applyButtonState(selectActionButton(isUnsaved()), isUnsaved());

        // refresh approval status
        updateNameLabel();

        if (currentFragmentTag == TimecardFragmentTag.TIMECARD_DAY_DETAILS_TAG)
        {
            DayDetailsFragment detailsFragment = (DayDetailsFragment) getFragmentManager().findFragmentByTag(TimecardFragmentTag.TIMECARD_DAY_DETAILS_TAG.name());
            if (detailsFragment != null) {
                detailsFragment.showDay(null);
            }
        }
    }

    /**
     * Flags every event with the same id in every activity row of the day as deleted and modified;
     * nothing is removed, so the deletion reaches the server with the next save.
     */
    @Override
    public void onDeleteActivity(TimecardActivityEvent timecardActivityEvent)
    {
        List<TimecardDay> activityPaycodes = getActivityPaycodes();
        for(int i=0; i<activityPaycodes.size();++i)
        {
            TimecardDay currentDay = activityPaycodes.get(i);
            List<TimecardView> lines = currentDay.lines;
            if(lines != null)
            {
                for(TimecardView currentView : lines)
                {
                    List<TimecardActivityEvent> events = currentView.events;
                    for(int index=0; index< events.size(); ++index )
                    {
                        TimecardActivityEvent currentEvent = events.get(index);
                        if (currentEvent.id == timecardActivityEvent.id )
                        {
                            currentEvent.deleted = true;
                            currentEvent.modified = true;
                        }
                    }
                }
            }
        }
        refreshUnsaved();
        reloadDay();
    }

    /**
     * The index refers to getPunchItems, the list the fragment shows; the row stays and only its
     * in punch and start time are cleared.
     */
    @Override
    public void onDeleteInPunch(int index, String name) {
        TimecardDay day = getPunchItems().get(index);
        day.startTime = null;
        markPunchDeleted(day.inPunch);
        refreshUnsaved();
        reloadDay();
    }

    /**
     * True only when the new timecard state exists and its status type is START_STOP.
     */
    @Override
    public boolean isActivitySectionVisible()
    {
        EmployeeTimecard employeeTimecard = timecard.newTimecardState;
        return employeeTimecard != null && employeeTimecard.statusType.equals("START_STOP");
    }

    /**
     * True for non-managers whose activity user exists and whose access profile allows editing
     * activity events.
     */
    @Override
    public boolean canAddActivity() {
        boolean isManager = TimecardUtils.getTimecardRole(this).equals(TimecardRole.MGR);
        return !isManager && activityUser != null && activityUser.activityAccessProfile.canEditActivityEvent;
    }


    @Override
    public void onEditPaycode(int index) {
        startPaycodeEditor(DayDetailsActivity.PAYCODE_EDIT_REQUEST, index);
    }

    @Override
    public LocalDate getDate() {
        return rowDate;
    }

    /**
     * Rows carrying a paycode edit, in timecardDays order; edits flagged deleted are still
     * included.
     */
    @Override
    public List<TimecardDay> getPaycodeItems()
    {
        List<TimecardDay> paycodeEntries = new ArrayList<TimecardDay>();
        for (TimecardDay day : timecardDays)
        {
            if (day.overrideEntry != null)
            {
                paycodeEntries.add(day);
            }
        }

        return paycodeEntries;
    }

    /**
     * Read from the intent on each call; null when the extra is absent.
     */
    @Override
    public CurrencyFormat getPaycodeAmounts()
    {
        return getIntent().getParcelableExtra(TCReadOnlyActivity.CURRENCY_FORMAT_EXTRA);
    }

    /**
     * Rows that have activity lines attached, in timecardDays order.
     */
    @Override
    public List<TimecardDay> getActivityPaycodes() {
        List<TimecardDay> paycodeDays = new ArrayList<TimecardDay>();
        for (TimecardDay day : timecardDays) {
            if (day.lines != null) {
                paycodeDays.add(day);
            }
        }
        return paycodeDays;
    }

    /**
     * Marks a new row as an override when the day is employee-approved and as adjusted when it is
     * manager-approved, matching the flags of the existing rows.
     */
    void applyOverrideFlags(TimecardDay day, TimecardData data, LocalDate rowDate)
    {
        List<TimecardDay> rows = TimecardUtils.getRowsForDate(data, rowDate);

        if (TimecardUtils.hasEmployeeApproved(rows))
        {
            day.isOverride = true;
        }
        if (TimecardUtils.hasManagerApproved(rows))
        {
            day.isAdjusted = true;
        }
    }


    /**
     * The colour comes from the first row of the day and the timecard's editable flag; -1 when
     * partial approval is off or the day has no rows.
     */
    @Override
    public int getHeaderColor()
    {
        boolean isEditable = Boolean.TRUE.equals(timecard.editable);
        List<TimecardDay> rows = TimecardUtils.getRowsForDate(timecard, rowDate);

        if(TimecardUtils.isPartialApprovalEnabled() && rows != null && rows.size() > 0 )
        {
            TimecardDay day = TimecardUtils.getRowsForDate(timecard, rowDate).get(0);
            return TimecardUtils.getApprovalColor(this, isEditable, day.isAdjusted, day.isOverride);
        }
        return -1;
    }

    /**
     * A row counts as a punch row when its in punch or its out punch exists, is not deleted and is
     * not empty. Example: a deleted in punch with an out punch still set keeps the row.
     */
    @Override
    public List<TimecardDay> getPunchItems() {
        List<TimecardDay> punchEntries = new ArrayList<TimecardDay>();
        // check existing punches
        for (TimecardDay day : timecardDays)
        {
            Punch punch = day.inPunch;
            if (punch == null || punch.deleted || punch.isEmpty())
            {
                punch = day.outPunch;
                if (punch == null || punch.deleted || punch.isEmpty())
                {
                    continue;
                }
            }
            punchEntries.add(day);
        }
        return punchEntries;
    }

    /**
     * Holds the pay-period type and the person code; for a date range the profile name holds
     * "start,end", split on the comma into startDate and endDate.
     */
    protected HashMap<String, Object> buildQueryParams()
    {
        HashMap<String, Object> queryParams = new HashMap<String, Object>();
        PayPeriod timeFrameId = ContextPopupBar.getTimeframeType(this);
        queryParams.put("timeFrameId", timeFrameId);
        if (PayPeriod.DATERANGE.equals(timeFrameId))
        {
            String[] profileNames = ContextPopupBar.getProfileName(this).split(",");
            queryParams.put("startDate", profileNames[0]);
            queryParams.put("endDate", profileNames[1]);
        }

        queryParams.put("personId", timecard.code);

        return queryParams;
    }


    /**
     * Applies an editor's result to the local timecard: edits replace the row at selectedRowIndex,
     * adds append, activities copy fields into the stored activityEvent. Each applied change calls
     * refreshUnsaved and reloadDay; a cancelled editor or missing data changes nothing.
     */
    public void handleResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case PUNCH_EDIT_REQUEST:
            case PUNCH_ADD_REQUEST:
            case PAYCODE_EDIT_REQUEST:
            case PAYCODE_ADD_REQUEST:
                if (resultCode == RESULT_OK && data != null)
                {
                    refreshUnsaved();
                    TimecardDay newDay = (TimecardDay) data.getParcelableExtra("TimeCardRowExtra");
                    if (requestCode == PUNCH_EDIT_REQUEST)
                    {
                        replaceRow(newDay, RowType.PUNCH, selectedRowIndex);
                    }
                    else if (requestCode == PUNCH_ADD_REQUEST)
                    {
                        // A punch add with no time on either punch adds nothing, and markSaved
                        // clears the unsaved flag set just above.
                        if(hasTime(newDay.inPunch) || hasTime(newDay.outPunch))
                        {
                            addRow(newDay, RowType.PUNCH);
                        }
                        else
                        {
                            // no time was entered, nothing to save
                            markSaved();
                        }
                    }
                    else if (requestCode == PAYCODE_EDIT_REQUEST)
                    {
                        replaceRow(newDay, RowType.PAYCODE, selectedRowIndex);
                    }
                    else if (requestCode == PAYCODE_ADD_REQUEST)
                    {
                        addRow(newDay, RowType.PAYCODE);
                    }
                    reloadDay();
                }
                break;
            case EXCEPTIONS_REQUEST:
                // The exceptions screen may have saved on the server, so a successful return or
                // pending local edits trigger a full refetch, which replaces those edits.
                if (resultCode == RESULT_OK || isUnsaved())
                {
                    mustRefreshParent = true;
                    setResult(RESULT_OK);
                    fetchTimecard();
                }
                break;
            case ACTIVITY_EDIT_REQUEST:
            case ACTIVITY_ADD_REQUEST:
                if (resultCode == RESULT_OK && data != null)
                {
                    TimecardActivityEvent activity = (TimecardActivityEvent) data.getParcelableExtra("activityEvent");
                    // Only a modified event whose id matches the one handed to the editor is
                    // applied; other results are ignored.
                    if (activity.modified && activity.id == activityEvent.id)
                    {
                        refreshUnsaved();
                        activityEvent.modified = true;
                        activityEvent.actualStartDtm = activity.actualStartDtm;
                        activityEvent.actualStopDtm = activity.actualStopDtm;
                        activityEvent.activityName = activity.activityName;

                        activityEvent.hasActivityNameChanged = activity.hasActivityNameChanged;
                        if(activityEvent.hasActivityNameChanged)
                        {
                            // A renamed event becomes a user activity event: its type is set to
                            // ACTIVITYEVENT, its times become changeable and it is no longer
                            // system generated.
                            activityEvent.eventType = "ACTIVITYEVENT";
                            activityEvent.canChangeStartStopTime = true;
                            activityEvent.systemGenerated = false;
                        }

                        if (requestCode == ACTIVITY_ADD_REQUEST)
                        {
                            addActivityFromIntent(data);
                        }
                        reloadDay();
                    }
                }
                break;
            default:
                // Request codes not handled above go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityItemClicked(int position, TimecardActivityEvent timecardActivityEvent)
    {
        fetchActivityMru(position, timecardActivityEvent, ACTIVITY_EDIT_REQUEST);
    }

    /**
     * Map data uses the location-stripped copy so deleted punches show no location.
     */
    @Override
    public List<PunchMapInfo> getPunchMapInfos() {
        return TimecardUtils.buildPunchMapInfos(this, copyDayForRequest());
    }

    @Override
    public void onMapClosed() {
    }

    @Override
    public void onAddPunch() {
        startPunchEditor(PUNCH_ADD_REQUEST, -1);
    }

    @Override
    public boolean isReadOnly() {
        return !timecardEditable;
    }

    @Override
    public List<TimecardActivityEvent> getActivities()
    {
        return activityEvents;
    }

    /**
     * Opening exceptions can end in a refetch that drops local edits, so with unsaved changes the
     * user must answer yes first; no just closes the dialog.
     */
    @Override
    public void onExceptionSelected(final int position, final Punch punch, final String exceptionLabel) {
        if (!isUnsaved()) {
            openExceptionsOrEdit(position, exceptionLabel, punch.type);
        } else {
            // Prompt to confirm if user wants to navigate to exceptions
            String message = getResources().getString(R.string.unsaved_data_warning_body);
            String title = getResources().getString(R.string.unsaved_data_warning_title);

            CustomAlertBuilder builder = new CustomAlertBuilder(DayDetailsActivity.this);
            builder.setTitle(title)
                .setMessage(message)
                .setIcon(null);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    openExceptionsOrEdit(position, exceptionLabel, punch.type);
                }
            };

            builder.setPositiveButton(android.R.string.yes, listener);
            builder.setNegativeButton(android.R.string.no, null);

            builder.show();
        }
    }

    /**
     * Constant answers for the geotagging status interface.
     */
    @Override
    public boolean isInShift() {
        return true;
    }

    @Override
    public boolean isMonitoring() {
        return true;
    }

    @Override
    public boolean canShowPunchMap() {
        return false;
    }

    @Override
    public String getStatusText() {
        return timecard.description;
    }

    /**
     * The event under review is saved only while a fragment tag is set; the refresh flag and row
     * index are saved every time.
     */
    @Override
    public void saveExtraState(Bundle outState)
    {
        outState.putInt(SELECTED_ROW_INDEX_KEY, selectedRowIndex);
        if (currentFragmentTag != null)
        {
            outState.putSerializable(CURRENT_FRAGMENT_KEY, currentFragmentTag);
            if (activityEvent != null)
            {
                outState.putParcelable(ACTIVITY_EVENT_IN_REVIEW_KEY, activityEvent);
            }
        }
        outState.putBoolean(MUST_REFRESH_PARENT_KEY, mustRefreshParent);
    }

    /**
     * Re-selects and redraws the footer button whenever the unsaved state changes.
     */
    @Override
    protected void updateSaveIcon(boolean unsaved)
    {
        applyButtonState(selectActionButton(unsaved), unsaved);
    }

    /**
     * With save false the screen closes at once; with save true the PUT is sent only after the
     * paycode list has loaded, and before that the call does nothing.
     */
    @Override
    protected void finishWithResult(boolean save)
    {
        if (save)
        {
            // save only once the paycodes are available
            if (paycodeCache.isLoaded())
            {
                saveTimecard(false);
            }
        }
        else
        {
            closeWithResult();
        }
    }

    /**
     * Restores the row index and refresh flag only on recreation; the fragment tag and event under
     * review are read separately in onCreate.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            super.restoreState(savedInstanceState);
            selectedRowIndex = savedInstanceState.getInt(SELECTED_ROW_INDEX_KEY);
            mustRefreshParent = savedInstanceState.getBoolean(MUST_REFRESH_PARENT_KEY);
        }
    }
    public TimecardData getTimecard() {
        return timecard;
    }

    /**
     * Maps the employee flag to the matching paycode cache key.
     */
    protected DataKey getPaycodeKey(boolean employeeMode)
    {
        return (employeeMode) ? DataKey.PAYCODES_EMP : DataKey.PAYCODES_MGR;
    }

    /**
     * Requests access permissions, answered through onLoaded or onResult; PaycodeCache's
     * constructor calls this.
     */
    @Override
    public void onViewReady()
    {
        setBusy();
        dataCache.get(DataKey.FACP, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        handleResult(requestCode, resultCode, data);
    }

    /**
     * From the map, back returns to the details view after purging invalid rows from the day; from
     * the details view it sets the result from mustRefreshParent and leaves.
     */
    @Override
    public void onBackPressed()
    {
        if(currentFragmentTag == TimecardFragmentTag.TIMECARD_PUNCH_FRAGMENT_TAG )
        {
            List<TimecardDay> rows = TimecardUtils.getRowsForDate(timecard, rowDate);
            TimecardUtils.removeInvalidRows(rows);
            timecardDays = rows;
            showFragment(dayDetailsFragment, TimecardFragmentTag.TIMECARD_DAY_DETAILS_TAG);
        }
        else
        {
            setResult(mustRefreshParent ? RESULT_OK : RESULT_CANCELED, new Intent());
            super.onBackPressed();
        }
    }

    /**
     * The intent is read before the layout so the header and title have data, the buttons exist
     * before showFragment applies one, and restoreState runs before the fragment is chosen from
     * the saved tag. The paycode cache is created last and starts the permission and paycode
     * loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; a provider that is not real keeps the map button hidden.
        hasRealMapProvider=MapProviderFactory.getInstance().getProvider().isRealProvider();
        loadFromIntent();
        setContentView(R.layout.day_details_activity);

        initHeader();

        bindViews();
        setupClickListeners();
        createButtons();

        handleIntent();
        setTitle(timecard.description);

        restoreState(savedInstanceState);

        currentFragmentTag = TimecardFragmentTag.TIMECARD_DAY_DETAILS_TAG;
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(CURRENT_FRAGMENT_KEY))
            {
                currentFragmentTag = (TimecardFragmentTag) savedInstanceState.getSerializable(CURRENT_FRAGMENT_KEY);
            }

            if (savedInstanceState.containsKey(ACTIVITY_EVENT_IN_REVIEW_KEY))
            {
                activityEvent = savedInstanceState.getParcelable(ACTIVITY_EVENT_IN_REVIEW_KEY);
            }
        }

        dayDetailsFragment = new DayDetailsFragment();
        punchMapFragment = new MapFragment2();

        currentFragment = dayDetailsFragment;
        switch (currentFragmentTag)
        {
            case TIMECARD_DAY_DETAILS_TAG:
                currentFragment = dayDetailsFragment;
                break;
            case TIMECARD_PUNCH_FRAGMENT_TAG:
                currentFragment = punchMapFragment;
                break;
            default:
                break;
        }
        showFragment(currentFragment, currentFragmentTag);

        // When recreated on the map view, permissions are requested here and again by the
        // PaycodeCache constructor below.
        if (currentFragmentTag == TimecardFragmentTag.TIMECARD_PUNCH_FRAGMENT_TAG)
        {
            setBusy();
            dataCache.get(DataKey.FACP, this);
        }

        paycodeCache = new PaycodeCache(dataCache);
        updateNameLabel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.day_details_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The day-details token is cleared, so each new screen instance requests its own before
     * approving.
     */
    @Override
    protected void onDestroy() {
        dayDetailsFragment = null;
        punchMapFragment = null;
        currentFragment = null;
        // clear out the day details token
        AppPreferences.setDayDetailsToken(KronosMobile.getInstance(), null);
        super.onDestroy();
    }


    /**
     * The back key on the map view goes to onBackPressed, which returns to the details view
     * instead of leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragmentTag == TimecardFragmentTag.TIMECARD_PUNCH_FRAGMENT_TAG)
        {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshing replaces local edits with server data, so it asks for confirmation first when
     * isUnsaved() is true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.app_menu_refresh:
                if (isUnsaved())
                {
                    showUnsavedDialog(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            // Set before the refetch so the parent still refreshes if the user
                            // leaves before the refetch completes.
                            mustRefreshParent = true;
                            fetchTimecard();
                        }
                    }, null);
                }
                else
                {
                    mustRefreshParent = true;
                    fetchTimecard();
                }
                return true;
            case R.id.app_menu_legend:
                TimecardUtils.openLegend(this, TimecardUtils.getTimecardRole(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Adding punches and paycodes follows the edit permissions set in onLoaded.
     */
    @Override
    public boolean canAddPunch() {
        return punchEditable;
    }


    @Override
    public boolean canAddPaycode() {
        return paycodeEditable;
    }


    /**
     * Only the paycode edit is flagged deleted; the row stays in timecardDays and the flag goes
     * out with the next save.
     */
    @Override
    public void onDeletePaycode(int position) {
        TimecardDay day = getPaycodeItems().get(position);
        if (day.overrideEntry != null)
        {
            day.overrideEntry.deleted = true;
            refreshUnsaved();
            reloadDay();
        }
    }

    /**
     * Checks whether the given rows are approved for the current timecard role.
     *
     * @return for a manager, true if the manager has approved and a row is disabled;
     *         for an employee, true if the employee has approved.
     */
    protected boolean isApproved(List<TimecardDay> rows)
    {
        // Example: a manager whose day has manager approval but no disabled row gets false; an
        // employee needs only employee approval.
        return TimecardUtils.getTimecardRole(this) == TimecardRole.MGR ? (TimecardUtils.hasManagerApproved(rows) && hasDisabledDay(rows)) : TimecardUtils.hasEmployeeApproved(rows);
    }

    @Override
    public void onDeleteOutPunch(int index, String name) {
        // Mirror of onDeleteInPunch for the out punch and end time.
        TimecardDay day = getPunchItems().get(index);
        day.endTime = null;
        markPunchDeleted(day.outPunch);
        refreshUnsaved();
        reloadDay();
    }

    /**
     * True when approval may be added and the day is not yet approved for this role.
     */
    protected boolean canApproveDay()
    {
        return canAddApproval && !isApproved(TimecardUtils.getRowsForDate(timecard, rowDate));
    }

    /**
     * True when approval may be removed and the day is approved for this role.
     */
    protected boolean canRemoveApprovalDay()
    {
        return canRemoveApproval && isApproved(TimecardUtils.getRowsForDate(timecard, rowDate));
    }

    @Override
    public boolean isActivityEditable() {
        return timecard.editable;
    }

    /**
     * Starts from whether the timecard is partially approvable; for managers, manager partial
     * approval must also be enabled.
     */
    protected boolean isTimecardEditable(TimecardData timecard) {

        boolean timecardIsEditable = TimecardUtils.isPartiallyApprovable(timecard);

        if (TimecardUtils.getTimecardRole(this) == TimecardRole.MGR)
        {
            timecardIsEditable = timecardIsEditable ? TimecardUtils.isManagerPartialApprovalEnabled() : timecardIsEditable;
        }
        return timecardIsEditable;
    }

    /**
     * True as soon as any row is disabled; false for an empty list.
     */
    public boolean hasDisabledDay(List<TimecardDay> rows)
    {
        for(TimecardDay day : rows)
        {
            if(day.isDisabled)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPunchMapUpdated() {
        // No-op
    }

    @Override
    protected void handleIntent(Timestamped parsed) {
        // No-op
    }

    @Override
    protected boolean shouldShowCheckmark() {
        return false;
    }

    @Override
    public void onMapReady() {
        // no-op

    }

    @Override
    protected boolean collectResult(Intent result) {
        return true;
    }

    @Override
    public void onTouch(Coordinate touchGeoPoint) {

    }

    /**
     * Holds paycodes by name for applyPaycodeEdits and tells finishWithResult whether saving may
     * proceed. Its constructor also starts the permission request through onViewReady, then asks
     * for the role's paycode list: employees get the employee list; managers get the employee's
     * own list when profile sets are allowed, otherwise the manager list.
     */
    class PaycodeCache implements DataCallback<PayCodeList>
    {
        private boolean loaded = false;
        private Map<String, Paycode> paycodesByName = null;

        public PaycodeCache(DataCache dataCache)
        {
            paycodesByName = new HashMap<String, Paycode>();

            onViewReady();

            TimecardRole role = TimecardUtils.getTimecardRole(DayDetailsActivity.this);
            // Roles other than EMP and MGR request no paycodes, so isLoaded stays false for them.
            if (TimecardRole.EMP == role)
            {
                dataCache.get(DataKey.PAYCODES_EMP, this);
            }
            else if (TimecardRole.MGR == role)
            {
                // employeeProfileSets is read as it stands at construction; onLoaded is where it
                // gets set.
                if (employeeProfileSets && TimecardUtils.isEmployeeProfileAllowed())
                {
                    dataCache.fetch(DataKey.PAYCODES_EMP, timecard.code, this);
                }
                else
                {
                    dataCache.get(DataKey.PAYCODES_MGR, this);
                }
            }
        }

        public Paycode get(String paycodeName)
        {
            return paycodesByName.get(paycodeName);
        }


        public boolean isLoaded()
        {
            return loaded;
        }

        /**
         * A later paycode with the same name overwrites an earlier one; loaded becomes true only
         * after all are stored.
         */
        @Override
        public void onLoaded(PayCodeList paycodeList)
        {
            for (Paycode paycode : paycodeList.payCodes)
            {
                paycodesByName.put(paycode.name, paycode);
                logInfo(paycode.name + " --> " + paycode);
            }
            loaded = true;
        }

        /**
         * The failure outcome: busy is cleared and a server error is shown, while loaded stays
         * false.
         */
        @Override
        public void onResult(PayCodeList response)
        {
            setBusyState(false);
            handleServerError();
        }
    }
}
