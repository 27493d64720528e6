/*
 * Runs a logon through a web page inside a WebViewFragment, taking its first URL from the forceURL
 * extra or from the stored server and logon URL. Each page load reads the page content by script
 * and passes it to LogonLookupTask, which, in the background, extracts and stores logon settings
 * and waits for a session cookie, then either finishes the logon or shows an error. Navigator and
 * flash pages are rewritten to a logon URL and the activity restarts with that URL. A username
 * sent through loginToServer is written into the page once it is ready. A poll started in onResume
 * and stopped in onPause leaves after 20 minutes without a page load.
 */
package com.pelviza.mobile.android.logon;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.webview.JavaScriptExecutor;
import com.pelviza.mobile.android.common.webview.JavaScriptUtils;
import com.pelviza.mobile.android.common.webview.WebViewFragment;
import com.pelviza.mobile.android.cordova.CordovaWebViewFragment;
import com.pelviza.mobile.android.cordova.PluginWhitelist;
import com.pelviza.mobile.android.http.rest.CookieDomains;
import com.pelviza.mobile.android.http.rest.NativeCookieProvider;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class WebLogonActivity extends BaseLogonActivity implements CordovaWebViewFragment.FragmentHost, WebViewFragment.WebViewCallbacks
{
    /**
     * Bundle keys written in onSaveInstanceState and read back in restoreState.
     */
    private static final String loadTimeKey = "load.time.key";
    private static final String loadUsernameKey = "load.username.key";
    private static final String loadDisabledKey = "load.disabled.key";
    private static final String loadLoadingKey = "load.loading.key";
    private static final String forceUrlKey = "forceURL";

    private Map<String, Void> cordovaPlugins;
    /**
     * True from prepareForLoad until onPageLoaded; while true, no username is written into or read
     * from the page.
     */
    private boolean loading;
    /**
     * Set from loginToServer as the inverse of its enabled flag and substituted into the
     * set-username script.
     */
    private boolean disabled;
    protected String username;

	/**
	 * Username shown to the offline menu item; set by loginToServer or by the get-username script
	 * result.
	 */
	protected String menuUsername = null;

    private final String navigatorPath = "/applications/navigator/Navigator.do";
    private final String htmlNavigatorPath = "/applications/navigator/htmlnavigator";

	private final String navigatorLogonPath = "/navigator/logon";
	private final String logonPath = "/logon";
    private final String mobileLogonPath = "/mobile/logon";
    private final static String LOGON_WITH_UID_PATH = "mobile/logonWithUID";

	/**
	 * Time of the last page load, from SystemClock.elapsedRealtime in ms. Zero means nothing has
	 * loaded yet, and the poll then checks again later.
	 */
	private long lastLoadTime = 0;

	private Handler handler;

    protected String getBaseUrl(String url)
    {
        return url.substring(0,url.indexOf("/",url.indexOf("/", url.indexOf("//") + 2) + 1)) ;
    }

	protected WebViewFragment getWebViewFragment()
    {
        FragmentManager manager = getFragmentManager();

        return (WebViewFragment)manager.findFragmentById(R.id.webViewFragment);
	}

	protected void logInfo(String msg)
	{
		AppLog.info("UKGMobile", "WebLogonActivity::" + msg);
	}

	protected void logPageContent(String msg)
	{
		AppLog.info("UKGMobile", "WebLogonActivity::" + msg);
	}

	protected void logWarning(String msg)
	{
		AppLog.error("UKGMobile", "WebLogonActivity::" + msg);
	}

	// Task looks up the logon response for the loaded page and stores the logon
	// information for the server.
	class LogonLookupTask extends AsyncTask<Void, Void, Boolean>
	{
        /**
         * The task holds its own activity and page snapshot, because it runs off the UI thread
         * after the load that produced them.
         */
        final WebLogonActivity activity;
        final String pageContent;
        final String url;
        /**
         * Set in doInBackground when the parsed logon is neither employee nor manager, and read in
         * onPostExecute to choose the license dialog.
         */
        boolean missingLicense=false;

		LogonLookupTask(WebLogonActivity a, String pageContent, String url)
		{
            this.activity = a;
			this.pageContent = pageContent;
            this.url = url;
		}


        /**
         * Runs the clear-page script from resources; its result is ignored.
         */
        final void clearPage(Context context)
        {
            final JavaScriptExecutor.JsResponseHandler callback = new JavaScriptExecutor.JsResponseHandler(){


                public void onJavaScriptResponse(String s)
                {
                }
            };

            String javascript = context.getResources().getString(R.string.javascript_clear_page);
            WebViewFragment fragment = activity.getWebViewFragment();

            fragment.executeScript(javascript, callback);
        }

		private void storeLogon()
		{
			// The page URL is cut to its base and saved as the post-logon URL in the info for the
			// stored server URL, not for the page's own host.
			String pageUrl = activity.getBaseUrl(url);
			String baseUrl = AppPreferences.getServerUrl(activity);

			ServerLogonInfo info = activity.logonMgr.getServerInfo(activity, baseUrl);
			info.setPostLogonUrl(pageUrl);
            activity.logonMgr.saveServerInfo(activity, info);

			// SSO is recorded only when the page URL ends with mobile/logonWithUID.
			AppPreferences.setSsoLogon(activity, url.endsWith(LOGON_WITH_UID_PATH));
		}

        /**
         * Returns true only if logon XML was found and parsed and the session cookie for the URL
         * appeared within 3000 ms. Any exception is logged and yields false, which onPostExecute
         * treats as a failed lookup.
         */
        @Override
        protected Boolean doInBackground(Void ... v)
		{
            boolean logonFound=false;
            missingLicense=false;
            try {

                String storedContent = activity.logonMgr.extractLogonXml(pageContent);

                LogonResponse info =null;
                if (storedContent!=null)
                    info= LogonResponse.parseLogon(activity, storedContent);

                if (info!=null)
                {
                    WebViewFragment view = activity.getWebViewFragment();

                    AppPreferences.setLogonSettings(activity, storedContent);
                    AppPreferences.setUsername(activity, info.username);

                    // The stored XML is parsed a second time; this result supplies the license
                    // check and the username for createLogonResult.
                    LogonResponse logon = LogonResponse.parseLogon(activity, storedContent);

                    if (logon!=null)
                        missingLicense=!logon.isEmployeeOrManager();
                    storeLogon();
                    BaseLogonActivity.createLogonResult(activity, storedContent,logon.username, "");
                    // Blocks this background thread for up to 3000 ms.
                    logonFound= view.waitForSessionCookie(url, 3000L);
                }
            }catch (Exception e){
                activity.logWarning("Logon lookup failed: " + e);
            }

            return logonFound;


		}

		@Override
		protected void onPostExecute(Boolean logonFound)
		{
            if (!logonFound)
			{
				activity.logInfo("Did not find logon information.");
                // Even on failure, a recognized logon page switches the stored logon mode to
                // KRONOS before the error is shown.
                boolean isKronosLogon=activity.logonMgr.isKronosLogonPage(pageContent);

                if (isKronosLogon)
                    AppPreferences.setLogonMode(activity, AppPreferences.LogonMode.KRONOS);

                activity.logInfo("Kronos logon page = " + isKronosLogon + ", url = " + url);

                String message = "WebLogonActivity " + url +  ", possibly 403 (forbidden) response.";

                // The error dialog offers exit, which cancels the activity, and retry, which
                // clears the current page.
                ViewUtils.showServerErrorWithListener(activity, message, pageContent, activity.exitClickListener, new RetryCallback( this));
			}
			else
			{
				activity.logInfo("Found logon information.");
                // Without an employee or manager license, confirming the dialog restarts the
                // activity rather than finishing the logon.
                if (missingLicense) {
                    ViewUtils.ConfirmCallback errorListener = new RestartCallback(this);

                    ViewUtils.showConfirmDialog(activity, R.string.logon_activity_msg_missing_license, R.string.error, errorListener);
                }
                else
				    activity.finishLogon();
			}
		}

        class RetryCallback implements ViewUtils.ErrorListener{

            final LogonLookupTask task;

            RetryCallback(LogonLookupTask task){

                this.task=task;

            }

            public void onError(){

                task.clearPage(task.activity);
            }


        }

        class RestartCallback implements ViewUtils.ConfirmCallback
        {
            final LogonLookupTask task;

            RestartCallback(LogonLookupTask task){

                this.task = task;

            }

            public void onConfirm()
            {
                // Finishes, then starts the same intent again, so a forced URL extra is kept.
                task.activity.finish();
                task.activity.startActivity(task.activity.getIntent());

            }

        }
	}




    /**
     * Used when the options menu opens, so the menu shows the name currently in the page.
     */
    private void fetchUsernameIfLoaded()
    {
        if (username != null && !loading)
        {
            fetchUsernameFromPage();
        }
    }


    /**
     * Restores the four values saved in onSaveInstanceState. elapsedRealtime counts from boot, so
     * a restored lastLoadTime stays comparable for the idle check.
     */
    private void restoreState(Bundle saved)
	{
		if (saved != null)
		{
			lastLoadTime = saved.getLong(loadTimeKey);
			username = saved.getString(loadUsernameKey);
			disabled = saved.getBoolean(loadDisabledKey);
			loading = saved.getBoolean(loadLoadingKey);
		}
	}



	/**
	 * The web view is hidden first, so the wrong page is not seen while the activity restarts. If
	 * no rule matches, it stays hidden and only a log line is written.
	 */
	private void correctUrl(String url)
	{
        final WebViewFragment fragment = getWebViewFragment();

        fragment.getWebView().setVisibility(View.INVISIBLE);
		logInfo("Will attempt to correct the URL: " + url);

		String fixedUrl = null;

		if (url.endsWith(navigatorPath))
		{
			fixedUrl = url.replace(navigatorPath, mobileLogonPath);
		}
        else if (url.endsWith(htmlNavigatorPath))
		{
			fixedUrl = url.replace(htmlNavigatorPath, mobileLogonPath);
		}
		else if (url.endsWith(navigatorLogonPath))
		{
			url = url.replace(navigatorLogonPath, "");
			fixedUrl = CookieDomains.toBaseUrl(url);
		}
		else if (url.endsWith(logonPath))
		{
			url = url.replace(logonPath, "");
			fixedUrl = CookieDomains.toBaseUrl(url);
		}

		if (fixedUrl == null)
		{
			logInfo("Unable to correct the URL.");
		}
		else
		{
			logInfo("URL has been correct to: " + fixedUrl + ".  Will now attempt to load that URL to complete the logon process.");
			// Restarting with forceURL makes getPrimaryUrl load the corrected URL instead of the
			// stored logon URL.
			Intent intent = new Intent(this, WebLogonActivity.class);
			intent.putExtra(forceUrlKey, fixedUrl);
			finish();
			startActivity(intent);
		}
	}


    // This static string is in the page if the we are on the Flash Page of navigator.do.
	private final String flashMarker = "AC_FL_RunContent";
	private final String flashLink = "href=\"http://www.adobe.com/go/getflash/\"";

	private void checkFlashPage(String content, String url)
	{
		// onPageLoaded already corrects navigator URLs, so a second correction would start a
		// second activity.
		if (url.endsWith(navigatorPath))
		{
			// No need to correct.
			return;
		}

		// Both the marker and the link must appear in the content, so a page holding only one of
		// them is not treated as a flash page.
		boolean flash = content.contains(flashMarker) && content.contains(flashLink);

		if (flash)
		{
			logInfo("Detected the Flash page.  Will attempt to correct this.  Current URL is: " + url);
			correctUrl(url);
		}
	}

	private void lookupLogon(String pageContent, String url)
	{
        try
        {
		    LogonLookupTask check = new LogonLookupTask(this, pageContent, url);
		    // The thread pool executor lets the lookup, including its cookie wait, run alongside
		    // tasks on the default serial executor. Failures to start are only printed.
		    check.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }catch (Exception e){
            e.printStackTrace();
        }
	}


	/**
	 * Failed loads and loads with no fragment are ignored and leave loading unchanged.
	 */
	@Override
	public void onPageLoaded(final String url, boolean error)
	{
		if (error) return;

        WebViewFragment fragment = getWebViewFragment();;

        if (fragment == null) return;

        fragment.runBridgeScript(url);

        logInfo("onPageLoaded, url=" + url);

		// Recording the time resets the 20-minute idle limit in pollRunnable. Clearing loading
		// must come before setUsernameInPage, which skips the page while loading is true.
		lastLoadTime = SystemClock.elapsedRealtime();
		loading = false;

		if (url.endsWith(navigatorPath))
		{
			logInfo("Detected attempt to load Navigator URL: " + url);
			correctUrl(url);
		}
        if (url.endsWith(htmlNavigatorPath))
        {
            logInfo("Detected attempt to load Navigator URL: " + url);
            correctUrl(url);
        }

		// The page content arrives asynchronously, so the lookup and the flash check run after
		// this method returns. Only the first 300 characters are logged.
		WebViewFragment.JsResultListener resultListener = new WebViewFragment.JsResultListener()
		{
			public void onJsResult(String content)
			{
				lookupLogon(content, url);
				checkFlashPage(content, url);
                String out="Page Content: "+content;

                if (out.length()>300)
                    out=out.substring(0,300)+"[********* TRUNCATED ********]";

                logPageContent(out);
			}
		};

        fragment.requestJsValue(resultListener);
		setUsernameInPage();
        setBusyState(false);
    }


	@Override
	public void prepareForLoad()
	{
		logInfo("onRequestPage");
		loading = true;
		setBusy();
	}


	/**
	 * The first check runs 500 ms after resume, then pollRunnable posts itself again every 5000
	 * ms.
	 */
	public void startPolling()
	{
		handler = new Handler();
		handler.postDelayed(pollRunnable, 500);
	}

	public void stopPolling()
	{
		if (handler != null)
		{
			handler.removeCallbacks(pollRunnable);
		}
	}

    /**
     * A forced URL from correctUrl takes priority over the URL built from the stored server and
     * logon URL.
     */
    @Override
    public String getPrimaryUrl()
    {
        String forcedUrl = getIntent().getStringExtra(forceUrlKey);

        if (forcedUrl != null)
            return forcedUrl;

        return CookieDomains.buildLogonUrl(getServerUrl(), logonMgr.getLogonUrl(this));
    }

    @Override
    public String getServerUrl()
    {
        return AppPreferences.getServerUrl(this);
    }

    protected void setUsernameInPage()
    {
        WebViewFragment fragment=getWebViewFragment();

        if (username != null && !loading && fragment.isPageReady())
        {
            String javascript = getResources().getString(R.string.javascript_set_username)
                    .replace("@USERNAME@", JavaScriptUtils.encodeForJs(username))
                    .replaceAll("@DISABLED@", new Boolean(disabled).toString());

            final JavaScriptExecutor.JsResponseHandler callback = new JavaScriptExecutor.JsResponseHandler(){

                public void onJavaScriptResponse(String s)
                {
                    logInfo("Result of setting username = " + s);
                }
            };

            fragment.executeScript(javascript, callback);
        }
    }



	protected void fetchUsernameFromPage()
	{
		String javascript = getResources().getString(R.string.javascript_get_username);

        final JavaScriptExecutor.JsResponseHandler callback = new JavaScriptExecutor.JsResponseHandler(){

			public void onJavaScriptResponse(String value)
			{
				// invalidateOptionsMenu makes onPrepareOptionsMenu run again with the new name.
				menuUsername = value;
				invalidateOptionsMenu();
			}
		};

        WebViewFragment fragment=getWebViewFragment();
        fragment.executeScript(javascript, callback);
	}

	/**
	 * After the 20-minute idle limit the runnable finishes the activity and does not post itself
	 * again.
	 */
	private Runnable pollRunnable = new Runnable()
	{
		public void run()
		{
			// With nothing loaded yet, the poll checks again after 5000 ms.
			if (lastLoadTime > 0)
			{
				long delta = SystemClock.elapsedRealtime() - lastLoadTime;
				logInfo("Page loaded " + delta + "ms ago.");

				// Check for 20 minutes of inactivity on this page.  If we are idle for this long, then
				// refresh to the splash screen.
				if (delta > 20 * 60 * 1000)
				{
					finish();
					goHome();
				}
                else
					handler.postDelayed(this, 5000);
			}
			else
				handler.postDelayed(this, 5000);
		}
	};

    @Override
    public void onPageStarted(String url)
    {
        logInfo("onPageStarted, url=" + url);
    }


    @Override
	public void onUnauthorized()
	{
		// Both arguments are passed as null.
		handleUnauthenticedResponse(null, null);
	}

	@Override
	public void onPageError(String url)
	{
		ViewUtils.showConfirmDialog(this,
			R.string.logon_activity_msg_wrong_server,
			R.string.error,
			new ViewUtils.ConfirmCallback()
			{
				@Override
				public void onConfirm()
				{
					Intent intent = new Intent();
					// Cancels with webViewConnectionErrorKey set to true, as the exit listener
					// also does.
					intent.putExtra(webViewConnectionErrorKey, true);
					setResult(RESULT_CANCELED, intent);
					finish();
				}
			});
	}

	/**
	 * The plugin list is parsed from a string resource on first call and then reused.
	 */
	@Override
	public Map<String, Void>getPluginWhitelist()
	{
		if (cordovaPlugins == null)
		{
			String pluginList = getResources().getString(R.string.cordova_plugins_for_web_logon_activity);
			cordovaPlugins = PluginWhitelist.parsePluginList(pluginList);
		}

		return cordovaPlugins;
	}


	@Override
	protected void finishLogon()
	{
		// Only complete the logon if the offline manager reports the same user.  Otherwise
		// show an error, log the user off and clear the session data.

		OfflineMgr manager = OfflineMgr.getInstance();

		if (manager.currentUserCanGoOnline())
		{
			super.finishLogon();
		}
		else
		{
			// This is the case where this user shouldn't have offline access.
			ViewUtils.ConfirmCallback callback = new ViewUtils.ConfirmCallback()
			{
				@Override
				public void onConfirm()
				{
					// The LOGOFF event goes to observers before the session data is cleared and
					// the activity closes.
					setResult(RESULT_CANCELED);
					SessionData sd = new SessionData(SessionData.SessionEvent.LOGOFF);
					notifyObservers(sd);
					clearSessionData();
					finish();
				}
			};

			ViewUtils.showConfirmDialog(this, R.string.invalid_offile_user_message, R.string.error, callback);
		}
	}

    /**
     * If the page is not ready or is still loading, the name is kept and written later from
     * onPageLoaded. The log line shows the values held before this call.
     */
    @Override
    protected void loginToServer(String username, Boolean isEnabled)
    {
        logInfo("Received notification of username: " + this.username + ", disabled=" + disabled);

        this.username = username;
		this.menuUsername = username;
        disabled = !isEnabled;

        setUsernameInPage();
    }


    @Override
    public boolean isBridgeEnabled()
    {
        return false;
    }

    @Override
    public Object onPluginMessage(String id, Object data)
    {
        logInfo("Received cordova message: id = " + id + ", data = " + (data.toString()));

        return null;
    }

    @Override
    public void setLoading(boolean loading)
    {
        return;
    }

    @Override
    public List<HttpCookie> getCookies(String url)
    {
        return NativeCookieProvider.generateCookies(url, this);
    }

    @Override
    public boolean isLoggedIn()
    {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        WebViewFragment fragment=getWebViewFragment();
        fragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public String getSessionId()
    {
        return null;
    }

    @Override
    public String getSessionToken()
    {
        return username;
    }

    @Override
    public void onCancel()
    {
        WebViewFragment fragment=getWebViewFragment();

        fragment.clearCallbacks();
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean isSessionValid()
    {
        return false;
    }

    /**
     * Navigator URLs follow the retry flag; all other URLs follow the debug flag.
     */
    @Override
    public boolean shouldOverrideUrl(String url)
    {
        if (url.endsWith(navigatorPath) || url.endsWith(htmlNavigatorPath))
            return  WebViewFragment.retryEnabled;

        return WebViewFragment.debugMode;
    }

    @Override
    public boolean isWideViewport(){
        return false;
    }

    @Override
    public boolean shouldAllowOverscroll()
    {
        return false;
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cordova_webview_activity);

        // Restoring before the action bar listener is added means the first menu open already sees
        // the saved username and load state.
        restoreState(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener()
		{
			@Override
			public void onMenuVisibilityChanged(boolean visible)
			{
				// The username is fetched only when offline login is allowed, since it feeds the
				// offline menu item.
				if (visible && isOfflineLoginAllowed())
				{
					fetchUsernameIfLoaded();
				}
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}


    /**
     * Used as the exit action of the server error dialog shown by LogonLookupTask.
     */
    final DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            // Cancel the logon.
            Intent intent = new Intent();
            intent.putExtra(webViewConnectionErrorKey, true);

            setResult(Activity.RESULT_CANCELED, intent);
            finish();

            dialog.dismiss();
        }
    };


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		setOfflineMenuItemVisible(menu.findItem(R.id.app_menu_go_offline), menuUsername);
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Clearing the changed flag before the restart stops the new instance from restarting
		// again on its own resume.
		startPolling();

		boolean changed = AppPreferences.isServerUrlChanged(this);

		if (changed)
		{
			AppPreferences.setServerUrlChanged(this, false);

			finish();
			startActivity(getIntent());
		}
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putLong(loadTimeKey, lastLoadTime);
        savedInstanceState.putString(loadUsernameKey, username);
        savedInstanceState.putBoolean(loadDisabledKey, disabled);
        savedInstanceState.putBoolean(loadLoadingKey, loading);
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
	protected void onPause()
	{
		super.onPause();
		// Removes the pending poll so no idle check runs while the activity is paused; onResume
		// starts a new one.
		stopPolling();
	}



}
