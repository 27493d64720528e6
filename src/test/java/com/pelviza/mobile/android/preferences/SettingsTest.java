/*
 * Exercises the server settings against the stub server. Helpers build the preferences activity,
 * let its fragment commit, and find the server URL preference. Changes go straight to the
 * preference's change listener, which stores the URL and starts a probe shown by
 * SettingsFragment's static wait dialog. The tests cover the probe's toast, a probe the back key
 * can't dismiss, the URL field locked by a stored offline punch, and the confirmation asked before
 * multiple servers are enabled.
 */
package com.pelviza.mobile.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.pelviza.mobile.android.JobTestSupport.*;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.StandInServerTest;
import com.pelviza.mobile.android.bean.RecordDetails;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.common.data.MobileDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: a server URL typed there is stored and probed; it can't be changed while offline punches wait;
 * turning on multiple servers keeps the current logon in the server list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StandInServerTest {

    /**
     * Each call builds a new activity, so the caller sees the preferences as they are stored at
     * that moment.
     */
    private static SettingsFragment open() {
        KronosMobilePreferencesActivity activity = Robolectric.buildActivity(KronosMobilePreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("KronosMobilePreferencesFragment");
    }

    private static EditTextPreference serverUrlEntry() {
        SettingsFragment settings = open();
        return (EditTextPreference) settings.findPreference(settings.getString(R.string.preferences_display_server_key));
    }

    private static void waitForProbe() throws InterruptedException {
        // The probe counts as over only when its wait dialog is both dismissed and detached from a
        // fragment manager.
        waitFor(() -> SettingsFragment.waitDialog.getDialog() == null && SettingsFragment.waitDialog.getFragmentManager() == null);
    }

    @Test
    public void aTypedServerUrlIsStoredAndAnUnreachableOneReported() throws Exception {
        EditTextPreference entry = serverUrlEntry();
        String unreachable = "http://127.0.0.1:1/wfc";
        // The listener accepts the value, returning true, and it is stored before the probe result
        // is known.
        assertTrue(entry.getOnPreferenceChangeListener().onPreferenceChange(entry, unreachable));
        assertEquals(unreachable, AppPreferences.getServerUrl(entry.getContext()));
        waitForProbe();
        // An unreachable URL gets the wrong-server message as a toast once the probe ends.
        assertEquals(entry.getContext().getString(R.string.logon_activity_msg_wrong_server), ShadowToast.getTextOfLatestToast());

        // Cleared so that the next check sees only a toast from the second probe.
        ShadowToast.reset();
        assertTrue(entry.getOnPreferenceChangeListener().onPreferenceChange(entry, server.getUrl()));
        assertEquals(server.getUrl(), AppPreferences.getServerUrl(entry.getContext()));
        waitForProbe();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackKeyLeavesTheServerProbeWaitShowing() throws Exception {
        // A server that takes the connection but doesn't answer yet.
        java.net.ServerSocket silent = new java.net.ServerSocket(0);
        EditTextPreference entry = serverUrlEntry();
        // The socket is bound but never answers, so the probe stays pending and its wait dialog
        // stays up.
        entry.getOnPreferenceChangeListener().onPreferenceChange(entry, "http://127.0.0.1:" + silent.getLocalPort() + "/wfc");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog wait = SettingsFragment.waitDialog.getDialog();
        assertTrue(wait.isShowing());
        // Back is ignored while the probe runs: the dialog is still showing afterwards.
        wait.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wait.isShowing());
        // Closing the socket lets the probe end, so the wait can finish and no dialog is left
        // behind.
        silent.close();
        waitForProbe();
    }

    @Test
    public void theServerUrlIsLockedWhileOfflinePunchesWait() {
        MobileDatabase.getDefaultInstance().insertPunch("1001", System.currentTimeMillis(), "<Punch/>", false);
        // One stored offline punch, here for person 1001, is enough to make the URL field
        // unfocusable.
        assertFalse(serverUrlEntry().getEditText().isFocusable());
    }

    @Test
    public void turningOnMultipleServersKeepsTheLogonInTheServerList() {
        Context app = RuntimeEnvironment.getApplication();
        RecordDetails record = new RecordDetails();
        record.setCode(server.getUrl());
        record.setTitle("Main");
        // The current server is saved as a list record and set as the URL with logon settings, so
        // there is a logon to keep in the server list.
        DataAccess.getInstance().saveBean(record);
        AppPreferences.setServerUrl(app, server.getUrl());
        AppPreferences.setLogonSettings(app, "<Logon apiversion=\"1.0\" personId=\"1001\"/>");

        SettingsFragment settings = open();
        CheckBoxPreference multi = (CheckBoxPreference) settings.findPreference(
                settings.getString(R.string.preferences_feature_switch_multiserver_settings_key));
        // Returning false leaves the box unchecked until the user confirms in the dialog.
        assertFalse(multi.getOnPreferenceChangeListener().onPreferenceChange(multi, true));
        // Its title, shared with the unsaved-changes prompts, fits a question.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please confirm", shadowOf(asked).getTitle().toString());
        // Confirming applies the change: the box is checked and the setting is stored.
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(multi.isChecked());
        assertTrue(AppPreferences.isMultiserverEnabled(app));
        // The raw logon settings become the other value of the record keyed by the current server
        // URL.
        assertEquals(AppPreferences.getRawLogonSettings(app), DataAccess.getInstance().findOtherValue(server.getUrl()));
        // With multiple servers on, the single server URL preference is removed from the screen.
        assertNull(settings.findPreference(settings.getString(R.string.preferences_display_server_key)));
    }
}
