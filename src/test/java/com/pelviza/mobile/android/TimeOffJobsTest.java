package com.pelviza.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelviza.mobile.android.adapter.TorSummaryAdapter;
import com.pelviza.mobile.android.bean.AccrualSummary;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.preferences.configuration.ConfigurationCache;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoaderFactory;

import java.time.Duration;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WorkforceServer;
import stubserver.Xml;


/**
 * The time-off jobs from the home screen's modules against the server stand-in on loopback, tapping
 * and typing into the screens' visible views: the employee's accrual balances as of a later date
 * (approved requests count from their day on), the employee's requests (create, a form refused for
 * an empty duration, one with the sub-type's pay code and a comment, view, retract) and the
 * manager's (open, approve, deny, approve in bulk).
 */
@RunWith(RobolectricTestRunner.class)
public class TimeOffJobsTest extends StandInServerTest {

	@Test
	public void employeeSeesAccrualBalancesAsOfALaterDate() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Accruals");
		AccrualBalancesActivity accruals = open(AccrualBalancesActivity.class, nextStarted());
		assertEquals("Sick 16.00, Vacation 40.00", balances(accruals));

		// An approved request of 4 hours in three days counts from its day on.
		pickDate(accruals.findViewById(R.id.asofdate_button), new LocalDate().plusDays(5));
		accruals.onNewIntent(nextStarted());
		assertEquals("Sick 16.00, Vacation 36.00", balances(accruals));
	}

	@Test
	public void employeeRequestsTimeOffSeesTheRequestAndRetractsIt() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Time Off");
		RTOSummaryEmpActivity mine = open(RTOSummaryEmpActivity.class, nextStarted());
		ListView list = (ListView) mine.findViewById(R.id.rto_summary_list);
		int before = list.getAdapter().getCount();

		// Two new requests of vacation hours; the second is first sent with no duration, which the
		// form refuses.
		LocalDate day = new LocalDate().plusWeeks(3);
		Intent editIntent = newRequest(mine, "Vacation hours");
		RTOEditEmpActivity edit = open(RTOEditEmpActivity.class, editIntent);
		fillIn(edit, day, 9, "4");
		// The sub-type's own pay code is chosen, and its comment row takes a message.
		Spinner payCode = (Spinner) edit.findViewById(R.id.tor_mgr_detail_paycode);
		waitFor(() -> payCode.getSelectedItem() != null && "Vacation".equals(((SpinnerItem) payCode.getSelectedItem()).getLabel()));
		EditText message = (EditText) edit.findViewById(R.id.tor_mgr_detail_message);
		assertTrue(message.isShown());
		message.setText("Family trip");
		submit(mine, edit, editIntent);
		editIntent = newRequest(mine, "Vacation hours");
		edit = open(RTOEditEmpActivity.class, editIntent);
		fillIn(edit, day.plusDays(1), 13, "");
		edit.findViewById(R.id.tor_mgr_detail_button_action).performClick();
		EditText duration = (EditText) edit.findViewById(R.id.tor_mgr_detail_duration);
		assertEquals(edit.getString(R.string.required_field_error), duration.getError().toString());
		assertFalse(edit.isFinishing());
		duration.setText("2");
		submit(mine, edit, editIntent);
		assertEquals(before + 2, list.getAdapter().getCount());
		TimeOffRequest2 created = mine.adapter.getItem(before);
		assertEquals(day, created.startDate);

		// Open the first, and retract it from there.
		rowView(list, before);
		tapRow(list, before);
		Intent detailIntent = nextStarted();
		RTODetailEmpActivity detail = open(RTODetailEmpActivity.class, detailIntent);
		assertEquals("Family trip", ((TextView) detail.findViewById(R.id.tor_mgr_detail_message)).getText().toString());
		TextView retract = (TextView) detail.findViewById(R.id.tor_mgr_detail_button_action);
		assertEquals("Retract", retract.getText().toString());
		assertFalse(detail.findViewById(R.id.text_bar).isShown());
		retract.performClick();
		returnResult(mine, detailIntent, detail);
		waitFor(() -> RequestState.RequestStateCode.RETRACT == find(mine.adapter, created.requestId).currentState);
		assertEquals("Retracted", rowText(list, before, R.id.tor_status_label));
	}

	@Test
	public void managerOpensApprovesDeniesAndApprovesInBulk() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Time Off Requests");
		TORSummaryActivity summary = open(TORSummaryActivity.class, nextStarted());
		ListView list = (ListView) summary.findViewById(R.id.tor_summary_list);
		waitFor(() -> summary.adapter != null && summary.adapter.getCount() > 0);

		// Open an undecided request and approve it there; opened again, it shows its decision.
		int row = undecided(summary.adapter, 0);
		TimeOffRequest2 first = summary.adapter.getItem(row);
		assertEquals("Clark, Ava", rowText(list, row, R.id.employee_fullname));
		TORDetailMgrActivity detail = openDetail(list, row);
		detail.findViewById(R.id.tor_mgr_detail_button_approve).performClick();
		returnResult(summary, detailIntent, detail);
		waitFor(() -> find(summary.adapter, first.requestId).isApproved());
		detail = openDetail(list, row);
		assertEquals("Approved", ((TextView) detail.findViewById(R.id.tor_mgr_detail_text_approved)).getText().toString());
		assertFalse(detail.findViewById(R.id.tor_mgr_detail_button_approve).isShown());

		// Deny another through its context menu: the row leaves the list, and stays out when the
		// period is loaded again.
		row = undecided(summary.adapter, 0);
		String denied = summary.adapter.getItem(row).requestId;
		rowView(list, row).performLongClick();
		tapInDialog(summary.getString(R.string.tor_summary_activity_button_deny));
		waitFor(() -> !contains(summary.adapter, denied));
		ViewGroup periods = (ViewGroup) summary.findViewById(R.id.tor_period_select_panel);
		periods.getChildAt(1).performClick();
		reloaded(summary);
		periods.getChildAt(0).performClick();
		reloaded(summary);
		assertFalse(contains(summary.adapter, denied));

		// Check two more and approve both at once.
		int a = undecided(summary.adapter, 0);
		int b = undecided(summary.adapter, a + 1);
		String idA = summary.adapter.getItem(a).requestId;
		String idB = summary.adapter.getItem(b).requestId;
		rowView(list, a).findViewById(R.id.list_item_selected).performClick();
		rowView(list, b).findViewById(R.id.list_item_selected).performClick();
		View approve = summary.findViewById(R.id.tor_summary_button_approve);
		waitFor(approve::isShown);
		approve.performClick();
		waitFor(() -> find(summary.adapter, idA).isApproved() && find(summary.adapter, idB).isApproved());
	}

	@Test
	public void newRequestSaysSoWhenTheRequestTypesFailToLoad() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Time Off");
		RTOSummaryEmpActivity mine = open(RTOSummaryEmpActivity.class, nextStarted());
		// The server goes away before the request types are asked for.
		int port = server.getPort();
		server.stop();
		try {
			mine.findViewById(R.id.rto_summary_button_new).performClick();
			waitFor(() -> mine.getFragmentManager().findFragmentByTag("ServerErrorDialogFragment") != null);
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
			assertEquals(mine.getString(R.string.client_error), message.getText().toString());
		} finally {
			server = WorkforceServer.start(port);
		}
	}

	@Test
	public void theGtorRequestTypesAreAskedForToday() throws Exception {
		logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		String[] asked = new String[1];
		server.route("GET", "/bridge/mobile/timeOffEmployee/rest/{apiversion}/requestssubtypeswithgtor", call -> {
			asked[0] = String.valueOf(call.query.get("Date"));
			call.replyXml(WorkforceServer.XML, new Xml().open("GTORRequestSubTypeList").close("GTORRequestSubTypeList"));
		});
		ConfigurationCache.getConfiguration(app, ConfigurationCache.ConfigurationType.REQUEST_GTOR_SUBTYPES).getItems(null);
		waitFor(() -> asked[0] != null);
		assertEquals(new LocalDate().toString(), asked[0]);
		asked[0] = null;
		LazyConfigDataLoaderFactory.get(app, LazyConfigDataLoaderFactory.Type.REQUEST_GTOR_SUBTYPES).getData(null);
		waitFor(() -> asked[0] != null);
		assertEquals(new LocalDate().toString(), asked[0]);
	}

	/** Taps NEW REQUEST and the sub-type in the list it offers; returns the edit form's intent. */
	private static Intent newRequest(RTOSummaryEmpActivity mine, String subType) throws Exception {
		mine.findViewById(R.id.rto_summary_button_new).performClick();
		tapInDialog(subType);
		return nextStarted();
	}

	/** Picks the day and start hour on the form's pickers and types the duration. */
	private static void fillIn(RTOEditEmpActivity edit, LocalDate day, int hour, String duration) throws Exception {
		pickDate(edit.findViewById(R.id.tor_mgr_detail_date), day);
		pickTime(edit.findViewById(R.id.tor_mgr_detail_starttime), hour, 0);
		((EditText) edit.findViewById(R.id.tor_mgr_detail_duration)).setText(duration);
	}

	/** Taps Submit, waits for the form to send its request and hands its result to the list, as the host does. */
	private static void submit(RTOSummaryEmpActivity mine, RTOEditEmpActivity edit, Intent editIntent) throws Exception {
		edit.findViewById(R.id.tor_mgr_detail_button_action).performClick();
		waitFor(edit::isFinishing);
		returnResult(mine, editIntent, edit);
	}

	private Intent detailIntent;

	/** Taps the row and opens the manager's detail screen it starts. */
	private TORDetailMgrActivity openDetail(ListView list, int row) throws Exception {
		rowView(list, row);
		tapRow(list, row);
		detailIntent = nextStarted();
		// Built from a copy: building names the component on its intent, and the result is
		// handed back for the intent as the app sent it.
		return open(TORDetailMgrActivity.class, new Intent(detailIntent));
	}

	/** Taps the row that reads this text in the shown dialog's list (sub-types, a context menu). */
	private static void tapInDialog(String text) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		idle();
		for (int i = 0; i < items.getChildCount(); i++) {
			View row = items.getChildAt(i);
			TextView label = (TextView) (row instanceof TextView ? row : row.findViewById(android.R.id.title));
			if (text.equals(label.getText().toString())) {
				tapRow(items, i);
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Waits past the period bar's half-second delay for the period's requests. */
	private static void reloaded(TORSummaryActivity summary) throws Exception {
		TorSummaryAdapter old = summary.adapter;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor(() -> summary.adapter != old);
	}

	/** The row's view on screen, the list scrolled to it. */
	private static View rowView(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle();
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not shown", row);
		assertTrue(row.isShown());
		return row;
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int undecided(TorSummaryAdapter adapter, int from) {
		int row = from;
		while (!adapter.getItem(row).isApprovable()) row++;
		return row;
	}

	private static boolean contains(TorSummaryAdapter adapter, String requestId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).requestId.equals(requestId)) return true;
		}
		return false;
	}

	private static TimeOffRequest2 find(TorSummaryAdapter adapter, String requestId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).requestId.equals(requestId)) return adapter.getItem(i);
		}
		throw new AssertionError("no request " + requestId);
	}

	private static String balances(AccrualBalancesActivity accruals) {
		ListAdapter adapter = ((ListView) accruals.findViewById(R.id.balances_list)).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			AccrualSummary a = (AccrualSummary) adapter.getItem(i);
			sb.append(i == 0 ? "" : ", ").append(a.accrualName).append(' ').append(a.amountStr.replace(accruals.getString(R.string.duration_template_postfix), ""));
		}
		return sb.toString();
	}
}
