package com.pelviza.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.TorSummaryAdapter;
import com.pelviza.mobile.android.bean.AccrualSummary;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.widget.EditDate;
import com.pelviza.mobile.android.widget.EditTime;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The time-off jobs from the home screen's modules against the server stand-in on loopback: the
 * employee's accrual balances (approved requests count from their day on), the employee's requests
 * (create, view, retract) and the manager's (approve).
 */
@RunWith(RobolectricTestRunner.class)
public class TimeOffJobsTest extends StandInServerTest {

	@Test
	public void employeeSeesAccrualBalancesAsOfAChosenDate() throws Exception {
		AccrualBalancesActivity accruals = openAccruals();
		assertEquals("Sick 16.00, Vacation 40.00", balances(accruals));

		// An approved request of 4 hours in three days counts from its day on.
		LocalDate day = new LocalDate().plusDays(5);
		((EditDate) accruals.findViewById(R.id.asofdate_button)).onDateSet(null, day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
		accruals.onNewIntent(nextStarted());
		assertEquals("Sick 16.00, Vacation 36.00", balances(accruals));
	}

	@Test
	public void managerApprovesAnEmployeesRequest() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Time Off Requests");
		TORSummaryActivity summary = open(TORSummaryActivity.class, nextStarted());
		ListView list = (ListView) summary.findViewById(R.id.tor_summary_list);
		waitFor(() -> summary.adapter != null && summary.adapter.getCount() > 0);
		TorSummaryAdapter adapter = summary.adapter;
		int row = 0;
		while (!adapter.getItem(row).isApprovable()) row++;
		TimeOffRequest2 request = adapter.getItem(row);
		assertEquals("Clark, Ava", request.employeeName);
		adapter.getView(row, null, list).findViewById(R.id.list_item_selected).performClick();
		summary.findViewById(R.id.tor_summary_button_approve).performClick();
		waitFor(() -> adapter.getItem(adapter.getCount() - 1) != null && find(adapter, request.requestId).isApproved());
	}

	@Test
	public void employeeRequestsTimeOffSeesTheRequestAndRetractsIt() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Time Off");
		RTOSummaryEmpActivity mine = open(RTOSummaryEmpActivity.class, nextStarted());
		int before = mine.adapter.getCount();

		// New request: a sub-type, then the form for it, submitted for a day in three weeks.
		mine.findViewById(R.id.rto_summary_button_new).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		Intent editIntent = nextStarted();
		RTOEditEmpActivity edit = open(RTOEditEmpActivity.class, editIntent);
		LocalDate day = new LocalDate().plusWeeks(3);
		((EditDate) edit.findViewById(R.id.tor_mgr_detail_date)).onDateSet(null, day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
		((EditTime) edit.findViewById(R.id.tor_mgr_detail_starttime)).setTime(9, 0);
		((EditText) edit.findViewById(R.id.tor_mgr_detail_duration)).setText("4");
		edit.findViewById(R.id.tor_mgr_detail_button_action).performClick();
		waitFor(edit::isFinishing);
		shadowOf(mine).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(before + 1, mine.adapter.getCount());
		TimeOffRequest2 created = mine.adapter.getItem(before);
		assertEquals(day, created.startDate);

		// View it, and retract it from there.
		((ListView) mine.findViewById(R.id.rto_summary_list)).performItemClick(null, before, 0);
		Intent detailIntent = nextStarted();
		RTODetailEmpActivity detail = open(RTODetailEmpActivity.class, detailIntent);
		detail.findViewById(R.id.tor_mgr_detail_button_action).performClick();
		shadowOf(mine).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> RequestState.RequestStateCode.RETRACT == find(mine.adapter, created.requestId).currentState);
	}

	private static TimeOffRequest2 find(TorSummaryAdapter adapter, String requestId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).requestId.equals(requestId)) return adapter.getItem(i);
		}
		throw new AssertionError("no request " + requestId);
	}

	private AccrualBalancesActivity openAccruals() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Accruals");
		return open(AccrualBalancesActivity.class, nextStarted());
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
