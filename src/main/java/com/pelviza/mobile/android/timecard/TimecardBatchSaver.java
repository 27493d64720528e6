/*
 * Drives a set of timecard requests over REST and reports progress to a SaveListener. The caller
 * supplies the ids to send in pendingQueue and their details in requests. start() sends the first
 * id. Each background REST callback goes to onRequestDone, which posts a handler message to resend
 * the request as a PUT, move on to the next id, or end the batch. The counter remaining starts at
 * two steps per request and is also used as the request id of each outgoing call. This works
 * because a call goes out only after the handler has processed the previous response.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Sends a queue of timecard requests one at a time. A POST that succeeds is
 * sent again as a PUT.
 */

public class TimecardBatchSaver implements ResponseHandler {

    private static final String logPrefix = "h";

    /**
     * Any status other than 200 is passed on as a failure, so a successful POST answered with
     * another 2xx code is not resent as a PUT.
     */
    @Override
    public void onSuccessInBackground(int requestId, RESTResponse response, int statusCode, Context requestContext) {
        // A 200 status counts as success here with a null reason, and this goes through the same
        // path as onErrorInBackground.
        boolean success = statusCode == Status.SUCCESS_OK.getCode();
        onRequestDone(requestId, null, success);
    }

    /**
     * Callbacks run on the handler's thread. onItemSaved fires after a request finishes,
     * successfully or not. onAllSaved fires at the end with the key and reason of the request that
     * finished last, or nulls if none did. The reason is null when no error text was found.
     */
    public interface SaveListener {
        public void onAllSaved(String requestId, String failureReason);

        public void onItemSaved(String requestId, String failureReason);
    }

    private Context context;

    private String employeeName;
    private final SaveListener listener;
    /**
     * Request details by id, shared with the caller and changed in place, since a POST's method is
     * switched to PUT here.
     */
    private Map<String, RequestInfo> requests;
    /**
     * Ids still to send, polled from the front, so the queue passed in is consumed as the batch
     * runs.
     */
    private Queue<String> pendingQueue;
    /**
     * Maps the counter used as the request id of an outgoing call to that request's id, so a
     * callback can find which request it answers; entries are removed once answered.
     */
    private Map<Integer, String> requestIdsByCounter;
    private final int totalCount;
    /**
     * Starts at 2 × totalCount, one step for the POST and one for the PUT of each request; a
     * failed POST takes off both steps.
     */
    private int remaining;
    /**
     * Business exception parsed from the latest error response, or null; overwritten on each error
     * callback.
     */
    private BusinessException lastResponse = null;
    /**
     * Generic save-error text read once from resources, used as the reason for a non-200 error
     * response that carries no reason of its own.
     */
    private String errorMessage;

    private static final int MSG_FINISHED = 1;
    private static final int MSG_RETRY = 2;

    private static final int MSG_SAVED = 3;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the saver; listener callbacks and every send after the first run there, not on the
     * REST callback thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
            // obj is null when the batch ends before any request completed, as when start() finds
            // an empty queue.
            case MSG_FINISHED:
                PendingRequest finished = (PendingRequest) message.obj;
                if (finished != null) {
                    listener.onAllSaved(finished.key, finished.reason);
                } else {
                    listener.onAllSaved(null, null);
                }
                reportAllSaved();
                break;
            case MSG_RETRY:
                // The same RequestInfo, now marked PUT, is sent again under a new counter.
                PendingRequest retry = (PendingRequest) message.obj;
                sendRequest(retry.key, retry.request);
                break;
            case MSG_SAVED:
                PendingRequest saved = (PendingRequest) message.obj;
                // Computed before sendNext runs. With 3 requests, remaining starts at 6; after the
                // first POST and PUT it is 4, giving 3 - 4/2 = 1 processed. A failed POST also
                // takes off 2, so the count stays right.
                int processed = totalCount - (remaining / 2);
                sendNext(saved);
                listener.onItemSaved(saved.key, saved.reason);
                reportItemProcessed(processed);
                break;
            default:
                super.handleMessage(message);
                break;
            }
        }

        // Logs the count and stores it as a global preference string, where it can be read outside
        // this object.
        private void reportItemProcessed(int processed) {
            String message = String.format("Number of Manager items processed: %d", processed);
            logMessage(message);

            AppPreferences.putGlobalString("MGR_TIMECARD_ITEMS_PROCESSEDS",
                    String.format("%d", processed));
        }

        private void reportAllSaved() {
            // Records the full total whether or not each request succeeded.
            reportItemProcessed(totalCount);
        }
    };

    private void sendNext(PendingRequest completed) {
        // An empty queue ends the batch and passes on the request that just finished; otherwise
        // the next id is sent.
        if (pendingQueue.isEmpty()) {
            logMessage(String.format("Employee queue is empty, countDownCounter is %d", remaining));
            handler.obtainMessage(MSG_FINISHED, completed).sendToTarget();
            return;
        }
        String id = pendingQueue.poll();
        if (id != null) {
            RequestInfo item = requests.get(id);
            sendRequest(id, item);
        }
    }

    /**
     * A POST goes to the url with the fixed query flags; any other method carries the item's
     * approval action as the action parameter. remaining drops by one on every response, and calls
     * go out one at a time, so the current value is a distinct key for each outstanding call.
     */
    private void sendRequest(String id, RequestInfo item) {
        String url = null;

        boolean isSignoff = item.method == Method.POST;
        if (isSignoff) {
            url = item.url + "?returnTimecard=false&includeActivity=true";
        } else {
            url = item.url + String.format("?action=%s", item.action);
        }

        int lastCounter = remaining;
        requestIdsByCounter.put(lastCounter, id);

        executeRequest(url, item, lastCounter);
    }

    private void resetResponses() {
        // Drops counters from earlier calls so a stale response cannot match a new request.
        requestIdsByCounter = new HashMap<Integer, String>();
    }

    /**
     * requests must hold an entry for every id in pendingQueue. totalCount comes from requests,
     * not from the queue, so unqueued entries keep remaining above zero.
     */
    public TimecardBatchSaver(Context context,
                              Queue<String> pendingQueue,
                              Map<String, RequestInfo> requests,
                              String name,
                              SaveListener listener) {
        this.context = context;
        this.employeeName = name;
        this.listener = listener;
        this.requests = requests;
        this.pendingQueue = pendingQueue;

        totalCount = requests.size();

        remaining = totalCount * 2;

        Resources res = context.getResources();
        this.errorMessage = res.getString(R.string.timecard_save_error);

    }

    /**
     * Writes a debug line tagged with logPrefix.
     */
    private static void logMessage(String message) {
        AppLog.debug("UKGMobile", logPrefix + "-" + message);
    }

    /**
     * method is mutable: it starts as POST or PUT and becomes PUT after a successful POST.
     */
    public static class RequestInfo {
        public RequestInfo(Method method, String url, String body, TimecardUtils.ApprovalAction action) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.action = action;
        }

        public Method method;
        public String url;
        public String body;
        public TimecardUtils.ApprovalAction action;
    }

    /**
     * Handler payload naming the finished request, its reason text (null when none), and the
     * request itself for a resend.
     */
    private static class PendingRequest {
        public PendingRequest(String key, String reason, RequestInfo request) {
            this.key = key;
            this.reason = reason;
            this.request = request;
        }

        public String key;
        public String reason;
        public RequestInfo request;
    }

    /**
     * Marks every stored request as PUT, so later sends use the action URL instead of the POST
     * flags.
     */
    private void switchAllToPut() {
        // switch requests to put
        Iterator<RequestInfo> iterator = requests.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().method = Method.PUT;
        }
    }

    /**
     * Callbacks whose counter is not pending, such as a repeated answer, are ignored. The PUT
     * check comes first because a successful POST is switched to PUT in the second block. In the
     * other order, that request would be reported saved at once instead of being resent.
     */
    private void onRequestDone(int code, String reason, boolean success) {
        String id = requestIdsByCounter.get(code);

        if (id != null) {
            requestIdsByCounter.remove(code);
            remaining--;

            RequestInfo item = requests.get(id);

            if (item.method == Method.PUT) {

                PendingRequest saved = new PendingRequest(id, reason, item);

                // If the final step is a PUT, the batch ends directly, so that request is reported
                // through onAllSaved and not onItemSaved.
                if (remaining == 0) {
                    handler.obtainMessage(MSG_FINISHED, saved).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_SAVED, saved).sendToTarget();

                }
            }
            if (item.method == Method.POST) {
                if (success) {

                    // if this was a post that succeeded, switch the request to
                    // a put and resubmit

                    item.method = Method.PUT;
                    PendingRequest retry = new PendingRequest(id, reason, item);

                    handler.obtainMessage(MSG_RETRY, retry).sendToTarget();

                } else {
                    // A failed POST never gets its PUT, so its second step is taken off here too.
                    remaining--;
                    PendingRequest saved = new PendingRequest(id, reason, item);
                    handler.obtainMessage(MSG_SAVED, saved).sendToTarget();
                }
            }
        }
    }

    /**
     * Returns the id for a counter still awaiting a response, or null once answered or unknown.
     */
    public String getRequestId(int code) {
        return requestIdsByCounter.get(code);
    }

    public boolean isDone() {
        // True once every step counted at construction is taken; stays false if some ids in
        // requests were never queued.
        return remaining == 0;
    }

    /**
     * Clears pending counters and sends the first queued id, or ends the batch at once if the
     * queue is empty.
     */
    public void start() {

        logMessage(String.format("started processing for items: %d", totalCount));
        resetResponses();
        sendNext(null);
    }

    @Override
    public void onErrorInBackground(int requestId, RESTResponse response, int statusCode, Context requestContext) {

        // Defaults to the generic error text unless the status is 200; a reason parsed from the
        // response body replaces it when present.
        String reason = statusCode == Status.SUCCESS_OK.getCode() ? null : errorMessage;

        BusinessException businessException = null;

        if (response != null) {
            businessException = BusinessException.parseFromRepresentation(requestContext, response.getRepresentation());
        }

        this.lastResponse = businessException;
        if (businessException != null) {
            String excReason = businessException.reason;
            if (excReason != null) {
                reason = excReason;
            }
        }
        // Success still means status 200 only, even on this error path.
        boolean success = statusCode == Status.SUCCESS_OK.getCode();
        onRequestDone(requestId, reason, success);
    }

    /**
     * Only the background callbacks drive the batch; these two do nothing.
     */
    @Override
    public void onSuccess(int requestId, RESTResponse response, int statusCode, Context requestContext) {

    }

    @Override
    public void onError(int requestId, RESTResponse response, int statusCode, Context requestContext) {

    }

    /**
     * The counter is passed as the request id and comes back in the callbacks; a subclass can
     * override this to replace the network call.
     */
    protected void executeRequest(String url, RequestInfo item, int lastCounter) {
        new RestRequest3(item.method, url, null, item.body, this, lastCounter, context).execute();
    }

}
