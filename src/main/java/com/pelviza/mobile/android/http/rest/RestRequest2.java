package com.pelviza.mobile.android.http.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link RestRequest} run on the thread pool. Every {@link RestResultHandler} that accepts
 * the status handles the response, in list order: each onResponseInBackground in the background, then each
 * onSuccess on the UI thread. A 401 or connector error that no handler accepts goes to the calling
 * {@link KMActivity} (handleAuthentication / handleServerProblem), which later resumes the request through
 * {@link #completeAuthentication} or {@link #retry}.
 *
 * @see RestRequestFactory2
 */
public class RestRequest2 extends AsyncTask<Void, Void, RESTResponse> {

    /** Requests not yet finished, by id, so activities can cancel, retry or resume them. */
    private static final Map<String, RestRequest2> requests = new ConcurrentHashMap<String, RestRequest2>();
    private static final AtomicLong counter = new AtomicLong();

    private final String id;
    private final Context scope;
    private final RestRequest request;
    private final List<? extends RestResultHandler> handlers;
    private final Bundle extras;
    private final boolean longTimeout;
    private final boolean postExecute;
    private final int requestCode;
    private List<RestResultHandler> accepting;

    public RestRequest2(Context scope, RestRequest request, List<? extends RestResultHandler> handlers,
            Bundle extras, boolean longTimeout, boolean postExecute, int requestCode) {
        this(String.valueOf(counter.incrementAndGet()), scope, request, handlers, extras, longTimeout,
                postExecute, requestCode);
    }

    private RestRequest2(String id, Context scope, RestRequest request, List<? extends RestResultHandler> handlers,
            Bundle extras, boolean longTimeout, boolean postExecute, int requestCode) {
        this.id = id;
        this.scope = scope;
        this.request = request;
        this.handlers = handlers;
        this.extras = extras;
        this.longTimeout = longTimeout;
        this.postExecute = postExecute;
        this.requestCode = requestCode;
        requests.put(id, this);
    }

    public String getId() {
        return id;
    }

    public static RestRequest2 find(String id) {
        return id == null ? null : requests.get(id);
    }

    /** Cancels every request whose id is in the set. */
    public static void cancel(Set<String> ids) {
        if (ids != null) {
            for (String id : ids) {
                RestRequest2 r = find(id);
                if (r == null) {
                    continue;
                }
                if (r.getStatus() == AsyncTask.Status.FINISHED) {
                    // Waiting for a logon or a retry: nothing runs that cancel could stop.
                    r.giveUp(null);
                } else {
                    r.cancel(true);
                }
            }
        }
    }

    /** Ends the wait of a request whose logon was handed to another screen: sends it again or cancels it. */
    public static void cancelFetcher(String id, boolean sendAgain) {
        completeAuthentication(id, sendAgain);
    }

    /** Called after the server-retry prompt: sends the request again or gives up on it. */
    public static void retry(String id, boolean tryAgain) {
        RestRequest2 r = find(id);
        if (r != null) {
            if (tryAgain) {
                r.restart();
            } else {
                r.giveUp(null);
            }
        }
    }

    /** Called when the logon started for a 401 ends: sends the request again, or reports it cancelled. */
    public static void completeAuthentication(String id, boolean authenticated) {
        RestRequest2 r = find(id);
        if (r != null) {
            if (authenticated) {
                r.restart();
            } else {
                r.giveUp(RestResultHandler.USER_CANCELLED_STATUS);
            }
        }
    }

    private void restart() {
        requests.remove(id);
        new RestRequest2(id, scope, request, handlers, extras, longTimeout, postExecute, requestCode)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Delivers a status built here to the handlers that accept it, or tells every handler the
     * request was cancelled.
     */
    private void giveUp(org.restlet.data.Status status) {
        requests.remove(id);
        final RESTResponse response = status == null ? null : new RESTResponse(status, null, null, request);
        final List<RestResultHandler> found = response == null ? null : findHandlers(status);
        if (found == null || found.isEmpty()) {
            onCancelled();
            return;
        }
        response.extras = extras;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (RestResultHandler h : found) {
                    h.onResponseInBackground(scope, scope.getClass(), response);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                for (RestResultHandler h : found) {
                    h.onSuccess(scope, scope.getClass(), response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private Context getAppContext() {
        Context app = scope.getApplicationContext();
        return app != null ? app : scope;
    }

    private List<RestResultHandler> findHandlers(org.restlet.data.Status status) {
        List<RestResultHandler> found = new ArrayList<RestResultHandler>();
        if (handlers != null && status != null) {
            for (RestResultHandler h : handlers) {
                if (h != null && h.accepts(status)) {
                    found.add(h);
                }
            }
        }
        return found;
    }

    @Override
    protected RESTResponse doInBackground(Void... params) {
        final Context context = getAppContext();
        request.uri = AppPreferences.getApiUrl(context, request.uri, request.method);
        request.timeout = longTimeout ? RestRequestFactory2.LONG_TIMEOUT : RestRequestFactory2.SHORT_TIMEOUT;
        request.retryOnFailure = postExecute;
        RESTResponse response = request.execute(context);
        if (response == null || isCancelled()) {
            return response;
        }
        response.extras = extras;
        accepting = findHandlers(response.status);
        for (RestResultHandler h : accepting) {
            h.onResponseInBackground(scope, scope.getClass(), response);
        }
        return response;
    }

    @Override
    protected void onPostExecute(RESTResponse response) {
        if (response == null) {
            requests.remove(id);
            AppLog.warn("UKGMobile", "RestRequest2 - no response for " + request.uri);
            return;
        }
        if (!accepting.isEmpty()) {
            requests.remove(id);
            for (RestResultHandler h : accepting) {
                h.onSuccess(scope, scope.getClass(), response);
            }
            return;
        }
        final org.restlet.data.Status status = response.status;
        final KMActivity activity = scope instanceof KMActivity ? (KMActivity) scope : null;
        if (org.restlet.data.Status.CLIENT_ERROR_UNAUTHORIZED.equals(status)) {
            if (activity != null) {
                // Stays registered until completeAuthentication.
                activity.handleAuthentication(id, response.readText());
                return;
            }
            KronosMobile.postUnauthorized();
        } else if (status != null && status.isConnectorError() && activity != null) {
            // Stays registered until retry.
            activity.handleServerProblem(id, response.readText());
            return;
        }
        requests.remove(id);
        AppLog.warn("UKGMobile", "RestRequest2 - no handler for status " + status + " of " + request.uri);
    }

    @Override
    protected void onCancelled() {
        requests.remove(id);
        if (handlers != null) {
            for (RestResultHandler h : handlers) {
                if (h != null) {
                    h.onRequestCancelled(scope, scope.getClass(), request);
                }
            }
        }
    }
}
