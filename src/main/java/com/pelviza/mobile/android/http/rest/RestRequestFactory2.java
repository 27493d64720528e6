package com.pelviza.mobile.android.http.rest;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.restlet.Client;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.engine.Engine;
import org.restlet.engine.connector.ConnectorHelper;
import org.restlet.engine.connector.HttpClientHelper;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

/**
 * Asynchronous factory class for Rest Requests using RestRequest2
 * @see {@link RestRequest2}
 */
public class RestRequestFactory2 {

    /*
     * Only one instance of the Restlet Client below is created and shared by all requests.
     */
    static org.restlet.Client restletClient;
    private static boolean initialized;
    /**
     * Holds a bundle handed to deliverBundle before the client config exists. initClient applies
     * it once and then clears it.
     */
    static Bundle pendingBundle;

    /**
     * Both timeouts are in milliseconds, so 20000 is 20 seconds.
     */
    static final int SHORT_TIMEOUT = 20000; // 20 seconds
    /**
     * getContext also uses this value as the category that selects the long timeout, so a category
     * must equal 180000 exactly to get it.
     */
    public static final int LONG_TIMEOUT = 180000; // 180 seconds

    private static RestClientConfig clientConfig;

    static RestRequestFactory2 instance;
    private Context appContext;

    /**
     * Only the application context is kept, so the shared instance never holds on to an Activity
     * or Fragment passed as the scope.
     */
    protected RestRequestFactory2(Context context) {
        appContext = context.getApplicationContext();
    }

    //=========================================
    // Static Methods
    //=========================================
    public static String substitutePath(String url, String path) {
        // A null or empty URL is returned unchanged. Only the first "{_path_}" is replaced, so
        // "/a/{_path_}/{_path_}" with "x" gives "/a/x/{_path_}". The path is a regex replacement
        // string, so replaceFirst treats "$" and "\" in it specially.
        if (url != null && url.length() != 0) {
            return url.replaceFirst("\\{_path_\\}", path);
        } else {
            return url;
        }
    }

    /**
     * Whether the app runs with debugging enabled.
     */
    public static boolean isDebugMode(Context context) {
        return KronosMobile.getInstance().isDebugEnabled();
    }

    public static Intent createRestIntent(Context context, int typeResId, int actionResId) {
        return ActivityResponseListener.buildIntent(context, typeResId, actionResId);
    }

    /**
     * Asynchronous version of the <code>executeXml</code> method, which queues the returned RestRequest2 object for
     * execution on a non-blocking thread. The result handler provides callbacks for updating views with the resulting
     * response. See {@link RestRequest2} for details.
     *
     * @param fromScope
     *            Fragment or Activity of the calling class
     * @param method
     *            REST method to execute request with
     * @param uri
     *            URI of REST service
     * @param entity
     *            POJO representation of any data for the request OR a String of the request as XML
     * @param matrixParams
     *            List of matrix parameters
     * @param queryParams
     *            List of query parameters
     * @param handlers
     *            List of {@link RestResultHandler} objects
     * @param extras
     *            Extras Bundle to be transmitted to the Activity or Fragment specified by the scope parameter
     * @return {@link RestRequest2}
     */
    public static RestRequest2 executeXml(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras) {
        // Sends request code 0 with the short timeout and post-execute enabled.
        return executeWithoutCode(fromScope, method, uri, entity, matrixParams, queryParams,
                handlers, extras, MediaType.APPLICATION_XML);
    }

    /**
     * Asynchronous version of the <code>executeXml</code> method, which queues the returned RestRequest2 object for
     * execution on a non-blocking thread. The result handler provides callbacks for updating views with the resulting
     * response. See {@link RestRequest2} for details.
     *
     * @param fromScope
     *            Fragment or Activity of the calling class
     * @param method
     *            REST method to execute request with
     * @param uri
     *            URI of REST service
     * @param entity
     *            POJO representation of any data for the request OR a String of the request as XML
     * @param matrixParams
     *            List of matrix parameters
     * @param queryParams
     *            List of query parameters
     * @param handlers
     *            List of {@link RestResultHandler} objects
     * @param extras
     *            Extras Bundle to be transmitted to the Activity or Fragment specified by the scope parameter
     * @return {@link RestRequest2}
     */
    public static RestRequest2 executeXmlWithCode(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams, List<? extends RestResultHandler> handlers,
            Bundle extras, int requestCode) {
        return executeWithType(fromScope, method, uri, entity, matrixParams, queryParams, handlers,
                extras, requestCode, MediaType.APPLICATION_XML);
    }
    
    
    public static RestRequest2 executeWithType(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, int requestCode, MediaType type) {
        // Uses the short timeout. The request is already running when this returns.
        return getInstance(fromScope).executeRequest(fromScope, method, uri, entity, matrixParams, queryParams, handlers,
                extras, false, true, requestCode, type);
    }
    
    public static RestRequest2 executeWithTypeAndFeature(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, int requestCode, MediaType type, String featureId, String featureToken) {
        return getInstance(fromScope).executeRequestWithFeature(fromScope, method, uri, entity, matrixParams, queryParams, handlers,
                extras, false, true, requestCode, type, featureId, featureToken);
    }

    public static RestRequest2 executeWithoutCode(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, MediaType type) {
        return getInstance(fromScope).executeRequest(fromScope, method, uri, entity, matrixParams, queryParams, handlers,
                extras, false, true, 0, type);
    }

    public static RestRequest2 executeXmlFlagged(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, boolean longTimeout) {
        return executeFlaggedWithType(fromScope, method, uri, entity, matrixParams, queryParams, handlers,
                extras, longTimeout, MediaType.APPLICATION_XML);
    }

    public static RestRequest2 executeXmlFlaggedWithCode(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, boolean longTimeout, int requestCode) {
        return executeFlaggedWithCode(fromScope, method, uri, entity, matrixParams, queryParams, handlers,
                extras, longTimeout, requestCode, MediaType.APPLICATION_XML);
    }

    public static RestRequest2 executeFlaggedWithCode(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, boolean longTimeout, int requestCode, MediaType type) {
        return getInstance(fromScope).executeRequest(fromScope, method, uri, entity, matrixParams, queryParams, handlers,
                extras, longTimeout, true, requestCode, type);
    }

    public static RestRequest2 executeFlaggedWithType(Context fromScope, Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, boolean longTimeout, MediaType type) {
        return getInstance(fromScope).executeRequest(fromScope, method, uri, entity, matrixParams, queryParams, handlers,
                extras, longTimeout, true, 0, type);
    }

    /**
     * The first caller's context creates the instance, and context arguments from later calls are
     * ignored.
     */
    public synchronized static RestRequestFactory2 getInstance(Context context) {
        if (instance == null) {
            instance = new RestRequestFactory2(context);
        }
        return instance;
    }

    
    //************************************************************
    // Abstract inner class to configure Client
    //************************************************************
    public static abstract class RestClientConfig {
        /**
         * Reuses Restlet's current context if one is set. Otherwise it creates one through
         * createContext and makes it current, so later calls return that same context.
         */
        protected final org.restlet.Context getCurrentContext() {
            org.restlet.Context context = org.restlet.Context.getCurrent();
            if (context == null) {
                context = createContext();
                org.restlet.Context.setCurrent(context);
            }
            return context;
        }

        protected abstract void setTimeout(int millis);

        protected abstract int getTimeout();

        protected abstract org.restlet.Context createContext();

        protected abstract ConnectorHelper<Client> createConnectorHelper(Context mContext);

        protected abstract void applyBundle(Bundle bundle);

        protected abstract void saveBundle(Bundle bundle);
    }

    
    //************************************************************
    // Default configuration of client
    //************************************************************
    private static class DefaultRestClientConfig extends RestClientConfig {

        int timeout;

        public DefaultRestClientConfig() {
            timeout = SHORT_TIMEOUT;
        }

        /**
         * The field and both connector parameters are kept in step, so getTimeout reports what the
         * context was given. The read and connect timeouts always get the same value.
         */
        private void applyTimeouts(int timeout, org.restlet.Context context) {
            this.timeout = timeout;

            context.getParameters().set("readTimeout", Integer.toString(timeout));

            context.getParameters().set("socketConnectTimeoutMs", String.valueOf(timeout));
        }

        @Override
        protected org.restlet.Context createContext() {
            org.restlet.Context context = new org.restlet.Context();

            // The connector does not follow redirects itself.
            context.getParameters().set("followRedirects", "false");

            // set the timeout of the Restlet Client

            applyTimeouts(timeout, context);

            return context;
        }

        @Override
        protected ConnectorHelper<Client> createConnectorHelper(Context mContext) {
            // The connector starts with no client. initClient attaches the shared Client through
            // setHelped.
            return new HttpClientHelper(null);
        }

        @Override
        protected int getTimeout() {
            return timeout;
        }

        @Override
        protected void setTimeout(int millis) {
            // Writes to the current Restlet context, creating one if none is current.
            applyTimeouts(millis, getCurrentContext());
        }

        /**
         * This default config accepts bundles and drops them.
         */
        @Override
        protected void applyBundle(Bundle bundle) {
            // Nothing to do
        }

        @Override
        protected void saveBundle(Bundle bundle) {
            // Nothing to do
        }

    }

    
    //************************************************************
    // Configure client
    //************************************************************
    static org.restlet.Context getContext(Context context, int category) {
        // On first use, getting the config here also creates and starts the shared client.
        org.restlet.Context ctx = getClientConfig(context).getCurrentContext();

        // use the long timeout when it is requested, otherwise return to the short timeout
        if (category == LONG_TIMEOUT) {
            // Changing the timeout restarts the one shared client, so the change affects every
            // request that uses it. A long-timeout request restarts the client every time, even
            // when the long timeout is already set.
            if (restletClient != null) {
                ctx = restartWithTimeout(context, LONG_TIMEOUT);
            }
        } else {
            // Any other category means the short timeout. The client is restarted only when the
            // long timeout is actually in effect.
            if (restletClient != null && clientConfig.getTimeout() == LONG_TIMEOUT) {
                // the long timeout was set, go back to short timeout
                ctx = restartWithTimeout(context, SHORT_TIMEOUT);
            }
        }

        return ctx;
    }

    /**
     * The caller must make sure restletClient is not null. Stopping, reconfiguring, setting the
     * context and starting run in this order so the client starts again with the updated context.
     * Any failure is rethrown unchecked.
     */
    private static org.restlet.Context restartWithTimeout(Context context, int newTimeout) {
        try {
            restletClient.stop();
            RestClientConfig config =  getClientConfig(context);
            config.setTimeout(newTimeout);
            org.restlet.Context ctx = config.getCurrentContext();
            restletClient.setContext(ctx);
            restletClient.start();
            return ctx;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Both this and initClient lock the class, so concurrent first calls create a single config
     * and a single client.
     */
    static synchronized RestClientConfig getClientConfig(Context context) {
        if (clientConfig == null) {
            initClient(context.getApplicationContext());
        }
        return clientConfig;
    }

    /**
     * Runs once. initialized is set only after the client has started and any pending bundle has
     * been applied.
     */
    static synchronized void initClient(Context mContext) {
        if (initialized) {
            return;
        }

        clientConfig = new DefaultRestClientConfig();

        ConnectorHelper<org.restlet.Client> clientConnector = clientConfig.createConnectorHelper(mContext);

        //====================================
        // Set up the Restlet Client
        //====================================
        Engine engine = Engine.getInstance();
        // Clearing the engine's registered clients leaves this connector as the only one Restlet
        // can pick.
        engine.getRegisteredClients().clear();
        engine.getRegisteredClients().add(clientConnector);

        // The client is built with the config's current context, which already holds the short
        // timeout and the no-redirect setting.
        restletClient = new org.restlet.Client(clientConfig.getCurrentContext(), clientConnector.getProtocols(), clientConnector.getClass().getCanonicalName());

        restletClient.setOwner("Example Corp.");
        restletClient.setAuthor("Example Author");
        restletClient.setDescription("Restlet client for Android applications.");

        // Links the connector back to the client created for it.
        clientConnector.setHelped(restletClient);

        // Now make sure the HTTP client is started
        try {
            restletClient.start();

            // start() can return without the client running, so its state is checked. That failure
            // and any exception from start are rethrown unchecked.
            if (!restletClient.isStarted()) {
                throw new RuntimeException("Http Protocol Client could not be started");
            }
        } catch (Exception e) {
            clientConfig = null;
            restletClient = null;
            throw new RuntimeException(e);
        }

        // A bundle delivered before initialization is applied here exactly once.
        if (pendingBundle != null) {
            clientConfig.applyBundle(pendingBundle);
            pendingBundle = null;
        }

        initialized = true;
    }

    /**
     * Null bundles are ignored. Before the config exists only the latest bundle is kept, and an
     * earlier one is replaced.
     */
    public synchronized static void deliverBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        if (clientConfig != null) {
            clientConfig.applyBundle(bundle);
        } else {
            pendingBundle = bundle;
        }
    }

    //=========================================
    // Instance/protected methods
    //=========================================
    /**
     * Factory method for creating RestRequest objects. Callers can override this method to return different subclasses of
     * RestRequest.
     *
     * @param method REST method to execute
     * @param entity POJO representation of the data contained in the request
     */
    protected RestRequest createRequest(Method method, String uri, Object entity,
            final List<String> matrixParams, Map<String, Object> queryParams, MediaType type) {

        boolean offlineMode = AppPreferences.isOfflineEnabled(appContext);
        boolean demoMode =  AppPreferences.isDemoMode(appContext);

        AppLog.info("ExampleApp", "RESTRequestFactory - Application Mode: Demo Enabled: " + demoMode);
        AppLog.info("ExampleApp", "RESTRequestFactory - uri: " + uri);

        RestRequest restletRequest;
        // Demo mode takes precedence over offline mode, and a live request is built only when both
        // are off. The offline request is built without the media type.
        if (demoMode) {
            // load data from local file for this uri for demo mode
            AppLog.info("ExampleApp", "RESTRequestFactory - creating file request for URI: " + uri);
            restletRequest = new DemoRequest(method, uri, entity, matrixParams, queryParams, type);
        } else {
            if (offlineMode) {
                restletRequest = new OfflineRestRequest(method, uri, entity, matrixParams, queryParams);
            } else {
                restletRequest = createPlainRequest(method, uri, entity, matrixParams, queryParams, type);
            }
        }

        return restletRequest;
    }

    protected RestRequest createRequestWithFeature(Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams, MediaType type, String featureId, String featureToken) {

        boolean offlineMode = AppPreferences.isOfflineEnabled(appContext);
        boolean demoMode =  AppPreferences.isDemoMode(appContext);

        AppLog.info("ExampleApp", "RESTRequestFactory - Application Mode: Demo Enabled: " + demoMode);
        AppLog.info("ExampleApp", "RESTRequestFactory - uri: " + uri);

        RestRequest restletRequest;
        if (demoMode) {
            // load data from local file for this uri for demo mode
            AppLog.info("ExampleApp", "RESTRequestFactory - creating file request for URI: " + uri);
            restletRequest = new DemoRequest(method, uri, entity, matrixParams, queryParams, type);
        } else {
            if (offlineMode) {
                // The offline request does not receive featureId or featureToken.
                restletRequest = new OfflineRestRequest(method, uri, entity, matrixParams, queryParams);
            } else {
                restletRequest = createPlainRequestWithFeature(method, uri, entity, matrixParams, queryParams, type, featureId, featureToken);
            }
        }

        return restletRequest;
    }

    /**
     * Subclasses can override this to return a different RestRequest for live requests.
     */
    protected RestRequest createPlainRequest(Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams, MediaType type) {
        return new RestRequest(method, uri, entity, matrixParams, queryParams, type);
    }

    protected RestRequest createPlainRequestWithFeature(Method method, String uri, Object entity,
            List<String> matrixParams, Map<String, Object> queryParams, MediaType type, String featureId, String featureToken) {
        return new RestRequest(method, uri, entity, matrixParams, queryParams, type, featureId, featureToken);
    }

    /**
     * Asynchronous version of the <code>execute</code> method. The result handler is used to provide callbacks to update
     * views with the resulting response.
     * @param method REST method to execute request
     * @param uri of REST resource
     * @param entity POJO representation of any data for the request
     * @param matrixParams List of matrix parameters
     * @param queryParams List of query parameters
     * @param handlers List of {@link RestResultHandler} objects
     * @param extras Extras Bundle to be transmitted to the Activity or Fragment specified by the scope parameter
     * @param longTimeout Flag indicating which timeout value to use for the request
     */
    protected RestRequest2 executeRequest(Context scope, Method method, String uri,
            Object entity, List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, boolean longTimeout, boolean postExecute, int requestCode,
            MediaType type) {
    	RestRequest request = createRequest(method, uri, entity, matrixParams, queryParams, type);
    	
        RestRequest2 restRequest = new RestRequest2(scope, request, handlers, extras, longTimeout,
                postExecute, requestCode);
        // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queuing on
        // AsyncTask's serial default executor. The task has already started when it is returned.
        restRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        return restRequest;
    }

    protected RestRequest2 executeRequestWithFeature(Context scope, Method method, String uri,
            Object entity, List<String> matrixParams, Map<String, Object> queryParams,
            List<? extends RestResultHandler> handlers, Bundle extras, boolean longTimeout, boolean postExecute, int requestCode,
            MediaType type, String featureId, String featureToken) {
    	RestRequest request = createRequestWithFeature(method, uri, entity, matrixParams, queryParams, type, featureId, featureToken);
    	
        RestRequest2 restRequest = new RestRequest2(scope, request, handlers, extras, longTimeout,
                postExecute, requestCode);
        restRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        return restRequest;
    }
    
    /**
     * Bundles that arrive before the config exists are dropped here, unlike in deliverBundle,
     * which keeps them.
     */
    public void onBundleReceived(Bundle data) {
        if (clientConfig != null) {
            clientConfig.saveBundle(data);
        }
    }
}
