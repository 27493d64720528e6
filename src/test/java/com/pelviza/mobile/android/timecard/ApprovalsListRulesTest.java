/*
 * Builds the manager's approvals screen from a parsed result of three timecards and then drives
 * its filter and sort screens. Each child screen is started from a button, opened on the captured
 * intent, and its result handed back to the list through JobTestSupport.returnResult. The names
 * helper reads the adapter in order, so every assertion compares one pipe-joined string. Partial
 * approval is switched on as a capability before the list is built, because the filter test
 * expects the partly approved choice to be offered.
 */
package com.pelviza.mobile.android.timecard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelviza.mobile.android.JobTestSupport;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.TimecardApprovalAdapter;
import com.pelviza.mobile.android.bean.TimecardBean;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.restlet.representation.StringRepresentation;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the manager's approvals list rests on: its filter screen offers the states the list can
 * filter by, and its sort screen counts the listed timecards with exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsListRulesTest {

	private TCApprovalSummaryActivity approvals;
	private TimecardApprovalAdapter adapter;

	@Before
	public void listWithAPartlyApprovedCardAndOneWithExceptions() {
		// Enabled before the activity is built, so the filter screen it starts can offer the
		// partly approved choice.
		AppPreferences.setCapabilityBoolean(RuntimeEnvironment.getApplication(), "TimecardService.Partial.Approval", true);
		// Three rows: Clark has manager approval -1 and no exceptions, Nguyen 0 with exceptions,
		// Adams 0 without. The parsed bean reaches the screen as an intent extra.
		TimecardBean bean = TimecardBean.parseGenieResult(RuntimeEnvironment.getApplication(), new StringRepresentation(
				"<GenieResult><Data>" + row("101", "Clark, Ava", -1, false) + row("102", "Nguyen, Binh", 0, true)
				+ row("103", "Adams, Cal", 0, false) + "</Data></GenieResult>"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCApprovalSummaryActivity.class)
				.putExtra(TCApprovalSummaryActivity.RESPONSE_EXTRA, bean);
		approvals = Robolectric.buildActivity(TCApprovalSummaryActivity.class, intent).setup().get();
		adapter = (TimecardApprovalAdapter) ((ListView) approvals.findViewById(R.id.tcapproval_list)).getAdapter();
	}

	@Test
	public void theManagersPartlyApprovedCardIsReachedThroughTheFilterScreen() throws Exception {
		// Before any filter, the card with manager approval -1 is not listed, and the other two
		// appear in name order.
		assertEquals("Adams, Cal|Nguyen, Binh", names());

		approvals.findViewById(R.id.tcapproval_filter_button).performClick();
		Intent started = shadowOf(approvals).getNextStartedActivityForResult().intent;
		ManageTimecardFilterActivity filter = Robolectric.buildActivity(ManageTimecardFilterActivity.class, started).setup().get();
		assertEquals(View.VISIBLE, filter.findViewById(R.id.mgr_partially_approved).getVisibility());
		JobTestSupport.tap(filter.findViewById(R.id.mgr_partially_approved));
		// The tap must leave exactly that radio checked within the filter group before Apply is
		// pressed.
		assertEquals(R.id.mgr_partially_approved, ((RadioGroup) filter.findViewById(R.id.filter_group)).getCheckedRadioButtonId());
		filter.findViewById(R.id.button_apply).performClick();
		// Hands the filter screen's result back to the list, as the host would on finishing it.
		JobTestSupport.returnResult(approvals, started, filter);

		// Only the card with manager approval -1 passes the partly approved filter.
		assertEquals("Clark, Ava", names());
	}

	@Test
	public void sortByExceptionsShowsHowManyListedCardsHaveThemAndPutsThoseFirst() throws Exception {
		approvals.findViewById(R.id.tcapproval_sort_button).performClick();
		Intent started = shadowOf(approvals).getNextStartedActivityForResult().intent;
		ManagerTimecardSortActivity sort = Robolectric.buildActivity(ManagerTimecardSortActivity.class, started).setup().get();
		ListView orders = (ListView) sort.findViewById(R.id.sort_list);
		// The second row of the sort list is the exceptions order.
		int byExceptions = 1;
		View row = orders.getChildAt(byExceptions);
		// The count in brackets is 1 because only Nguyen's row was built with GENERAL_EXCEPTION
		// true.
		assertEquals("By exceptions (1)", ((TextView) row.findViewById(R.id.sort_name)).getText().toString());
		JobTestSupport.tap(row);
		sort.findViewById(R.id.apply_button).performClick();
		JobTestSupport.returnResult(approvals, started, sort);

		// Nguyen, the card with exceptions, moves ahead of Adams; Clark stays out, since no filter
		// was applied.
		assertEquals("Nguyen, Binh|Adams, Cal", names());
	}

	/**
	 * Joins the listed descriptions with "|" in adapter order, for example "Adams, Cal|Nguyen,
	 * Binh"; an empty adapter gives "".
	 */
	private String names() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.append(i > 0 ? "|" : "").append(((TimecardApprovalAdapter.ApprovalItem) adapter.getItem(i)).entry.description);
		}
		return names.toString();
	}

	/**
	 * Builds one data row; employee approval is always 0 and signed off always false, so the cards
	 * differ only in manager approval and exceptions.
	 */
	private static String row(String id, String name, int manager, boolean exceptions) {
		return "<GenieDataRow employeeId=\"" + id + "\"><values>" + value("EMPLOYEE_ID", id) + value("EMPLOYEE_NAME", name)
				+ value("EMPLOYEE_APPROVAL", 0) + value("MANAGER_APPROVAL", manager) + value("SIGNED_OFF", false)
				+ value("GENERAL_EXCEPTION", exceptions) + "</values></GenieDataRow>";
	}

	/**
	 * The value goes in by string concatenation, so -1 becomes "-1" and true becomes "true";
	 * neither name nor value is escaped.
	 */
	private static String value(String name, Object value) {
		return "<GenieDataRowValue name=\"" + name + "\" value=\"" + value + "\"/>";
	}
}
