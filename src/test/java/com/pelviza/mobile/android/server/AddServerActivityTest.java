/*
 * Drives the server list that PreLogon's menu opens. The menu item is checked hidden, then the
 * multiple-servers preference is turned on through Settings, and a fresh PreLogon shows the item.
 * On the server screen, a blank address raises an error dialog, and two servers are added. The
 * first is renamed through its row's edit field, then deleted after confirming the warning. Go
 * then starts PreLogon with the remaining server's URL in the SERVER_URL extra. Each step that
 * changes the RecyclerView waits for its layout before rows are read by index.
 */
package com.pelviza.mobile.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.logon.PreLogonActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.KronosMobilePreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The server list from PreLogon's menu once Settings → Multiple servers is on: add servers (an empty
 * address refused), rename one, delete one, choose one and go back to PreLogon on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddServerActivityTest extends StandInServerTest {

	@Test
	public void serversAreAddedRenamedDeletedAndChosen() throws Exception {
		PreLogonActivity preLogon = openPreLogon();
		assertFalse(shadowOf(preLogon).getOptionsMenu().findItem(R.id.app_menu_servers).isVisible());
		turnOnMultipleServers(preLogon);
		// A new PreLogon is opened so that its options menu is built after the preference changed.
		preLogon = openPreLogon();
		assertTrue(shadowOf(preLogon).getOptionsMenu().findItem(R.id.app_menu_servers).isVisible());
		chooseMenuItem(preLogon, R.id.app_menu_servers);
		AddServerActivity servers = open(AddServerActivity.class, nextStarted());

		// A single space counts as an empty address. The error dialog it raises has to be
		// dismissed before the next add.
		add(servers, " ", "Nowhere");
		assertEquals(app.getString(R.string.error_on_empty_server_url), dialogMessage());
		dismissDialog();
		add(servers, "http://127.0.0.1:1/wfc", "Elsewhere");
		add(servers, server.getUrl(), "Stand-in");
		RecyclerView list = (RecyclerView) servers.findViewById(R.id.server_list);
		// Only the two valid adds should produce rows. getChildCount is read after layout settles,
		// so it reflects them.
		settle(list);
		assertEquals(2, list.getChildCount());

		// Rows keep insertion order, so index 0 is the first server that was accepted.
		View elsewhere = list.getChildAt(0);
		assertEquals("Elsewhere", text(elsewhere, R.id.server_nick_name));
		tap(elsewhere.findViewById(R.id.edit_btn));
		// The edit field belongs to the same row and is expected to be visible only after the edit
		// button is tapped.
		EditText name = (EditText) elsewhere.findViewById(R.id.edit_server_nick_name);
		assertTrue(name.isShown());
		name.setText("Old site");
		// Here save is looked up inside the row, unlike in add, which finds the form's save
		// through the activity.
		tap(elsewhere.findViewById(R.id.save));
		settle(list);
		assertEquals("Old site", text(list.getChildAt(0), R.id.server_nick_name));

		// The row's cancel_btn deletes the server. The confirmation's positive button is tapped by
		// dismissDialog, after which only the second server should be left.
		tap(list.getChildAt(0).findViewById(R.id.cancel_btn));
		// The warning's title and button say what they do to a server.
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete", shadowOf(asked).getTitle().toString());
		assertEquals("Delete", asked.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dismissDialog();
		settle(list);
		assertEquals(1, list.getChildCount());
		assertEquals("Stand-in", text(list.getChildAt(0), R.id.server_nick_name));

		tap(servers.findViewById(R.id.go));
		Intent next = nextStarted();
		assertEquals(PreLogonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.getUrl(), next.getStringExtra("SERVER_URL"));
	}

	/** Settings from PreLogon's menu, the Multiple servers row tapped and its warning confirmed. */
	private void turnOnMultipleServers(PreLogonActivity preLogon) throws Exception {
		chooseMenuItem(preLogon, R.id.app_menu_settings);
		KronosMobilePreferencesActivity settings = open(KronosMobilePreferencesActivity.class, nextStarted());
		ListView rows = (ListView) settings.findViewById(android.R.id.list);
		settle(rows);
		// Rows are matched by title text rather than position. Rows without an android.R.id.title
		// view are skipped.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(android.R.id.title);
			if (title != null && "Multiple servers".equals(title.getText().toString())) tap(rows.getChildAt(i));
		}
		// Confirms the warning that turning the option on raises. The assertion then reads the
		// stored preference.
		dismissDialog();
		assertTrue(AppPreferences.isMultiserverEnabled(app));
	}

	private static void add(AddServerActivity servers, String url, String name) throws Exception {
		// Tapping the add layout shows the form whose address and nickname fields are filled. The
		// save tap submits them.
		tap(servers.findViewById(R.id.add_server_layout));
		((EditText) servers.findViewById(R.id.enter_server_url)).setText(url);
		((EditText) servers.findViewById(R.id.server_nickname)).setText(name);
		tap(servers.findViewById(R.id.save));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog is closed or none exists, so a missing error shows
		// up as an assertion mismatch.
		return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
	}

	private static void dismissDialog() throws Exception {
		// Confirms whichever dialog was raised last, so each call must directly follow the step
		// that raised its dialog.
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static void settle(View view) throws Exception {
		// Polls until the view has no pending layout request, so its children match the adapter's
		// latest state.
		waitFor(() -> !view.isLayoutRequested());
	}
}
