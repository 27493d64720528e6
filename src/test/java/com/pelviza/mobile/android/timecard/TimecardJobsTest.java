/*
 * Drives the timecard screens end to end from the home screen, logging on as an employee or a
 * manager against the server that the base class exposes as server. Each step taps a view, takes
 * the next started intent, opens the activity it names, and hands the child's result back with
 * returnResult, innermost screen first, as the host would. Because data arrives asynchronously,
 * the tests poll with waitFor on spinners, row counts or enabled menu items before reading the
 * screen. Private helpers find rows by adapter position, hold a view to open its popup menu, and
 * read exception types and approval positions from the adapters.
 */
package com.pelviza.mobile.android.timecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelviza.mobile.android.ExceptionsEmployeesActivity;
import com.pelviza.mobile.android.ExceptionsSummaryActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.activities.ActivityFormActivity;
import com.pelviza.mobile.android.adapter.EmployeeExceptionAdapter;
import com.pelviza.mobile.android.adapter.ScheduleSummaryAdapter;
import com.pelviza.mobile.android.adapter.TimecardApprovalAdapter;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.schedule.ScheduleJobsTest;
import com.pelviza.mobile.android.timecard.legend.LegendReadOnlyActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The timecard jobs from the home screen against the server stand-in on loopback: the employee's
 * timecard (days, totals, a day's approval shown again on reload), the manager's approvals list
 * (batch approval) and the exceptions (an employee's missed punch marked reviewed).
 */
@RunWith(RobolectricTestRunner.class)
public class TimecardJobsTest extends StandInServerTest {

	@Test
	public void employeeEditsADaysPunchesAddsAPayCodeWithACommentSavesAndApprovesTheWeek() throws Exception {
		// Employee aclark, whose Tuesday is edited and whose whole week is approved at the end.
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Timecard");
		EmployeeEditableTCActivity timecard = open(EmployeeEditableTCActivity.class, nextStarted());
		// The token is checked first, so the spinner wait that follows only runs once the session
		// is in place.
		waitFor(() -> AppPreferences.getCurrentToken(app) != null);
		// The day is opened once the timecard has loaded, as a user waits for its spinner.
		waitFor(() -> !timecard.findViewById(R.id.home_progressbar).isShown());
		ListView table = (ListView) timecard.findViewById(R.id.timecard_table);
		// The header's words on a plain light fill, its last column (Amount) inside the screen.
		assertPlainLightFill(table.getChildAt(0).getBackground());
		// Child 0 of the table is the header row; its third child holds the column titles, and the
		// fifth of those is Amount.
		ViewGroup header = (ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(2);
		View amount = header.getChildAt(4);
		int[] at = new int[2], tableAt = new int[2];
		amount.getLocationInWindow(at);
		table.getLocationInWindow(tableAt);
		// The right edge of Amount, in window coordinates, must not pass the table's right edge.
		assertTrue(at[0] + amount.getWidth() <= tableAt[0] + table.getWidth());
		// Below each day a thin plain light line.
		View divider = ((ViewGroup) table.getChildAt(2)).getChildAt(3);
		// At most 2 dp tall: with a density of 3 the divider may be up to 6 pixels high.
		assertTrue(divider.isShown() && divider.getHeight() <= 2 * divider.getResources().getDisplayMetrics().density);
		assertPlainLightFill(divider.getBackground());
		// Child 2 is the row reopened later as Tuesday; child 1 carries the week header.
		tap(table.getChildAt(2));
		Intent dayIntent = nextStarted();
		DayDetailsActivity day = open(DayDetailsActivity.class, dayIntent);
		waitFor(() -> day.findViewById(R.id.add_paycode_button).isShown());

		// The legend is reached from the day's menu; any group in its expandable list shows that
		// it loaded.
		chooseMenuItem(day, R.id.app_menu_legend);
		LegendReadOnlyActivity legend = open(LegendReadOnlyActivity.class, nextStarted());
		assertTrue(((ExpandableListView) legend.findViewById(R.id.legend_expandable_list)).getChildCount() > 0);

		// In at 7:45 AM and out at 4:30 PM make 8:45 worked, that is 525 minutes, which shows up
		// in the totals below.
		editPunch(day, dayIntent, R.id.in_time_label, R.id.pe_in_punch, "7:45 AM");
		editPunch(day, dayIntent, R.id.out_time_label, R.id.pe_out_punch, "4:30 PM");

		tap(day.findViewById(R.id.add_paycode_button));
		Intent edit = nextStarted();
		PaycodeEditorActivity paycode = open(PaycodeEditorActivity.class, edit);
		tap(paycode.findViewById(R.id.pce_paycode_selector));
		Intent select = nextStarted();
		PaycodeSelectActivity codes = open(PaycodeSelectActivity.class, select);
		ListView list = (ListView) codes.findViewById(R.id.searchlist_listView);
		// Four pay codes must be listed before the third row is tapped; that row is the one later
		// read back as Sick.
		waitFor(() -> list.getChildCount() == 4);
		tap(list.getChildAt(2));
		returnResult(paycode, select, codes);
		((EditText) paycode.findViewById(R.id.pc_amount_hours_minutes_value)).setText("4:00");
		tap(paycode.findViewById(R.id.pce_comments));
		Intent commenting = nextStarted();
		CommentsActivity comments = open(CommentsActivity.class, commenting);
		// The add-comment item is enabled only once the comments screen has what it needs, so it
		// is polled before the menu is read.
		waitFor(() -> shadowOf(comments).getOptionsMenu().findItem(R.id.app_menu_add_comment).isEnabled());
		// The menu offers what the screen does: add a comment, save, and the app's FAQ and settings.
		android.view.Menu menu = shadowOf(comments).getOptionsMenu();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) titles.append(titles.length() > 0 ? ", " : "").append(menu.getItem(i).getTitle());
		}
		assertEquals("Add comment, Save, FAQ, Settings", titles.toString());
		chooseMenuItem(comments, R.id.app_menu_add_comment);
		// Runs the main looper so the comment-type dialog is shown before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Approved by supervisor", ((TextView) types.getChildAt(0)).getText().toString());
		tap(types.getChildAt(0));
		// The new comment's type on a plain light fill, another while pressed.
		TextView added = (TextView) comments.findViewById(R.id.comment_text);
		assertPlainLightFill(added.getBackground());
		// A corner pixel of the normal fill; the pressed state must give a different pixel,
		// showing a separate pressed drawable.
		int normal = pixels(added.getBackground()).getPixel(0, 0);
		added.setPressed(true);
		assertTrue(normal != pixels(added.getBackground()).getPixel(0, 0));
		// Cleared again so the pressed state does not carry into the steps that follow.
		added.setPressed(false);
		// With a note.
		tap(comments.findViewById(R.id.add_notes_button));
		((EditText) comments.findViewById(R.id.note_edit_text)).setText("Left at four");
		// Saving returns from the innermost screen outward: the comments go back to the pay code
		// editor, then the pay code goes back to the day.
		chooseMenuItem(comments, R.id.app_menu_unsaved_data_checkmark);
		returnResult(paycode, commenting, comments);
		chooseMenuItem(paycode, R.id.app_menu_unsaved_data_checkmark);
		returnResult(day, edit, paycode);
		// And the day's Cash count, from the picker's recent activities, 9:00 to 10:00.
		tap(day.findViewById(R.id.add_activity_button));
		Intent adding = nextStarted();
		ActivityEditor activity = open(ActivityEditor.class, adding);
		tap(activity.findViewById(R.id.activity_selector));
		// The activity picker is a dialog fragment tagged "MRUDialog"; the third row of its list
		// is the Cash count checked after saving.
		ListView recent = (ListView) ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("MRUDialog"))
				.getDialog().findViewById(R.id.activity_name_list);
		tap(recent.getChildAt(2));
		((EditText) activity.findViewById(R.id.start_activity_time).findViewById(R.id.pe_time_control_time)).setText("9:00 AM");
		((EditText) activity.findViewById(R.id.stop_activity_time).findViewById(R.id.pe_time_control_time)).setText("10:00 AM");
		chooseMenuItem(activity, R.id.app_menu_unsaved_data_checkmark);
		returnResult(day, adding, activity);

		// The primary action saves the day; once saved, its label reads Approve and the spinner is
		// hidden, and the test waits for both.
		tap(day.findViewById(R.id.primaryAction));
		waitFor(() -> "Approve".equals(((Button) day.findViewById(R.id.primaryAction)).getText().toString())
				&& !day.findViewById(R.id.home_progressbar).isShown());
		// Saved and read again: the pay code keeps its comment, the day its activity.
		assertSickWithCommentAndCashCount(day);
		// A full Back press, down then up, closes the day; its result goes to the timecard, and
		// the intent started next is delivered to it to reload.
		day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		day.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		returnResult(timecard, dayIntent, day);
		timecard.onNewIntent(nextStarted());
		// Seven days in the period; index 1 is Tuesday.
		assertEquals(7, timecard.getDetailData().getItems().size());
		TimecardDay tuesday = timecard.getDetailData().getItems().get(1);
		// Tuesday shows the two edited punches, the Sick label, and the pay code's 4:00 as its
		// note.
		assertEquals("7:45 AM|4:30 PM|Sick|4:00", tuesday.startTime.toString("h:mm a") + "|" + tuesday.endTime.toString("h:mm a")
				+ "|" + tuesday.label + "|" + tuesday.note);
		// 8:30 on Monday and 8:45 on Tuesday worked, 4 hours sick, in minutes.
		assertEquals(1035, timecard.getTotalsAdapter().getItem(0).getValue().intValue());
		assertEquals(240, timecard.getTotalsAdapter().getItem(1).getValue().intValue());
		// Tuesday opened again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> !timecard.findViewById(R.id.home_progressbar).isShown());
		tap(table.getChildAt(2));
		DayDetailsActivity reopened = open(DayDetailsActivity.class, nextStarted());
		waitFor(() -> reopened.findViewById(R.id.activity_list).isShown());
		assertSickWithCommentAndCashCount(reopened);
		// Its comment keeps its note.
		tap(((ListView) reopened.findViewById(R.id.paycode_list)).getChildAt(0));
		PaycodeEditorActivity again = open(PaycodeEditorActivity.class, nextStarted());
		tap(again.findViewById(R.id.pce_comments));
		CommentsActivity kept = open(CommentsActivity.class, nextStarted());
		waitFor(() -> kept.findViewById(R.id.note_text) != null);
		assertEquals("Left at four", ((TextView) kept.findViewById(R.id.note_text)).getText().toString());
		// Closes the reopened day so the timecard is on top again for the week header.
		reopened.finish();

		// The week's header, held: its menu approves from Monday to the period end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View week = table.getChildAt(1).findViewById(R.id.weekHeaderTextView);
		assertTrue(week.isShown());
		// A long click on the week header opens a dialog; its first item approves from Monday to
		// the period end.
		assertTrue(week.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(0));
		// The approval starts a reload intent, which is delivered to the timecard before its days
		// are read.
		timecard.onNewIntent(nextStarted());
		// Each of the seven days must carry the override mark after the week is approved.
		for (TimecardDay d : timecard.getDetailData().getItems()) {
			assertTrue(d.date + " approved", d.isOverride);
		}
	}

	@Test
	public void activitySearchFormAnswersTheChosenActivityToTheActivityEditor() throws Exception {
		// Opens the same Tuesday row as the first test, then searches rather than picking a recent
		// activity.
		HomeActivity home = logOnAndGoHome(server.getUrl(), "aclark", "Clock-in1");
		openModule(home, "My Timecard");
		EmployeeEditableTCActivity timecard = open(EmployeeEditableTCActivity.class, nextStarted());
		waitFor(() -> !timecard.findViewById(R.id.home_progressbar).isShown());
		tap(((ListView) timecard.findViewById(R.id.timecard_table)).getChildAt(2));
		DayDetailsActivity day = open(DayDetailsActivity.class, nextStarted());
		waitFor(() -> day.findViewById(R.id.add_activity_button).isShown());
		tap(day.findViewById(R.id.add_activity_button));
		Intent editing = nextStarted();
		ActivityEditor editor = open(ActivityEditor.class, editing);
		View selector = editor.findViewById(R.id.activity_selector);
		tap(selector);
		// The picker's first entry searches the whole list.
		ListView picks = (ListView) ((android.app.DialogFragment) editor.getFragmentManager().findFragmentByTag("MRUDialog"))
				.getDialog().findViewById(R.id.activity_name_list);
		// Row 0 of the picker leads to the full search form instead of a recent activity.
		tap(picks.getChildAt(0));
		Intent searching = nextStarted();
		ActivityFormActivity search = open(ActivityFormActivity.class, searching);
		// The search form's list is the first child of its content view.
		ListView activities = (ListView) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
		// Two activities are listed; the first, tapped next, is Stocking.
		waitFor(() -> activities.getChildCount() == 2);
		tap(activities.getChildAt(0));
		// The result goes to the editor, which must then show the chosen name in its selector.
		returnResult(editor, searching, search);
		// Back in the editor, which shows the chosen activity.
		TextView chosen = (TextView) selector.findViewById(R.id.selector_button_selection_text);
		assertTrue(chosen.isShown());
		assertEquals("Stocking", chosen.getText().toString());
	}

	/**
	 * Shared by the first test after saving and after reopening the day, so both the in-memory
	 * screen and the reloaded one are held to the same outcome.
	 */
	private static void assertSickWithCommentAndCashCount(DayDetailsActivity day) throws InterruptedException {
		ListView paycodes = (ListView) day.findViewById(R.id.paycode_list);
		// Waits for exactly one pay code and one activity, since both lists fill in after the day
		// loads.
		waitFor(() -> paycodes.getChildCount() == 1 && ((ListView) day.findViewById(R.id.activity_list)).getChildCount() == 1);
		assertEquals("Sick", ((TextView) paycodes.getChildAt(0).findViewById(R.id.paycode_name_label)).getText().toString());
		// Its comment icon.
		Drawable icon = ((ImageView) paycodes.getChildAt(0).findViewById(R.id.transferCommentIcon)).getDrawable();
		// The comment icon is identified by the resource it was created from, so any other
		// drawable, or none, fails with "no comment".
		assertTrue("no comment", icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.table_center_comment);
		View cash = ((ListView) day.findViewById(R.id.activity_list)).getChildAt(0);
		assertEquals("Cash count", ((TextView) cash.findViewById(R.id.textViewName)).getText().toString());
	}

	/**
	 * Opens the punch editor from the day's punch list, types the time into the given punch
	 * control and saves, then checks that the day's label shows the same text.
	 */
	private void editPunch(DayDetailsActivity day, Intent dayIntent, int label, int punch, String time) throws Exception {
		tap(day.findViewById(R.id.punch_list).findViewById(label));
		Intent edit = nextStarted();
		PunchEditorActivity editor = open(PunchEditorActivity.class, edit);
		EditText field = (EditText) editor.findViewById(punch).findViewById(R.id.pe_time_control_time);
		// The field's current text is kept so the rejected input below can be compared with it.
		String was = field.getText().toString();
		// A time that is no time is not taken: the punch keeps the one it had.
		field.setText("25:99");
		assertEquals(was, field.getText().toString());
		field.setText(time);
		chooseMenuItem(editor, R.id.app_menu_unsaved_data_checkmark);
		returnResult(day, edit, editor);
		// The day's label must read exactly as typed, for example "7:45 AM".
		assertEquals(time, ((TextView) day.findViewById(R.id.punch_list).findViewById(label)).getText().toString());
	}


	@Test
	public void aDaysSecondRowKeepsItsColumns() throws Exception {
		// Employee eortiz has two in/out pairs on Monday, shown as table children 1 and 2.
		HomeActivity home = logOnAndGoHome(server.getUrl(), "eortiz", "Here-5");
		openModule(home, "My Timecard");
		EmployeeEditableTCActivity timecard = open(EmployeeEditableTCActivity.class, nextStarted());
		ListView table = (ListView) timecard.findViewById(R.id.timecard_table);
		// Waits until the header and both Monday rows are present.
		waitFor(() -> table.getChildCount() > 2);
		// Monday's two pairs: the second row shows no date, and its In sits under the first row's.
		assertFalse(table.getChildAt(2).findViewById(R.id.timecard_row_date).isShown());
		int[] first = new int[2], second = new int[2];
		table.getChildAt(1).findViewById(R.id.timecard_row_in_punch).getLocationInWindow(first);
		table.getChildAt(2).findViewById(R.id.timecard_row_in_punch).getLocationInWindow(second);
		// Equal x positions in the window mean the second row's In column lines up with the first
		// row's.
		assertEquals(first[0], second[0]);
	}

	@Test
	public void managerSortsTheApprovalsListAndApprovesAChosenTimecard() throws Exception {
		// Manager mreyes; Clark's card is first in the default order.
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Timecard Approvals");
		TCApprovalSummaryActivity approvals = open(TCApprovalSummaryActivity.class, nextStarted());
		ListView list = (ListView) approvals.findViewById(R.id.tcapproval_list);
		TimecardApprovalAdapter adapter = (TimecardApprovalAdapter) list.getAdapter();
		assertEquals(0, positionOf(adapter, "Clark, Ava"));

		tap(approvals.findViewById(R.id.tcapproval_sort_button));
		Intent sorting = nextStarted();
		ManagerTimecardSortActivity sort = open(ManagerTimecardSortActivity.class, sorting);
		ListView orders = (ListView) sort.findViewById(R.id.sort_list);
		// Row 1 is the by-exceptions order, as in ApprovalsListRulesTest.
		tap(orders.getChildAt(1));
		// The tapped row's radio is the one checked.
		for (int i = 0; i < orders.getChildCount(); i++) {
			// Only the tapped row's radio is checked; every other row's must be unchecked.
			assertEquals(i == 1, ((RadioButton) orders.getChildAt(i).findViewById(R.id.sort_radio)).isChecked());
		}
		tap(sort.findViewById(R.id.apply_button));
		returnResult(approvals, sorting, sort);
		// By exceptions: Binh's timecard, which has them, comes first.
		assertEquals(0, positionOf(adapter, "Nguyen, Binh"));

		// The adapter position is used as the child index, which holds while the list starts at
		// its first row; the row's selection box marks the card to approve.
		tap(list.getChildAt(positionOf(adapter, "Clark, Ava")).findViewById(R.id.list_item_selected));
		tap(approvals.findViewById(R.id.tcapproval_approve_button));
		// An approved timecard leaves the list of those not yet approved.
		waitFor(() -> adapter.getCount() == 1);
		assertEquals(-1, positionOf(adapter, "Clark, Ava"));
		assertEquals(0, positionOf(adapter, "Nguyen, Binh"));
	}

	@Test
	public void exceptionsListTheEmployeeUntilHisExceptionsAreResolvedByLongPress() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Exceptions");
		ExceptionsEmployeesActivity employees = open(ExceptionsEmployeesActivity.class, nextStarted());
		ListView employeeList = (ListView) employees.findViewById(R.id.exceptions_employees_list);
		// The first data row follows any header views, so the header count is its position.
		int row = employeeList.getHeaderViewsCount();
		EmployeeExceptionAdapter.EmployeeItem binh = (EmployeeExceptionAdapter.EmployeeItem) employeeList.getItemAtPosition(row);
		assertEquals("Nguyen, Binh", binh.fullName);
		// Nguyen has two exceptions: the late in punch and the missed out punch that are resolved
		// below.
		assertEquals(2, binh.exceptionCount);
		// Only one employee is listed, which makes the empty list at the end meaningful.
		assertEquals(1, employeeList.getCount() - employeeList.getHeaderViewsCount());

		tap(employeeList.getChildAt(row));
		ExceptionsSummaryActivity summary = open(ExceptionsSummaryActivity.class, nextStarted());
		ListView exceptions = (ListView) summary.findViewById(R.id.exceptions_summary_list);
		// Monday's late in punch has its time: marked reviewed and saved, it leaves the list.
		resolveByLongPress(exceptions, 0, "Mark reviewed");
		tap(summary.findViewById(R.id.exceptions_summary_button_save));
		answeredInPlace(summary, nextStarted());
		// One exception is left after the first save.
		assertEquals("[MISSED_OUT_PUNCH]", listed(exceptions).toString());
		// His missed out punch falls in the scheduled shift.
		resolveByLongPress(exceptions, 0, "Set as scheduled");
		tap(summary.findViewById(R.id.exceptions_summary_button_save));
		answeredInPlace(summary, nextStarted());
		assertEquals("[]", listed(exceptions).toString());
		// Saved: one Back closes it with the change (no stale copy under it), and the list reloads without him.
		summary.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		summary.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Finishing with RESULT_OK is what lets the employees screen know to reload.
		assertTrue(summary.isFinishing());
		assertEquals(ExceptionsSummaryActivity.RESULT_OK, shadowOf(summary).getResultCode());
		// The refresh starts an intent that must resolve to the employees screen itself; it is
		// delivered with onNewIntent, and after it no employee is listed.
		employees.refresh();
		Intent reloaded = nextStarted();
		assertEquals(ExceptionsEmployeesActivity.class, resolve(reloaded));
		employees.onNewIntent(reloaded);
		assertEquals(0, employeeList.getAdapter().getCount() - employeeList.getHeaderViewsCount());
	}

	@Test
	public void exceptionsOfThePreviousPayPeriodListOnceItIsChosenInTheContext() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Exceptions");
		// A controller is kept, unlike open, so that the screen can be paused, resumed and given a
		// new intent.
		ActivityController<ExceptionsEmployeesActivity> controller = Robolectric.buildActivity(ExceptionsEmployeesActivity.class, nextStarted()).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.exceptions_employees_list);
		assertEquals("Nguyen, Binh", ((EmployeeExceptionAdapter.EmployeeItem) list.getItemAtPosition(list.getHeaderViewsCount())).fullName);

		// The context's time frame row, then the previous pay period: Ava's missed out punch of last week.
		ScheduleJobsTest.chooseInContext(controller.get(), 0, "Previous pay period");
		// After the pause and resume, the reload intent that was started is delivered with
		// newIntent, and only then is the list read.
		controller.pause().resume();
		controller.newIntent(nextStarted());
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		EmployeeExceptionAdapter.EmployeeItem ava = (EmployeeExceptionAdapter.EmployeeItem) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals("Clark, Ava", ava.fullName);
		// In the previous period Ava is the only employee listed, with one exception.
		assertEquals(1, ava.exceptionCount);
	}

	/** A save's answer goes to the summary itself, as the host does for a single-top screen on top. */
	private static void answeredInPlace(ExceptionsSummaryActivity summary, Intent answer) {
		// The answer must name the summary and be single-top in the manifest; only then does
		// delivering it with onNewIntent match what the platform does.
		assertEquals(ExceptionsSummaryActivity.class, resolve(answer));
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, answer.resolveActivityInfo(summary.getPackageManager(), 0).launchMode);
		summary.onNewIntent(answer);
		// A short idle lets the summary apply the answer before its list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Holds the nth exception's row, as a finger does, and picks the one item its menu offers. */
	private static void resolveByLongPress(ListView exceptions, int nth, String item) throws InterruptedException {
		// entry gives an adapter position; subtracting the first visible position turns it into a
		// child index of the list view.
		View row = exceptions.getChildAt(entry(exceptions, nth) - exceptions.getFirstVisiblePosition());
		ListView menu = (ListView) hold(row).getContentView();
		// Exactly one item must be offered, and its title must match the expected text.
		assertEquals(1, menu.getChildCount());
		assertEquals(item, ((TextView) menu.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
		tapRow(menu, 0);
	}

	/** Holds a view, as a finger does, and answers the menu that opens where it is held. */
	private static PopupWindow hold(View view) {
		// The view must be on screen, since the touch is routed by its window position.
		assertTrue(view.isShown());
		// Kept for an identity check: the popup found after the touch must be a different one, and
		// showing.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the view in window coordinates; a view at (0, 300) that is 400 by 100 is
		// touched at (200, 350).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Dispatched to the root view, so the touch reaches the view by position, as a real
		// finger's would.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling a second with the finger still down lets the long-press fire before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The release keeps the same down time, so both events form one gesture.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no menu for the held view", shown != before && shown.isShowing());
		return shown;
	}

	/** The types of the exceptions a summary lists. */
	private static List<String> listed(ListView list) {
		List<String> types = new ArrayList<>();
		// Starts after the header views and keeps only summary rows that hold a timecard entry,
		// returning the name of each entry type.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ScheduleSummaryAdapter.SummaryRow && ((ScheduleSummaryAdapter.SummaryRow) item).timecardEntry != null) {
				types.add(((ScheduleSummaryAdapter.SummaryRow) item).timecardEntry.type.name());
			}
		}
		return types;
	}

	/**
	 * Returns the adapter position of the nth summary row that has a timecard entry.
	 */
	private static int entry(ListView list, int nth) {
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// nth-- is tested before it is decremented: with nth 1 the first match leaves nth at 0
			// and the second match is returned.
			if (item instanceof ScheduleSummaryAdapter.SummaryRow && ((ScheduleSummaryAdapter.SummaryRow) item).timecardEntry != null
					&& nth-- == 0) {
				return i;
			}
		}
		// fail throws an AssertionError, so -1 is never actually returned.
		fail("no exception listed");
		return -1;
	}

	/**
	 * Returns -1 when no listed card has that description, which is how removal after approval is
	 * asserted.
	 */
	private static int positionOf(TimecardApprovalAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((TimecardApprovalAdapter.ApprovalItem) adapter.getItem(i)).entry.description)) {
				return i;
			}
		}
		return -1;
	}
}
