package com.pelviza.mobile.android.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.logon.PreLogonActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server list from PreLogon's menu: add two servers, choose one, and go back to PreLogon on it. */
@RunWith(RobolectricTestRunner.class)
public class AddServerActivityTest extends StandInServerTest {

	@Test
	public void addedServerCanBeChosenAndOpensPreLogonOnIt() throws Exception {
		// The settings switch that turns the server list on.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.preferences_feature_switch_multiserver_settings_key), true).commit();
		PreLogonActivity preLogon = openPreLogon();
		shadowOf(preLogon).clickMenuItem(R.id.app_menu_servers);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AddServerActivity.class.getName(), started.getComponent().getClassName());
		AddServerActivity servers = Robolectric.buildActivity(AddServerActivity.class, started).setup().get();

		add(servers, "http://127.0.0.1:1/wfc", "Elsewhere");
		add(servers, server.getUrl(), "Stand-in");
		assertEquals(2, ((RecyclerView) servers.findViewById(R.id.server_list)).getAdapter().getItemCount());

		Spinner names = (Spinner) servers.findViewById(R.id.server_name_dropdown);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < names.getAdapter().getCount(); i++) items.add(String.valueOf(names.getAdapter().getItem(i)));
		names.setSelection(servers.indexOfServer(items, "Stand-in"));
		shadowOf(Looper.getMainLooper()).idle();
		servers.findViewById(R.id.go).performClick();
		Intent next = nextStarted();
		assertEquals(PreLogonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.getUrl(), next.getStringExtra("SERVER_URL"));
	}

	private static void add(AddServerActivity servers, String url, String name) {
		servers.findViewById(R.id.add_server_layout).performClick();
		((EditText) servers.findViewById(R.id.enter_server_url)).setText(url);
		((EditText) servers.findViewById(R.id.server_nickname)).setText(name);
		servers.findViewById(R.id.save).performClick();
	}
}
