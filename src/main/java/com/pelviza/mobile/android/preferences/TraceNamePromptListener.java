/*
 * Holds the fragment, name input, dialog and logger for the trace-name prompt built by
 * SettingsFragment.showLogFilePrompt. When the dialog is shown, it replaces the positive button's
 * handler with TraceNameConfirmListener, which reads these fields to validate the name and start
 * tracing.
 */
package com.pelviza.mobile.android.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pelviza.mobile.android.logging.Logger;

class TraceNamePromptListener implements DialogInterface.OnShowListener {
   final SettingsFragment fragment;
   final EditText input;
   final AlertDialog dialog;
   final Logger logger;

   TraceNamePromptListener(SettingsFragment fragment, EditText input, AlertDialog dialog, Logger logger) {
      this.fragment = fragment;
      this.input = input;
      this.dialog = dialog;
      this.logger = logger;
   }

   @Override
   public void onShow(DialogInterface dialogInterface) {
      // Replace the positive button handler so the dialog stays open on invalid input.
      ((AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new TraceNameConfirmListener(this));
   }
}
