/*
 * Drives a small subclass of the unsaved-data activity through its two exits. With unsaved
 * changes, the back key must show a prompt and leave the activity open. The prompt's negative
 * button then finishes the activity with a cancelled result. A fresh activity instead leaves
 * through the checkmark menu item, which finishes it with RESULT_OK and the extra that
 * collectResult put in the intent.
 */
package com.pelviza.mobile.android.common.unsaveddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelviza.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Edit screens ask before unsaved changes are dropped, and the checkmark hands the result back. */
@RunWith(RobolectricTestRunner.class)
public class UnsavedDataActivityTest {

    /**
     * Minimal concrete editor. collectResult adds one extra and returns true, so the checkmark
     * path has a result to hand back.
     */
    public static class Editor extends UnsavedDataActivity {
        @Override
        protected boolean collectResult(Intent intent) {
            intent.putExtra("edited", "value");
            return true;
        }
    }

    @Test
    public void backWithUnsavedChangesAsksThenCancelsAndTheCheckmarkReturnsTheResult() {
        Editor editor = Robolectric.buildActivity(Editor.class).setup().get();
        editor.setUnsaved(true);
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(editor.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any work the click posted to the main looper before the activity's state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        // A new activity is built because the first one is already finishing.
        editor = Robolectric.buildActivity(Editor.class).setup().get();
        editor.setUnsaved(true);
        shadowOf(editor).clickMenuItem(R.id.app_menu_unsaved_data_checkmark);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("value", shadowOf(editor).getResultIntent().getStringExtra("edited"));
    }
}
