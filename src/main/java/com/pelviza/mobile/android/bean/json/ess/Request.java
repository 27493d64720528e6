/*
 * Reads shift-to-cover and swap-shift requests from a server JSON object into flat Request beans.
 * Each request keeps its id, its current state code, the sub type name, a time-off type symbol and
 * an optional list of next valid states. The key constants are instance fields, and several are
 * protected so the mr subclass can reuse them for its flatter layout.
 */
package com.pelviza.mobile.android.bean.json.ess;

import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.request.RequestState;
import com.pelviza.mobile.android.bean.xml.request.TimeOffType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    public String id;
    /**
     * Type of Request
     */
    public TimeOffType.TimeOffSymbol requestType;
    /**
     * Name of the sub type of the Request
     */
    public String subTypeName;
    /**
     * Current state
     */
    public RequestState.RequestStateCode state;
    /**
     * Request Current State.
     */
    public RequestState currentState;

    /**
     * Next valid states
     */
    public List<RequestState> nextValidStates;

    /**
     * ***********************JSON keys in the response object********************
     */
    protected final String ID = "id";
    /**
     * ID, TYPE and the NEXT_AVAILABLE_STATE keys are protected for reuse by the mr subclass; the
     * private keys below describe only this nested layout.
     */
    protected final String TYPE = "type";
    private final String SUB_TYPE = "subType";
    private final String SUB_TYPE_NAME = "name";
    private final String REQUEST_TYPE = "requestType";
    private final String SYMBOLIC_ID = "symbolicId";
    private final String STATE = "state";
    private final String NEXT_VALID_STATES = "nextValidStates";
    protected final String NEXT_AVAILABLE_STATE_ID = "id";
    protected final String NEXT_AVAILABLE_STATE_SYMBOLIC_ID = "symbolicId";
    protected final String NEXT_AVAILABLE_STATE_NAME = "name";
    private final String SHIFT_TO_COVER_REQUESTS = "shiftToCoverRequests";
    private final String SWAP_SHIFT_REQUESTS = "swapShiftRequests";

    /**
     * Parses the shift-to-cover and swap-shift request lists.  <br>
     * Response includes two request types shiftToCoverRequests and swapShiftRequests
     * @param requestsJson the json object as returned by the server
     * @return a list of parsed requests
     * @throws JSONException
     */
    public List<Request> parseRequests(JSONObject requestsJson) throws JSONException {
        ArrayList<Request> requests = new ArrayList<Request>();

        JSONObject shiftToCoverJsonObject = requestsJson.getJSONObject(SHIFT_TO_COVER_REQUESTS);
        JSONArray shiftToCoverRequests = shiftToCoverJsonObject.getJSONArray(SHIFT_TO_COVER_REQUESTS);
        createRequestList(shiftToCoverRequests, requests);

        JSONObject swapRequestJsonObject = requestsJson.getJSONObject(SWAP_SHIFT_REQUESTS);
        JSONArray swapShiftRequests = swapRequestJsonObject.getJSONArray(SWAP_SHIFT_REQUESTS);
        createRequestList(swapShiftRequests, requests);

        return requests;
    }

    /**
     * Appends to the caller's list, which is how both arrays end up in a single result.
     */
    private void createRequestList(JSONArray jsonArray, ArrayList<Request> toCoverRequestList) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            Request request = new Request();
            JSONObject requestJson = jsonArray.getJSONObject(i);
            // The id is nested as {"id":{"id":"42"}}, which gives "42".
            request.id = requestJson.getJSONObject(ID).getString(ID);
            // The numeric state code sits three levels deep at state.id.id and is mapped through
            // fromCode.
            request.state = RequestState.RequestStateCode.fromCode(requestJson.getJSONObject(STATE).getJSONObject(ID).getInt(ID));

            request.currentState = new RequestState();
            // Only the symbolic code is set on currentState; its id stays unset in this layout.
            request.currentState.symbolicId = request.state;
            JSONObject subTypeJson = requestJson.getJSONObject(SUB_TYPE);
            request.subTypeName = subTypeJson.getString(SUB_TYPE_NAME);
            // valueOf needs an exact constant name, and an unknown symbol throws
            // IllegalArgumentException, which is not caught here.
            request.requestType = TimeOffType.TimeOffSymbol.valueOf(
                    subTypeJson.getJSONObject(REQUEST_TYPE).getString(SYMBOLIC_ID));

            JSONArray nextValidStatesJsonArray = requestJson.getJSONArray(NEXT_VALID_STATES);
            // An empty array leaves nextValidStates null rather than an empty list.
            if (nextValidStatesJsonArray != null && nextValidStatesJsonArray.length() > 0) {
                ArrayList<RequestState> nextValidStates = new ArrayList<RequestState>();
                for (int j = 0; j < nextValidStatesJsonArray.length(); j++) {
                    JSONObject nextValidStateObject = nextValidStatesJsonArray.getJSONObject(j);
                    JSONObject nextStateId = nextValidStateObject.getJSONObject(NEXT_AVAILABLE_STATE_ID);
                    String symbolicId = nextValidStateObject.getString(NEXT_AVAILABLE_STATE_SYMBOLIC_ID);

                    RequestState nextState = new RequestState();
                    String nextStateIdValue = nextStateId.getString(ID);
                    // Next states use the symbolic name, not the numeric code that fromCode takes
                    // above.
                    nextState.symbolicId = RequestState.RequestStateCode.valueOf(symbolicId);
                    nextState.id = new IdValue(nextStateIdValue);
                    nextValidStates.add(nextState);
                }
                request.nextValidStates = nextValidStates;
            }
            toCoverRequestList.add(request);
        }
    }
}
