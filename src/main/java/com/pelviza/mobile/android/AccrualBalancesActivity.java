/*
 * Shows accrual balances as of a date and lets the user pick another date to reload them. The base
 * KMActivity hands handleIntent the AccrualBalances bean stored under EXTRA_BALANCES, and BeanInfo
 * parses REST responses into that extra. A date picked in EditDate is checked to lie between today
 * and one year ahead. buildBalancesRequest then issues a GET for it and puts the date string in
 * the request extras, which handleIntent uses when the parsed balances carry no date. The date
 * button stays disabled while a request is busy.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.AccrualBalancesAdapter;
import com.pelviza.mobile.android.bean.AccrualBalances;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.EditDate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Handles user interaction on the Accrual Balances screen: displaying balances and running
 * REST requests in the background to update the balances in response to a date change.
 */
public class AccrualBalancesActivity
    extends KMActivity
{
    /**
     * Keys are prefixed with the full class name, e.g.
     * "com.pelviza.mobile.android.AccrualBalancesActivity.balances".
     */
    public static final String EXTRA_BALANCES = AccrualBalancesActivity.class.getName() + ".balances";
    public static final String EXTRA_AS_OF_DATE = AccrualBalancesActivity.class.getName() + ".asofdate";

    private AccrualBalances balances;
    private ListView balancesList;
    private EditDate asOfDateButton;

    @Override
    protected void handleIntent(Timestamped bean)
    {
        // The cast requires the bean delivered under EXTRA_BALANCES to be AccrualBalances;
        // anything else throws ClassCastException.
        balances = (AccrualBalances)bean;

        // The balances may not carry an as-of date yet.
        if (balances.asOfDate == null) {
            // Use the as-of date from the intent if it has one (requests built by this
            // activity put it there), else today.
            final String asOfDateStr = getIntent().getStringExtra(EXTRA_AS_OF_DATE);
            // An empty extra is treated like a missing one and falls back to today.
            if ((asOfDateStr != null) && (asOfDateStr.length() > 0)) {
                balances.asOfDate = DateTimeFormatHelper.parseDateIso(asOfDateStr);
            } else {
                balances.asOfDate = new LocalDate();
            }
        }

        asOfDateButton.setDate(balances.asOfDate); // update because the one from the intent may be newer
        // A fresh adapter is set each time, so a new response fully replaces the shown list.
        balancesList.setAdapter(new AccrualBalancesAdapter(this, balances.balances));
        checkBusy();
        // The result defaults to cancelled; nothing in this activity sets a different one.
        setResult(Activity.RESULT_CANCELED, null);

        String exceptionReason = balances.exceptionReason;
        if (exceptionReason != null) {
            handleServerError(exceptionReason);
            // Cleared after reporting so the same error is not shown again if this bean is handled
            // again.
            balances.exceptionReason = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Passing EXTRA_BALANCES tells the base class which extra holds the bean it gives to
        // handleIntent.
        super.onCreate(savedInstanceState, EXTRA_BALANCES);
        setContentView(R.layout.accrual_balances);
        setTitle(MapStore.getInstance().getModuleTitle("com.pelviza.wfc.employeeaccruals"));
        initViews();
        // Must follow initViews, because handleIntent uses asOfDateButton and balancesList.
        handleIntent();
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Any touch clears an error shown on the date button.
        asOfDateButton.setError(null, null);
    }

    @Override
    protected void setBusy()
    {
        // Disabling the date button stops a second date request while one is pending.
        asOfDateButton.setEnabled(false);
        super.setBusy();
    }

    @Override
    protected void setIdle()
    {
        asOfDateButton.setEnabled(true);
        super.setIdle();
    }

    private void initViews()
    {
        balancesList = (ListView)findViewById(R.id.balances_list);
        balancesList.setDivider(null);
        balancesList.setDividerHeight(0);
        setEmptyListView(balancesList, 0, 0);

        asOfDateButton = (EditDate)findViewById(R.id.asofdate_button);
        asOfDateButton.setOnDateSetListener(new DateSetListener());
    }

    /**
     * Fills the URL template's path parameters from the date, the logged-on person and the
     * accruals component. A null request means nothing was started, so the caller skips going
     * busy.
     */
    private static RestRequest2 buildBalancesRequest(KMActivity activity, LocalDate asOfDate)
    {
        final Map<String, Object> pathParams = new HashMap<String, Object>();
        final String asOfDateStr = DateTimeFormatHelper.formatDateIso(asOfDate);
        // The ISO string serves both as the path value and as the EXTRA_AS_OF_DATE extra, so
        // handleIntent parses back exactly what was requested.
        pathParams.put("asOfDate", asOfDateStr);
        final String employeeId = AppPreferences.getLogonSettings(activity).personId;
        pathParams.put("employeeId", employeeId);
        final String wiid = MapStore.getInstance().getComponent("com.pelviza.wfc.employeeaccruals");
        pathParams.put("widgetInstanceId", wiid);

        // Handle a successful response carrying the accruals content type.
        final RestResultHandler successHandler = RestResultHandlerFactory.createHandler(
            Status.SUCCESS_OK, R.string.content_type_accruals, 0, 0);
        // The response goes to ActivityRestCallback first, then to the handler for a 200 response
        // with the accruals content type.
        final List<RestResultHandler> resultHandlers = Arrays.asList(
            new ActivityRestCallback(activity, true), successHandler);

        final Bundle extras = new Bundle();
        extras.putString(EXTRA_AS_OF_DATE, asOfDateStr);

        return RestRequestFactory2.executeXml(activity, Method.GET, "/bridge/accruals/rest/{apiversion}/accruals?{_queryParams_}",
            null, null, pathParams, resultHandlers, extras);
    }

    private final class DateSetListener
        implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // DatePicker months are zero-based, Joda months are one-based.
            final LocalDate asOfDate = new LocalDate(year, month + 1, day);
            // Picking the date already shown sends no request.
            if ((balances.asOfDate != null) && balances.asOfDate.equals(asOfDate))
                // Date was not actually changed.
                return;

            final LocalDate today = new LocalDate();
            final LocalDate oneYearLater = today.plusYears(1);
            String error = null;
            // Allowed range is today through today plus one year, both ends included: compareTo
            // equal to 0 passes, so today and the date exactly one year ahead are accepted, and
            // one day past that is rejected.
            if (asOfDate.compareTo(today) < 0)
                error = getString(R.string.date_error_before_today);
            else if (asOfDate.compareTo(oneYearLater) > 0) {
                error = getString(R.string.date_error_after,
                    DateTimeFormatHelper.formatStartOfDay(AccrualBalancesActivity.this, oneYearLater, true));
            }
            if (error != null)
                throw new RuntimeException(error);
            final RestRequest2 req = buildBalancesRequest(AccrualBalancesActivity.this, asOfDate);
            if (req != null) {
                // The request is registered for auto-cancellation before going busy;
                // handleIntent's checkBusy runs when new balances arrive.
                registerForAutoCancellation(req);
                setBusy();
            }
        }
    }

    public static class BeanInfo
        extends KMActivity.BeanInfo
    {
        @Override
        public boolean onAssignResponseToIntent(Intent intent, RESTResponse response)
        {
            // If parsing returns null, false is returned and the intent is left without balances.
            final AccrualBalances balances = AccrualBalances.parse(context, response.getRepresentation());
            if (balances == null)
                return false;
            intent.putExtra(AccrualBalancesActivity.EXTRA_BALANCES, balances);
            return true;
        }
    }
}
