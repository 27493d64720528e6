/*
 * Drives the settings screen's hidden diagnostics. Helpers fetch the settings fragment after the
 * main looper has run its pending work, fire a preference's click listener, and tap the version
 * seven times to toggle diagnostics. One test checks that a three-letter passcode is refused and a
 * four-letter one starts a trace whose file lacks the message in plain text. The other expires a
 * running trace, then decrypts the file with the passcode. This shows the expiry note was written
 * and the later message was not.
 */
package com.pelviza.mobile.android.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.diags.DiagnosticsManager;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logging.Logger;
import com.pelviza.mobile.android.logging.LoggerProvider;
import com.pelviza.mobile.android.logging.TraceCipher;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings: seven taps on the version open Diagnostics, where a trace starts with a passcode and is written encrypted. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    private static SettingsFragment settings(KronosMobilePreferencesActivity activity) {
        // Idling the main looper commits pending fragment transactions, so the lookup by tag finds
        // the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("KronosMobilePreferencesFragment");
    }

    private static void click(SettingsFragment fragment, int key) {
        Preference preference = fragment.findPreference(fragment.getString(key));
        // Calls the click listener directly, as a tap would, without laying out the list; a
        // preference with no listener would throw a NullPointerException here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    // Seven taps on the version show Diagnostics, or hide them again.
    private static void toggleDiagnostics(SettingsFragment fragment) {
        for (int i = 0; i < 7; i++) {
            click(fragment, R.string.preferences_about_version_key);
        }
    }

    @Test
    public void hiddenDiagnosticsStartAnEncryptedTrace() throws Exception {
        KronosMobilePreferencesActivity activity = Robolectric.buildActivity(KronosMobilePreferencesActivity.class).setup().get();
        SettingsFragment fragment = settings(activity);
        // Before the taps, the trace preference isn't on the screen at all.
        assertNull(fragment.findPreference(fragment.getString(R.string.preferences_diags_start_trace_key)));
        toggleDiagnostics(fragment);
        // Fetched again after the toggle so that the lookups see the diagnostics preferences now
        // shown.
        fragment = settings(activity);

        click(fragment, R.string.preferences_diags_start_trace_key);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText passcode = prompt.findViewById(R.id.editText);
        passcode.setText("abc");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Logger logger = LoggerProvider.getInstance();
        // A three-character passcode is refused: the prompt stays open and no trace starts.
        assertTrue(prompt.isShowing());
        assertFalse(logger.isTracing());

        passcode.setText("abcd");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With four characters the prompt closes and tracing begins.
        assertFalse(prompt.isShowing());
        assertTrue(logger.isTracing());
        AppLog.info("DiagnosticsTest", "traced message");
        String trace = new String(Files.readAllBytes(Paths.get(logger.getTraceFilePath())), StandardCharsets.UTF_8);
        assertNotNull(trace);
        assertTrue(trace.length() > 0);
        // The file has content but not the message in plain text, which shows the trace is written
        // encrypted.
        assertFalse(trace.contains("traced message"));
        logger.stopTrace();
    }

    @Test
    public void aMessageAfterTheTraceExpiredIsNotWritten() throws Exception {
        KronosMobilePreferencesActivity activity = Robolectric.buildActivity(KronosMobilePreferencesActivity.class).setup().get();
        SettingsFragment fragment = settings(activity);
        // Diagnostics stay shown between tests of this class.
        if (fragment.findPreference(fragment.getString(R.string.preferences_diags_start_trace_key)) == null) {
            toggleDiagnostics(fragment);
            fragment = settings(activity);
        }
        // The passcode prompt is opened and answered as in the first test, so a trace is running
        // before the expiry is forced.
        click(fragment, R.string.preferences_diags_start_trace_key);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editText)).setText("abcd");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Logger logger = LoggerProvider.getInstance();
        assertTrue(logger.isTracing());

        // The day the trace runs has passed.
        DiagnosticsManager.getInstance().setExpireTime(System.currentTimeMillis() - 1);
        // The first message after the expiry ends the trace instead of being written.
        AppLog.info("DiagnosticsTest", "message after expiry");
        assertFalse(logger.isTracing());
        List<String> lines = Files.readAllLines(Paths.get(logger.getTraceFilePath()), StandardCharsets.UTF_8);
        // The file's first line, Base64-decoded, goes into the cipher with the passcode; the
        // second line is the IV, and every later line is decrypted on its own and joined.
        TraceCipher cipher = new TraceCipher("abcd", TraceCipher.decodeBase64(lines.get(0)));
        byte[] iv = TraceCipher.decodeBase64(lines.get(1));
        String text = "";
        for (String line : lines.subList(2, lines.size())) {
            text += cipher.decrypt(line, iv);
        }
        // The expiry leaves its own note in the trace, while the message logged after it is
        // absent.
        assertTrue(text, text.contains("Max trace time exceeded."));
        assertFalse(text, text.contains("message after expiry"));
        // Seven more taps hide the diagnostics again.
        toggleDiagnostics(fragment);
    }
}
