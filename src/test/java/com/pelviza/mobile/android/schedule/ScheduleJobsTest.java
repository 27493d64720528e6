package com.pelviza.mobile.android.schedule;

import static org.junit.Assert.assertEquals;
import static com.pelviza.mobile.android.JobTestSupport.*;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelviza.mobile.android.BaseScheduleActivity;
import com.pelviza.mobile.android.CodeListSearchActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.ManagerScheduleActivity;
import com.pelviza.mobile.android.ManagerShiftSegmentsActivity;
import com.pelviza.mobile.android.MyScheduleActivity;
import com.pelviza.mobile.android.MyShiftSegmentsActivity;
import com.pelviza.mobile.android.OpenShiftsActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.bean.Timecard;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.widget.EditDate;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule jobs from the home screen against the server stand-in on loopback: the employee's
 * week (a shift's segments, the next week) and the manager's schedule of the hyperfind and then
 * the location chosen in the context, its next and previous days, the open shifts and a shift's
 * segments.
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

		tapRow(list, 1);
		MyShiftSegmentsActivity segments = open(MyShiftSegmentsActivity.class, nextStarted());
		AdapterView<?> segmentList = (AdapterView<?>) segments.findViewById(R.id.segment_item_list);
		assertEquals(3, segmentList.getAdapter().getCount());
		// Regular, break, regular: each header's words on a plain light fill.
		waitFor(() -> segmentList.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertPlainLightFill(segmentList.getChildAt(i).findViewById(R.id.segment_header_bar).getBackground());
		}

		// A past date is refused: the picker keeps today and shows why.
		EditDate picker = (EditDate) schedule.findViewById(R.id.scheduledate_buton);
		LocalDate yesterday = new LocalDate().minusDays(1);
		picker.onDateSet(null, yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
		assertEquals(new LocalDate(), picker.getDate());
		assertEquals(app.getString(R.string.date_error_before_today), String.valueOf(picker.getError()));

		// On today the week before can't be chosen: its arrow is drawn unlike the next week's.
		ImageView prev = (ImageView) schedule.findViewById(R.id.schedule_prev_week), next = (ImageView) schedule.findViewById(R.id.schedule_next_week);
		assertTrue(Color.luminance(arrow(prev)) > Color.luminance(arrow(next)) + 0.2f);
		tap(next);
		Intent nextWeek = nextStarted();
		assertEquals(MyScheduleActivity.class, resolve(nextWeek));
		assertEquals(new LocalDate().plusDays(7).toString(), nextWeek.getStringExtra(BaseScheduleActivity.SCHEDULE_DATE_EXTRA));
		schedule.onNewIntent(nextWeek);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(arrow(next), arrow(prev));
	}

	/** The colour in the middle of an arrow as drawn in its present state. */
	private static int arrow(ImageView arrow) {
		return pixels(arrow.getDrawable()).getPixel(12, 12);
	}

	@Test
	public void managerChoosesHyperfindAndLocationMovesDaysAndOpensAShiftAndAnOpenShift() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		// Home's context: time frame, hyperfind, location; the Grocery hyperfind.
		chooseInContext(home, 1, "Grocery");
		openModule(home, "Schedules");
		ActivityController<ManagerScheduleActivity> controller = Robolectric.buildActivity(ManagerScheduleActivity.class, nextStarted()).setup();
		ManagerScheduleActivity schedule = controller.get();
		ListView list = (ListView) schedule.findViewById(R.id.schedule_item_list);
		assertEquals("[Nguyen, Binh]", people(list));

		// The schedule's context: hyperfind, location; the Front End location.
		chooseInContext(schedule, 1, "Front End");
		controller.newIntent(nextStarted());
		assertEquals("[Clark, Ava]", people(list));

		// Day by day: tomorrow's shift, the open shift the day after, and back.
		for (int day = 1; day <= 2; day++) {
			schedule.findViewById(R.id.schedule_next_week).performClick();
			controller.newIntent(nextStarted());
			assertEquals(new LocalDate().plusDays(day), ((EditDate) schedule.findViewById(R.id.scheduledate_buton)).getDate());
		}
		assertEquals("[]", people(list));
		int summary = row(list, true);
		tapRow(list, summary);
		OpenShiftsActivity openShifts = open(OpenShiftsActivity.class, nextStarted());
		ListView openList = (ListView) openShifts.findViewById(R.id.schedule_item_list);
		tapRow(openList, row(openList, false));
		ManagerShiftSegmentsActivity segments = open(ManagerShiftSegmentsActivity.class, nextStarted());
		assertEquals(1, ((AdapterView<?>) segments.findViewById(R.id.segment_item_list)).getAdapter().getCount());

		schedule.findViewById(R.id.schedule_prev_week).performClick();
		controller.newIntent(nextStarted());
		assertEquals("[Clark, Ava]", people(list));
		tapRow(list, row(list, false));
		assertEquals(1, ((AdapterView<?>) open(ManagerShiftSegmentsActivity.class, nextStarted()).findViewById(R.id.segment_item_list)).getAdapter().getCount());
	}

	/** Opens the screen's context menu, taps the popup's row and in the list that opens the named choice. */
	public static void chooseInContext(KMActivity screen, int row, String choice) throws Exception {
		// The host prepares the menu as its overflow opens (Robolectric draws none).
		screen.invalidateOptionsMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MenuItem item = shadowOf(screen).getOptionsMenu().findItem(R.id.app_menu_app_context);
		assertTrue(item.isVisible() && item.isEnabled());
		chooseMenuItem(screen, R.id.app_menu_app_context);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapRow((ListView) popup.getContentView().findViewById(R.id.context_parameters), row);
		Intent started = nextStarted();
		CodeListSearchActivity codes = open(CodeListSearchActivity.class, started);
		ListView choices = (ListView) codes.findViewById(R.id.code_search_list);
		waitFor(() -> labels(choices).contains(choice));
		tapRow(choices, labels(choices).indexOf(choice));
		waitFor(codes::isFinishing);
		returnResult(screen, started, codes);
	}

	/** The people with a shift in the list (rows neither paid nor a summary). */
	private static String people(ListView list) {
		java.util.Set<String> people = new java.util.TreeSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Timecard && !((Timecard) item).paid && !((Timecard) item).editable) {
				people.add(((Timecard) item).summary);
			}
		}
		return people.toString();
	}

	/** The first shift row, or with summary the open-shift summary row. */
	private static int row(ListView list, boolean summary) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Timecard && !((Timecard) item).paid && ((Timecard) item).editable == summary) return i;
		}
		throw new AssertionError("no row");
	}
}
