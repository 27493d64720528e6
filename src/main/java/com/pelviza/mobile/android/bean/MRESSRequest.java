/*
 * Turns server request data into a bean whose flags say which state changes are open, and builds
 * the JSON bodies that ask the server to move a request to a new state. Manager approve, reject,
 * accept and refuse calls each pick a target RequestState and pass it to one shared builder, while
 * the employee accept or refuse builds its own flatter body. Each builder logs a caught
 * JSONException and returns null.
 */
package com.pelviza.mobile.android.bean;

import com.pelviza.mobile.android.bean.json.ess.Request;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.logging.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MR/ESS Request bean.
 * 
 * 
 */
public class MRESSRequest extends TimeOffRequest2 {

    /**
     * Each flag is true when the server lists a matching next state; approve covers both a plain
     * approval and an approved cancellation, and reject covers both a rejection and a refused
     * cancellation. json.currentState is dereferenced, so it must not be null.
     */
    public static MRESSRequest createRequestForMROrESS(Request json) {

        MRESSRequest r = new MRESSRequest();
        r.requestId = json.id;
        r.subTypeName = json.subTypeName;
        r.requestType = json.requestType;
        r.currentState = json.currentState.symbolicId;
        if (json.nextValidStates != null) {
            r.approvable = json.nextValidStates.contains(RequestState.APPROVED)
                    || json.nextValidStates.contains(RequestState.CANCELAPPROVED);
            r.rejectable = json.nextValidStates.contains(RequestState.REJECTED)
                    || json.nextValidStates.contains(RequestState.CANCELREFUSED);
            r.retractable = json.nextValidStates.contains(RequestState.RETRACTED);
            r.cancelSubmittable = json.nextValidStates.contains(RequestState.CANCELSUBMITTED);
            r.offerAcceptable = json.nextValidStates.contains(RequestState.SUBMITTED);
        }
        else {
            // With no next states listed, approve, reject, retract and accept are all turned off.
            r.approvable = false;
            r.rejectable = false;
            r.retractable = false;
            r.offerAcceptable = false;
        }
        return r;
    }

    public static String createJSONForMRApproveRejectAction(boolean isApprove, TimeOffRequest2 request) {

        // Whether the request awaits a cancellation picks the pair: approve gives CANCELAPPROVED
        // instead of APPROVED, reject gives CANCELREFUSED instead of REJECTED.
        return createJSONForMRAction(isApprove ? (request.isCancelSubmitted() ? RequestState.CANCELAPPROVED
                : RequestState.APPROVED) : (request.isCancelSubmitted() ? RequestState.CANCELREFUSED
                : RequestState.REJECTED), request);
    }

    public static String createJSONForMRAccepRejectAction(boolean isAccept, TimeOffRequest2 request) {

        // Accepting an offer moves it to SUBMITTED; declining moves it to OFFERREFUSED.
        return createJSONForMRAction(isAccept ? RequestState.SUBMITTED : RequestState.OFFERREFUSED, request);
    }

    /**
     * Body shape: requestsForUpdate holds one entry with the numeric request id and the request
     * type name, toRequestState holds the state's numeric id plus the state as symbolicId, then an
     * empty commentNotes array and forceStateChange false.
     */
    private static String createJSONForMRAction(RequestState approveRejectState, TimeOffRequest2 request) {

        JSONObject jsonRequest = new JSONObject();
        try {
            JSONArray jsonRequestsForUpdate = new JSONArray();
            JSONObject jsonRequestFromUpdate = new JSONObject();
            JSONObject jsonRequestId = new JSONObject();
            // Integer.parseInt throws NumberFormatException for a non-numeric id; only
            // JSONException is caught below, so that error reaches the caller.
            jsonRequestId.put("id", Integer.parseInt(request.requestId));
            jsonRequestFromUpdate.put("requestId", jsonRequestId);
            jsonRequestFromUpdate.put("requestType", request.requestType.name());
            jsonRequestsForUpdate.put(jsonRequestFromUpdate);
            jsonRequest.put("requestsForUpdate", jsonRequestsForUpdate);
            JSONObject jsonToRequestState = new JSONObject();
            JSONObject jsonToRequestStateId = new JSONObject();
            jsonToRequestStateId.put("id", Integer.parseInt(approveRejectState.id.value));
            jsonToRequestState.put("id", jsonToRequestStateId);
            jsonToRequestState.put("symbolicId", approveRejectState);
            jsonRequest.put("toRequestState", jsonToRequestState);
            JSONArray jsonCommentNotes = new JSONArray();
            jsonRequest.put("commentNotes", jsonCommentNotes);
            jsonRequest.put("forceStateChange", false);
            return jsonRequest.toString();
        }
        catch (JSONException jex) {
            AppLog.error("KronosMobile", "Exception in creating JSON for MR action" + jex);
        }
        return null;
    }

    /**
     * This body names the request directly, with no list, no requestType and no symbolicId; accept
     * targets SUBMITTED and refuse targets OFFERREFUSED.
     */
    public static String createJSONForESSAcceptRejectAction(boolean isAccept, TimeOffRequest2 request) {

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("forceStateChange", false);

            JSONObject jsonRequestId = new JSONObject();
            jsonRequestId.put("id", Integer.parseInt(request.requestId));
            jsonRequest.put("requestId", jsonRequestId);

            JSONObject jsonToRequestState = new JSONObject();
            JSONObject jsonToRequestStateId = new JSONObject();
            jsonToRequestStateId.put("id", Integer.parseInt((isAccept ? RequestState.SUBMITTED.id : RequestState.OFFERREFUSED.id).value));
            jsonToRequestState.put("id", jsonToRequestStateId);
            jsonRequest.put("toRequestState", jsonToRequestState);

            return jsonRequest.toString();
        }
        catch (JSONException jex) {
            AppLog.error("KronosMobile", "Exception in creating JSON for ESS Accept/Reject Request action" + jex);
        }
        return null;
    }
}
