/*
 * Shows one timecard to a manager and opens a day's details when a row is tapped. onCreate
 * restores a saved token, and then ensureContext either asks for a token or goes straight to
 * posting the timecard context request. The context response is parsed on a background callback
 * into timecard.newTimecardState, activityUser and activityShifts. onItemSelected passes these,
 * with the token, on to DayDetailsActivity. When that screen returns RESULT_OK, onActivityResult
 * refreshes the list. Each request marks the screen busy, and its callbacks clear it.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.RestResponseListener;
import com.pelviza.mobile.android.adapter.ManageTimecardsAdapter;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.xml.newtimecard.EmployeeTimecard;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardActivityUser;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardContext;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardView;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.common.token.TokenRequest;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.TableListView;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.representation.StringRepresentation;

public class ManageTimecardsActivity extends TCReadOnlyActivity {

    /**
     * Request code matched in onActivityResult to pick out results from DayDetailsActivity.
     */
    private static final int REQUEST_CODE_DAY_DETAILS = 867;
    /**
     * Bundle keys for the state written in onSaveInstanceState and read in restoreState.
     */
    private static final String TOKEN_FLAG_KEY = "token_flag";
    private static final String CONTEXT_FLAG_KEY = "context_flag";

    /**
     * Null until the token listener's showMessage stores one or saved state restores it.
     * requestTimecardContext puts it into the URI, so it must be set before that call.
     */
    private String token = null;
    private boolean contextLoaded = false;
    private TimecardActivityUser activityUser;
    /**
     * Filled only from a context response whose EmployeeTimecard parsed to non-null. It is passed
     * to day details as-is, so it may be null.
     */
    private List<TimecardView> activityShifts;

    /**
     * Starts a token request with these callbacks. showMessage stores the token in preferences and
     * in the field. onSessionExpired clears busy and posts the context request. onRestResponse
     * reports a server error and clears busy, and onRestError does nothing.
     */
    private void requestToken() {
        logMessage("launching request for token.");
        setBusy();

        RestResponseListener listener = new RestResponseListener() {
            @Override
            public void onRestResponse(int statusCode, RESTResponse response,
                                       int nextState, Context context) {
                handleServerError();
                setBusyState(false);
            }

            @Override
            public void onRestError(int statusCode, RESTResponse response, int nextState, Context context) {
            }

            @Override
            public void showMessage(String currentToken, Context context) {
                AppPreferences.setCurrentToken(KronosMobile.getInstance(), currentToken);
                token = currentToken;
            }

            @Override
            public void onSessionExpired(Context context) {
                setBusyState(false);
                requestTimecardContext();
            }
        };
        new TokenRequest(listener, this).requestToken();
        setBusy();
    }

    /**
     * Picks the path by token: with no token the token request runs first, and its listener leads
     * on to the context request.
     */
    private void ensureContext() {
        if (token == null) {
            requestToken();
        } else {
            requestTimecardContext();
        }
    }

    private void logMessage( String message ) {
        AppLog.info("UKGMobile", "ManageTimecardsActivity: " + message);
    }

    /**
     * Null on a first launch, which leaves token null and contextLoaded false.
     */
    private void restoreState( Bundle savedInstanceState ) {
        if (savedInstanceState != null) {
            token = savedInstanceState.getString(TOKEN_FLAG_KEY);
            contextLoaded = savedInstanceState.getBoolean(CONTEXT_FLAG_KEY, false);
        }
    }

    /**
     * Posts the timecard id as XML to the token-bearing URI. The response is parsed in the
     * background, and the UI-thread callbacks then report errors and clear the busy state.
     */
    private void requestTimecardContext() {
        logMessage("launching request to set timecard context.");
        setBusy();
        
        ResponseHandler contextResponseHandler = new ResponseHandler() {
            // Set in the background by onSuccessInBackground; the error is shown on the UI thread in onSuccess.
            private boolean readFailed;

            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response,
                                 int statusCode, Context context) {
                // The body text is buffered once, so each of the three parsers below reads the
                // same content.
                try {
                    StringRepresentation entity = new StringRepresentation(
                            response
                            .getRepresentation().getText());

                    EmployeeTimecard etc = EmployeeTimecard
                            .load(context,
                                    entity);
                    activityUser = TimecardActivityUser.fromRepresentation(context, entity);
                    // Assigned even when the parse yields null, which replaces any earlier state.
                    timecard.newTimecardState = etc;
                    if( etc != null ) {
                        activityShifts= TimecardView.fetch(context, entity);
                        if( activityShifts != null ) {
                            // Shifts are pruned first and only then attached to
                            // timecard.timecardEntries, so attachActivities works on the pruned
                            // list.
                            TimecardUtils.removeDurationEvents(activityShifts);
                            TimecardUtils.attachActivities(activityShifts, timecard.timecardEntries);
                        }
                    }
                }
                catch (IOException e) {
                    // The failure is logged and reported as a server error. Fields already set
                    // before the exception keep their new values, and the rest keep their old ones.
                    logMessage("MOBILE_TIMECARD_SVC_URI "+ "service response StringRepresentation exception.");
                    readFailed = true;
                }
            }

            @Override
            public void onSuccess(int requestId, RESTResponse response,
                                  int statusCode, Context context) {
                // Runs on the UI thread after onSuccessInBackground, so the flag set there is
                // visible here.
                if (readFailed) {
                    handleServerError();
                }
                setBusyState(false);
            }

            @Override
            public void onError(int requestId, RESTResponse response,
                                int statusCode, Context context) {
                handleServerError();
                setBusyState(false);
            }

            @Override
            public void onErrorInBackground(int requestId, RESTResponse response,
                                 int statusCode, Context context) {
            }
        };

        // Only the {token} placeholder is filled in here, and {apiversion} is passed through to
        // RestRequest3 unchanged.
        TimecardContext timecardContext = TimecardUtils.buildRequest(this, timecard.id);
        String uri = "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}";
        uri = uri.replaceFirst("\\{token\\}", token);
        String entity = timecardContext.toXmlString();
        new RestRequest3(Method.POST, uri, null, entity, contextResponseHandler, 2, this).execute();
        setBusy();
    }

    /**
     * Posts the context request before the base class loads the timecard, so both requests are in
     * flight together.
     */
    @Override
    protected void loadTimecard(String timecardId) {
        requestTimecardContext();
        super.loadTimecard(timecardId);
    }

    @Override
    protected TimecardRole getRole() {
        return TimecardRole.MGR;
    }

    /**
     * Posts the context request only when a token already exists. Without one, the token
     * listener's onSessionExpired path posts it instead.
     */
    @Override
    protected void onIntentLoaded() {
        if (token != null) {
            requestTimecardContext();
        }
    }

    @Override
    public void onItemSelected(int row, long columnId) {
        List<TimecardDay> rows = viewModel.getItems();
        //
        // row # is 1-based
        //
        if (row > 0 && row <= rows.size()) {
            TimecardDay timecardRow = rows.get(row - 1);


            Intent intent = getIntent();
            String timecardId = intent.getStringExtra(REQUEST_PATH_EXTRA);
            LocalDate d = timecardRow.date;
            AppLog.info("UKGMobile", "ManageTimecardsActivity: 2nd list has " + timecard.timecardEntries.size() + " items.");
            String value = TimecardUtils.toDateString(d);

            logMessage("selected row: " + row + ", id: " + columnId + ", date: " + value);

            // The mode and role go out as enum ordinals, so the receiver must read them back with
            // the same enum order.
            TimeDisplayMode timecardMode = TimecardUtils.getTimecardMode(timecard);

            intent = new Intent(this, DayDetailsActivity.class);
            intent.putExtra("DurationDisplay", timecardMode.ordinal());
            intent.putExtra("timecard", timecard);
            intent.putExtra("timecardRowDate", value);
            intent.putExtra("timecardRole", getRole().ordinal());
            intent.putExtra(REQUEST_PATH_EXTRA, timecardId);
            intent.putExtra("TIMECARD_TOKEN", token);
            intent.putExtra("ACTIVITY_EMPLOYEE", timecard.newTimecardState);
            intent.putExtra("ACTIVITY_USER", activityUser);
            intent.putParcelableArrayListExtra("activitiesShifts", (ArrayList<? extends Parcelable>) activityShifts);
            // The summary extra must be present in this activity's intent, or reading
            // timecardState fails.
            TimecardSummary summary = getIntent().getParcelableExtra(TCReadOnlyActivity.timecardExtra);
            CurrencyFormat format = summary.timecardState;
            intent.putExtra(CURRENCY_FORMAT_EXTRA, format);

            startActivityForResult(intent, REQUEST_CODE_DAY_DETAILS);
            ViewUtils.slideForward(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Goes idle for every request code before dispatching on it.
        setIdle();
        switch (requestCode) {
            case REQUEST_CODE_DAY_DETAILS:
                // Only RESULT_OK refreshes, and any other result from day details leaves the list
                // as it is.
                if (resultCode == RESULT_OK) {
                    onRefresh();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before ensureContext, so that a saved token skips a fresh token request.
        restoreState(savedInstanceState);

        ensureContext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the token so a recreated activity can restore it and go straight to the context
        // request.
        outState.putString(TOKEN_FLAG_KEY, token);
        outState.putBoolean(CONTEXT_FLAG_KEY, contextLoaded);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public ManageTimecardsAdapter createDetailAdapter(TableListView table) {
        // A day of this screen opens its details (onItemSelected), so its rows take taps.
        ManageTimecardsAdapter adapter = super.createDetailAdapter(table);
        adapter.setRowsEnabled(true);
        return adapter;
    }

    @Override
    protected boolean isCompactView() {
        return true;
    }

    @Override
    protected int getContentTypeId() {
        return R.string.content_type_editabletimecards;
    }

    /**
     * Delegates to TCReadOnlyActivity's static helper, so both screens fill the intent from a
     * response in the same way.
     */
    public static class BeanInfo extends KMActivity.BeanInfo {
        @Override
        public boolean onAssignResponseToIntent(Intent intent, RESTResponse response) {
            return TCReadOnlyActivity.BeanInfo.doAssignResponseToIntent(intent, response);
        }


    }



}
