/*
 * Builds the settings screen from the preferences XML resource and, during onCreate, wires the
 * handlers for server address, location, about/version, offline visibility, diagnostics and
 * calendar sync. The host activity must implement Listener, which onAttach checks; it is told when
 * seven taps on the version entry flip diagnostics on or off. Changing the server address sends a
 * check request behind a wait dialog held in a static field, which the response handlers and
 * onResume both dismiss. Diagnostics can start a trace with a passcode, stop it, share the trace
 * file and broadcast simulated push alerts.
 */
package com.pelviza.mobile.android.preferences;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KMMessage;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Notification;
import com.pelviza.mobile.android.calsync.CalSyncConfigActivity;
import com.pelviza.mobile.android.diags.DiagsMgr;
import com.pelviza.mobile.android.diags.FakeAlertDialogFragment;
import com.pelviza.mobile.android.diags.FakeAlertDismissalDialogFragment;
import com.pelviza.mobile.android.diags.FakeAlertMgr;
import com.pelviza.mobile.android.emm.IKronosEMMPreferenceHelper;
import com.pelviza.mobile.android.emm.KronosEMMPreferenceHelper;
import com.pelviza.mobile.android.emm.KronosEMMPreferences;
import com.pelviza.mobile.android.feature.FeatureMgr;
import com.pelviza.mobile.android.http.rest.IWebServiceResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.location.IMockLocationDetector;
import com.pelviza.mobile.android.location.LocationMgr;
import com.pelviza.mobile.android.logging.ILogger;
import com.pelviza.mobile.android.logging.LogFactory;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.serviceproviders.MapProviderFactory;
import com.pelviza.mobile.android.utils.AppPermissionsMgr;
import com.pelviza.mobile.android.utils.GooglePlayMgr;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.utils.IRootedDeviceDetector;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import roboguice.RoboGuice;

public class KronosMobilePreferencesFragment extends PreferenceFragment implements AppPermissionsMgr.Listener {
	
	@Inject private GooglePlayMgr googlePlayMgr;
	@Inject private IMockLocationDetector mockLocationDetector;
	@Inject private IRootedDeviceDetector rootedDeviceDetector;
	@Inject IAppPermissionsMgr appPermissionsMgr;
	/**
	 * When set through setScollDownOnStart before the fragment starts, onStart scrolls the list to
	 * its last entry.
	 */
	private boolean scollDownOnStart = false;


	/**
	 * Copies the stored logon server name into the server field; the null check covers calls made
	 * before onCreate has assigned serverName.
	 */
	public void reloadServerURL() {
		if (serverName != null) {
			final String logonServerName = iKronosPreferenceHelper.getLogonServerName(getActivity());
			serverName.setText(logonServerName);
		}
	}

	/**
	 * Implemented by the host activity, which onAttach casts to this type; onOptionsChanged is
	 * called after diagnostics are toggled.
	 */
	public interface Listener {
		public void onOptionsChanged();
		public void onRequestDone();
		public void onRequestSend();
	}

	/**
	 * Static, so one flag is shared by every instance; while it is true, onResume leaves the
	 * server-check dialog open.
	 */
	private static boolean WAITING = false;

	Listener listener = null;
	/**
	 * Trace passcodes shorter than this are rejected: "123" fails and "1234" passes.
	 */
	private final int minLengthOfPasscode = 4;
	/**
	 * Static so that the static testServer handler can reach it; it holds the dialog for the check
	 * most recently started.
	 */
	static WaitForServerCheckDialogFragment waitforServerCheckDF;
	private IKronosEMMPreferenceHelper iKronosEMMPreferenceHelper = new KronosEMMPreferenceHelper();
	private IKronosPreferenceHelper iKronosPreferenceHelper = new KronosPreferenceHelper();
	private EditTextPreference serverName=null;
	
	public KronosMobilePreferencesFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection runs first because the handle methods below read injected fields such as
		// mockLocationDetector and rootedDeviceDetector.
		RoboGuice.getInjector(getActivity()).injectMembers(this);
		
		super.onCreate(savedInstanceState);
		// Every findPreference call in the handle methods depends on this resource being loaded
		// first.
		addPreferencesFromResource(R.xml.preferences);

		handleAuthenticationSettings();
		handleLocationSettings();
		handleAboutSettings();
		handleOfflineVisibilitySettings();
		handleDiagSettings();
		handleCalSyncSettings();
		
		// Cancelled is the default result; nothing in this class changes it afterwards.
		getActivity().setResult(Activity.RESULT_CANCELED);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (this.scollDownOnStart) {
			View v = getActivity().findViewById(android.R.id.list);
			if (v != null && v instanceof ListView) {

				ListView listView = (ListView) v;
				Adapter adapter = listView.getAdapter();
				int count = adapter.getCount();
				// Selecting index count-1 moves the list to its final row.
				listView.setSelection(adapter.getCount() - 1); // scroll to the
																// end
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that does not implement Listener fails here with a message naming the
			// activity, rather than later when listener is used.
			this.listener = (Listener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement all " + this.getClass().getSimpleName()
					+ " interfaces");
		}
	}

	private void handleOfflineVisibilitySettings() {
		final CheckBoxPreference offlineSettingChk = (CheckBoxPreference) findPreference(getString(R.string.preferences_offline_key));

		final Context context = getActivity();
		offlineSettingChk
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// isChecked already reflects the new state when the click handler runs, so
						// the stored value matches what the box shows.
						KronosMobilePreferences.setOfflineVisibility(context,
								offlineSettingChk.isChecked());

						return true;
					}
				});
	}

	private void handleAuthenticationSettings() {
		serverName = (EditTextPreference) findPreference(getString(R.string.preferences_display_server_key));
		KronosEMMPreferences k = new KronosEMMPreferences(getActivity());
		// Editing is blocked when offline data exists or the server URL is governed by EMM.
		if (OfflineMgr.getInstance().offlineDataExists() || k.isServerURLGovernedByEMM() ) {
			ViewUtils.disableEditText(serverName.getEditText());
		} else {
			ViewUtils.enableEditText(serverName.getEditText());
		}
		
		serverName
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						// Cached configuration is cleared on every change attempt, including the
						// EMM case where the change is then refused.
						LazyConfigDataLoader.clearAll();

						// Returning false in the EMM case tells the framework not to persist the
						// new value.
						if (!iKronosEMMPreferenceHelper
								.isServerURLGovernedByEMM(getActivity())) {
							// The raw value is stored first; the trimmed and normalised form is
							// used only for the test request.
							iKronosPreferenceHelper.setLogonServerName(
									getActivity(), newValue.toString());

							String serverNameStr = newValue != null ? newValue
									.toString().trim() : null;

							serverNameStr = KronosMobilePreferences
									.checkServerName(serverNameStr);

							// Shows the wait dialog and sends a request; the server field has
							// already been saved whatever the result.
							testServer(serverNameStr, "", "", getActivity());

							// Other parts of the app receive this message after the new address
							// has been stored.
							KronosMobile
									.sendAppMessage(new KMMessage(
											KMMessage.Type.SERVER_URI_CHANGED));
							return true;
						} else {
							return false;
						}
					}
				});
	}

	// display, store preferences and take actions
	private void handleLocationSettings() {
		final Preference locationSettingsBtn = findPreference(getString(R.string.preferences_location_settings_key));

		locationSettingsBtn
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						startActivity(new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

						return true;
					}
				});

		final CheckBoxPreference locationSettingChk = (CheckBoxPreference) findPreference(getString(R.string.preferences_location_key));

		// The checkbox starts from the location manager's state rather than the stored preference
		// value.
		locationSettingChk.setChecked(LocationMgr.getInstance().isLocationAllowed());

		// On a device that is rooted or reports mock locations, the box cannot be toggled and
		// keeps its current state.
		if (mockLocationDetector.isMockLocationDetected() || rootedDeviceDetector.isDeviceRooted()) {
			locationSettingChk.setEnabled(false);
			locationSettingChk.setShouldDisableView(true);
		}

		locationSettingChk.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Without permissions, the box is forced off and false is returned so the click
				// does not persist a checked state.
				if ( !appPermissionsMgr.areLocationPermissionsGranted() ) {
					//prompt the user to allow location permissions
					requestLocationPermission();

					//set the location allowed state to false until a response is received from the user (i.e. the permission request returns)
					LocationMgr.getInstance().setLocationAllowed(false);
					locationSettingChk.setChecked(false);
					return false;
				} else {
					// With permissions granted, the manager follows the box's new checked state.
					LocationMgr.getInstance().setLocationAllowed(
							locationSettingChk.isChecked());
					return true;
				}
			}
		});
	}

	private void requestLocationPermission() {
		// Requests fine and coarse location together under code 101, and passes this fragment as
		// the permission listener.
		appPermissionsMgr.showKronosMessageAndRequestPermission(getActivity(),
                this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
				101);
	}


	// adds a listener to the cal sync settings button
	private void handleCalSyncSettings() {
		final Context context = getActivity();
		final Resources res = context.getResources();
		final PreferenceScreen prefScreen = (PreferenceScreen) findPreference(res
				.getString(R.string.preferenceScreen));
		final PreferenceCategory calSyncCategory = (PreferenceCategory) findPreference(res
				.getString(R.string.preferences_cal_sync_cat_key));

		// The whole calendar-sync category is removed when the CALSYNC feature is off, so the
		// settings button below exists only when it is on.
		if (!FeatureMgr.getInstance().isEnabled("CALSYNC")) {
			prefScreen.removePreference(calSyncCategory);
		} else {
			findPreference(getString(R.string.preferences_cal_sync_settings_key))
					.setOnPreferenceClickListener(
							new Preference.OnPreferenceClickListener() {
								@Override
                                final public boolean onPreferenceClick(
										Preference preference) {
									Intent i = new Intent(context,
											CalSyncConfigActivity.class);
									context.startActivity(i);
									return true;
								}
							});
		}

	}

	private void handleDiagSettings() {
		final boolean diagsEnabled = DiagsMgr.getInstance().diagsEnabled();
		final Context context = getActivity();
		final Resources res = context.getResources();
		
		final ILogger logger = LogFactory.getLogger();
		
		final PreferenceScreen prefScreen = (PreferenceScreen) findPreference(res.getString(R.string.preferenceScreen));
		final PreferenceCategory diagCategory = (PreferenceCategory) findPreference(res.getString(R.string.preferences_diags_cat_key));

		// When diagnostics are off, the category is removed and any running trace is stopped.
		if (!diagsEnabled) {
			prefScreen.removePreference(diagCategory);
			logger.stopTrace();
		} else {
			final Preference sendTracePreference = findPreference(getString(R.string.preferences_diags_send_trace_key));

			sendTracePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						String traceFile = LogFactory.getLogger().getTraceFilePath();
						File f = new File(traceFile);
						// The trace is copied to a temporary file, and that copy is shared through
						// FileProvider with a read grant for the receiving app.
						File tempFile = KronosMobile.createTempFile("trace.txt");
						copy(f, tempFile);
						Uri pathToImage= FileProvider.getUriForFile(context,"com.pelviza.mobile.android.provider", tempFile);

						final String title = res.getString(R.string.diag_trace_file_share_prompt);
						final String subject = res.getString(R.string.diag_trace_file_email_subject);
						final String bodyText = res.getString(R.string.diag_trace_file_email_body);
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_EMAIL, "");
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
						sharingIntent.putExtra(Intent.EXTRA_STREAM, pathToImage);
						sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						context.startActivity(Intent.createChooser(sharingIntent, title));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});

			Preference startTraceDiag = findPreference(getString(R.string.preferences_diags_start_trace_key));

			displayTraceStatus(logger);

			startTraceDiag.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The passcode prompt appears only when tracing is off; a click while it is
					// running does nothing.
					if (!logger.isTraceOn()) {
						promptUser(logger);
					}
					return true;
				}
			});

			Preference stopTraceDiag = findPreference(getString(R.string.preferences_diags_stop_trace_key));

			stopTraceDiag.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

	            @Override
	            final public boolean onPreferenceClick(Preference preference)
	            {
	                    logger.stopTrace();
	                    // Refreshes the start entry's summary so it shows that tracing is now off.
	                    displayTraceStatus(logger);
	                    return true;
	            }
	        });
			
			Preference geoMapPreference = findPreference(getString(R.string.preferences_diags_geo_map_key));
			
			boolean locationAllowed = LocationMgr.getInstance().isLocationAllowed();
			boolean realMaps = MapProviderFactory.getInstance().getProvider().isRealProvider();
			// The map entry and both simulated-alert entries are removed from the diagnostics
			// category, so none of them is shown.
			diagCategory.removePreference(geoMapPreference);
			
			Preference generateAlertPreference = findPreference(getString(R.string.preferences_diags_generate_alert_key));
			Preference dismissAlertPreference = findPreference(getString(R.string.preferences_diags_dismiss_alert_key));
			diagCategory.removePreference(generateAlertPreference);
			diagCategory.removePreference(dismissAlertPreference);
		}
	}
	
	final void simulateAlert() {
		FakeAlertDialogFragment dialog = new FakeAlertDialogFragment();
		dialog.setListener(new FakeAlertDialogFragment.Listener() {
			@Override
			public void onOK(String type, String subject, String message,
					String period) {
				// The manager creates and records the alert, and the intent is then broadcast to
				// the app's receiver.
				Notification notification = FakeAlertMgr.getInstance().createAlert(type, subject, message, period);
				final Intent intent = createAlertIntent(notification,false);
				getActivity().sendBroadcast(intent);
			}
		});
		dialog.show(getActivity().getFragmentManager(), "FakeAlertDialogFragment");
	}

	final void dismissSimulatedAlert() {
		FakeAlertDismissalDialogFragment dialog = new FakeAlertDismissalDialogFragment();
		// The dialog is given the manager's current alert list when it opens.
		dialog.setAlerts(FakeAlertMgr.getInstance().getAlerts());
		dialog.setListener(new FakeAlertDismissalDialogFragment.Listener() {
			@Override
			public void onSelect(String uuid) {
				final Intent intent = createDismissalIntent(uuid);
				getActivity().sendBroadcast(intent);
			}
		});
		dialog.show(getActivity().getFragmentManager(), "FakeAlertDismissalDialogFragment");
	}

	private Intent createDismissalIntent(String uuid) {
		// The manager removes the alert by uuid, and the returned notification is sent with the
		// dismissed flag set.
		return createAlertIntent(FakeAlertMgr.getInstance().dismissAlert(uuid), true);
	}

	private Intent createAlertIntent(Notification notification, boolean dismissed) {
		// Uses the C2DM receive action plus the app's package as category, so the fake alert
		// arrives like a pushed message.
		final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory("com.pelviza.mobile.android");
		// Read after the alert is created or dismissed, and sent as a decimal string: a count of 3
		// becomes "3".
		final int bState = FakeAlertMgr.getInstance().getAlertCount();
		intent.putExtra("ID", notification.uuid);
		intent.putExtra("T",  notification.type);
		intent.putExtra("M",  notification.subject);
		intent.putExtra("B",  Integer.toString(bState));
		intent.putExtra("P",  notification.priority);
		// "1" marks a dismissal and "0" marks a new alert.
		intent.putExtra("D",  (dismissed ? "1" : "0"));
		return intent;
	}

	private void displayTraceStatus(ILogger logger) {
		final Resources res = getActivity().getResources();

		Preference tracePref = findPreference(getString(R.string.preferences_diags_start_trace_key));

		final String traceStatus = res.getString( (logger.isTraceOn() ? R.string.trace_on : R.string.trace_off));

		// The start-trace entry's summary shows the trace-on or trace-off string inserted into its
		// format text.
		tracePref.setSummary(String.format(res.getString(R.string.preferences_diags_start_trace_desc),traceStatus));
	}

	private static void copy(File src, File dst) throws IOException {
	    InputStream in = null;
		OutputStream out = null;

		try {

			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Reads up to 1024 bytes at a time and stops when read returns zero or -1 at end of
			// file.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			// The nested finally closes the output stream even if closing the input stream throws.
			try {
				if (in != null) {
					in.close();
				}
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	private void handleAboutSettings() {
		final Preference legalOSLPref = findPreference(getString(R.string.preferences_about_legalosl_key));
		final Preference legalKronosPref = findPreference(getString(R.string.preferences_about_legalkronos_key));
		final Preference versionPref = findPreference(getString(R.string.preferences_about_version_key));
		
		final Intent legalOSL = new Intent(getActivity(), LegalActivity.class);
		// The extra carries a string resource ID, not the text itself.
		legalOSL.putExtra("_notice_text_extra_", R.string.preferences_about_legalosl);
		
		legalOSLPref.setIntent(legalOSL);
		
		final Intent legalKronos = new Intent(getActivity(), LegalActivity.class);
		legalKronos.putExtra("_notice_text_extra_", R.string.preferences_about_legalkronos);
		
		legalKronosPref.setIntent(legalKronos);
		
		versionPref.setSummary(KronosMobilePreferences.getAppVersion(getActivity()));
		
		versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			int tapCount = 0;
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DiagsMgr diagMgr = DiagsMgr.getInstance();
				
				// Every seventh tap toggles diagnostics and resets the count, so taps 7 and 14
				// flip it off and back on; the count lives in this listener object.
				if (++tapCount == 7) {
					tapCount = 0;
					toggleDiags(getActivity());
				}
				
				// Returning false lets the framework carry on with its default handling of the
				// click.
				return false;
			}
		});
	}
	
	private void toggleDiags(Context context) {
		final DiagsMgr diagsMgr = DiagsMgr.getInstance();
		
		
		// Flips the active state, then tells the host through listener, which onAttach must
		// already have set.
		diagsMgr.setActive(!diagsMgr.diagsEnabled());
		listener.onOptionsChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped while WAITING is true, so the server-check dialog survives a pause and resume;
		// exceptions from dismiss are ignored.
		if (!WAITING) {
			try {
				if (waitforServerCheckDF != null) {
					waitforServerCheckDF.dismiss();
					waitforServerCheckDF = null;
				}
			} catch (final Exception e) {
			}
		}
		super.onResume();
	}

	private void promptUser(final ILogger logger) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		View pinPrompt = getActivity().getLayoutInflater().inflate(R.layout.alert_logfile_prompt, null);
		final EditText passcodeText = (EditText) pinPrompt.findViewById(R.id.editText);
		alertDialog.setView(pinPrompt);

		alertDialog
		.setPositiveButton(R.string.dialog_positive, null)
		.setNegativeButton(R.string.dialog_negative, null)
		;
		final AlertDialog alert = alertDialog.create();

		alert.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// The button exists only once the dialog is shown, which is why the listener is
				// set here.
				Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String passcode = passcodeText.getText().toString();
						if (validatePasscode(passcode)) {
							alert.dismiss();
							// Tracing starts with the passcode the user typed, and only after the
							// dialog has closed.
							logger.startTrace(passcode);
							displayTraceStatus(logger);
						}
					}

				});
			}

		});
		alert.show();
	}

	private boolean validatePasscode(String passcode) {
		boolean ok = true;
		// A short passcode shows a toast and returns false, so the dialog stays open.
		if (passcode.length() < minLengthOfPasscode ) {
			ok = false;
			Toast.makeText(getActivity(), R.string.alert_trace_min_length_message, Toast.LENGTH_SHORT).show();
		}

		return ok;
	}

	public void setWaiting(boolean waiting) {
		// Writes the static flag, so the setting affects every instance of this fragment.
		WAITING = waiting;
	}

	private static void testServer(String url, String domain, String account,
			Activity activity) {

		final IWebServiceResponseHandler handler = new IWebServiceResponseHandler() {

			@Override
			public void handleSuccessfulResponseInUI(int callId, RESTResponse result,
					int context, Context action) {
				// Both UI handlers dismiss whichever dialog waitforServerCheckDF holds when the
				// response arrives.
				waitforServerCheckDF.dismiss();
			}

			@Override
			public void handleFailedResponseInUI(int callId, RESTResponse result,
					int context, Context action) {
				waitforServerCheckDF.dismiss();

				// The wrong-server toast appears only when there is no status or a connector
				// error; other failures just close the dialog.
				if (result.status == null || result.status.isConnectorError()) {

					Toast.makeText(action, R.string.logon_activity_msg_wrong_server, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void handleSuccessfulResponseInBackground(int callId, RESTResponse result,
					int context, Context action) {
			}

			@Override
			public void handleFailedResponseInBackground(int callId, RESTResponse result,
					int context, Context action) {
			}
		};
		
		final WebServiceRequest request = new WebServiceRequest("", 0, activity, handler);

		// The static dialog field is replaced before it is shown and the request is sent, so the
		// handlers above always dismiss this check's dialog.
		waitforServerCheckDF = new WaitForServerCheckDialogFragment();

		waitforServerCheckDF.show(activity.getFragmentManager(), "WaitForServeCheckDialogFragment");

		request.send();
	}

	public void setScollDownOnStart(boolean scollDownOnStart) {
		this.scollDownOnStart = scollDownOnStart;
	}

	@Override
	public void onPermissionDenied(int requestCode) {
	}

	@Override
	public void onPermissionGranted(int requestCode) {

	}
}
