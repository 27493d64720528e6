/*
 * Click handler that opens the mock-alert dismissal dialog on its SettingsFragment only when
 * MockAlertFactory holds alerts. With none, the click does nothing but is still reported as
 * handled.
 */
package com.pelviza.mobile.android.preferences;

import android.preference.Preference;

import com.pelviza.mobile.android.diags.MockAlertFactory;

class DiagsSendClickListener implements Preference.OnPreferenceClickListener {
   final SettingsFragment fragment;

   DiagsSendClickListener(SettingsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onPreferenceClick(Preference preference) {
      if(MockAlertFactory.getInstance().hasAlerts()) {
         this.fragment.showFakeDismissalDialog();
      }

      return true;
   }
}
