package com.pelviza.mobile.android.preferences;

import android.view.View;

/**
 * Closes the dialog and starts the trace with the passcode only when validation passes. Otherwise
 * the dialog stays open with the toast shown.
 */
class TraceNameConfirmListener implements View.OnClickListener {
   final TraceNamePromptListener traceNamePromptListener;

   TraceNameConfirmListener(TraceNamePromptListener traceNamePromptListener) {
      this.traceNamePromptListener = traceNamePromptListener;
   }

   @Override
   public void onClick(View view) {
      String traceName = traceNamePromptListener.input.getText().toString();
      if (traceNamePromptListener.fragment.validateTraceName(traceName)) {
         traceNamePromptListener.dialog.dismiss();
         traceNamePromptListener.logger.startTrace(traceName);
         traceNamePromptListener.fragment.updateTraceSummary(traceNamePromptListener.logger);
      }

   }
}
