package com.pelviza.mobile.android.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelviza.mobile.android.ExceptionsEmployeesActivity;
import com.pelviza.mobile.android.ExceptionsSummaryActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.adapter.EmployeeExceptionAdapter;
import com.pelviza.mobile.android.adapter.ScheduleSummaryAdapter;
import com.pelviza.mobile.android.adapter.TimecardApprovalAdapter;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The timecard jobs from the home screen against the server stand-in on loopback: the employee's
 * timecard (days, totals, a day's approval shown again on reload), the manager's approvals list
 * (batch approval) and the exceptions (an employee's missed punch marked reviewed).
 */
@RunWith(RobolectricTestRunner.class)
public class TimecardJobsTest extends StandInServerTest {

	@Test
	public void employeeTimecardShowsThePeriodWithTotalsAndAnApprovedDayAgainOnReload() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Timecard");
		Intent started = nextStarted();
		EmployeeEditableTCActivity timecard = open(EmployeeEditableTCActivity.class, started);

		assertEquals(7, timecard.getDetailData().getItems().size());
		assertEquals(2, timecard.getTotalsAdapter().getCount());
		assertEquals("Regular", timecard.getTotalsAdapter().getItem(0).payCodeName);
		assertEquals("Vacation", timecard.getTotalsAdapter().getItem(1).payCodeName);

		// The editable screen gets its edit token first; the approval goes out with it.
		waitFor(() -> AppPreferences.getCurrentToken(app) != null);
		LocalDate monday = new LocalDate().withDayOfWeek(DateTimeConstants.MONDAY);
		timecard.onActionChosen(TimecardUtils.ApprovalAction.APPROVE, monday);
		Intent reloaded = nextStarted();
		assertEquals(EmployeeEditableTCActivity.class, resolve(reloaded));
		timecard.onNewIntent(reloaded);
		TimecardDay first = timecard.getDetailData().getItems().get(0);
		assertEquals(monday, first.date);
		assertTrue(first.isOverride);
		assertFalse(timecard.getDetailData().getItems().get(1).isOverride);
	}

	@Test
	public void managerApprovesAChosenTimecardFromTheApprovalsList() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Timecard Approvals");
		TCApprovalSummaryActivity approvals = open(TCApprovalSummaryActivity.class, nextStarted());
		ListView list = (ListView) approvals.findViewById(R.id.tcapproval_list);
		TimecardApprovalAdapter adapter = (TimecardApprovalAdapter) list.getAdapter();
		assertEquals(2, adapter.getCount());

		int ava = positionOf(adapter, "Clark, Ava");
		adapter.getView(ava, null, list).findViewById(R.id.list_item_selected).performClick();
		approvals.findViewById(R.id.tcapproval_approve_button).performClick();
		// An approved timecard leaves the list of those not yet approved.
		waitFor(() -> adapter.getCount() == 1);
		assertEquals(-1, positionOf(adapter, "Clark, Ava"));
		assertEquals(0, positionOf(adapter, "Nguyen, Binh"));
	}

	@Test
	public void exceptionsListTheEmployeeWithAMissedPunchUntilItIsMarkedReviewed() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Exceptions");
		ExceptionsEmployeesActivity employees = open(ExceptionsEmployeesActivity.class, nextStarted());
		ListView employeeList = (ListView) employees.findViewById(R.id.exceptions_employees_list);
		int row = employeeList.getHeaderViewsCount();
		EmployeeExceptionAdapter.EmployeeItem binh = (EmployeeExceptionAdapter.EmployeeItem) employeeList.getItemAtPosition(row);
		assertEquals("Nguyen, Binh", binh.fullName);
		assertEquals(1, binh.exceptionCount);
		assertEquals(1, employeeList.getCount() - employeeList.getHeaderViewsCount());

		employeeList.performItemClick(null, row, 0);
		ExceptionsSummaryActivity summary = open(ExceptionsSummaryActivity.class, nextStarted());
		ListView exceptions = (ListView) summary.findViewById(R.id.exceptions_summary_list);
		final int position = firstEntry(exceptions);
		summary.onContextItemSelected(new RoboMenuItem(R.id.exceptions_summary_menu_item_reviewed) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		summary.findViewById(R.id.exceptions_summary_button_save).performClick();
		// Saved: the timecard comes back without the exception, and the employee leaves the list.
		assertEquals(ExceptionsSummaryActivity.class, resolve(nextStarted()));
		employees.refresh();
		Intent reloaded = nextStarted();
		assertEquals(ExceptionsEmployeesActivity.class, resolve(reloaded));
		employees.onNewIntent(reloaded);
		assertEquals(0, employeeList.getAdapter().getCount() - employeeList.getHeaderViewsCount());
	}

	private static int firstEntry(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ScheduleSummaryAdapter.SummaryRow && ((ScheduleSummaryAdapter.SummaryRow) item).timecardEntry != null) {
				return i;
			}
		}
		fail("no exception listed");
		return -1;
	}

	private static int positionOf(TimecardApprovalAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((TimecardApprovalAdapter.ApprovalItem) adapter.getItem(i)).entry.description)) {
				return i;
			}
		}
		return -1;
	}
}
