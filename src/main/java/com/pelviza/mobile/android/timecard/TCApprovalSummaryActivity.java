/*
 * Shows the approval list from a TimecardBean and binds one adapter to it, rebinding that adapter
 * whenever the bean, filter or sort order changes. The filter and sort screens report back through
 * onActivityResult. The filter survives recreation through the saved state, and the sort order is
 * kept in preferences. Opening a timecard and refreshing the list each send a REST request that is
 * registered for auto-cancellation and shows the busy state. Approving takes two steps in order: a
 * token request, then a batch of POSTs whose URL carries that token, with each result applied to
 * its adapter row.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.ContextPopupBar;
import com.pelviza.mobile.android.Constants;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.RestResponseListener;
import com.pelviza.mobile.android.adapter.TimecardApprovalAdapter;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.TimecardBean;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.bean.TimecardSummary.SortOrder;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardContext;
import com.pelviza.mobile.android.common.token.TokenRequest;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * The manager's timecard approvals: the employees' timecards of the period (the approvals module's
 * genie search), filtered by approval state (ManageTimecardFilterActivity) and sorted
 * (ManagerTimecardSortActivity, kept per module under REQUEST_SORT). Chosen timecards are approved
 * in one batch (TimecardBatchSaver); a timecard opens in ManageTimecardsActivity.
 */
public class TCApprovalSummaryActivity extends KMActivity {

    /** Preference key prefix of the chosen sort order, followed by the module id. */
    public static final String REQUEST_SORT = TCApprovalSummaryActivity.class.getName() + ".sort.";
    public static final String RESPONSE_EXTRA = TCApprovalSummaryActivity.class.getName() + ".response";

    private static final String MODULE_ID = ModuleList.APPROVALS_PACKAGE;
    /**
     * One key serves three places: the extra sent to the filter screen, the extra read back from
     * its result, and the saved instance state.
     */
    private static final String FILTER_KEY = "MANAGE_TC_KEY_FILTER_SELECTED";
    /**
     * Distinct request codes let onActivityResult tell apart results from the filter, sort and
     * timecard screens.
     */
    private static final int REQUEST_FILTER = 1;
    private static final int REQUEST_SORT_ORDER = 2;
    private static final int REQUEST_TIMECARD = 3;

    private TimecardBean bean;
    private TimecardApprovalAdapter adapter;
    /**
     * NOT_APPROVED until the value is restored from saved state or replaced by a filter-screen
     * result.
     */
    private ApprovalStatus filter = ApprovalStatus.NOT_APPROVED;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes RESPONSE_EXTRA, the same key under which BeanInfo stores the parsed bean in the
        // intent.
        super.onCreate(savedInstanceState, RESPONSE_EXTRA);
        setContentView(R.layout.tcapproval_summary);
        setTitle(MapStore.getInstance().getModuleTitle(MODULE_ID));
        // The null check only covers a missing key; valueOf throws for a stored name that is not
        // an ApprovalStatus constant.
        if (savedInstanceState != null && savedInstanceState.getString(FILTER_KEY) != null) {
            filter = ApprovalStatus.valueOf(savedInstanceState.getString(FILTER_KEY));
        }

        ListView list = (ListView) findViewById(R.id.tcapproval_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is set only in handleIntent once a bean exists, and the rows come
                // from that adapter, so it is non-null by the time a row is clicked.
                openTimecard(((TimecardApprovalAdapter.ApprovalItem) adapter.getItem(position)).entry);
            }
        });
        findViewById(R.id.tcapproval_filter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TCApprovalSummaryActivity.this, ManageTimecardFilterActivity.class);
                intent.putExtra("module_id", MODULE_ID);
                intent.putExtra("MANAGE_TC_KEY_IS_PARTIAL", TimecardUtils.isPartialApprovalEnabled());
                intent.putExtra(FILTER_KEY, filter.name());
                startActivityForResult(intent, REQUEST_FILTER);
            }
        });
        findViewById(R.id.tcapproval_sort_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TCApprovalSummaryActivity.this, ManagerTimecardSortActivity.class);
                intent.putExtra("module_id", MODULE_ID);
                // Sends 0 when no bean has arrived yet, because the adapter is created only with
                // the first bean.
                intent.putExtra("sort_count", adapter == null ? 0 : adapter.countExceptions());
                startActivityForResult(intent, REQUEST_SORT_ORDER);
            }
        });
        findViewById(R.id.tcapproval_approve_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveSelected();
            }
        });
        handleIntent();
    }

    @Override
    protected void handleIntent(Timestamped beanForScreen) {
        bean = (TimecardBean) beanForScreen;
        // A null bean leaves the current adapter and list untouched.
        if (bean == null) {
            return;
        }
        // The first bean creates and attaches the adapter; later beans rebind the same adapter, so
        // the ListView keeps a single adapter across refreshes.
        if (adapter == null) {
            adapter = new TimecardApprovalAdapter(this, bean, getSortOrder(), ViewMode.EDIT, filter);
            ((ListView) findViewById(R.id.tcapproval_list)).setAdapter(adapter);
        } else {
            adapter.bind(bean, getSortOrder(), ViewMode.EDIT, filter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saved as the enum name so that onCreate can restore it with valueOf.
        state.putString(FILTER_KEY, filter.name());
    }

    private SortOrder getSortOrder() {
        // Reads the key REQUEST_SORT followed by the module id. NAME is used when nothing has been
        // stored yet, and a stored name that is not a SortOrder constant makes valueOf throw.
        return SortOrder.valueOf(AppPreferences.getPrefString(this, REQUEST_SORT + MODULE_ID, SortOrder.NAME.name()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped while the adapter is null, since there is nothing to rebind. A
        // filter result must carry the filter screen's own result code rather than RESULT_OK.
        if (requestCode == REQUEST_FILTER && resultCode == Constants.MANAGE_TC_FILTER_RES_CODE_SELECTED && adapter != null) {
            filter = ApprovalStatus.valueOf(data.getStringExtra(FILTER_KEY));
            adapter.bind(bean, getSortOrder(), ViewMode.EDIT, filter);
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_SORT_ORDER && resultCode == RESULT_OK && adapter != null) {
            // The order is saved first so that later rebinds through getSortOrder use it; it is
            // then handed to adapter.setFilter for the current list.
            SortOrder order = (SortOrder) data.getSerializableExtra(ManagerTimecardSortActivity.SORT_KEY);
            AppPreferences.putString(this, REQUEST_SORT + MODULE_ID, order.name());
            adapter.setFilter(order);
        } else if (requestCode == REQUEST_TIMECARD) {
            // Any return from the timecard screen reloads the list, whatever its result code, so
            // the list shows what was done there.
            onRefresh();
        } else {
            // Every other request code goes to the base activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Requests the employee's timecard of the period; it opens in ManageTimecardsActivity. */
    private void openTimecard(TimecardSummary entry) {
        // These parameters fill the {_queryParams_} part of the URL: the context bar's timeframe
        // and the chosen employee's id.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("timeFrameId", ContextPopupBar.getTimeframeType(this));
        params.put("personId", entry.id);
        // Handlers that accept a status run in list order, so ActivityRestCallback runs before the
        // factory handler. The factory handler carries REQUEST_TIMECARD, the code that
        // onActivityResult matches.
        List<RestResultHandler> handlers = Arrays.asList(new ActivityRestCallback(this, true),
                RestResultHandlerFactory.createHandler(Status.SUCCESS_OK, R.string.content_type_editabletimecards,
                        R.string.action_view_tcapproval, REQUEST_TIMECARD));
        Bundle extras = new Bundle();
        // Marks the timecard as opened in the manager role; the role is stored as its enum
        // ordinal.
        extras.putInt("timecardRole", TimecardRole.MGR.ordinal());
        // Registered for auto-cancellation, so the request is tied to this activity's lifetime.
        registerForAutoCancellation(RestRequestFactory2.executeXml(this, Method.GET,
                "/bridge/timecard/rest/{apiversion}/timecard?{_queryParams_}", null, null, params, handlers, extras));
        setBusy();
    }

    /** Reloads the list through the approvals module's own request. */
    @Override
    protected void onRefresh() {
        ModuleList.ApprovalsModule module = new ModuleList.ApprovalsModule();
        // Only widgetInstanceId is filled in, from MapStore, before the module is passed to
        // buildApprovalRequest.
        module.widgetInstanceId = MapStore.getInstance().getComponent(MODULE_ID);
        registerForAutoCancellation(ModuleList.ApprovalsModule.buildApprovalRequest(this, 0,
                new ActivityRestCallback(this, true), true, module.widgetInstanceId, null, module, null, false));
        setBusy();
    }

    /** Gets a token, then approves the selected timecards one employee at a time. */
    private void approveSelected() {
        // With no adapter or no selection, nothing is sent and no token is requested.
        if (adapter == null || adapter.countSelected() == 0) {
            return;
        }
        setBusy();
        new TokenRequest(new RestResponseListener() {
            @Override
            public void onRestResponse(int statusCode, RESTResponse response, int nextState, Context context) {
                // Both REST outcomes of the token request end the busy state and show a server
                // error. Only showMessage, which receives the token, goes on to save.
                setIdle();
                handleServerError();
            }

            @Override
            public void onRestError(int statusCode, RESTResponse response, int nextState, Context context) {
                setIdle();
                handleServerError();
            }

            @Override
            public void showMessage(String token, Context context) {
                // The token is stored as the current one and then passed on, because the save URL
                // embeds it.
                AppPreferences.setCurrentToken(KronosMobile.getInstance(), token);
                saveApprovals(token);
            }

            @Override
            public void onSessionExpired(Context context) {
            }
        }, this).requestToken();
    }

    private void saveApprovals(String token) {
        // The selection is read once here, so rows selected after this call are not part of the
        // batch.
        final java.util.Collection<TimecardSummary> selected = adapter.getSelectedRecords();
        Queue<String> queue = new LinkedList<String>();
        Map<String, TimecardBatchSaver.RequestInfo> requests = new HashMap<String, TimecardBatchSaver.RequestInfo>();
        // The token is part of the path, so each approval run builds its own URL.
        String url = "/bridge/timecard/mobile/rest/{apiversion}/timecard/" + token;
        String timeFrame = ContextPopupBar.getTimeframeType(this).name();
        // Each entry adds one POST keyed by its code and queues that code. A duplicate code would
        // replace the earlier map entry while still being queued twice.
        for (TimecardSummary entry : selected) {
            String body = new TimecardContext(timeFrame, entry.id, false).toXmlString();
            requests.put(entry.code, new TimecardBatchSaver.RequestInfo(Method.POST, url, body,
                    TimecardUtils.ApprovalAction.APPROVE));
            queue.add(entry.code);
        }
        // Selected rows are marked busy before the batch starts, while results come back through
        // the listener below.
        adapter.setBusy(selected, true);
        new TimecardBatchSaver(this, queue, requests, null, new TimecardBatchSaver.SaveListener() {
            @Override
            public void onItemSaved(String code, String failureReason) {
                adapter.applyResult(code, failureReason, true);
            }

            @Override
            public void onAllSaved(String code, String failureReason) {
                // The final callback may carry one last code, applied like onItemSaved, or none.
                // The busy state ends either way.
                if (code != null) {
                    adapter.applyResult(code, failureReason, true);
                }
                setIdle();
            }
        }).start();
    }

    public static class BeanInfo extends KMActivity.BeanInfo {
        @Override
        public boolean onAssignResponseToIntent(Intent intent, RESTResponse response) {
            // Parses the genie search result; when no bean comes out, false is returned and
            // RESPONSE_EXTRA is not set.
            TimecardBean bean = TimecardBean.parseGenieResult(context, response.getRepresentation());
            if (bean == null) {
                return false;
            }
            intent.putExtra(RESPONSE_EXTRA, bean);
            return true;
        }
    }
}
