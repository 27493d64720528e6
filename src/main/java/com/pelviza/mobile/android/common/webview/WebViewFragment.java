package com.pelviza.mobile.android.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.timeout.KeepAliveTimeoutHandler;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.logon.LogonManager;

import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Status;

import roboguice.RoboGuice;

/**
 * Fragment that hosts a WebView and manages page loading, cookie
 * synchronization and the JavaScript bridge to the page.
 */
public class WebViewFragment extends Fragment {

	/**
	 * Compared case-insensitively against the first 7 characters of a URL in
	 * needsFileUrlWorkaround.
	 */
	private static final String FILE_URL_PREFIX = "file://";
	public static boolean debugMode = false;

	public static boolean retryEnabled = true;
	protected WebView webView;

	// Containing activity must implement all feature interfaces
	private WebViewHost host;
	protected WebViewCallbacks callbacks;
	// JavaScriptExecutor that handles communications with web page
	private JavaScriptExecutor bridge;
	/**
	 * Set true after the first completed load; loadWhenReady then skips loading, so returning to
	 * the fragment does not reload the page.
	 */
	private boolean pageFinished = false;
	/**
	 * False from onPageStarted until onPageFinished.
	 */
	private boolean pageReady = false;
	/**
	 * Stored without its anchor; while null, isInnerPage always returns false.
	 */
	protected String primaryUrl = null;
	@Inject
	private LogonManager logonMgr;


	/**
	 * Runs on every onStart, directly or after a successful session check.
	 */
	private void loadWhenReady() {
		// prevent needlessly refreshing the page
		if (!pageFinished) {
			loadPrimaryUrl();
		}
	}

	/**
	 * Takes a WebView load URL and strips out any URL parameters,
	 * putting them into a Javascript bridge accessible by the page.
	 *
	 * @param urlPath The URL with parameters
	 * @param view A reference to the WebView the URL is being loaded in
	 * @return A URL with the parameters stripped
	 */
	static String splitUrlParams(String urlPath, WebView view) {
		int qIndex = urlPath.indexOf("?");
		final String filePath, params;

		// A URL ending in '?' is returned unchanged and no bridge is registered.
		if (qIndex != -1 && qIndex != (urlPath.length() - 1)) {
			filePath = urlPath.substring(0, qIndex);
			params = urlPath.substring(qIndex + 1);
			// Registered before loadUrl, so the object is present for the page being loaded.
			view.addJavascriptInterface(new UrlParamsBridge(params), "KURLParams");
		} else {
			filePath = urlPath;
		}

		return filePath;
	}

	@SuppressLint("NewApi")
	private void enableDebugging() {
		int versionCode = Build.VERSION.SDK_INT;
		// setWebContentsDebuggingEnabled exists only from API 19, so older versions skip it.
		if (versionCode >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	/**
	 * Loads the URL, moving the parameters of a file URL into
	 * a bridge accessible using: KURLParams.get(); on versions
	 * before 4.4.
	 *
	 * @param urlPath The URL that will be loaded
	 */
	private void loadUrlWithParams(String urlPath) {
		String url = urlPath;
		// Only pre-4.4 file URLs with a query are split; every other URL loads unchanged.
		if (needsFileUrlWorkaround(urlPath)) {
			url = splitUrlParams(urlPath, this.webView);
		}

		webView.loadUrl(url);
	}

	private void logInfo(String message) {
		AppLog.info("UKGMobile", "WebViewFragment::" + message);
	}

	private void logWarning(String message) {
		AppLog.error("UKGMobile", "WebViewFragment::" + message);
	}

	/**
	 * Checks whether URL parameters of a file URL have to be copied
	 * to the JavascriptInterface (Android 4.3 and earlier).
	 *
	 * @param urlPath The URL to check
	 * @return {@code true} if URL parameters should be copied to the interface
	 */
	static boolean needsFileUrlWorkaround(String urlPath) {
		int currentVer = Build.VERSION.SDK_INT;
		return (currentVer < Build.VERSION_CODES.KITKAT &&
				urlPath != null &&
				urlPath.length() >= 7 &&
				urlPath.substring(0, 7).equalsIgnoreCase(FILE_URL_PREFIX) &&
				urlPath.contains("?"));
	}

	/**
	 * Asks the web page whether it has unsaved data and passes the
	 * result to the listener on the UI thread.
	 */
	public void checkUnsavedData(final UnsavedDataListener listener) {
		// Any reply other than "true" (case ignored), including null, counts as no unsaved data.
		// The listener is called on the UI thread because the reply may arrive on another thread.
		bridge.executeAngularProperty(getActivity(), "hasUnsavedData", host.getSessionId(), "false",
				new JavaScriptExecutor.JsResponseHandler() {
					@Override
					public void onJavaScriptResponse(String value) {
						final boolean hasUnsavedData = Boolean.parseBoolean(value);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// pass result off to listener
								listener.onUnsavedDataResult(hasUnsavedData);
							}
						});
					}
				});
	}

	// Asks the web page whether it handled the back button and
	// passes the result to the listener on the UI thread.
	public void checkBackButton(final BackButtonListener listener) {
		String defaultValue = "false";
		bridge.executeAngularFunction(getActivity(), "window.onMobileBackButton", "", defaultValue, host.getSessionId(), new JavaScriptExecutor.JsResponseHandler() {

			@Override
			public void onJavaScriptResponse(String value) {
				// As in checkUnsavedData, only "true" means the page handled the button.
				final boolean handledOnWeb = Boolean.parseBoolean(value);

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onBackButtonResult(handledOnWeb);
					}
				});
			}
		});
	}

	/**
	 * Callback for the result of checking for unsaved data on the
	 * web page.
	 */
	public interface UnsavedDataListener {
		void onUnsavedDataResult(boolean status);
	}

	/**
	 * Callback for the result of the web page handling the back button.
	 */
	public interface BackButtonListener {
		void onBackButtonResult(boolean status);
	}

	/**
	 * Listener interface for page load events in the WebView.
	 */
	public interface PageEventListener {

		/**
		 * @param view    the WebView on the page that called this method.
		 * @param url     the url loaded in the page.
		 * @param favicon the favicon associated with the page. May be {@code null}.
		 */
		void notifyPageStarted(WebView view, String url, Bitmap favicon);

		/**
		 * @param view the WebView on the page that called this method.
		 * @param url  the url loaded in the page.
		 */
		void notifyPageFinished(WebView view, String url);

		/**
		 * @param view        the WebView on the page that called this method.
		 * @param errorCode   the error code, one of the WebViewClient ERROR_* values.
		 * @param description the String description of the error.
		 * @param failingUrl  the url that failed to load.
		 */
		void notifyReceivedError(WebView view, int errorCode,
								 String description, String failingUrl);
	}

	/**
	 * Callback methods for the containing activity
	 * <p>
	 * The containing activity must implement this interface
	 * to receive page load events.
	 * </p>
	 */
	public interface WebViewCallbacks {

		/**
		 * Called before the primary URL is loaded
		 */
		void prepareForLoad();

		/**
		 * Called from onPageFinished()
		 */
		void onPageLoaded(String pageURL, boolean receivedError);

		/**
		 * Called from onReceivedError()
		 */
		void onPageError(String url);

		/**
		 * Called when the session check request is rejected as unauthorized
		 */
		void onUnauthorized();

		void onCancel();

		void setLoading(boolean status);

		/**
		 * Called from onPageStarted()
		 */
		void onPageStarted(String pageURL);
	}

	/**
	 * Interface for the containing Activity
	 * <p>
	 * The containing activity must implement this interface to
	 * provide the data the fragment needs.
	 * </p>
	 */
	public interface WebViewHost {

		/**
		 * URL that this fragment will load at start
		 */
		String getPrimaryUrl();

		/**
		 * List of cookies required by the service
		 */
		List<HttpCookie> getCookies(String url);

		String getSessionToken();

		String getSessionId();

		String getServerUrl();

		boolean isLoggedIn();

		boolean isSessionValid();

		boolean isBridgeEnabled();

		/**
		 * @param url  The URL that is about to be loaded
		 * @return  The result for WebViewClient#shouldOverrideUrlLoading
		 */
		boolean shouldOverrideUrl(String url);

		/**
		 * Returns true if content should be sized to fit, false for the default scale.
		 *
		 * @return true if content should be sized to fit, false for default 100% scale.
		 */
		boolean isWideViewport();

		/**
		 * Called to determine if over scrolling should be allowed or not.
		 */
		boolean shouldAllowOverscroll();

	}

	/*
	 * from WebViewClient::onPageFinished, define a WebViewFragment version
	 * that we can pass a wrapper for.
	 */
	public class PageEventHandler {
		// stores callbacks defined by the Activity
		// (implements WebViewCallbacks)
		protected WebViewCallbacks callbacks;
		// fragment-level callback methods to augment or override
		// base WebViewClient callbacks
		private PageEventListener listener;
		/**
		 * Reset when each page starts, set by an error, and reported to onPageLoaded when that
		 * page finishes.
		 */
		private boolean errorReceived = false;

		/**
		 * This copy of callbacks is taken at construction, so a later clearCallbacks() on the
		 * fragment does not change it.
		 */
		public PageEventHandler(PageEventListener listener, WebViewCallbacks callbacks) {
			this.listener = listener;
			this.callbacks = callbacks;
		}

		/**
		 * pageReady is set first. pageFinished is set only after the listener and the callbacks
		 * have run.
		 */
		public void onPageFinished(WebView webView, String url) {
			pageReady = true;

			// Anything but an anchor change on the current primary page becomes the new primary
			// URL, including a reload of the same URL.
			if (!isInnerPage(url)) {
				// primary page changed, so call method to handle that logic
				WebViewFragment.this.setPrimaryUrl(url);
				onPrimaryPageChanged();
			}

			listener.notifyPageFinished(webView, url);
			if (callbacks != null) {
				callbacks.onPageLoaded(url, errorReceived);
			}
			pageFinished = true;
			AppLog.debug("debug", "onPageFinished called for " + url);
			// Dev builds drop the cache after every page, so each load fetches fresh content.
			if (KronosMobile.isDevBuild()) {
				webView.clearCache(true);
			}
		}

		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			pageReady = false;
			errorReceived = false;
			// Cookies for the page URL are pushed before the start callbacks run.
			syncCookies(url);
			AppLog.debug("debug", "onPageStarted called for " + url);
			callbacks.onPageStarted(url);
			listener.notifyPageStarted(webView, url, favicon);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			errorReceived = true;
			callbacks.onPageError(failingUrl);
			AppLog.debug("WebViewFragment", "Received error " + errorCode + " for url " + failingUrl + ": " + description);
			// Detaches the fragment's own WebView (the field, not the view argument). onDestroy
			// then finds no parent and skips removeView.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
		}

		/**
		 * Called for every subresource on a WebView worker thread, so host.getCookies runs off the
		 * UI thread here.
		 */
		public void onResourceRequest(WebView webView, WebResourceRequest request) {
			String url = request.getUrl().toString();
			syncCookies(url);
		}

		public boolean shouldOverrideUrl(WebView webView, String url) {
			logInfo("WebView requesting URL: " + url);
			// Cookies are synced before the host decides, so a URL the WebView goes on to load
			// already has them.
			syncCookies(url);

			return host.shouldOverrideUrl(url);
		}

		/**
		 * Implement in subclasses to perform other actions when primary
		 * page changes.
		 */
		protected void onPrimaryPageChanged() {
			// nothing to do yet
		}

	}

	/**
	 * Implements PageEventListener so the handler can reach the base WebViewClient behaviour. The
	 * notify methods call super, not the overrides below, to avoid recursing back into the
	 * handler.
	 */
	class WebClient extends WebViewClient implements PageEventListener {

		private PageEventHandler pageHandler;

		public WebClient() {
			// setClients runs from onCreateView, after onAttach, so callbacks is already the
			// activity here.
			this.pageHandler = new PageEventHandler(this, callbacks);
		}

		@Override
		public void notifyPageStarted(WebView view, String url, Bitmap bitmap) {
			super.onPageStarted(view, url, bitmap);
		}

		@Override
		public void notifyPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void notifyReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			pageHandler.onPageFinished(webView, url);
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			pageHandler.onPageStarted(webView, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			pageHandler.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			pageHandler.onResourceRequest(view, request);
			// The base class returns null, so the WebView fetches the resource itself.
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return pageHandler.shouldOverrideUrl(view, url);
		}

	}

	public void runBridgeScript(String script) {
		JavaScriptExecutor.waitForThreadLock(bridge, script);
	}

	/**
	 * Directly store activity's URL and strip any anchors
	 */
	protected void setPrimaryUrl(String url) {
		this.primaryUrl = URLUtil.stripAnchor(url);
		logInfo("setPrimaryURL url : " + this.primaryUrl);
	}

	/**
	 * Runs on the UI thread, on an AsyncTask pool thread, and on WebView worker threads.
	 */
	protected void syncCookies(String url) {
		List<HttpCookie> cookies = host.getCookies(url);
		WebViewCookies.setCookies(url, cookies);
	}

	/**
	 * Used as a trigger to reset the page state
	 */
	protected boolean isInnerPage(String url) {
		logInfo("isInnerPageURL url : " + url + " primaryURL : " + this.primaryUrl);
		if (this.primaryUrl == null) {
			return false;
		}

		if (url != null && url.indexOf('#') != -1) {
			// this is an anchor-link from a previously-established base url
			url = URLUtil.stripAnchor(url);
			return (this.primaryUrl.equals(url));
		} else {
			return false;
		}
	}

	/**
	 * Hook run in onStart after the bridge is built and before the session check or load.
	 */
	protected void onBeforeLoad() {
		return;
	}

	/**
	 * Polls the WebView cookie store for the WFC_USER cookie
	 * until it is found or the timeout expires.
	 *
	 * @param url URL valid for querying for cookies
	 * @return {@code true} if cookies are found
	 */
	public boolean waitForSessionCookie(String url, long timeoutMillis) {
		// Spins without sleeping and blocks the calling thread for up to about timeoutMillis. At
		// least one check is always made. A cookie first seen on a check that ends past the
		// timeout still yields false.
		boolean foundCookies = false;
		long currentMillis = System.currentTimeMillis();
		long startMillis = currentMillis;
		long elapsedMillis;
		int tryCount = 0;

		do {
			// hasCookie matches by substring, so any cookie text containing "WFC_USER" counts.
			foundCookies = WebViewCookies.hasCookie(url, "WFC_USER");
			logInfo("(Attempt " + ++tryCount + (foundCookies ? ") Found " : ") Did not find ") + "WFC session cookie.");
			currentMillis = System.currentTimeMillis();
			elapsedMillis = currentMillis - startMillis;
			if (elapsedMillis > timeoutMillis) {
				foundCookies = false;
				logWarning("Timeout while waiting for session cookies.");
				break;
			}
		} while (!foundCookies);
		return foundCookies;
	}

	public boolean isPageReady() {
		return this.pageReady;
	}

	/**
	 * Requests the document HTML from the page and passes it to the listener.
	 */
	public void requestJsValue(final JsResultListener jsListener) {
		// Unlike checkUnsavedData, the result is passed on without switching to the UI thread.
		bridge.getDocumentHtml(getActivity(), new JavaScriptExecutor.JsResponseHandler() {
			@Override
			public void onJavaScriptResponse(final String value) {
				jsListener.onJsResult(value);
			}
		});
	}

	/**
	 * JavaScript bridge exposing the parameters of a file URL as JSON.
	 */
	static class UrlParamsBridge {
		/**
		 * Values are stored as written, not URL-decoded. A repeated key keeps its last value,
		 * because put replaces the earlier entry.
		 */
		JSONObject params = new JSONObject();

		public UrlParamsBridge(String query) {
			String[] keyValPairs = query.split("&");
			for (String keyValString : keyValPairs) {
				String[] keyValue = keyValString.split("=");
				try {
					params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Without this annotation the method is not callable from JavaScript on API 17 and later.
		 */
		@JavascriptInterface
		public String get() {
			return params.toString();
		}
	}

	/**
	 * Interface to call back in response to a javascript request for document values.
	 */
	public interface JsResultListener {

		void onJsResult(String results);
	}

	/**
	 * Loads the view into an activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both casts must succeed. Failing early here gives a clearer message than a later cast
		// error.
		try {
			host = (WebViewHost) activity;
			callbacks = (WebViewCallbacks) activity;
		} catch (ClassCastException e) {
			String className = getClass().getSimpleName();
			throw new ClassCastException(activity.toString() + " must implement all " + className + " interfaces");
		}
	}

	/**
	 * Handles initialization events
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views do not exist yet in onCreate, so only members are injected.
		RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// create the web view
		View view = inflateLayout(inflater, container, savedInstanceState);
		// configureWebView assigns the webView field that setupWebView reads, so it must run
		// first.
		WebView webView = findWebView(view);
		this.configureWebView(webView);
		setupWebView();

		return view;
	}

	@Override
	public void onDestroy() {
		// The WebView is removed from its parent before destroy(). It must not be used after this.
		if (webView != null) {
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new bridge is built on each start. Methods that use bridge must not run before the
		// first onStart.
		this.bridge = new JavaScriptExecutor(host, webView, getActivity(), host.getPrimaryUrl());

		onBeforeLoad();
		// The page loads only after a successful session check when the session has timed out and
		// the bridge is enabled. A 401 goes to onUnauthorized; any other error neither loads nor
		// notifies.
		if (KeepAliveTimeoutHandler.isSessionTimedOut(getActivity()) && host.isBridgeEnabled()) {
			RestRequest3 req = new RestRequest3("/bridge/modules/rest/{apiversion}/modules", 0, this.getActivity(), new ResponseHandler() {

				@Override
				public void onErrorInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {

				}

				@Override
				public void onSuccessInBackground(int requestCode, RESTResponse response, int statusCode, Context context) {

				}

				@Override
				public void onSuccess(int requestCode, RESTResponse response, int statusCode, Context context) {
					loadWhenReady();
				}

				@Override
				public void onError(int requestCode, RESTResponse response, int statusCode, Context context) {
					if (statusCode == Status.CLIENT_ERROR_UNAUTHORIZED.getCode()) {
						callbacks.onUnauthorized();
					}
				}
			});
			req.setSilent(true);
			req.execute();
		} else {
			loadWhenReady();
		}

	}

	/**
	 * Provide a reference to the WebView through a fragment
	 */
	public WebView getWebView() {
		return this.webView;
	}

	/**
	 * Override to use an extended WebView
	 */
	protected WebView findWebView(View viewHierarchy) {
		// Assumes the inflated root is the WebView itself. A subclass with a different layout must
		// override this.
		return (WebView) viewHierarchy;
	}

	protected void configureWebView(WebView webView) {
		this.webView = webView;

		// configure web content resolution
		boolean fixedViewport = this.host.isWideViewport();
		// Wide viewport and overview mode are always set together.
		this.webView.getSettings().setUseWideViewPort(fixedViewport);
		this.webView.getSettings().setLoadWithOverviewMode(fixedViewport);
	}

	/**
	 * Sets the clients, enables JavaScript and zoom, and disables
	 * over scrolling unless the host allows it.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void setupWebView() {
		setClients();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		customizeSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		if (debugMode) {
			enableDebugging();
		}
		if (!host.shouldAllowOverscroll()) {
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	private void customizeSettings() {
	}

	/**
	 * Shows or hides the WebView.
	 */
	public void setWebViewVisible(boolean state) {
		// INVISIBLE keeps the WebView's layout space, unlike GONE.
		int visibility = state ? View.VISIBLE : View.INVISIBLE;

		webView.setVisibility(visibility);
	}

	/**
	 * Only the fragment's field is cleared; a PageEventHandler already built keeps its own
	 * reference.
	 */
	public void clearCallbacks() {
		callbacks = null;
	}

	protected void setClients() {
		webView.setWebViewClient(new WebClient());
		webView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Override to substitute the layout
	 */
	protected View inflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_webview, container, false);
	}

	/**
	 * Syncs the cookies for the primary URL in the background,
	 * then loads the primary URL.
	 * <p>
	 * All coupling to the activity should be done using the
	 * {@link WebViewHost} interface for maximum reusability.
	 * Callbacks to any existing fragment-level code should use the
	 * associated {@link PageEventHandler} methods. Callbacks
	 * to the containing activity should occur using
	 * {@link WebViewCallbacks} methods.
	 * </p>
	 */
	public void loadPrimaryUrl() {
		final String url = host.getPrimaryUrl();

		// Cookies are written on a pool thread. prepareForLoad and the load then run on the UI
		// thread in onPostExecute, so the first request carries them. The pool executor keeps this
		// task from queuing behind other serial AsyncTasks.
		final AsyncTask cookieTask = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				syncCookies(url);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				callbacks.prepareForLoad();

				loadUrlWithParams(url);
			}
		};
		cookieTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	public void executeScript(String jsScript, JavaScriptExecutor.JsResponseHandler onResponse) {
		bridge.executeJavaScript(getActivity(), jsScript, onResponse);
	}

}
