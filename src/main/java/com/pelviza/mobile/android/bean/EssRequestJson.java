/*
 * Builds the JSON bodies for request state changes, and converts shift requests into request beans
 * with their action flags set. Each builder turns an apply/refuse choice into a target
 * RequestState, parses the request id into an integer and nests it as an id object. It returns the
 * serialized string, or null when a JSONException occurs. fromEssJson reads a request's possible
 * next states to decide which actions it allows.
 */
package com.pelviza.mobile.android.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelviza.mobile.android.bean.json.ess.EssShiftRequest;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.logging.AppLog;

public class EssRequestJson extends TimeOffRequest2 {

	/**
	 * Produces {"forceStateChange":false,"requestId":{"id":N},"toRequestState":{"id":{"id":M}}},
	 * where M is the SUBMITTED id when apply is true and the OFFERREFUSED id when it is false.
	 */
	public static String buildEssAcceptRejectJson(boolean apply, TimeOffRequest2 timeOffRequest) {


		JSONObject requestedObject = new JSONObject();

		try {
			JSONObject toRequestState = new JSONObject();
			
			requestedObject.put("forceStateChange", false);

			JSONObject finalRequestId = new JSONObject();

			// A non-numeric requestId throws NumberFormatException, which the JSONException catch
			// does not handle.
			finalRequestId.put("id",  Integer.parseInt(timeOffRequest.requestId));
			requestedObject.put("requestId", finalRequestId);

			JSONObject requestState = new JSONObject();
			requestState.put("id", Integer.parseInt(( apply ? RequestState.SUBMITTED.id : RequestState.OFFERREFUSED.id).value));

			toRequestState.put("id", requestState);
			requestedObject.put("toRequestState", toRequestState);

		} catch (JSONException e) {
			AppLog.error("UKGMobile", "Exception in creating JSON for ESS Accept/Reject Request action" + e);
			return null;
		} 
		return requestedObject.toString(); 
	}
	

	/**
	 * Picks the same two states as buildEssAcceptRejectJson but uses the batch layout of
	 * buildRequestActionJson.
	 */
	public static String buildEssRequestActionJson(boolean apply, TimeOffRequest2 timeOffRequest) {
		RequestState rs = apply ? RequestState.SUBMITTED : RequestState.OFFERREFUSED;
		return buildRequestActionJson(rs, timeOffRequest);
	}
	
	/**
	 * Wraps the single request in the requestsForUpdate array and adds its requestType name, an
	 * empty commentNotes array and forceStateChange false. It returns null only on JSONException.
	 */
	private static String buildRequestActionJson(RequestState rs, TimeOffRequest2 tr) {

		JSONObject finalObject = new JSONObject();
		try {

			JSONArray requestArr = new JSONArray();
			JSONObject requestedObject = new JSONObject();
			JSONObject finalRequestId = new JSONObject();
			finalRequestId.put("id", Integer.parseInt(tr.requestId));
			requestedObject.put("requestId", finalRequestId);
			requestedObject.put("requestType", tr.requestType.name());
			requestArr.put(requestedObject);
			finalObject.put("requestsForUpdate", requestArr);

			JSONObject toRequestState = new JSONObject();


			JSONObject requestState = new JSONObject();
			// The state's id value is held as a string and parsed into the integer the body
			// carries.
			requestState.put("id", Integer.parseInt(rs.id.value));

			toRequestState.put("id", requestState);
			// The enum constant itself is stored as symbolicId, alongside the numeric id.
			toRequestState.put("symbolicId", rs);

			finalObject.put("toRequestState", toRequestState);
			finalObject.put("commentNotes", new JSONArray());
			finalObject.put("forceStateChange", false);

		} catch (JSONException e) {
			AppLog.error("UKGMobile", "Exception in creating JSON for MR action" + e);
			return null;
		} 
		return finalObject.toString(); 
	}

	public static String buildMrActionJson(boolean apply, TimeOffRequest2 timeOffRequest) {
		// Four cases: approve a request with a pending cancellation gives CANCELAPPROVED, approve
		// otherwise gives APPROVED, refuse with a pending cancellation gives CANCELREFUSED, refuse
		// otherwise gives REJECTED.
		RequestState rs = apply ? 
				(timeOffRequest.isCancelSubmitted() ? RequestState.CANCELAPPROVED : RequestState.APPROVED)
				: (timeOffRequest.isCancelSubmitted() ? RequestState.CANCELREFUSED : RequestState.REJECTED);
		return buildRequestActionJson(rs, timeOffRequest);
	}
	
	public static EssRequestJson fromEssJson(EssShiftRequest shiftRequest) {
		EssRequestJson entry = new EssRequestJson();
		entry.requestId = shiftRequest.shiftRequestId;
		entry.subTypeName = shiftRequest.subTypeName;
		entry.requestType = shiftRequest.requestType;

		// currentState takes the symbolic id of the request's current state record.
		entry.currentState = shiftRequest.stateRecord.symbolicId;

		if (shiftRequest.nextValidStates != null) {
			// Each flag is true when the matching target state appears among the next valid
			// states; approve and reject each accept either the plain state or its cancellation
			// counterpart.
			entry.approvable = shiftRequest.nextValidStates.contains(RequestState.APPROVED) || shiftRequest.nextValidStates.contains(RequestState.CANCELAPPROVED);
			entry.rejectable = shiftRequest.nextValidStates.contains(RequestState.REJECTED) || shiftRequest.nextValidStates.contains(RequestState.CANCELREFUSED);
			entry.retractable = shiftRequest.nextValidStates.contains(RequestState.RETRACTED);
			entry.cancelSubmittable = shiftRequest.nextValidStates.contains(RequestState.CANCELSUBMITTED);
			entry.offerAcceptable = shiftRequest.nextValidStates.contains(RequestState.SUBMITTED);
		} else {
			// With no next states listed, the approve, reject, retract and offer-accept flags are
			// set to false.
			entry.approvable = false;
			entry.rejectable = false;
			entry.retractable = false;
			entry.offerAcceptable = false;
		}
		
		return entry;
	}
	
}
