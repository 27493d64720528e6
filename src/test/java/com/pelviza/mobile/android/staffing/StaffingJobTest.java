package com.pelviza.mobile.android.staffing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.StaffingContextActivity;
import com.pelviza.mobile.android.StaffingContextDayActivity;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.bean.StaffingContext;
import com.pelviza.mobile.android.adapter.StaffingListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.Rec;

/**
 * The staffing job from the home screen against the server stand-in on loopback: the
 * launch chain (token, context, location type, context sent back, staffing list) opens the list
 * of the manager's departments with needed / scheduled counts, a refresh shows a newly
 * scheduled shift, and the context screen switches to tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffingJobTest extends StandInServerTest {

	@Test
	public void staffingListsTheDepartmentsCoverageRefreshesAndSwitchesToTomorrow() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Staffing");
		StaffingActivity staffing = open(StaffingActivity.class, nextStarted());
		ListView list = (ListView) staffing.findViewById(R.id.staffing_list);
		assertEquals("Front End: 2.0 / 1.0, Grocery: 1.0 / 1.0, Management: 1.0 / 1.0", rows(list));

		Rec shift = new Rec("shift").set("id", "90").set("personId", "102").set("day", "0").set("start", "17:00")
				.set("end", "21:00").set("job", "./Northwind/Store 12/Front End/Cashier");
		server.data.root("schedules").children.add(shift);
		staffing.onOptionsItemSelected(new RoboMenuItem(R.id.app_menu_refresh));
		waitFor(() -> rows(list).startsWith("Front End: 2.0 / 2.0"));

		// Context screen: tomorrow instead of today, then Done reloads with tomorrow's staffing.
		staffing.onOptionsItemSelected(new RoboMenuItem(R.id.app_menu_app_context));
		Intent contextIntent = nextStarted();
		StaffingContextActivity context = open(StaffingContextActivity.class, contextIntent);
		((ListView) context.findViewById(R.id.staffing_context_listview)).performItemClick(null, 0, 0);
		Intent dayIntent = nextStarted();
		StaffingContextDayActivity day = open(StaffingContextDayActivity.class, dayIntent);
		((ListView) day.findViewById(R.id.staffing_context_list_listview)).performItemClick(null,
				StaffingContext.RelativeDay.TOMORROW.ordinal(), 0);
		shadowOf(context).receiveResult(dayIntent, shadowOf(day).getResultCode(), shadowOf(day).getResultIntent());
		context.findViewById(R.id.staffing_context_done_button).performClick();
		shadowOf(staffing).receiveResult(contextIntent, shadowOf(context).getResultCode(), shadowOf(context).getResultIntent());
		waitFor(() -> rows(list).equals("Front End: 2.0 / 1.0, Grocery: 1.0 / 0.0, Management: 1.0 / 0.0"));
	}

	/** Each location with its job rows' needed / scheduled text (counts mode). */
	private String rows(ListView list) {
		StaffingListAdapter adapter = (StaffingListAdapter) list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView location = (TextView) row.findViewById(R.id.staffing_location_text);
			if (row.findViewById(R.id.staffing_header_view).getVisibility() == View.VISIBLE) {
				sb.append(sb.length() > 0 ? ", " : "").append(location.getText()).append(":");
			} else {
				sb.append(" ").append(((TextView) row.findViewById(R.id.staffing_coverage_text)).getText());
			}
		}
		return sb.toString();
	}
}
