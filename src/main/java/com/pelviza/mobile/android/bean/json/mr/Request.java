/*
 * Parses the flat request layout, in which each array element holds its id, subtype, type and
 * stateID as plain strings. The result is the same Request fields that the ess parent fills from
 * its nested layout, using the parent's protected key names where the two layouts agree.
 */
package com.pelviza.mobile.android.bean.json.mr;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request extends com.pelviza.mobile.android.bean.json.ess.Request {

    /**
     * Spelled "subtype" in this layout; the parent's private key is spelled "subType".
     */
    private final String SUB_TYPE = "subtype";
    private final String STATE_ID = "stateID";
    private final String NEXT_AVAILABLE_STATES = "nextAvailableStates";
    private final String STATE_TEXT = "stateText";

    /**
     * An overload taking a JSONArray, not an override of the parent's JSONObject version, so it
     * returns subclass instances.
     */
    public List<Request> parseRequests(JSONArray jsonArray) throws JSONException {
        List<Request> requests = new ArrayList<Request>();

        for (int i = 0; i < jsonArray.length(); i++) {
            Request request = new Request();
            JSONObject requestJson = jsonArray.getJSONObject(i);
            request.id = requestJson.getString(ID);
            request.subTypeName = requestJson.getString(SUB_TYPE);
            request.requestType = TimeOffType.TimeOffSymbol.valueOf(requestJson.getString(TYPE));
            // The value is not kept, but a missing stateText key still throws JSONException here.
            requestJson.getString(STATE_TEXT);
            String stateIdString = requestJson.getString(STATE_ID);
            request.state = RequestState.RequestStateCode.fromCode
                    (Integer.parseInt(stateIdString));
            request.currentState = new RequestState();
            request.currentState.symbolicId = request.state;
            // Unlike the parent layout, the current state also keeps the raw id string.
            request.currentState.id = new IdValue(stateIdString);

            // Same next-state shape as the parent layout, but under the key nextAvailableStates.
            JSONArray nextValidStatesJsonArray = requestJson.getJSONArray(NEXT_AVAILABLE_STATES);
            if (nextValidStatesJsonArray != null && nextValidStatesJsonArray.length() > 0) {
                ArrayList<RequestState> nextValidStates = new ArrayList<RequestState>();
                for (int j = 0; j < nextValidStatesJsonArray.length(); j++) {
                    JSONObject nextValidStateObject = nextValidStatesJsonArray.getJSONObject(j);
                    JSONObject nextStateId = nextValidStateObject.getJSONObject(NEXT_AVAILABLE_STATE_ID);
                    String symbolicId = nextValidStateObject.getString(NEXT_AVAILABLE_STATE_SYMBOLIC_ID);
                    // The name is read only to require the key; its value is dropped.
                    nextValidStateObject.getString(NEXT_AVAILABLE_STATE_NAME);

                    RequestState nextState = new RequestState();
                    String nextStateIdValue = nextStateId.getString(ID);
                    nextState.symbolicId = RequestState.RequestStateCode.valueOf(symbolicId);
                    nextState.id = new IdValue(nextStateIdValue);
                    nextValidStates.add(nextState);
                }
                request.nextValidStates = nextValidStates;
            }
            requests.add(request);
        }
        return requests;
    }
}
