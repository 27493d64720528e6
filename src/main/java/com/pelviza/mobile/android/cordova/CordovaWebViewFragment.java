/*
 * Hosts a Cordova web view inside a fragment and wires it to its activity, which must implement
 * FragmentHost. onAttach captures the host, and onCreate loads config.xml into preferences, points
 * the "hostname" preference at the stored post-logon server and builds a bridge that routes plugin
 * messages to the host. inflateLayout then creates the cached engine and the CordovaWebViewImpl,
 * initializes plugins and exposes a ScriptInjector to page JavaScript. The installed view client
 * sends page events through PageLoadListener, answers HTTP auth with a LoginDialog, and the chrome
 * client answers geolocation prompts from the app's location gate. The saved bundle kept in
 * onCreate is replayed into the bridge in onStart.
 */
package com.pelviza.mobile.android.cordova;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.common.webview.WebViewFragment;
import com.pelviza.mobile.android.http.rest.CookieDomains;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LogonStore;
import com.pelviza.mobile.android.preferences.SharedLogonInfoStore;
import com.pelviza.mobile.android.widget.LoginDialog;

import java.util.List;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaWebViewFragment extends WebViewFragment
{
    /**
     * Contract the hosting activity must meet; onAttach casts the activity to it and fails if it
     * does not implement it.
     */
    public interface FragmentHost extends WebViewHost
    {
        /**
         * Fired when a message is sent from a plugin to its activity
         *
         * @param messageId
         *            &mdash; the message id
         * @param data
         *            &mdash; the data provided, if any.
         *
         * @return an optional response object, or null
         */
        Object onPluginMessage(String messageId, Object data);

        /**
         * @return the map of all whitelisted plugin ids: a String,Void map is
         *         used for quick lookups.
         */
        public Map<String, Void> getPluginWhitelist();
    }

    /**
     * Page load listener for this view.
     *
     */
    class PageLoadListener extends PageEventHandler
    {
        public PageLoadListener(final PageEventListener listener, final WebViewCallbacks callbackReceiver)
        {
            super(listener, callbackReceiver);
        }

        /**
         * A load of about:blank is ignored entirely, so neither the spinner stop nor the base
         * finish handling runs for it.
         */
        @Override
        public void onPageFinished(final WebView view, final String url)
        {
            if (!isBlankUrl(url))
            {
                // Without plugins no injector script runs, so stop the spinner here
                if (!CordovaWebViewFragment.this.hasPlugins())
                {
                    // The stop is posted as a Cordova plugin message with id "spinner" and data
                    // "stop", which plugins listening for that id receive.
                    CordovaWebViewFragment.this.getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run()
                        {
                            CordovaWebViewFragment.this.cordovaWebView.postMessage("spinner", "stop");
                        }});
                }
                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
        {
            // Blank loads are filtered here as well, so the base handler sees starts and finishes
            // only for real pages.
            if (!isBlankUrl(url))
            {
                super.onPageStarted(view, url, favicon);
            }
        }

        /**
         * Loads the injector script into the page when plugins are in use.
         */
        @Override
        protected void onPrimaryPageChanged()
        {
            // The injector is read through ScriptInjector.readWwwFile, which throws
            // IllegalStateException if www/cordova_injector.js is missing or empty.
            if (hasPlugins())
            {
                final String pluginInitScript = CordovaWebViewFragment.this.scriptInjector
                        .getJavaScriptFileContents(injectorScriptName);
                // Prefixing "javascript:" makes loadUrl run the script in the current page rather
                // than navigate.
                CordovaWebViewFragment.this.webView.loadUrl("javascript:" + pluginInitScript);
            }
        }
    }

    /**
     * Web view client, acting as Gateway to Cordova plugins
     *
     */
    private class CordovaViewClient extends SystemWebViewClient implements PageEventListener,
            LoginDialog.LoginListener
    {
        /**
         * Set by each auth request and used by onLogin, so onLogin is only valid after
         * onReceivedHttpAuthRequest has run.
         */
        private HttpAuthHandler authHandler;
        /**
         * The handler gets this client as its listener, so it can call the notify methods back,
         * and it holds the fragment's callbacks object as it was when this client was built.
         */
        private PageEventHandler pageListener = new PageLoadListener(this, callbacks);

        public CordovaViewClient(final SystemWebViewEngine parentEngine)
        {
            super(parentEngine);
        }

        /**
         * The notify methods reach SystemWebViewClient directly; the plain overrides below go
         * through pageListener first, which lets it decide whether Cordova's handling runs.
         */
        @Override
        public void notifyPageStarted(final WebView view, final String url, final Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLogin(final String userName, final String password)
        {
            this.authHandler.proceed(userName, password);
        }

        @Override
        public void onCancel()
        {
            // cancel the pending callbacks and drop the reference
            if (CordovaWebViewFragment.this.callbacks != null)
            {
                CordovaWebViewFragment.this.callbacks.onCancel();
            }
            CordovaWebViewFragment.this.callbacks = null;
        }

        @Override
        public void notifyPageFinished(final WebView view, final String url)
        {
            super.onPageFinished(view, url);
        }

        @Override
        public void notifyReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Routed through pageListener, which, for a non-blank URL, calls back into
         * notifyPageFinished.
         */
        @Override
        public void onPageFinished(final WebView view, final String url)
        {
            this.pageListener.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
        {
            this.pageListener.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
        {
            this.pageListener.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * A new request replaces the stored handler; the dialog's answer returns through onLogin
         * or onCancel on this same client.
         */
        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm)
        {
            this.authHandler = handler;

            final String serverUrl = CordovaWebViewFragment.this.fragmentHost.getServerUrl();
            final Activity activity = CordovaWebViewFragment.this.getActivity();
            final LoginDialog loginDialog = new LoginDialog(activity, this, serverUrl);
            loginDialog.show();
        }

        /**
         * The page listener sees every resource request first, but the response is still chosen by
         * Cordova's own interception.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request)
        {
            this.pageListener.onResourceRequest(view, request);

            return super.shouldInterceptRequest(view, request);
        }

        /**
         * The override decision rests entirely with pageListener; SystemWebViewClient's own URL
         * override is not consulted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url)
        {
            return this.pageListener.shouldOverrideUrl(view, url);
        }
    }

    /**
     * Our Geolocation Override, The base implementation allows us to handle
     * permissions.
     *
     */
    class GeolocationChromeClient extends SystemWebChromeClient
    {
        public GeolocationChromeClient(final SystemWebViewEngine parentEngine)
        {
            super(parentEngine);

        }

        /**
         * Answers geolocation permission requests from the app's own location setting.
         */
        @Override       
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // The answer comes from the location gate and is passed with retain false, so the
            // WebView does not remember it for the origin; the base prompt handling still runs
            // afterwards.
            callback.invoke(origin, DefaultLocationFeatureGate.getInstance().isLocationAllowed(), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Created in onCreate; every lifecycle forward below assumes it is non-null.
     */
    public CordovaActivityBridge cordovaBridge;

    /**
     * Created in inflateLayout, so it stays null until the view is inflated.
     */
    public CordovaWebView cordovaWebView;

    private static final String injectorScriptName = "cordova_injector.js";

    /**
     * Filled by loadConfig and passed to cordovaWebView.init.
     */
    protected List<PluginEntry> pluginEntries;

    /**
     * Parsed from config.xml, then altered with the post-logon hostname and the intent extras
     * before the engine is built.
     */
    public CordovaPreferences preferences;
    private FragmentHost fragmentHost;
    /**
     * The bundle from onCreate, replayed into the bridge in onStart when non-null.
     */
    private Bundle savedState;
    private ScriptInjector scriptInjector;

    private ConfigXmlParser configParser;

    /**
     * Built once by createEngine and reused, and cast to SystemWebViewEngine in setClients.
     */
    private CordovaWebViewEngine engine;

    /**
     * Looks up the configured server URL, loads the stored logon for that server and returns its
     * post-logon URL; loadConfig treats a null or empty result as no override.
     */
    private String readPostLogonServer()
    {
        final LogonStore store = new SharedLogonInfoStore();

        final String logonServerUrl = AppPreferences.getServerUrl(KronosMobile.getInstance());

        final String postLogonServerUrl = store.loadLogon(KronosMobile.getInstance(), logonServerUrl).getPostLogonUrl();
     
        AppLog.debug("SampleApp", "CordovaWebViewFragment :: Post Logon Server ::" + postLogonServerUrl
                + " :: CordovaWebViewFragment :: Logon Server ::" + logonServerUrl);
        return postLogonServerUrl;
    }

    /**
     * Instantiates the Cordova webview object.
     */
    private void initWebView()
    {
        // Create the webview object.
        this.cordovaWebView = this.createWebView();

        // Configure Webview
        this.configureWebView();

        // Initialize webview and plugins
        if (!this.cordovaWebView.isInitialized())
        {
            // Init runs only on a web view that is not yet initialized, and needs the bridge,
            // plugin entries and preferences that onCreate prepared.
            this.cordovaWebView.init(this.cordovaBridge, this.pluginEntries, this.preferences);
        }

        // The plugin manager exists only after init, so the bridge is handed it here, not in
        // createBridge.
        this.cordovaBridge.setPluginManager(this.cordovaWebView.getPluginManager());

        // Enable script injection
        this.scriptInjector = new ScriptInjector(this.getActivity().getAssets(), this.fragmentHost.getPluginWhitelist());
        ((WebView) this.cordovaWebView.getView()).addJavascriptInterface(this.scriptInjector, "ScriptInjector");
    }

    /**
     * Case-insensitive exact match; url must be non-null or this throws.
     */
    private boolean isBlankUrl(final String url)
    {
        // is this essentially a blank load of no url
        return url.equalsIgnoreCase("about:blank");
    }

    /**
     * Are any plugins whitelisted for this view?
     */
    private boolean hasPlugins()
    {
        // A null or empty whitelist means no plugins; parsePluginList, for example, returns an
        // empty map for a null or empty id string.
        final Map<String, Void> pluginWl = this.fragmentHost.getPluginWhitelist();
        return pluginWl != null && pluginWl.size() > 0;
    }

    private void logInfo(final String msg)
    {
        AppLog.info("SampleApp", "CordovaWebViewFragment::" + msg);
    }

    protected void configureWebView()
    {
        // Set the view to get focus and a width/height of MATCH_PARENT, so the
        // webview doesn't get reduced to uninteractable tiny-dimensions
        this.cordovaWebView.getView().setId(100);
        final FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.cordovaWebView.getView().setLayoutParams(webViewLayoutParams);

        // The background is only changed when config.xml or the intent sets BackgroundColor;
        // Color.BLACK is the getInteger fallback.
        if (this.preferences.contains("BackgroundColor"))
        {
            final int backgroundColor = this.preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            this.cordovaWebView.getView().setBackgroundColor(backgroundColor);
        }
        this.cordovaWebView.getView().requestFocusFromTouch();
        // Configure Zoom Controls (Built in ones are hidden, we only use
        // Gestures)
        final WebView rawWebView = (WebView) this.cordovaWebView.getView();
        // Built-in zoom enables pinch gestures, and the next line hides the on-screen zoom
        // buttons.
        rawWebView.getSettings().setBuiltInZoomControls(true);
        rawWebView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * Loads the Cordova XML file into memory.
     */
    protected ConfigXmlParser loadConfig()
    {
        final Resources rsrc = this.getActivity().getResources();
        // config.xml is looked up by name among the xml resources of the activity's package.
        final XmlResourceParser config = rsrc.getXml(rsrc.getIdentifier("config", "xml", this.getActivity().getPackageName()));
        final ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(config);

        this.preferences = parser.getPreferences();

        final String postLogonserverUrl = readPostLogonServer();
        
        // With a post-logon URL on port 8443 the hostname preference becomes host plus ":8443";
        // when getPort reports -1 only the host is stored.
        if (!TextUtils.isEmpty(postLogonserverUrl))
        {
            final int postLogonServerPort = CookieDomains.getPort(postLogonserverUrl);
            if (postLogonServerPort != -1)
            {
                final String hostName = CookieDomains.getHost(postLogonserverUrl);
                AppLog
                        .debug("SampleApp", "CordovaWebViewFragment :: Post Logon Host Name::" + hostName + "::"
                                + postLogonServerPort);
                this.preferences.set("hostname", hostName + ":" + postLogonServerPort);
            }
            else
            {
                final String hostName = CookieDomains.getHost(postLogonserverUrl);
                AppLog.debug("SampleApp", "CordovaWebViewFragment :: Post Logon Host Name::" + hostName);
                this.preferences.set("hostname", hostName);
            }

        }

        // Intent extras are attached to the preferences so values passed to the activity take part
        // in preference lookups.
        this.preferences.setPreferencesBundle(this.getActivity().getIntent().getExtras());

        // These entries are passed to cordovaWebView.init in initWebView.
        this.pluginEntries = parser.getPluginEntries();

        return parser;
    }

    /**
     * The host must already be set by onAttach, since every plugin message is forwarded to it and
     * its return value goes back to the plugin.
     */
    protected CordovaActivityBridge createBridge()
    {
        // Init the bridge. We don't use the CordovaInterfaceImpl, because
        // we want to provide the plugin with our own
        // onMessage handler, which can route data to its parent-activity.
        return new CordovaActivityBridge(this.getActivity()) {
            @Override
            public Object onMessage(final String id, final Object data)
            {
                return CordovaWebViewFragment.this.fragmentHost.onPluginMessage(id, data);
            }
        };
    }

    protected CordovaWebView createWebView()
    {
        return new CordovaWebViewImpl(createEngine());
    }
    
    /**
     * The engine is created once from the current preferences, so loadConfig must have run first;
     * later createWebView calls reuse this same engine.
     */
    protected CordovaWebViewEngine createEngine() {
    	if (this.engine == null) {
    		this.engine = CordovaWebViewImpl.createEngine(this.getActivity(), this.preferences);
    	}
    	return this.engine;
    }

    @Override
    protected void setClients()
    {
        // Relies on createEngine having run and produced a SystemWebViewEngine; otherwise the cast
        // or the client constructors fail.
        SystemWebViewEngine engine = (SystemWebViewEngine)this.engine;
    	this.webView.setWebViewClient(new CordovaViewClient(engine));
        this.webView.setWebChromeClient(new GeolocationChromeClient(engine));
    }    

    /**
     * Each inflation builds a fresh CordovaWebViewImpl, though the engine underneath is the cached
     * one.
     */
    @Override
    protected View inflateLayout(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Init the web view.
        this.initWebView();

        // Return the real cordova-based webview.
        return this.cordovaWebView.getView();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        // After the base handling, the bridge dispatches the result to the plugin that started the
        // activity.
        super.onActivityResult(requestCode, resultCode, intent);

        // Cordova plugin callbacks
        this.cordovaBridge.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A failed cast is rethrown with the activity and this fragment's class name to show
            // which contract is missing.
            this.fragmentHost = (FragmentHost) activity;
        }
        catch (final ClassCastException exception)
        {
            throw new ClassCastException(activity.toString() + " must implement all " +
                    this.getClass().getSimpleName() + " interfaces");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Must precede createBridge and inflateLayout, because both the bridge's plugins and the
        // engine depend on the preferences and plugin entries loaded here.
        this.configParser  = loadConfig();
        
        this.cordovaBridge = this.createBridge();        

        // Save off bundle, we're gonna use it later
        this.savedState = savedInstanceState;

        // Makes onCreateOptionsMenu run, which lets the bridge prepare the menu before the base
        // fragment does.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        this.cordovaBridge.prepareOptionsMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy()
    {
        // Handle activity being destroyed. Kill the WebView
        if (this.cordovaWebView != null)
        {
            // The web view may never have been inflated, hence the null check before destroying
            // it.
            this.cordovaWebView.handleDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The bridge writes its own state into the same bundle after the fragment's state.
        this.cordovaBridge.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        // The restore runs before super.onStart so the bridge's state is back before the base
        // start logic runs.
        if (this.savedState != null)
        {
            this.cordovaBridge.restoreState(this.savedState);
        }
        super.onStart();
    }
}
