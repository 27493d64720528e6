/*
 * Hosts a Cordova web view that loads an extension module page. The page's URL, title, plugin list
 * and options all come from the launching Intent's extras. The back key, the up/home item and
 * goHome first ask the web fragment whether the HTML app handled back or holds unsaved data, but
 * only when an app id extra is present; they then close, go home or show a yes/no warning dialog.
 * When the app-context extra is set, a ContextPopupBar is created or restored from saved state and
 * refreshed on resume, and a refresh can reload the primary URL. Menu items open hyperfind or
 * timeframe pickers whose results return through onActivityResult, and a page script can register
 * or remove a home-item listener through handleAction. Location service binding happens in onStart
 * when required and allowed, and the connection is passed to unbindService in onDestroy.
 */
package com.pelviza.mobile.android.extensions;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.pelviza.mobile.android.CodeListSearchActivity;
import com.pelviza.mobile.android.ContextPopupBar;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SelectDateRangeActivity;
import com.pelviza.mobile.android.TimeframeDialog;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.common.webview.CordovaActionHandler;
import com.pelviza.mobile.android.common.webview.WebViewFragment;
import com.pelviza.mobile.android.common.widget.ImHereMenuItem;
import com.pelviza.mobile.android.cordova.CordovaWebViewFragment;
import com.pelviza.mobile.android.cordova.PluginWhitelist;
import com.pelviza.mobile.android.http.rest.NativeCookieProvider;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.location.LocationFeatureGate;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logon.LogonManager;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.widget.CustomAlertBuilder;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionModuleActivity extends KMActivity implements CordovaWebViewFragment.FragmentHost, WebViewFragment.WebViewCallbacks, CordovaActionHandler {

	/**
	 * Public Intent extra keys read by this activity; the two boolean keys are read through
	 * getExtras().getBoolean, which yields false when the key is absent.
	 */
	public static final String SHOW_DEFAULT_MENU_KEY = "ExtensionModuleActivity.showDefaultMenu";
	public static final String SHOW_TIMEFRAMES_DIALOG_KEY = "ExtensionModuleActivity.showTimeframesDialog";
	public static final String ID_KEY = "ExtensionModuleActivity.id";
	public static final String TITLE_KEY = "ExtensionModuleActivity.title";
	public static final String URL_KEY = "ExtensionModuleActivity.url";
	public static final String IS_NAV_URL_KEY = "ExtensionModuleActivity.is.nav.url";

	/**
	 * Bundle key under which onSaveInstanceState stores the ContextPopupBar and onCreate reads it
	 * back on recreation.
	 */
	private static final String MODULE_CONTEXT_KEY = "ModuleContextParamKey";
	private static final String TC_MANAGER_PATH = "navigator.extension.mgr.tc";
	/**
	 * Substring searched for in the plugin-list extra; when it is found, onKeyDown leaves the back
	 * key to the superclass instead of routing it to the HTML app.
	 */
	private static final String ACTIONBAR_PLUGIN_NAME = "kronos-cordova-plugin-actionbar";

	@Inject
	private LogonManager logonMgr;

	@Inject
	private IAppPermissionsMgr appPermissionsMgr;
	/**
	 * Created only when supportsAppContext is true; otherwise it stays null, which
	 * onCreateOptionsMenu checks before wiring menu items.
	 */
	ContextPopupBar moduleContext;
	ImHereMenuItem locationContext;
	boolean supportsAppContext = false;
	boolean isMgrRole = false;

	private Map<String, Void> pluginCache;
	/**
	 * Three states: null until isActionBarPluginPresent first reads the plugin list, then fixed to
	 * true or false for this activity instance.
	 */
	private Boolean actionBarPluginFlag = null;
	/**
	 * Set or cleared through handleAction; while null, the up/home item falls back to
	 * navigateUpWithPrompt.
	 */
	private MenuItem.OnMenuItemClickListener homeMenuClickListener = null;

	/**
	 * Built once by getPluginWhitelist from the same plugin-list extra, then reused.
	 */
	private Map<String, Void> pluginMap;

	/**
	 * Adds a pageTitle query parameter only for a non-null title, choosing & when the URL already
	 * has a query. Example: "m/a?x=1" with title "Time Card" becomes
	 * "m/a?x=1&pageTitle=Time%20Card", because URLEncoder yields "+" for spaces and that is
	 * replaced with %20.
	 */
	private String appendPageTitle(String url, String title) {
		if (title != null) {
			char separator = url.contains("?") ? '&' : '?';
			url += separator + "pageTitle=";
			try {
				url += URLEncoder.encode(title, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the title is appended as it is, unencoded.
				url += title;
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Finishes, then plays the backward slide transition; every path that leaves after an
	 * unsaved-data check ends here.
	 */
	private void closeActivity() {
		finish();
		ViewUtils.slideBackward(this);
	}

	/**
	 * Non-null only after onStart has bound the location service; onDestroy passes it to
	 * unbindService either way.
	 */
	private ServiceConnection locationServiceConnection;
	private String getAngularAppId(){
		return getIntent().getStringExtra("extension-angular-app-id");
	}

	/**
	 * The default-menu flag wins; otherwise the presence of the extra-url-info extra picks the
	 * individual timecard menu over the general one. The method is static, so its result depends
	 * only on the Intent passed in.
	 */
	static int menuResourceFor(Intent intent) {
		if (intent.getExtras().getBoolean(SHOW_DEFAULT_MENU_KEY)) {
			return R.menu.mobile_extensions_menu;
		}

		if (intent.getStringExtra("extension-extra-url-info") != null) {
			return R.menu.individual_timecard_extension_menu;
		} else {
			return R.menu.timecard_extensions_menu;
		}
	}

	private String getBackingWidgetId(){
		return getIntent().getStringExtra("extension-backing-widget-id");
	}
	private String getTitleExtra() {
		return getIntent().getStringExtra(TITLE_KEY);
	}

	/**
	 * Order matters: extra-url-info is appended first as a raw query fragment, so the later
	 * pageTitle gets "&". Example: url "ext/tc", extra "emp=5", title "A" gives
	 * "ext/tc?emp=5&pageTitle=A", which resolveURL then finishes.
	 */
	private String buildUrl() {
		String url = getIntent().getStringExtra(URL_KEY);
		String extraInfo = getIntent().getStringExtra("extension-extra-url-info");

		if (extraInfo != null) {
			char separator = url.contains("?") ? '&' : '?';
			url +=  separator + extraInfo;
		}

		url = appendPageTitle(url, getIntent().getStringExtra(TITLE_KEY));
		url = ExtensionUtils.resolveURL(url, this);

		return url;
	}

	private WebViewFragment getWebViewFragment() {
		return (WebViewFragment) getFragmentManager().findFragmentById(R.id.webViewFragment);
	}

	/**
	 * The HTML app gets the back press first; the native unsaved-data check and back navigation
	 * run only when it reports that it did not handle it.
	 */
	private void handleHtmlBackPress() {
		handleBackButtonCallback(new WebViewFragment.BackButtonListener() {
			@Override
			public void onBackButtonResult(boolean handledBackPress) {
				if (handledBackPress) {
					//html app handled back, do nothing
					logWebViewMessage("HTML app handled back button press.");
				} else {
					logWebViewMessage("HTML app did NOT handle back button press.");
					handleBackPress();
				}
			}
		});
	}

	/**
	 * Unsaved data turns the back press into the confirm dialog; otherwise the normal
	 * onBackPressed runs.
	 */
	private void handleBackPress() {
		checkBackWithWebView(new WebViewFragment.UnsavedDataListener() {
			@Override
			public void onUnsavedDataResult(boolean unsavedData) {
				if (unsavedData) {
					// This makes the back button press act like a "are you sure?" popup
					showUnsavedDialog();
				} else {
					onBackPressed();
				}
			}
		});
	}

	/**
	 * Without an app id there is no page-side check, so the listener is called at once with false,
	 * meaning no unsaved data.
	 */
	private void checkBackWithWebView(WebViewFragment.UnsavedDataListener listener) {
		if (hasAngularAppIdForWebView()) {
			getWebViewFragment().checkUnsavedData(listener);
		} else {
			listener.onUnsavedDataResult(false);
		}
	}

	private boolean getIsMgrRoleExtra() {
		return getIntent().getBooleanExtra("IsMgrRole", false);
	}

	private boolean getSupportsAppContextExtra() {
		return getIntent().getBooleanExtra("extension-supports-app-context", false);
	}

	/**
	 * Calls the superclass directly, so this class's goHome override and its unsaved-data check
	 * are not run a second time after the user has confirmed.
	 */
	private void goHomeUnchecked() {
		super.goHome();
	}

	/**
	 * Opens the code-list picker for hyperfinds with the current hyperfind preselected; its result
	 * comes back under ContextPopupBar.ACTIVITY_REQUEST_CODE.
	 */
	private void startHyperfindSearch()
	{
		final ModuleContext moduleCtx = new ModuleContext(this);
		Intent i = new Intent(this, CodeListSearchActivity.class);
		i.putExtra(CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_HYPERFIND);
		i.putExtra(CodeListSearchActivity.EXTRA_TITLE, getString(R.string.code_list_search_activity_hyperfinds_title));
		final String id = moduleCtx.getTimeFrame().getHyperFind().value;
		// Add in the argument for the intent the value of the id of the currently selected hyperfind (if any)
		i.putExtra(CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, id);
		i.putExtra("WarnUserAboutUnsavedData", false);

		startActivityForResult(i, ContextPopupBar.ACTIVITY_REQUEST_CODE);
		ViewUtils.slideForward(this);
	}

	private boolean hasAngularAppIdForWebView() {
		return getAngularAppId() != null;
	}

	/**
	 * With SHOW_TIMEFRAMES_DIALOG_KEY set, a TimeframeDialog is shown in place. Otherwise the
	 * picker opens, as a date-range picker when the global capability ContextSupportsTargetModule
	 * is true and as a pay-period picker when it is not.
	 */
	private void startTimeframesSearch()
	{
		if (getIntent().getExtras().getBoolean(SHOW_TIMEFRAMES_DIALOG_KEY)) {
			final TimeframeDialog dialog = new TimeframeDialog(this, ModuleContext.create(this, getBackingWidgetId()).getTimeFrame().getTimeFrame().value, getBackingWidgetId());
			dialog.show();
		} else {
			Intent i = new Intent(this, CodeListSearchActivity.class);
			i.putExtra(CodeListSearchActivity.EXTRA_CL_NAME, AppPreferences.getGlobalCapabilityBoolean("ContextSupportsTargetModule", false) ? CodeListSearchActivity.PICKER_DATE_RANGE : CodeListSearchActivity.PICKER_PAY_PERIOD);
			i.putExtra(CodeListSearchActivity.EXTRA_TITLE, getString(R.string.code_list_search_activity_timeframes_title));
			i.putExtra(CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, ModuleContext.create(this, getBackingWidgetId()).getTimeFrame().getTimeFrame().value);
			// the extra parameter to be passed in to the CodeListSearchActivity to be used in case timeframes support
			// multiple target modules in the backend
			i.putExtra("parameter.target_module", getBackingWidgetId());
			startActivityForResult(i, ContextPopupBar.ACTIVITY_REQUEST_CODE);
			ViewUtils.slideForward(this);
		}
	}

	private void logWebViewMessage(String message) {
		AppLog.info("WorkforceApp", "WebView::" + message);
	}

	/**
	 * Refreshes the context bar, then passes the page's asynchronous unsaved-data answer to
	 * setWarnUnsaved; without an app id the second step is skipped.
	 */
	private void toggleAppContext()
	{
		if (supportsAppContext) {
			moduleContext.refresh();
			if (hasAngularAppIdForWebView()) {
				checkBackWithWebView(new WebViewFragment.UnsavedDataListener() {
					@Override
					public void onUnsavedDataResult(boolean unsavedData) {
						moduleContext.setWarnUnsaved(unsavedData);
					}
				});
			}
		}
	}

	/**
	 * Closes directly unless the page reports unsaved data, in which case the confirm dialog
	 * decides.
	 */
	private void navigateUpWithPrompt() {
		//if there is unsaved data, prompt the user about it
		checkBackWithWebView(new WebViewFragment.UnsavedDataListener() {
			@Override
			public void onUnsavedDataResult(boolean unsavedData) {
				if (unsavedData) {
					showUnsavedDialog();
				} else {
					closeActivity();
				}
			}
		});
	}

	/**
	 * Same fallback as checkBackWithWebView: with no app id, the HTML app is treated as not having
	 * handled back.
	 */
	private void handleBackButtonCallback(WebViewFragment.BackButtonListener cb) {
		if (hasAngularAppId()) {
			getWebViewFragment().checkBackButton(cb);
		} else {
			cb.onBackButtonResult(false);
		}
	}

	private boolean hasAngularAppId() {
		return getAngularAppId() != null;
	}

	/**
	 * Reads the plugin-list extra only once and caches the answer; the match is a substring test
	 * on the whole list string, and a null or empty list gives false.
	 */
	private boolean isActionBarPluginPresent() {
		if (actionBarPluginFlag != null) {
			//Flag has already been set, reuse the results.
		} else {
			//Reading plugin list
			String pluginList = getIntent().getStringExtra("extension-cordova-plugin-list");
			if (pluginList != null && !pluginList.isEmpty() && pluginList.contains(ACTIONBAR_PLUGIN_NAME)) {
				//Actionbar plugin is present in the plugin list! Set result to true.
				actionBarPluginFlag = new Boolean(true);
			} else {
				//Actionbar plugin is not present in plugin list. Set result to false.
				actionBarPluginFlag = new Boolean(false);
			}

		}
		return actionBarPluginFlag;
	}

	/**
	 * Yes, on the negative button, closes the activity; No just dismisses. Because setCancelable
	 * is false, the user must press one of the two.
	 */
	protected void showUnsavedDialog() {
		String title = getResources().getString(R.string.unsaved_data_warning_title);
		String body = getResources().getString(R.string.unsaved_data_warning_body);
		CustomAlertBuilder alert = new CustomAlertBuilder(this);
		alert.setTitle(title)
				.setMessage(body)
				.setIcon(null);
		alert.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeActivity();
			}
		});
		alert.setPositiveButton(android.R.string.no, null);
		alert.setCancelable(false);
		alert.show();
	}

	protected int getMenuResId() {
		return menuResourceFor(getIntent());
	}

	public boolean isCordovaEnabled() {
		return true;
	}

	public boolean isJavaScriptEnabled() {
		return true;
	}

	@Override
	public void onPageError(String error) {
	}

	@Override
	public void onPageLoaded(String url, boolean success) {
		// Clears the busy state set in prepareForLoad, whether or not the load succeeded.
		setIdle();
	}

	@Override
	public void onPageStarted(String url) {
		// not used
	}

	@Override
	public void prepareForLoad() {
		setBusy();
	}

	@Override
	public String getPrimaryUrl() {
		// Rebuilt from the Intent on every call, so it always reflects the current extras.
		return buildUrl();
	}

	public boolean isNavigationUrl() {
		return getIntent().getBooleanExtra(IS_NAV_URL_KEY, false);
	}

	@Override
	public void onUnauthorized() {
		handleUnauthenticedResponse(null, null);
	}

	public boolean isZoomEnabled() {
		return false;
	}

	@Override
	public String getSessionId() {
		// The app id extra also serves as the web view session id; it is null when the extra is
		// absent.
		return getAngularAppId();
	}

	@Override
	public Map<String, Void> getPluginWhitelist() {
		if (pluginMap == null) {
			pluginMap = PluginWhitelist.parsePluginList(getIntent().getStringExtra("extension-cordova-plugin-list"));
		}
		return pluginMap;
	}

	/**
	 * Without an app id this goes home at once. Otherwise it clears the busy state, asks the page
	 * about unsaved data, and goes home either directly or after Yes in a non-cancellable dialog.
	 */
	@Override
	public void goHome() {
		if (hasAngularAppIdForWebView()) {

		} else {
			super.goHome();
			setBusyState(false);
			return;
		}

		setBusyState(false);

		checkBackWithWebView(new WebViewFragment.UnsavedDataListener() {
			@Override
			public void onUnsavedDataResult(boolean unsavedData) {
				if (unsavedData) {
					String title = getResources().getString(R.string.unsaved_data_warning_title);
					String body = getResources().getString(R.string.unsaved_data_warning_body);
					CustomAlertBuilder alert = new CustomAlertBuilder(ExtensionModuleActivity.this);
					alert.setTitle(title)
							.setMessage(body)
							.setIcon(null);
					alert.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goHomeUnchecked();
						}
					});
					alert.setPositiveButton(android.R.string.no, null);
					alert.setCancelable(false);
					alert.show();

				} else {
					goHomeUnchecked();
				}
			}
		});
	}

	@Override
	public void setLoading(boolean loading) {
		// Only in dev builds: while loading, the title gets " *" appended, for example "Timecard
		// *". runOnUiThread makes setTitle run on the UI thread.
		if (KronosMobile.isDevBuild()) {
			String baseTitle = getTitleExtra();
			final String displayTitle = loading ? (baseTitle + " *") : baseTitle;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setTitle(displayTitle);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The time-frame dialog's date range is applied as the dialog applies its other choices.
		if (requestCode == 1109 && resultCode == RESULT_OK) {
			// For request code 1109 with RESULT_OK, builds a MobileContext from the stored time
			// frame. It sets the DATERANGE code, the returned date range and the backing widget
			// id, and enters the busy state only when requestOrApply returns non-null.
			ModuleContext prefs = ModuleContext.create(this, getBackingWidgetId());
			com.pelviza.mobile.android.bean.MobileContext bean = new com.pelviza.mobile.android.bean.MobileContext(prefs.getTimeFrame());
			bean.setTimeFrameValue(PayPeriodSelection.PayPeriod.DATERANGE.code);
			bean.setDateRangeValue(intent.getStringExtra(SelectDateRangeActivity.DATE_RANGE_VALUE_EXTRA));
			bean.setContextLabel(getBackingWidgetId());
			if (prefs.requestOrApply(bean, false, true) != null) {
				setBusyState(true);
			}
		}
		// Every result, including 1109, is also forwarded to the web fragment.
		getWebViewFragment().onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCancel() {
		// Reports RESULT_CANCELED with an empty Intent to the caller before finishing.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cordova_webview_activity);

		setTitle(getTitleExtra());
		this.supportsAppContext = getSupportsAppContextExtra();
		this.isMgrRole = getIsMgrRoleExtra();

		// On recreation the context bar comes from the saved Parcelable and must be reattached to
		// this new activity instance; on first launch it is built from the role and the backing
		// widget id.
		if (supportsAppContext) {
			if (savedInstanceState != null) {
				this.moduleContext = savedInstanceState.getParcelable(MODULE_CONTEXT_KEY);
				this.moduleContext.attachActivity(this);
			} else {
				this.moduleContext = new ContextPopupBar(this, this.isMgrRole, getBackingWidgetId());
			}
		}

		locationContext = new ImHereMenuItem(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(getMenuResId(), menu);
		// Both menu items are wired only when a context bar exists, which happens only when
		// supportsAppContext is true.
		if (moduleContext != null) {
			this.moduleContext.onMenuItemSelected(menu.findItem(R.id.app_menu_app_context));
			this.locationContext.attachMenuItem(menu.findItem(R.id.app_menu_location_context));
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		KronosLocationService.unbindService(this, locationServiceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the action-bar plugin present, the back key goes to the superclass; otherwise it is
		// consumed here and routed through the HTML app check.
		boolean actionBarPluginPresent = isActionBarPluginPresent();
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (!actionBarPluginPresent)) {
			handleHtmlBackPress();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.app_menu_hyperfind:
				startHyperfindSearch();
				return true;
			case R.id.app_menu_app_context:
				// The same item toggles the context bar under the default menu and opens the
				// timeframe picker under the other menus.
				if (getIntent().getExtras().getBoolean(SHOW_DEFAULT_MENU_KEY)) {
					toggleAppContext();
				} else {
					startTimeframesSearch();
				}
				return true;
			case R.id.app_menu_location_context:
				locationContext.launchImHere();
				return true;
			case android.R.id.home:
				// A page-registered listener replaces the default up behaviour completely, and no
				// unsaved-data prompt is shown.
				if (homeMenuClickListener != null) {
					homeMenuClickListener.onMenuItemClick(item);
				} else {
					// User didn't add a listener, continue with the default functionality
					navigateUpWithPrompt();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();

		// The short-circuit keeps the null moduleContext from being touched when app context is
		// off; the page reloads only when refreshBean returns true.
		if (supportsAppContext && moduleContext.refreshBean()) {
			getWebViewFragment().loadPrimaryUrl();
		}
	}

	@Override
	public void onRequestComplete() {
		setIdle();
		super.onRequestComplete();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		appPermissionsMgr.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.supportsAppContext)
		{
			// Calling onRefresh here means that returning to the activity can reload the page when
			// the context changed while it was away.
			this.onRefresh();
			this.locationContext.refresh();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when app context is on, the same condition under which onCreate restores it.
		if (this.supportsAppContext) {
			outState.putParcelable(MODULE_CONTEXT_KEY, this.moduleContext);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LocationFeatureGate locationFeatureGate = DefaultLocationFeatureGate.getInstance();
		// Binding needs both the ext-requires-location extra and the feature gate's permission.
		boolean useLocation = getIntent().getBooleanExtra("ext-requires-location", false) &&
				locationFeatureGate.isLocationAllowed();
		if (useLocation) {
			locationServiceConnection = KronosLocationService.bindService(this);
		}
	}

	@Override
	public void handleAction(JSONObject args, final CallbackContext callbackContext) throws JSONException {
		// "set" registers a listener that sends an OK result with keepCallback, so the same script
		// callback fires on each later tap; "remove" clears it; any other value is ignored.
		// getString throws JSONException when the field is missing.
		String type = args.getString("callback");
		if (type.equals("set")) {
			setHomeMenuItemListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					PluginResult result = new PluginResult(PluginResult.Status.OK);
					result.setKeepCallback(true);
					callbackContext.sendPluginResult(result);
					return true;
				}
			});
		} else if (type.equals("remove")) {
			setHomeMenuItemListener(null);
		}

	}

	public void setHomeMenuItemListener(MenuItem.OnMenuItemClickListener listener) {
		this.homeMenuClickListener = listener;
	}

	@Override
	public List<HttpCookie> getCookies(String url) {
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		if (!url.contains("file:///")) {
			cookies = NativeCookieProvider.generateCookies(url, this);
		}
		return cookies;
	}

	@Override
	public String getSessionToken() {
		return AppPreferences.getCurrentToken(this);
	}

	public boolean isDebuggingEnabled(String url) {
		// The url argument is ignored; the answer comes only from the static flag.
		return WebViewFragment.debugMode;
	}

	@Override
    public Object onPluginMessage(String id, Object data) {
	    // Logs the message only and returns null as the reply.
	    logWebViewMessage("Received cordova message: id = " + id + ", data = " + data.toString());
        return null;
    }

	public boolean isDomStorageEnabled() {
		return true;
	}

	@Override
	protected void handleIntent(Timestamped intent) {
	}

	public String getUserAgentSuffix() {
		return null;
	}

	@Override
	public String getServerUrl() {
		return AppPreferences.getServerUrl(this);
	}

	@Override
	public boolean isLoggedIn() {
		return true;
	}

	@Override
	public boolean isSessionValid() {
		return true;
	}

	/**
	 * Modules come from the logged-on server: after a session timeout the fragment checks the
	 * session before loading.
	 */
	@Override
	public boolean isBridgeEnabled() {
		return true;
	}

	/**
	 * Links inside a module load in this web view.
	 */
	@Override
	public boolean shouldOverrideUrl(String url) {
		return false;
	}

	@Override
	public boolean isWideViewport() {
		return false;
	}

	@Override
	public boolean shouldAllowOverscroll() {
		return false;
	}
}
