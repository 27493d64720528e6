package com.pelviza.mobile.android.staffing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StaffingActivity;
import com.pelviza.mobile.android.StaffingContextActivity;
import com.pelviza.mobile.android.StaffingContextDayActivity;
import com.pelviza.mobile.android.StaffingContextListActivity;
import com.pelviza.mobile.android.StaffingContextLocationTypeActivity;
import com.pelviza.mobile.android.StaffingContextZoneActivity;
import com.pelviza.mobile.android.StaffingLocationSelectorActivity;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.adapter.ContextListAdapter;
import com.pelviza.mobile.android.adapter.StaffingListAdapter;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.xml.WidgetPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Rec;
import stubserver.WorkforceServer;

/**
 * The staffing job from the home screen against the server stand-in on loopback: the
 * launch chain (token, context, location type, context sent back, staffing list) opens the list
 * of the manager's departments with needed / scheduled counts, a refresh shows a newly
 * scheduled shift, coverage shows as variance, the list sorts by unit, and the context screen
 * switches to the morning span and tomorrow, then to one department and another; the location-type
 * list that saves the choice takes another tap when the save fails.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffingJobTest extends StandInServerTest {

	@Test
	public void staffingListsTheDepartmentsRefreshesShowsVarianceSortsAndSwitchesSpanDayAndLocation() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Staffing");
		StaffingActivity staffing = open(StaffingActivity.class, nextStarted());
		ListView list = (ListView) staffing.findViewById(R.id.staffing_list);
		assertEquals("Front End: 2.0 / 1.0, Grocery: 1.0 / 1.0, Management: 1.0 / 1.0", rows(list));

		Rec shift = new Rec("shift").set("id", "90").set("personId", "102").set("day", "0").set("start", "17:00")
				.set("end", "21:00").set("job", "./Northwind/Store 12/Front End/Cashier");
		server.data.root("schedules").children.add(shift);
		chooseMenuItem(staffing, R.id.app_menu_refresh);
		waitFor(() -> rows(list).startsWith("Front End: 2.0 / 2.0"));

		// Coverage as variance (scheduled minus needed), then back to counts; sorted by unit.
		chooseInDialog(staffing, R.id.app_menu_coverage_settings, R.id.radioVariance);
		assertEquals("Front End: , Grocery: , Management: ", rows(list));
		chooseInDialog(staffing, R.id.app_menu_coverage_settings, R.id.radioCounts);
		chooseInDialog(staffing, R.id.app_menu_sort_settings, R.id.radioUnit);
		assertEquals(StaffingActivity.OnStaffingChangedListener.UNIT, ((StaffingListAdapter) list.getAdapter()).getSortMode());

		// Context screen: the morning span, then tomorrow; Done reloads with what was chosen.
		StaffingContextActivity context = openContext(staffing);
		ListView options = (ListView) context.findViewById(R.id.staffing_context_listview);
		chooseInList(context, options, 2, StaffingContextZoneActivity.class, "Store hours Morning");
		// The context screen shows again once the list closes: Done, enabled by the change, is blue.
		new android.app.Instrumentation().callActivityOnPause(context);
		new android.app.Instrumentation().callActivityOnResume(context);
		int done = ((ColorDrawable) context.findViewById(R.id.staffing_context_done_button).getBackground()).getColor();
		assertTrue(Color.blue(done) > 2 * Color.red(done) && Color.blue(done) > Color.green(done));
		closeContext(staffing, context);
		waitFor(() -> rows(list).equals("Front End: 2.0 / 1.0, Grocery: 1.0 / 1.0, Management: 1.0 / 1.0"));
		context = openContext(staffing);
		chooseInList(context, (ListView) context.findViewById(R.id.staffing_context_listview), 0, StaffingContextDayActivity.class, "Tomorrow");
		closeContext(staffing, context);
		waitFor(() -> rows(list).equals("Front End: 2.0 / 1.0, Grocery: 1.0 / 0.0, Management: 1.0 / 0.0"));

		// Location: down the org map to Store 12, where Grocery's box picks it; then Front End
		// with stores as the location type, whose location the header names.
		StaffingLocationSelectorActivity selector = openLocation(context = openContext(staffing));
		ListView nodes = (ListView) selector.findViewById(R.id.job_transfer_list);
		for (String name : new String[] { ".", "Northwind", "Store 12" }) {
			waitFor(() -> labels(nodes).contains(name));
			// Its box not chosen: empty, light inside a dark edge; the path above on a plain light fill.
			View box = nodes.getChildAt(labels(nodes).indexOf(name) - nodes.getFirstVisiblePosition()).findViewById(R.id.selectBtn);
			Bitmap empty = pixels(((ImageView) box).getDrawable());
			assertTrue(Color.luminance(empty.getPixel(12, 12)) > 0.9f && Color.luminance(empty.getPixel(2, 12)) < 0.5f);
			ViewGroup path = (ViewGroup) selector.findViewById(R.id.path_pane_parent);
			for (int i = 0; i < path.getChildCount(); i++) {
				assertPlainLightFill(path.getChildAt(i).getBackground());
			}
			tapRow(nodes, labels(nodes).indexOf(name));
		}
		pickLocation(staffing, context, selector, "Grocery");
		waitFor(() -> rows(list).equals("Grocery: 1.0 / 0.0"));
		context = openContext(staffing);
		chooseInList(context, (ListView) context.findViewById(R.id.staffing_context_listview), 3, StaffingContextLocationTypeActivity.class, "Stores");
		pickLocation(staffing, context, openLocation(context), "Front End");
		waitFor(() -> rows(list).equals("Store 12: 2.0 / 1.0"));
		assertEquals("/./Northwind/Store 12/Front End", ((TextView) staffing.findViewById(R.id.staffing_context_location_text)).getText().toString());
	}

	@Test
	public void locationTypeListTakesAnotherTapWhenSavingTheChoiceFails() throws Exception {
		HomeActivity home = logOnAndGoHome(server.getUrl(), "mreyes", "Approve-2");
		openModule(home, "Staffing");
		StaffingActivity staffing = open(StaffingActivity.class, nextStarted());
		// The list as the launcher opens it when no location type is set: a tap saves the choice.
		Intent intent = new Intent(app, StaffingContextLocationTypeActivity.class)
				.putExtra(StaffingContextLocationTypeActivity.SAVE_ON_EXIT_KEY, true)
				.putExtra(StaffingContextLocationTypeActivity.WIDGET_PREF_KEY, (WidgetPreference) staffing.getIntent().getParcelableExtra("WidgetPref"))
				.putExtra(StaffingContextListActivity.SELECTED_VALUE_KEY, "");
		StaffingContextListActivity types = open(StaffingContextLocationTypeActivity.class, intent);
		ListView choices = (ListView) types.findViewById(R.id.staffing_context_list_listview);
		// Its save not answered (the server down): the error shows and the list takes a tap again.
		int port = java.net.URI.create(server.getUrl()).getPort();
		server.stop();
		Dialog error = tapForDialog(choices.getChildAt(0));
		server = WorkforceServer.start(port);
		assertTrue(error.isShowing() && choices.isEnabled());
	}

	private Intent locationIntent;

	/** Taps the context screen's Location row and opens the org map selector it starts. */
	private StaffingLocationSelectorActivity openLocation(StaffingContextActivity context) throws Exception {
		tapRow((ListView) context.findViewById(R.id.staffing_context_listview), 1);
		locationIntent = nextStarted();
		return open(StaffingLocationSelectorActivity.class, locationIntent);
	}

	/** Taps the shown node's select box, hands the choice to the context screen and taps Done. */
	private void pickLocation(StaffingActivity staffing, StaffingContextActivity context, StaffingLocationSelectorActivity selector, String name)
			throws Exception {
		ListView nodes = (ListView) selector.findViewById(R.id.job_transfer_list);
		waitFor(() -> labels(nodes).contains(name));
		nodes.getChildAt(labels(nodes).indexOf(name) - nodes.getFirstVisiblePosition()).findViewById(R.id.selectBtn).performClick();
		waitFor(selector::isFinishing);
		returnResult(context, locationIntent, selector);
		closeContext(staffing, context);
	}

	/** Opens the menu's dialog, checks the option and taps Set. */
	private static void chooseInDialog(StaffingActivity staffing, int menuId, int optionId) {
		chooseMenuItem(staffing, menuId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(optionId).performClick();
		dialog.findViewById(R.id.btnSet).performClick();
	}

	private static StaffingContextActivity openContext(StaffingActivity staffing) throws Exception {
		chooseMenuItem(staffing, R.id.app_menu_app_context);
		return open(StaffingContextActivity.class, nextStarted());
	}

	/** Taps Done on the context screen and hands its result to the staffing screen. */
	private static void closeContext(StaffingActivity staffing, StaffingContextActivity context) throws Exception {
		context.findViewById(R.id.staffing_context_done_button).performClick();
		waitFor(context::isFinishing);
		returnResult(staffing, context.getIntent(), context);
	}

	/** Taps the context screen's option row, then in the list it opens the choice with this label. */
	private static void chooseInList(StaffingContextActivity context, ListView options, int row,
			Class<? extends StaffingContextListActivity> type, String label) throws Exception {
		tapRow(options, row);
		Intent started = nextStarted();
		StaffingContextListActivity list = open(type, started);
		ListView choices = (ListView) list.findViewById(R.id.staffing_context_list_listview);
		int position = -1;
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			position = label.equals(((ContextListAdapter.ContextListItem) choices.getAdapter().getItem(i)).label) ? i : position;
		}
		tapRow(choices, position);
		returnResult(context, started, list);
		shadowOf(Looper.getMainLooper()).idle();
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
