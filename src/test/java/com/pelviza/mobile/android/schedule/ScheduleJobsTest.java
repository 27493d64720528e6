package com.pelviza.mobile.android.schedule;

import static org.junit.Assert.assertEquals;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelviza.mobile.android.BaseScheduleActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.ManagerScheduleActivity;
import com.pelviza.mobile.android.ManagerShiftSegmentsActivity;
import com.pelviza.mobile.android.MyScheduleActivity;
import com.pelviza.mobile.android.MyShiftSegmentsActivity;
import com.pelviza.mobile.android.OpenShiftsActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.widget.EditDate;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Rec;

/**
 * The schedule jobs from the home screen against the server stand-in on loopback: the employee's
 * week (a shift's segments, the next week) and the manager's schedule of their people with the
 * day's open shifts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest extends StandInServerTest {

	@Test
	public void myScheduleShowsTheWeekByDayOpensAShiftsSegmentsRefusesAPastDateAndMovesToTheNextWeek() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Schedule");
		MyScheduleActivity schedule = open(MyScheduleActivity.class, nextStarted());
		ListView list = (ListView) schedule.findViewById(R.id.schedule_item_list);
		// Today's shift, tomorrow's, the vacation in three days: each under its day's header.
		assertEquals(6, list.getAdapter().getCount());

		list.performItemClick(null, 1, 0);
		MyShiftSegmentsActivity segments = open(MyShiftSegmentsActivity.class, nextStarted());
		AdapterView<?> segmentList = (AdapterView<?>) segments.findViewById(R.id.segment_item_list);
		assertEquals(3, segmentList.getAdapter().getCount());

		// A past date is refused: the picker keeps today and shows why.
		EditDate picker = (EditDate) schedule.findViewById(R.id.scheduledate_buton);
		LocalDate yesterday = new LocalDate().minusDays(1);
		picker.onDateSet(null, yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
		assertEquals(new LocalDate(), picker.getDate());
		assertEquals(app.getString(R.string.date_error_before_today), String.valueOf(picker.getError()));

		schedule.findViewById(R.id.schedule_next_week).performClick();
		Intent nextWeek = nextStarted();
		assertEquals(MyScheduleActivity.class, resolve(nextWeek));
		assertEquals(new LocalDate().plusDays(7).toString(), nextWeek.getStringExtra(BaseScheduleActivity.SCHEDULE_DATE_EXTRA));
		schedule.onNewIntent(nextWeek);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void managerScheduleListsTheDaysShiftsOfTheirPeopleAndOpensItsOpenShifts() throws Exception {
		Rec open = new Rec("shift").set("id", "91").set("day", "0").set("start", "18:00").set("end", "22:00")
				.set("job", "./Northwind/Store 12/Grocery/Stocker").set("open", "true");
		open.children.add(new Rec("segment").set("type", "REGULAR").set("start", "18:00").set("end", "22:00"));
		server.data.root("schedules").children.add(open);
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		// The whole home org, as picked on the context screen.
		new ModuleContext(home).getTimeFrame().setHyperFind("1", "All Home");
		openModule(home, "Schedules");
		ManagerScheduleActivity schedule = open(ManagerScheduleActivity.class, nextStarted());
		ListView list = (ListView) schedule.findViewById(R.id.schedule_item_list);
		ListAdapter adapter = list.getAdapter();
		// The day's shifts: the manager's own and those of the two people who report to them.
		java.util.Set<String> people = new java.util.TreeSet<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Timecard && !((Timecard) item).paid && !((Timecard) item).editable) {
				people.add(((Timecard) item).summary);
			}
		}
		assertEquals("[Clark, Ava, Nguyen, Binh, Reyes, Marta]", people.toString());

		// The day's open shifts stand as one summary row, which opens them; one opens its segment.
		int summary = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Timecard && ((Timecard) adapter.getItem(i)).editable) summary = i;
		}
		list.performItemClick(null, summary, 0);
		OpenShiftsActivity openShifts = open(OpenShiftsActivity.class, nextStarted());
		ListView openList = (ListView) openShifts.findViewById(R.id.schedule_item_list);
		int shift = -1;
		for (int i = 0; i < openList.getAdapter().getCount(); i++) {
			if (!((Timecard) openList.getAdapter().getItem(i)).paid) shift = i;
		}
		openList.performItemClick(null, shift, 0);
		ManagerShiftSegmentsActivity segments = open(ManagerShiftSegmentsActivity.class, nextStarted());
		assertEquals(1, ((AdapterView<?>) segments.findViewById(R.id.segment_item_list)).getAdapter().getCount());
		server.data.root("schedules").children.remove(open);
	}
}
