package com.pelviza.mobile.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.data.MobileDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.WorkforceServer;

/** Settings: a server URL typed there is stored and probed; it can't be changed while offline punches wait. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static WorkforceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = WorkforceServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static EditTextPreference serverUrlEntry() {
        KronosMobilePreferencesActivity activity = Robolectric.buildActivity(KronosMobilePreferencesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("KronosMobilePreferencesFragment");
        return (EditTextPreference) settings.findPreference(settings.getString(R.string.preferences_display_server_key));
    }

    private static void waitForProbe() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (SettingsFragment.waitDialog.getDialog() == null && SettingsFragment.waitDialog.getFragmentManager() == null) {
                return;
            }
            Thread.sleep(10);
        }
        fail("server check never ended");
    }

    @Test
    public void aTypedServerUrlIsStoredAndAnUnreachableOneReported() throws Exception {
        EditTextPreference entry = serverUrlEntry();
        String unreachable = "http://127.0.0.1:1/wfc";
        assertTrue(entry.getOnPreferenceChangeListener().onPreferenceChange(entry, unreachable));
        assertEquals(unreachable, AppPreferences.getServerUrl(entry.getContext()));
        waitForProbe();
        assertEquals(entry.getContext().getString(R.string.logon_activity_msg_wrong_server), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        assertTrue(entry.getOnPreferenceChangeListener().onPreferenceChange(entry, server.getUrl()));
        assertEquals(server.getUrl(), AppPreferences.getServerUrl(entry.getContext()));
        waitForProbe();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServerUrlIsLockedWhileOfflinePunchesWait() {
        MobileDatabase.getDefaultInstance().insertPunch("1001", System.currentTimeMillis(), "<Punch/>", false);
        assertFalse(serverUrlEntry().getEditText().isFocusable());
    }
}
