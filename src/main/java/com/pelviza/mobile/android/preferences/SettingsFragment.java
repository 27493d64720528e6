/*
 * Builds the settings screen from R.xml.preferences and wires each group in onCreate: server URL,
 * location, about and legal, offline, diagnostics, calendar sync and the multi-server switch.
 * RoboGuice injects the members before any setup runs, and onAttach requires the hosting activity
 * to implement SettingsHost. At setup time, entries are removed depending on feature flags, EMM
 * control, diagnostics state and map support. Diagnostics entries manage a trace file through the
 * shared Logger and can broadcast mock push alerts from MockAlertFactory. A static progress dialog
 * covers server checks; the request callbacks dismiss it, and onResume also dismisses it unless
 * that is disabled.
 */
package com.pelviza.mobile.android.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.calsync.CalSyncConfigActivity;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.diags.AlertSelectionDialog;
import com.pelviza.mobile.android.diags.DiagnosticsManager;
import com.pelviza.mobile.android.diags.MockAlertDialog;
import com.pelviza.mobile.android.diags.MockAlertFactory;
import com.pelviza.mobile.android.emm.EmmPreferenceAccess;
import com.pelviza.mobile.android.emm.EmmPreferenceState;
import com.pelviza.mobile.android.emm.EmmPreferenceStore;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.location.MockLocationDetector;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logging.Logger;
import com.pelviza.mobile.android.logging.LoggerProvider;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.serviceproviders.MapProviderFactory;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.DeviceCheck;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.utils.PlayServicesChecker;
import com.pelviza.mobile.android.widget.ViewUtils;

import app.feature.FeatureFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.restlet.data.Status;

import roboguice.RoboGuice;

public class SettingsFragment extends PreferenceFragment implements AppPermissionHelper.PermissionCallback {
   /**
    * Static so the response handler in the static checkServerConnection can reach it. It therefore
    * outlives any single fragment instance.
    */
   static ProgressDialogFragment waitDialog;
   /**
    * Shared across instances; when true, onResume leaves a showing wait dialog in place.
    */
   private static boolean dismissWaitDialogAllowed = false;
   /**
    * Set in onAttach; toggleDiagnostics calls onDiagnosticsChanged on it.
    */
   SettingsHost callbacks = null;
   /**
    * Created directly rather than injected; server URL reads and writes on this screen go through
    * it.
    */
   private PreferenceStore preferenceStore = new DefaultSettingsStore();
   /**
    * Null until setupServerPreference runs, which is why refreshServerUrl checks it.
    */
   private EditTextPreference serverPreference = null;
   @Inject
   private PlayServicesChecker googlePlayMgr;
   /**
    * validateTraceName rejects names shorter than this: "abc" (3 characters) fails, "abcd" passes.
    */
   private final int minTraceNameLength = 4;
   /**
    * Set by the host through setScrollToEnd before onStart, to jump the list to its last entry.
    */
   private boolean scrollToEnd = false;
   /**
    * Holds the value the user picked before the confirmation dialog; the Yes button reads it.
    */
   private boolean multiServerEnabled = false;
   /**
    * Asked whether EMM governs the server URL; when it does, the server change is rejected and the
    * multi-server switch is removed.
    */
   private EmmPreferenceAccess emmPreferences = new EmmPreferenceStore();
   @Inject
   private MockLocationDetector mockLocationDetector;
   @Inject
   private DeviceCheck rootedDeviceDetector;
   @Inject
   IAppPermissionsMgr appPermissionsMgr;

   /**
    * Once enabled, the multi-server flag is saved in the default shared preferences and the
    * checkbox is disabled, so it cannot be switched back off from this screen.
    */
   private void setupMultiServerSwitch() {
      final Preference multiServerPreference = this.findPreference(this.getString(R.string.preferences_feature_switch_multiserver_settings_key));
      final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
      final CheckBoxPreference multiServerCheckBox = (CheckBoxPreference)multiServerPreference;
      // Restores an earlier enable each time the screen is created: the checkbox is checked and
      // disabled, and the display-server entry is removed.
      if(sharedPreferences.getBoolean(this.getString(R.string.preferences_feature_switch_multiserver_settings_key), false)) {
         multiServerPreference.setEnabled(false);
         multiServerCheckBox.setChecked(true);
         this.removeServerDisplayPreference();
      }

      multiServerPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Records the requested value. The change itself is rejected below and is only applied
            // from the dialog.
            SettingsFragment.this.multiServerEnabled = ((Boolean)newValue).booleanValue();
            String title = SettingsFragment.this.getResources().getString(R.string.unsaved_data_warning_title);
            String message = SettingsFragment.this.getResources().getString(R.string.multi_server_enable_warning);
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
            builder.setTitle(title).setMessage(message);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  // Only an enable is acted on; confirming a request to turn the switch off
                  // changes nothing.
                  if(SettingsFragment.this.multiServerEnabled) {
                     multiServerPreference.setEnabled(false);
                     // The checkbox is checked by hand because onPreferenceChange returned false
                     // and so did not update it.
                     sharedPreferences.edit().putBoolean(SettingsFragment.this.getString(R.string.preferences_feature_switch_multiserver_settings_key), SettingsFragment.this.multiServerEnabled).apply();
                     multiServerCheckBox.setChecked(true);
                     SettingsFragment.this.onMultiServerEnabled();
                  }

               }
            });
            // No just closes the dialog; because the change was rejected, the checkbox keeps its
            // old state.
            builder.setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener)null);
            // Not cancelable, so the dialog ends only through Yes or No.
            builder.setCancelable(false);
            builder.create().show();
            // The preference is only switched on after the user confirms the dialog.
            return false;
         }
      });
   }

   /**
    * When raw logon settings exist, they are copied into DataAccess keyed by the current server
    * URL. Per-server records then start with the settings already held in preferences.
    */
   protected void onMultiServerEnabled() {
      this.removeServerDisplayPreference();
      if(AppPreferences.getRawLogonSettings(KronosMobile.getInstance()) != null) {
         AppLog.info("TimeApp", "User has turned the Multiserver settings to ON and Updating the current Logon settings from Prefs to DB");
         DataAccess.getInstance().putRecord(AppPreferences.getServerUrl(KronosMobile.getInstance()), AppPreferences.getRawLogonSettings(KronosMobile.getInstance()));
      }

   }

   /**
    * Shows the static wait dialog and runs a RestRequest3; both foreground callbacks dismiss that
    * dialog. On error, the wrong-server toast appears only when the response has no status or a
    * connector error status. Other error statuses show nothing.
    */
   private static void checkServerConnection(String serverUrl, String username, String password, Activity activity) {
      ResponseHandler handler = new ResponseHandler() {
         @Override
         public void onSuccess(int requestId, RESTResponse response, int statusCode, Context context) {
            SettingsFragment.waitDialog.dismiss();
         }

         @Override
         public void onError(int requestId, RESTResponse response, int statusCode, Context context) {
            SettingsFragment.waitDialog.dismiss();
            Status status = response.status;
            if(status == null || status.isConnectorError()) {
               Toast.makeText(context, R.string.logon_activity_msg_wrong_server, Toast.LENGTH_LONG).show();
            }

         }

         @Override
         public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
         }

         @Override
         public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context context) {
         }
      };
      RestRequest3 request = new RestRequest3("", 0, activity, handler);
      // Assigned before show and execute, so the handler finds it when the response arrives.
      waitDialog = new ProgressDialogFragment();
      waitDialog.show(activity.getFragmentManager(), "WaitForServeCheckDialogFragment");
      request.execute();
   }

   /**
    * Streams source into destination in 1024-byte chunks until read returns 0 or less
    * (FileInputStream returns -1 at end of file). Streams that were opened are closed in finally,
    * even when copying throws.
    */
   private static void copyFile(File source, File destination) throws IOException {
      InputStream input = null;
      OutputStream output = null;
      try {
         input = new FileInputStream(source);
         output = new FileOutputStream(destination);
         byte[] buffer = new byte[1024];
         int read;
         while((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
         }
      } finally {
         if(input != null) {
            input.close();
         }
         if(output != null) {
            output.close();
         }
      }
   }

   /**
    * Builds a broadcast carrying one alert under short extra keys: ID, T for type, M for subject,
    * B for the mock alert count as a string, P for priority, and D set to "1" for a dismissal or
    * "0" for a new alert. The action is the push-message receive action with this app's category,
    * so the broadcast imitates a received push message.
    */
   private Intent createAlertIntent(Notification2 alert, boolean dismissal) {
      Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
      intent.addCategory("com.pelviza.mobile.android");
      // Callers create or remove the alert before calling this, so the count is read after that
      // change.
      int count = MockAlertFactory.getInstance().getCount();
      intent.putExtra("ID", alert.uuid);
      intent.putExtra("T", alert.type);
      intent.putExtra("M", alert.subject);
      intent.putExtra("B", Integer.toString(count));
      intent.putExtra("P", alert.priority);
      String dismissalFlag;
      if(dismissal) {
         dismissalFlag = "1";
      } else {
         dismissalFlag = "0";
      }

      intent.putExtra("D", dismissalFlag);
      return intent;
   }

   private Intent createDismissalIntent(String alertId) {
      // The alert is removed from MockAlertFactory first, and the dismissal intent is built from
      // the alert that removeAlert returns.
      return this.createAlertIntent(MockAlertFactory.getInstance().removeAlert(alertId), true);
   }

   private void requestLocationPermission() {
      // Request code 101. The result arrives in onPermissionGranted or onPermissionDenied, and
      // both have empty bodies.
      this.appPermissionsMgr.requestPermissions(this.getActivity(), this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 101);
   }

   /**
    * Drops the whole calendar-sync category unless the CALSYNC feature flag is on; otherwise its
    * settings entry opens CalSyncConfigActivity.
    */
   private void setupCalSyncPreferences() {
      Context context = this.getActivity();
      Resources resources = context.getResources();
      // Final copy so the anonymous listener below can use the context.
      final Context ctx = context;
      PreferenceScreen screen = (PreferenceScreen)this.findPreference(resources.getString(R.string.preferenceScreen));
      PreferenceCategory calSyncCategory = (PreferenceCategory)this.findPreference(resources.getString(R.string.preferences_cal_sync_cat_key));
      if(!FeatureFlags.getInstance().isEnabled("CALSYNC")) {
         screen.removePreference(calSyncCategory);
      } else {
         Preference calSyncSettings = this.findPreference(this.getString(R.string.preferences_cal_sync_settings_key));
         calSyncSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
               Intent intent = new Intent(ctx, CalSyncConfigActivity.class);
               ctx.startActivity(intent);
               return true;
            }
         });
      }
   }

   /**
    * The diagnostics category is shown only while DiagnosticsManager reports active. When it is
    * inactive, the category is removed and any running trace is stopped, so tracing does not
    * continue after diagnostics is turned off.
    */
   private void setupDiagnosticsPreferences() {
      boolean diagnosticsActive;
      if(DiagnosticsManager.getInstance().isActive()) {
         diagnosticsActive = true;
      } else {
         diagnosticsActive = false;
      }

      final Context context = this.getActivity();
      final Resources resources = context.getResources();
      final Logger logger = LoggerProvider.getInstance();
      PreferenceScreen screen = (PreferenceScreen)this.findPreference(resources.getString(R.string.preferenceScreen));
      final PreferenceCategory diagsCategory = (PreferenceCategory)this.findPreference(resources.getString(R.string.preferences_diags_cat_key));
      if(!diagnosticsActive) {
         screen.removePreference(diagsCategory);
         logger.stopTrace();
      } else {
         Preference sendTracePreference = this.findPreference(this.getString(R.string.preferences_diags_send_trace_key));
         sendTracePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
               // Copies the trace to a temp file named trace.txt and offers it through a chooser
               // using the app's FileProvider authority. Any failure, including a missing trace
               // file, is logged, and the click is still reported as handled.
               try {
                  String tracePath = LoggerProvider.getInstance().getTraceFilePath();
                  File traceFile = new File(tracePath);
                  File sharedFile = KronosMobile.createTempFile("trace.txt");
                  SettingsFragment.copyFile(traceFile, sharedFile);
                  // The content URI is built for the temp copy, not for the trace file at
                  // tracePath.
                  Uri sharedUri = FileProvider.getUriForFile(context, "com.pelviza.mobile.android.provider", sharedFile);
                  String sharePrompt = resources.getString(R.string.diag_trace_file_share_prompt);
                  String subject = resources.getString(R.string.diag_trace_file_email_subject);
                  String body = resources.getString(R.string.diag_trace_file_email_body);
                  Intent intent = new Intent("android.intent.action.SEND");
                  intent.setType("text/plain");
                  intent.putExtra("android.intent.extra.EMAIL", "");
                  intent.putExtra("android.intent.extra.SUBJECT", subject);
                  intent.putExtra("android.intent.extra.TEXT", body);
                  intent.putExtra("android.intent.extra.STREAM", sharedUri);
                  // Without this flag, the chosen app cannot open the content URI.
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  context.startActivity(Intent.createChooser(intent, sharePrompt));
               } catch (Exception e) {
                  AppLog.errorWithCause("TimeApp", " GeneralException: ", e);
               }

               return true;
            }
         });
         Preference startTracePreference = this.findPreference(this.getString(R.string.preferences_diags_start_trace_key));
         // Shows the current on or off state in the start entry's summary before any click.
         this.updateTraceSummary(logger);
         startTracePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
               // Clicking start while a trace runs does nothing; otherwise the user is asked for a
               // trace name first.
               if(!logger.isTracing()) {
                  SettingsFragment.this.showLogFilePrompt(logger);
               }

               return true;
            }
         });
         Preference stopTracePreference = this.findPreference(this.getString(R.string.preferences_diags_stop_trace_key));
         stopTracePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
               logger.stopTrace();
               // Refreshes the summary so it shows tracing as off.
               SettingsFragment.this.updateTraceSummary(logger);
               return true;
            }
         });
         // The geo map entry opens the diagnostic map while location is allowed and a real map
         // provider exists; otherwise it is hidden. The mock alert entries are always hidden.
         Preference geoMapPreference = this.findPreference(this.getString(R.string.preferences_diags_geo_map_key));
         if (DefaultLocationFeatureGate.getInstance().isLocationAllowed()
               && MapProviderFactory.getInstance().getProvider().isRealProvider()) {
            geoMapPreference.setOnPreferenceClickListener(new GeoMapClickListener(this, this.getActivity()));
         } else {
            diagsCategory.removePreference(geoMapPreference);
         }

         Preference generateAlertPreference = this.findPreference(this.getString(R.string.preferences_diags_generate_alert_key));
         Preference dismissAlertPreference = this.findPreference(this.getString(R.string.preferences_diags_dismiss_alert_key));
         diagsCategory.removePreference(generateAlertPreference);
         diagsCategory.removePreference(dismissAlertPreference);
      }

   }

   /**
    * The location checkbox mirrors DefaultLocationFeatureGate and is disabled when a mock location
    * or a rooted device is detected.
    */
   private void setupLocationPreferences() {
      Preference locationSettingsPreference = this.findPreference(this.getString(R.string.preferences_location_settings_key));
      locationSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            // Opens the system location source settings screen.
            SettingsFragment.this.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            return true;
         }
      });
      final CheckBoxPreference locationPreference = (CheckBoxPreference)this.findPreference(this.getString(R.string.preferences_location_key));
      locationPreference.setChecked(DefaultLocationFeatureGate.getInstance().isLocationAllowed());
      if(this.mockLocationDetector.isMockLocationDetected() || this.rootedDeviceDetector.check()) {
         locationPreference.setEnabled(false);
         locationPreference.setShouldDisableView(true);
      }

      locationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            // Without location permission, the click requests it, forces the gate and the checkbox
            // to off, and returns false, so the user must click again after granting. With
            // permission, the gate follows the checkbox's newly toggled state.
            if(!SettingsFragment.this.appPermissionsMgr.hasLocationPermission()) {
               SettingsFragment.this.requestLocationPermission();
               DefaultLocationFeatureGate.getInstance().setLocationAllowed(false);
               locationPreference.setChecked(false);
               return false;
            } else {
               DefaultLocationFeatureGate.getInstance().setLocationAllowed(locationPreference.isChecked());
               return true;
            }
         }
      });
   }

   private void setupOfflinePreference() {
      Preference preference = this.findPreference(this.getString(R.string.preferences_offline_key));
      final Context context = this.getActivity();
      final CheckBoxPreference offlinePreference = (CheckBoxPreference)preference;
      offlinePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            // The checkbox has already toggled when the click listener runs, so isChecked gives
            // the new value.
            AppPreferences.setOfflineFlag(context, offlinePreference.isChecked());
            return true;
         }
      });
   }

   private void setupServerPreference() {
      this.serverPreference = (EditTextPreference)this.findPreference(this.getString(R.string.preferences_display_server_key));
      EmmPreferenceState emmState = new EmmPreferenceState(this.getActivity());
      // The server field is editable only when no offline data exists and EMM does not govern the
      // server URL.
      if(!OfflineMgr.getInstance().offlineDataExists() && !emmState.isServerUrlGovernedByEmm()) {
         ViewUtils.enableEditText(this.serverPreference.getEditText());
      } else {
         ViewUtils.disableEditText(this.serverPreference.getEditText());
      }

      this.serverPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Cached lists are cleared on every change attempt, even one that is rejected below
            // because EMM governs the URL.
            AbstractListCache.clearAll();
            boolean accepted;
            // Checked again at change time through emmPreferences, separately from the
            // EmmPreferenceState used to lock the field.
            if(SettingsFragment.this.emmPreferences.isServerUrlGovernedByEmm(SettingsFragment.this.getActivity())) {
               accepted = false;
            } else {
               // Stores the raw text, then normalizes a trimmed copy for the connection check and
               // posts SERVER_URI_CHANGED. Returning true lets the field keep the new value.
               SettingsFragment.this.preferenceStore.setServerUrl(SettingsFragment.this.getActivity(), newValue.toString());
               String serverUrl = AppPreferences.normalizeServerUrl(newValue.toString().trim());
               SettingsFragment.checkServerConnection(serverUrl, "", "", SettingsFragment.this.getActivity());
               KronosMobile.postEvent(new SessionData(SessionData.SessionEvent.SERVER_URI_CHANGED));
               accepted = true;
            }

            return accepted;
         }
      });
   }

   /**
    * Points both legal entries at LegalActivity with the string resource id of the notice to show,
    * and makes the version entry a hidden diagnostics toggle.
    */
   private void setupAboutPreferences() {
      Preference legalOslPreference = this.findPreference(this.getString(R.string.preferences_about_legalosl_key));
      Preference legalKronosPreference = this.findPreference(this.getString(R.string.preferences_about_legalkronos_key));
      final Preference versionPreference = this.findPreference(this.getString(R.string.preferences_about_version_key));

      Intent intent = new Intent(this.getActivity(), LegalActivity.class);
      intent.putExtra("_notice_text_extra_", R.string.preferences_about_legalosl);
      legalOslPreference.setIntent(intent);

      // A fresh Intent is needed because setIntent keeps the object, and changing the first one
      // would change the OSL entry too.
      intent = new Intent(this.getActivity(), LegalActivity.class);
      intent.putExtra("_notice_text_extra_", R.string.preferences_about_legalkronos);
      legalKronosPreference.setIntent(intent);

      versionPreference.setSummary(AppPreferences.getVersionName(this.getActivity()) + " - android.wfc.develop");
      versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
         // The counter lives in this listener, so it restarts at 0 whenever the fragment is
         // created again.
         int clickCount = 0;

         @Override
         public boolean onPreferenceClick(Preference preference) {
            DiagnosticsManager.getInstance();
            // Seven taps on the version entry toggle diagnostics.
            ++this.clickCount;
            if(this.clickCount == 7) {
               this.clickCount = 0;
               SettingsFragment.this.toggleDiagnostics(SettingsFragment.this.getActivity());
            }

            return false;
         }
      });
   }

   /**
    * Called by TraceNameConfirmListener, which keeps the prompt open when this returns false.
    */
   final boolean validateTraceName(String traceName) {
      boolean isValid = true;
      if(traceName.length()<minTraceNameLength){
         isValid = false;
         Toast.makeText(this.getActivity(), R.string.alert_trace_min_length_message, Toast.LENGTH_SHORT).show();
      }
      return isValid;
   }

   /**
    * Each alert the dialog produces is created in MockAlertFactory and broadcast as a new,
    * non-dismissal alert intent.
    */
   final void showFakeAlertDialog() {
      MockAlertDialog dialog = new MockAlertDialog();
      dialog.setListener(new MockAlertDialog.MockAlertListener() {
         @Override
         public void onAlertCreated(String first, String second, String third, String fourth) {
            Notification2 alert = MockAlertFactory.getInstance().createAlert(first, second, third, fourth);
            Intent intent = SettingsFragment.this.createAlertIntent(alert, false);
            SettingsFragment.this.getActivity().sendBroadcast(intent);
         }
      });
      dialog.show(this.getActivity().getFragmentManager(), "FakeAlertDialogFragment");
   }

   /**
    * Lists MockAlertFactory's current alerts; choosing one removes it and broadcasts its dismissal
    * intent.
    */
   final void showFakeDismissalDialog() {
      AlertSelectionDialog dialog = new AlertSelectionDialog();
      dialog.setAlerts(MockAlertFactory.getInstance().getAlerts());
      dialog.setListener(new AlertSelectionDialog.AlertSelectionListener() {
         @Override
         public void onAlertSelected(String alertId) {
            Intent intent = SettingsFragment.this.createDismissalIntent(alertId);
            SettingsFragment.this.getActivity().sendBroadcast(intent);
         }
      });
      dialog.show(this.getActivity().getFragmentManager(), "FakeAlertDismissalDialogFragment");
   }

   /**
    * Buttons are created with null handlers. TraceNamePromptListener installs the real positive
    * handler when the dialog is shown.
    */
   private void showLogFilePrompt(final Logger logger) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
      View content = this.getActivity().getLayoutInflater().inflate(R.layout.alert_logfile_prompt, null);
      EditText input = (EditText)content.findViewById(R.id.editText);
      builder.setView(content);
      builder.setPositiveButton(R.string.dialog_positive, null).setNegativeButton(R.string.dialog_negative, null);
      AlertDialog dialog = builder.create();
      dialog.setOnShowListener(new TraceNamePromptListener(this, input, dialog, logger));
      dialog.show();
   }

   /**
    * Fills the start entry's summary format with the localized on or off word.
    */
   final void updateTraceSummary(final Logger logger) {
      Resources resources = this.getActivity().getResources();
      final Preference startTracePreference = this.findPreference(this.getString(R.string.preferences_diags_start_trace_key));
      String state;
      if(logger.isTracing()) {
         state = resources.getString(R.string.trace_on);
      } else {
         state = resources.getString(R.string.trace_off);
      }

      startTracePreference.setSummary(String.format(resources.getString(R.string.preferences_diags_start_trace_desc), new Object[]{state}));
   }

   /**
    * Used on the multi-server paths, both when the switch is restored and when it is newly
    * enabled.
    */
   protected void removeServerDisplayPreference() {
      ((PreferenceCategory)this.findPreference(this.getString(R.string.preferences_server_category_key))).removePreference(this.findPreference("com.pelviza.android.server.display"));
   }

   /**
    * Reloads the server field from preferenceStore; does nothing before setupServerPreference has
    * run.
    */
   public void refreshServerUrl() {
      if(this.serverPreference != null) {
         String serverUrl = this.preferenceStore.getServerUrl(this.getActivity());
         this.serverPreference.setText(serverUrl);
      }
   }

   public void setScrollToEnd(boolean scrollToEnd) {
      this.scrollToEnd = scrollToEnd;
   }

   public void setDismissWaitDialogAllowed(boolean allowed) {
      dismissWaitDialogAllowed = allowed;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // Fails fast with a ClassCastException naming the activity if it does not implement
      // SettingsHost.
      try {
         this.callbacks = (SettingsHost)activity;
      } catch (ClassCastException e) {
         String activityName = activity.toString();
         throw new ClassCastException(activityName + " must implement all " + this.getClass().getSimpleName() + " interfaces");
      }
   }


   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Injection runs before super.onCreate and before the setup methods, which use the injected
      // detectors and permissions manager.
      RoboGuice.getInjector(this.getActivity()).injectMembers(this);
      super.onCreate(savedInstanceState);
      // The preferences must be inflated before the setup methods look them up by key.
      this.addPreferencesFromResource(R.xml.preferences);
      this.setupServerPreference();
      this.setupLocationPreferences();
      this.setupAboutPreferences();
      this.setupOfflinePreference();
      this.setupDiagnosticsPreferences();
      this.setupCalSyncPreferences();
      this.setupFeatureSwitch();
      // RESULT_CANCELED stays unless something later sets another result.
      this.getActivity().setResult(Activity.RESULT_CANCELED);
   }

   protected void setupFeatureSwitch() {
      // When EMM governs the server URL the multi-server switch is removed; otherwise
      // setupMultiServerSwitch wires it.
      if(this.emmPreferences.isServerUrlGovernedByEmm(KronosMobile.getInstance())) {
         ((PreferenceCategory)this.findPreference(this.getString(R.string.preferences_server_category_key))).removePreference(this.findPreference("com.pelviza.android.feature.switch"));
      } else {
         this.setupMultiServerSwitch();
      }

   }

   @Override
   public void onPermissionDenied(int requestCode) {
   }

   @Override
   public void onPermissionGranted(int requestCode) {
   }

   @Override
   public void onResume() {
      super.onResume();
      // Unless allowed, a wait dialog left from an earlier server check is dismissed and cleared.
      // Any exception from dismiss is swallowed.
      if(!dismissWaitDialogAllowed) {
         try {
            if(waitDialog != null) {
               waitDialog.dismiss();
               waitDialog = null;
            }
         } catch (Exception ignored) {
            ;
         }
      }

      super.onResume();
   }

   @Override
   public void onStart() {
      super.onStart();
      // When requested, selects the last row, which moves the settings list to its end.
      if(this.scrollToEnd) {
         View listView = this.getActivity().findViewById(android.R.id.list);
         if(listView != null && listView instanceof ListView) {
            ListView list = (ListView)listView;

            Adapter adapter = list.getAdapter();
            adapter.getCount();
            list.setSelection(adapter.getCount() - 1);
         }
      }

   }

   private void toggleDiagnostics(Context context) {
      DiagnosticsManager diagnostics = DiagnosticsManager.getInstance();
      // Flips the active state and notifies the host. The diagnostics category itself is only
      // added or removed during setup.
      diagnostics.setActive(!diagnostics.isActive());
      this.callbacks.onDiagnosticsChanged();
   }

   /**
    * Callbacks the host activity must implement; of these, this fragment calls only
    * onDiagnosticsChanged.
    */
   public interface SettingsHost {
      void onSettingsReset();

      void onDiagnosticsChanged();

      void onLocationChanged();
   }
}
