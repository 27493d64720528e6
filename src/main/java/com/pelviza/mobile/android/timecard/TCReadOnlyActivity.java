package com.pelviza.mobile.android.timecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.pelviza.mobile.android.ContextPopupBar;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.ManageTimecardsAdapter;
import com.pelviza.mobile.android.adapter.TimecardTotalsAdapter;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.TimecardData;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.common.timecard.TimecardDetailFragment;
import com.pelviza.mobile.android.common.timecard.TimecardTotalsFragment;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.TableListView;

import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * The timecard screen: the period's days in a table (TimecardDetailFragment over a
 * ManageTimecardsAdapter) and the pay code totals (TimecardTotalsFragment). It shows the
 * TimecardSummary that the timecard GET returned (BeanInfo) and reloads it through the same request
 * path. Read-only for the content type R.string.content_type_timecards; ManageTimecardsActivity and
 * EmployeeEditableTCActivity build the editable screens on it through the hooks below.
 */
public class TCReadOnlyActivity extends KMActivity implements TimecardDetailFragment.TableItemListener,
        TimecardDetailFragment.TimecardHost, TimecardTotalsFragment.TotalsHost {

    public static final String timecardExtra = TCReadOnlyActivity.class.getName() + ".timecard";
    /** The request path that loads this timecard again (query included). */
    public static final String REQUEST_PATH_EXTRA = TCReadOnlyActivity.class.getName() + ".requestPath";
    public static final String CURRENCY_FORMAT_EXTRA = TCReadOnlyActivity.class.getName() + ".currencyFormat";
    public static final String RESULT_EXTRA = TCReadOnlyActivity.class.getName() + ".result";

    private static final String ROLE_EXTRA = "timecardRole";
    private static final String[] APPROVAL_FACPS = new String[] { "SA_REMOVE_APPROVAL", "EA_REMOVE_APPROVAL",
            "SA_SIGNED_OFF_TIME_EDITS", "EA_SIGNED_OFF_TIME_EDITS" };

    protected TimecardData timecard;
    protected ManageTimecardsAdapter.TimecardListState viewModel;
    private TimecardTotalsAdapter totalsAdapter;
    private AdapterView<?> table;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TimecardUtils and the fragments read the role from the intent.
        if (!getIntent().hasExtra(ROLE_EXTRA)) {
            getIntent().putExtra(ROLE_EXTRA, getRole().ordinal());
        }
        super.onCreate(savedInstanceState, timecardExtra);
        setContentView(R.layout.tcreadonly_activity);
        handleIntent();
    }

    @Override
    protected void handleIntent(Timestamped bean) {
        timecard = (TimecardData) bean;
        if (timecard == null) {
            return;
        }
        getIntent().putExtra(CURRENCY_FORMAT_EXTRA, timecard.timecardState);
        getIntent().putExtra(REQUEST_PATH_EXTRA, getRequestPath());
        AccessPermissions permissions = getPermissions();
        viewModel = new ManageTimecardsAdapter.TimecardListState(timecard, false, timecard.timecardState,
                permissions, this);
        if (totalsAdapter == null) {
            totalsAdapter = new TimecardTotalsAdapter(this, timecard.slots, timecard.timecardState);
        } else {
            totalsAdapter.setItems(timecard.slots);
        }
        setTitle(isCompactView() || timecard.description == null ? getString(R.string.legend_navigation_timecard)
                : timecard.description);
        showFragments();

        if (timecard instanceof TimecardSummary && ((TimecardSummary) timecard).mErrorMessage != null) {
            // Shown once: the message is cleared on the bean.
            handleServerError(((TimecardSummary) timecard).mErrorMessage);
            ((TimecardSummary) timecard).mErrorMessage = null;
        }
        onIntentLoaded();
    }

    private void showFragments() {
        TimecardDetailFragment detail = (TimecardDetailFragment) getFragmentManager()
                .findFragmentByTag(TimecardUtils.TimecardFragmentTag.TIMECARD_DETAILS_FRAGMENT_TAG.name());
        if (detail == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.timecard_detail_container, new TimecardDetailFragment(),
                            TimecardUtils.TimecardFragmentTag.TIMECARD_DETAILS_FRAGMENT_TAG.name())
                    .add(R.id.timecard_totals_container, new TimecardTotalsFragment(),
                            TimecardUtils.TimecardFragmentTag.TIMECARD_TOTALS_FRAGMENT_TAG.name())
                    .commit();
            getFragmentManager().executePendingTransactions();
        } else if (detail.getView() != null) {
            detail.refreshTable();
            totalsAdapter.notifyDataSetChanged();
        }
    }

    private AccessPermissions getPermissions() {
        return MobileDatabase.getDefaultInstance().getFacpCollection(
                AppPreferences.getLogonSettings(this).personId, APPROVAL_FACPS);
    }

    /** The role this screen shows the timecard for: the intent's, else the employee's own. */
    protected TimecardRole getRole() {
        int ordinal = getIntent().getIntExtra(ROLE_EXTRA, -1);
        return ordinal < 0 ? TimecardRole.EMP : TimecardRole.values()[ordinal];
    }

    /** The content type the timecard is reloaded as. */
    protected int getContentTypeId() {
        return R.string.content_type_timecards;
    }

    protected boolean isEditableTimecard() {
        return getContentTypeId() != R.string.content_type_timecards;
    }

    /** A compact view titles the screen plainly instead of with the employee's name. */
    protected boolean isCompactView() {
        return false;
    }

    /** Called once a timecard from the intent is on screen. */
    protected void onIntentLoaded() {
    }

    /**
     * The employee's own timecard, or (manager) the timecard of the person the summary is for, in
     * the time frame chosen on the context bar.
     */
    private String getRequestPath() {
        String query = getRole() == TimecardRole.MGR ? "personId=" + timecard.id : "myTimecard=true";
        return "/bridge/timecard/rest/{apiversion}/timecard?" + query + "&timeFrameId="
                + ContextPopupBar.getTimeframeType(this);
    }

    /** Requests the timecard again; the answer arrives as a new intent. */
    protected void loadTimecard(String timecardId) {
        String path = getIntent().getStringExtra(REQUEST_PATH_EXTRA);
        if (path == null) {
            return;
        }
        List<RestResultHandler> handlers = Arrays.asList(new ActivityRestCallback(this, true),
                RestResultHandlerFactory.createHandler(Status.SUCCESS_OK, getContentTypeId(),
                        R.string.action_view_tcapproval, 0));
        Bundle extras = new Bundle();
        extras.putInt(ROLE_EXTRA, getRole().ordinal());
        registerForAutoCancellation(RestRequestFactory2.executeXml(this, Method.GET, path, null, null, null,
                handlers, extras));
        setBusy();
    }

    @Override
    protected void onRefresh() {
        if (timecard != null) {
            loadTimecard(timecard.id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            onRefresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---- TimecardDetailFragment

    @Override
    public void onItemSelected(int position, long id) {
        // The read-only screen opens nothing; the editable screens open the day's details.
    }

    @Override
    public void attachTable(AdapterView<?> table) {
        this.table = table;
    }

    @Override
    public ManageTimecardsAdapter.TimecardListState getDetailData() {
        return viewModel;
    }

    @Override
    public boolean isReadOnly() {
        return !isEditableTimecard();
    }

    @Override
    public boolean canApprove() {
        return isEditableTimecard() && TimecardPermissions.canAddApproval(this, getRole());
    }

    @Override
    public boolean canRemove() {
        return isEditableTimecard() && TimecardPermissions.canRemoveApproval(getRole(), getPermissions());
    }

    @Override
    public void onActionChosen(TimecardUtils.ApprovalAction action, LocalDate date) {
        if (action == null) {
            return;
        }
        TimecardUtils.applyApprovalAction(action, timecard, date, getRole());
        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
            }

            @Override
            public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context) {
                onRefresh();
            }

            @Override
            public void onError(int requestId, RESTResponse response, int statusCode, Context context) {
                setIdle();
                handleServerError();
            }

            @Override
            public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
            }
        };
        // A week's action runs from the day to its period end, as the menu that offered it reckons it.
        LocalDate periodEnd = TimecardUtils.getPeriodEnd(date, viewModel.isSummaryRowEnabled(), viewModel.getItems(),
                viewModel.isLastDate(date));
        TimecardUtils.sendApprovalAction(this, action, handler, timecard.id, date, periodEnd, false);
        setBusy();
    }

    @Override
    public ManageTimecardsAdapter createDetailAdapter(TableListView table) {
        return new ManageTimecardsAdapter(table, viewModel);
    }

    // ---- TimecardTotalsFragment

    @Override
    public TimecardTotalsAdapter getTotalsAdapter() {
        return totalsAdapter;
    }

    public static class BeanInfo extends KMActivity.BeanInfo {
        @Override
        public boolean onAssignResponseToIntent(Intent intent, RESTResponse response) {
            return doAssignResponseToIntent(intent, response);
        }

        /** Puts the timecard the response holds into the intent, for this screen and its subclasses. */
        public static boolean doAssignResponseToIntent(Intent intent, RESTResponse response) {
            TimecardSummary summary = TimecardSummary.parse(KronosMobile.getInstance(), response.getRepresentation());
            if (summary == null) {
                return false;
            }
            intent.putExtra(timecardExtra, summary);
            intent.putExtra(CURRENCY_FORMAT_EXTRA, summary.timecardState);
            return true;
        }
    }
}
