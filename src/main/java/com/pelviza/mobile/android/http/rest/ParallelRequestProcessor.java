/*
 * Runs a batch of REST requests concurrently from an AsyncTask and reports progress and each
 * response through a ProcessorCallback. A subclass registers requests in prepareRequests through
 * addRequest, and a request's position in the parallel uris, methods and bodies lists is its id.
 * doInBackground calls sendAll, which marks every id pending and starts a RestRequest3 for it with
 * this object as the ResponseHandler; the success and error callbacks remove the id again.
 * doInBackground then polls the pending set every 100 ms until it is empty, and with a positive
 * timeout also until that time has passed, publishing a percentage. onPostExecute then tells the
 * callback it is finished.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.restlet.data.Method;

public abstract class ParallelRequestProcessor extends AsyncTask<Void, Integer, Void> implements ResponseHandler {
    private final static int CORE_POOL_SIZE = 5;
    private final static int MAX_POOL_SIZE = 10;
    private final static int KEEP_ALIVE_TIME = 1;

    /**
     * Holds at most 128 waiting tasks; the pool grows past its 5 core threads, up to 10, only once
     * this queue is full, and a task arriving when both are full is rejected by the executor's
     * default policy.
     */
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);

    public static Executor KR_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
            workQueue);

    protected Context context = null;
    protected List<String> uris = new ArrayList<String>();
    protected List<Method> methods = new ArrayList<Method>();
    protected List<String> bodies = new ArrayList<String>();

    /**
     * Created fresh in sendAll and synchronized, because ids are removed from the response
     * callbacks while doInBackground keeps reading its size.
     */
    protected Set<Integer> pendingIds;

    protected ProcessorCallback callback;
    /**
     * Zero or less, as the two-argument constructor passes -1, turns off the timeout mode in
     * doInBackground.
     */
    protected long timeoutMillis;
    /**
     * Holds the body last read by onSuccessInBackground or onErrorInBackground. onSuccess and onError hand it to the
     * callback.
     */
    private String responseBody;

    public interface ProcessorCallback {
        public abstract void onSending(String uri);
        public abstract void onResponse(String uri, String responseBody);
        public abstract void onFinished();
        public abstract void onProgress(int percentageDone);
    }

    public ParallelRequestProcessor(Context context, ProcessorCallback cb) {
        this(context, cb, -1);
    }

    public ParallelRequestProcessor(Context context, ProcessorCallback cb, long timeoutMillis) {
        this.context = context;
        this.callback = cb;
        this.timeoutMillis = timeoutMillis;
    }

    private void storeResponseBody(RESTResponse response) {
        this.responseBody = response.readText();
    }

    @Override
    public void onSuccessInBackground(int id, RESTResponse response, int statusCode, Context context) {
        storeResponseBody(response);
        logMessage("Got response for id=" + id + ", uri=" + uris.get(id));
    }

    @Override
    public void onSuccess(int id, RESTResponse response, int statusCode, Context context) {
        if (this.callback != null) {
            callback.onResponse(uris.get(id), responseBody);
        }
        // Removing the id here, and for errors at the end of onError, is what lets the polling
        // loop in doInBackground count the request as finished.
        pendingIds.remove(id);
    }

    @Override
    public void onError(int id, RESTResponse response, int statusCode, Context context) {
        if (this.callback != null) {
            callback.onResponse(uris.get(id), responseBody);
        }
        pendingIds.remove(id);
    }

    @Override
    public void onErrorInBackground(int id, RESTResponse response, int statusCode, Context context) {
        storeResponseBody(response);
        logMessage("Got failure for id=" + id + ", uri=" + uris.get(id) + "HTTP_Response_Code=" + statusCode + ", response=" + responseBody);
    }

    protected void sendAll() {
        prepareRequests();
        pendingIds = Collections.synchronizedSet(new HashSet<Integer>());

        logMessage("About to send reqeusts.");
        for (int i = 0; i < uris.size(); i++) {
            logMessage("   Sending web service request: " + uris.get(i));
            // The id is added before its request starts, so a fast response can never remove an id
            // that is not yet pending.
            pendingIds.add(i);
            if (this.callback != null) {
                callback.onSending(uris.get(i));
            }

            sendRequest(i);
        }
    }

    protected abstract void prepareRequests();



    protected void sendRequest(int id) {
        String uri = uris.get(id);
        Method method = methods.get(id);
        String body = bodies.get(id);

        // Passing this processor and the list index as handler and id is how each response finds
        // its uri and its pending entry.
        RestRequest3 request = new RestRequest3(method, uri, null, body, this, id, context);
        request.start();
    }
    protected int addGetRequest(String uri) {
        return addRequest(uri, Method.GET, null);
    }

    protected int addRequest(String uri, Method method, String body) {
        // The three lists are appended together so that one index addresses a request's uri,
        // method and body; the returned id is that index, 0 for the first request.
        uris.add(applyApiVersion(uri));
        methods.add(method);
        bodies.add(body);

        return uris.size() - 1;
    }

    protected String applyApiVersion(String uri) {
        // Only the first "{apiversion}" is replaced: with a stored version of "v1",
        // "/api/{apiversion}/x" becomes "/api/v1/x".
        return uri.replaceFirst("\\{apiversion\\}", AppPreferences.getApiVersion(context));
    }

    public void detach() {
        // After detach, each use of the callback is skipped by its null check, but the requests
        // and the polling loop carry on.
        this.context = null;
        this.callback = null;
    }

    public void attach(Context context, ProcessorCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        reportProgress(0);
        sendAll();

        int totalToGo = pendingIds.size();
        boolean done = false;
        long startTime = SystemClock.elapsedRealtime();
        while (!done) {
            int remaining = pendingIds.size();
            // With 4 requests and 1 remaining, 1/4*100 = 25, so 75 percent is done. With no
            // requests the division is 0/0, NaN rounds to 0, and the loop ends at once at 100.
            int percentageDone = 100 - Math.round(remaining / (float) totalToGo * 100);

            done = remaining == 0;
            if (timeoutMillis > 0) {
                // With a timeout, finish only once all requests are done and the timeout has elapsed
                long timeElapsed = SystemClock.elapsedRealtime() - startTime;
                done = done && timeElapsed >= timeoutMillis;
                // With a timeout, progress follows time instead of requests: 1,500 ms of a 3,000
                // ms timeout gives 50, capped at 100 once the time has passed.
                percentageDone = Math.min(100, Math.round(timeElapsed / (float) timeoutMillis * 100));
            }
            reportProgress(percentageDone);
            SystemClock.sleep(100);
        }

        return null;
    }

    protected void reportProgress(int percentageDone) {
        // publishProgress hands the value to onProgressUpdate, which AsyncTask runs on the UI
        // thread.
        publishProgress(percentageDone);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground returns, that is, after every pending id is
        // cleared and any timeout has passed.
        super.onPostExecute(result);

        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            callback.onProgress(values[0]);
        }
    }

    protected void logMessage(String s) {
        AppLog.debug("UKGMobile", "ParallelRequestProcessor: " + s);
    }
}
