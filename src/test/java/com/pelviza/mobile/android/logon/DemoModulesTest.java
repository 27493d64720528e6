/*
 * Enters demo mode from PreLogon with no server, follows launch to home, and opens two modules by
 * their titles to check that their screens fill from demo data. The timecard has one detail item
 * and one Regular total shown as "8 hrs", and the accruals list has one balance.
 */
package com.pelviza.mobile.android.logon;

import static com.pelviza.mobile.android.JobTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mobile.android.AccrualBalancesActivity;
import com.pelviza.mobile.android.HomeActivity;
import com.pelviza.mobile.android.LaunchActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.timecard.EmployeeEditableTCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The demo's home modules open their screens from the demo data in assets/demo.zip. */
@RunWith(RobolectricTestRunner.class)
public class DemoModulesTest {

	@Test
	public void demoModulesOpenFromTheDemoData() throws Exception {
		releaseDevice();
		PreLogonActivity preLogon = openPreLogon();
		preLogon.findViewById(R.id.demo_btn).performClick();
		open(LaunchActivity.class, nextStarted());
		HomeActivity home = open(HomeActivity.class, nextStarted());
		ListView modules = (ListView) home.findViewById(R.id.home_module_list);
		// The module list fills asynchronously; waiting for more than two entries keeps openModule
		// off an empty list.
		waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getCount() > 2);

		openModule(home, "My Timecard");
		EmployeeEditableTCActivity timecard = open(EmployeeEditableTCActivity.class, nextStarted());
		assertEquals(1, timecard.getDetailData().getItems().size());
		assertEquals("Regular", timecard.getTotalsAdapter().getItem(0).payCodeName);
		// The day's 8 hours, as its totals show them (whole hours without minutes).
		ListView totals = (ListView) timecard.findViewById(R.id.totals_list);
		// Totals rows exist only once the list has laid them out, so the test waits for exactly
		// one child before reading its text.
		waitFor(() -> totals.getChildCount() == 1);
		assertEquals("8 hrs", ((TextView) totals.getChildAt(0).findViewById(R.id.paycode_edit_total)).getText().toString());
		// The second module opens from the same home screen, which stays open while the timecard
		// screen is shown.
		openModule(home, "My Accruals");
		AccrualBalancesActivity accruals = open(AccrualBalancesActivity.class, nextStarted());
		ListView balances = (ListView) accruals.findViewById(R.id.balances_list);
		waitFor(() -> balances.getAdapter() != null && balances.getAdapter().getCount() == 1);
	}
}
